/*
 * A sprite that also carries bead data: its colour type, its grid column and row, and falling and
 * just-landed flags that other game code sets and reads. isBomb returns false here and is
 * overridden to true in Bomb.
 */
package com.tordabex.beads.object;

import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.Texture;
import com.tordabex.beads.Constants;

public class BeadSprite extends Sprite {

	/**
	 * -1 for both column and row means the bead has not been placed in the grid.
	 */
	int col = -1;
	int row = -1;
	boolean justLanded = false;
	boolean falling = false;
	int type;
	float endPosX, endPosY;

	protected BeadSprite(float x, float y, float width, float height) {
		super(x, y, width, height);
	}

	public BeadSprite(float x, float y, float width, float height,
			Texture texture, int type) {
		super(x, y, width, height, texture);
		this.type = type;
	}

	public BeadSprite(float x, float y, Texture texture, int type) {
		super(x, y, texture);
		this.type = type;
	}

	public boolean isBomb() {
		return false;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isFalling() {
		return falling;
	}

	public void setFalling(boolean falling) {
		this.falling = falling;
	}

	public boolean hasJustLanded() {
		return justLanded;
	}

	public void setJustLanded(boolean justLanded) {
		this.justLanded = justLanded;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	@Override
	public String toString() {
		// The position is worked out from the screen coordinates, not from the col and row fields,
		// so the two can disagree.
		return "col=" + ((int) getX()) / Constants.BEAD_WIDTH + ", row="
				+ ((int) getY()) / Constants.BEAD_HEIGHT;
	}
}
