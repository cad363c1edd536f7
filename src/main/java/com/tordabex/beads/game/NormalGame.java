/*
 * Classic mode with no clock. The tube is not refilled when a bead is drawn, and play goes on
 * while the tube still holds a next bead. Each level change takes one slot from the tube's
 * capacity, stopping at 3. The game counts as close to over once fewer than 2 beads remain.
 */
package com.tordabex.beads.game;

import com.tordabex.beads.BeadsActivity;

public class NormalGame extends BeadsGame {

	public NormalGame(BeadsActivity beads) {
		super(beads);
	}

	@Override
	protected void fillSubGameState(GameState gs) {
	}

	@Override
	public void onLevelChange() {
		// The check keeps capacity at 3 or more, because decreaseMaxBeads has no lower bound of
		// its own.
		if (tube.getCurrentMaxBeads() > 3) {
			tube.decreaseMaxBeads();
		}
	}

	@Override
	public boolean okToContinue() {
		return tube.peekNextBead() != null;
	}

	@Override
	public void onGetNextBead() {
	}

	@Override
	public boolean isCloseToGameOver() {
		return tube.getCurrentNoOfBeads() < 2;
	}

	@Override
	public void onGameLoop() {
	}

	@Override
	public void onStartGame() {
		state = STATE_GAME_RUNNING;
	}

	@Override
	public void onResume() {
	}

	@Override
	public int getGameType() {
		return GAME_TYPE_NORMAL;
	}

	@Override
	void onStartSavedGame(GameState gs) {
		// Capacity is rebuilt from the level: level 1 gives 10 and level 5 gives 6, down to the
		// floor of 3 that onLevelChange keeps.
		tube.setCurrentMaxBeads(Math.max(10 - level + 1, 3));

	}

}
