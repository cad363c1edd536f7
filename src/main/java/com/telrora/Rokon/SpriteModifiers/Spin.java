/*
 * Rotates a sprite at a fixed number of turns per second, in game time counted from construction,
 * until it is removed.
 */
package com.telrora.Rokon.SpriteModifiers;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.SpriteModifier;

/**
 * Turns the sprite continuously; the speed is in rotations per second. It never expires by itself.
 */
public class Spin extends SpriteModifier {

	private float _speed;
	private long _startTime;

	public Spin(float speed) {
		this._speed = speed;
		this._startTime = Rokon.getTime();
	}

	/**
	 * Sets the angle from the elapsed time rather than adding to it, so frame rate does not
	 * matter. At speed 0.5, 1500 ms gives 1500 × 0.5 × 0.36 = 270 degrees.
	 */
	@Override
	public void onUpdate(Sprite sprite) {
		// 360 degrees per rotation over 1000 ms; kept below 360.
		sprite.setRotation((float)(((Rokon.getTime() - _startTime) * _speed * 0.36) % 360));
	}

}
