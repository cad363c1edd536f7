package com.telrora.Rokon;

/**
 * A touchable area of the scene, fixed or following a sprite.
 */
public class Hotspot {

	private float x, y, width, height;
	private Sprite sprite;

	public Hotspot(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Hotspot(Sprite sprite) {
		this.sprite = sprite;
	}

	boolean contains(float px, float py) {
		if (sprite != null) {
			return sprite.contains(px, py);
		}
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
