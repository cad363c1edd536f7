/*
 * Checks the wall posts the game requests, which AsyncFacebookRunner records in its posts list.
 * One case is a bronze Normal game with both share boxes ticked. The other is a submission of
 * awards for every game type from the awards dialog, made before any game is played.
 */
package com.tordabex.beads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.CheckBox;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.Post;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FacebookTest extends ScoresTestBase {

	@Test
	public void theBeadAndTheScoreArePostedOnTheWall() throws Exception {
		// The posts list is static, so it is emptied first and only this test's posts are counted.
		AsyncFacebookRunner.posts.clear();
		start();
		gameOver(2500);
		AlertDialog bead = dialog("Congratulations!");
		((CheckBox) shadowOf(bead).getView()).setChecked(true);
		click(bead, AlertDialog.BUTTON_POSITIVE);
		AlertDialog score = dialog("High score!");
		name(score).setText("Cat");
		facebookBox(score).setChecked(true);
		// Neutral saves the score locally only, but the ticked box still posts it, which makes two
		// posts in all.
		click(score, AlertDialog.BUTTON_NEUTRAL);

		assertEquals(2, AsyncFacebookRunner.posts.size());
		Post post = AsyncFacebookRunner.posts.get(0);
		assertEquals("me/feed", post.path);
		assertEquals("POST", post.method);
		assertEquals("I just earned a Bronze bead by scoring 2500 in Normal mode playing Beads for Android!",
				post.params.getString("name"));
		assertEquals("http://www.beadsgame.example/beads/bronzebead_fb.png", post.params.getString("picture"));
		Bundle params = AsyncFacebookRunner.posts.get(1).params;
		assertEquals("I just scored 2500 in Normal mode playing Beads for Android!", params.getString("name"));
		assertEquals("http://www.beadsgame.example/beads/smallBeadsLogo.png", params.getString("picture"));
		assertEquals("http://www.beadsgame.example/beads/", params.getString("link"));
		assertEquals("Beads for Android", params.getString("caption"));
	}

	@Test
	public void theWallOfFameIsPostedFromAwardsBeforeAnyGame() throws Exception {
		AsyncFacebookRunner.posts.clear();
		// Every game type already holds an award, so submitting opens the Wall of Fame dialog at
		// once.
		prefs("achievements", "initialized", true, "1", 1, "2", 1, "3", 1, "4", 1, "5", 1);
		start();
		tap(beads.mainMenu.awardsButton);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AchievementDialog);
		press(ShadowDialog.getLatestDialog(), "Submit to Wall of Fame");
		idle();
		AlertDialog wall = dialog("Congratulations!");
		name(wall).setText("Wall");
		facebookBox(wall).setChecked(true);
		click(wall, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, AsyncFacebookRunner.posts.size());
		assertEquals("I just earned a place on the Beads Wall of Fame by reaching Bronze status or better in all game modes!",
				AsyncFacebookRunner.posts.get(0).params.getString("name"));
	}
}
