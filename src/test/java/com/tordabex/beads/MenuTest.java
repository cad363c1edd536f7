/*
 * Walks the menus by tapping where their buttons are drawn: from the main menu to Play, High
 * score, More and Awards and back, the play menu's award stars and its half second of ignored
 * touches, the More menu's Settings dialog and About screen, settings changed through the Menu
 * key, and the reset of every local list. Robolectric does not launch started activities, so they
 * are checked through their intents and then built by hand.
 */
package com.tordabex.beads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrora.Rokon.Sprite;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends BeadsTestBase {

	/**
	 * The views of a kind under root, in layout order.
	 */
	private static <T extends View> ArrayList<T> views(View root, Class<T> kind, ArrayList<T> found) {
		// Depth-first with the parent before its children, so the list follows the view tree's
		// layout order.
		if (kind.isInstance(root)) {
			found.add(kind.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				views(((ViewGroup) root).getChildAt(i), kind, found);
			}
		}
		return found;
	}

	@Test
	public void mainMenuButtonsOpenTheirScreensAndBackReturns() throws Exception {
		start();
		tap(beads.mainMenu.playButton);
		assertSame(beads.playMenu, beads.rokon.getMenu());
		back();
		assertSame(beads.mainMenu, beads.rokon.getMenu());
		tap(beads.mainMenu.hiScoreButton);
		assertSame(beads.hiscoreMenu, beads.rokon.getMenu());
		back();
		tap(160, 380); // More
		assertSame(beads.moreMenu, beads.rokon.getMenu());
		back();

		tap(beads.mainMenu.awardsButton);
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AchievementDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		tap(160, 215); // Load, without a save
		// With no save written, Load shows a notice instead of the load dialog.
		assertEquals("No saved game available", message(latestAlert()));
	}

	@Test
	public void playMenuShowsStarsIgnoresEarlyTouchesThenStartsTheMode() throws Exception {
		// Easy holds gold and Normal holds bronze; Hard holds nothing, so it gets no star.
		prefs("achievements", "4", Achievements.GOLD, "1", Achievements.BRONZE);
		start();
		// Play, without waiting frames: the moment the play menu shows is known to some ms
		touch(160, 160);
		long beforeShow;
		// Polls every 2 ms, so beforeShow is a wall time just before the menu was seen as current.
		do {
			beforeShow = System.currentTimeMillis();
			Thread.sleep(2);
		} while (beads.rokon.getMenu() != beads.playMenu);
		PlayMenu menu = beads.playMenu;
		tap(menu.easyGameButton);
		// only meaningful if the tap fell within the half second after the menu showed
		if (System.currentTimeMillis() - beforeShow < 500) {
			assertSame(menu, beads.rokon.getMenu());
			assertEquals(BeadsActivity.STATE_PLAY_MENU, beads.state);
		}
		assertSame(Textures.goldBead, menu.easyStar.getSprite().getTexture());
		assertSame(Textures.bronzeBead, menu.normalStar.getSprite().getTexture());
		assertTrue(menu.getMenuObjects().contains(menu.easyStar));
		assertNull(menu.hardStar);

		// leaving stays true during that half second; once it turns false, taps are accepted.
		waitUntil(() -> !menu.leaving); // the half second is over
		tap(menu.header);
		assertSame(menu, beads.rokon.getMenu()); // the header takes no touch
		tap(menu.easyGameButton);
		assertNull(beads.rokon.getMenu());
		assertEquals(BeadsActivity.STATE_GAME_RUNNING, beads.state);
		// Easy starts game type 4.
		assertEquals(4, beads.game.getGameType());
	}

	@Test
	public void highScoreMenuOpensTheLocalListOfTheMode() throws Exception {
		start();
		tap(beads.mainMenu.hiScoreButton);
		tap(beads.hiscoreMenu.hardGameButton);
		Intent started = shadowOf(beads).getNextStartedActivity();
		assertEquals(HiScore.class.getName(), started.getComponent().getClassName());
		// Hard's list is subtype 5.
		assertEquals(5, started.getIntExtra(HiScore.KEY_SUBTYPE, 0));
		assertEquals(HiScore.LOCAL, started.getIntExtra(HiScore.KEY_TYPE, 0));
	}

	@Test
	public void moreMenuOpensSettingsAndHelpWhichBackCloses() throws Exception {
		start();
		tap(160, 380); // More
		tap(160, 160); // Settings
		AlertDialog settings = latestAlert();
		assertEquals("Settings", title(settings));
		settings.dismiss();

		tap(160, 215); // About
		Intent started = shadowOf(beads).getNextStartedActivity();
		assertEquals(Help.class.getName(), started.getComponent().getClassName());
		Help help = Robolectric.buildActivity(Help.class, started).setup().get();
		String text = "";
		for (TextView t : views(help.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
			text += t.getText();
			// Every text view, heading and body alike, must be light, with luminance above 0.4.
			assertTrue(Color.luminance(t.getCurrentTextColor()) > 0.4f);
		}
		assertTrue(text.contains("How to play") && text.contains("Bombs"));
		help.onBackPressed();
		assertTrue(help.isFinishing());
		// back on the More menu, its buttons answer again
		shadowOf(beads).receiveResult(started, Activity.RESULT_CANCELED, null);
		tap(160, 160);
		assertTrue(latestAlert().isShowing());
	}

	@Test
	public void settingsFromTheMenuKeyAreSavedAndTheBackgroundChangesAtOnce() throws Exception {
		start();
		tap(beads.mainMenu.playButton);
		waitUntil(() -> !beads.playMenu.leaving);
		tap(beads.playMenu.normalGameButton);
		beads.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		AlertDialog settings = latestAlert();
		assertTrue(settings.isShowing());
		// Every box starts ticked, and one click unticks it; the spinner then selects background
		// index 2.
		for (CheckBox box : views(settings.getWindow().getDecorView(), CheckBox.class, new ArrayList<CheckBox>())) {
			assertTrue(box.isChecked());
			box.performClick();
		}
		views(settings.getWindow().getDecorView(), Spinner.class, new ArrayList<Spinner>()).get(0).setSelection(2);
		click(settings, AlertDialog.BUTTON_POSITIVE);
		// Two frames let the engine swap the background before the sprites are checked.
		frames(2);

		SharedPreferences saved = prefs("settings");
		assertFalse(saved.getBoolean("soundFx", true));
		assertFalse(saved.getBoolean("vibrate", true));
		assertFalse(saved.getBoolean("askNQHiScore", true));
		assertEquals(2, saved.getInt("bgIdx", 0));
		boolean newBackground = false;
		for (Sprite s : beads.rokon.getSceneSprites()) {
			// No sprite may keep the first background, and at least one must carry the third.
			assertTrue(s.getTexture() != Textures.backgroundTextures[0]);
			newBackground |= s.getTexture() == Textures.backgroundTextures[2];
		}
		assertTrue(newBackground);
		// a later start reads them back
		forgetSingletons();
		Settings later = Settings.getSettings(beads);
		assertFalse(later.isSoundsEnabled() || later.isVibrationsEnabled() || later.askNQHiScore());
	}

	@Test
	public void resetHighScoresAsksThenEmptiesTheFiveLocalLists() throws Exception {
		for (int type = 1; type <= 5; type++) {
			prefs("hiScore" + type, "p0", 100, "n0", "Ann");
		}
		start();
		beads.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		Button reset = null;
		// The reset button is found by its label among the dialog's buttons.
		for (Button b : views(latestAlert().getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
			if ("Reset High scores".equals(b.getText().toString())) {
				reset = b;
			}
		}
		reset.performClick();
		AlertDialog ask = latestAlert();
		assertEquals("Reset all high scores?", title(ask));
		// Negative cancels, so the lists stay untouched.
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(100, prefs("hiScore3").getInt("p0", -1));

		reset.performClick();
		click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		for (int type = 1; type <= 5; type++) {
			// With -1 as the default, this shows that every list has lost its first entry.
			assertEquals(-1, prefs("hiScore" + type).getInt("p0", -1));
		}
		assertEquals("All local hi scores have been reset", ShadowToast.getTextOfLatestToast());
	}
}
