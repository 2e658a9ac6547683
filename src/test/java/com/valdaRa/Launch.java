/*
 * Runs the activity named by the activity system property, StackUp by default, on Screen's bitmap
 * surface for about six seconds and saves the last frame as a PNG under target. It finds the
 * activity's game field, and the view's thread and exit fields, by reflection, so any activity
 * with those members can be run this way.
 */
package com.valdaRa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the game named by -Dactivity (StackUp or GameActivity) under Robolectric on the
 * screen stand-in for a few seconds and saves its last frame as target/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void run() throws Exception {
		String name = System.getProperty("activity", "StackUp");
		Activity activity = Robolectric.buildActivity(Class.forName("com.valdaRa." + name).asSubclass(Activity.class)).setup().get();
		// game is looked up among the activity class's own fields, while thread and exit are found
		// with getField and so must be public.
		SurfaceView game = (SurfaceView) activity.getClass().getDeclaredField("game").get(activity);
		Thread thread = (Thread) game.getClass().getField("thread").get(game);
		Screen.Holder screen = Screen.of(game);
		screen.show();
		long until = System.currentTimeMillis() + 6000;
		// Frames are stepped one at a time until the six seconds run out, however many the thread
		// manages.
		while (System.currentTimeMillis() < until)
			screen.frames(1);
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			synchronized (screen) {
				// Compressing under the lock keeps the loop from drawing while the bitmap is
				// copied out.
				screen.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		thread.getClass().getField("exit").setBoolean(thread, true);
		// exit must be set first, because end only interrupts and joins.
		Screen.end(thread);
		System.out.println("Saved target/" + name + ".png after " + screen.posted + " frames");
	}
}
