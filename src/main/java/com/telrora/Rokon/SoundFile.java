/*
 * Plays one SoundPool sound id through the RokonAudio that loaded it.
 */
package com.telrora.Rokon;

/**
 * A sound loaded by RokonAudio.
 */
public class SoundFile {

	private RokonAudio audio;
	private int soundId;

	SoundFile(RokonAudio audio, int soundId) {
		this.audio = audio;
		this.soundId = soundId;
	}

	public void play() {
		playAtRate(1f);
	}

	/**
	 * The rate is the playback speed, 0.5 to 2, 1 being normal.
	 */
	public void playAtRate(float rate) {
		// Full volume on both channels, priority 1, and a loop value of 0, so the sound plays
		// once.
		audio.soundPool.play(soundId, 1f, 1f, 1, 0, rate);
	}
}
