package com.tordabex.beads.game;

import com.tordabex.beads.BeadsActivity;

public class HardGame extends NormalGame {

	public HardGame(BeadsActivity act) {
		super(act);
	}

	@Override
	public int getGameType() {
		return GAME_TYPE_HARD;
	}

	/**
	 * Left empty, so the tube keeps its capacity across levels instead of shrinking as in
	 * NormalGame.
	 */
	@Override
	public void onLevelChange() {
	}

	/**
	 * Left empty too, so a loaded game keeps the full tube instead of NormalGame's 11 - level, down to 3.
	 */
	@Override
	void onStartSavedGame(GameState gs) {
	}

	@Override
	public int getRequiredAdjecentBeads() {
		return 5;
	}

	@Override
	protected int getNoOfBeadTypes() {
		return 6;
	}

}
