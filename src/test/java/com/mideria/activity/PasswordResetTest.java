/*
 * Drives the forgotten-password flow through Robolectric. ForgetPwActivity requests an SMS code,
 * and the test reads that code back from the outbox file. The resulting intent carries the number
 * and code into SetNewPwActivity, and a successful reset there opens LoginActivity. Each screen is
 * clicked through its real views, and the outcome is read from field errors, toasts and the next
 * started intent, with waitUntil pumping the main looper while worker threads answer. The last
 * test routes HTTPS through HeldNetwork to reach the request-failure path.
 */
package com.mideria.activity;

import static com.mideria.activity.TestSupport.nextStarted;
import static com.mideria.activity.TestSupport.outbox;
import static com.mideria.activity.TestSupport.signIn;
import static com.mideria.activity.TestSupport.type;
import static com.mideria.activity.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.mideria.util.SharePreferenceHelp;
import com.qualazo.activity.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
	/**
	 * The backend must know this number: its code request has to succeed and its new password has
	 * to sign in later.
	 */
	private static final String MOBILE = "13800000002";

	/**
	 * Returns the error set on the EditText as a String, or null when none is shown, so it can be
	 * compared directly with a string resource.
	 */
	private static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void codeFromTheOutboxSetsANewPasswordThatSignsIn() throws Exception {
		// Storing the number under the username preference first lets the assertion below check
		// that ForgetPwActivity prefills the phone field from it.
		SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication()).setStringValue("username", MOBILE);
		ActivityController<ForgetPwActivity> forget = Robolectric.buildActivity(ForgetPwActivity.class).setup();
		ForgetPwActivity activity = forget.get();
		assertEquals(MOBILE, ((EditText) activity.findViewById(R.id.et_phone_num)).getText().toString());

		Button getCode = (Button) activity.findViewById(R.id.bt_get_verif_code);
		getCode.performClick();
		// The button must disable itself and show its countdown text at once on click, before any
		// reply arrives.
		assertFalse(getCode.isEnabled());
		assertEquals("60s后重发", getCode.getText().toString());
		waitUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		List<String> sent = outbox();
		// Each outbox line is a number and a code separated by one space, so the newest entry
		// splits into last[0], the number, and last[1], the code. Checking last[0] guards against
		// using a code sent to another number.
		String[] last = sent.get(sent.size() - 1).split(" ");
		assertEquals(MOBILE, last[0]);

		type(activity, R.id.et_input_verif_code, last[1]);
		activity.findViewById(R.id.bt_commit_new_pw).performClick();
		// The returned intent is the one SetNewPwActivity is built from below, so the extras
		// ForgetPwActivity put in it reach the second screen unchanged.
		Intent next = nextStarted(activity, SetNewPwActivity.class);
		forget.destroy();

		// The nanoTime suffix makes the password differ from any earlier run, so the final sign-in
		// passes only if this reset took effect.
		String newPassword = "pw" + System.nanoTime();
		SetNewPwActivity setNew = Robolectric.buildActivity(SetNewPwActivity.class, next).setup().get();
		type(setNew, R.id.et_input_new_pw, newPassword);
		type(setNew, R.id.et_confirm_new_pw, newPassword);
		setNew.findViewById(R.id.bt_commit_new_pw).performClick();
		nextStarted(setNew, LoginActivity.class);
		assertEquals("恭喜，设置新密码成功！", ShadowToast.getTextOfLatestToast());

		// signIn waits for MainActivity to start, so this fails unless the backend accepts the new
		// password.
		signIn(MOBILE, newPassword);
	}

	@Test
	public void unknownNumberResetsTheCountdownAndEmptyFieldsAreFlagged() {
		ActivityController<ForgetPwActivity> forget = Robolectric.buildActivity(ForgetPwActivity.class).setup();
		ForgetPwActivity activity = forget.get();
		activity.findViewById(R.id.bt_commit_new_pw).performClick();
		// With both fields empty, the phone field is flagged first.
		assertEquals(activity.getString(R.string.number_empty), error(activity, R.id.et_phone_num));

		type(activity, R.id.et_phone_num, "13900000000");
		activity.findViewById(R.id.bt_commit_new_pw).performClick();
		// Once a number is present, the missing code is flagged on the code field instead.
		assertEquals(activity.getString(R.string.verif_code_error), error(activity, R.id.et_input_verif_code));

		Button getCode = (Button) activity.findViewById(R.id.bt_get_verif_code);
		getCode.performClick();
		waitUntil(() -> "该手机号码未注册".equals(ShadowToast.getTextOfLatestToast()));
		// An unregistered number must undo the countdown: after its toast, the button is enabled
		// again and shows its original label.
		assertTrue(getCode.isEnabled());
		assertEquals(activity.getString(R.string.get_verif_code), getCode.getText().toString());
		forget.destroy();
	}

	@Test
	public void newPasswordChecksAndTheServersRefusalOrNoAnswer() throws Exception {
		// This intent is built by hand with the mobile and verify_code extras the second screen
		// reads, and it uses a code the backend refuses, as the toast awaited below shows.
		Intent intent = new Intent().putExtra("mobile", MOBILE).putExtra("verify_code", "000000");
		SetNewPwActivity setNew = Robolectric.buildActivity(SetNewPwActivity.class, intent).setup().get();
		setNew.findViewById(R.id.bt_commit_new_pw).performClick();
		// Each click fixes one more field, so the errors appear in order: empty new password,
		// empty confirmation, then a mismatch reported on the confirmation field.
		assertEquals(setNew.getString(R.string.new_pw_empty), error(setNew, R.id.et_input_new_pw));

		type(setNew, R.id.et_input_new_pw, "abc");
		setNew.findViewById(R.id.bt_commit_new_pw).performClick();
		assertEquals(setNew.getString(R.string.conf_pw_empty), error(setNew, R.id.et_confirm_new_pw));

		type(setNew, R.id.et_confirm_new_pw, "abd");
		setNew.findViewById(R.id.bt_commit_new_pw).performClick();
		assertEquals(setNew.getString(R.string.twice_diff), error(setNew, R.id.et_confirm_new_pw));

		type(setNew, R.id.et_confirm_new_pw, "abc");
		setNew.findViewById(R.id.bt_commit_new_pw).performClick();
		waitUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code leaves the user on this screen.
		assertNull(shadowOf(setNew).getNextStartedActivity());

		// Inside this block HTTPS requests wait on a local socket that never answers. fail()
		// closes it so the pending request errors out, and try-with-resources restores the route
		// even if an assertion fails.
		try (TestSupport.HeldNetwork network = new TestSupport.HeldNetwork()) {
			network.fail();
			setNew.findViewById(R.id.bt_commit_new_pw).performClick();
			waitUntil(() -> "请求出错！".equals(ShadowToast.getTextOfLatestToast()));
			// The latest dialog, shown while the request ran, must be dismissed once the request
			// fails.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
