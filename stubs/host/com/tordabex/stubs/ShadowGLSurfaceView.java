// Stand-in for the device's GL thread and driver: under Robolectric no GL surface is ever made, so
// GLSurfaceView would never call its renderer. This shadow (registered in robolectric.properties)
// runs one thread per view: once the view is in a window it calls onSurfaceCreated and
// onSurfaceChanged, then about every 16 ms runs the queued events and onDrawFrame, with a GL10 that
// draws nothing and answers zeros (only glGen* hands out names). onPause stops it, onResume starts it
// again with a new surface, and so do detaching from and attaching to the window.
package com.tordabex.stubs;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

	private static int names;
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
		if (args != null && args.length == 3 && args[1] instanceof int[]
				&& method.getName().startsWith("glGen")) {
			for (int i = 0; i < (Integer) args[0]; i++) {
				((int[]) args[1])[(Integer) args[2] + i] = ++names;
			}
		}
		// GL10 and GL11 return only int, boolean or String
		Class<?> type = method.getReturnType();
		return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
	});

	private static volatile ShadowGLSurfaceView last;

	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private final ArrayDeque<Runnable> events = new ArrayDeque<Runnable>();
	private volatile Thread thread;
	private boolean paused;
	private volatile long frames;
	private volatile Throwable failure;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		last = this;
		start();
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		synchronized (events) {
			events.add(r);
		}
	}

	@Implementation
	protected void onPause() {
		paused = true;
		stop();
	}

	@Implementation
	protected void onResume() {
		paused = false;
		start();
	}

	@Implementation
	protected void onAttachedToWindow() {
		// Robolectric's ShadowSurfaceView makes SurfaceView's own onAttachedToWindow do nothing.
		if (!paused) {
			start();
		}
	}

	@Implementation
	protected void onDetachedFromWindow() {
		stop();
		reflector(GLSurfaceViewReflector.class, view).onDetachedFromWindow();
	}

	/**
	 * For tests, on the main thread: runs the main looper, its clock kept in step with real time,
	 * until the GL thread of the view given a renderer last has drawn n more frames.
	 */
	public static void waitFrames(int n) throws InterruptedException {
		ShadowGLSurfaceView s = last;
		if (s == null) {
			throw new AssertionError("no GLSurfaceView has a renderer");
		}
		long end = s.frames + n;
		long before = System.currentTimeMillis();
		long deadline = before + 60000;
		while (s.frames < end) {
			if (s.failure != null) {
				throw new AssertionError("GL thread failed", s.failure);
			}
			long now = System.currentTimeMillis();
			if (now > deadline) {
				throw new AssertionError("no frame drawn in 60 s");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - before));
			before = now;
			Thread.sleep(5);
		}
	}

	@SuppressWarnings("deprecation")
	private void start() {
		if (renderer == null || thread != null) {
			return;
		}
		Application app = RuntimeEnvironment.application;
		Thread t = new Thread(() -> run(app), "GLThread");
		t.setDaemon(true);
		thread = t;
		t.start();
	}

	private void stop() {
		Thread t = thread;
		thread = null;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	// Ends when stopped, or when the test that started it is over (Robolectric has a new application).
	@SuppressWarnings("deprecation")
	private boolean live(Application app) {
		return thread == Thread.currentThread() && RuntimeEnvironment.application == app;
	}

	private void run(Application app) {
		try {
			while (live(app) && !view.isAttachedToWindow()) {
				Thread.sleep(5);
			}
			if (!live(app)) {
				return;
			}
			int width = view.getWidth();
			int height = view.getHeight();
			if (width == 0 || height == 0) {
				DisplayMetrics dm = view.getResources().getDisplayMetrics();
				width = dm.widthPixels;
				height = dm.heightPixels;
			}
			// The renderer is given null for the EGLConfig, whereas GLSurfaceView passes the
			// config it chose for the surface.
			renderer.onSurfaceCreated(GL, null);
			renderer.onSurfaceChanged(GL, width, height);
			while (live(app)) {
				Runnable r;
				while ((r = next()) != null) {
					r.run();
				}
				renderer.onDrawFrame(GL);
				frames++;
				Thread.sleep(16);
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (RuntimeException | Error e) {
			failure = e;
			throw e;
		}
	}

	private Runnable next() {
		synchronized (events) {
			return events.poll();
		}
	}

	@ForType(GLSurfaceView.class)
	interface GLSurfaceViewReflector {
		@Direct
		void onDetachedFromWindow();
	}
}
