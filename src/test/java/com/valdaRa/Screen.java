package com.valdaRa;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The screen stand-in: Robolectric's SurfaceView holder hands out no canvas, so this shadow's holder
 * locks a Canvas over a 480x800 Bitmap, and each game's own thread runs and draws on it.
 */
@Implements(SurfaceView.class)
public class Screen extends ShadowSurfaceView {
	public static final int W = 480, H = 800;
	private final Holder holder = new Holder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		// The same holder is returned every time, so callbacks added to it are the ones show
		// calls.
		return holder;
	}

	public static Holder of(SurfaceView view) {
		return (Holder) view.getHolder();
	}

	public static class Holder extends FakeSurfaceHolder {
		final Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		volatile int posted;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Every lock draws over the same bitmap, so pixels from earlier frames stay until they
			// are drawn over.
			return new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// posted is written by the game's thread and read by the test's thread. That is why it
			// is volatile, and it has only the one writer.
			posted++;
		}

		/** The surface is created and sized in one go, as Android does. */
		public void show() {
			// The game loop draws under this lock, so no frame is drawn between creation and
			// sizing.
			synchronized (this) {
				for (SurfaceHolder.Callback callback : getCallbacks()) {
					callback.surfaceCreated(this);
					callback.surfaceChanged(this, PixelFormat.RGBA_8888, W, H);
				}
			}
		}

		/** Lets the game's thread post n more frames while the main looper is idled. */
		public void frames(int n) {
			int until = posted + n;
			// After 20 s, frames returns quietly. until, by contrast, throws.
			long give = System.currentTimeMillis() + 20000;
			while (posted < until && System.currentTimeMillis() < give) {
				// Idling the main looper runs work the game posts to the main thread, such as
				// showing dialogs and the Buy button.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.yield();
			}
			// One more idle handles whatever the last frame posted.
			shadowOf(Looper.getMainLooper()).idle();
		}

		/** Lets frames pass until done holds. */
		public void until(BooleanSupplier done) {
			long give = System.currentTimeMillis() + 20000;
			while (!done.getAsBoolean()) {
				if (System.currentTimeMillis() > give)
					throw new AssertionError("the game never got there");
				frames(1);
			}
		}

		/** Whether the last frame drawn whole holds a pixel of this colour (the game loop draws under this lock). */
		public boolean shows(int colour) {
			synchronized (this) {
				return drawn(frame, colour);
			}
		}
	}

	public static boolean drawn(Bitmap bitmap, int colour) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int pixel : pixels)
			if (pixel == colour)
				return true;
		return false;
	}

	/** A press at (x, y), handed to the view as Android would, through its touch listener. */
	public static void tap(android.view.View view, float x, float y) {
		// dispatchTouchEvent goes through the view's OnTouchListener, as a real touch would.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** The game's private fields and methods, for the tests' checks. */
	public static Object get(Object owner, String name) throws Exception {
		return open(owner.getClass().getDeclaredField(name)).get(owner);
	}

	public static void set(Object owner, String name, Object value) throws Exception {
		open(owner.getClass().getDeclaredField(name)).set(owner, value);
	}

	public static Object call(Object owner, String name, Object... args) throws Exception {
		// This takes the first declared method with that name. Overloads are not told apart, and
		// inherited methods are not found.
		for (Method method : owner.getClass().getDeclaredMethods())
			if (method.getName().equals(name))
				return open(method).invoke(owner, args);
		throw new NoSuchMethodException(name);
	}

	private static <T extends AccessibleObject> T open(T member) {
		member.setAccessible(true);
		return member;
	}

	/** Ends a game's thread, once its loop has been told to exit. */
	public static void end(Thread thread) throws InterruptedException {
		// interrupt wakes the loop if it is sleeping or waiting. The join is bounded, so a stuck
		// loop cannot hang the tests.
		thread.interrupt();
		thread.join(5000);
	}
}
