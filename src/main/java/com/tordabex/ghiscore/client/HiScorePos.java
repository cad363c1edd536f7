/*
 * Carries a rank together with the size of the list it belongs to. It is Serializable so it can be
 * put in a Message bundle under KEY_POSITION.
 */
package com.tordabex.ghiscore.client;

import java.io.Serializable;

public class HiScorePos implements Serializable {

	/**
	 * In LocalHiscoreService, 0 means the score did not make the list.
	 */
	private int pos;
	private int totEntries;
	
	/**
	 * Leaves both fields 0.
	 */
	public HiScorePos() {
		
	}

	public HiScorePos(int pos, int totEntries) {
		
		this.pos = pos;
		this.totEntries = totEntries;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getTotEntries() {
		return totEntries;
	}

	public void setTotEntries(int totEntries) {
		this.totEntries = totEntries;
	}
}
