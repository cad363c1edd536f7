/*
 * Queue of upcoming beads, drawn as a vertical stack. Index 0 is the next bead, at y + 150, and
 * each later bead sits 15 px higher. getNextBead takes from the front and slides the rest down
 * with a Fall animation. addOne appends at the top while the count is below currentMaxBeads. reset
 * fills all slots with random beads, and init rebuilds the stack from saved types.
 */
package com.tordabex.beads.object;

import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.SpriteModifiers.Grow;
import com.tordabex.beads.Fall;
import com.tordabex.beads.game.BeadsGame;

public class BeadTube {
	public static final int MAX_BEADS = 10;
	BeadsGame game;
	/**
	 * Fixed at MAX_BEADS; slots from numBeads up are null.
	 */
	BeadSprite[] beads = new BeadSprite[MAX_BEADS];
	int numBeads;

	Sprite currentBallDisplay = null;

	int x;
	int y;
	int currentMaxBeads;

	public BeadTube(BeadsGame game, int x, int y) {
		this.game = game;
		this.x = x;
		this.y = y;
		currentMaxBeads = MAX_BEADS;
	}

	public void reset() {
		// Always fills all 10 slots, whatever currentMaxBeads is.
		numBeads = MAX_BEADS;
		for (int i = 0; i < MAX_BEADS; i++) {
			BeadSprite bs = createBeadAt(i);
			beads[i] = bs;
		}
	}

	private BeadSprite createBeadAt(int pos) {
		return createBeadAt(pos, game.getRandomBeadType());
	}

	private BeadSprite createBeadAt(int pos, int type) {
		// Position 0 gives y + 150 and position 9 gives y + 15. The bead starts at scale 0 and
		// grows in over 500 ms.
		BeadSprite bs = new BeadSprite(x, y + 150 - (pos * 15), 15, 15,
				game.getBeadTexture(type), type);
		bs.setScale(0, 0);
		bs.addModifier(new Grow(500, null));
		game.getRokon().addSprite(bs, 4);
		return bs;
	}

	/**
	 * Returns null once the tube is empty, because getNextBead clears each vacated slot;
	 * NormalGame.okToContinue relies on this.
	 */
	public BeadSprite peekNextBead() {
		return beads[0];
	}

	public BeadSprite getNextBead() {
		if (numBeads > 0) {
			BeadSprite bs = beads[0];
			for (int i = 0; i < numBeads - 1; i++) {
				beads[i] = beads[i + 1];
				// Each bead moved forward one slot falls 15 px to that slot's spot.
				beads[i].addModifier(new Fall(beads[i], beads[i].getX(),
						beads[i].getY() + 15,
						25, null));
			}
			numBeads--;
			// Clears the last slot so that slot numBeads is null again.
			beads[numBeads] = null;
			return bs;
		}
		return null;
	}

	public void addOne() {
		// A full tube silently ignores the call.
		if (numBeads < currentMaxBeads) {
			BeadSprite bs = createBeadAt(numBeads);
			beads[numBeads++] = bs;
		}
	}

	public void decreaseMaxBeads() {
		currentMaxBeads--;
	}

	public int getCurrentMaxBeads() {
		return currentMaxBeads;
	}

	public void setCurrentMaxBeads(int maxBeads) {
		currentMaxBeads = maxBeads;
	}

	public int getCurrentNoOfBeads() {
		return numBeads;
	}

	public int[] getBeadTypes() {
		int[] retVal = new int[numBeads];
		for (int i = 0; i < numBeads; i++) {
			retVal[i] = beads[i].getType();
		}
		return retVal;
	}

	/**
	 * beadTypes must have at most MAX_BEADS entries, or the array write overflows.
	 */
	public void init(int[] beadTypes) {
		numBeads = beadTypes.length;
		for (int i = 0; i < beadTypes.length; i++) {
			BeadSprite bs = createBeadAt(i, beadTypes[i]);
			beads[i] = bs;
		}

	}
}
