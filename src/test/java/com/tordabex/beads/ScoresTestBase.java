package com.tordabex.beads;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tordabex.ghiscore.client.GlobalHiscoreService;
import com.tordabex.ghiscore.client.HiScoreEntry;
import com.tordabex.stubs.ScoreboardServer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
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

	protected static void prefs(String file, Object... keysAndValues) {
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).edit();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String key = (String) keysAndValues[i];
			Object v = keysAndValues[i + 1];
			if (v instanceof Integer) {
				e.putInt(key, (Integer) v);
			} else if (v instanceof Boolean) {
				e.putBoolean(key, (Boolean) v);
			} else {
				e.putString(key, (String) v);
			}
		}
		e.commit();
	}

	protected void gameOver(int score) throws Exception {
		prefs("savedGame", "game1", "{\"gameType\":1,\"score\":" + score + ",\"smallBomb\":-1,\"bigBomb\":-1,"
				+ "\"tubeBeads\":[],\"beads\":" + Arrays.toString(new int[56]) + ",\"projectile\":-1,\"previousProj\":-1,"
				+ "\"level\":1,\"chain\":0,\"totalRemovedBeads\":0,\"state\":2,\"timeLeft\":0}");
		tap(160, 215); // Load
		waitUntil(() -> dialog("Load saved game") != null);
		click(dialog("Load saved game"), AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> beads.game != null && beads.game.isGameOver());
		frames(2);
	}

	/** A tap beside the game over's Play again. */
	protected void toMainMenu() throws Exception {
		tap(160, 100);
		waitUntil(() -> beads.rokon.getMenu() == beads.mainMenu);
	}

	/** The last dialog shown with this title, if still showing. */
	protected static AlertDialog dialog(String title) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && title.equals(String.valueOf(shadowOf(shown.get(i)).getTitle()))) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	protected static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	protected static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}

	/** The name field of a high score or Wall of Fame dialog. */
	protected static EditText name(AlertDialog d) {
		return (EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
	}

	/** Calls a hiscore service and waits for what its handler gets. */
	protected static Bundle answer(Consumer<Handler> call) throws Exception {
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
		answer(h -> new GlobalHiscoreService(beads).saveHiscore(
				new HiScoreEntry("beads", 1, 0, score, user, null, null, null, null, null), h));
	}
}
