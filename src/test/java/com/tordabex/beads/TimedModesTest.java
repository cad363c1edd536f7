/*
 * Exercises the timed modes, type 2 (time trial) and type 3 (sixty seconds): the sand gauge, time
 * bought by clears, the game-over sign and fog, Play again, and the tap prompt. Sprites are found
 * by texture in the live scene. The tick rate is read from the game's private tickFactor field by
 * reflection, so renaming that field breaks the check.
 */
package com.tordabex.beads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.Texture;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class TimedModesTest extends BeadsTestBase {

	@Test
	public void timeTrialSandEmptiesClearsBuyTimeAndTheEndComesWhenItRunsOut() throws Exception {
		start();
		loadSavedGame(savedGame(2, columns()).put("projectile", 4).put("timeLeft", 5000));
		Sprite sand = sprites(Textures.timeFill).get(0);
		float full = sand.getHeight();
		// Sand height scales with time left: 5000 ms of 45000 in 120 px gives at most about 13.3
		// px.
		assertTrue(full > 0 && full <= 120 * 5000 / 45000f);
		waitUntil(() -> sand.getHeight() < full);

		// straight up into column 4: six beads of one colour, 6 x 1000 / 2 ms more
		long before = state().getTimeLeft();
		tap(160, 200);
		waitUntil(() -> beads.game.score.getScore() > 0);
		assertTrue(state().getTimeLeft() > before);

		// 300 ms left ends the game within a few frames; level 2 lets the test check that Play
		// again drops back to level 1.
		loadSavedGame(savedGame(2, columns()).put("timeLeft", 300).put("level", 2));
		waitUntil(() -> beads.game.isGameOver());
		assertTrue(state().getTimeLeft() <= 0);
		// Play again starts at level 1's rate
		Sprite playAgain = sprites(Textures.playAgainTexture).get(0);
		// The test taps only once Play again has slid to x 40, so the tap at (160, 270) lands on
		// it.
		waitUntil(() -> playAgain.getX() == 40);
		tap(160, 270);
		waitUntil(() -> !sprites(Textures.timeFill).isEmpty());
		assertEquals(1, beads.game.getLevel());
		assertEquals(2f, (float) ReflectionHelpers.getField(beads.game, "tickFactor"), 0);
	}

	@Test
	public void sixtySecondsPromptsTapAndCountsDownFromTheFirstTap() throws Exception {
		start();
		tap(beads.mainMenu.playButton);
		waitUntil(() -> !beads.playMenu.leaving);
		tap(beads.playMenu.minuteButton);
		// a tap while the board grows in is ignored
		waitUntil(() -> beads.game != null);
		// This tap comes while the board grows in, so after 2 s the count must still read 60 with
		// the prompt opaque.
		tap(160, 200);
		waitUntil(() -> !sprites(Textures.tapText).isEmpty());
		long shown = Rokon.time;
		waitUntil(() -> Rokon.time > shown + 2000);
		assertEquals(60, seconds());
		Sprite prompt = sprites(Textures.tapText).get(0);
		assertEquals(1f, prompt.getAlpha(), 0);

		tap(160, 200);
		long tapped = Rokon.time;
		waitUntil(() -> Rokon.time > tapped + 2000);
		// 57 or 58 allows for how far waitUntil overshoots past 2 s.
		assertTrue(seconds() >= 57 && seconds() <= 58);
		assertTrue(prompt.getAlpha() < 1);
	}

	@Test
	public void gameOverSlidesInThenPlayAgainOrBackToTheMenu() throws Exception {
		start();
		// smallBomb 1 is loaded so the test can show that Play again clears it.
		loadSavedGame(savedGame(3, columns()).put("timeLeft", 300).put("smallBomb", 1));
		assertEquals(View.GONE, adSlot().getVisibility());
		waitUntil(() -> fog() != null);
		assertEquals(0, seconds());
		Sprite sign = sprites(Textures.gameOverTexture).get(0);
		// The sign is still sliding and the game is not over yet; once it is over, the sign rests
		// at 180 and the fog at 0.6 alpha.
		assertTrue(sign.getY() < 180 && !beads.game.isGameOver());
		waitUntil(() -> beads.game.isGameOver());
		assertEquals(180, sign.getY(), 0);
		assertEquals(0.6f, fog().getAlpha(), 0.001f);
		Sprite playAgain = sprites(Textures.playAgainTexture).get(0);
		assertTrue(playAgain.getX() > 40);
		waitUntil(() -> playAgain.getX() == 40);

		tap(160, 270);
		waitUntil(() -> !sprites(Textures.tapText).isEmpty());
		assertTrue(sprites(Textures.gameOverTexture).isEmpty());
		assertNull(fog());
		assertEquals(3, beads.game.getGameType());
		assertEquals(0, beads.game.score.getScore());
		assertEquals(1, beads.game.getLevel());
		assertEquals(60, seconds());
		assertEquals(-1, state().getSmallBomb());

		// a tap elsewhere after game over
		loadSavedGame(savedGame(3, columns()).put("timeLeft", 300));
		waitUntil(() -> beads.game.isGameOver());
		// A tap away from Play again after game over goes to the main menu, and the ad returns two
		// frames later.
		tap(160, 100);
		assertEquals(beads.mainMenu, beads.rokon.getMenu());
		frames(2);
		assertEquals(View.VISIBLE, adSlot().getVisibility());
	}

	private List<Sprite> sprites(Texture texture) {
		List<Sprite> found = new ArrayList<Sprite>();
		for (Sprite s : beads.rokon.getSceneSprites()) {
			if (s.getTexture() == texture) {
				found.add(s);
			}
		}
		return found;
	}

	/** The seconds 60 seconds shows: tens then ones, each tile digit + 1. */
	private int seconds() {
		List<Sprite> d = sprites(Textures.bigWhiteNumbers);
		// For example, tiles 7 and 1 give (7 − 1) × 10 + 1 − 1 = 60; the first two such sprites
		// are taken as tens and ones.
		return (d.get(0).getTileIndex() - 1) * 10 + d.get(1).getTileIndex() - 1;
	}

	/** The game-over fog: black, unlike the tinted background. */
	private Sprite fog() {
		for (Sprite s : beads.rokon.getSceneSprites()) {
			// The first sprite with no texture and red 0 is taken, which leaves out the tinted
			// background.
			if (s.getTexture() == null && s.getRed() == 0) {
				return s;
			}
		}
		return null;
	}
}
