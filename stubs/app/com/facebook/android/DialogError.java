// Stand-in for the old Facebook Android SDK (a sign-in service), no network.
package com.facebook.android;

public class DialogError extends Exception {
	/**
	 * The SDK's DialogError also takes an error code and failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
