package com.tordabex.beads;

import static com.tordabex.beads.SavedGames.click;
import static com.tordabex.beads.SavedGames.load;
import static com.tordabex.beads.SavedGames.message;
import static com.tordabex.beads.SavedGames.prefs;
import static com.tordabex.beads.SavedGames.save;
import static com.tordabex.beads.SavedGames.state;
import static com.tordabex.beads.SavedGames.tapLoad;
import static com.tordabex.beads.SavedGames.title;
import static com.tordabex.beads.SavedGames.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.telrora.Rokon.Rokon;
import com.tordabex.beads.game.GameState;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SaveLoadTest extends BeadsTestBase {

	/** Time trial, level 3, 1234 points, a colour bomb loaded, a column bomb waiting, 30 s left. */
	private static String saved() throws Exception {
		return save(2, 3, 1234, 2, 1, 30000);
	}

	private static void assertSaved(GameState gs) {
		assertEquals(2, gs.getGameType());
		assertArrayEquals(SavedGames.board(), gs.getBeads());
		assertArrayEquals(SavedGames.TUBE, gs.getTubeBeads());
		assertEquals(1234, gs.getScore());
		assertEquals(3, gs.getLevel());
		assertEquals(2, gs.getBigBomb());
		assertEquals(1, gs.getSmallBomb());
		assertTrue(gs.getTimeLeft() <= 30000 && gs.getTimeLeft() > 25000);
	}

	private String stored() {
		return prefs(beads).getString("game1", null);
	}

	private AlertDialog back() {
		beads.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backInAGameAsksToSave() throws Exception {
		start();
		load(this, saved());
		AlertDialog ask = back();
		assertEquals("Save game?", title(ask));
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		frames(3);
		assertNull(beads.rokon.getMenu());
		assertEquals(BeadsActivity.STATE_GAME_RUNNING, beads.state);

		click(back(), AlertDialog.BUTTON_POSITIVE);
		assertSame(beads.mainMenu, beads.rokon.getMenu());
		GameState gs = new GameState();
		gs.parseJSONString(stored());
		assertSaved(gs);

		load(this, stored());
		click(back(), AlertDialog.BUTTON_NEUTRAL);
		assertSame(beads.mainMenu, beads.rokon.getMenu());
		assertNull(stored());

		load(this, save(2, 1, 0, -1, -1, 300));
		waitUntil(() -> beads.game.isGameOver());
		AlertDialog latest = back();
		assertFalse(latest.isShowing() && title(latest).equals("Save game?"));
		assertSame(beads.mainMenu, beads.rokon.getMenu());
	}

	@Test
	public void loadShowsTheSaveRestoresItOnceAndABrokenOneIsNone() throws Exception {
		start();
		long saveTime = 1300000000000L;
		write(beads, saved(), saveTime);
		AlertDialog dialog = tapLoad(this);
		assertEquals("Game mode: Time trial, level 3\nSaved: "
				+ DateFormat.getDateTimeInstance().format(new Date(saveTime)), message(dialog));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		frames(3);
		assertSaved(state(beads));
		assertNull(stored());

		click(back(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("No saved game available", message(tapLoad(this)));
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		write(beads, "{\"gameType\":2", saveTime);
		assertEquals("No saved game available", message(tapLoad(this)));
	}

	@Test
	public void leavingTheAppPausesTheGameAndItsClock() throws Exception {
		ActivityController<BeadsActivity> controller = Robolectric.buildActivity(BeadsActivity.class).setup();
		beads = controller.get();
		waitUntil(() -> beads.rokon.getMenu() == beads.mainMenu && beads.mainMenu != null);
		load(this, saved());

		controller.pause().stop();
		assertTrue(beads.rokon.isPaused());
		long time = Rokon.time;
		long timeLeft = state(beads).getTimeLeft();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(time, Rokon.time);

		controller.resume();
		assertFalse(beads.rokon.isPaused());
		frames(10);
		assertTrue(Rokon.time > time && Rokon.time < time + 2000);
		assertTrue(state(beads).getTimeLeft() > timeLeft - 2000);
	}
}
