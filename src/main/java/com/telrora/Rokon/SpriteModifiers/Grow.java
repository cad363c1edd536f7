/*
 * Scales a sprite up from nothing to its full size over a set time, measured from construction in
 * game time. It adjusts the offset so that the growth stays centred, and calls the handler once it
 * finishes.
 */
package com.telrora.Rokon.SpriteModifiers;

import com.telrora.Rokon.Handlers.BasicHandler;
import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.SpriteModifier;

/**
 * Shrink in reverse: the scale rises from 0 to 1 over the given time, keeping the sprite centred.
 */
public class Grow extends SpriteModifier {

	private BasicHandler _handler;
	private int _time;
	private long _startTime;

	public Grow(int time, BasicHandler handler) {
		this._handler = handler;
		this._time = time;
		this._startTime = Rokon.getTime();
	}

	@Override
	public void onUpdate(Sprite object) {
		// With time 400, 100 ms in gives scale 0.25.
		float scale = (float)(Rokon.getTime() - _startTime) / _time;
		boolean done = scale >= 1;
		if (done)
			scale = 1;
		// For a sprite 80 wide at scale 0.25, the offset is 40 × 0.75 = 30, so the sprite is drawn
		// 20 wide from x + 30, centred on x + 40.
		object.setScale(scale, scale);
		// Offset is half the missing size, as in Shrink; it is exactly 0 at scale 1.
		object.setOffset((object.getWidth() / 2) * (1 - scale), (object.getHeight() / 2) * (1 - scale));
		if (done) {
			setExpired(true);
			// Called once, because the sprite drops the modifier after this expiring update.
			if (_handler != null)
				_handler.onFinished(object);
		}
	}

}
