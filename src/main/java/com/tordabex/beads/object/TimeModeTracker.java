/*
 * Shows a vertical time bar, a border with a sand fill inside it. show adds both sprites to the
 * Rokon scene, with the fill on the higher layer, and hide marks both for removal.
 */
package com.tordabex.beads.object;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.tordabex.beads.Textures;

public class TimeModeTracker {
    Rokon rokon;
    Sprite border;
    Sprite sand;

    public TimeModeTracker(Rokon rokon) {
        this.rokon = rokon;

        border = new Sprite(44, 320, 7, 122, Textures.levelBorder);
        sand = new Sprite(45, 321, 5, 120, Textures.timeFill);
    }

    public void show() {
        rokon.addSprite(border, 5);
        rokon.addSprite(sand, 7);
    }

    public void hide() {
        border.markForRemoval();
        sand.markForRemoval();
    }

    /**
     * The bar is 120 px tall and its bottom stays at 441. For example, percent 0.5 gives height 60
     * at y 381, and 0 leaves an empty bar.
     */
    public void setTimePercent(float percent) {
        sand.setHeight(120f * percent);
        sand.setXY(45, 441f - (120f * percent));
    }
}
