/*
 * Decides at start whether to show the guide pages. On the first run, or when the app's
 * versionCode differs from the stored one, it builds one ImageView per entry in pics inside a
 * ViewPager with a row of dots; otherwise it goes straight to SplashActivity. While the guide
 * shows, refreshRunnable advances one page every REFRESH_TIME_IN_MS and, on the last page, opens
 * LoginActivity. Swipes, dot taps and the timer all pass through setCurDot, which keeps
 * currentIndex and the enabled dot in step and restarts the timer. onDestroy clears the
 * first-start flag whichever path ran.
 */
package com.mideria.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualazo.activity.R;
import com.mideria.adapter.ViewPagerAdapter;
import com.mideria.app.MyApplication;
import com.mideria.util.DensityUtil;
import com.mideria.util.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面和引导界面引导界面
 * 
 */

public class WelcomeActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	private List<View> views;       //引导界面views
	private ViewPager vp;           //ViewPager控件
	private ViewPagerAdapter vpAdapter;   //Adapter适配器
	/**
	 * One dot per page; the enabled dot marks currentIndex.
	 */
	private ImageView[] dots;   //底部几个小圆点
	private static final int[] pics={R.drawable.loading,R.drawable.loading2};
	private int currentIndex;    //当前页的下标

	/**
	 * A third of the screen width; on a 1080 px wide display a fling must cover 360 px.
	 */
	private int flaggingWidth;  //滑动最小距离
	private GestureDetector gestureDetector; // 用户滑动
	private Handler mHandler;
	private static final int REFRESH_TIME_IN_MS = 3000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(WelcomeActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		boolean isFirstStart = SharePreferenceHelp.getInstance(this).getBooleanValue("first_start",true);
		// getVersion returns -1 when the lookup fails, and that also counts as a version change.
		boolean isAlreadyUpdate = getVersion()!=SharePreferenceHelp.getInstance(this).getIntValue("app_version");
		if(isFirstStart || isAlreadyUpdate) {
			setContentView(R.layout.activity_welcome);
			// Storing the new version means the guide shows only once per update.
			if(isAlreadyUpdate) SharePreferenceHelp.getInstance(this).setIntValue("app_version", getVersion());
			views = new ArrayList<View>();
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			for(int i=0;i<pics.length;i++){
				ImageView iv=new ImageView(this);
				iv.setLayoutParams(mParams);
				iv.setImageResource(pics[i]);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				views.add(iv);
			}   
			vp = (ViewPager) findViewById(R.id.viewpager);   //实例化ViewPager  
			vpAdapter = new ViewPagerAdapter(views);         //构造Adapter  
			vp.setAdapter(vpAdapter);         //设定Adapter  
			vp.setOnPageChangeListener(this);  //设置监听 

			initDots();  //初始化小圆点
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			flaggingWidth = dm.widthPixels / 3;
			gestureDetector = new GestureDetector(this, new GuideViewTouch());
			mHandler = new Handler();
			mHandler.postDelayed(refreshRunnable, REFRESH_TIME_IN_MS);
		} else {
			goToSplash();
		}
	}
	
	Runnable refreshRunnable = new Runnable() {
		public void run() {
			// On the last page the timer leaves for login instead of wrapping around.
			if (currentIndex == dots.length - 1) {
				goToLogin();
			} else {
				// setCurrentItem can fire onPageSelected, which already calls setCurDot. The
				// second call then sees a repeated or out-of-range index and only restarts the
				// timer.
				setCurView(currentIndex + 1);
				setCurDot(currentIndex + 1);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) mHandler.removeCallbacks(refreshRunnable);
		// Runs even when the guide was skipped, so after any first launch only a version change
		// brings the guide back.
		SharePreferenceHelp.getInstance(this).setBooleanValue("first_start", false);
		MyApplication.getInstance().removeActivity(WelcomeActivity.this);
	}

	private void initDots() {
		LinearLayout docLayout = (LinearLayout) findViewById(R.id.dot_layout);
		dots = new ImageView[pics.length];
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER_VERTICAL;
		params.leftMargin=DensityUtil.dip2px(this, 10);
		params.rightMargin=DensityUtil.dip2px(this, 10);
		for(int i=0;i<pics.length;i++){
			dots[i] = new ImageView(this);
			dots[i].setBackgroundResource(R.drawable.doc_selector);
			dots[i].setEnabled(false);
			dots[i].setOnClickListener(this);
			// The tag carries the page index, which onClick reads back to jump to that page.
			dots[i].setTag(i); 
			dots[i].setLayoutParams(params);
			docLayout.addView(dots[i]);
		}
		currentIndex=0;
		dots[currentIndex].setEnabled(true);
	}

	private void setCurView(int position) {
		if (position < 0 || position >= pics.length) {
			return;
		}
		vp.setCurrentItem(position);
	}

	private void setCurDot(int position) {
		// Cleared first so exactly one advance is pending. Every path below reposts it, so any
		// page change restarts the full 3000 ms countdown.
		mHandler.removeCallbacks(refreshRunnable);
		if (position < 0 || position > pics.length - 1 || currentIndex == position) {
			mHandler.postDelayed(refreshRunnable, REFRESH_TIME_IN_MS);
			return;
		}
		dots[position].setEnabled(true);
		dots[currentIndex].setEnabled(false);
		currentIndex = position;
		mHandler.postDelayed(refreshRunnable, REFRESH_TIME_IN_MS);
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	
	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	@Override
	public void onClick(View v) {
		int position=(Integer)v.getTag();
		setCurView(position);
		setCurDot(position);
		
	}
	
	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// This acts only on the last page, for a mostly horizontal fling whose start x minus
			// end x is at least flaggingWidth, that is a leftward swipe. For example, a fling from
			// x 900 to 400 gives 500, which is at least 360, and opens login.
			if (currentIndex == dots.length - 1) {
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
						- e2.getY())
						&& ((e1.getX() - e2.getX() <= -flaggingWidth) || (e1
								.getX() - e2.getX() >= flaggingWidth))) {
					if (e1.getX() - e2.getX() >= flaggingWidth) {
						goToLogin();
						return true;
					}
				}
			}
			return false;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A fling the detector consumed is turned into a cancel, so the ViewPager below does not
		// also treat it as a page drag.
		if (gestureDetector.onTouchEvent(ev))
			ev.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(ev);
	}
	private void goToSplash() {
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}
	private void goToLogin() {
		// Stops the pending advance so it cannot fire on a finishing activity and launch login a
		// second time.
		mHandler.removeCallbacks(refreshRunnable);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	
   /**
    * 得到自身的版本号
    * @return 版本号
    */
	public int getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
