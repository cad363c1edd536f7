/*
 * Posts a story to the signed-in user's Facebook feed. postMessage posts at once when the session
 * is valid. Otherwise it starts authorization, and a LoginDialogListener keeps the story's fields
 * and posts them once login completes. The post is sent by AsyncFacebookRunner as a POST to
 * me/feed, and its result only goes to PostFeedRequestListener, which logs it. Login and post
 * failures are only logged and are never reported to the caller, and a cancelled login silently
 * drops the post.
 */
package com.tordabex.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class SimpleFacebookPoster {
	private Context _ctx;
	private String _appId;
	/**
	 * The permission that login requests so the app may publish to the feed.
	 */
	private final static String[] PERMISSIONS = new String[] { "publish_stream" };
	private Facebook _facebook;
	private AsyncFacebookRunner _asyncRunner;
	
	public SimpleFacebookPoster(Context activity, String appId) {
		_ctx = activity;
    	_appId = appId;
    	
    	_facebook = new Facebook();
    	_asyncRunner = new AsyncFacebookRunner(_facebook);
	}
	
	public void postMessage(String msg, String imgUrl, String linkTxt, String linkUrl, String caption, String description) {
		if (_facebook.isSessionValid()) {
			doPostMessage(msg, imgUrl, linkTxt, linkUrl, caption, description);
        } else {
        	_facebook.authorize(_ctx, _appId, PERMISSIONS, new LoginDialogListener(msg, imgUrl, linkTxt, linkUrl, caption, description));
        }
	}
	
    /**
     * Null arguments are left out of the request rather than sent as empty fields, so every field
     * is optional.
     */
    private void doPostMessage(String msg, String imgUrl, String linkTxt, String linkUrl, String caption, String description) {
    	Bundle params = new Bundle();
    	if (msg != null) params.putString("message", msg);
    	if (imgUrl != null) params.putString("picture", imgUrl);
    	if (linkTxt != null) params.putString("name", linkTxt);
    	if (linkUrl != null) params.putString("link", linkUrl);
    	if (caption != null) params.putString("caption", caption);
    	if (description != null) params.putString("description", description);

		// This call returns at once; success or failure arrives later on PostFeedRequestListener.
		_asyncRunner.request("me/feed", params, "POST", new PostFeedRequestListener());
    }
    
    /**
     * Carries the post's arguments across the login dialog, because authorize only hands back a
     * Bundle of login values.
     */
    class LoginDialogListener implements Facebook.DialogListener {
    	public LoginDialogListener(String msgToPost, String imgUrl, String linkTxt, String linkUrl, String caption, String description) {
    		_msgToPost = msgToPost;
    		_imgUrl = imgUrl;
    		_linkTxt = linkTxt;
    		_linkUrl = linkUrl;
    		_caption = caption;
    		_description = description;
    	}
    	
    	String _msgToPost;
    	private String _imgUrl;
    	private String _linkTxt;
    	private String _linkUrl;
    	private String _caption;
    	private String _description;
    	
		/**
		 * Login succeeded, so the stored post is sent now. The login values are not used.
		 */
		public void onComplete(Bundle values) {
			doPostMessage(_msgToPost, _imgUrl, _linkTxt, _linkUrl, _caption, _description);
		}

		/**
		 * On any login failure or cancel the post is dropped, with only a debug log.
		 */
		public void onFacebookError(FacebookError e) {
			Log.d("SimpleFaceookPoster.LoginDialogListener","onFacebookError(): " + e.getMessage());
		}

		public void onError(DialogError e) {
			Log.d("SimpleFaceookPoster.LoginDialogListener","onError(): " + e.getMessage());
		}

		public void onCancel() {
			Log.d("SimpleFaceookPoster.LoginDialogListener","cancel()");
		}
    }
    
    /**
     * Receives the outcome of the feed POST. Every outcome, success included, is only logged.
     */
    class PostFeedRequestListener implements AsyncFacebookRunner.RequestListener {
    	public void onComplete(String response) {
    		Log.d("SimpleFaceookPoster.PostFeedRequestListener","onComplete()");
    	}

		public void onFacebookError(FacebookError e) {
			Log.d("SimpleFaceookPoster.PostFeedRequestListener","onFacebookError(): " + e.getMessage());
		}

		public void onFileNotFoundException(FileNotFoundException e) {
			Log.d("SimpleFaceookPoster.PostFeedRequestListener","onFileNotFoundException(): " + e.getMessage());
		}

		public void onIOException(IOException e) {
			Log.d("SimpleFaceookPoster.PostFeedRequestListener","onIOException(): " + e.getMessage());
		}

		public void onMalformedURLException(MalformedURLException e) {
			Log.d("SimpleFaceookPoster.PostFeedRequestListener","onMalformedURLException(): " + e.getMessage());
		}
    }
}
