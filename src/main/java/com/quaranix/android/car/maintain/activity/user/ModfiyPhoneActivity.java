/*
 * Edits the user's phone number, prefilled from the caller's extras, and returns it with result
 * code 7. Empty input shows an error and keeps the screen open.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

//修改手机号码页面
public class ModfiyPhoneActivity extends BasicActivity implements CustomNavigation.ICustomNavigation {
	//自定义提示框
	private PromptMessage mPromptMessage;
	//顶部导航栏
	private CustomNavigation mCustomNavigation;
	private EditText mPhoneEditText;
	private String phone = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modfiy_phone);
		initCustomNavigation();
		//自定义提示框
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mPhoneEditText = (EditText)findViewById(R.id.mPhoneEditText);
		//接收传过来的数据
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mPhoneEditText.setText(bundle.getString("phone"));
		}
	}
	/**
	 * 设置头部标题导航栏
	 */
	private void initCustomNavigation(){
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setRightTextView(getString(R.string.userinfo_013), Color.WHITE, 14, 0);
		mCustomNavigation.setCustomNavTitleTextView("修改手机号", Color.WHITE, 16);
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
		phone = mPhoneEditText.getText().toString();
		// Only empty text is rejected; any other string, digits or not, is returned as typed.
		if(phone.equals("")){
			mPromptMessage.ErrorPrompt(getString(R.string.userinfo_007_01));
		}else{
			Intent intent = new Intent();
			intent.putExtra("phone", phone);
			// 7 is the fixed result code the caller receives for a phone change.
			setResult(7,intent);
			finish();
		}
	}
}
