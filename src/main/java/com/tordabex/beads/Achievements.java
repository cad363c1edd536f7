/*
 * Keeps each game mode's best award level in SharedPreferences, keyed by the mode id as a string.
 * From these it derives an overall level, the lowest across all modes, which can be marked as
 * submitted. Levels only rise through updateAchievement, and resetAll clears them.
 * initializeFromHs seeds the levels once from stored top scores, guarded by an initialized flag
 * kept in the same preferences.
 */
package com.tordabex.beads;

import android.content.SharedPreferences;

import com.tordabex.beads.game.BeadsGame;
import com.tordabex.ghiscore.client.LocalHiscoreService;

import java.util.HashMap;

public class Achievements {

	/**
	 * The level values are ordered so that comparisons and Math.min rank awards correctly.
	 */
	public static final int RAINBOW = 4;
	public static final int GOLD    = 3;
	public static final int SILVER  = 2;
	public static final int BRONZE  = 1;
	public static final int NONE  = 0;
	
	SharedPreferences _prefs;
	HashMap<Integer, AchievementLimits> _limits;

	public Achievements(SharedPreferences prefs) {
		_prefs = prefs;
		_limits = new HashMap<Integer, AchievementLimits>();
				
		// Keys are game mode ids: 4 Easy, 1 Normal, 5 Hard, 2 Time trial, 3 60 sec
		_limits.put(BeadsGame.GAME_TYPE_EASY, new AchievementLimits( 25000,  75000,  200000,  700000));
		_limits.put(BeadsGame.GAME_TYPE_NORMAL, new AchievementLimits(  2500,   5000,   15000,   30000));
		_limits.put(BeadsGame.GAME_TYPE_HARD, new AchievementLimits(   400,    800,    2000,    4000));
		_limits.put(BeadsGame.GAME_TYPE_TIMETRIAL, new AchievementLimits( 10000,  30000,   60000,   90000));
		_limits.put(BeadsGame.GAME_TYPE_MINUTE_COUNTDOWN, new AchievementLimits(  1000,   2000,    3000,    5000));
		
	}
	
	public static String getAchievementAsText(int level) {
		 return (level == RAINBOW) ? "Rainbow":
			 	(level == GOLD)    ? "Gold":
	            (level == SILVER)  ? "Silver":
		        (level == BRONZE)  ? "Bronze":
		        			        	 "Unknown";	                           
	}
	
	
	public int getAchievementLevel(int gameType, long score) {
		// Throws NullPointerException for a game type that has no entry in the limits map.
		return _limits.get(gameType).getLevel(score);
	}
	
	/**
	 * Returns the level only when it is higher than the stored one, otherwise 0. Example: if
	 * SILVER is stored, a GOLD score returns 3 and another SILVER score returns 0.
	 */
	public int updateAchievement(int type, long score) {
		AchievementLimits limit = _limits.get(type);
		int level = limit.getLevel(score);
		int modelevel = level; 
		if (level > 0) {
			if(!saveAchievement(type, level)) {
				modelevel = 0;
			}
		}

		return modelevel;
	}
	
	private boolean saveAchievement(int type, int level) {
		// The default of 0 means a mode that was never saved counts as NONE.
		int oldlevel = _prefs.getInt("" + type, 0);		
		if (oldlevel >= level) {
			return false;
		}

		SharedPreferences.Editor e = _prefs.edit();
		e.putInt("" + type, level);
		e.commit();
		return true;
	}
	
	public int getAchievment(int type) {
		return _prefs.getInt("" + type, 0);
	}

	public int getTotalAchievement() {
		int minAch = Achievements.RAINBOW;
		int currAch;
		
		// Loops over ids 1 to 5, the five mode keys; any single mode at NONE makes the total 0.
		for (int i=1; i < 6; i++) {
			currAch = getAchievment(i);
			minAch = Math.min(minAch, currAch);
		}
		return minAch;
	}
	
	public void markTotalAsSubmitted() {
		SharedPreferences.Editor e = _prefs.edit();
		e.putInt("latestSubmittedLevel", getTotalAchievement());
		e.commit();
	}
	
	public boolean isTotalSubmitted() {
		// A recorded submission stays valid while the minimum holds; once the minimum rises, this
		// returns false again.
		return getTotalAchievement() <= _prefs.getInt("latestSubmittedLevel", 0);
	}
	
	public void initializeFromHs(LocalHiscoreService hsService) {
		if (!isInitialized()) {
			updateAchievement(BeadsGame.GAME_TYPE_EASY, hsService.getTopScore(BeadsGame.GAME_TYPE_EASY));
			updateAchievement(BeadsGame.GAME_TYPE_NORMAL, hsService.getTopScore(BeadsGame.GAME_TYPE_NORMAL));
			updateAchievement(BeadsGame.GAME_TYPE_HARD, hsService.getTopScore(BeadsGame.GAME_TYPE_HARD));
			updateAchievement(BeadsGame.GAME_TYPE_TIMETRIAL, hsService.getTopScore(BeadsGame.GAME_TYPE_TIMETRIAL));
			updateAchievement(BeadsGame.GAME_TYPE_MINUTE_COUNTDOWN, hsService.getTopScore(BeadsGame.GAME_TYPE_MINUTE_COUNTDOWN));
		}
		// Runs even when already initialized; in that case it only rewrites the flag.
		setInitialized();
	}
	
	public boolean isInitialized() {
		return _prefs.getBoolean("initialized", false);
	}
	
	public void setInitialized(){
		SharedPreferences.Editor e = _prefs.edit();
		e.putBoolean("initialized", true);
		e.commit();
	}
	
	public void resetAll() {
		SharedPreferences.Editor e = _prefs.edit();
		e.clear();
		e.commit();
		// The flag is restored after clear so that initializeFromHs does not import old top scores
		// again.
		setInitialized();

	}
	
}
