// Stand-in for the old Facebook Android SDK (a sign-in service), no network: requests are kept in posts.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class AsyncFacebookRunner {
	public static final List<Post> posts = new ArrayList<Post>();

	public AsyncFacebookRunner(Facebook fb) {
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener) {
		posts.add(new Post(graphPath, new Bundle(parameters), httpMethod));
		// Answers at once on this thread with a made-up id; the SDK runs the Graph request on a
		// background thread.
		listener.onComplete("{\"id\":\"" + posts.size() + "\"}");
	}

	public static class Post {
		public final String path;
		public final Bundle params;
		public final String method;

		Post(String path, Bundle params, String method) {
			this.path = path;
			this.params = params;
			this.method = method;
		}
	}

	public static interface RequestListener {
		public void onComplete(String response);

		public void onFacebookError(FacebookError e);

		public void onFileNotFoundException(FileNotFoundException e);

		public void onIOException(IOException e);

		public void onMalformedURLException(MalformedURLException e);
	}
}
