/*
 * Slides a sprite from just past the top or right edge to where it stood when the modifier was
 * built. The position is interpolated linearly in game time, and the handler is called on arrival.
 * The constructor moves the sprite at once, so the modifier should be added to that sprite in the
 * same step.
 */
package com.telrora.Rokon.SpriteModifiers;

import com.telrora.Rokon.Handlers.BasicHandler;
import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.SpriteModifier;

/**
 * Moves the sprite in from beyond an edge of the screen to where it stood when the modifier was
 * built.
 */
public class SlideIn extends SpriteModifier {

	/**
	 * Any other value leaves the start point on the target, so the sprite stays put until the time
	 * runs out.
	 */
	public static final int TOP = 0;
	public static final int RIGHT = 1;

	private BasicHandler _handler;
	private int _time;
	private long _startTime;
	private float _fromX, _fromY, _toX, _toY;

	public SlideIn(Sprite sprite, int time, int from) {
		this(sprite, time, from, null);
	}

	public SlideIn(Sprite sprite, int time, int from, BasicHandler handler) {
		this._handler = handler;
		this._time = time;
		this._startTime = Rokon.getTime();
		// The current position becomes the target.
		_toX = _fromX = sprite.getX();
		_toY = _fromY = sprite.getY();
		// From TOP, the sprite's bottom edge starts at y = 0; from RIGHT, its left edge starts at
		// the screen's right edge.
		if (from == TOP)
			_fromY = -sprite.getHeight();
		else if (from == RIGHT)
			_fromX = Rokon.getRokon().getWidth();
		// Placed off screen at once, so it is never drawn at its place before the slide.
		sprite.setXY(_fromX, _fromY);
	}

	@Override
	public void onUpdate(Sprite sprite) {
		long timeDiff = Rokon.getTime() - _startTime;
		if (timeDiff >= _time) {
			sprite.setXY(_toX, _toY);
			setExpired(true);
			if (_handler != null)
				_handler.onFinished(sprite);
		} else {
			// A sprite sliding from x = 480 to 100 over 400 ms is at 480 + (100 − 480) × 0.25 =
			// 385 after 100 ms.
			float f = (float)timeDiff / _time;
			sprite.setXY(_fromX + (_toX - _fromX) * f, _fromY + (_toY - _fromY) * f);
		}
	}

}
