/*
 * Drives the engine from the GL thread. Until the game's onLoad finishes on a worker thread, each
 * frame draws only the splash. After that, each frame advances Rokon.time, runs onGameLoop unless
 * the engine is paused, and updates and draws either the menu or the scene's sprites, all under
 * the Rokon lock. Touches are scaled from view pixels to the virtual screen and go to the menu or
 * to the hotspots and the activity under the same lock. Every sprite is drawn as one unit quad,
 * moved, rotated and scaled to the sprite's size.
 */
package com.telrora.Rokon.OpenGL;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telrora.Rokon.Hotspot;
import com.telrora.Rokon.Menu.Menu;
import com.telrora.Rokon.Menu.MenuObject;
import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.RokonActivity;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.TextureManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the engine on the GL thread: the splash while the game loads, then each frame the game
 * loop, the sprites' movement, animation and modifiers, and the drawing of the menu or the scene.
 * Touches reach it on the same thread.
 */
public class RokonRenderer implements GLSurfaceView.Renderer {

	private Rokon rokon;
	private RokonActivity activity;
	private int viewWidth, viewHeight;
	private long lastFrame;
	private boolean loadStarted;
	/**
	 * Written by the loader thread and read by the GL thread; volatile makes the write visible to
	 * the frame that reads it.
	 */
	private volatile boolean loaded;
	private boolean loadComplete;
	/**
	 * Direct buffers reused for every sprite, so drawing a frame builds no new vertex buffers.
	 */
	private final FloatBuffer vertices = floatBuffer(8);
	private final FloatBuffer texCoords = floatBuffer(8);

	public RokonRenderer() {
		rokon = Rokon.getRokon();
		activity = rokon.getActivity();
		// The unit square's corners in triangle-strip order (top-left, top-right, bottom-left,
		// bottom-right), which glScalef stretches to the sprite's size.
		vertices.put(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 }).position(0);
	}

	private static FloatBuffer floatBuffer(int floats) {
		// GL pointer calls need direct buffers in native byte order; each float takes 4 bytes.
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// a new surface follows a pause: the time away is not game time
		lastFrame = 0;
		// A new surface comes with a new GL context, so every atlas has to be uploaded again.
		TextureManager.reloadAll();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glClearColor(0, 0, 0, 1);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewWidth = width;
		viewHeight = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The projection is the virtual screen with y growing downward, so sprites use virtual
		// pixels from the top-left corner. The viewport stretches this over the real view.
		gl.glOrthof(0, rokon.getWidth(), rokon.getHeight(), 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		// The first frame after a new surface counts 0 ms, so a resume makes nothing jump.
		long elapsed = lastFrame == 0 ? 0 : now - lastFrame;
		lastFrame = now;
		// Uploads atlases queued since the last frame, possibly queued from other threads.
		TextureManager.uploadPending(gl);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (!loadComplete) {
			startLoading();
			if (loaded) {
				// Runs a second time so that atlases loaded in onLoad reach GL before
				// onLoadComplete and the first game frame use them.
				TextureManager.uploadPending(gl);
				loadComplete = true;
				activity.onLoadComplete();
			} else {
				drawSprite(gl, rokon.getSplash());
				return;
			}
		}
		synchronized (rokon) {
			if (rokon.isPaused()) {
				// While paused, game time stands still. Because modifiers and animations read
				// Rokon.time, they freeze too, but sprites are still drawn.
				elapsed = 0;
			}
			Rokon.time += elapsed;
			if (!rokon.isPaused()) {
				activity.onGameLoop();
			}
			Menu menu = rokon.getMenu();
			if (menu != null) {
				// A menu replaces the scene entirely; scene sprites are neither updated nor drawn
				// while it shows.
				Sprite background = menu.getBackground() == null ? null : menu.getBackground().getSprite();
				if (background != null) {
					background.update(elapsed);
					drawSprite(gl, background);
				}
				for (MenuObject object : menu.getMenuObjects()) {
					object.getSprite().update(elapsed);
					drawSprite(gl, object.getSprite());
				}
			} else {
				for (Sprite sprite : rokon.getSceneSprites()) {
					sprite.update(elapsed);
				}
				// Dropped after the updates, so a sprite that a modifier marks in this frame is
				// not drawn. The list is fetched again afterwards so that it excludes the dropped
				// sprites.
				rokon.dropRemovedSprites();
				for (Sprite sprite : rokon.getSceneSprites()) {
					drawSprite(gl, sprite);
				}
			}
		}
	}

	/**
	 * The game's onLoad() runs once, off the UI and GL threads; the splash shows meanwhile.
	 */
	private void startLoading() {
		if (!loadStarted) {
			loadStarted = true;
			new Thread() {
				@Override
				public void run() {
					activity.onLoad();
					loaded = true;
				}
			}.start();
		}
	}

	private void drawSprite(GL10 gl, Sprite sprite) {
		// The size after scaling; the unit quad is stretched to it, and rotation turns about its
		// centre.
		float width = sprite.getWidth() * sprite.getScaleX();
		float height = sprite.getHeight() * sprite.getScaleY();
		gl.glPushMatrix();
		gl.glTranslatef(sprite.getX() + sprite.getOffsetX(), sprite.getY() + sprite.getOffsetY(), 0);
		// Moves to the centre, rotates, and moves back. For a 40×20 sprite, that is a turn about
		// (20, 10) from its drawn corner.
		if (sprite.getRotation() != 0) {
			gl.glTranslatef(width / 2, height / 2, 0);
			gl.glRotatef(sprite.getRotation(), 0, 0, 1);
			gl.glTranslatef(-width / 2, -height / 2, 0);
		}
		gl.glScalef(width, height, 1);
		gl.glColor4f(sprite.getRed(), sprite.getGreen(), sprite.getBlue(), sprite.getAlpha());
		float[] region = rokon.getTextureRegion(sprite);
		if (region != null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, rokon.getTextureId(sprite));
			// Left, top, right and bottom are laid out in the same corner order as the vertices,
			// so the tile is not flipped.
			texCoords.put(new float[] { region[0], region[1], region[2], region[1], region[0], region[3],
					region[2], region[3] }).position(0);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		} else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}

	/**
	 * Maps the view's pixels onto the virtual screen. A shown menu takes the touch; otherwise a
	 * finger going down inside a hotspot touches it, and every down reaches onTouchDown.
	 */
	public void onTouchEvent(MotionEvent event) {
		if (!loadComplete) {
			return;
		}
		// For example, a view 1080 pixels wide over a virtual width of 480 maps a touch at 540 to
		// 240. Until the view has a size, raw coordinates are used.
		float x = viewWidth > 0 ? event.getX() * rokon.getWidth() / viewWidth : event.getX();
		float y = viewHeight > 0 ? event.getY() * rokon.getHeight() / viewHeight : event.getY();
		synchronized (rokon) {
			Menu menu = rokon.getMenu();
			if (menu != null) {
				// The menu gets only downs and ups; moves are ignored.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					menu.onTouchDown(x, y);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					menu.onTouchUp(x, y);
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Hotspot hotspot = rokon.getHotspotAt(x, y);
				if (hotspot != null) {
					// The hotspot callback runs before onTouchDown, which is then told whether a
					// hotspot was hit.
					activity.onHotspotTouchDown(hotspot);
				}
				activity.onTouchDown((int) x, (int) y, hotspot != null);
			}
		}
	}
}
