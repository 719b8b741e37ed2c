/*
 * Robolectric tests of the feedback page, reached from the main screen after a sign-in. They cover
 * a successful teacher and institution submission, the failure path when the session is refused,
 * and the offline check that stops a submission before it is sent. Success is confirmed both by
 * toast and by the last JSON line the server side wrote to feedback.txt.
 */
package com.mideria.activity;

import static com.mideria.activity.TestSupport.PASSWORD;
import static com.mideria.activity.TestSupport.USER;
import static com.mideria.activity.TestSupport.signIn;
import static com.mideria.activity.TestSupport.type;
import static com.mideria.activity.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.mideria.util.SharePreferenceHelp;
import com.qualazo.activity.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	private static final String SENT = "评论提交成功！";

	/**
	 * Clicking the second indicator selects page 1, which calls the feedback fragment's
	 * onSelectFeedback. Idling the main looper then runs the work it posts.
	 */
	private static MainActivity openFeedback(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		main.findViewById(R.id.id_indicator_two).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static void submit(MainActivity main, int rating, int remark, int sure, String expected) {
		// Counting toasts first stops waitUntil from matching an earlier toast with the same text.
		int shown = ShadowToast.shownToastCount();
		main.findViewById(rating).performClick();
		type(main, remark, "很好");
		main.findViewById(sure).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > shown && expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void teacherAndInstitutionFeedbackAreRecorded() throws Exception {
		MainActivity main = openFeedback(signIn(USER, PASSWORD));
		Spinner teachers = (Spinner) main.findViewById(R.id.spinner_teacher);
		// Sign-in supplies two teachers; the one at index 1 is recorded with teacher value 12.
		assertEquals(2, teachers.getCount());
		teachers.setSelection(1);
		main.findViewById(R.id.good_reputation).performClick();
		submit(main, R.id.bad, R.id.teacher_evaluated, R.id.teacher_sure, SENT);
		// A successful submission empties the remark box.
		assertEquals("", ((EditText) main.findViewById(R.id.teacher_evaluated)).getText().toString());
		assertFeedback("12", "5");
		// Institution feedback is recorded with teacher 0 and, after the same bad click, score 1.
		submit(main, R.id.bad, R.id.organization_evaluated, R.id.organization_sure, SENT);
		assertEquals("", ((EditText) main.findViewById(R.id.organization_evaluated)).getText().toString());
		assertFeedback("0", "1");
	}

	/** What the stand-in recorded last: the teacher ("0" for the institution), the score and the remark. */
	private static void assertFeedback(String teacher, String score) throws Exception {
		// The file sits beside the one named by a system property. Each line is one JSON record,
		// and only the last line is checked.
		List<String> all = Files.readAllLines(Paths.get(System.getProperty("stub.outbox")).resolveSibling("feedback.txt"));
		JSONObject last = new JSONObject(all.get(all.size() - 1));
		// Joining the three fields into one string makes a failure show all of them at once.
		assertEquals(teacher + " " + score + " 很好",
				last.getString("teacher") + " " + last.getString("score") + " " + last.getString("remark"));
	}

	@Test
	public void aRefusedSessionFailsBothTheMessageListAndTheFeedback() {
		Intent intent = signIn(USER, PASSWORD);
		// Set after signIn so it replaces any session id stored during sign-in. Both the message
		// load and the submission are then refused.
		SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication()).setStringValue("sid", "expired");
		MainActivity main = openFeedback(intent);
		waitUntil(() -> "获取消息列表失败".equals(ShadowToast.getTextOfLatestToast()));
		submit(main, R.id.medium_reputation, R.id.teacher_evaluated, R.id.teacher_sure, "提交评论失败！");
		// On failure the remark is kept for another try.
		assertEquals("很好", ((EditText) main.findViewById(R.id.teacher_evaluated)).getText().toString());
	}

	@Test
	public void withoutANetworkNothingIsSent() {
		MainActivity main = openFeedback(signIn(USER, PASSWORD));
		ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, NetworkUtil reports offline. The toast then appears
		// synchronously, so no wait is needed.
		shadowOf(manager).setActiveNetworkInfo(null);
		type(main, R.id.organization_evaluated, "很好");
		main.findViewById(R.id.organization_sure).performClick();
		assertEquals("亲，网络没有连接，此功能无法使用，请打开网络", ShadowToast.getTextOfLatestToast());
		assertEquals("很好", ((EditText) main.findViewById(R.id.organization_evaluated)).getText().toString());
	}
}
