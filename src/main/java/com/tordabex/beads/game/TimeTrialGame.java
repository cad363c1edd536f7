/*
 * Time-bar mode. timeLeft drains by the Rokon clock delta on each loop tick and is topped up when
 * beads are removed, capped at maxTime (45000 ms). The tracker bar shows timeLeft / maxTime. The
 * tube gains one bead per draw. Each level raises tickFactor by 0.3, so later refills are smaller.
 */
package com.tordabex.beads.game;

import com.telrora.Rokon.Rokon;
import com.tordabex.beads.BeadsActivity;
import com.tordabex.beads.object.TimeModeTracker;

public class TimeTrialGame extends BeadsGame {

	TimeModeTracker tracker;
	long lastUpdate;
	float maxTime = 45000f;
	float timeLeft;
	/**
	 * Divisor for the refill. It starts at 2 and is rebuilt from the level when a saved game
	 * loads.
	 */
	float tickFactor = 2;

	public TimeTrialGame(BeadsActivity beads) {
		super(beads);
	}

	@Override
	protected void fillSubGameState(GameState gs) {
		gs.timeLeft = (long) timeLeft;
	}

	@Override
	public void onStartGame() {
		tracker = new TimeModeTracker(rokon);
		tracker.show();
		state = STATE_GAME_RUNNING;
		lastUpdate = Rokon.time;
		timeLeft = maxTime;
		tickFactor = 2;
	}

	@Override
	public void onGameLoop() {
		updateTracker();
		if (timeLeft <= 0) {
			gameEnding();
		}
	}

	private void updateTracker() {
		long timeDiff = Rokon.time - lastUpdate;
		lastUpdate = Rokon.time;
		timeLeft = timeLeft - timeDiff;
		tracker.setTimePercent(timeLeft / maxTime);
	}

	@Override
	public boolean isCloseToGameOver() {
		return timeLeft < 10000;
	}

	@Override
	public void onBeadsRemoved(int numBeads) {
		super.onBeadsRemoved(numBeads);
		// For example, 4 beads at tickFactor 2 add 4 * 1000 / 2 = 2000 ms. At level 3 (tickFactor
		// 2.6) they add about 1538 ms. The result never goes above maxTime.
		timeLeft = Math.min(timeLeft + (numBeads * 1000 / tickFactor), maxTime);
	}

	@Override
	public void onGetNextBead() {
		tube.addOne();

	}

	@Override
	public void onResume() {
		if (rokon.isPaused()) {
			lastUpdate = Rokon.time;
		}
	}

	@Override
	public int getBeadGravity() {
		return 50;
	}

	@Override
	public void onLevelChange() {
		tickFactor += 0.3;
	}

	@Override
	public boolean okToContinue() {
		return timeLeft > 0;
	}

	@Override
	public int getGameType() {
		return GAME_TYPE_TIMETRIAL;
	}

	@Override
	void onStartSavedGame(GameState gs) {
		// onStartGame recreates the tracker and sets lastUpdate; the saved values are then written
		// over its defaults.
		onStartGame();
		timeLeft = gs.timeLeft;
		// lastUpdate was just set, so the delta is close to zero and this call mainly redraws the
		// bar at the restored time.
		updateTracker();
		// Matches the 0.3 steps of onLevelChange: level 4 gives 2 + 3 * 0.3 = 2.9.
		tickFactor = 2 + (gs.level - 1) * 0.3f;
	}
}
