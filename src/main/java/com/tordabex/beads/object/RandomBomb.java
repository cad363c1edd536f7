/*
 * A bomb that, after hitting a bead, recolours its own bead and every bead of the hit bead's type
 * to one colour chosen when the bomb is made. Its shouldExplode never reports an explosion and
 * changes matching beads as it is asked about them.
 */
package com.tordabex.beads.object;

import com.telrora.Rokon.SpriteModifiers.Fade;
import com.tordabex.beads.Textures;

public class RandomBomb extends Bomb {
    int targetType;
    int beadColorToChange;

    public RandomBomb(float x, float y, float width, float height, int numColors) {
        super(x, y, width, height);
        setTexture(Textures.multiColorBombTexture);
        animate(1, 5, 80);
        // Colour index in the range 0 to numColors - 1, fixed for the bomb's lifetime.
        beadColorToChange = (int) (Math.random() * numColors);
    }

    public void onHit(BeadSprite target) {
        super.onHit(target);
        targetType = target.getType();
        stopAnimation();
    }

    public boolean shouldExplode(BeadSprite bead) {
        // targetType is only set by onHit, so calls made before a hit compare against 0.
        if(bead.getType() == targetType || bead == this) {
            bead.type = beadColorToChange;
            bead.setTexture(Textures.beadTextures[beadColorToChange]);
            bead.justLanded = true;
            bead.addModifier(new Fade(150, 5, false));
        }

        // Always false, so no bead is destroyed; the effect is the recolouring above.
        return false;
    }
}
