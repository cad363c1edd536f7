// Stand-in for the old Facebook Android SDK (a sign-in service), no network: authorize signs in at once.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

public class Facebook {
	private boolean sessionValid;

	public boolean isSessionValid() {
		return sessionValid;
	}

	public void authorize(Context context, String appId, String[] permissions, DialogListener listener) {
		// Signs in at once with no dialog, unlike the SDK's authorize.
		sessionValid = true;
		listener.onComplete(new Bundle());
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
