/*
 * Checks what earning beads changes. A Normal game of 2500 points brings a bronze award dialog and
 * a star on the play menu. A bead in every game type sends one total entry to the global list and
 * shows a bead on the main menu. The awards dialog then refuses a second submission and can reset
 * everything.
 */
package com.tordabex.beads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tordabex.ghiscore.client.GlobalHiscoreService;
import com.tordabex.ghiscore.client.HiScoreEntry;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class AwardsTest extends ScoresTestBase {

	@Test
	public void earnedBeadDialogAndThePlayMenuStar() throws Exception {
		start();
		gameOver(2500);
		AlertDialog d = dialog("Congratulations!");
		assertEquals("You earned a \"Bronze\" bead!", message(d));
		click(d, AlertDialog.BUTTON_POSITIVE);
		toMainMenu();
		// A single bead is not enough for the main menu's bead.
		assertNull(beads.mainMenu.bead);
		tap(beads.mainMenu.playButton);
		waitUntil(() -> beads.rokon.getMenu() == beads.playMenu);
		assertSame(Textures.bronzeBead, beads.playMenu.normalStar.getSprite().getTexture());
		// Easy was never played, so it has no star object at all.
		assertNull(beads.playMenu.easyStar);
	}

	@Test
	public void allModesGoToTheWallOfFameAndTheAwardsDialogResets() throws Exception {
		// Game types 2 to 5 already hold an award, so this Normal game's bead completes the set.
		prefs("achievements", "initialized", true, "2", 1, "3", 1, "4", 1, "5", 1);
		start();
		gameOver(2500);
		AlertDialog d = dialog("Congratulations!");
		assertTrue(message(d).startsWith("You have achieved \"Bronze\" status or better in all game types."));
		name(d).setText("Wall");
		click(d, AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> beads.getAchievements().isTotalSubmitted());
		// Reads the global list back through the client: its first entry carries the name typed
		// and a score of 1.
		@SuppressWarnings("unchecked")
		HiScoreEntry entry = ((List<HiScoreEntry>) answer(h -> new GlobalHiscoreService(beads)
				.retreiveHiscore(11, false, h)).getSerializable("scoreList")).get(0);
		assertEquals("Wall", entry.getUser());
		assertEquals(1, entry.getScore());
		toMainMenu();
		assertSame(Textures.bronzeBead, beads.mainMenu.bead.getSprite().getTexture());

		tap(beads.mainMenu.awardsButton);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AchievementDialog);
		Dialog awards = ShadowDialog.getLatestDialog();
		// the award text reaches the WebView whole: no '#' in a data URL to cut it off
		ViewGroup box = (ViewGroup) ((ViewGroup) awards.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView.LoadDataWithBaseURL text = shadowOf((WebView) box.getChildAt(0)).getLastLoadDataWithBaseURL();
		assertTrue(text.data.endsWith("<b>60 sec</b>: 5000<br>"));
		press(awards, "Submit to Wall of Fame");
		assertEquals("Your awards have already been submitted to the Wall of Fame",
				message(latestAlert()));
		press(awards, "Reset");
		click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		// Reset sets every award to zero, so Normal reads 0 and the next submit is refused for
		// lack of awards.
		assertEquals(0, beads.getAchievements().getAchievment(1));
		press(awards, "Submit to Wall of Fame");
		assertEquals("You have not yet earned an award for each game mode.",
				message(latestAlert()));
		tap(beads.mainMenu.playButton);
		waitUntil(() -> beads.rokon.getMenu() == beads.playMenu);
		// The reset also removes the play menu's star and, once the menu is left, the main menu's
		// bead.
		assertNull(beads.playMenu.normalStar);
		back();
		frames(2);
		assertNull(beads.mainMenu.bead);
	}
}
