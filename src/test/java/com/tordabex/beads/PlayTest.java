/*
 * Plays whole games under Robolectric and reads the outcome from the Rokon scene sprites, the game
 * state, the vibrator shadow and the sound pool. Each test runs start(), then either taps menu
 * buttons or loads a prepared board with loadSavedGame and taps to shoot. It then polls with
 * waitUntil, because effects appear over later frames rather than at once.
 */
package com.tordabex.beads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import com.telrora.Rokon.Menu.Objects.MenuButton;
import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.RokonAudio;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.Texture;
import com.tordabex.beads.game.BeadsGame;
import com.tordabex.beads.object.BeadSprite;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/**
 * Playing a game. Boards are known where a test needs them: a saved game loaded as a player does.
 * The base board has no two touching beads of one colour; a shot goes into column 0.
 */
public class PlayTest extends BeadsTestBase {

	/**
	 * Buttons pair by index with the game type each must start: easy 4, normal 1, hard 5, time
	 * trial 2, minute 3.
	 */
	@Test
	public void eachModeStartsFromItsButton() throws Exception {
		start();
		PlayMenu m = beads.playMenu;
		MenuButton[] buttons = { m.easyGameButton, m.normalGameButton, m.hardGameButton, m.timeTrialButton,
				m.minuteButton };
		int[] types = { 4, 1, 5, 2, 3 };
		for (int i = 0; i < 5; i++) {
			tap(beads.mainMenu.playButton);
			waitUntil(() -> !m.leaving);
			tap(buttons[i]);
			int type = types[i];
			// A game counts as started once the type matches and all 56 size-40 beads sit at full
			// scale above y 280, with at least 9 size-15 beads above 480.
			waitUntil(() -> beads.game != null && beads.game.getGameType() == type && beads(40, 280) == 56
					&& beads(15, 480) >= 9);
			assertEquals(0, beads.game.score.getScore());
			assertEquals(1, beads.game.getLevel());
			BeadsGame running = beads.game;
			beads.startNewGame(4); // refused while a game runs, which goes on
			frames(2);
			assertSame(running, beads.game);
			toMainMenu();
		}
	}

	@Test
	public void groupsVanishWithPointsChainAndLevel() throws Exception {
		start();
		int[] b = board(4);
		b[9] = b[17] = b[25] = b[32] = b[40] = 2;
		b[48] = 4;
		// totalRemovedBeads starts at 90, so the 12 beads of this shot bring it to 102 and the
		// level goes to 2.
		loadSavedGame(savedGame(1, b).put("totalRemovedBeads", 90));
		Sprite top = scene().filter(s -> s instanceof BeadSprite && s.getX() == 0 && s.getY() == 0).findAny().get();
		tap(20, 200);
		waitUntil(() -> score() > 0);
		// a group of 5 brought by the column's shift, then the projectile's row of 5 in the same shot
		assertEquals(5 + 7, score());
		assertFalse(scene().anyMatch(s -> s == top));
		// Popup tiles hold digit + 1, as the level digit check shows (tile 3 for level 2), so
		// tiles 6 and 8 read 5 and 7, the two groups' points.
		assertEquals(List.of(6, 8), popups(Textures.whiteNumbers));
		// Ten beads wait above the top edge right after the clear, and none are left there once
		// the next projectile is ready.
		assertEquals(10, above());
		// Hit plays at 1, then land at 0.9 = 0.8 + 0.05 × 2, for a chain of two groups.
		assertRates(1, 0.9f);
		assertEquals(2, beads.game.getLevel());
		assertEquals(List.of(3), popups(Textures.bigWhiteNumbers));
		// the level indicator's digit
		assertTrue(scene().anyMatch(s -> s.getTexture() == Textures.whiteNumbers && s.getX() == 303
				&& s.getTileIndex() == 3));
		assertEquals(9, tube().getCurrentMaxBeads());
		Sprite bg = beads.rokon.getSceneSprites().get(0);
		// The background is polled because it reaches the level-2 tint 255, 205, 73 only over
		// later frames.
		waitUntil(() -> bg.getRedInt() == 255 && bg.getGreenInt() == 205 && bg.getBlueInt() == 73);
		waitUntil(() -> state().getProjectile() >= 0);
		assertEquals(0, above());
	}

	@Test
	public void easyNeedsFourNormalFive() throws Exception {
		start();
		int[] b = board(3);
		loadSavedGame(savedGame(1, b));
		tap(20, 200);
		// Two tube beads left marks the shot as handled; in Normal this board's group of four
		// stays.
		waitUntil(() -> state().getTubeBeads().length == 2);
		// Expected board: column 0 (indices 0, 8, …, 48) moves up one row, e.g. shifted[0] = b[8],
		// and its bottom cell 48 is left 0, while the other columns stay.
		int[] shifted = b.clone();
		for (int i = 0; i < 56; i += 8) {
			shifted[i] = i < 48 ? b[i + 8] : 0;
		}
		assertArrayEquals(shifted, state().getBeads());
		assertEquals(0, score());
		loadSavedGame(savedGame(4, b));
		tap(20, 200);
		waitUntil(() -> score() > 0);
		assertEquals(4, score());
	}

	@Test
	public void aMissCostsLevelTimes50DownToZero() throws Exception {
		start();
		// At level 2 with 120 points a miss costs 2 × 50 = 100, leaving 20; the second miss would
		// cost 100 again, but the score stops at 0.
		loadSavedGame(savedGame(1, board(0)).put("level", 2).put("score", 120));
		tap(319, 450);
		waitUntil(() -> score() < 120);
		assertEquals(20, score());
		assertEquals(List.of(11, 2, 1, 1), popups(Textures.whiteNumbers));
		tap(319, 450);
		waitUntil(() -> score() < 20);
		assertEquals(0, score());
	}

	@Test
	public void aBigClearEarnsABombThatATapLoads() throws Exception {
		start();
		loadSavedGame(savedGame(1, board(7)));
		tap(20, 200);
		waitUntil(() -> score() > 0);
		int type = state().getSmallBomb();
		assertTrue(type >= 0);
		assertEquals(50, shadowOf(vibrator()).getMilliseconds());
		// hit, bomb, land
		assertRates(1, 1, 0.85f);
		waitUntil(() -> state().getProjectile() >= 0);
		// A tap at (30, 450) once a projectile is ready moves the earned bomb into the big-bomb
		// slot and leaves the small slot at -1.
		tap(30, 450);
		assertEquals(type, state().getBigBomb());
		assertEquals(-1, state().getSmallBomb());
	}

	@Test
	public void colourColumnAndRandomBombs() throws Exception {
		start();
		int[] b = board(0);
		loadSavedGame(savedGame(1, b).put("bigBomb", 2));
		tap(20, 200);
		waitUntil(() -> removed() > 0);
		// the bomb and the 12 beads of the colour of the bead it hits
		assertEquals(13, removed());
		loadSavedGame(savedGame(1, b).put("bigBomb", 1));
		tap(20, 200);
		waitUntil(() -> removed() > 0);
		// the column in that colour with the one bead beside it: a group of 8
		assertEquals(8, removed());
		assertEquals(13, score());
		loadSavedGame(savedGame(1, b).put("bigBomb", 0));
		tap(20, 200);
		waitUntil(() -> state().getTubeBeads().length == 2);
		int[] now = state().getBeads();
		for (int i = 0; i < 56; i++) {
			// After the random bomb, column 0 has shifted up a row with cell 48 keeping b[48].
			// Every bead that had b[48]'s colour now has the single colour found at now[48], which
			// is read back because it is not fixed. All other beads are unchanged.
			int was = i % 8 != 0 ? b[i] : i < 48 ? b[i + 8] : b[48];
			assertEquals(was == b[48] ? now[48] : was, now[i]);
		}
	}

	@Test
	public void closeToGameOverWarnsOnceUntilNoLongerClose() throws Exception {
		start();
		// Easy with a single tube bead is close to game over: beads blink below alpha 0.5 and the
		// vibrator plays the pattern.
		loadSavedGame(savedGame(4, board(3)).put("tubeBeads", new JSONArray(new int[] { 1 })));
		waitUntil(() -> minAlpha() < 0.5f);
		long[] pattern = { 0, 100, 50, 100, 50, 100 };
		assertArrayEquals(pattern, shadowOf(vibrator()).getPattern());
		ShadowVibrator.reset();
		long t = Rokon.time;
		waitUntil(() -> Rokon.time > t + 1200);
		assertEquals(1, minAlpha(), 0);
		assertNull(shadowOf(vibrator()).getPattern());
		// a cleared group adds a bead to the tube; the next projectile leaves it close again
		tap(20, 200);
		waitUntil(() -> score() > 0 && state().getProjectile() >= 0);
		// Misses at (319, 450) spend tube beads one per shot, waiting each time for the count to
		// drop, until one bead is left and the warning must come again.
		while (state().getTubeBeads().length > 1) {
			int n = state().getTubeBeads().length;
			tap(319, 450);
			waitUntil(() -> state().getTubeBeads().length < n);
		}
		assertArrayEquals(pattern, shadowOf(vibrator()).getPattern());
	}

	@Test
	public void soundsAndVibrationsOff() throws Exception {
		start();
		// With these settings, a big clear that still earns a bomb and a close-to-game-over state
		// must neither vibrate nor play any sound.
		Settings.getSettings(beads).saveSettings(false, false, 0, true);
		loadSavedGame(savedGame(1, board(7)).put("tubeBeads", new JSONArray(new int[] { 1 })));
		waitUntil(() -> minAlpha() < 0.5f);
		tap(20, 200);
		waitUntil(() -> score() > 0);
		assertTrue(state().getSmallBomb() >= 0);
		assertEquals(0, shadowOf(vibrator()).getMilliseconds());
		assertNull(shadowOf(vibrator()).getPattern());
		assertRates();
	}

	private int score() {
		return state().getScore();
	}

	private int removed() {
		return state().getTotalRemovedBeads();
	}

	/**
	 * Beads of that size on the scene, grown in, above y: 280 is the board's bottom edge.
	 */
	private int beads(float size, float y) {
		return (int) scene().filter(s -> s instanceof BeadSprite && s.getWidth() == size && s.getScaleX() == 1
				&& s.getY() < y).count();
	}

	private long above() {
		return scene().filter(s -> s instanceof BeadSprite && s.getY() < 0).count();
	}

	private float minAlpha() {
		// getAsDouble throws NoSuchElementException when the scene holds no bead.
		return (float) scene().filter(s -> s instanceof BeadSprite).mapToDouble(Sprite::getAlpha).min().getAsDouble();
	}

	/**
	 * Tiles of the moving digits of that font: the popups.
	 */
	private List<Integer> popups(Texture font) {
		// Only digits with a vertical velocity count, which leaves out still ones such as the
		// level indicator.
		return scene().filter(s -> s.getTexture() == font && s.getVelocityY() != 0).map(Sprite::getTileIndex)
				.collect(Collectors.toList());
	}

	private Stream<Sprite> scene() {
		return beads.rokon.getSceneSprites().stream();
	}

	private Vibrator vibrator() {
		return (Vibrator) beads.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Under Robolectric the three sounds load with id 0, so the played sounds are told apart by
	 * their rates, in order: hit and bomb play at 1, land at 0.8 + 0.05 * chain.
	 */
	private void assertRates(float... rates) {
		// Reads the private fields soundPool and playedSounds by reflection, so renaming either
		// breaks this check; the count must match exactly and each rate within 0.001.
		SoundPool pool = ReflectionHelpers.getField(RokonAudio.singleton, "soundPool");
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		assertEquals(rates.length, played.size());
		for (int i = 0; i < rates.length; i++) {
			assertEquals(rates[i], played.get(i).rate, 0.001f);
		}
	}
}
