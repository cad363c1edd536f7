/*
 * Loads three sound effects once through RokonAudio and plays them on request. Each play method
 * first checks the shared Settings, so nothing plays while sound effects are switched off. init
 * must run before getSounds, which returns null until then.
 */
package com.tordabex.beads;

import android.media.AudioManager;

import com.telrora.Rokon.RokonAudio;
import com.telrora.Rokon.SoundFile;

public class Sounds {

	BeadsActivity beads;
	private SoundFile hitSound;
	private SoundFile landSound;
	private SoundFile bombSound;
	private static Sounds oneAndOnly;
	
	private Sounds (BeadsActivity activity) {
		beads = activity;
		// Makes the device volume keys adjust the music stream while this activity is in front.
		beads.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		landSound = RokonAudio.singleton.createSoundFile("sounds/land.mp3");
		hitSound = RokonAudio.singleton.createSoundFile("sounds/cling.mp3");
		bombSound = RokonAudio.singleton.createSoundFile("sounds/bomb.mp3");
	}
	
	public static void init (BeadsActivity activity) {
		if (oneAndOnly == null)
			oneAndOnly = new Sounds(activity);
	}
	
	public static Sounds getSounds () {
		return oneAndOnly;
	}
	
	public void playHitSound () {
		if (Settings.getSettings(beads).isSoundsEnabled()) {
			hitSound.play();
		}
	}
	
	public void playBombSound () {
		if (Settings.getSettings(beads).isSoundsEnabled()) {
			bombSound.play();
		}
	}
	
	public void playLandSound (int chain) {
		if (Settings.getSettings(beads).isSoundsEnabled()) {
			// Pitch rises with chain length as rate = 0.8 + 0.05 × chain, so chain 0 plays at 0.8,
			// chain 4 at 1.0 and chain 6 at 1.1.
			landSound.playAtRate(0.8f + (chain * .05f));
		}
	}
}
