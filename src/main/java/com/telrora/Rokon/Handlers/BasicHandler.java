/*
 * Grow and SlideIn call onFinished with their sprite once, on the GL thread, during the frame in
 * which they expire.
 */
package com.telrora.Rokon.Handlers;

/**
 * Told when something a sprite does (a modifier, a slide) is over. Override either form; the one
 * with the object calls the plain one unless it is overridden.
 */
public class BasicHandler {

	public void onFinished() {
	}

	public void onFinished(Object obj) {
		onFinished();
	}
}
