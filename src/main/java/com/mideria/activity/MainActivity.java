/*
 * Hosts the two-page main screen: a ViewPager whose page 0 is MessageMainFragment and page 1 is
 * FeedbackFragment, switched by two indicator views or by swiping. Both fragments are kept in
 * fields so that onPageSelected can tell the page that just became visible to refresh itself. When
 * the screen is recreated, the fields are repointed at the fragments the FragmentManager restored.
 * The first message load comes from a fragment lifecycle callback, because onPageSelected does not
 * fire for the page shown at start.
 */
package com.mideria.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.qualazo.activity.R;
import com.mideria.app.MyApplication;

/**
 * 主界面：消息和反馈两个页面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Callback for the messages page becoming the selected page.
	 */
	public interface OnSelectMessageListener {
		void onSelectMessage();
	}

	public interface OnSelectFeedbackListener {
		void onSelectFeedback();
	}

	private ViewPager mViewPager;
	private MessageMainFragment mMessageFragment;
	private FeedbackFragment mFeedbackFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// Must run before setContentView, because requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_1);

		mMessageFragment = new MessageMainFragment();
		mFeedbackFragment = new FeedbackFragment();
		// 界面重建时，两个页面已由FragmentManager恢复，用恢复的那两个
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof MessageMainFragment) {
				mMessageFragment = (MessageMainFragment) f;
			} else if (f instanceof FeedbackFragment) {
				mFeedbackFragment = (FeedbackFragment) f;
			}
		}
		// 反馈页需要登录时得到的老师列表
		mFeedbackFragment.setArguments(getIntent().getExtras());

		// 消息列表创建好后加载消息
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
				if (f instanceof MessageListFragment && mViewPager.getCurrentItem() == 0) {
					mMessageFragment.onSelectMessage();
				}
			}
		}, true);

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Only consulted when no fragment is already attached for the position.
				return position == 0 ? mMessageFragment : mFeedbackFragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		mViewPager.addOnPageChangeListener(this);
		findViewById(R.id.id_indicator_one).setOnClickListener(this);
		findViewById(R.id.id_indicator_two).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate so the registry drops this activity.
		MyApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Switches without smooth scrolling. Tapping the indicator of the page already shown
		// changes nothing, so onPageSelected does not fire.
		switch (v.getId()) {
		case R.id.id_indicator_one:
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.id_indicator_two:
			mViewPager.setCurrentItem(1, false);
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			mMessageFragment.onSelectMessage();
		} else {
			mFeedbackFragment.onSelectFeedback();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
