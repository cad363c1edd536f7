/*
 * Draws a vertical fill bar, with the level shown under it as an x sprite followed by one or two
 * digit sprites. show adds the sprites to the scene and hide marks them for removal. The second
 * digit sprite is created only when the level first goes from below 10 to 10 or more.
 */
package com.tordabex.beads.object;

import com.telrora.Rokon.Sprite;
import com.tordabex.beads.BeadsActivity;
import com.tordabex.beads.Textures;

public class LevelIndicator {

	BeadsActivity beads;
	Sprite[] levelSprites = new Sprite[2];
	Sprite border, fill, xSprite;
	float x, y;
	int level;

	public LevelIndicator(int x, int y, BeadsActivity beads) {
		this.x = x;
		this.y = y;
		this.level = 1;
		border = new Sprite(x, y, 7, 120, Textures.levelBorder);
		fill = new Sprite(Textures.levelFill);
		xSprite = new Sprite(x - 16, y + 125, 15, 16, Textures.smallX);
		levelSprites[0] = new Sprite(x - 2, y + 125, 13, 16,
				Textures.whiteNumbers);
		this.beads = beads;

	}

	public void setLevel(int level) {
		// When the level first moves from below 10 to 10 or more, the x and the first digit shift
		// 16 px left to make room for the new second digit.
		if (level > 9 && this.level < 10) {
			xSprite.setXY(x - 32, y + 125);
			levelSprites[0].setXY(x - 16, y + 125);
			levelSprites[1] = new Sprite(x - 2, y + 125, 13, 16,
					Textures.whiteNumbers);
			beads.rokon.addSprite(levelSprites[1], 5);
		}
		this.level = level;
		if (level < 10) {
			// The tile is the digit plus 1: level 7 uses tile 8, and level 12 uses tiles 2 and 3.
			levelSprites[0].setTileIndex(level + 1);
		} else {
			levelSprites[0].setTileIndex(level / 10 + 1);
			levelSprites[1].setTileIndex(level % 10 + 1);
		}

	}

	public void setFill(int current, int full) {
		// 118 px is the inner height of the bar; for example, current 30 of full 60 gives 59 px,
		// placed at top + 1 + 118 - 59 so the bar fills upward. full must not be zero.
		int fillPixels = (current * 118) / full;
		fill.setHeight(fillPixels);
		fill.setWidth(5);
		fill.setXY(border.getX() + 1, border.getY() + 1 + 118 - fillPixels);
	}

	public void show() {
		beads.rokon.addSprite(border, 4);
		beads.rokon.addSprite(fill, 5);
		beads.rokon.addSprite(xSprite, 5);
		beads.rokon.addSprite(levelSprites[0], 5);
	}

	public void hide() {
		border.markForRemoval();
		fill.markForRemoval();
		xSprite.markForRemoval();
		levelSprites[0].markForRemoval();
		if (levelSprites[1] != null) {
			levelSprites[1].markForRemoval();
		}
	}

}
