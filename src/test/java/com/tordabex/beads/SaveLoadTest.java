/*
 * Checks saving and loading through dialogs and preferences: the back key's save prompt, the load
 * dialog's summary, restoring a stored game once, tube sizes set by mode and level, and pausing
 * with the activity lifecycle. Stored games are read from the savedGame preferences under game1
 * and compared field by field in assertSaved.
 */
package com.tordabex.beads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.telrora.Rokon.Rokon;
import com.tordabex.beads.game.GameState;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SaveLoadTest extends BeadsTestBase {

	/** Time trial, level 3, 1234 points, a colour bomb loaded, a column bomb waiting, 30 s left. */
	private static JSONObject saved() throws Exception {
		return savedGame(2, columns()).put("level", 3).put("totalRemovedBeads", 300).put("score", 1234)
				.put("bigBomb", 2).put("smallBomb", 1).put("timeLeft", 30000);
	}

	private static void assertSaved(GameState gs) {
		assertEquals(2, gs.getGameType());
		assertArrayEquals(columns(), gs.getBeads());
		assertArrayEquals(new int[] { 1, 2, 3 }, gs.getTubeBeads());
		assertEquals(1234, gs.getScore());
		assertEquals(3, gs.getLevel());
		assertEquals(2, gs.getBigBomb());
		assertEquals(1, gs.getSmallBomb());
		// Time left is only bounded, because the clock keeps running between loading and saving.
		assertTrue(gs.getTimeLeft() <= 30000 && gs.getTimeLeft() > 25000);
	}

	private String stored() {
		return prefs("savedGame").getString("game1", null);
	}

	@Test
	public void backInAGameAsksToSave() throws Exception {
		start();
		loadSavedGame(saved());
		AlertDialog ask = back();
		assertEquals("Save game?", title(ask));
		// Negative keeps the game running; positive saves and shows the main menu; neutral shows
		// the menu and leaves nothing stored.
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		frames(3);
		assertNull(beads.rokon.getMenu());
		assertEquals(BeadsActivity.STATE_GAME_RUNNING, beads.state);

		click(back(), AlertDialog.BUTTON_POSITIVE);
		assertSame(beads.mainMenu, beads.rokon.getMenu());
		GameState gs = new GameState();
		gs.parseJSONString(stored());
		assertSaved(gs);

		// Loading the stored string back shows that it is a game the app can load.
		loadSavedGame(stored());
		click(back(), AlertDialog.BUTTON_NEUTRAL);
		assertSame(beads.mainMenu, beads.rokon.getMenu());
		assertNull(stored());

		// A game whose time runs out is over, and back then goes to the main menu without the save
		// prompt.
		loadSavedGame(savedGame(2, columns()).put("timeLeft", 300));
		waitUntil(() -> beads.game.isGameOver());
		AlertDialog latest = back();
		assertFalse(latest.isShowing() && title(latest).equals("Save game?"));
		assertSame(beads.mainMenu, beads.rokon.getMenu());
	}

	@Test
	public void loadShowsTheSaveRestoresItOnceAndABrokenOneIsNone() throws Exception {
		start();
		// A fixed save time makes the formatted date in the message predictable.
		long saveTime = 1300000000000L;
		prefs("savedGame", "game1", saved().toString(), "savetime1", saveTime);
		AlertDialog dialog = tapLoad();
		assertEquals("Game mode: Time trial, level 3\nSaved: "
				+ DateFormat.getDateTimeInstance().format(new Date(saveTime)), message(dialog));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		frames(3);
		assertSaved(state());
		// Restoring consumes the save.
		assertNull(stored());
		// Hard keeps its tube of 10 at every level
		loadSavedGame(savedGame(5, columns()).put("level", 4));
		assertEquals(10, tube().getCurrentMaxBeads());
		// Normal's tube shrinks no further than 3
		loadSavedGame(savedGame(1, columns()).put("level", 10));
		assertEquals(3, tube().getCurrentMaxBeads());

		click(back(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("No saved game available", message(tapLoad()));
		click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		// A truncated JSON string under game1 is reported the same as no save at all.
		prefs("savedGame", "game1", "{\"gameType\":2", "savetime1", saveTime);
		assertEquals("No saved game available", message(tapLoad()));
	}

	@Test
	public void leavingTheAppPausesTheGameAndItsClock() throws Exception {
		ActivityController<BeadsActivity> controller = start();
		loadSavedGame(saved());

		// While stopped, 20 s of idling the main looper leave Rokon.time unchanged; after resume,
		// ten frames move it by under 2 s, and the time trial loses under 2 s.
		controller.pause().stop();
		assertTrue(beads.rokon.isPaused());
		long time = Rokon.time;
		long timeLeft = state().getTimeLeft();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(time, Rokon.time);

		controller.resume();
		assertFalse(beads.rokon.isPaused());
		frames(10);
		assertTrue(Rokon.time > time && Rokon.time < time + 2000);
		assertTrue(state().getTimeLeft() > timeLeft - 2000);
	}
}
