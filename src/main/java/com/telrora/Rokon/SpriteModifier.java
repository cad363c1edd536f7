/*
 * Base for per-frame effects. Sprite.update calls onUpdate and removes the modifier right after
 * the call in which isExpired becomes true. Subclasses time themselves from Rokon.time taken when
 * they are built, so they freeze while the engine is paused.
 */
package com.telrora.Rokon;

/**
 * Changes a sprite over time. The renderer calls onUpdate every frame until the modifier says it
 * has expired, then drops it.
 */
public abstract class SpriteModifier {

	private boolean expired;

	public abstract void onUpdate(Sprite sprite);

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public boolean isExpired() {
		return expired;
	}
}
