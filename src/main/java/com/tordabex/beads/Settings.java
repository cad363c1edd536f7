/*
 * Keeps four user options in memory and in the private "settings" shared-preferences file: sound
 * effects, vibration, the askNQHiScore flag and a background index. One instance is created lazily
 * and reads the stored values once. After that the getters answer from its fields, and
 * saveSettings updates the fields and the file together so the two stay in step.
 */
package com.tordabex.beads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Settings {

	private BeadsActivity beads;
	private boolean soundsEnabled;
	private boolean vibrationsEnabled;
	private boolean askNQHiScoreEnabled;
	private int bgIdx;
	
	private static Settings oneAndOnly;
	
	private Settings (BeadsActivity activity) {
		beads = activity;
		
		load();
	}
	
	/**
	 * Only the activity passed on the first call is kept; later calls return the same instance and
	 * their argument goes unused.
	 */
	public static Settings getSettings (BeadsActivity activity) {
		if (oneAndOnly == null)
			oneAndOnly = new Settings(activity);
		
		return oneAndOnly;
	}
	
	/**
	 * When a key is missing, all three flags default to on and the background index defaults to 0,
	 * so a fresh install starts with sound and vibration enabled.
	 */
	private void load () {
		SharedPreferences prefs = beads.getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		soundsEnabled = prefs.getBoolean("soundFx", true);
		vibrationsEnabled = prefs.getBoolean("vibrate", true);
		askNQHiScoreEnabled = prefs.getBoolean("askNQHiScore", true);
		bgIdx = prefs.getInt("bgIdx", 0);
	}
	
	public void saveSettings (boolean soundFx, boolean vibrate, int bgIndex, boolean askNQHiScore) {
		soundsEnabled = soundFx;
		vibrationsEnabled = vibrate;
		askNQHiScoreEnabled = askNQHiScore;
		// The index is stored as given; no range check happens here.
		bgIdx = bgIndex;
		
		SharedPreferences prefs = beads.getSharedPreferences("settings", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		
		e.putBoolean("soundFx", soundFx);
		e.putBoolean("vibrate", vibrate);
		e.putBoolean("askNQHiScore", askNQHiScore);
		e.putInt("bgIdx", bgIdx);
		// commit writes synchronously, so the values are saved by the time this method returns.
		e.commit();
	}
	
	public boolean isSoundsEnabled() {
		return soundsEnabled;
	}
	
	public boolean isVibrationsEnabled() {
		return vibrationsEnabled;
	}
	
	public boolean askNQHiScore() {
		return askNQHiScoreEnabled;
	}
	
	public int getBgIndex () {
		return bgIdx;
	}
}
