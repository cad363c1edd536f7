/*
 * Blends a sprite's colour linearly from its colour at construction to a target RGBA over
 * fadeTime, then sets the target exactly and expires.
 */
package com.tordabex.beads;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.SpriteModifier;

public class FadeToColor extends SpriteModifier {

	long startTime;
	long fadeTime;
	int fromR, fromG, fromB, fromA;
	int toR, toG, toB, toA;
	
	public FadeToColor(Sprite sprite, int r, int g, int b, int a, long time) {
		this.toR = r;
		this.toB = b;
		this.toG = g;
		this.toA = a;
		this.fromR = sprite.getRedInt();
		this.fromG = sprite.getGreenInt();
		this.fromB = sprite.getBlueInt();
		this.fromA = sprite.getAlphaInt();
		this.fadeTime = time;
		this.startTime = Rokon.time;
	}
	
	@Override
	public void onUpdate(Sprite sprite) {
		long timeElapsed = (Rokon.time - startTime);
		// The >= test makes the last step land exactly on the target even when a frame overshoots.
		// It also means a fadeTime of 0 never reaches the division below.
		if (timeElapsed >= fadeTime) {
			sprite.setColorInt(toR, toG, toB, toA);
			setExpired(true);
		} else {
			// Multiplying before dividing in long arithmetic keeps precision. Example: from 0 to
			// 255 over 1000 ms, with 400 ms elapsed, gives 255*400/1000 = 102.
			int r = (int)(fromR + (toR - fromR) * timeElapsed / fadeTime);
			int g = (int)(fromG + (toG - fromG) * timeElapsed / fadeTime);
			int b = (int)(fromB + (toB - fromB) * timeElapsed / fadeTime);
			int a = (int)(fromA + (toA - fromA) * timeElapsed / fadeTime);
			sprite.setColorInt(r, g, b, a);
		}
	}

}
