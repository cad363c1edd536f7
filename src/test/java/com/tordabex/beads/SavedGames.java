package com.tordabex.beads;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.Texture;
import com.tordabex.beads.game.GameState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Known games for the save, load and timed-mode tests, written as GameState's JSON and loaded
 * through the main menu's Load and the dialog's Ok.
 */
final class SavedGames {

	static final int[] TUBE = { 0, 1, 2, 3, 4 };

	/** Column c is colour c % 5 in rows 1 to 6: a shot into it pushes six of one colour together. */
	static int[] board() {
		int[] beads = new int[56];
		for (int i = 0; i < 56; i++) {
			beads[i] = (i % 8 + (i < 8 ? 2 : 0)) % 5;
		}
		return beads;
	}

	static String save(int type, int level, int score, int bigBomb, int smallBomb, long timeLeft) throws Exception {
		return new JSONObject().put("gameType", type).put("score", score).put("smallBomb", smallBomb)
				.put("bigBomb", bigBomb).put("tubeBeads", new JSONArray(TUBE)).put("beads", new JSONArray(board()))
				.put("projectile", 4).put("previousProj", -1).put("level", level).put("chain", 0)
				.put("totalRemovedBeads", level * (level - 1) * 50).put("state", 2).put("timeLeft", timeLeft)
				.toString();
	}

	static SharedPreferences prefs(BeadsActivity beads) {
		return beads.getSharedPreferences("savedGame", 0);
	}

	static void write(BeadsActivity beads, String json, long saveTime) {
		prefs(beads).edit().putString("game1", json).putLong("savetime1", saveTime).commit();
	}

	/** Taps Load on the main menu; returns the dialog it brings. */
	static AlertDialog tapLoad(BeadsTestBase t) throws Exception {
		t.tap(160, 215);
		BeadsTestBase.waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title(d).matches("Load saved game|Can't load game");
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void load(BeadsTestBase t, String json) throws Exception {
		write(t.beads, json, 0);
		click(tapLoad(t), AlertDialog.BUTTON_POSITIVE);
		BeadsTestBase.frames(3);
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		BeadsTestBase.idle();
	}

	static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	static GameState state(BeadsActivity beads) {
		synchronized (beads.rokon) {
			return beads.game.getGameState();
		}
	}

	static List<Sprite> sprites(BeadsActivity beads, Texture texture) {
		List<Sprite> found = new ArrayList<Sprite>();
		for (Sprite s : beads.rokon.getSceneSprites()) {
			if (s.getTexture() == texture) {
				found.add(s);
			}
		}
		return found;
	}

	/** The seconds 60 seconds shows: tens then ones, each tile digit + 1. */
	static int seconds(BeadsActivity beads) {
		List<Sprite> d = sprites(beads, Textures.bigWhiteNumbers);
		return (d.get(0).getTileIndex() - 1) * 10 + d.get(1).getTileIndex() - 1;
	}
}
