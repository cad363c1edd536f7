/*
 * Holds a menu's objects and background and turns the finger downs and ups that RokonRenderer
 * passes in while the menu shows into onMenuObjectTouchUp calls. Rokon.showMenu calls show() under
 * the engine lock, which resets every object. onTouchDown records the object under the finger, and
 * onTouchUp fires the callback only if the finger is lifted over that same object. Subclasses
 * override onShow and onMenuObjectTouchUp.
 */
package com.telrora.Rokon.Menu;

import com.telrora.Rokon.Backgrounds.FixedBackground;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A screen of menu objects over a background, shown by Rokon.showMenu in place of the scene.
 * Objects may be added and removed while it shows.
 */
public class Menu {

	private final CopyOnWriteArrayList<MenuObject> objects = new CopyOnWriteArrayList<MenuObject>();
	private FixedBackground background;
	/**
	 * The object the current finger went down on, or null; show() and every touch up clear it.
	 */
	private MenuObject pressed;

	public Menu() {
	}

	public void addMenuObject(MenuObject menuObject) {
		objects.add(menuObject);
	}

	public void removeMenuObject(MenuObject menuObject) {
		objects.remove(menuObject);
	}

	public void setBackground(FixedBackground background) {
		this.background = background;
	}

	public FixedBackground getBackground() {
		return background;
	}

	public CopyOnWriteArrayList<MenuObject> getMenuObjects() {
		return objects;
	}

	/**
	 * Puts the objects on screen afresh, without the modifiers of the last showing, then calls
	 * onShow().
	 */
	public void show() {
		pressed = null;
		for (MenuObject object : objects) {
			object.getSprite().resetModifiers();
			object.getSprite().setScale(1, 1);
			object.getSprite().setOffset(0, 0);
			object.setPressed(false);
		}
		onShow();
	}

	public void onShow() {
	}

	public void onMenuObjectTouchUp(MenuObject menuObject) {
	}

	/**
	 * A finger that goes down and up on the same touchable object touches it.
	 */
	public void onTouchDown(float x, float y) {
		pressed = objectAt(x, y);
		if (pressed != null) {
			pressed.setPressed(true);
		}
	}

	public void onTouchUp(float x, float y) {
		MenuObject down = pressed;
		// Cleared before the callback runs, so an up without a matching down does nothing.
		pressed = null;
		if (down != null) {
			down.setPressed(false);
			// An up outside the object, or over a different one, only releases the pressed look.
			if (objectAt(x, y) == down) {
				onMenuObjectTouchUp(down);
			}
		}
	}

	/**
	 * Objects are tried in insertion order. Where touchable objects overlap, the one added first
	 * wins, although the renderer draws it beneath the later ones.
	 */
	private MenuObject objectAt(float x, float y) {
		for (MenuObject object : objects) {
			if (object.isTouchedAt(x, y)) {
				return object;
			}
		}
		return null;
	}
}
