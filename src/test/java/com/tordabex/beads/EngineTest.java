/*
 * Drives the engine through a loaded game and through lifecycle calls. It checks touch mapping,
 * bomb hotspots, a tap that arrives before a frame, score-digit animation, sprites added again
 * after removal, and the game clock across a pause. Positions are virtual coordinates, and waits
 * go by frames or by Rokon.time.
 */
package com.tordabex.beads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.tordabex.beads.object.BeadSprite;
import com.tordabex.beads.object.Bomb;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The engine's rules, on a screen of twice the virtual size, so that a tap lands only where the
 * view's pixels are mapped onto the virtual screen.
 */
@Config(qualifiers = "w640dp-h960dp-mdpi")
public class EngineTest extends BeadsTestBase {

	/**
	 * A Normal game of 709 points with no two touching beads of a colour, a bead to shoot and a
	 * waiting column bomb, loaded as a player does.
	 */
	private void loadGame() throws Exception {
		start();
		// With a score of 709, a small bomb and five tube beads, the scene holds a bead to shoot,
		// a bomb and score digits.
		loadSavedGame(savedGame(1, board(0)).put("score", 709).put("smallBomb", 1)
				.put("tubeBeads", new JSONArray(new int[] { 1, 2, 3, 4, 0 })));
	}

	private Sprite spriteAt(Class<?> kind, float x, float y) {
		for (Sprite s : beads.rokon.getSceneSprites()) {
			// Positions must match exactly, so any sprite that has moved is not found and null is
			// returned.
			if (kind.isInstance(s) && s.getX() == x && s.getY() == y) {
				return s;
			}
		}
		return null;
	}

	private void waitGameTime(long ms) throws Exception {
		// Rokon.time is game time, which the last test shows stands still during a pause, so this
		// waits on the game clock rather than on wall time.
		long end = Rokon.time + ms;
		waitUntil(() -> Rokon.time >= end);
	}

	@Test
	public void touchesMapToTheVirtualScreenAndHotspotsTakeTheirDowns() throws Exception {
		loadGame();
		Sprite bead = spriteAt(BeadSprite.class, 140, 440);
		Sprite bomb = spriteAt(Bomb.class, 60, 440);
		assertFalse(bead instanceof Bomb);

		tap(20, 420); // the bomb's hotspot: the bomb is loaded, not shot
		assertFalse(beads.rokon.getSceneSprites().contains(bead));
		// The loaded bomb moves to the shooting spot the bead left and stays there at rest.
		assertEquals(140, bomb.getX(), 0);
		assertEquals(440, bomb.getY(), 0);
		assertEquals(0, bomb.getVelocityY(), 0);

		tap(160, 100); // elsewhere: a shot
		waitUntil(() -> bomb.getY() < 440);
	}

	@Test
	public void aQuickSecondTapIsNotLost() throws Exception {
		loadGame();
		Sprite bomb = spriteAt(Bomb.class, 60, 440);
		// the bomb's hotspot, then a shot at once, before the GL thread has run the first up
		tap(20, 420, 160, 100);
		waitUntil(() -> bomb.getY() < 440);
	}

	@Test
	public void spritesShowAgainWhenAddedAgainAndAnimationsEndOnTheirTile() throws Exception {
		loadGame();
		// the score, 709, counts up its digits once each
		waitGameTime(800);
		assertEquals(8, spriteAt(Sprite.class, 200, 450).getTileIndex());
		assertEquals(1, spriteAt(Sprite.class, 215, 450).getTileIndex());
		assertEquals(10, spriteAt(Sprite.class, 230, 450).getTileIndex());

		Sprite s = new Sprite(0, 0, 15, 16, Textures.numbers);
		s.animate(3, 5, 50, 2, true);
		beads.rokon.addSprite(s, 7);
		// Half a second of game time outlasts this animation, which must then rest on tile 3.
		waitGameTime(500);
		assertEquals(3, s.getTileIndex());

		s.markForRemoval();
		// Removal takes effect on a frame, so frames run before the check.
		frames(2);
		assertFalse(beads.rokon.getSceneSprites().contains(s));
		beads.rokon.addSprite(s, 7);
		frames(2);
		assertTrue(beads.rokon.getSceneSprites().contains(s));
		// A sprite marked for removal and then cleared with the scene must still appear when it is
		// added back.
		s.markForRemoval();
		beads.rokon.clearScene();
		beads.rokon.addSprite(s, 7);
		frames(2);
		assertTrue(beads.rokon.getSceneSprites().contains(s));
	}

	@Test
	public void gameTimeStandsStillWhileTheGameIsLeft() throws Exception {
		ActivityController<BeadsActivity> controller = start();
		frames(2);
		long before = Rokon.time;
		controller.pause();
		// Ten seconds pass on the main looper during the pause; the clock may then advance by less
		// than five seconds, so the pause was not counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		controller.resume();
		frames(3);
		assertTrue(Rokon.time > before);
		assertTrue(Rokon.time - before < 5000);
	}
}
