/*
 * Runs the whole driving game on its own thread over Screen's 480x800 bitmap surface, steps frames
 * through the holder and reads pixels of the last frame to check what is drawn. Each test builds
 * the activity and shows the surface so the thread starts, and the thread is stopped afterwards
 * through its exit flag. State is read from public thread fields, from private ones through
 * Screen.get, and from the score file "data" in the app's files directory. Fields that the running
 * loop also touches are changed inside synchronized(screen), the lock the loop draws under.
 */
package com.valdaRa;

import static com.valdaRa.Screen.get;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
	// Colours of the placeholder art.
	static final int GRASS = 0xff1e5e1e, ROAD = 0xff505050, CAR = 0xff2060e0, DIGIT0 = 0xff303070,
			DIGIT1 = 0xff703030, DIGIT3 = 0xff705030, RANK = 0xff5a2a7a, NO = 0xff6a1a1a, POST = 0xff8a5a0a,
			HIGH_SCORES = 0xff1a5a9a, PLAY_AGAIN = 0xff2a6a2a, PAUSED = 0xff4a4a8a;
	GameActivity activity;
	GameView.GameThread thread;
	Screen.Holder screen;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		thread = activity.game.thread;
		screen = Screen.of(activity.game);
		screen.show();
		// Two frames let a complete frame reach the bitmap before any test reads it.
		screen.frames(2);
	}

	@After
	public void stop() throws Exception {
		thread.exit = true;
		Screen.end(thread);
	}

	String data() throws Exception {
		// The bytes are decoded in the platform's default charset.
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), "data").toPath()));
	}

	void key(int code) {
		// Going through onKeyDown rather than the thread means the activity's own Back handling
		// runs too.
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** Drives into a car put in the player's lane and lets the menu come to rest. */
	void crash(int score) {
		// The average frame rate divides by whole seconds of driving.
		screen.until(() -> System.currentTimeMillis() - thread.gameStart > 1100);
		// The hit car is placed in the player's lane and at the player's y under the draw lock, so
		// the next update finds a collision.
		synchronized (screen) {
			thread.passed = score;
			Oncoming hit = thread.oncomingCars[0];
			hit.active = true;
			hit.lane = thread.car.lane;
			hit.y = thread.car.y;
		}
		// The check is >= 2 because a score that ranks nowhere goes straight to state 3; the two
		// extra frames let the settled menu reach the bitmap.
		screen.until(() -> thread.gameState >= 2);
		screen.frames(2);
	}

	@Test
	public void startsOnTheRoadWithScoreZeroAndAnEmptyTableWritten() throws Exception {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(View.INVISIBLE, activity.buyFullNOW.getVisibility());
		// Each of the ten places is written as name "/" score "/", so an empty name with score 0
		// gives "/0/".
		assertEquals("/0/".repeat(10), data());
		synchronized (screen) {
			Bitmap frame = screen.frame;
			// x 20 lies left of the road and x 125 on it.
			assertEquals(GRASS, frame.getPixel(20, 300));
			assertEquals(ROAD, frame.getPixel(125, 300));
			// car.x is the car's centre in pixels, and 60 pixels below yS lies inside its body.
			assertEquals(CAR, frame.getPixel(thread.car.x, thread.car.yS + 60));
			// The first lane line, drawn yellow over the road.
			boolean line = false;
			for (int y = 0; y < Screen.H; y++)
				line |= Color.red(frame.getPixel(180, y)) > 120 && Color.blue(frame.getPixel(180, y)) < 60;
			assertTrue(line);
			assertTrue(screen.shows(DIGIT0));
		}
		assertEquals(0, thread.passed);
	}

	@Test
	public void aTapOnEachHalfMovesOneLaneThatWayAndWaitsAtTheEdge() throws Exception {
		Car car = thread.car;
		assertEquals(2, car.lane);
		for (int lane = 1; lane >= 0; lane--) {
			// x 100 falls in the left half of the 480 wide screen; each pass waits for the change
			// to start and then to end in the next lane.
			Screen.tap(activity.game, 100, 400);
			screen.until(() -> car.turning == -1);
			int goal = lane;
			screen.until(() -> car.turning == 0 && car.lane == goal);
		}
		Screen.tap(activity.game, 100, 400);
		// Twelve frames is more than one eight-frame change, yet the car stays in lane 0 while the
		// thread's buffer holds -1.
		screen.frames(12);
		assertEquals(0, car.lane);
		assertEquals(-1, get(thread, "buffer"));
		// x 400 is in the right half, so the car still turns right from the edge.
		Screen.tap(activity.game, 400, 400);
		screen.until(() -> car.turning == 1);
		screen.until(() -> car.turning == 0);
		assertEquals(1, car.lane);
	}

	@Test
	public void trafficComesInTheLanesAndEachCarPassedScoresAndSpeedsUp() {
		double speed;
		synchronized (screen) {
			Oncoming other = thread.oncomingCars[0];
			other.active = true;
			// The other car takes the next lane, wrapping from 3 to 0, so it never shares the
			// player's lane; 5 units short of the car's y, it passes within two frames.
			other.lane = (thread.car.lane + 1) % 4;
			other.y = thread.car.y - 5;
			speed = thread.car.speed;
		}
		screen.frames(2);
		assertEquals(1, thread.passed);
		// Each car passed adds 22 / (speed + 12) to the speed; from 10 that is 10 + 22 / 22 = 11.
		assertEquals(speed + 22 / (speed + 12), thread.car.speed, 1e-9);
		// Faster, cars come sooner.
		thread.car.speed = 40;
		List<Integer> lanes = new ArrayList<>();
		// Cars from index 1 up are gathered across frames until at least one has appeared, and
		// each must sit in lanes 0 to 3.
		screen.until(() -> {
			synchronized (screen) {
				for (int i = 1; i < thread.oncomingCars.length; i++)
					if (thread.oncomingCars[i].active)
						lanes.add(thread.oncomingCars[i].lane);
			}
			return !lanes.isEmpty();
		});
		for (int lane : lanes)
			assertTrue(lane >= 0 && lane < 4);
	}

	@Test
	public void aCrashBringsTheMenuWithScoreAndRankShowsBuyAndReports() {
		crash(3);
		assertEquals(2, thread.gameState);
		// Against an empty table, 3 beats place 0, so the score digit 3 and the rank digit 1 both
		// show.
		assertTrue(screen.shows(DIGIT3));
		assertTrue(screen.shows(RANK));
		assertTrue(screen.shows(DIGIT1));
		assertTrue(screen.shows(POST));
		assertEquals(View.VISIBLE, activity.buyFullNOW.getVisibility());
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
			events.add(item.msg);
		// Events are logged as four parts separated by " / ", with the score as the last two.
		assertTrue(events.contains("Game Completed / Score / 3 / 3"));
		assertTrue(events.contains("Frame Rate / Frame Rate / " + thread.avFPS + " / " + thread.avFPS));
		assertTrue(thread.avFPS > 0);
	}

	@Test
	public void postStoresTheNameAtItsRankThenTheMenuOffersHighScoresAndPlayAgain() throws Exception {
		crash(3);
		// The tap lands half a text line into the Post bitmap, which is centred across the width.
		Screen.tap(activity.game, Screen.W / 2, thread.textHeight * 6 + thread.startDrawY + thread.textHeight / 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.name);
		assertEquals("Name", name.getText().toString());
		name.setText("Ann");
		dialog.findViewById(R.id.submit).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(3, thread.gameState);
		// The new entry takes place 0, and the other nine places stay empty.
		assertEquals("Ann/3/" + "/0/".repeat(9), data());
		screen.frames(2);
		assertTrue(screen.shows(HIGH_SCORES));
		assertTrue(screen.shows(PLAY_AGAIN));
		assertFalse(screen.shows(POST));
	}

	@Test
	public void highScoresListsTheTenPlaces() {
		// A score of 0 beats no place, even in an empty table, so the menu goes straight to state
		// 3 with the High Scores button.
		crash(0);
		synchronized (screen) {
			thread.names[0] = "Bo";
			thread.scores[0] = 9;
		}
		// The tap lands on the centre of High Scores, at the position menuButtons tests.
		Screen.tap(activity.game, Screen.W / 2, Screen.H - thread.startDrawY - thread.highScores.getHeight() / 2);
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
		assertEquals(10, content.getChildCount());
		View first = content.getChildAt(0);
		assertEquals("1", ((TextView) first.findViewById(R.id.rank)).getText().toString());
		assertEquals("Bo", ((TextView) first.findViewById(R.id.namee)).getText().toString());
		assertEquals("9", ((TextView) first.findViewById(R.id.score)).getText().toString());
		assertEquals("10", ((TextView) content.getChildAt(9).findViewById(R.id.rank)).getText().toString());
	}

	@Test
	public void playAgainStartsANewDriveAndHidesBuy() {
		crash(0);
		assertEquals(3, thread.gameState);
		assertTrue(screen.shows(NO));
		assertEquals(View.VISIBLE, activity.buyFullNOW.getVisibility());
		int height = thread.highScores.getHeight();
		// The tap lands mid-way up a button whose bottom is 0.7 text lines above High Scores,
		// using High Scores' height for it.
		Screen.tap(activity.game, Screen.W / 2, Screen.H - thread.startDrawY - height - (int) (thread.textHeight * .7) - height / 2);
		// State 0 is read straight after the tap, with no frames stepped in between, so the touch
		// handling resets the game at once.
		assertEquals(0, thread.gameState);
		assertEquals(View.INVISIBLE, activity.buyFullNOW.getVisibility());
		screen.frames(2);
		assertFalse(screen.shows(PLAY_AGAIN));
	}

	@Test
	public void theMenuKeyPausesLeavingPausedTimeOutOfTheFrameRateAndLostFocusPauses() {
		key(KeyEvent.KEYCODE_MENU);
		screen.frames(3);
		assertTrue(thread.gamePaused);
		assertTrue(screen.shows(PAUSED));
		// While paused the surface still posts frames but the frame count holds still; on resume
		// gameStart has moved on by at least 800 ms, so the paused time is left out of the
		// average.
		long frames = thread.frames, start = thread.gameStart;
		screen.frames(30);
		assertEquals(frames, thread.frames);
		key(KeyEvent.KEYCODE_MENU);
		screen.frames(3);
		assertFalse(thread.gamePaused);
		assertTrue(thread.gameStart - start >= 800);
		// Losing focus pauses the game and clears running at once, without waiting for a frame.
		activity.game.onWindowFocusChanged(false);
		assertTrue(thread.gamePaused);
		assertFalse(thread.running);
	}

	@Test
	public void buyOpensThisAppsMarketPage() {
		activity.buyFullNOW.performClick();
		Intent go = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, go.getAction());
		// The id is the app's own package.
		assertEquals("market://details?id=com.valdaRa", go.getDataString());
	}

	@Test
	public void backEndsTheLoopAndCloses() throws Exception {
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
		// Only the exit flag set by Back is needed for the loop to end within the five-second
		// join.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
