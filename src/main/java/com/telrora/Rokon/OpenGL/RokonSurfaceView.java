package com.telrora.Rokon.OpenGL;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

public class RokonSurfaceView extends GLSurfaceView {

	RokonRenderer renderer;

	public RokonSurfaceView(Context context) {
		super(context);
		renderer = new RokonRenderer();
		// GLSurfaceView accepts only one setRenderer call per view, so the renderer is created and
		// attached here once.
		setRenderer(renderer);
	}
	
	/**
	 * Passes one touch to the renderer on the GL thread. Each touch gets its own runnable and its
	 * own copy of the event, as the framework recycles the event once onTouchEvent returns.
	 */
	class TouchRunnable implements Runnable {
		MotionEvent e;
		
		void setEvent(MotionEvent event) {
			e = event;
		}
		
		@Override
		public void run() {
			renderer.onTouchEvent(e);

		}
		
	}
	
    @Override 
    public boolean onTouchEvent(final MotionEvent event) {  
  
    	Log.d("surfaceview Action:", event.getAction() + ";");
    	final TouchRunnable queuedRunner = new TouchRunnable();
    	queuedRunner.setEvent(MotionEvent.obtain(event));
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		try{
	    		queueEvent(queuedRunner);
	    		// Holds the UI thread for 100 ms after queuing a down event.
	    		Thread.sleep(100);    		
    		} catch ( InterruptedException ie ){
    		  ie.printStackTrace();
    		}
    	}
    	else
    		queueEvent(new Runnable() {
    			
    			@Override
    			public void run() {
    				queueEvent(queuedRunner);
    			}
    		});
        // Returning true for the down event is what makes Android deliver the following move and
        // up events to this view.
        return true; 
    } 
	
}
