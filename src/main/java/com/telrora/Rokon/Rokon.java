/*
 * Holds the engine's state: the virtual screen size, eight layers of scene sprites, the hotspots,
 * the menu, the pause flag and the splash sprite. A single instance, set in the constructor that
 * createEngine runs, is reachable through getRokon. The scene methods are synchronized on this
 * object, and the renderer holds the same lock for each frame and each touch. getTextureRegion and
 * getTextureId turn a sprite's texture and tile into the atlas coordinates and GL texture the
 * renderer draws with. The ad slot, the vibrator and sounds hang off the activity.
 */
package com.telrora.Rokon;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.telrora.Rokon.Menu.Menu;

import java.util.ArrayList;

/**
 * The engine: a virtual screen of width by height pixels with a scene of eight layers of sprites,
 * drawn from 0 to 7, its hotspots, and the menu that may be shown instead of it. The scene is
 * changed from the UI thread and the GL thread alike, so every change and every frame holds this
 * object's lock.
 */
public class Rokon {

	public static final int LAYERS = 8;

	/**
	 * Milliseconds of game time; time while paused is not counted.
	 */
	public static long time;

	/**
	 * Set by the constructor, so it holds the most recently created engine.
	 */
	private static Rokon rokon;

	RokonActivity activity;
	private int width, height;
	Sprite splash;
	@SuppressWarnings("unchecked")
	final ArrayList<Sprite>[] layers = new ArrayList[LAYERS];
	final ArrayList<Hotspot> hotspots = new ArrayList<Hotspot>();
	Menu menu;
	private boolean paused;
	private View adView;

	Rokon(RokonActivity activity, String splashAsset, int width, int height, View adView) {
		// Set first, because the Texture constructor below reaches the activity through
		// getRokon().
		rokon = this;
		this.activity = activity;
		this.width = width;
		this.height = height;
		this.adView = adView;
		for (int i = 0; i < LAYERS; i++) {
			layers[i] = new ArrayList<Sprite>();
		}
		Texture splashTexture = new Texture(splashAsset);
		// The splash gets its own atlas, rounded up to powers of two. A 300×500 image gets a
		// 512×512 atlas.
		TextureAtlas atlas = new TextureAtlas(powerOfTwo(splashTexture.width),
				powerOfTwo(splashTexture.height), new TextureOptions());
		atlas.insert(splashTexture, 0, 0);
		TextureManager.load(atlas);
		splash = new Sprite(0, 0, width, height, splashTexture);
	}

	/**
	 * Doubles from 1 until it reaches n: 300 gives 512 and 256 gives 256, while 0, 1 and negative
	 * values give 1.
	 */
	private static int powerOfTwo(int n) {
		int p = 1;
		while (p < n) {
			p *= 2;
		}
		return p;
	}

	public static Rokon getRokon() {
		return rokon;
	}

	public static long getTime() {
		return time;
	}

	public RokonActivity getActivity() {
		return activity;
	}

	public Sprite getSplash() {
		return splash;
	}

	public Menu getMenu() {
		return menu;
	}

	/**
	 * The scene's sprites in drawing order, layer 0 first.
	 */
	public synchronized ArrayList<Sprite> getSceneSprites() {
		// A fresh copy, so callbacks that add or remove sprites during the renderer's loops do not
		// disturb its iteration.
		ArrayList<Sprite> sprites = new ArrayList<Sprite>();
		for (ArrayList<Sprite> list : layers) {
			sprites.addAll(list);
		}
		return sprites;
	}

	public synchronized void dropRemovedSprites() {
		for (ArrayList<Sprite> list : layers) {
			// Walks backward so that removing index i leaves the indices still to be visited
			// unchanged.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).markedForRemoval) {
					list.remove(i);
				}
			}
		}
	}

	public synchronized Hotspot getHotspotAt(float x, float y) {
		for (Hotspot hotspot : hotspots) {
			if (hotspot.contains(x, y)) {
				return hotspot;
			}
		}
		return null;
	}

	/**
	 * The part of its atlas that the sprite shows (its tile, if the texture has tiles) as left,
	 * top, right and bottom texture coordinates, or null for a sprite without a texture.
	 */
	public float[] getTextureRegion(Sprite sprite) {
		Texture texture = sprite.getTexture();
		if (texture == null || texture.atlas == null) {
			return null;
		}
		// The tile index counts from 1 and is clamped to the grid. With 4×2 tiles, index 6 becomes
		// tile 5, that is column 1 and row 1; index 0 becomes tile 0, and 20 becomes tile 7.
		int tile = Math.max(0, Math.min(sprite.getTileIndex() - 1, texture.tileCols * texture.tileRows - 1));
		float left = texture.atlasX + (tile % texture.tileCols) * texture.getTileWidth();
		float top = texture.atlasY + (tile / texture.tileCols) * texture.getTileHeight();
		TextureAtlas atlas = texture.atlas;
		// Dividing by the atlas size turns pixels into 0..1 texture coordinates.
		return new float[] { left / atlas.width, top / atlas.height,
				(left + texture.getTileWidth()) / atlas.width, (top + texture.getTileHeight()) / atlas.height };
	}

	public int getTextureId(Sprite sprite) {
		// Called only when getTextureRegion returned non-null, that is, when the sprite has a
		// texture placed in an atlas.
		return sprite.getTexture().atlas.textureId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Adding a sprite again, after it was removed or the scene was cleared, shows it again.
	 */
	public synchronized void addSprite(Sprite sprite, int layer) {
		// Clears a pending removal, and removes the sprite from every layer first. Adding it
		// twice, or to another layer, therefore leaves one entry only.
		sprite.markedForRemoval = false;
		for (ArrayList<Sprite> list : layers) {
			list.remove(sprite);
		}
		layers[layer].add(sprite);
	}

	public synchronized void clearScene() {
		for (ArrayList<Sprite> list : layers) {
			list.clear();
		}
		hotspots.clear();
	}

	public synchronized void addHotspot(Hotspot hotspot) {
		hotspots.add(hotspot);
	}

	public synchronized void removeHotspot(Hotspot hotspot) {
		hotspots.remove(hotspot);
	}

	/**
	 * A menu replaces the scene, which is cleared.
	 */
	public synchronized void showMenu(Menu menu) {
		// Sprites and hotspots are both dropped. After removeMenu, the scene stays empty until the
		// game adds to it again.
		clearScene();
		this.menu = menu;
		menu.show();
	}

	public synchronized void removeMenu() {
		menu = null;
	}

	public void pause() {
		// The renderer checks the flag each frame; pausing stops onGameLoop and game time but not
		// drawing.
		paused = true;
	}

	public void unpause() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	public void vibrate(long[] pattern, int repeat) {
		getVibrator().vibrate(pattern, repeat);
	}

	public void vibrate(long milliseconds) {
		getVibrator().vibrate(milliseconds);
	}

	private Vibrator getVibrator() {
		// Looked up from the activity on every call.
		return (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * There is no ad network: the ad slot is a plain view, shown and hidden on the UI thread.
	 */
	public void showAd() {
		setAdVisibility(View.VISIBLE);
	}

	public void hideAd() {
		setAdVisibility(View.GONE);
	}

	private void setAdVisibility(final int visibility) {
		// Views may only be changed on the UI thread, and these calls can come from the GL thread
		// or the loader.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adView.setVisibility(visibility);
			}
		});
	}
}
