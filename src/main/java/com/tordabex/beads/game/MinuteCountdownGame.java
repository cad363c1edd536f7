/*
 * Counts down from 60000 ms by subtracting the Rokon clock delta on each loop tick while running,
 * and shows the whole seconds left on two digit sprites. onStartGame shows the tap prompt and
 * waits. onStartSavedGame skips the prompt and goes straight to running with the saved time. The
 * tube gains one bead each time a bead is drawn, and okToContinue turns false once the clock
 * reaches zero.
 */
package com.tordabex.beads.game;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.tordabex.beads.BeadsActivity;
import com.tordabex.beads.FadeOut;
import com.tordabex.beads.Textures;

/**
 * Sixty-second mode. The clock sits in STATE_INIT until the first tap, then runs in STATE_GAME_RUNNING. A tap
 * before the board has grown in, when no tap prompt is shown yet, is ignored.
 */
public class MinuteCountdownGame extends BeadsGame {
	/**
	 * Milliseconds left, clamped at zero in onGameLoop.
	 */
	int timeLeft;
	Sprite tapSprite, sec1Sprite, sec2Sprite;
	/**
	 * Rokon.time at the last subtraction. It must be reset whenever the clock starts or resumes,
	 * or the idle gap would be taken off timeLeft.
	 */
	long lastUpdate;

	public MinuteCountdownGame(BeadsActivity beads) {
		super(beads);
	}

	@Override
	protected void fillSubGameState(GameState gs) {
		gs.timeLeft = timeLeft;
	}

	@Override
	public int getGameType() {
		return GAME_TYPE_MINUTE_COUNTDOWN;
	}

	@Override
	public int getBeadGravity() {
		return 80;
	}

	@Override
	public float getProjectileSpeedMultiplier() {
		return 1.3f;
	}

	@Override
	public boolean isCloseToGameOver() {
		return false;
	}

	@Override
	public boolean okToContinue() {
		return timeLeft > 0;
	}

	@Override
	public void onGameLoop() {
		if (state == STATE_GAME_RUNNING) {
			long timeDiff = Rokon.time - lastUpdate;
			lastUpdate = Rokon.time;
			// The delta is a long, so the result is cast back to int before the clamp below.
			timeLeft = (int) (timeLeft - timeDiff);
			if (timeLeft < 0) {
				timeLeft = 0;
			}
			updateSecSprites();
			if (timeLeft == 0) {
				gameEnding();
			}
		}
	}

	@Override
	public void onTouchDown(int x, int y) {
		super.onTouchDown(x, y);
		if (state == STATE_INIT && tapSprite != null) {
			lastUpdate = Rokon.time;
			state = STATE_GAME_RUNNING;
			// lastUpdate is reset on this first tap so that the time spent waiting for it is not
			// counted.
			tapSprite.addModifier(new FadeOut(500, true, null, 0));
		}
	}

	@Override
	public boolean isGameStarted() {
		return state == STATE_GAME_RUNNING;
	}

	@Override
	public void onGetNextBead() {
		tube.addOne();

	}

	@Override
	public void onLevelChange() {
	}

	@Override
	public void onResume() {
		// The reset happens only while the engine reports it is paused, so the paused interval is
		// not counted on the next tick.
		if (rokon.isPaused()) {
			lastUpdate = Rokon.time;
		}
	}

	@Override
	public void onStartGame() {
		init(true);
	}
	
	private void init(boolean showTapSprite) {
		lastUpdate = Rokon.time;
		// Both the new game and the resumed game pass through STATE_INIT here; onStartSavedGame
		// then overrides it.
		state = STATE_INIT;
		sec1Sprite = new Sprite(129, 380, 31, 40, Textures.bigWhiteNumbers);
		beads.rokon.addSprite(sec1Sprite, 2);
		sec2Sprite = new Sprite(160, 380, 31, 40, Textures.bigWhiteNumbers);
		beads.rokon.addSprite(sec2Sprite, 2);

		if (showTapSprite) {
			tapSprite = new Sprite(40, 350, 240, 20, Textures.tapText);
			beads.rokon.addSprite(tapSprite, 2);
		}
		timeLeft = 60000;
		updateSecSprites();

	}

	private void updateSecSprites() {
		// Rounds up so the display shows 1 until the last millisecond: 59001 ms gives (59001 +
		// 999) / 1000 = 60, so the tiles are 6 + 1 = 7 and 0 + 1 = 1. Digit tiles are offset by
		// one.
		int sec = (timeLeft + 999) / 1000;
		sec1Sprite.setTileIndex(sec / 10 + 1);
		sec2Sprite.setTileIndex(sec % 10 + 1);
	}
	
	@Override
	void onStartSavedGame(GameState gs) {
		init(false);
		// Runs after init so that the saved time replaces the fresh 60000; init has already set
		// lastUpdate to now.
		timeLeft = (int)gs.timeLeft;
		state = STATE_GAME_RUNNING;
		updateSecSprites();
	}
}
