/*
 * Shrinks a sprite toward its centre over a fixed time, counted from construction rather than from
 * the first update. The scale falls linearly from 1, and once it reaches 0.01 or less the modifier
 * expires and calls the optional handler.
 */
package com.telrora.Rokon.SpriteModifiers;

import com.telrora.Rokon.Handlers.BasicHandler;
import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.SpriteModifier;

public class Shrink extends SpriteModifier {
	
    private BasicHandler _handler;
    private int _time;
    private long _startTime;
    private long timeDiff;
    private float scale;
    private float width, height, offsetX, offsetY;
    
	public Shrink(int time) {
		this(time, null);
	}
	
	public Shrink(int time, BasicHandler handler) {
		if (handler != null)
			this._handler = handler;
		this._time = time;
		this._startTime = Rokon.getTime();
	}
        
	@Override
	public void onUpdate(Sprite object) {
		timeDiff = Rokon.getTime() - _startTime;
		// Example: with time 500 and 250 ms elapsed, the scale is 1 - 0.5 = 0.5.
		scale = 1 - ((float)timeDiff / _time);
		if (scale <= .01) {
			setExpired(true);
			if (_handler != null)
				_handler.onFinished(object);
		}
		object.setScale(scale, scale);
		width = object.getWidth();
		height = object.getHeight();
		// The offset keeps the centre fixed: with getWidth 40 and scale 0.5, offsetX = 20 - 10 =
		// 10.
		offsetX = (width / 2) - (scale * (width / 2));
		offsetY = (height / 2) - (scale * (height / 2));
		object.setOffset(offsetX, offsetY);
	}

}
