/*
 * Signs a student in: checks the two text fields, posts them on a worker thread, and turns the
 * JSON reply into course names, teacher ids and names, and course ids gathered from every agency.
 * The worker writes those results into fields, then sends a code to the main-thread handler, which
 * reads the fields and opens MainActivity with them as extras. The handler must exist before any
 * login thread runs, so onCreate has to finish before a sign-in click. The student's id, name, sid
 * and username are also stored in shared preferences on the way.
 */
package com.mideria.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.activity.R;
import com.mideria.app.MyApplication;
import com.mideria.util.SharePreferenceHelp;
import com.mideria.util.WebServiceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	/**
	 * Endpoint handed to LoginThread on each sign-in.
	 */
	private static String url = "https://edu-portal.example/interfaces.php/student/login.html";

	/**
	 * Holds the reply's data object first, then is reused for each agency object in the parsing
	 * loop.
	 */
	private JSONObject jsondataa;
	/**
	 * Built from a list at the end of parsing and passed to MainActivity as a Serializable extra,
	 * as is course_ids.
	 */
	private String[] teacher_ids;
	private String[] course_ids;
	/**
	 * Teacher names in the same order as teacher_ids, because both are appended together for each
	 * teacher.
	 */
	private List<String> teacher_list;
	/**
	 * Course names from every agency in reply order, duplicates kept.
	 */
	private List<String> list;
	/**
	 * Codes the worker sends to the handler; each picks one toast, and LOGIN_SUC also navigates.
	 */
	private static final int LOGIN_SUC = 1000;
	private static final int LOGIN_FAI = 1001;
	private static final int ERROR = -1;
	private Button login;
	private ProgressDialog selectorDialog;
	private EditText userNameEditText;
	private EditText passwordEditText;
	private Handler handler;
	private SharePreferenceHelp preferenceHelp;
	/**
	 * Used only for the auto-login checkbox; preferenceHelp is fetched separately on the worker
	 * thread.
	 */
	private SharePreferenceHelp preferenceHelp1;
	private TextView tv_forget_pw;
	private CheckBox auto_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* 在Android中取消app的标题 */
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		login = (Button) findViewById(R.id.signin_button);
		userNameEditText = (EditText) findViewById(R.id.username_edit);
		passwordEditText = (EditText) findViewById(R.id.password_edit);
		auto_login = (CheckBox) findViewById(R.id.checkBox2);
		preferenceHelp1 = SharePreferenceHelp.getInstance(LoginActivity.this);
		// Mirrors the checkbox into the "auto_check" preference on every change.
		auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {

					preferenceHelp1.setBooleanValue("auto_check", true);

				} else {
					preferenceHelp1.setBooleanValue("auto_check", false);
				}

			}
		});
		// Fires the listener and writes false only if the box was checked; an already unchecked
		// box triggers no callback, so the stored value stays as it was.
		auto_login.setChecked(false);

		tv_forget_pw = (TextView) findViewById(R.id.tv_forget_pw);
		// setFlags replaces every paint flag with the underline alone, so anti-aliasing has to be
		// switched on again on the next line.
		tv_forget_pw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_forget_pw.getPaint().setAntiAlias(true);//抗锯齿 
		tv_forget_pw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPwActivity.class);
				startActivity(intent);
			}
		});

		// Created on the main thread, so messages from worker threads are handled there and may
		// touch views; the progress dialog is closed first whatever the result.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (selectorDialog != null && selectorDialog.isShowing()) {
					selectorDialog.dismiss();
				}
				switch (msg.what) {
				case LOGIN_SUC:
					Toast.makeText(LoginActivity.this, "登陆成功",
							Toast.LENGTH_LONG).show();
					Bundle bundle = new Bundle();

					// The worker assigns these fields before it sends LOGIN_SUC, so they are
					// filled by the time this case runs.
					bundle.putSerializable("courses", (Serializable) list);
					bundle.putSerializable("teacherid", teacher_ids);
					bundle.putSerializable("courseid", course_ids);
					bundle.putSerializable("teacherlist",
							(Serializable) teacher_list);
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing removes the login screen, so Back from MainActivity does not
					// return to it.
					finish();
					break;
				case LOGIN_FAI:
					Toast.makeText(LoginActivity.this, "用户名或密码不正确",
							Toast.LENGTH_LONG).show();
					break;
				case ERROR:
					Toast.makeText(LoginActivity.this, "请求出错！", Toast.LENGTH_LONG)
							.show();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signin_button:
			if (TextUtils.isEmpty(userNameEditText.getText()
					.toString())
					|| TextUtils.isEmpty(passwordEditText.getText()
							.toString())) {
				Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_LONG).show();

			} else {
				// The dialog cannot be cancelled (last argument false), which blocks a second
				// sign-in until the handler closes it.
				selectorDialog = ProgressDialog.show(this, null, "登录中...",
						true, false);
				new LoginThread(url).start();
			}
			break;
		default:
			break;
		}

	}

	private class LoginThread extends Thread {
		String str_url;

		public LoginThread(String str_url) {
			this.str_url = str_url;
		}

		@Override
		public void run() {
			getLoginServerData(str_url);
			super.run();
		}
	}

	/**
	 * Runs on the worker thread. Status "0" sends LOGIN_FAI; any other status parses the data, and
	 * only status "1" then sends LOGIN_SUC. Every exception, including a missing status key, ends
	 * in ERROR.
	 */
	public void getLoginServerData(String url) {
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("username", userNameEditText.getText().toString());
			param.put("password", passwordEditText.getText().toString());
			String data = WebServiceUtil
					.submitDataByDoPost(param,
							"https://edu-portal.example/interfaces.php/student/login.html");

			JSONObject jsondata = new JSONObject(data);
			
			Map<String, Object> map = toMap(jsondata);

			if (map.get("status").toString().equals("0")) {

				handler.sendEmptyMessage(LOGIN_FAI);
			} else {

				// toMap keeps nested values as JSON objects, so the data value is turned back into
				// a string and parsed again.
				jsondataa = new JSONObject(map.get("data").toString());
				String id = jsondataa.getString("id");

				String studentname = jsondataa.getString("name");
				String sid = jsondataa.getString("sid");

				preferenceHelp = SharePreferenceHelp
						.getInstance(LoginActivity.this);
				preferenceHelp.setStringValue("id", studentname);
				preferenceHelp.setStringValue("student_id", id);
				preferenceHelp.setStringValue("sid", sid);
				preferenceHelp.setStringValue("username", userNameEditText
						.getText().toString());

				String key = jsondataa.getString("agencies");
				JSONArray jsonArray = new JSONArray(key);
				list = new ArrayList<String>();
				teacher_list = new ArrayList<String>();
				List<String> teacherIds = new ArrayList<String>();
				List<String> courseIds = new ArrayList<String>();

				for (int i = 0; i < jsonArray.length(); i++) {
					jsondataa = jsonArray.getJSONObject(i);
					String Bid = jsondataa.getString("id");

					String name = jsondataa.getString("name");
					// Written once per agency, so the stored bid and name are those of the last
					// agency in the array.
					preferenceHelp.setStringValue("bid", Bid);

					preferenceHelp.setStringValue("name", name);
					// Calling getString on a JSON null returns the text "null", so this skips null
					// course arrays; a missing key throws and ends in ERROR.
					if (!jsondataa.getString("courses").equals("null")) {
						JSONArray jsonArray1 = jsondataa
								.getJSONArray("courses");
						for (int j = 0; j < jsonArray1.length(); j++) {
							// Each course must be a JSON string; any other element fails the cast
							// and ends in ERROR.
							list.add((String) jsonArray1.get(j));
						}
					}

					if (!jsondataa.getString("teachers").equals("null")) {
						JSONArray jsonArray2 = jsondataa
								.getJSONArray("teachers");

						for (int z = 0; z < jsonArray2.length(); z++) {
							JSONObject jsonobj = jsonArray2.getJSONObject(z);
							String teacherid = jsonobj.getString("id");
							teacherIds.add(teacherid);
							String teachername = jsonobj.getString("name");
							teacher_list.add(teachername);

						}

					}
					// optString gives "" for a missing key and isNull is true for missing or null,
					// so courselist is optional, while courses and teachers must be present.
					if (!TextUtils.isEmpty(jsondataa.optString("courselist"))
							&& !jsondataa.isNull("courselist")) {
						JSONArray jsonArray3 = jsondataa
								.getJSONArray("courselist");

						for (int k = 0; k < jsonArray3.length(); k++) {
							JSONObject jsonobj1 = jsonArray3.getJSONObject(k);
							String courseid = jsonobj1.getString("id");
							courseIds.add(courseid);

						}

					}
				}
				// For example, two teachers across all agencies give an array of length 2, whose
				// index matches teacher_list.
				teacher_ids = teacherIds.toArray(new String[0]);
				course_ids = courseIds.toArray(new String[0]);
				if (map.get("status").toString().equals("1")) {

					handler.sendEmptyMessage(LOGIN_SUC);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(ERROR);
		}

	}

	/**
	 * Copies only the top-level keys; nested objects and arrays stay as JSON values.
	 */
	private Map<String, Object> toMap(JSONObject object)

	{

		@SuppressWarnings("unchecked")
		Iterator<String> it = object.keys();

		Map<String, Object> map = new HashMap<String, Object>();

		while (it.hasNext())

		{

			String key = it.next();

			try

			{

				Object val = object.get(key);

				map.put(key, val);

			}

			catch (JSONException e)

			{

				e.printStackTrace();

			}

		}

		return map;

	}

}
