/*
 * Follows a finished game into the high-score dialogs and the HiScore screen. Each game type keeps
 * a local list in its own preferences file, with keys p0, p1 and so on for points and n0, n1 and
 * so on for names. The global list uses the base class's server, which submit fills and one test
 * stops. The tests check which dialog a score gets, which name is offered, what each button saves,
 * which list the screen opens on, and its swipe and country filter.
 */
package com.tordabex.beads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.tordabex.ghiscore.client.HiScoreEntry;
import com.tordabex.ghiscore.client.HiScorePos;
import com.tordabex.ghiscore.client.LocationHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HiScoreTest extends ScoresTestBase {

	@Test
	public void madeTheLocalListOnlyLocalDontSaveOrLocalAndGlobal() throws Exception {
		// Two local entries, 500 and 50, so a score of 100 lands second.
		prefs("hiScore1", "p0", 500, "n0", "Bob", "p1", 50, "n1", "Dan");
		// The last local name typed, which the dialog offers first.
		prefs("lastHSName", "latestName", "Ann");
		start();
		gameOver(100);
		AlertDialog d = dialog("High score!");
		assertTrue(message(d).startsWith("You made #2 on the local hi score list with 100 points."));
		EditText name = name(d);
		assertEquals("Ann", name.getText().toString());
		// an empty name asks for one, then the dialog comes again
		name.setText("");
		click(d, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Please enter your name", message(latestAlert()));
		click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(d.isShowing());
		name.setText("Cat");
		click(d, AlertDialog.BUTTON_NEUTRAL); // Only Local
		SharedPreferences list = prefs("hiScore1");
		// The new score is inserted, and the old second place shifts down to p2.
		assertEquals(Arrays.asList(500, 100, 50), Arrays.asList(list.getInt("p0", 0), list.getInt("p1", 0), list.getInt("p2", 0)));
		assertEquals("Cat", list.getString("n1", null));
		Intent intent = shadowOf(beads).getNextStartedActivityForResult().intent;
		assertEquals(HiScore.LOCAL, intent.getIntExtra(HiScore.KEY_TYPE, 0));
		HiScore hs = Robolectric.buildActivity(HiScore.class, intent).setup().get();
		idle();
		TextView score = hs.getListAdapter().getView(1, null, hs.getListView()).findViewById(R.id.txtScore);
		assertEquals("100", score.getText().toString());
		// The row of the new score is drawn in red.
		assertEquals(Color.RED, score.getCurrentTextColor());
		// the dark theme's light text on the grey rows
		TextView grey = hs.getListAdapter().getView(2, null, hs.getListView()).findViewById(R.id.txtScore);
		assertTrue(Color.luminance(grey.getCurrentTextColor()) > 0.4f);

		toMainMenu();
		gameOver(100);
		click(dialog("High score!"), AlertDialog.BUTTON_NEGATIVE); // Don't save
		// Don't save writes nothing and opens no list screen.
		assertEquals(-1, list.getInt("p3", -1));
		assertNull(shadowOf(beads).getNextStartedActivityForResult());

		toMainMenu();
		gameOver(100);
		click(dialog("High score!"), AlertDialog.BUTTON_POSITIVE); // Local & Global
		waitUntil(() -> shadowOf(beads).peekNextStartedActivityForResult() != null);
		// Local & Global saves locally first: the list is 500, 100, 50, and the new 100 lands in
		// p2, below the equal score already in p1.
		assertEquals(100, list.getInt("p2", 0));
		intent = shadowOf(beads).getNextStartedActivityForResult().intent;
		assertEquals(HiScore.GLOBAL, intent.getIntExtra(HiScore.KEY_TYPE, 0));
		// The intent passes the position of the new global score to the list screen.
		assertEquals(1, ((HiScorePos) intent.getSerializableExtra(HiScore.KEY_NEW_POS)).getPos());
	}

	@Test
	public void missedTheLocalListSubmitsGloballyOrTellsTheServerIsDown() throws Exception {
		// Ten local scores of 1000 fill the list, so 100 misses it and only the global offer
		// remains.
		for (int i = 0; i < 10; i++) {
			prefs("hiScore1", "p" + i, 1000);
		}
		// no local name yet: the name last sent to the global list
		prefs("ghiScore3", "lastName", "Eve");
		start();
		for (int i = 0; i < 10; i++) {
			// Ten global scores from 1000 to 1009 rank above it, so the new score is eleventh of
			// eleven.
			submit(1000 + i, "P" + i);
		}
		gameOver(100);
		AlertDialog d = dialog("High score");
		assertTrue(message(d).contains("submit your score of 100 points to the global"));
		assertEquals("Eve", name(d).getText().toString());
		name(d).setText("Cat");
		click(d, AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> shadowOf(beads).peekNextStartedActivityForResult() != null);
		HiScore hs = Robolectric.buildActivity(HiScore.class,
				shadowOf(beads).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("You made #11 of a total of 11 scores submitted", hs.posTxt.getText().toString());
		waitUntil(() -> "Global scores".equals(hs.headerTxt.getText().toString()));
		// Global entries come highest first, so the 1009 score leads.
		assertEquals("P9", users(hs).get(0));

		// With the server stopped, the same submit fails and an error alert appears instead of the
		// list screen.
		server.stop();
		toMainMenu();
		gameOver(100);
		click(dialog("High score"), AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> message(latestAlert())
				.equals("An error occured when trying to save your score to the global hi score server"));
	}

	@Test
	public void hiScoreScreenSwipesAndFiltersByCountry() throws Exception {
		prefs("hiScore1", "p0", 300, "n0", "Ann");
		start();
		submit(500, "Nils");
		// A last known place: Robolectric's Geocoder finds no address, so the country is the one
		// the game saved before.
		Location place = new Location(LocationManager.NETWORK_PROVIDER);
		shadowOf((LocationManager) beads.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, place);
		prefs("loc", "countryCode", "SE", "country", "Sweden");
		// The country is read in the background, so the wait ensures it is known before the next
		// submit.
		waitUntil(() -> LocationHandler.getInstance().getCountry() != null);
		submit(400, "Sven");

		tap(beads.mainMenu.hiScoreButton);
		waitUntil(() -> beads.rokon.getMenu() == beads.hiscoreMenu);
		tap(beads.hiscoreMenu.normalGameButton);
		HiScore hs = Robolectric.buildActivity(HiScore.class,
				shadowOf(beads).getNextStartedActivityForResult().intent).setup().get();
		idle();
		assertEquals("Local scores", hs.headerTxt.getText().toString());
		// The local list holds only the entry from preferences; the global scores are not on it.
		assertEquals(Arrays.asList("Ann"), users(hs));
		assertEquals("Show only scores from Sweden", hs.regionalCb.getText().toString());
		swipe(hs);
		waitUntil(() -> "Global scores".equals(hs.headerTxt.getText().toString()));
		assertEquals(Arrays.asList("Nils", "Sven"), users(hs));
		hs.regionalCb.setChecked(true);
		// The filter keeps only the score submitted after the country was known.
		waitUntil(() -> users(hs).equals(Arrays.asList("Sven")));
		swipe(hs);
		waitUntil(() -> "Local scores".equals(hs.headerTxt.getText().toString()));
		assertEquals(Arrays.asList("Ann"), users(hs));
	}

	private static void swipe(HiScore hs) {
		// A 50-pixel move to the right between down and up is the swipe that switches between the
		// local and global lists.
		hs.getListView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		hs.getListView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 10, 0));
	}

	private static List<String> users(HiScore hs) {
		List<String> users = new ArrayList<String>();
		// Names in the order the adapter holds them, which the assertions compare as the order
		// shown.
		for (HiScoreEntry e : ((HiScore.HiScoreAdapter) hs.getListAdapter()).entries) {
			users.add(e.getUser());
		}
		return users;
	}
}
