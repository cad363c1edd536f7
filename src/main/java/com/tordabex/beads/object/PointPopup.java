/*
 * Shows a number as small digit sprites that start at (x, y), one every 13 px, drift up and to the
 * right, and fade out. The engine owns the sprites once they are added.
 */
package com.tordabex.beads.object;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.tordabex.beads.FadeOut;
import com.tordabex.beads.Textures;

public class PointPopup {

	Rokon rokon;
	float x, y;
	
	public PointPopup(int point, float x, float y, Rokon rokon) {
		this.x = x;
		this.y = y;
		this.rokon = rokon;
		String pointString = String.valueOf(point);
		for (int i = 0; i < pointString.length(); i++) {
			Sprite sprite = new Sprite(i * 13 + x, y, 13, 16,
					Textures.whiteNumbers);
			if (pointString.charAt(i) == '-') {
				// A minus sign uses tile 11 and each digit uses the digit plus 1, so -25 gives
				// tiles 11, 3 and 6.
				sprite.setTileIndex(11);
			} else
				sprite.setTileIndex(Integer.parseInt("" + pointString.charAt(i)) + 1);
			sprite.addModifier(new FadeOut(2000, true, null, 1000));
			sprite.setVelocity(10, -10);
			rokon.addSprite(sprite, 7);
		}
	}

}
