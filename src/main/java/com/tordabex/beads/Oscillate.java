/*
 * Bounces a sprite's vertical offset along a cosine whose amplitude is multiplied by the damping
 * factor on every update. When the amplitude falls below 1, it zeroes the offset, expires and
 * notifies the optional handler.
 */
package com.tordabex.beads;

import com.telrora.Rokon.Handlers.BasicHandler;
import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.SpriteModifier;

public class Oscillate extends SpriteModifier {
	long startTime;
	BasicHandler handler;
	float maxOffsetX;
	float maxOffsetY;
	float damping;
	int roundTime;
	
	public Oscillate( float offsetX, float offsetY, int roundTime, BasicHandler handler) {
		// The default damping is 0.7.
		this(offsetX,offsetY,roundTime,0.7f,handler);
	}
	
	public Oscillate( float offsetX, float offsetY, int roundTime, float damping, BasicHandler handler) {
		maxOffsetX = offsetX;
		maxOffsetY = offsetY;
		startTime = Rokon.time;
		this.handler = handler;
		this.damping = damping;
		this.roundTime = roundTime;
	}
	
	@Override
	public void onUpdate(Sprite sprite) {
		// Elapsed rounds. For example, 250 elapsed over a roundTime of 1000 gives 0.25, and
		// cos(pi/2) gives offset 0.
		float timeQ = ((float)(Rokon.time-startTime))/roundTime;
		float offsetY = maxOffsetY * (float)Math.cos(2 * Math.PI * timeQ);
		// Decay happens per call, not per unit of time. Amplitude 10 at 0.7 falls below 1 after 7
		// updates.
		maxOffsetY = maxOffsetY * damping;
		sprite.setOffset(0, offsetY );
		if ( Math.abs(maxOffsetY) < 1.0f ) {
			//oscillation has died out, stop it
			sprite.setOffset(0, 0);
			setExpired(true);
			if( handler != null )
				handler.onFinished(sprite);
		} 
	}
}
