package com.telrora.Rokon.SpriteModifiers;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.SpriteModifier;

/**
 * Blinks the sprite: it fades out and back in the given number of times, each blink lasting the
 * given time, and ends fully visible.
 */
public class Fade extends SpriteModifier {

	private int _time;
	private int _times;
	private boolean _removeAfterFade;
	/**
	 * Game time at construction; the first blink starts here, not at the first update.
	 */
	private long _startTime;

	public Fade(int time, int times, boolean removeAfterFade) {
		this._time = time;
		this._times = times;
		this._removeAfterFade = removeAfterFade;
		this._startTime = Rokon.getTime();
	}

	@Override
	public void onUpdate(Sprite sprite) {
		long timeDiff = Rokon.getTime() - _startTime;
		// With time 400 and times 3, the blinking ends at 1200 ms.
		if (timeDiff >= (long)_time * _times) {
			sprite.setAlpha(1);
			setExpired(true);
			// As in FadeOut, the flag takes the sprite off the scene once the blinking is over.
			if (_removeAfterFade)
				sprite.markForRemoval();
		} else {
			// Within a blink the alpha goes 1 -> 0 -> 1: 1 at its start, 0 at its middle.
			float phase = (float)(timeDiff % _time) / _time;
			// At 500 ms, phase 0.25 gives alpha 0.5; at 600 ms, phase 0.5 gives alpha 0; at 700
			// ms, alpha is 0.5 again.
			sprite.setAlpha(Math.abs(1 - 2 * phase));
		}
	}

}
