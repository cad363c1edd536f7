/*
 * Hit tests a point against a sprite's rectangle; Rokon.getHotspotAt asks each registered hotspot
 * in turn, and the first that contains the point wins.
 */
package com.telrora.Rokon;

/**
 * A touchable area of the scene, fixed or following a sprite.
 */
public class Hotspot {

	private Sprite sprite;

	public Hotspot(float x, float y, float width, float height) {
		// The sprite built here only gives the bounds and is not added to the scene here.
		this(new Sprite(x, y, width, height));
	}

	public Hotspot(Sprite sprite) {
		this.sprite = sprite;
	}

	boolean contains(float px, float py) {
		return sprite.contains(px, py);
	}
}
