/*
 * Holds the four score thresholds for one game mode and maps a score to the highest award level
 * whose threshold the score reaches.
 */
package com.tordabex.beads;

public class AchievementLimits {

	long bronzeLimit;
	long silverLimit;
	long goldLimit;
	long rainbowLimit;
	
	public AchievementLimits(long bronze, long silver, long gold, long diamond) {
		bronzeLimit = bronze;
		silverLimit = silver;
		goldLimit = gold;
		rainbowLimit = diamond;
	}

	/**
	 * Checks run from the highest limit down, so the limits must ascend. Example: with Normal's
	 * limits 2500/5000/15000/30000, a score of 6000 gives SILVER.
	 */
	public int getLevel(long score) {
		return (score >= rainbowLimit)  ? Achievements.RAINBOW : 
			   (score >= goldLimit)     ? Achievements.GOLD :  
		       (score >= silverLimit)   ?  Achievements.SILVER : 
			   (score >= bronzeLimit)   ? Achievements.BRONZE :
				                          Achievements.NONE;	                           
	}
}
