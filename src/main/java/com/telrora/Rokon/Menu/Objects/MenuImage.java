/*
 * Wraps MenuObject as a plain image; both constructors pass -1 first and true last to the parent.
 */
package com.telrora.Rokon.Menu.Objects;

import com.telrora.Rokon.Menu.MenuObject;
import com.telrora.Rokon.Texture;

public class MenuImage extends MenuObject {

	public MenuImage(int x, int y, Texture texture) {
		super(-1, x, y, texture, true);
	}
	
	public MenuImage(int x, int y, int width, int height, Texture texture) {
		super(-1, x, y, width, height, texture, true);
	}

}
