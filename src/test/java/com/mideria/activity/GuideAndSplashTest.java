/*
 * Robolectric tests of the start-up flow. On first start, WelcomeActivity shows two guide pages
 * with matching dots, advances every three seconds and then opens LoginActivity. A later start
 * skips the guide and goes to SplashActivity, which opens LoginActivity after three seconds when
 * auto sign-in is off. Time is advanced on the paused main looper instead of by real waiting.
 */
package com.mideria.activity;

import static com.mideria.activity.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.qualazo.activity.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideAndSplashTest {

	@Test
	public void firstStartShowsTwoGuidePagesThenSignIn() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.dot_layout);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		// The enabled dot marks the current page.
		assertTrue(dots.getChildAt(0).isEnabled());

		// Three seconds move to the last page and carry the enabled flag with it; three more
		// seconds leave the guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		assertTrue(dots.getChildAt(1).isEnabled());
		assertFalse(dots.getChildAt(0).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		nextStarted(welcome, LoginActivity.class);
	}

	@Test
	public void tappingTheLastDotAndFlingingPastItGoesToSignIn() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.dot_layout);
		dots.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) welcome.findViewById(R.id.viewpager)).getCurrentItem());

		long t = SystemClock.uptimeMillis();
		// A drag from x 300 to x 20 on the last page counts as swiping past it.
		welcome.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		welcome.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
		welcome.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 200, 0));
		nextStarted(welcome, LoginActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// getNextStartedActivity removes what it returns, so null here means the auto-advance
		// timer did not open sign-in a second time.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void laterStartGoesToSplashAndWithoutAutoSignInToSignIn() {
		// Destroying the first welcome screen must cancel its timers, so six idle seconds start
		// nothing. Having run once, the next start goes to the splash screen.
		WelcomeActivity left = Robolectric.buildActivity(WelcomeActivity.class).setup().destroy().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(shadowOf(left).getNextStartedActivity());
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		nextStarted(again, SplashActivity.class);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Splash waits rather than forwarding at once. auto_check was never set, so after three
		// seconds it goes to sign-in.
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		nextStarted(splash, LoginActivity.class);
	}
}
