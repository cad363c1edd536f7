package com.tordabex.beads;

import static com.tordabex.beads.SavedGames.click;
import static com.tordabex.beads.SavedGames.load;
import static com.tordabex.beads.SavedGames.save;
import static com.tordabex.beads.SavedGames.seconds;
import static com.tordabex.beads.SavedGames.sprites;
import static com.tordabex.beads.SavedGames.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TimedModesTest extends BeadsTestBase {

	private void backWithoutSaving() {
		beads.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
	}

	@Test
	public void timeTrialSandEmptiesClearsBuyTimeAndTheEndComesWhenItRunsOut() throws Exception {
		start();
		load(this, save(2, 1, 0, -1, -1, 5000));
		Sprite sand = sprites(beads, Textures.timeFill).get(0);
		float full = sand.getHeight();
		assertTrue(full > 0 && full <= 120 * 5000 / 45000f);
		waitUntil(() -> sand.getHeight() < full);

		// straight up into column 4: six beads of one colour, 6 x 1000 / 2 ms more
		long before = state(beads).getTimeLeft();
		tap(160, 200);
		waitUntil(() -> beads.game.score.getScore() > 0);
		assertTrue(state(beads).getTimeLeft() > before);

		backWithoutSaving();
		load(this, save(2, 1, 0, -1, -1, 300));
		waitUntil(() -> beads.game.isGameOver());
		assertTrue(state(beads).getTimeLeft() <= 0);
	}

	@Test
	public void sixtySecondsPromptsTapAndCountsDownFromTheFirstTap() throws Exception {
		start();
		tap(beads.mainMenu.playButton);
		waitUntil(() -> !beads.playMenu.leaving);
		tap(beads.playMenu.minuteButton);
		waitUntil(() -> !sprites(beads, Textures.tapText).isEmpty());
		long shown = Rokon.time;
		waitUntil(() -> Rokon.time > shown + 2000);
		assertEquals(60, seconds(beads));
		Sprite prompt = sprites(beads, Textures.tapText).get(0);
		assertEquals(1f, prompt.getAlpha(), 0);

		tap(160, 200);
		long tapped = Rokon.time;
		waitUntil(() -> Rokon.time > tapped + 2000);
		assertTrue(seconds(beads) >= 57 && seconds(beads) <= 58);
		assertTrue(prompt.getAlpha() < 1);
	}

	@Test
	public void gameOverSlidesInThenPlayAgainOrBackToTheMenu() throws Exception {
		start();
		load(this, save(3, 1, 0, -1, -1, 300));
		assertEquals(View.GONE, adSlot().getVisibility());
		waitUntil(() -> fog() != null);
		assertEquals(0, seconds(beads));
		Sprite sign = sprites(beads, Textures.gameOverTexture).get(0);
		assertTrue(sign.getY() < 180 && !beads.game.isGameOver());
		waitUntil(() -> beads.game.isGameOver());
		assertEquals(180, sign.getY(), 0);
		assertEquals(0.6f, fog().getAlpha(), 0.001f);
		Sprite playAgain = sprites(beads, Textures.playAgainTexture).get(0);
		assertTrue(playAgain.getX() > 40);
		waitUntil(() -> playAgain.getX() == 40);

		tap(160, 270);
		waitUntil(() -> !sprites(beads, Textures.tapText).isEmpty());
		assertTrue(sprites(beads, Textures.gameOverTexture).isEmpty());
		assertNull(fog());
		assertEquals(3, beads.game.getGameType());
		assertEquals(0, beads.game.score.getScore());
		assertEquals(1, beads.game.getLevel());
		assertEquals(60, seconds(beads));

		// a tap elsewhere after game over
		backWithoutSaving();
		load(this, save(3, 1, 0, -1, -1, 300));
		waitUntil(() -> beads.game.isGameOver());
		tap(160, 100);
		assertEquals(beads.mainMenu, beads.rokon.getMenu());
		frames(2);
		assertEquals(View.VISIBLE, adSlot().getVisibility());
	}

	/** The game-over fog: black, unlike the tinted background. */
	private Sprite fog() {
		for (Sprite s : beads.rokon.getSceneSprites()) {
			if (s.getTexture() == null && s.getRed() == 0) {
				return s;
			}
		}
		return null;
	}
}
