/*
 * Shows the signed-in student's name and institution, read from preferences, and offers back,
 * attendance and sign-out. Signing out clears the auto_check flag and restarts LoginActivity as
 * the only activity in a fresh task.
 */
package com.mideria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qualazo.activity.R;
import com.mideria.app.MyApplication;
import com.mideria.util.SharePreferenceHelp;

/**
 * 个人信息：学生姓名、所属机构、考勤和退出登录
 */
public class PeopleActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// Must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_people);

		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.personal_info));
		// getStringValue returns an empty string for absent keys, so the fields show blank instead
		// of failing.
		SharePreferenceHelp preferenceHelp = SharePreferenceHelp.getInstance(this);
		// 登录时"id"存的是学生姓名，"name"存的是机构名称
		((TextView) findViewById(R.id.class_student)).setText(preferenceHelp.getStringValue("id"));
		((TextView) findViewById(R.id.text_company)).setText(preferenceHelp.getStringValue("name"));
		findViewById(R.id.im_back).setOnClickListener(this);
		findViewById(R.id.absence_data).setOnClickListener(this);
		findViewById(R.id.button_logout).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.absence_data:
			startActivity(new Intent(this, AbsenceActivity.class));
			break;
		case R.id.button_logout:
			// commit writes synchronously, so the login screen started next already reads false.
			SharePreferenceHelp.getInstance(this).setBooleanValue("auto_check", false);
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TASK together with NEW_TASK removes every activity in the task, including the
			// main screen, so back cannot return to a signed-in page.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			break;
		}
	}
}
