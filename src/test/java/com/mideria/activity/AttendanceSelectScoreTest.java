/*
 * Robolectric tests for three pieces of the attendance area. AbsenceActivity's late and absence
 * tabs flip a ViewFlipper and swap tab colours and backgrounds. SelectFragment is a titled pick
 * list that reports a choice to one listener and going back to another. ListviewScoreAdapter lays
 * out ScoreInfo rows. Each test builds its own host activity.
 */
package com.mideria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mideria.adapter.ListviewScoreAdapter;
import com.mideria.info.ScoreInfo;
import com.mideria.util.SharePreferenceHelp;
import com.qualazo.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttendanceSelectScoreTest {

	/**
	 * Compares tabs by the drawable resource the image was created from, read through the
	 * Robolectric shadow, rather than by pixels.
	 */
	private static int imageOf(AbsenceActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void attendanceTabsSwitchTheFlipperPageAndBackFinishes() {
		// Written before the activity is built, because the student spinner is filled from the id
		// key during setup.
		SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication()).setStringValue("id", "张小明");
		AbsenceActivity activity = Robolectric.buildActivity(AbsenceActivity.class).setup().get();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.view_flipper);
		assertEquals("张小明", ((Spinner) activity.findViewById(R.id.spinner_attandance_student)).getItemAtPosition(0));

		// The absence tab shows flipper child 1 and becomes the highlighted tab, with the selected
		// text colour and nav_top_bt_curr. The late tab takes the plain colour and nav_top_bt_bg.
		activity.findViewById(R.id.Text_absence).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(0xFFFF800C, ((Button) activity.findViewById(R.id.Text_absence)).getCurrentTextColor());
		assertEquals(0xFF82807F, ((Button) activity.findViewById(R.id.Text_late)).getCurrentTextColor());
		assertEquals(R.drawable.nav_top_bt_curr, imageOf(activity, R.id.imageViewabsence));
		assertEquals(R.drawable.nav_top_bt_bg, imageOf(activity, R.id.imageViewlate));

		// The late tab brings back child 0 and takes the highlight.
		activity.findViewById(R.id.Text_late).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(R.drawable.nav_top_bt_curr, imageOf(activity, R.id.imageViewlate));

		activity.findViewById(R.id.back_attendance).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPickReachesTheSelectListenerThenTheBackListener() {
		// A bare FragmentActivity is enough, since the fragment needs only a container.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		SelectFragment select = SelectFragment.newInstance("课程", Arrays.asList("数学", "英语"),
				(position, data) -> calls.add(position + data), () -> calls.add("back"));
		// commitNow creates the view synchronously, so getView is non-null on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, select).commitNow();
		View view = select.getView();
		assertEquals("课程", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());

		ListView items = (ListView) view.findViewById(R.id.item_list);
		assertEquals("英语", items.getAdapter().getItem(1));
		items.performItemClick(null, 1, 1);
		view.findViewById(R.id.im_back).performClick();
		// The pick reaches the select listener and then the back listener. The back button then
		// adds a second back call.
		assertEquals(Arrays.asList("1英语", "back", "back"), calls);
		// The fragment must also be creatable through its no-argument constructor, as the
		// framework does when restoring it.
		assertTrue(Fragment.instantiate(host, SelectFragment.class.getName()) instanceof SelectFragment);
	}

	@Test
	public void scoreRowsShowTheFourFieldsOnAlternatingColours() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Two rows from the same source let the test check each field and that consecutive rows
		// get item_color and then item_color1 as background.
		ListviewScoreAdapter adapter = new ListviewScoreAdapter(host, Arrays.asList(
				new ScoreInfo("阳光培训学校", "期中", "95", "2026-11-20"), new ScoreInfo("阳光培训学校", "期末", "88", "2026-12-10")));
		ListView parent = new ListView(host);
		// A null convertView makes each call inflate a new row.
		View first = adapter.getView(0, null, parent);
		View second = adapter.getView(1, null, parent);
		assertEquals("阳光培训学校", ((TextView) first.findViewById(R.id.score_from)).getText().toString());
		assertEquals("期中", ((TextView) first.findViewById(R.id.score_type)).getText().toString());
		assertEquals("95", ((TextView) first.findViewById(R.id.score_score)).getText().toString());
		assertEquals("2026-11-20", ((TextView) first.findViewById(R.id.score_date)).getText().toString());
		assertEquals(host.getColor(R.color.item_color), ((ColorDrawable) first.getBackground()).getColor());
		assertEquals(host.getColor(R.color.item_color1), ((ColorDrawable) second.getBackground()).getColor());
		assertEquals("88", ((TextView) second.findViewById(R.id.score_score)).getText().toString());
	}
}
