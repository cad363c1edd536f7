/*
 * Shows an x and the digits of the level near the top centre, drifting upward and fading out. The
 * sprites are handed to the engine and no reference to them is kept.
 */
package com.tordabex.beads.object;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.tordabex.beads.FadeOut;
import com.tordabex.beads.Textures;

public class LevelPopup {

	public LevelPopup(int level, Rokon rokon) {
		String pointString = String.valueOf(level);
		Sprite xSprite = new Sprite(130, 150, 40, 40, Textures.x);
		xSprite.addModifier(new FadeOut(4000, true, null, 2000));
		xSprite.setVelocity(0, -20);
		rokon.addSprite(xSprite, 5);
		
		for (int i = 0; i < pointString.length(); i++) {
			// Digit i is placed at (i + 1) * 31 + 132: for level 12 that is x 163 and 194, to the
			// right of the x at 130.
			Sprite sprite = new Sprite((i + 1) * 31 + 132, 150, 31, 40,
					Textures.bigWhiteNumbers);
			// The tile is the digit plus 1.
			sprite.setTileIndex(Integer.parseInt("" + pointString.charAt(i)) + 1);
			sprite.addModifier(new FadeOut(4000, true, null, 2000));
			sprite.setVelocity(0, -20);
			rokon.addSprite(sprite, 5);
		}

	}

}
