package com.telrora.Rokon;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

/**
 * Short sounds from the assets, played through one SoundPool.
 */
public class RokonAudio {

	public static RokonAudio singleton;

	private Activity activity;
	SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

	RokonAudio(Activity activity) {
		this.activity = activity;
	}

	public SoundFile createSoundFile(String assetPath) {
		int id = 0;
		try {
			id = soundPool.load(activity.getAssets().openFd(assetPath), 1);
		} catch (IOException e) {
			Log.e("Rokon", "Cannot load sound " + assetPath, e);
		}
		return new SoundFile(this, id);
	}
}
