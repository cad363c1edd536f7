/*
 * Holds a snapshot of a game as plain fields and turns it into a JSON string and back.
 * toJSONString writes every field except saveTime under a key of the same name, and fromIntArray
 * turns the two bead arrays into JSON arrays. parseJSONString reads the same keys back, and
 * toIntArray rebuilds the int arrays. saveTime is set only through setSaveTime and is not written
 * to the JSON, so a round trip through the string leaves it at zero. The game modes in this
 * package write fields such as timeLeft directly.
 */
package com.tordabex.beads.game;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameState implements Serializable {
	//@formatter:off
	int gameType;
	int score;
	int smallBomb;
	int bigBomb;
	int[] tubeBeads;
	int[] beads;
	int projectile;
	int previousProj;
	int level;
	int chain;
	int totalRemovedBeads;
	int state;
	long timeLeft;
	long saveTime;
	
	/**
	 * Every key is written, zeros included. tubeBeads and beads must be non-null because
	 * fromIntArray reads arr.length.
	 */
	public String toJSONString() throws JSONException {
		JSONObject obj = new JSONObject();
		//@formatter:on
		obj.put("gameType", gameType);
		obj.put("score", score);
		obj.put("smallBomb", smallBomb);
		obj.put("bigBomb", bigBomb);
		obj.put("tubeBeads", fromIntArray(tubeBeads));
		obj.put("beads", fromIntArray(beads));
		obj.put("projectile", projectile);
		obj.put("previousProj", previousProj);
		obj.put("level", level);
		obj.put("chain", chain);
		obj.put("totalRemovedBeads", totalRemovedBeads);
		obj.put("state", state);
		obj.put("timeLeft", timeLeft);

		return obj.toString();
	}

	/**
	 * A missing key or a value of the wrong type throws JSONException partway through, and any
	 * fields assigned before that point keep their new values.
	 */
	public void parseJSONString(String s) throws JSONException {
		JSONObject obj = new JSONObject(s);
		gameType = obj.getInt("gameType");
		score = obj.getInt("score");
		smallBomb = obj.getInt("smallBomb");
		bigBomb = obj.getInt("bigBomb");
		tubeBeads = toIntArray(obj.getJSONArray("tubeBeads"));
		beads = toIntArray(obj.getJSONArray("beads"));
		projectile = obj.getInt("projectile");
		previousProj = obj.getInt("previousProj");
		level = obj.getInt("level");
		chain = obj.getInt("chain");
		totalRemovedBeads = obj.getInt("totalRemovedBeads");
		state = obj.getInt("state");
		timeLeft = obj.getLong("timeLeft");
	}

	/**
	 * An empty array gives an empty JSON array, which toIntArray reads back as an int[0].
	 */
	private JSONArray fromIntArray(int[] arr) {
		JSONArray jsonArr = new JSONArray();
		for (int i = 0; i < arr.length; i++) {
			jsonArr.put(arr[i]);
		}
		return jsonArr;
	}

	/**
	 * Each element goes through getInt, so an element that is not a number throws JSONException.
	 */
	private int[] toIntArray(JSONArray jArr) throws JSONException {
		int[] ret = new int[jArr.length()];
		for (int i = 0; i < jArr.length(); i++) {
			ret[i] = jArr.getInt(i);
		}
		return ret;
	}

	public int getGameType() {
		return gameType;
	}

	public int getScore() {
		return score;
	}

	public int getSmallBomb() {
		return smallBomb;
	}

	public int getBigBomb() {
		return bigBomb;
	}

	/**
	 * Returns the stored array itself, not a copy, so a caller that changes it also changes this
	 * snapshot.
	 */
	public int[] getTubeBeads() {
		return tubeBeads;
	}

	public int[] getBeads() {
		return beads;
	}

	public int getProjectile() {
		return projectile;
	}

	public int getPreviousProj() {
		return previousProj;
	}

	public int getLevel() {
		return level;
	}

	public int getChain() {
		return chain;
	}

	public int getTotalRemovedBeads() {
		return totalRemovedBeads;
	}

	public int getState() {
		return state;
	}

	public long getTimeLeft() {
		return timeLeft;
	}

	public long getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}
}
