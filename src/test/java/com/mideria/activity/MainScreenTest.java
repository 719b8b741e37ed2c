/*
 * Robolectric tests of the main screen after a sign-in. They cover the message list loading on
 * start and on returning to its tab, one row per sender with logos downloaded in the background,
 * and the per-sender detail list with its time labels and read marking. They also cover keeping an
 * open detail across recreation, leaving before a load finishes, the empty-list toast, and the
 * personal-info screen with sign-out. Loads run on worker threads, so most checks wait with
 * waitUntil. The list and detail fragments live in MessageMainFragment's child FragmentManager
 * under the tags message_list and message_detail.
 */
package com.mideria.activity;

import static com.mideria.activity.TestSupport.PASSWORD;
import static com.mideria.activity.TestSupport.USER;
import static com.mideria.activity.TestSupport.nextStarted;
import static com.mideria.activity.TestSupport.signIn;
import static com.mideria.activity.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mideria.info.MessageInfo;
import com.mideria.util.SharePreferenceHelp;
import com.mideria.util.WebServiceUtil;
import com.qualazo.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static MainActivity openMain(String user, String password) {
		return Robolectric.buildActivity(MainActivity.class, signIn(user, password)).setup().get();
	}

	/**
	 * The adapter is set only once the asynchronous load completes, so waiting for it means the
	 * messages have arrived.
	 */
	private static ListView loadedList(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.listView1);
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static View row(ListAdapter adapter, int position, ListView parent) {
		// A null convertView gives a freshly inflated row that recycling has not touched.
		return adapter.getView(position, null, parent);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void opensOnMessagesAndReloadsThemWhenTheTabIsSelectedAgain() {
		MainActivity main = openMain(USER, PASSWORD);
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(2, loadedList(main).getAdapter().getCount());
		// The loading dialog is dismissed once the first load is in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		main.findViewById(R.id.id_indicator_two).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Returning to page 0 fires onPageSelected, which reloads and shows the dialog at once;
		// the wait then sees it dismissed.
		main.findViewById(R.id.id_indicator_one).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void oneRowPerSenderThenThatSendersMessagesThenBackAndTheTappedOneIsRead() throws Exception {
		MainActivity main = openMain(USER, PASSWORD);
		ListView list = loadedList(main);
		ListAdapter adapter = list.getAdapter();
		View teacher = row(adapter, 0, list);
		assertEquals("王老师", text(teacher, R.id.tv_sender));
		assertEquals("2026-11-30 18:00", text(teacher, R.id.tv_time));
		View school = row(adapter, 1, list);
		assertEquals("阳光培训学校", text(school, R.id.tv_sender));
		assertEquals("下周一正常上课", text(school, R.id.tv_content));
		// The second sender's logo arrives through LogoThread, which sets it on the MessageInfo
		// itself.
		waitUntil(() -> ((MessageInfo) adapter.getItem(1)).getLogo() != null);

		// Tapping a sender row opens message_detail in MessageMainFragment's child manager, titled
		// with that sender and listing its three messages.
		list.performItemClick(school, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager child = fragment(main, MessageMainFragment.class).getChildFragmentManager();
		Fragment detail = child.findFragmentByTag("message_detail");
		assertEquals("阳光培训学校", text(detail.getView(), R.id.tv_title));
		ListView messages = (ListView) detail.getView().findViewById(R.id.msg_detail_list);
		assertEquals(3, messages.getAdapter().getCount());
		View first = row(messages.getAdapter(), 0, messages);
		assertEquals("2026-12-01 09:00", text(first, R.id.time_tv));
		// The time label is visible on the first and third messages and hidden on the second.
		assertEquals(View.VISIBLE, first.findViewById(R.id.time_tv).getVisibility());
		assertEquals(View.GONE, row(messages.getAdapter(), 1, messages).findViewById(R.id.time_tv).getVisibility());
		View withLogo = row(messages.getAdapter(), 2, messages);
		assertEquals(View.VISIBLE, withLogo.findViewById(R.id.time_tv).getVisibility());
		assertTrue(withLogo.findViewById(R.id.im_logo).getBackground() instanceof BitmapDrawable);
		// Reusing the row with a logo for position 0 must clear the background, so a recycled view
		// never shows another message's logo.
		View recycled = messages.getAdapter().getView(0, withLogo, messages);
		assertFalse(recycled.findViewById(R.id.im_logo).getBackground() instanceof BitmapDrawable);

		// Back hides the detail rather than removing it, and shows the list again.
		detail.getView().findViewById(R.id.im_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(detail.isHidden());
		assertFalse(child.findFragmentByTag("message_list").isHidden());

		String sid = SharePreferenceHelp.getInstance(main).getStringValue("sid");
		// After the visit, the server reports message 4 as status 1 while message 1 stays at 0.
		// The wait covers the asynchronous marking.
		waitUntil(() -> "1".equals(statusOf(sid, "4")));
		assertEquals("0", statusOf(sid, "1"));
	}

	@Test
	public void anOpenSendersMessagesSurviveTheScreenBeingRecreated() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signIn(USER, PASSWORD)).setup();
		ListView list = loadedList(controller.get());
		list.performItemClick(row(list.getAdapter(), 1, list), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		// recreate rebuilds the activity from saved state. MainActivity must pick up the restored
		// fragments, keep the detail open and reload the two-row list.
		MainActivity again = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager child = fragment(again, MessageMainFragment.class).getChildFragmentManager();
		assertEquals("阳光培训学校", text(child.findFragmentByTag("message_detail").getView(), R.id.tv_title));
		assertEquals(2, loadedList(again).getAdapter().getCount());
	}

	@Test
	public void leavingBeforeTheMessagesArriveIsHarmless() throws Exception {
		Intent intent = signIn(USER, PASSWORD);
		// The activity is destroyed first and network.fail is called only afterwards, so any reply
		// reaches a screen that is already gone.
		try (TestSupport.HeldNetwork network = new TestSupport.HeldNetwork()) {
			Robolectric.buildActivity(MainActivity.class, intent).setup().pause().stop().destroy();
			network.fail();
			// Worker threads are matched by class-name prefix, which covers MessageListFragment's
			// nested and anonymous thread classes. Joining them and idling the looper runs their
			// results, and the test passes if nothing throws.
			for (Thread worker : Thread.getAllStackTraces().keySet()) {
				if (worker.getClass().getName().startsWith(MessageListFragment.class.getName())) {
					worker.join();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void noMessagesToasts() {
		// This account has no messages, which ends in a toast instead of a list.
		openMain("13800000003", "111111");
		waitUntil(() -> "当前无消息！！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void personalInfoShowsTheStudentOpensAttendanceAndSignsOut() {
		MainActivity main = openMain(USER, PASSWORD);
		loadedList(main);
		// im_right lies outside the list's own view tree, so it is looked up from the root view.
		main.findViewById(R.id.listView1).getRootView().findViewById(R.id.im_right).performClick();
		nextStarted(main, PeopleActivity.class);

		// Set to true first so that sign-out's reset to false can be observed.
		SharePreferenceHelp.getInstance(main).setBooleanValue("auto_check", true);
		PeopleActivity people = Robolectric.buildActivity(PeopleActivity.class).setup().get();
		// The student and institution come from the id and name preferences.
		assertEquals("张小明", text(people.getWindow().getDecorView(), R.id.class_student));
		assertEquals("阳光培训学校", text(people.getWindow().getDecorView(), R.id.text_company));
		people.findViewById(R.id.absence_data).performClick();
		nextStarted(people, AbsenceActivity.class);

		people.findViewById(R.id.button_logout).performClick();
		Intent login = nextStarted(people, LoginActivity.class);
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(SharePreferenceHelp.getInstance(main).getBooleanValue("auto_check"));
		assertTrue(people.isFinishing());
	}

	/**
	 * Finds a top-level fragment of the given type and fails the test with the type's name when
	 * none is attached.
	 */
	private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** What the stand-in's message list says of one message now. */
	private static String statusOf(String sid, String id) {
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("sid", sid);
			param.put("unread", "");
			param.put("page", "1");
			JSONArray all = new JSONObject(WebServiceUtil.submitDataByDoPost(param,
					"http://edu-portal.example/interfaces.php/student/getmsg.html")).getJSONArray("data");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("id").equals(id)) {
					return all.getJSONObject(i).getString("status");
				}
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
