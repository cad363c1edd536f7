/*
 * Gives each test a fresh game activity, plus helpers that act along a player's paths: touches
 * scaled from the game's virtual coordinates, the Back and Menu keys, and dialog buttons. Most
 * helpers end by running frames or idling the main looper, so the GL thread and the UI thread have
 * handled an action before the next assertion. Saved-game JSON and board arrays let a test begin
 * from a chosen position, and prefs seeds or reads the app's preference files.
 */
package com.tordabex.beads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telrora.Rokon.Menu.MenuObject;
import com.telrora.Rokon.Sprite;
import com.tordabex.beads.game.GameState;
import com.tordabex.beads.object.Backgrounds;
import com.tordabex.beads.object.BeadTube;
import com.tordabex.ghiscore.client.LocationHandler;
import com.tordabex.stubs.ShadowGLSurfaceView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game as Android does and drives it as a player: taps on the screen, frames drawn by
 * the GL thread stand-in. The game's singletons outlive a Robolectric test, so each test starts
 * without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BeadsTestBase {

	protected BeadsActivity beads;

	@Before
	public void forgetSingletons() throws Exception {
		// Each listed class keeps its instance in a static field named oneAndOnly; nulling it
		// keeps an instance built in an earlier test, tied to that test's context, out of this
		// one.
		for (Class<?> c : new Class<?>[] { Settings.class, Sounds.class, Backgrounds.class, LocationHandler.class }) {
			Field f = c.getDeclaredField("oneAndOnly");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	protected ActivityController<BeadsActivity> start() throws Exception {
		// setup runs create, start and resume and makes the activity visible, as a launch would.
		ActivityController<BeadsActivity> controller = Robolectric.buildActivity(BeadsActivity.class).setup();
		beads = controller.get();
		// Both sides are null before the main menu exists, so mainMenu is also checked for null to
		// keep the wait from ending early.
		waitUntil(() -> beads.rokon.getMenu() == beads.mainMenu && beads.mainMenu != null);
		return controller;
	}

	protected static void frames(int n) throws Exception {
		ShadowGLSurfaceView.waitFrames(n);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitUntil(BooleanSupplier condition) throws Exception {
		// The limit is thirty seconds of wall time, not game time; each failed check lets one more
		// frame run, so the condition is polled once per frame.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			frames(1);
		}
	}

	/**
	 * A finger down and up at x, y of the game's virtual screen; given more points, one tap at each
	 * in turn with no frame between.
	 */
	protected void tap(float... xy) throws Exception {
		for (int i = 0; i < xy.length; i += 2) {
			touch(xy[i], xy[i + 1]);
		}
		// Three frames give the GL thread time to take every down and up and act on them before
		// the caller checks.
		frames(3);
	}

	/** A finger down and up at x, y of the game's virtual screen, with no frame waited for. */
	protected void touch(float x, float y) {
		View view = surfaceView();
		// Maps virtual coordinates to view pixels: if the view is twice the virtual width, x 160
		// becomes 320.
		float px = x * view.getWidth() / beads.rokon.getWidth();
		float py = y * view.getHeight() / beads.rokon.getHeight();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
		// The up keeps the same down time and is stamped 50 ms later, so the pair reads as one
		// short tap at one point.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
	}

	protected void tap(MenuObject object) throws Exception {
		Sprite s = object.getSprite();
		// Aims at the sprite's centre; for example, a sprite at 100, 200 sized 120 by 40 is tapped
		// at 160, 220.
		tap(s.getX() + s.getWidth() / 2, s.getY() + s.getHeight() / 2);
	}

	protected View surfaceView() {
		return engineLayout().getChildAt(0);
	}

	protected View adSlot() {
		return engineLayout().getChildAt(1);
	}

	/** The layout that createEngine sets as the content: the GL view, then the ad slot. */
	private ViewGroup engineLayout() {
		return (ViewGroup) ((ViewGroup) beads.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * A game as GameState's JSON: that type and board, tube 1, 2, 3, projectile 0, level 1, no
	 * points, no bombs. Callers change what they need with put.
	 */
	protected static JSONObject savedGame(int type, int[] board) throws Exception {
		return new JSONObject().put("gameType", type).put("score", 0).put("smallBomb", -1).put("bigBomb", -1)
				.put("tubeBeads", new JSONArray(new int[] { 1, 2, 3 })).put("beads", new JSONArray(board))
				.put("projectile", 0).put("previousProj", -1).put("level", 1).put("chain", 0)
				.put("totalRemovedBeads", 0).put("state", 2).put("timeLeft", 0);
	}

	/**
	 * The base board, with no two touching beads of one colour, and the beads of row 6 from column
	 * 1 to n in colour 0, the projectile's.
	 */
	protected static int[] board(int n) {
		// Cells run 8 to a row, so the 56 cells make rows 0 to 6, and row 6 starts at index 48.
		int[] b = new int[56];
		for (int i = 0; i < 56; i++) {
			// Apart from the override, side neighbours differ by 1 and vertical neighbours by 2
			// mod 5; for example, cell 9 is (1 + 2) % 5 = 3 while cell 1 above it is 1.
			b[i] = i > 48 && i - 48 <= n ? 0 : (i % 8 + i / 8 * 2) % 5;
		}
		return b;
	}

	/** Column c is colour c % 5 in rows 1 to 6: a shot into it pushes six of one colour together. */
	protected static int[] columns() {
		int[] beads = new int[56];
		for (int i = 0; i < 56; i++) {
			// Row 0 is shifted by 2, so it never matches the cell below it; for example, column 3
			// holds 0 on row 0 and 3 on rows 1 to 6.
			beads[i] = (i % 8 + (i < 8 ? 2 : 0)) % 5;
		}
		return beads;
	}

	/**
	 * Writes the saved game, then the main menu's Load and the dialog's Ok; from a game, Back and
	 * Don't save first.
	 */
	protected void loadSavedGame(Object game) throws Exception {
		if (beads.rokon.getMenu() != beads.mainMenu) {
			toMainMenu();
		}
		prefs("savedGame", "game1", game.toString(), "savetime1", 0L);
		click(tapLoad(), AlertDialog.BUTTON_POSITIVE);
		frames(3);
	}

	/** Taps Load on the main menu; returns the dialog it brings. */
	protected AlertDialog tapLoad() throws Exception {
		tap(160, 215);
		// Either title ends the wait, so a missing or bad save returns the error dialog for the
		// caller to inspect.
		waitUntil(() -> latestAlert() != null && latestAlert().isShowing()
				&& title(latestAlert()).matches("Load saved game|Can't load game"));
		return latestAlert();
	}

	/** Back to the main menu: Back, and from a running game Don't save. */
	protected void toMainMenu() throws Exception {
		AlertDialog ask = back();
		// If Back alone reached the main menu, no question was asked and nothing is clicked.
		if (beads.rokon.getMenu() != beads.mainMenu) {
			click(ask, AlertDialog.BUTTON_NEUTRAL);
		}
		waitUntil(() -> beads.rokon.getMenu() == beads.mainMenu);
	}

	/** Presses Back; returns the latest alert dialog. */
	protected AlertDialog back() {
		beads.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		return latestAlert();
	}

	protected static AlertDialog latestAlert() {
		// Idling first lets a dialog posted to the main looper show before it is looked up.
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs whatever the click posted, such as a dismiss or a follow-up dialog.
		idle();
	}

	protected static String title(Dialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	protected static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The preferences file, after writing the keys and values given. */
	protected static SharedPreferences prefs(String file, Object... keysAndValues) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(file, 0);
		SharedPreferences.Editor e = prefs.edit();
		// Arguments alternate key and value; Integer, Long and Boolean values keep their type, and
		// any other value must be a String.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String key = (String) keysAndValues[i];
			Object v = keysAndValues[i + 1];
			if (v instanceof Integer) {
				e.putInt(key, (Integer) v);
			} else if (v instanceof Long) {
				e.putLong(key, (Long) v);
			} else if (v instanceof Boolean) {
				e.putBoolean(key, (Boolean) v);
			} else {
				e.putString(key, (String) v);
			}
		}
		// commit writes synchronously, so the app sees the values the next time it reads the file.
		e.commit();
		return prefs;
	}

	protected BeadTube tube() {
		return ReflectionHelpers.getField(beads.game, "tube");
	}

	protected GameState state() {
		// The read happens under the lock on rokon, so it does not interleave with other work done
		// under that lock.
		synchronized (beads.rokon) {
			return beads.game.getGameState();
		}
	}
}
