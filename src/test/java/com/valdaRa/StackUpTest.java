/*
 * Runs the StackUp game's thread over Screen's bitmap surface and checks a 7 wide, 15 high grid
 * onto which a sliding piece is dropped, row by row. Tests change the thread's private fields with
 * Screen.set inside synchronized(screen), so the loop sees them all at once, then step frames and
 * read the fields back under the same lock. The controller is kept so that pause can be driven.
 * The demo-end dialog, the market intent, and the loop stopping on pause, lost focus and Back are
 * checked too.
 */
package com.valdaRa;

import static com.valdaRa.Screen.get;
import static com.valdaRa.Screen.set;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StackUpTest {
	ActivityController<StackUp> controller;
	StackUp activity;
	stackView.GameThread thread;
	Screen.Holder screen;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(StackUp.class).setup();
		activity = controller.get();
		thread = activity.game.thread;
		screen = Screen.of(activity.game);
		screen.show();
		screen.frames(2);
	}

	@After
	public void stop() throws Exception {
		thread.exit = true;
		Screen.end(thread);
	}

	int field(String name) throws Exception {
		return (Integer) get(thread, name);
	}

	boolean[][] blocks() throws Exception {
		return (boolean[][]) get(thread, "blocks");
	}

	@Test
	public void startsFullScreenUnderTheInstructionsWithThePieceSlidingAlongTheBottom() throws Exception {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The instructions dialog is already showing once setup returns.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("The point of Stack Up"));
		assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		int x = field("xPos");
		screen.frames(20);
		synchronized (screen) {
			assertNotEquals(x, field("xPos"));
			assertEquals(3, field("blockWidth"));
			assertEquals(0, field("yPos"));
			// Every cell of the 7 x 15 grid is drawn, the piece's cells bright in the bottom row.
			int step = field("gridSize") + field("gridSpace"), half = field("gridSize") / 2, lit = 0;
			for (int i = 0; i < 7; i++)
				for (int j = 0; j < 15; j++) {
					int pixel = screen.frame.getPixel(field("xOff") + i * step + half, field("yOff") + j * step + half);
					assertNotEquals(Color.BLACK, pixel);
					if (Color.green(pixel) > 200)
						lit += j == 14 ? 1 : 100;
				}
			// The piece is three wide but clipped at the right edge, so xPos 5 shows 2 cells and
			// xPos 6 shows 1.
			assertEquals(Math.min(3, 7 - field("xPos")), lit);
		}
	}

	@Test
	public void aTapOrSpaceDropsThePieceAndCellsOverNothingFallAway() throws Exception {
		synchronized (screen) {
			set(thread, "xPos", -1);
			// With xPos -1 the piece's first cell is off the grid; the tap runs under the lock, so
			// no frame sees part of the change.
			Screen.tap(activity.game, 10, 10);
		}
		screen.frames(2);
		synchronized (screen) {
			// The cell off the grid fell away; the other two landed on the floor.
			assertTrue(blocks()[0][14] && blocks()[1][14]);
			// The surviving two cells become the next piece, on row 1.
			assertEquals(2, field("blockWidth"));
			assertEquals(1, field("yPos"));
			assertTrue(field("xPos") >= -1 && field("xPos") <= 6);
			set(thread, "xPos", 1);
			// Space drops the piece just as a tap does.
			activity.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
		}
		screen.frames(2);
		// blocks is indexed [column][row], with row 14 the bottom, so the piece on row 1 lands in
		// row 13.
		synchronized (screen) {
			// Column 2 had nothing under it.
			assertTrue(blocks()[1][13]);
			assertFalse(blocks()[2][13]);
			assertEquals(1, field("blockWidth"));
			set(thread, "xPos", 5);
			// At xPos 5 the piece lies over columns with nothing below, since the stack covers
			// only column 1.
			Screen.tap(activity.game, 10, 10);
		}
		screen.frames(2);
		synchronized (screen) {
			// A piece that loses every cell starts the game over.
			assertEquals(0, field("yPos"));
			assertEquals(3, field("blockWidth"));
			assertFalse(blocks()[0][14]);
		}
	}

	@Test
	public void eachRowHasItsWidthStepAndFrameRate() throws Exception {
		// Setting only yPos makes the next frame apply that row's width and rate.
		synchronized (screen) {
			set(thread, "yPos", 3);
		}
		screen.frames(2);
		synchronized (screen) {
			assertEquals(2, field("blockWidth"));
			// frameDurationMs is 1000 over the row's rate in whole milliseconds: 1000 / 45 = 22.
			assertEquals(1000 / 45, field("frameDurationMs"));
			set(thread, "yPos", 7);
			set(thread, "xPos", 3);
		}
		// Thirty frames fall far short of the 100000 that row 7 needs for one step.
		screen.frames(30);
		synchronized (screen) {
			assertEquals(1, field("blockWidth"));
			assertEquals(1000 / 40, field("frameDurationMs"));
			// Row 7 steps once every 100000 frames.
			assertEquals(3, field("xPos"));
		}
	}

	@Test
	public void aFrameBeforeTheSurfaceIsSizedLeavesTheLoopRunning() throws Exception {
		// This second view gets a frame posted before its surface is sized, and its loop must
		// still be alive afterwards.
		stackView view = new stackView(activity);
		Screen.Holder early = Screen.of(view);
		view.surfaceCreated(early);
		early.frames(1);
		view.surfaceChanged(early, 0, Screen.W, Screen.H);
		early.frames(1);
		assertTrue(view.thread.isAlive());
		view.thread.exit = true;
		Screen.end(view.thread);
	}

	AlertDialog landOnRowSeven() throws Exception {
		synchronized (screen) {
			set(thread, "yPos", 6);
			set(thread, "xPos", 3);
			set(thread, "blockWidth", 1);
			// yPos 6 lands in row 8, so a cell at row 9 under column 3 holds up the one-cell
			// piece, and reaching row 7 ends the demo.
			blocks()[3][9] = true;
			Screen.tap(activity.game, 10, 10);
		}
		screen.frames(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This is as far as the demo goes!"));
		return dialog;
	}

	@Test
	public void theDemoEndsOnRowSevenAndOffersTheFullGame() throws Exception {
		landOnRowSeven().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent go = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, go.getAction());
		// The store page is for a fixed package, not this app's own.
		assertEquals("market://details?id=com.pixenigma.StackUp", go.getDataString());
		// Each dialog button ends the activity, whichever is pressed.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void notNowClosesWithoutTheMarket() throws Exception {
		AlertDialog dialog = landOnRowSeven();
		assertEquals("Take Me There!", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	void assertStops() throws Exception {
		long give = System.currentTimeMillis() + 5000;
		// The loop is counted as stopped once its thread sits in a timed wait and posts no frame
		// for 200 ms.
		while (thread.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < give)
			Thread.sleep(5);
		int posted = screen.posted;
		Thread.sleep(200);
		assertEquals(posted, screen.posted);
	}

	@Test
	public void pauseOrLostFocusStopsTheLoopFocusResumesItBackCloses() throws Exception {
		// The controller drives onPause through the activity's lifecycle.
		controller.pause();
		assertStops();
		activity.game.onWindowFocusChanged(true);
		screen.frames(3);
		activity.game.onWindowFocusChanged(false);
		assertStops();
		activity.game.onWindowFocusChanged(true);
		screen.frames(3);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void alertShowsAShortToast() {
		// alert shows its text as a short toast.
		activity.alert("Placed!");
		assertEquals("Placed!", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}
}
