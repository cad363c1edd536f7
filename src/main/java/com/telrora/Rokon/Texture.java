/*
 * Describes an asset image: its path and pixel size, its grid of tiles, and where a TextureAtlas
 * holds it. Rokon.getTextureRegion turns these into texture coordinates. The constructor reads
 * only the image's bounds and needs Rokon.getRokon() to be set.
 */
package com.telrora.Rokon;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image from the assets, placed in a TextureAtlas. It may be cut into equal tiles, numbered
 * from 1, left to right then top to bottom.
 */
public class Texture {

	String assetPath;
	int width, height;
	/**
	 * The tile grid; 1×1 makes the whole image a single tile.
	 */
	int tileCols = 1, tileRows = 1;
	TextureAtlas atlas;
	/**
	 * The pixel position inside the atlas, which getTextureRegion adds to the tile's offset.
	 */
	int atlasX, atlasY;

	public Texture(String assetPath) {
		this.assetPath = assetPath;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only the size, not the pixels.
		options.inJustDecodeBounds = true;
		try {
			InputStream in = Rokon.getRokon().activity.getAssets().open(assetPath);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			throw new IllegalArgumentException("Texture not found: " + assetPath, e);
		}
		width = options.outWidth;
		height = options.outHeight;
	}

	public void setTileCount(int cols, int rows) {
		tileCols = cols;
		tileRows = rows;
	}

	int getTileWidth() {
		// Integer division: an image 100 wide in 3 columns gives tiles 33 wide, and the leftover
		// pixel is never shown.
		return width / tileCols;
	}

	int getTileHeight() {
		return height / tileRows;
	}
}
