/*
 * Loads short sounds from the app's assets into one shared SoundPool. Each load returns a
 * SoundFile holding the pool's sound id, and SoundFile plays that id through the pool.
 * createEngine sets the singleton.
 */
package com.telrora.Rokon;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * Short sounds from the assets, played through one SoundPool.
 */
public class RokonAudio {

	public static RokonAudio singleton;

	private Activity activity;
	/**
	 * Up to 8 streams play at once, on the music stream.
	 */
	SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

	RokonAudio(Activity activity) {
		this.activity = activity;
	}

	public SoundFile createSoundFile(String assetPath) {
		try {
			AssetFileDescriptor fd = activity.getAssets().openFd(assetPath);
			// SoundPool loads in the background; playing before the load is done gives no sound.
			int soundId = soundPool.load(fd, 1);
			fd.close();
			return new SoundFile(this, soundId);
		} catch (IOException e) {
			// A missing asset becomes an unchecked exception that names the path.
			throw new IllegalArgumentException("Cannot load sound " + assetPath, e);
		}
	}
}
