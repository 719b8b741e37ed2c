/*
 * Signs in through LoginActivity and SplashActivity against the backend, then checks what reaches
 * MainActivity and the shared preferences. The teacher names, teacher ids and course ids travel as
 * intent extras, so each test reads them from the intent that nextStarted captures. The splash
 * tests first leave auto_check, username and sid in preferences, then advance the main looper
 * three seconds before expecting the next screen.
 */
package com.mideria.activity;

import static com.mideria.activity.TestSupport.PASSWORD;
import static com.mideria.activity.TestSupport.USER;
import static com.mideria.activity.TestSupport.nextStarted;
import static com.mideria.activity.TestSupport.signIn;
import static com.mideria.activity.TestSupport.type;
import static com.mideria.activity.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.mideria.util.SharePreferenceHelp;
import com.qualazo.activity.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/** A student of two institutions; the second one's course list is JSON null. */
	private static final String TWO_INSTITUTIONS = "13800000004";

	@Test
	public void signInStoresTheStudentAndOpensTheMainScreenWithTheTeachers() {
		Intent main = signIn(USER, PASSWORD);
		// The names list and the teacherid array run in parallel, so the first name's id sits at
		// index 0.
		assertEquals(Arrays.asList("王老师", "李老师"), main.getStringArrayListExtra("teacherlist"));
		assertEquals("11", main.getStringArrayExtra("teacherid")[0]);
		SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("张小明", prefs.getStringValue("id"));
		assertEquals("阳光培训学校", prefs.getStringValue("name"));
		assertEquals("1", prefs.getStringValue("bid"));
		assertEquals(USER, prefs.getStringValue("username"));
		// sid is checked only for length, since the test has no fixed value to compare it with.
		assertEquals(32, prefs.getStringValue("sid").length());
	}

	@Test
	public void emptyFieldOrWrongPasswordToastsAndStaysOnSignIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username_edit, USER);
		login.findViewById(R.id.signin_button).performClick();
		// With the password empty, the check runs before any request, so the toast is already
		// there without waiting.
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());

		type(login, R.id.password_edit, "wrong");
		login.findViewById(R.id.signin_button).performClick();
		// A wrong password needs the backend's answer, hence waitUntil, and it must start no other
		// activity.
		waitUntil(() -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void autoSignInBoxAndForgotPasswordLink() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.checkBox2)).setChecked(true);
		// Toggling the box writes auto_check straight into preferences in both directions, and the
		// splash tests below depend on that key.
		assertTrue(SharePreferenceHelp.getInstance(login).getBooleanValue("auto_check"));
		((CheckBox) login.findViewById(R.id.checkBox2)).setChecked(false);
		assertFalse(SharePreferenceHelp.getInstance(login).getBooleanValue("auto_check"));
		login.findViewById(R.id.tv_forget_pw).performClick();
		nextStarted(login, ForgetPwActivity.class);
	}

	@Test
	public void twoInstitutionsKeepEachTeachersIdBesideItsName() {
		// The second institution's null course list must add no course ids and must not push the
		// teacher ids out of line with their names.
		Intent main = signIn(TWO_INSTITUTIONS, "444444");
		assertEquals(Arrays.asList("王老师", "李老师", "周老师"), main.getStringArrayListExtra("teacherlist"));
		assertArrayEquals(new String[] {"11", "12", "21"}, main.getStringArrayExtra("teacherid"));
		assertArrayEquals(new String[] {"101", "102"}, main.getStringArrayExtra("courseid"));
	}

	@Test
	public void splashSignsInAgainWithTheStoredSid() {
		// Signing in first leaves username and sid in preferences for the splash screen to reuse.
		Intent fromLogin = signIn(TWO_INSTITUTIONS, "444444");
		SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication()).setBooleanValue("auto_check", true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Robolectric's paused main looper runs delayed messages only when its clock is advanced,
		// so this moves the clock three seconds forward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent main = nextStarted(splash, MainActivity.class);
		// The automatic sign-in must yield the same extras as the manual one, with the ids still
		// in line with the names.
		assertEquals(fromLogin.getStringArrayListExtra("teacherlist"), main.getStringArrayListExtra("teacherlist"));
		assertArrayEquals(new String[] {"11", "12", "21"}, main.getStringArrayExtra("teacherid"));
		assertArrayEquals(fromLogin.getStringArrayExtra("courseid"), main.getStringArrayExtra("courseid"));
	}

	@Test
	public void splashWithARefusedSidToastsAndGoesToSignIn() {
		SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
		prefs.setBooleanValue("auto_check", true);
		prefs.setStringValue("username", USER);
		// When the backend refuses the stored sid, the app must fall back to LoginActivity with
		// the wrong-credentials toast.
		prefs.setStringValue("sid", "expired");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		nextStarted(splash, LoginActivity.class);
		assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
	}
}
