/*
 * Base activity for a game. onCreate forwards to the no-argument onCreate, in which the game calls
 * createEngine. That call builds the Rokon engine, the audio singleton and the GL view with an ad
 * slot over its bottom edge. The renderer then calls onLoad once on a worker thread,
 * onLoadComplete on the GL thread, and onGameLoop every unpaused frame. Touches arrive as
 * onHotspotTouchDown and onTouchDown.
 */
package com.telrora.Rokon;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrora.Rokon.OpenGL.RokonSurfaceView;

/**
 * An activity that runs the engine. The game builds it in onCreate() through createEngine and
 * gets the hooks below from the renderer.
 */
public class RokonActivity extends Activity {

	public Rokon rokon;
	private RokonSurfaceView surfaceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreate();
	}

	public void onCreate() {
	}

	/**
	 * Makes the engine with a virtual screen of width by height, showing the splash image until
	 * loading is done, and the GL view with the ad slot below it as the content.
	 */
	public void createEngine(String splashAsset, int width, int height, boolean landscape) {
		// The orientation is locked, so the virtual screen keeps its aspect.
		setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// There is no ad network: the slot is a plain view.
		TextView adView = new TextView(this);
		adView.setText("Ad");
		adView.setGravity(Gravity.CENTER);
		adView.setBackgroundColor(Color.DKGRAY);
		adView.setTextColor(Color.WHITE);
		adView.setVisibility(View.GONE);
		// The engine comes before the audio and the surface view, so that Rokon.getRokon() is set
		// for anything built after it.
		rokon = new Rokon(this, splashAsset, width, height, adView);
		RokonAudio.singleton = new RokonAudio(this);
		surfaceView = new RokonSurfaceView(this);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(surfaceView);
		// The frame layout stacks the ad slot over the GL view, full width at the bottom.
		layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(layout);
	}

	public void onLoad() {
	}

	public void onLoadComplete() {
	}

	public void onGameLoop() {
	}

	public void onTouchDown(int x, int y, boolean hotspot) {
	}

	public void onHotspotTouchDown(Hotspot hotspot) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Does nothing if createEngine was never called.
		if (rokon != null) {
			rokon.pause();
			// onResume does not unpause; the engine stays paused until rokon.unpause() is called.
			surfaceView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (surfaceView != null) {
			surfaceView.onResume();
		}
	}
}
