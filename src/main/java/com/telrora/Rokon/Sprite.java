/*
 * Holds a rectangle's position, size, scale, offset, rotation, colour, velocity, texture and tile,
 * and the state of a tile animation. The renderer calls update once per frame with the elapsed
 * game milliseconds and then draws it, while modifiers and the game change its fields through the
 * setters. Rokon sees markedForRemoval and drops the sprite after that frame's updates. contains
 * uses only the unscaled rectangle.
 */
package com.telrora.Rokon;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A rectangle of the scene, drawn with its texture (or its tile of it) or, without one, in its
 * colour. It moves by its velocity in pixels a second and is changed over time by its modifiers.
 */
public class Sprite {

	private float x, y, width, height;
	private float scaleX = 1, scaleY = 1;
	private float offsetX, offsetY;
	private float rotation;
	private float red = 1, green = 1, blue = 1, alpha = 1;
	private float velocityX, velocityY;
	private Texture texture;
	/**
	 * The current tile, counted from 1; Rokon.getTextureRegion clamps values outside the grid.
	 */
	private int tileIndex = 1;
	private final CopyOnWriteArrayList<SpriteModifier> modifiers = new CopyOnWriteArrayList<SpriteModifier>();
	/**
	 * Set by markForRemoval and read by Rokon.dropRemovedSprites; addSprite clears it.
	 */
	boolean markedForRemoval;

	private boolean animating;
	private int animFirst, animLast, animFrameTime, animLoops;
	private boolean animReturnToFirst;
	/**
	 * The game time at which the animation began; the frame is always computed from it, so slow
	 * frames cause no drift.
	 */
	private long animStart;

	public Sprite(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Sprite(float x, float y, float width, float height, Texture texture) {
		this(x, y, width, height);
		this.texture = texture;
	}

	public Sprite(float x, float y, Texture texture) {
		// The size is taken from the texture's tile size, so setTileCount has to come before this
		// constructor.
		this(x, y, texture.getTileWidth(), texture.getTileHeight(), texture);
	}

	public Sprite(Texture texture) {
		this(0, 0, texture);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getRotation() {
		return rotation;
	}

	public void setVelocity(float velocityX, float velocityY) {
		this.velocityX = velocityX;
		this.velocityY = velocityY;
	}

	public float getVelocityX() {
		return velocityX;
	}

	public float getVelocityY() {
		return velocityY;
	}

	public void stop() {
		setVelocity(0, 0);
	}

	public void setColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public void setColorInt(int red, int green, int blue, int alpha) {
		// Divides by 255, so 128 becomes about 0.502.
		setColor(red / 255f, green / 255f, blue / 255f, alpha / 255f);
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}

	public float getAlpha() {
		return alpha;
	}

	public int getRedInt() {
		// Rounds back, so 0.502 gives 128.
		return Math.round(red * 255);
	}

	public int getGreenInt() {
		return Math.round(green * 255);
	}

	public int getBlueInt() {
		return Math.round(blue * 255);
	}

	public int getAlphaInt() {
		return Math.round(alpha * 255);
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public Texture getTexture() {
		return texture;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	/**
	 * Tiles count from 1. Setting one ends a running animation.
	 */
	public void setTileIndex(int tileIndex) {
		animating = false;
		this.tileIndex = tileIndex;
	}

	public int getTileIndex() {
		return tileIndex;
	}

	/**
	 * Shows the tiles first to last, frameTime ms each, over and over.
	 */
	public void animate(int first, int last, int frameTime) {
		animate(first, last, frameTime, 0, false);
	}

	/**
	 * Shows the tiles first to last, frameTime ms each, loops times (0 is for ever), then stays on
	 * the last tile, or goes back to the first.
	 */
	public void animate(int first, int last, int frameTime, int loops, boolean returnToFirst) {
		tileIndex = first;
		animFirst = first;
		animLast = last;
		animFrameTime = frameTime;
		animLoops = loops;
		animReturnToFirst = returnToFirst;
		animStart = Rokon.getTime();
		animating = true;
	}

	public void stopAnimation() {
		animating = false;
	}

	public void addModifier(SpriteModifier modifier) {
		modifiers.add(modifier);
	}

	public void resetModifiers() {
		// Leaves scale, offset and alpha as the modifiers left them; Menu.show resets scale and
		// offset separately.
		modifiers.clear();
	}

	public void markForRemoval() {
		markedForRemoval = true;
	}

	public boolean contains(float px, float py) {
		// Half-open: with x = 10 and width = 20, it holds 10 up to but not including 30. Scale,
		// offset and rotation are ignored.
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/**
	 * One frame: moves by the velocity over elapsed ms of game time, steps the animation and runs
	 * the modifiers, dropping the expired ones.
	 */
	public void update(long elapsed) {
		// Velocity is in pixels per second. At 120 px/s, 16 ms moves 1.92 px.
		x += velocityX * elapsed / 1000f;
		y += velocityY * elapsed / 1000f;
		if (animating) {
			int frames = animLast - animFirst + 1;
			// A frameTime of 0 is treated as 1 ms. For example, with first 2, last 5 and 100 ms,
			// game time 950 ms after the start gives frame 9 and tile 2 + 9 % 4 = 3. With loops 2,
			// the animation stops at frame 8.
			long frame = (Rokon.getTime() - animStart) / Math.max(1, animFrameTime);
			if (animLoops > 0 && frame >= (long) animLoops * frames) {
				tileIndex = animReturnToFirst ? animFirst : animLast;
				animating = false;
			} else {
				tileIndex = animFirst + (int) (frame % frames);
			}
		}
		// The list is copy-on-write, so removing an item while iterating is allowed. A modifier
		// added during onUpdate first runs next frame.
		for (SpriteModifier modifier : modifiers) {
			modifier.onUpdate(this);
			if (modifier.isExpired()) {
				modifiers.remove(modifier);
			}
		}
	}
}
