/*
 * Checks the launch: a freshly built activity shows the splash with no menu and the ad slot gone,
 * then, after at least 1.5 s, the main menu with five buttons, and the ad a couple of frames
 * later. A second test only checks that startup succeeds on an hdpi screen.
 */
package com.tordabex.beads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telrora.Rokon.Menu.MenuObject;
import com.telrora.Rokon.Menu.Objects.MenuButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class StartTest extends BeadsTestBase {

	@Test
	public void splashThenMainMenuWithFiveButtonsAndTheAd() throws Exception {
		long started = System.currentTimeMillis();
		// The activity is built directly rather than with start(), so the splash can be seen
		// before the menu.
		beads = Robolectric.buildActivity(BeadsActivity.class).setup().get();
		frames(2);
		// the splash: loading keeps it up, no menu yet and no ad
		assertNull(beads.rokon.getMenu());
		assertEquals(View.GONE, adSlot().getVisibility());

		waitUntil(() -> beads.rokon.getMenu() == beads.mainMenu && beads.mainMenu != null);
		assertTrue(System.currentTimeMillis() - started >= 1500);
		int buttons = 0;
		for (MenuObject o : beads.mainMenu.getMenuObjects()) {
			if (o instanceof MenuButton) {
				buttons++;
			}
		}
		assertEquals(5, buttons);
		frames(2);
		assertEquals(View.VISIBLE, adSlot().getVisibility());
	}

	/**
	 * Above density 1 the game loads its hi_res art.
	 */
	@Test
	@Config(qualifiers = "hdpi")
	public void startsOnAHighDensityScreen() throws Exception {
		start();
	}
}
