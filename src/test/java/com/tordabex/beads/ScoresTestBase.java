/*
 * Shared setup for score tests: each test gets a fresh local ScoreboardServer, made known through
 * the beads.scoreboard.url system property, and both are cleared afterwards. Helpers end a game at
 * a chosen score, find showing dialogs by title and press their buttons by text, and reach the two
 * input views of score dialogs. They also call GlobalHiscoreService, blocking until its Handler
 * gets a reply.
 */
package com.tordabex.beads;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tordabex.ghiscore.client.GlobalHiscoreService;
import com.tordabex.ghiscore.client.HiScoreEntry;
import com.tordabex.stubs.ScoreboardServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/**
 * High scores, awards and Facebook: the scoreboard stand-in serves the global list, and a saved
 * Normal game with an empty tube ends at once with the score chosen.
 */
abstract class ScoresTestBase extends BeadsTestBase {

	protected ScoreboardServer server;

	@Before
	public void startScoreboard() throws Exception {
		server = ScoreboardServer.start();
		System.setProperty("beads.scoreboard.url", server.url());
	}

	@After
	public void stopScoreboard() {
		server.stop();
		System.clearProperty("beads.scoreboard.url");
	}

	protected void gameOver(int score) throws Exception {
		// The board is 56 empty cells, the tube is empty and the projectile is -1, so nothing is
		// left to play.
		loadSavedGame(savedGame(1, new int[56]).put("score", score).put("tubeBeads", new JSONArray())
				.put("projectile", -1));
		waitUntil(() -> beads.game.isGameOver());
		frames(2);
	}

	/** The last dialog shown with this title, if still showing. */
	protected static AlertDialog dialog(String title) {
		// The search runs from the newest dialog down, so the latest showing dialog with that
		// title wins; it returns null if none is showing.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && title.equals(title(shown.get(i)))) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** Clicks the button with that text in a dialog. */
	protected static void press(Dialog d, String text) {
		ArrayList<View> found = new ArrayList<View>();
		d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Throws IndexOutOfBoundsException when no view carries the text; when several do, the
		// first one is clicked.
		found.get(0).performClick();
	}

	/** The name field of a high score or Wall of Fame dialog. */
	protected static EditText name(AlertDialog d) {
		// Expects the dialog view to be a ViewGroup with the field as child 0; another layout
		// throws ClassCastException.
		return (EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
	}

	/** The "Post this on my Facebook wall" box of a high score or Wall of Fame dialog. */
	protected static CheckBox facebookBox(AlertDialog d) {
		return (CheckBox) ((ViewGroup) shadowOf(d).getView()).getChildAt(1);
	}

	/** Calls a hiscore service and waits for what its handler gets. */
	protected static Bundle answer(Consumer<Handler> call) throws Exception {
		// A one-element array lets the anonymous handler hand back the Bundle. The handler is
		// bound to the main looper, so waitUntil polls until its message has been delivered.
		Bundle[] answer = new Bundle[1];
		call.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				answer[0] = m.getData();
			}
		});
		waitUntil(() -> answer[0] != null);
		return answer[0];
	}

	protected void submit(int score, String user) throws Exception {
		// The reply is awaited and then dropped.
		answer(h -> new GlobalHiscoreService(beads).saveHiscore(
				new HiScoreEntry("beads", 1, 0, score, user, null, null, null, null, null), h));
	}
}
