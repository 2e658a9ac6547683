/*
 * Tests MenuView, StringRetriever and PseudoRandom directly on a plain activity. A loopback HTTP
 * server answers every path with "hello", a zero byte and "rest". It sends a 500 for /missing, and
 * answers the first /late request with a chunked reply cut off after three bytes. A shared counter
 * records every request, so retry counts can be checked.
 */
package com.valdaRa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The pieces no activity uses yet: MenuView, StringRetriever and PseudoRandom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PiecesTest {
	Activity activity;
	HttpServer server;
	final AtomicInteger requests = new AtomicInteger();

	@Before
	public void serve() throws Exception {
		activity = Robolectric.setupActivity(Activity.class);
		// Port 0 lets the system pick a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The first request for /late is cut off after "hel".
			boolean cut = requests.incrementAndGet() == 1 && path.equals("/late");
			byte[] body = "hello\0rest".getBytes();
			// A length of 0 makes the reply chunked, so a body cut short is not caught by a
			// declared length.
			exchange.sendResponseHeaders(path.equals("/missing") ? 500 : 200, cut ? 0 : body.length);
			exchange.getResponseBody().write(body, 0, cut ? 3 : body.length);
			exchange.getResponseBody().flush();
			if (cut)
				throw new IllegalStateException("cut off");
			exchange.close();
		});
		server.start();
	}

	@After
	public void close() {
		server.stop(0);
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void menuViewDrawsLogoButtonsAndTitleBoxAndATouchRedraws() {
		MenuView menu = new MenuView(activity);
		menu.layout(0, 0, Screen.W, Screen.H);
		Bitmap frame = Bitmap.createBitmap(Screen.W, Screen.H, Bitmap.Config.ARGB_8888);
		menu.draw(new Canvas(frame));
		// The logo at 80% of the width from (48, 48).
		assertEquals(0xff3050b0, frame.getPixel(48 + 380, 60));
		assertNotEquals(0xff3050b0, frame.getPixel(48 + 390, 60));
		for (int art : new int[] {0xff1a7a2a, 0xff1a5a9a, 0xffa02828})
			assertTrue(Screen.drawn(frame, art));
		// Framed buttons: the blue ring around Play.
		assertNotEquals(0xff000000, frame.getPixel(menu.px - 2, menu.py - 2));
		// The green-edged box and its green title.
		assertEquals(0xff3cff3c, frame.getPixel(Screen.W / 2, Screen.H - 1));
		// The bottom row is the box's green edge and the row two above it is its black inside.
		assertEquals(0xff000000, frame.getPixel(Screen.W / 2, Screen.H - 3));
		assertTrue(Screen.drawn(frame, 0xff00ff00));
		shadowOf(menu).clearWasInvalidated();
		menu.touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(shadowOf(menu).wasInvalidated());
	}

	@Test
	public void getDataReadsUpToAZeroByteAndTriesAFailedFetchThreeTimes() {
		StringRetriever retriever = new StringRetriever(activity);
		assertEquals("hello", retriever.getData(url("/text"), 1000));
		assertTrue(retriever.success);
		// A single request is made, and the text stops at the zero byte.
		assertEquals(1, requests.get());
		assertEquals("", retriever.getData(url("/missing"), 1000));
		assertFalse(retriever.success);
		assertFalse(retriever.timedOut);
		// The first fetch made one request; /missing adds three failed tries for four in all, and
		// a 500 is not marked as a time-out.
		assertEquals(4, requests.get());
	}

	@Test
	public void aRetryAfterAFetchCutOffPartwayGivesTheWholeTextOnce() {
		StringRetriever retriever = new StringRetriever(activity);
		assertEquals("hello", retriever.getData(url("/late"), 1000));
		assertTrue(retriever.success);
		// One cut reply and one retry make two requests, and the partial "hel" is not joined to
		// the retried text.
		assertEquals(2, requests.get());
	}

	@Test
	public void getDataGivesNothingAtOnceWithNoActiveNetwork() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StringRetriever retriever = new StringRetriever(activity);
		assertEquals("", retriever.getData(url("/text"), 1000));
		assertFalse(retriever.success);
		// With no active network, no request is made at all.
		assertEquals(0, requests.get());
	}

	@Test
	public void getDataMarksAConnectThatTimedOut() throws Exception {
		// A loopback listener that accepts nothing: once its queue is full, connects hang.
		try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			List<Socket> queued = new ArrayList<>();
			try {
				// The listener has a backlog of 1 and never accepts, so connects pile up until one
				// times out after 200 ms; the retriever's connect then hangs the same way.
				for (int i = 0; i < 64; i++) {
					Socket socket = new Socket();
					queued.add(socket);
					socket.connect(full.getLocalSocketAddress(), 200);
				}
			} catch (SocketTimeoutException queueFull) {
			}
			StringRetriever retriever = new StringRetriever(activity);
			assertEquals("", retriever.getData("http://127.0.0.1:" + full.getLocalPort() + "/", 200));
			assertFalse(retriever.success);
			assertTrue(retriever.timedOut);
			for (Socket socket : queued)
				socket.close();
		}
	}

	@Test
	public void pseudoRandomRepeatsForTheSameSeedAndStaysInRange() {
		PseudoRandom one = new PseudoRandom(4242), two = new PseudoRandom(4242);
		boolean[] seen = new boolean[4];
		for (int i = 0; i < 1000; i++) {
			int next = one.next(4);
			assertEquals(next, two.next(4));
			seen[next] = true;
		}
		// Over 1000 draws of next(4), each of 0 to 3 turns up.
		assertArrayEquals(new boolean[] {true, true, true, true}, seen);
	}
}
