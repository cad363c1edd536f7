/*
 * Records where each inserted image sits inside one atlas; TextureManager later draws every image
 * at these offsets into the atlas bitmap, uploads it and stores the resulting GL texture name in
 * textureId.
 */
package com.telrora.Rokon;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One GL texture holding several images at the positions they are inserted at.
 */
public class TextureAtlas {

	int width, height;
	TextureOptions options;
	ArrayList<Texture> textures = new ArrayList<Texture>();
	Bitmap bitmap;
	int textureId;

	public TextureAtlas(int width, int height, TextureOptions options) {
		this.width = width;
		this.height = height;
		this.options = options;
	}

	public void insert(Texture texture, int x, int y) {
		texture.atlas = this;
		texture.atlasX = x;
		texture.atlasY = y;
		textures.add(texture);
	}
}
