/*
 * Collects a new password twice, checks it locally, then posts it with the mobile number and
 * verification code received in the launching Intent. The button click runs verifyData on the UI
 * thread. Only when that succeeds does it show a blocking progress dialog and start
 * ModifyPwThread, which calls getSetNewPwData off the main thread. That method reads newPwd, which
 * verifyData set, and reports back through mHandler, which posts to the main thread because it was
 * created in onCreate. Every outcome dismisses the dialog; success opens LoginActivity and closes
 * this screen.
 */
package com.mideria.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.activity.R;
import com.mideria.app.MyApplication;
import com.mideria.util.SharePreferenceHelp;
import com.mideria.util.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 设置新密码activity
 * 
 */
public class SetNewPwActivity extends Activity {
	
	private EditText et_new_pw;
	private EditText et_conf_new_pw;
	private Button bt_com_pw;
	private ProgressDialog selectorDialog;
	/**
	 * Filled from the Intent extras; it becomes null if the extra is absent and is sent as it is.
	 */
	private String curVerifCode="";
	private String mobile="";
	/**
	 * Written by verifyData only when both fields match, then read by the worker thread; it keeps
	 * the last valid value.
	 */
	private String newPwd="";
	private Handler mHandler;
	
	// Toast显示时间
	private static final int SHOW_TIME = Toast.LENGTH_SHORT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(SetNewPwActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_set_new_pw);
		
		mHandler = new Handler();
		mobile = getIntent().getStringExtra("mobile");
		curVerifCode = getIntent().getStringExtra("verify_code");
		
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.set_new_pw));
		ImageView im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetNewPwActivity.this.finish();
			}
		});
		
		// 初始化控件
		et_new_pw = (EditText) findViewById(R.id.et_input_new_pw);
		et_conf_new_pw = (EditText) findViewById(R.id.et_confirm_new_pw);
		bt_com_pw = (Button) findViewById(R.id.bt_commit_new_pw);
		bt_com_pw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(verifyData()){
					// Indeterminate and not cancelable, so the user cannot dismiss it; only the
					// posted runnables close it.
					selectorDialog = ProgressDialog.show(SetNewPwActivity.this,
							null, "请稍等...", true, false);
					new ModifyPwThread().start();
				}
			}
			
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(SetNewPwActivity.this);
	}

	/**
	 * @Description 验证数据
	 * @return
	 */
	private boolean verifyData() {
		// Checks run in order and stop at the first failure: empty new password, empty
		// confirmation, then mismatch. The failing field gets focus and an inline error.
		boolean isSuc = false;
		String newPw = et_new_pw.getText().toString();
		String confNewPw = et_conf_new_pw.getText().toString();
		if (TextUtils.isEmpty(newPw)) {
			et_new_pw.requestFocus();
			et_new_pw.setError(Html.fromHtml("<font color=#E10979>"
					+ getString(R.string.new_pw_empty) + "</font>"));
		} else if (TextUtils.isEmpty(confNewPw)) {
			et_conf_new_pw.requestFocus();
			et_conf_new_pw.setError(Html.fromHtml("<font color=#E10979>"
					+ getString(R.string.conf_pw_empty) + "</font>"));
		} else if (!newPw.equals(confNewPw)) {
			et_conf_new_pw.requestFocus();
			et_conf_new_pw.setError(Html.fromHtml("<font color=#E10979>"
					+ getString(R.string.twice_diff) + "</font>"));
		} else {
			isSuc = true;
			newPwd = newPw;
		}
		return isSuc;
	}
	
	private class ModifyPwThread extends Thread {

		public void run() {
			getSetNewPwData();
		}

	}
	
	/**
	 * 设置新密码
	 */
	public void getSetNewPwData(){
		Map<String,String> param=new HashMap<String, String>();
		// Session id read from preferences, sent together with the mobile number, the code and the
		// new password.
		param.put("sid", SharePreferenceHelp.getInstance(this).getStringValue("sid"));
		param.put("mobile", mobile);
		param.put("verify", curVerifCode);
		param.put("newpwd", newPwd);
		try {
			String data=WebServiceUtil.submitDataByDoPost(param, "https://app.example/interfaces.php/common/updatepwd.html");
			JSONObject responseData=new JSONObject(data);
			// A missing status counts as 0, that is failure. msg uses getString, so a reply
			// without msg throws and lands in the catch branch.
			final int status=responseData.optInt("status",0);
			final String msg=responseData.getString("msg");
			if(status==1){
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (selectorDialog != null && selectorDialog.isShowing()) {
							selectorDialog.dismiss();
						}
						Toast.makeText(SetNewPwActivity.this,
								"恭喜，设置新密码成功！", Toast.LENGTH_SHORT).show();
						Intent intent= new Intent(SetNewPwActivity.this, LoginActivity.class);
						startActivity(intent);
						SetNewPwActivity.this.finish();
					}
				});
			}else{
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (selectorDialog != null && selectorDialog.isShowing()) {
							selectorDialog.dismiss();
						}
						// On any status other than 1, the server's msg is shown as it is.
						Toast.makeText(SetNewPwActivity.this, msg,
								SHOW_TIME).show();
					}
				});
			}
		} catch (Exception e) {
			// Network errors, non-JSON replies and missing fields all end here with one generic
			// message.
			e.printStackTrace();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (selectorDialog != null && selectorDialog.isShowing()) {
						selectorDialog.dismiss();
					}
					Toast.makeText(SetNewPwActivity.this, "请求出错！",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
