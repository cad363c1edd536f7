/*
 * An animated bomb whose shouldExplode is true for every bead of the struck bead's type and for
 * the bomb itself; onHit must run first because target is read.
 */
package com.tordabex.beads.object;

import com.tordabex.beads.Textures;

public class ColorBomb extends Bomb {

	public ColorBomb(float x, float y, float width, float height) {
		super(x, y, width, height);
		setTexture(Textures.spinningbombTexture);
		animate(1, 6, 40);
	}

	@Override
	public boolean shouldExplode(BeadSprite bead) {
		return (bead.type == target.type) || bead == this;
	}
}
