/*
 * Edits the user's email, prefilled from the caller's extras, and returns it with result code 6.
 * Confirming rejects empty text and text without an @, showing an error prompt instead of closing.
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

//修改邮箱页面
public class ModfiyEmailActivity extends BasicActivity implements CustomNavigation.ICustomNavigation {
	//自定义提示框
	private PromptMessage mPromptMessage;
	//顶部导航栏
	private CustomNavigation mCustomNavigation;
	private EditText mEmailEditText;
	private String email = "";
	/**
	 * Set once an @ is found in the entered text.
	 */
	private boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modfiy_email);
		initCustomNavigation();
		//自定义提示框
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mEmailEditText = (EditText)findViewById(R.id.mEmailEditText);
		//接收传过来的数据
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mEmailEditText.setText(bundle.getString("email"));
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
		mCustomNavigation.setCustomNavTitleTextView("修改邮箱", Color.WHITE, 16);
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
		email = mEmailEditText.getText().toString();
		if(!email.equals("")){
			// Splitting on the empty pattern yields single characters; "a@b", for example, gives
			// a, @, b. The only format check is that one of them is @, so "x@" passes.
			String [] e = email.split("");
			for (int i = 0; i < e.length; i++) {
				if(e[i].equals("@")){
					flag = true;
					break;
				}
			}
			if(flag){
				Intent intent = new Intent();
				intent.putExtra("email", email);
				// 6 is the fixed result code the caller receives for an email change.
				setResult(6,intent);
				finish();
			}else{
				mPromptMessage.ErrorPrompt("请输入正确的邮箱地址");
			}
		}else{
			// Empty text gets its own message, distinct from the missing-@ one.
			mPromptMessage.ErrorPrompt(getString(R.string.userinfo_006_01));
		}
	}
}
