/*
 * Lets a user request a password-reset verification code for a phone number and then go on to set
 * a new password. The get-code button disables itself and starts two threads. TimerTasker counts
 * down on the button once a second, and GetVerifCodeThread posts the number to the reset endpoint.
 * Both threads make their UI changes through mHandler on the main thread. A rejected request ends
 * the countdown early, and the commit button checks the fields before passing the number and typed
 * code to SetNewPwActivity.
 */
package com.mideria.activity;

import android.app.Activity;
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

public class ForgetPwActivity extends Activity{
	private EditText et_phone_num,et_input_verif_code;
	private Button bt_com_pw,bt_get_verif_code;
	/**
	 * Static but replaced in each onCreate. It is created on the main thread, so runnables posted
	 * from the worker threads run there.
	 */
	private static Handler mHandler;
	private static final int SHOW_TIME = Toast.LENGTH_SHORT;
	private String curVerifCode = "";
	/**
	 * Seconds left on the countdown, shared by the click handler, the timer thread and the reply
	 * handler; 0 means the button is usable again.
	 */
	private int mTime = 60;
	private boolean isRunning = false;
	private TimerTasker timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application here and removed again in onDestroy.
		MyApplication.getInstance().addActivity(this);
		// requestWindowFeature must be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_pw);
		mHandler = new Handler();
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText(getString(R.string.forget_pw));
        ImageView im_back = (ImageView) findViewById(R.id.im_back);
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_phone_num = (EditText)findViewById(R.id.et_phone_num);
        et_input_verif_code = (EditText)findViewById(R.id.et_input_verif_code);
        bt_com_pw = (Button)findViewById(R.id.bt_commit_new_pw);
        bt_com_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The typed code becomes curVerifCode before verifyData compares against it, so
            	// here the code check passes whenever the field is not empty.
            	curVerifCode = et_input_verif_code.getText().toString();
            	if(verifyData()){
					Intent intent = new Intent(ForgetPwActivity.this,SetNewPwActivity.class);
					intent.putExtra("mobile",et_phone_num.getText().toString());
					intent.putExtra("verify_code",curVerifCode);
					startActivity(intent);
				}

            }
        });
        bt_get_verif_code = (Button)findViewById(R.id.bt_get_verif_code);
        bt_get_verif_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The countdown state is reset before the timer starts, because its loop reads
            	// isRunning and mTime. Assigning timer makes any older TimerTasker fail its check
            	// and stop.
            	mTime = 60;
            	isRunning = true;
            	bt_get_verif_code.setEnabled(false);
            	bt_get_verif_code.setText("60s后重发");
            	bt_get_verif_code.setTextColor(getResources().getColor(R.color.text_enable));
            	timer = new TimerTasker();
            	timer.start();
            	new GetVerifCodeThread().start();
            }
        });
		// Pre-fills the number from the saved username and puts the cursor after it.
		et_phone_num.setText(SharePreferenceHelp.getInstance(this).getStringValue("username"));
		et_phone_num.setSelection(et_phone_num.getText().length());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
		// Clearing isRunning ends the countdown loop at its next check, about a second later at
		// most.
		isRunning = false;
	}

	private boolean verifyData(){
		boolean isPass = false;
		String verifCode = et_input_verif_code.getText().toString();
		String number = et_phone_num.getText().toString();
		// The number is checked first, so when both fields are bad only the number field shows an
		// error.
		if(TextUtils.isEmpty(number)){
			et_phone_num.requestFocus();
			et_phone_num.setError(Html.fromHtml("<font color="+"#E10979"+">" + getString(R.string.number_empty) + "</font>"));
		}else if(TextUtils.isEmpty(verifCode) || !verifCode.equals(curVerifCode)){
			et_input_verif_code.requestFocus();
			et_input_verif_code.setError(Html.fromHtml("<font color="+"#E10979"+">" + getString(R.string.verif_code_error) + "</font>"));
		}else{
			isPass = true;
		}
		return isPass;
	}
	public void getVerifCodeData() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("sid", SharePreferenceHelp.getInstance(this).getStringValue("sid"));
		param.put("mobile",et_phone_num.getText().toString());
		try {
			String responseStr = WebServiceUtil.submitDataByDoPost(param,"https://edu-app.example/interfaces.php/common/retakepwd.html");

			final JSONObject responseData = new JSONObject(responseStr);
			// optInt turns a missing or non-numeric status into 0, which takes the failure branch.
			// A missing msg makes getString throw, and the catch only logs it, so the countdown
			// runs on to 0.
			int status = responseData.optInt("status", 0);
			final String msg = responseData.getString("msg");
			if(status == 1){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ForgetPwActivity.this,msg,SHOW_TIME).show();
					}
				});
			}else{
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ForgetPwActivity.this,msg,SHOW_TIME).show();
						isRunning = false;
						// Setting mTime to 0 and clearing isRunning end the TimerTasker loop,
						// while the button is restored here at once.
						mTime = 0;
						bt_get_verif_code.setText(getString(R.string.get_verif_code));
						bt_get_verif_code.setEnabled(true);
						bt_get_verif_code.setTextColor(getResources().getColor(R.color.title_bg_normal));
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class GetVerifCodeThread extends Thread {

		public GetVerifCodeThread() {

		}
		@Override
		public void run() {
			getVerifCodeData();
		}
	}

	/**
	 * Ticks about once a second, from 60 down while isRunning holds and no newer timer has
	 * replaced this one.
	 */
	class TimerTasker extends Thread {
		@Override
		public void run() {
			super.run();
			// Starting from 60, the first pass shows 59s. The pass that begins at 1 posts 0 and
			// then leaves the loop, about 60 seconds after the click.
			while(isRunning && mTime > 0 && timer == this){
				try {
					mTime --;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// mTime is read when the runnable runs on the UI thread. It was
							// decremented before the post, so the last tick always sees 0.
							if(mTime == 0){
								bt_get_verif_code.setText(getString(R.string.get_verif_code));
								bt_get_verif_code.setEnabled(true);
								bt_get_verif_code.setTextColor(getResources().getColor(R.color.title_bg_normal));
							}else{
								bt_get_verif_code.setText(mTime + "s后重发");
								bt_get_verif_code.setTextColor(getResources().getColor(R.color.text_enable));
							}
						}
					});
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
