package com.tordabex.beads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telrora.Rokon.Menu.MenuObject;
import com.telrora.Rokon.Sprite;
import com.tordabex.beads.object.Backgrounds;
import com.tordabex.ghiscore.client.LocationHandler;
import com.tordabex.stubs.ShadowGLSurfaceView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as Android does and drives it as a player: taps on the screen, frames drawn by
 * the GL thread stand-in. The game's singletons outlive a Robolectric test, so each test starts
 * without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BeadsTestBase {

	protected BeadsActivity beads;

	@Before
	public void forgetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] { Settings.class, Sounds.class, Backgrounds.class, LocationHandler.class }) {
			Field f = c.getDeclaredField("oneAndOnly");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	protected BeadsActivity start() throws Exception {
		beads = Robolectric.buildActivity(BeadsActivity.class).setup().get();
		waitUntil(() -> beads.rokon.getMenu() == beads.mainMenu && beads.mainMenu != null);
		return beads;
	}

	protected static void frames(int n) throws Exception {
		ShadowGLSurfaceView.waitFrames(n);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitUntil(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			frames(1);
		}
	}

	/**
	 * A finger down and up at x, y of the game's virtual screen.
	 */
	protected void tap(float x, float y) throws Exception {
		View view = surfaceView();
		float px = x * view.getWidth() / beads.rokon.getWidth();
		float py = y * view.getHeight() / beads.rokon.getHeight();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
		frames(3);
	}

	protected void tap(MenuObject object) throws Exception {
		Sprite s = object.getSprite();
		tap(s.getX() + s.getWidth() / 2, s.getY() + s.getHeight() / 2);
	}

	protected View surfaceView() {
		return ((ViewGroup) beads.findViewById(android.R.id.content)).getChildAt(0) instanceof ViewGroup
				? ((ViewGroup) ((ViewGroup) beads.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)
				: null;
	}

	protected View adSlot() {
		return ((ViewGroup) ((ViewGroup) beads.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}
}
