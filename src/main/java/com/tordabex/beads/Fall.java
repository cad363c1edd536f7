/*
 * Moves a sprite vertically from where it was at construction toward a target, with an offset that
 * grows with the square of elapsed Rokon.time. Once that distance is covered it places the sprite
 * at the target, expires itself and notifies the optional handler.
 */
package com.tordabex.beads;

import com.telrora.Rokon.Handlers.BasicHandler;
import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.SpriteModifier;

public class Fall extends SpriteModifier { 
	long startTime;
	float toY;
	float toX;
	float fromX;
	float fromY;
	int gravity;
	BasicHandler handler;
	
	public Fall(Sprite sprite, float toX, float toY, int gravity, BasicHandler handler) {
		this.gravity = gravity;
		this.handler = handler;
		startTime = Rokon.time;
		this.toY = toY;
		this.toX = toX;
		fromX = sprite.getX();
		fromY = sprite.getY();
	}
	
	@Override
	public void onUpdate(Sprite sprite) {
		long timeDiff = Rokon.time - startTime;
		// The long product is divided as a float, and the sign of gravity sets the direction. For
		// example, 1000 time units with gravity 2 give 1000*1000/100000*2 = 20.
		float offsetY = timeDiff*timeDiff/100000.0F * gravity;
		// Only the vertical distance ends the fall: x stays at fromX during the fall and jumps to
		// toX at the end.
		if ( Math.abs(offsetY) >= Math.abs( fromY - toY ) ) {
			//reached end, stop the fall
			sprite.setXY(toX, toY);
			sprite.setOffset(0, 0);
			setExpired(true);
			if( handler != null )
				handler.onFinished(sprite);
		}
		else
			sprite.setXY(fromX, fromY + offsetY );
	}
}
