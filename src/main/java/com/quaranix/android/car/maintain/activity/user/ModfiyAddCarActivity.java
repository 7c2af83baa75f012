/*
 * Serves as one edit screen for several car fields, chosen by the caller's extras: a title, a
 * state code and the current value. The state code picks the visible input and its limits: 2 is
 * number-only kilometres, 8 is a free remarks box, 5 is number-only up to 8 characters, 10 allows
 * up to 20 characters, and anything else is plain text. Text watchers upper-case a trailing
 * lowercase letter after 300 ms. Confirming broadcasts the value for state 5; otherwise it reads
 * the input matching the state, rejects empty text and returns the value with the state as result
 * code.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

//添加车辆、修改车辆信息时的 添加和修改页面
public class ModfiyAddCarActivity extends BasicActivity implements CustomNavigation.ICustomNavigation {
	//自定义提示框
	private PromptMessage mPromptMessage;
	//顶部导航栏
	private CustomNavigation mCustomNavigation;
	private String title = "";	//标题
	/**
	 * Decides which input onCreate shows and which input mRightTextView reads, and is the result
	 * code handed back; it stays 0 when no extras arrive.
	 */
	private int state = 0;	//状态       (2:输入公里数   8:设置备注   5:修改紧急联系人区号)
	private String value = "";	//输入框的值
	private EditText mStringEditText;
	private EditText mStringEditText_02;
	private EditText mBeizhu_edit;
	private View mBeizhu_view;
	/**
	 * Holds the activity only through a WeakReference, so a message still queued after the screen
	 * closes does not keep the activity alive.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Non-null while a load is running; initLoadData starts one only when it is null, and
	 * stopThread sets it back to null.
	 */
	private Thread thread;
	static class MyHandler extends Handler {
		WeakReference<ModfiyAddCarActivity> mActivity;
		public MyHandler(ModfiyAddCarActivity activity){
			mActivity = new WeakReference<ModfiyAddCarActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ModfiyAddCarActivity activity = mActivity.get();
			// Every message first closes the loading prompt and clears the thread field; message 0
			// is the one the loader sends when its query ends.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	private ArrayList<ListItemModel> list2 = new ArrayList<ListItemModel>();
	private boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modfiy_add_car);
		//自定义提示框
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mStringEditText = (EditText)findViewById(R.id.mStringEditText);
		mStringEditText_02 = (EditText)findViewById(R.id.mStringEditText_02);
		mBeizhu_edit = (EditText)findViewById(R.id.mBeizhu_edit);
		mBeizhu_view = findViewById(R.id.mBeizhu_view);
		//接收传过来的数据
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			title = bundle.getString("title");	//得到标题
			state = bundle.getInt("state");		//得到状态
			value = bundle.getString("value");			//输入框的值
			// Both single-line inputs get the incoming value, because which one is visible is only
			// decided below.
			mStringEditText.setText(value);			//设置输入框的值
			mStringEditText_02.setText(value);			//设置输入框的值
			// Example: state 2 with title T shows the second input, hinted "T(Km)", accepting
			// numbers only.
			if(state == 2){
				mStringEditText.setVisibility(View.GONE);			//隐藏
				mStringEditText_02.setVisibility(View.VISIBLE);		//显示
				mStringEditText_02.setHint(title + "(Km)");					//设置默认值
				mStringEditText_02.setInputType(InputType.TYPE_CLASS_NUMBER); 		//只能输入数字
				mStringEditText_02.requestFocus();													//获取焦点
			}else if(state == 8){		//备注
				mStringEditText.setVisibility(View.GONE);			//隐藏
				mBeizhu_view.setVisibility(View.GONE);			//隐藏
				mBeizhu_edit.setVisibility(View.VISIBLE);		//显示
				mBeizhu_edit.setText(value);				//设置默认值
				mBeizhu_edit.requestFocus();								//获取焦点
			}else if(state == 10){
				mStringEditText.setHint("请输入" + title);					//设置默认值
				//限制输入字符的长度
				mStringEditText.setFilters(new InputFilter []{new InputFilter.LengthFilter(20)}); 
			}else if(state == 5){			//区号
				mStringEditText.setHint("请输入" + title);					//设置默认值
				mStringEditText.setInputType(InputType.TYPE_CLASS_NUMBER); 	//只能输入数字
				//限制输入字符的长度
				mStringEditText.setFilters(new InputFilter []{new InputFilter.LengthFilter(8)}); 
			}else{
				mStringEditText.setHint("请输入" + title);					//设置默认值
			}
			// For states 2 and 8 this input is hidden, and a hidden view cannot take focus, so the
			// focus set above stays.
			mStringEditText.requestFocus();
		}
		//输入框监听：输入小写字母时延时转为大写
		mStringEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Remarks (state 8) are left as typed.
				if(state != 8){
					try {
						String temp = s.toString();
						// Looks only at the last character; on empty text substring(-1, 0) throws
						// and the catch below ignores it, so clearing the field does nothing.
						String tem = temp.substring(temp.length() - 1, temp.length());
						char[] c = tem.toCharArray();
						int mid = (int)c[0];
						// 97 to 122 are the ASCII codes of a to z. Example: typing "ab1c" ends in
						// c, so after 300 ms the field becomes "AB1C" with the cursor at the end;
						// that setText fires the watcher again, but the last character is now
						// uppercase, so nothing more is posted.
						if(mid >= 97 && mid <= 122){
							new Handler().postDelayed(new Runnable(){
								public void run() {
									// Rereads the field when the delay ends, so letters typed
									// during the 300 ms are upper-cased too.
									String cur = mStringEditText.getText().toString().toUpperCase();
									mStringEditText.setText(cur);
									mStringEditText.setSelection(cur.length());
								}
							}, 300);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		//输入框监听：输入小写字母时延时转为大写
		mStringEditText_02.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
					try {
						String temp = s.toString();
						String tem = temp.substring(temp.length() - 1, temp.length());
						char[] c = tem.toCharArray();
						int mid = (int)c[0];
						if(mid >= 97 && mid <= 122){
							new Handler().postDelayed(new Runnable(){
								public void run() {
									// Writes back the text captured when this watcher fired,
									// upper-cased, rather than rereading the field.
									mStringEditText_02.setText(temp.toUpperCase());
									mStringEditText_02.setSelection(temp.length());
								}
							}, 300);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
		});
		initCustomNavigation();
	}
	/**
	 * 初始化数据
	 */
	private void initLoadData(){
		if(thread == null){
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable(){
				public void run() {
					try {
						list2 = DataBase.SearchUserCarList(UserId, token);
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					// Sent whether or not the query failed, so the handler always gets to close
					// the loading prompt.
					mHandler.sendEmptyMessage(0);
				}
			});
			if(!thread.isAlive())
				thread.start();
		}
	}
	/**
	 * 结束线程
	 */
	private void stopThread(){
		if(thread != null){
			// Interrupting only sets the thread's interrupt flag; removeCallbacks drops any queued
			// post of this Runnable from the handler.
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	@Override
	protected void onDestroy() {
		//设置软键盘不自动弹出
		ModfiyAddCarActivity.this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		stopThread();
		super.onDestroy();
	}
	/**
	 * 设置头部标题导航栏
	 */
    private void initCustomNavigation(){
    	mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		// The right text item acts as the save button and leads to mRightTextView.
		mCustomNavigation.setRightTextView(getString(R.string.userinfo_013), Color.WHITE, 14, 0);
		mCustomNavigation.setCustomNavTitleTextView(title, Color.WHITE, 16);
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
		// The emergency contact's area code goes out as a broadcast with action "emergency.area"
		// instead of a result, and it is sent even when empty.
		if(state == 5){		//紧急联系人区号
			Intent intent = new Intent("emergency.area");
			intent.putExtra("value", mStringEditText.getText().toString());
			sendBroadcast(intent);
		}else{
			if(state == 2){
				value = mStringEditText_02.getText().toString();
			}else if(state == 8){
				value = mBeizhu_edit.getText().toString();
			}else{
				value = mStringEditText.getText().toString();
			}
			// An empty value shows an error and keeps the screen open.
			if(value.equals("")){
				mPromptMessage.ErrorPrompt("请输入" + title);
				return;
			}else{
				Intent intent = new Intent();
				intent.putExtra("value", value);
				// The result code is the state; for example, state 2 with "12000" typed returns
				// code 2 and value "12000".
				setResult(state,intent);
			}
		}
		finish();
	}
}
