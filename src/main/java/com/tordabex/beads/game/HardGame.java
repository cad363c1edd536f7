package com.tordabex.beads.game;

import com.tordabex.beads.BeadsActivity;

public class HardGame extends NormalGame {

	public HardGame(BeadsActivity act) {
		super(act);
	}

	@Override
	public int getGameType() {
		return 5;
	}

	/**
	 * Left empty, so the tube keeps its capacity across levels instead of shrinking as in
	 * NormalGame.
	 */
	@Override
	public void onLevelChange() {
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
