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
	 * One shared runnable is reused for every touch, so only the event stored last is passed to
	 * the renderer on the GL thread when it runs.
	 */
	class MyRunnable implements Runnable {
		MotionEvent e;
		
		void setEvent(MotionEvent event) {
			e = event;
		}
		
		@Override
		public void run() {
			renderer.onTouchEvent(e);

		}
		
	}
	
	MyRunnable queuedRunner = new MyRunnable();
	
    @Override 
    public boolean onTouchEvent(final MotionEvent event) {  
  
    	Log.d("surfaceview Action:", event.getAction() + ";");
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		try{
	    		queuedRunner.setEvent(event);
	    		queueEvent(queuedRunner);
	    		// Holds the UI thread for 100 ms after queuing a down event before the shared
	    		// runnable can be given another event.
	    		Thread.sleep(100);    		
    		} catch ( InterruptedException ie ){
    		  ie.printStackTrace();
    		}
    	}
    	else
    		queueEvent(new Runnable() {
    			
    			@Override
    			public void run() {
    				queuedRunner.setEvent(event);
    				queueEvent(queuedRunner);
    			}
    		});
        // Returning true for the down event is what makes Android deliver the following move and
        // up events to this view.
        return true; 
    } 
	
}
