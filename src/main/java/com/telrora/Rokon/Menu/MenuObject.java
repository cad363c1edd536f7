/*
 * Pairs a sprite with a no-touch flag for a Menu. The renderer updates and draws the sprite, while
 * Menu asks isTouchedAt for hit tests and calls setPressed as fingers go down and up. The first
 * constructor takes its size from the texture's tile size; the second is given one.
 */
package com.telrora.Rokon.Menu;

import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.Texture;

/**
 * A sprite of a menu. An object made with noTouch set takes no touches.
 */
public class MenuObject {

	private Sprite sprite;
	private boolean noTouch;

	public MenuObject(int id, int x, int y, Texture texture, boolean noTouch) {
		// The texture must not be null here, because the Sprite constructor reads its tile size.
		this(new Sprite(x, y, texture), noTouch);
	}

	public MenuObject(int id, int x, int y, int width, int height, Texture texture, boolean noTouch) {
		this(new Sprite(x, y, width, height, texture), noTouch);
	}

	private MenuObject(Sprite sprite, boolean noTouch) {
		this.sprite = sprite;
		this.noTouch = noTouch;
	}

	public Sprite getSprite() {
		return sprite;
	}

	public void setTexture(Texture texture) {
		sprite.setTexture(texture);
	}

	boolean isTouchedAt(float x, float y) {
		// Menu.objectAt skips noTouch objects, so the touch falls to the next object in the list.
		return !noTouch && sprite.contains(x, y);
	}

	/**
	 * Told when a finger goes down on the object and when it leaves it.
	 */
	public void setPressed(boolean pressed) {
	}
}
