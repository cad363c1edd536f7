/*
 * Draws each atlas's images from the app assets into one ARGB bitmap on the calling thread, then
 * queues the atlas. On the GL thread, uploadPending gives every queued atlas a new texture name.
 * Both lists are guarded by the lock on loaded, so loading and uploading may run on different
 * threads.
 */
package com.telrora.Rokon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Composes atlases from their images and has the GL thread upload them. Every atlas is kept, so a
 * new GL surface can get them all again.
 */
public class TextureManager {

	private static final ArrayList<TextureAtlas> loaded = new ArrayList<TextureAtlas>();
	private static final ArrayList<TextureAtlas> pending = new ArrayList<TextureAtlas>();

	public static void load(TextureAtlas atlas) {
		atlas.bitmap = Bitmap.createBitmap(atlas.width, atlas.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(atlas.bitmap);
		for (Texture texture : atlas.textures) {
			try {
				InputStream in = Rokon.getRokon().activity.getAssets().open(texture.assetPath);
				Bitmap image = BitmapFactory.decodeStream(in);
				in.close();
				canvas.drawBitmap(image, texture.atlasX, texture.atlasY, null);
				image.recycle();
			} catch (IOException e) {
				// A missing or unreadable asset stops the whole load, so that atlas is never
				// queued or kept.
				throw new IllegalArgumentException("Cannot load " + texture.assetPath, e);
			}
		}
		synchronized (loaded) {
			loaded.add(atlas);
			pending.add(atlas);
		}
	}

	/**
	 * After a new surface every atlas needs uploading again.
	 */
	public static void reloadAll() {
		synchronized (loaded) {
			pending.clear();
			// The whole kept list is queued again, not only atlases still waiting.
			pending.addAll(loaded);
		}
	}

	public static void uploadPending(GL10 gl) {
		synchronized (loaded) {
			for (TextureAtlas atlas : pending) {
				int[] ids = new int[1];
				gl.glGenTextures(1, ids, 0);
				atlas.textureId = ids[0];
				gl.glBindTexture(GL10.GL_TEXTURE_2D, atlas.textureId);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, atlas.options.minFilter);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, atlas.options.magFilter);
				// The atlas bitmap is not recycled after upload, which is what lets reloadAll send
				// the same pixels again.
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, atlas.bitmap, 0);
			}
			pending.clear();
		}
	}
}
