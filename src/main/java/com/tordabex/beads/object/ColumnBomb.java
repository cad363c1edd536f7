/*
 * A spinning bomb that destroys nothing. shouldExplode returns false for every bead, but it
 * recolours each bead in the target's column to the target's type and texture.
 */
package com.tordabex.beads.object;

import com.telrora.Rokon.SpriteModifiers.Spin;
import com.tordabex.beads.Textures;

public class ColumnBomb extends Bomb {

	public ColumnBomb(float x, float y, float width, float height) {
		super(x, y, width, height);
		setTexture(Textures.rowcolTexture);
		addModifier(new Spin(1.5f));
	}

	@Override
	public void onHit(BeadSprite target) {
		super.onHit(target);
		// Removes the Spin modifier and sets the rotation to 0, so the bomb stays upright once it
		// has hit.
		resetModifiers();
		setRotation(0);
	}
	
	@Override
	public boolean shouldExplode(BeadSprite bead) {
		if (bead.getCol() == target.getCol()) {
			bead.setType(target.getType());
			bead.setTexture(Textures.beadTextures[bead.getType()]);
		}
		return false;
	}
}
