// Stand-in for the old Facebook Android SDK (a sign-in service), no network.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	/**
	 * The SDK's FacebookError also has a constructor with error type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
