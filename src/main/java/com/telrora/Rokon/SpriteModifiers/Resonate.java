/*
 * Pulses a sprite's scale between two values for as long as it stays on the sprite, centring it
 * through the offset. Only setExpired or resetModifiers ends it.
 */
package com.telrora.Rokon.SpriteModifiers;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.SpriteModifier;

/**
 * Swells and shrinks the sprite between two scales, one full round per the given time, keeping it
 * centred. It never expires by itself.
 */
public class Resonate extends SpriteModifier {

	private int _time;
	private float _from, _to;
	private long _startTime;

	public Resonate(int time, float from, float to) {
		this._time = time;
		this._from = from;
		this._to = to;
		this._startTime = Rokon.getTime();
	}

	@Override
	public void onUpdate(Sprite sprite) {
		// Starts at from, reaches to half way through the round and is back at from at its end.
		double round = (double)(Rokon.getTime() - _startTime) / _time;
		// With from 1, to 1.5 and time 1000, 250 ms in gives cos(π/2) = 0 and scale 1.25; 500 ms
		// in gives 1.5.
		float scale = _from + (_to - _from) * (float)(1 - Math.cos(2 * Math.PI * round)) / 2;
		sprite.setScale(scale, scale);
		// When the scale is above 1, the offset turns negative, so the sprite grows outward on
		// every side.
		sprite.setOffset((sprite.getWidth() / 2) * (1 - scale), (sprite.getHeight() / 2) * (1 - scale));
	}

}
