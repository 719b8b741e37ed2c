/*
 * Shared helpers for the Robolectric activity tests. waitUntil polls the main looper because
 * worker threads post their results there, and nextStarted and signIn build on it to capture the
 * next activity's intent. HeldNetwork redirects HTTPS to a local socket so request failures can be
 * produced on demand. USER and PASSWORD name an account the backend accepts.
 */
package com.mideria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.qualazo.activity.R;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Helpers shared by the tests: waiting for worker threads, and signing in through LoginActivity. */
final class TestSupport {
	static final String USER = "13800000001";
	static final String PASSWORD = "123456";

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds: worker threads post their results there. */
	static void waitUntil(BooleanSupplier condition) {
		// The wait gives up after 15 seconds of wall-clock time. Each round runs queued
		// main-looper tasks, tests the condition, then sleeps 20 ms so worker threads can
		// progress.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not met in time");
	}

	/** Waits for the activity to start another one and checks which. */
	static Intent nextStarted(Activity activity, Class<?> expected) {
		// A one-element array lets the lambda keep the intent it pulled, because
		// getNextStartedActivity removes the intent from the shadow's queue.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		// The class names are compared because the intent's component names the target activity
		// class.
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Signs in on the real sign-in screen and returns the intent that opens the main screen. */
	static Intent signIn(String user, String password) {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		type(login.get(), R.id.username_edit, user);
		type(login.get(), R.id.password_edit, password);
		login.get().findViewById(R.id.signin_button).performClick();
		Intent main = nextStarted(login.get(), MainActivity.class);
		// The sign-in screen is destroyed only after the intent has been captured.
		login.destroy();
		return main;
	}

	/** Sends HTTPS through a local proxy that holds each request until fail(); close() restores the route. */
	static final class HeldNetwork implements Closeable {
		/**
		 * Port 0 picks a free loopback port. The socket never accepts, so connections wait in its
		 * backlog of 50 and requests get no reply.
		 */
		private final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

		HeldNetwork() throws IOException {
			// HTTP clients that honour these JDK properties send every later HTTPS request to the
			// socket above.
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		}

		void fail() throws IOException {
			// Closing the listening socket drops the connections waiting on it, so the held
			// requests fail.
			proxy.close();
		}

		@Override
		public void close() throws IOException {
			// This also runs after fail(); closing an already closed ServerSocket has no effect.
			proxy.close();
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/** The SMS codes that the stand-in "sent", newest last. */
	static List<String> outbox() throws Exception {
		// Reads the file named by the stub.outbox property one line per entry, and Paths.get
		// throws if the property is unset.
		return Files.readAllLines(Paths.get(System.getProperty("stub.outbox")));
	}
}
