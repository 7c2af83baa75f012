/*
 * Registers a user by phone number, SMS code and password. Button clicks read the three fields and
 * validate them, then start one worker thread at a time that calls DataBase. The thread posts its
 * outcome to MyHandler, which clears the thread field so another request may run. A code request
 * starts a 60-step countdown on a second Handler; during it, IsSend keeps the code button from
 * sending again. A registration result is parsed as JSON and, on success, closes the screen after
 * 1.5 seconds, and onDestroy cancels both the worker and the countdown.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.MyApplication;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册
 *
 */
public class RegisterActivity extends BasicActivity
		implements View.OnClickListener, CustomNavigation.ICustomNavigation {

	private EditText mUserNameEditText, mUserPwdEditText, mCodeEditText;
	private Button mRegisterButton, mCodeButton;
	private TextView mLoginTextView;
	private PromptMessage mPromptMessage;
	/**
	 * Non-null while a request is running. SendCode and Register do nothing until MyHandler or
	 * onDestroy clears it through stopThread, so at most one request runs at a time.
	 */
	private Thread thread;
	/**
	 * Holds the activity only weakly, so a message that arrives after the screen is gone is
	 * dropped.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private String UserName, UserPwd, Code;
	/**
	 * Gates the code button: it is false from a validated send until the countdown runs out.
	 */
	private boolean IsSend = true;
	private CustomNavigation mCustomNavigation;

	@Override
	public void mLeftImageViewClick() {
		finish();
	}

	@Override
	public void mRightImageViewClick() {
		
	}

	@Override
	public void mRightTextView() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initCustomNavigation();
		initView();
	}
	
	private void initView() {
		this.mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		this.mLoginTextView = (TextView) findViewById(R.id.mLoginTextView);
		this.mLoginTextView.setOnClickListener(this);
		this.mRegisterButton = (Button) findViewById(R.id.mRegisterButton);
		this.mRegisterButton.setOnClickListener(this);
		
		this.mCodeButton = (Button) findViewById(R.id.mCodeButton);
		this.mCodeButton.setOnClickListener(this);
		
		this.mUserNameEditText = (EditText) findViewById(R.id.mUserNameEditText);
		this.mUserPwdEditText = (EditText) findViewById(R.id.mUserPwdEditText);
		this.mCodeEditText = (EditText) findViewById(R.id.mCodeEditText);
	}
	
	/** 初始化自定义导航 */
	private void initCustomNavigation() {
		this.mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		this.mCustomNavigation.setICustomNavigation(this);
		this.mCustomNavigation.setLeftImageView(R.drawable.back,0);
		this.mCustomNavigation.setCustomNavTitleTextView(getString(R.string.reg_006), Color.WHITE, 16);
	};

	/** 注册业务 */
	@Override
	public void onClick(View v) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Every click reads the fields before the switch, so the validators and worker threads see
		// the text as it was at this click.
		UserName = this.mUserNameEditText.getText().toString();
		UserPwd = this.mUserPwdEditText.getText().toString();
		Code = this.mCodeEditText.getText().toString();
		switch (v.getId()) {
		case R.id.mLoginTextView:
			finish();
			break;
		case R.id.mCodeButton:
			if(IsSend){
				ValiSendCode();
			}
			break;
		case R.id.mRegisterButton:
			ValiReg();
			break;
		default:
			break;
		}
	}

	/**
	 * Rejects an empty number, then any number whose length is not 11, before any request is made.
	 */
	private void ValiSendCode() {
		// 数据验证
		if (UserName.equals("")) {
			this.mPromptMessage.ErrorPrompt(getString(R.string.login_003));
		} else if (UserName.length() != 11) {
			this.mPromptMessage.ErrorPrompt(getString(R.string.reg_007));
		} else {
			// Cleared only after the number passes validation and no request is running, so a
			// rejected number leaves the button usable.
			if (this.thread == null) {
				IsSend=false;
			}
			SendCode();
		}
	}

	private void SendCode() {
		if (this.thread == null) {
			this.mPromptMessage.LoadingPrompt(false, "发送中...");
			this.thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DataBase.getCode(UserId, token, UserName,android_id);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Sent even when getCode throws, so the countdown starts whenever the call
					// returns.
					Message message = new Message();
					message.what = 1;
					// 发送消息通知UI线程开始倒计时
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/** 注册数据验证 */
	private void ValiReg() {
		// Checks run in order: phone number, then a 6-character code, then a password of at least
		// 6 characters. Only the first failure is shown.
		if (UserName.equals("")) {
			this.mPromptMessage.ErrorPrompt(getString(R.string.login_003));
		} else if (UserName.length() != 11) {
			this.mPromptMessage.ErrorPrompt(getString(R.string.reg_007));
		} else if (Code.equals("")) {
			this.mPromptMessage.ErrorPrompt(getString(R.string.reg_002));
		}else if(Code.length()!=6){
			this.mPromptMessage.ErrorPrompt("请输入正确的验证码!");
		} else if (UserPwd.equals("")) {
			this.mPromptMessage.ErrorPrompt(getString(R.string.login_005));
		} else if (UserPwd.length() < 6) {
			this.mPromptMessage.ErrorPrompt("请设置6位以上密码!");
		}else {
			Register();
		}
	}

	/** 开始注册 */
	private void Register() {
		if (this.thread == null) {
			this.mPromptMessage.LoadingPrompt(false, "提交中...");
			this.thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Stays empty if Register throws, and the handler then fails to parse it, logs
					// the error and shows a message.
					String result = "";
					try {
						result = DataBase.Register(UserName, UserPwd, Code,MyApplication.Cid,"",android_id);
					} catch (Exception e1) {
						Log.i("mlog", "注册异常信息:"+ e1.getMessage());
					}
					Message message = new Message();
					// what 0 carries the raw response text for MyHandler to parse.
					message.obj = result;
					message.what = 0;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Frees the single-request guard; MyHandler calls it before handling each result.
	 */
	private void stopThread() {
		if (this.thread != null) {
			this.thread.interrupt();
			this.mHandler.removeCallbacks(this.thread);
			this.thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopThread();
		// Stops a running countdown so it does not keep posting itself after the screen is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Seconds left in the resend countdown, reset to 60 each time a code request returns.
	 */
	private int sends=60;
	private Handler handler=new Handler();
	/**
	 * Runs once a second. With sends at 60 it shows 60, then 59, down to 1, and sends reaches 0 on
	 * the 60th run. The 61st run, about 61 seconds after the first post, re-enables sending and
	 * relabels the button.
	 */
	Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
	    	if(sends>0){
	    		 handler.postDelayed(this, 1000);
	    		 mCodeButton.setText(sends+"秒后,重新发送");
	    		 sends--;
	    	}else{
	    		IsSend=true;
	    		 mCodeButton.setText("重新发送验证码");
	    	}
	    }
	 };
	 
	 static class MyHandler extends Handler {
			WeakReference<RegisterActivity> mActivity;

			public MyHandler(RegisterActivity activity) {
				mActivity = new WeakReference<RegisterActivity>(activity);
			}

			@Override
			public void handleMessage(Message msg) {
				RegisterActivity activity = mActivity.get();
				// A finishing activity is also skipped, so no prompt or countdown touches a
				// closing screen.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				activity.mPromptMessage.CloseLoadingRelativeLayout();
				activity.stopThread();
				switch (msg.what) {
				case 0:
					// The response must hold response_id and response_msg. Missing keys, bad JSON
					// or an empty result all land in the catch below.
					String result = msg.obj.toString();
					try {
						JSONObject jsonObject = new JSONObject(result);
						String response_id = jsonObject.getString("response_id");
						String response_msg = jsonObject.getString("response_msg");
						// Only response_id "1" finishes the screen, after 1500 ms so the message
						// stays visible; any other id just shows the message.
						if (response_id.equals("1")) {
							activity.mPromptMessage.ErrorPrompt(response_msg);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									activity.finish();
								}
							}, 1500);
						} else {
							activity.mPromptMessage.ErrorPrompt(response_msg);
						}
					} catch (Exception e) {
						Log.i("mlog", "注册结果异常信息:"+ e.getMessage());
						activity.mPromptMessage.ErrorPrompt("注册失败,请稍后重试!");
					}
					break;
				case 1:
					// Restarts from 60 so a second request does not continue an older count.
					activity.sends=60;
					activity.handler.postDelayed(activity.runnable, 1000);
					break;
				}
				super.handleMessage(msg);
			}

		}
}
