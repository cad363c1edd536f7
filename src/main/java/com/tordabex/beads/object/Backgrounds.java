/*
 * A single shared holder for the backgrounds. The game screen is a full-screen tinted sprite on
 * layer 0 with an image overlay on layer 1, and the menu uses a fixed background. getInstance
 * builds it on the first call and uses that activity's settings to pick the overlay texture; later
 * calls ignore their argument. Level changes fade the tint through a ten-entry colour table.
 */
package com.tordabex.beads.object;

import android.graphics.Color;

import com.telrora.Rokon.Backgrounds.FixedBackground;
import com.telrora.Rokon.Menu.Menu;
import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.tordabex.beads.BeadsActivity;
import com.tordabex.beads.FadeToColor;
import com.tordabex.beads.Settings;
import com.tordabex.beads.Textures;

public class Backgrounds {
	private static Backgrounds oneAndOnly = null;

	FixedBackground menuBackground = new FixedBackground(Textures.menuBg);
	Sprite gameBackground = new Sprite(0, 0,
			Rokon.getRokon().getWidth(), Rokon.getRokon().getHeight());
	Sprite currentOverlay;
	/**
	 * ARGB tints chosen by (level - 1) modulo 10.
	 */
	int[] colors;

	private Backgrounds(BeadsActivity activity) {
		currentOverlay = new Sprite(0, 0, Rokon.getRokon().getWidth(),
				Rokon.getRokon().getHeight(), Textures.backgroundTextures[Settings.getSettings(activity)
						.getBgIndex()]);
		colors = new int[10];
		colors[0] = Color.argb(255, 136, 249, 249);
		colors[1] = Color.argb(255, 255, 205, 73);

		colors[2] = Color.argb(255, 136, 244, 76);
		colors[3] = Color.argb(255, 244, 139, 195);
		colors[4] = Color.argb(255, 148, 183, 223);

		colors[5] = Color.argb(255, 136, 249, 249);
		colors[6] = Color.argb(255, 255, 205, 73);

		colors[7] = Color.argb(255, 136, 244, 76);
		colors[8] = Color.argb(255, 244, 87, 171);
		colors[9] = Color.argb(255, 148, 183, 223);

	}

	public static Backgrounds getInstance(BeadsActivity activity) {
		if (oneAndOnly == null) {
			oneAndOnly = new Backgrounds(activity);
		}
		return oneAndOnly;
	}

	public void handleNewGameBackground() {
		Rokon.getRokon().addSprite(gameBackground, 0);
		Rokon.getRokon().addSprite(currentOverlay, 1);
		// Starts at colors[0], the entry that level 1 maps to, so the first level change fades
		// from a matching colour.
		gameBackground.setColorInt(Color.red(colors[0]),
				Color.green(colors[0]), Color.blue(colors[0]),
				Color.alpha(colors[0]));
	}

	public void handleMenuBackground(Menu menu) {
		menu.setBackground(menuBackground);
	}

	public void onLevelChange(int newLevel) {
		// Level 1 gives 0 and level 11 wraps to 0 again. Levels below 1 would give a negative
		// index, so newLevel must be at least 1.
		int idx = (newLevel - 1) % colors.length;
		gameBackground.addModifier(new FadeToColor(gameBackground, Color
				.red(colors[idx]), Color.green(colors[idx]), Color
				.blue(colors[idx]), Color.alpha(colors[idx]), 2000L));
	}

	public void setBgImage(int index, boolean changeCurrent) {
		// Only the texture is swapped on the existing overlay sprite, so it does not need to be
		// added to the scene again.
		currentOverlay.setTexture(Textures.backgroundTextures[index]);
	}
}
