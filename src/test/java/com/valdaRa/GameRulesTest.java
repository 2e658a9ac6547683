/*
 * Steps the driving game's rules one call at a time, invoking the game thread's private update,
 * collision and spawn methods through Screen.call while the thread itself never runs. Before each
 * test the surface is sized to 480x800, and the table is filled with names n0 to n9 scoring 100
 * down to 10.
 */
package com.valdaRa;

import static com.valdaRa.Screen.call;
import static com.valdaRa.Screen.get;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The road game's rules, stepped frame by frame: the surface is sized but the game's thread is not started. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest {
	GameView game;
	GameView.GameThread thread;

	@Before
	public void size() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get().game;
		thread = game.thread;
		// Sizing the surface lays out the road and car, but with no show the thread is not
		// started.
		game.surfaceChanged(game.getHolder(), 0, Screen.W, Screen.H);
		for (int i = 0; i < 10; i++) {
			thread.scores[i] = 100 - 10 * i;
			thread.names[i] = "n" + i;
		}
	}

	Oncoming put(int lane) {
		Oncoming car = thread.oncomingCars[0];
		car.active = true;
		car.lane = lane;
		car.y = thread.car.y;
		return car;
	}

	/** Crashes with this score after a second of driving; the rank it got. */
	int rankOf(int score) throws Exception {
		thread.gameState = 0;
		thread.passed = score;
		// With exactly one second of driving, the average frame rate equals the frame count.
		thread.gameStart = System.currentTimeMillis() - 1000;
		put(thread.car.lane);
		// A single update with a car in the player's lane and at the player's y ends the drive in
		// state 1 and sets nrank.
		call(thread, "updateGame");
		assertEquals(1, thread.gameState);
		return (Integer) get(thread, "nrank");
	}

	@Test
	public void aScoreRanksAtTheFirstPlaceItBeatsAndATieDoesNot() throws Exception {
		// 101 beats 100 at place 0; 100 only ties it and ranks 1; 11 beats only the 10 at place 9;
		// 10 beats nothing and gives -1.
		assertEquals(0, rankOf(101));
		assertEquals(1, rankOf(100));
		assertEquals(9, rankOf(11));
		assertEquals(-1, rankOf(10));
	}

	@Test
	public void postingShiftsLowerPlacesDownAndTheFileReadsBack() throws Exception {
		// 95 falls between 100 and 90, so it ranks 1.
		assertEquals(1, rankOf(95));
		// The name keeps no "/", the file's separator, and reads back whole.
		thread.name = "A/nn\u00e9";
		thread.postScore();
		// Places 1 to 8 move down one, and the old last score, 10, drops out.
		assertArrayEquals(new int[] {100, 95, 90, 80, 70, 60, 50, 40, 30, 20}, thread.scores);
		assertArrayEquals(new String[] {"n0", "Ann\u00e9", "n1", "n2", "n3", "n4", "n5", "n6", "n7", "n8"}, thread.names);
		int[] scores = thread.scores.clone();
		String[] names = thread.names.clone();
		Arrays.fill(thread.scores, 0);
		Arrays.fill(thread.names, "");
		thread.loadHighScores();
		assertArrayEquals(scores, thread.scores);
		assertArrayEquals(names, thread.names);
	}

	@Test
	public void theAverageFrameRateIsReportedInItsBucket() throws Exception {
		for (int fps : new int[] {0, 20, 26, 30}) {
			// frames is set one short because the update counts one frame before the average is
			// taken, giving 0, 20, 26 and 30 frames per second.
			thread.frames = fps - 1;
			rankOf(0);
		}
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
			if (item.msg.startsWith("Frame Rate"))
				events.add(item.msg.replaceFirst(" / [^/]* / ", " / "));
		// An average of 0 logs no frame rate event; 20 falls under 25, 26 under 28, and 30 is at
		// or above 28.
		assertEquals(Arrays.asList("Frame Rate / 20 / 20", "Frame Rate <25 / Frame Rate <25 / 20", "Frame Rate / 26 / 26",
				"Frame Rate <28 / Frame Rate <28 / 26", "Frame Rate / 30 / 30", "Frame Rate >=28 / Frame Rate >=28 / 30"), events);
	}

	boolean hits(int lane) throws Exception {
		put(lane);
		return (Boolean) call(thread, "checkForCollision");
	}

	@Test
	public void duringAChangeTheCarCountsInItsLaneUntilHalfwayAndInTheNextThroughout() throws Exception {
		Car car = thread.car;
		assertTrue(car.turnLeft());
		for (int frame = 1; frame < 8; frame++) {
			car.update();
			// Moving left from lane 2, the car still hits in lane 2 for frames 1 to 3 and in lane
			// 1 from frame 1, and never in lane 3.
			assertEquals(frame < 4, hits(2));
			assertTrue(hits(1));
			assertFalse(hits(3));
		}
	}

	@Test
	public void aCarTiltedHalfwayThroughAChangeIsDrawn() throws Exception {
		Car car = thread.car;
		assertTrue(car.turnRight());
		for (int frame = 0; frame < 4; frame++)
			car.update();
		assertEquals(Math.PI / 2, car.angle, 0);
		Bitmap frame = Bitmap.createBitmap(Screen.W, Screen.H, Bitmap.Config.ARGB_8888);
		// Draw is called directly on a fresh bitmap, with the car turned by a half turn of π/2.
		call(thread, "Draw", new Canvas(frame));
		assertTrue(Screen.drawn(frame, GameActivityTest.CAR));
	}

	@Test
	public void newCarsNeverTakeTheFreeLanes() throws Exception {
		// At speed 40 cars are made often enough for the 1000 steps to spawn more than ten.
		thread.car.speed = 40;
		int spawned = 0;
		for (int frame = 0; frame < 1000; frame++) {
			call(thread, "updateOncoming");
			for (Oncoming car : thread.oncomingCars)
				if (car.active && car.y == Oncoming.start) {
					spawned++;
					assertNotEquals(get(thread, "solve"), car.lane);
					assertNotEquals(get(thread, "solve2"), car.lane);
				}
		}
		assertTrue(spawned > 10);
	}
}
