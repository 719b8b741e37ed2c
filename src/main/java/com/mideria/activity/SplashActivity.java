/*
 * Shows a splash image for at least SPLASH_TIME ms and, when auto login is enabled, logs in again
 * with the stored username and session id. LoginThread calls getLoginServerDataOne off the main
 * thread. That method parses the reply, writes some fields to preferences, fills list,
 * teacher_list, teacher_ids and course_ids, then sends one message to mHandler. handleMessage
 * turns that message into a move to MainActivity with those collections, or to LoginActivity.
 * goToMain and goToLogin wait on canGoto, so navigation never happens before the splash delay,
 * however fast the reply.
 */
package com.mideria.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qualazo.activity.R;
import com.mideria.util.DensityUtil;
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

/**
 * @Description 闪屏Activity
 * 
 */
public class SplashActivity extends Activity {
	private SharePreferenceHelp preferenceHelp1;
	private boolean auto_check1;
	private Handler mHandler;
	private String sid,username;
	private ProgressDialog selectorDialog;
			// 登录成功的标签
			private static final int LOGIN_SUC = 1000;
			// 登录失败的标签
			private static final int LOGIN_FAI = 1001;
			private static final int ERROR = -1;
			// flash页持续时间
			private static final int SPLASH_TIME = 3000;
			/**
			 * Course names from all agencies in reply order; filled on the worker thread before
			 * LOGIN_SUC is sent, then read by the handler.
			 */
			private List<String> list;
			private List<String> teacher_list;
			private String[] teacher_ids;
			private String[] course_ids;
	/**
	 * Set true by the delayed runnable once SPLASH_TIME has passed; until then navigation keeps
	 * retrying.
	 */
	private boolean canGoto = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		
		ImageView iv=new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		iv.setLayoutParams(mParams);
		iv.setPadding(DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10), 0);
		iv.setImageResource(R.drawable.splash);
		setContentView(iv);
		
		preferenceHelp1 = SharePreferenceHelp.getInstance(SplashActivity.this);
		auto_check1 = preferenceHelp1.getBooleanValue("auto_check");
		// Created on the main thread, so the worker's messages are handled there and may touch
		// views and start activities.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (selectorDialog != null && selectorDialog.isShowing()) {
					selectorDialog.dismiss();
				}
				switch (msg.what) {
				case LOGIN_SUC:
					Bundle bundle = new Bundle();
					bundle.putSerializable("courses", (Serializable) list);
					bundle.putSerializable("teacherid", teacher_ids);
					bundle.putSerializable("courseid", course_ids);
					bundle.putSerializable("teacherlist",(Serializable) teacher_list);
					goToMain(bundle);
					
					break;

				case LOGIN_FAI:
					Toast.makeText(SplashActivity.this, "用户名或密码不正确",
							Toast.LENGTH_LONG).show();
					goToLogin();
					break;
				// Any exception on the worker, including network failure and malformed JSON,
				// arrives here.
				case ERROR:
					Toast.makeText(SplashActivity.this, "登录已过期，请重新登录!",
							Toast.LENGTH_LONG).show();
					goToLogin();
					break;

				default:
					break;
				}
			};
		};
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				canGoto = true;
			}
		}, SPLASH_TIME);
		// When auto login is off, goToLogin still waits out the splash delay.
		if (auto_check1==true) {
			sid = preferenceHelp1.getStringValue("sid");
			username = preferenceHelp1.getStringValue("username");
			new LoginThread("https://app.example/interfaces.php/student/login.html").start();
		}else
		{
			goToLogin();
		}
	}
	
	private class LoginThread extends Thread {
		String str_url;

		public LoginThread(String str_url) {
			this.str_url = str_url;
		}

		@Override
		public void run() {
			getLoginServerDataOne(str_url);
			super.run();
		}
	}
	private void goToMain(final Bundle bundle) {
		// Polls every 100 ms; for example, a reply at 1200 ms retries about 18 times until canGoto
		// flips at 3000 ms.
		if(!canGoto) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					goToMain(bundle);
				}
			}, 100);
		} else {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}
	private void goToLogin() {
		if(!canGoto) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					goToLogin();
				}
			}, 100);
		} else {
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			finish();
		}
	}
	
	public void getLoginServerDataOne(String url) {
		try {
			Map<String,String> param=new HashMap<String, String>();
			param.put("username", username);
			param.put("sid",sid);
			String data=WebServiceUtil.submitDataByDoPost(param, "https://app.example/interfaces.php/student/login.html");
			JSONObject jsondata = new JSONObject(data);
			Map<String, Object> map = toMap(jsondata);
			// A status of "0" ends early without parsing data; a missing status throws a
			// NullPointerException and is reported as ERROR.
			if(map.get("status").toString().equals("0"))
			{
				mHandler.sendEmptyMessage(LOGIN_FAI);
				return;
			}
			String j = map.get("data").toString();
			JSONObject jsondataa = new JSONObject(j);
			String id = jsondataa.getString("id");
			String studentname =jsondataa.getString("name");
			jsondataa.getString("sid");
			SharePreferenceHelp preferenceHelp = SharePreferenceHelp
					.getInstance(SplashActivity.this);
			// The student's name is stored under "id" and the id under "student_id"; readers of
			// these keys depend on that pairing.
			preferenceHelp.setStringValue("id", studentname);
			preferenceHelp.setStringValue("student_id", id);
			String key = jsondataa.getString("agencies");
			JSONArray jsonArray = new JSONArray(key);

			list = new ArrayList<String>();
			teacher_list= new ArrayList<String>();
			List<String> teacherIds = new ArrayList<String>();
			List<String> courseIds = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsondataa1 = jsonArray.getJSONObject(i);      //得到所属机构列表
				String Bid = jsondataa1.getString("id");
				String name = jsondataa1.getString("name");
				// Written for every agency, so after the loop "bid" and "name" hold the last
				// agency's values.
				preferenceHelp.setStringValue("bid", Bid);
				preferenceHelp.setStringValue("name",name);
				// A value whose text is "null" means no courses; otherwise the element must be an
				// array of strings, or the cast throws.
				if (!jsondataa1.getString("courses").equals("null")) {
					JSONArray jsonArray1 = jsondataa1
							.getJSONArray("courses");
					for (int j1 = 0; j1 < jsonArray1.length(); j1++) {
						list.add((String) jsonArray1.get(j1));
					}
				}
				if (!jsondataa1.getString("teachers").equals("null")) {   //得到老师列表
					JSONArray jsonArray2 = jsondataa1
							.getJSONArray("teachers");
					for (int z = 0; z < jsonArray2.length(); z++) {
						JSONObject jsonobj = jsonArray2.getJSONObject(z);
						String teacherid = jsonobj.getString("id");
						teacherIds.add(teacherid);
						String teachername = jsonobj.getString("name");	
						teacher_list.add(teachername);
					}
				}
				// Skipped when the key is absent, empty or JSON null. Teacher and course ids from
				// all agencies pile up in one flat list.
				if (!TextUtils.isEmpty(jsondataa1.optString("courselist"))
						&& !jsondataa1.isNull("courselist")) {    //得到课目列表
					JSONArray jsonArray3 = jsondataa1
							.getJSONArray("courselist");
					for (int a = 0; a < jsonArray3.length(); a++) {
						JSONObject jsonobj = jsonArray3.getJSONObject(a);
						String courseid = jsonobj.getString("id");
						courseIds.add(courseid);	
					}
				}
			}
			// Converted to arrays because the handler bundles them with putSerializable.
			teacher_ids = teacherIds.toArray(new String[0]);
			course_ids = courseIds.toArray(new String[0]);

			// Only "1" counts as success; any status other than "0" or "1" also reaches LOGIN_FAI,
			// but only after parsing.
			if (map.get("status").toString().equals("1")) {
				mHandler.sendEmptyMessage(LOGIN_SUC);
			} else {
				mHandler.sendEmptyMessage(LOGIN_FAI);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(ERROR);
		}

	}
	
	/**
	 * Copies the object's top-level entries into a HashMap. Nested objects stay as org.json
	 * values, which is why the caller turns "data" back into a string and reparses it.
	 */
	private Map<String, Object> toMap(JSONObject object) {
		Iterator<String> it = object.keys();
		Map<String, Object> map = new HashMap<String, Object>();
		while (it.hasNext()) {
			String key = it.next();
			try {
				Object val = object.get(key);
				map.put(key, val);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

}
