/*
 * Fades a sprite's alpha from 1 to 0 over time milliseconds, starting delay milliseconds after
 * construction. At the end it expires, optionally marks the sprite for removal and calls the
 * handler.
 */
package com.tordabex.beads;

import com.telrora.Rokon.Handlers.BasicHandler;
import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.SpriteModifier;

public class FadeOut extends SpriteModifier {

	int time;
	BasicHandler handler;
	boolean removeAfterFade;
	long startTime;
	int delay;
	
	public FadeOut(int time, boolean removeAfterFade, BasicHandler handler, int delay) {
		this.time = time;
		this.handler = handler;
		this.removeAfterFade = removeAfterFade;
		this.startTime = Rokon.time;
		this.delay = delay;
	}

	@Override
	public void onUpdate(Sprite sprite) {
		int timeDiff = (int)(Rokon.time - startTime);
		if (timeDiff >= delay) { 
			timeDiff = timeDiff - delay;
			// Clamping lets alpha reach exactly 0, which the expiry check needs. Example: time
			// 300, delay 100 and 250 ms elapsed give 1 - 150/300 = 0.5.
			if (timeDiff > time)
				timeDiff = time;
			float alpha = 1f - (float)timeDiff / time;
			sprite.setAlpha(alpha);
			if (alpha == 0) {
				setExpired(true);
				if (removeAfterFade)
					sprite.markForRemoval();
				if (handler != null)
					handler.onFinished(sprite);
			}
		}
	}

}
