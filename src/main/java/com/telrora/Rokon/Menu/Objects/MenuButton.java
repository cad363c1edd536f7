/*
 * A touchable menu object that swaps its sprite's texture between a normal and a pressed one as
 * Menu calls setPressed.
 */
package com.telrora.Rokon.Menu.Objects;

import com.telrora.Rokon.Menu.MenuObject;
import com.telrora.Rokon.Texture;

/**
 * A touchable menu object, showing the pressed texture, where there is one, while pressed.
 */
public class MenuButton extends MenuObject {

	private Texture texture;
	private Texture pressedTexture;

	public MenuButton(int id, int x, int y, int width, int height, Texture texture, Texture pressedTexture) {
		super(id, x, y, width, height, texture, false);
		this.texture = texture;
		this.pressedTexture = pressedTexture;
	}

	@Override
	public void setPressed(boolean pressed) {
		// Without a pressed texture the sprite keeps its current texture. With one, a release
		// always restores the texture given at construction, even if setTexture changed it since.
		if (pressedTexture != null) {
			setTexture(pressed ? pressedTexture : texture);
		}
	}
}
