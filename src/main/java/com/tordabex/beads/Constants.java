/*
 * Holds fixed board and screen sizes: 7 rows of 8 beads make 56 beads, each 40 by 40, on a 320 by
 * 480 screen.
 */
package com.tordabex.beads;

public class Constants {
	
	public static final int NUM_BEAD_TYPES = 5;
	public static final int BEADS_PER_ROW = 8;
	public static final int NUM_ROWS = 7;
	public static final int NUM_BEADS = NUM_ROWS * BEADS_PER_ROW;
	public static final int BEAD_HEIGHT = 40;
	public static final int BEAD_WIDTH = 40;
	public static final int SCREEN_HEIGHT = 480;
	public static final int SCREEN_WIDTH = 320;
	

	public static final int PROJECTILE_SPEED = 600;

	/**
	 * The method body is empty; every value above is a compile-time constant.
	 */
	public void initializeConstants(int screenHeight, int screenWidth) {
	}

}
