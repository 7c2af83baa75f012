/*
 * Screen for changing or resetting a password with phone verification. The user enters an
 * 11-character phone number and asks for a code; the background reply comes back as message 1, and
 * on response_id "1" a once-per-second countdown starts on the code button. The confirm text in
 * the navigation checks the phone number, a 6-character code and a password of at least 6
 * characters. It then runs the forget-password call when state is "1" or the alter call otherwise,
 * and the reply arrives as message 0. On success, message 2 follows two seconds later, runs
 * ToAlter and finishes. One thread field serves as the busy flag for both code requests and
 * submissions.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/*修改密码*/
public class AlterPassword extends BasicActivity implements CustomNavigation.ICustomNavigation,View.OnClickListener {
	
	private  EditText mUserNameEditText;
	private  EditText mCodeEditText;
	private  EditText mUserPwdEditText;
	
	private PromptMessage mPromptMessage;
	private Thread thread;
	
	private  Button mCodeButton ;
	
	private boolean IsSend = true;
	/**
	 * Countdown seconds for the code button; onClick allows a new code request only at 60 (just
	 * reset) or 0 (countdown over).
	 */
	private int sends = 60;
 
	private CustomNavigation mCustomNavigation;
	/**
	 * mHandler receives the worker results, while handler only drives the countdown runnable on
	 * the main thread.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private  Handler handler = new Handler();
	private  String mUserName = "";
	private  String UserPwd = "";
	private String Code ="";
	/**
	 * From the "state" extra: "1" chooses the forget-password call, "2" makes ToAlter blank the
	 * stored token and open login, and any other value just finishes after success.
	 */
	private String state = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alterpassword);
		initCustomNavigation();
		initview();
	}
	
	private void initview(){
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mCodeButton = (Button) findViewById(R.id.mCodeButton);
		mCodeButton.setOnClickListener(this);		 
		mUserNameEditText = (EditText) findViewById(R.id.mUserNameEditText);
		mUserPwdEditText = (EditText) findViewById(R.id.mUserPwdEditText);
		mCodeEditText = (EditText) findViewById(R.id.mCodeEditText);
		state = getIntent().getStringExtra("state");
	}
	
	private void initCustomNavigation(){
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back,0);
		mCustomNavigation.setRightTextView("\u786e\u5b9a", Color.WHITE, 14f,0);
		mCustomNavigation.setCustomNavTitleTextView(getIntent().getStringExtra("title"), Color.WHITE, 16f);	
	}
	 
 
	/**验证发送验证码*/
	private  void  ValiSendCode(){
		mUserName = mUserNameEditText.getText().toString();
		// Length is checked only against 11 characters; the content is not checked as digits.
		if(mUserName.equals("")){
			mPromptMessage.ErrorPrompt("\u60a8\u8fd8\u6ca1\u6709\u8f93\u5165\u624b\u673a\u53f7");
		}else if(mUserName.length()!=11){
			mPromptMessage.ErrorPrompt("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801");
		}else{
			IsSend = false;
			SendCode();
		}
	}
	
	private void SendCode(){
		// Skipped while any request or submission is running, because both share the thread field.
		if(thread==null){		
			mPromptMessage.LoadingPrompt(false,this.getString(R.string.reg_009 ));		
			thread = new Thread(new Runnable() {					
				@Override
				public void run() {
					String postResult = "";
					try {
						// On JSONException postResult stays "", so the handler's new
						// JSONObject("") throws, the exception is caught there, and only the
						// loading prompt closes.
						postResult = DataBase.getCode(UserId,token,mUserName,android_id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message message=new  Message(); 
					message.obj=postResult;
					// Code 1 routes the reply to the code-request branch of the handler.
					message.what =1;
					mHandler.sendMessage(message);	
				}
			});
			if(!thread.isAlive()){
				thread.start();
			}
		}
	}
	
	
	static class MyHandler extends Handler {
		WeakReference<AlterPassword> mActivity;

		public MyHandler(AlterPassword activity) {		
			mActivity = new WeakReference<AlterPassword>(activity);		
		}
		
		@Override
		public void handleMessage(Message msg) {
			AlterPassword activity = mActivity.get();
			// Only a collected activity is skipped here; branch 1 checks isFinishing itself.
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// The busy flag is cleared for every message type, including the delayed message 2;
			// a successful submit sets it again until message 2 runs.
			Thread worker = activity.thread;
			activity.stopThread();
			String result = "";
			JSONObject json = null;		
			switch (msg.what) {
			case 0:
				// An empty result means the submit call threw, so parsing is skipped and only the
				// prompt shows any change.
				result = msg.obj.toString();
				if (result != null && !result.isEmpty()) {
					try {	
						json = new JSONObject(result);
						String response_id = json.getString("response_id");
						String response_msg = json.getString("response_msg");
						System.out.println("-----response_msg"+response_msg);
						activity.mPromptMessage.PromptTextView(response_msg);
						if(response_id.equals("1")){
							// Putting the worker back keeps new code requests and submissions
							// blocked during the two-second wait.
							activity.thread = worker;
							// The two-second delay leaves response_msg on screen before the
							// activity leaves.
							activity.mHandler.sendEmptyMessageDelayed(2,2000);					
						}
					}catch (Exception e) {
						Log.i("mlog","\u6ce8\u518c\u7ed3\u679c\u5f02\u5e38\u4fe1\u606f:"+e.getMessage()); 
					}		
				}
				break;
			case 1:	
				if(msg.obj!=null&&!activity.isFinishing()){
					String str = msg.obj.toString();
					try {
						 json = new JSONObject(str);
						 String response_id= json.getString("response_id");
						 String response_msg = json.getString("response_msg");
						 activity.mPromptMessage.ErrorPrompt(response_msg);
						if(response_id.equals("1")){						 
							// Resets the count so each successful request gets a full countdown;
							// the first tick runs one second later.
							activity.sends = 60;
							activity.handler.postDelayed(activity.runnable, 1000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				activity.ToAlter();
				activity.finish();
				break;
			}
			super.handleMessage(msg);
		}   

	}
	
	private void ToAlter(){
		// The token is written as an empty string in the stored user info before login opens,
		// which signs the user out.
		if(state.equals("2")){
			SharedPreferences settings =Basic.getUserInfo(this);		
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("token", "");
				editor.commit();
			}
			Intent intent = new Intent().setClass(this, LoginActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);		 
		}	
	}

	/**
	 * Each tick with sends above 0 schedules the next tick, shows the count and decrements it.
	 * From 60, the tick at 1s shows 60, the tick at 60s shows 1 and leaves 0, and the tick at 61s
	 * restores the button text and stops scheduling.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {	
			if (sends > 0) {
				handler.postDelayed(this, 1000);
				mCodeButton.setText(sends+"\u79d2\u540e,\u91cd\u65b0\u53d1\u9001");		
				sends--;
			}else{
				IsSend = true;
				mCodeButton.setText("\u91cd\u65b0\u53d1\u9001\u9a8c\u8bc1\u7801");
			}
		}
	};
	

	private void stopThread(){
		if(thread!=null){
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread =null;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// Removes pending countdown ticks so the runnable does not touch the button after the
		// screen is destroyed.
		handler.removeCallbacks(runnable);
		stopThread();
		super.onDestroy();
	}

	@Override
	public void mLeftImageViewClick() {
		finish();
	}

	@Override
	public void mRightImageViewClick() {
		 
		
	}

	@Override
	public void mRightTextView() {
		// 隐藏软键盘
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	    ValiReg();
	}

	@Override
	public void onClick(View view) {
		// 隐藏软键盘
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		// Ignores taps while the countdown is between 59 and 1.
		if(sends==0||sends ==60){
			ValiSendCode();
		}
	}
	
	private  void ValiReg(){
		mUserName = mUserNameEditText.getText().toString();
		UserPwd =  mUserPwdEditText.getText().toString();
		Code =  mCodeEditText.getEditableText().toString();
		if(mUserName.equals("")){
			mPromptMessage.ErrorPrompt("\u60a8\u8fd8\u6ca1\u6709\u8f93\u5165\u624b\u673a\u53f7");
		}else if(mUserName.length()!=11){
			mPromptMessage.ErrorPrompt("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801");
		}else if(Code.equals("")){
			mPromptMessage.ErrorPrompt("\u60a8\u8fd8\u6ca1\u6709\u8f93\u5165\u9a8c\u8bc1\u7801");
		}else if(Code.length()!=6){
			mPromptMessage.ErrorPrompt("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u9a8c\u8bc1\u7801!");
		}else if(UserPwd.equals("")){
			mPromptMessage.ErrorPrompt("\u60a8\u8fd8\u6ca1\u6709\u8f93\u5165\u767b\u5f55\u5bc6\u7801");
		}else if(UserPwd.length()<6){
			mPromptMessage.ErrorPrompt("\u8bf7\u8bbe\u7f6e6\u4f4d\u4ee5\u4e0a\u5bc6\u7801");
		}else if(state.equals("1")){
			ForgetPw();
		}else{
			Alert();
		}
	}
 

	/**修改密码*/
	private void Alert(){
		if(thread==null){		
			mPromptMessage.LoadingPrompt(false,"\u6b63\u5728\u63d0\u4ea4\u4fee\u6539\u4fe1\u606f");		
			thread = new Thread(new Runnable() {		  
				@Override
				public void run() {
					String postResult = "";
					try {
						// The alter call sends UserId and token, taken from BasicActivity, along
						// with phone, code and new password.
						postResult = DataBase.AlertPassword(UserId, token,mUserName,Code,UserPwd);
					} catch (Exception e) {
						// On failure postResult stays "", which the handler's empty check treats
						// as no reply.
						Log.i("mlog","\u6ce8\u518c\u5f02\u5e38\u4fe1\u606f:"+e.getMessage()); 
					}
					Message message=new  Message(); 
					message.obj=postResult;
					message.what = 0;
					mHandler.sendMessage(message);	
				}
			});
			if(!thread.isAlive()){
				thread.start();
			}
		}
	}
 

	/**
	 * 忘记密码
	 */
	private void ForgetPw(){
		if(thread==null){		
			mPromptMessage.LoadingPrompt(false,"\u6b63\u5728\u63d0\u4ea4\u4fee\u6539\u4fe1\u606f");		
			thread = new Thread(new Runnable() {		  
				@Override
				public void run() {
					String postResult = "";
					try {
						// The reset call sends only phone, code and new password, with no user id
						// or token.
						postResult = DataBase.ForgetPassWord(mUserName,Code,UserPwd);
					} catch (Exception e) {
						Log.i("mlog","\u6ce8\u518c\u5f02\u5e38\u4fe1\u606f:"+e.getMessage()); 
					}
					Message message=new  Message(); 
					message.obj=postResult;
					// Both submit paths use code 0, so one handler branch handles their replies
					// and schedules message 2.
					message.what = 0;
					mHandler.sendMessage(message);	
				}
			});
			if(!thread.isAlive()){
				thread.start();
			}
		}
	}
	
}
