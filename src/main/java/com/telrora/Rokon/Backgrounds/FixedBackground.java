/*
 * Wraps a texture in one sprite the size of the engine's virtual screen; while a menu shows,
 * RokonRenderer updates and draws it before the menu's objects.
 */
package com.telrora.Rokon.Backgrounds;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.Texture;

/**
 * A texture filling the whole screen behind a menu.
 */
public class FixedBackground {

	private Sprite sprite;

	public FixedBackground(Texture texture) {
		sprite = new Sprite(0, 0, Rokon.getRokon().getWidth(), Rokon.getRokon().getHeight(), texture);
	}

	public Sprite getSprite() {
		return sprite;
	}
}
