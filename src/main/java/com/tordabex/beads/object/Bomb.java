/*
 * Base class for bead-shaped bombs. onHit stores the bead that was struck, and each subclass
 * decides bead by bead in shouldExplode, measured against that target. The constants name the
 * random, column and colour kinds.
 */
package com.tordabex.beads.object;

public abstract class Bomb extends BeadSprite {
	protected BeadSprite target;
	public static final int BOMB_TYPE_RANDOM = 0;
	public static final int BOMB_TYPE_COLUMN = 1;
	public static final int BOMB_TYPE_COLOR = 2;

	public Bomb(float x, float y, float width, float height) {
		super(x, y, width, height);
	}

	public void onHit(BeadSprite target) {
		this.target = target;
	}

	@Override
	public boolean isBomb() {
		return true;
	}

	public abstract boolean shouldExplode(BeadSprite bead);
}
