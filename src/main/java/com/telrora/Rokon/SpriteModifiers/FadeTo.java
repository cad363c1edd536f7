/*
 * Fades a sprite's alpha to a target over a set time, measured from construction in game time. It
 * sets the exact target and expires once the time has passed.
 */
package com.telrora.Rokon.SpriteModifiers;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.SpriteModifier;

/**
 * Moves the alpha linearly from the sprite's alpha at the first update to the given alpha.
 */
public class FadeTo extends SpriteModifier {

	private int _time;
	private long _startTime;
	/**
	 * The -1 marks that no start alpha has been read yet.
	 */
	private float _fromAlpha = -1;
	private float _toAlpha;

	public FadeTo(int time, float alpha) {
		this._time = time;
		this._toAlpha = alpha;
		this._startTime = Rokon.getTime();
	}

	@Override
	public void onUpdate(Sprite sprite) {
		// The start alpha is read here, as a sprite may be given its colour after the modifier is built.
		if (_fromAlpha < 0)
			_fromAlpha = sprite.getAlpha();
		long timeDiff = Rokon.getTime() - _startTime;
		// Going from 1 to 0 over 500 ms, 200 ms in gives 1 + (0 − 1) × 200 / 500 = 0.6.
		if (timeDiff >= _time) {
			sprite.setAlpha(_toAlpha);
			setExpired(true);
		} else
			sprite.setAlpha(_fromAlpha + (_toAlpha - _fromAlpha) * timeDiff / _time);
	}

}
