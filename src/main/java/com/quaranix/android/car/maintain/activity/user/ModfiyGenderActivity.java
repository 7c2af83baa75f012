/*
 * Lets the user choose a gender stored as a code, "1" for male and "2" for female. The incoming
 * code and later taps on either row set the gender field, and setGender shows the matching check
 * image. Confirming with no code shows an error; otherwise the code is returned with result code
 * 2.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

public class ModfiyGenderActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener{
	//自定义提示框
	private PromptMessage mPromptMessage;
	//顶部导航栏
	private CustomNavigation mCustomNavigation;
	//男生点击区域
	private RelativeLayout mBoyRelativeLayout;
	//女生点击区域
	private RelativeLayout mGirlRelativeLayout;
	//男生
	private ImageView mMaleImageView;
	//女生
	private ImageView mFemaleImageView;
	/**
	 * Empty means nothing chosen yet; only "1" and "2" change the images.
	 */
	private String gender = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modfiy_gender);
		initCustomNavigation();
		//自定义提示框
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mBoyRelativeLayout = (RelativeLayout)findViewById(R.id.mBoyRelativeLayout);
		mBoyRelativeLayout.setOnClickListener(this);
		mGirlRelativeLayout = (RelativeLayout)findViewById(R.id.mGirlRelativeLayout);
		mGirlRelativeLayout.setOnClickListener(this);
		mMaleImageView = (ImageView)findViewById(R.id.mMaleImageView);
		mFemaleImageView = (ImageView)findViewById(R.id.mFemaleImageView);
		//接收传过来的数据
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			gender = bundle.getString("gender");
		}
		// Called after the views are looked up, since it toggles their visibility.
		setGender();
	}
	/**
	 * 设置头部标题导航栏
	 */
	private void initCustomNavigation(){
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setRightTextView(getString(R.string.userinfo_013), Color.WHITE, 14, 0);
		mCustomNavigation.setCustomNavTitleTextView("修改性别", Color.WHITE, 16);
	}
	//设置性别
	private void setGender(){
		// Any other value leaves both images as the layout set them.
		if(gender.equals("1")){
			mMaleImageView.setVisibility(View.VISIBLE);
			mFemaleImageView.setVisibility(View.GONE);
		}else if(gender.equals("2")){
			mMaleImageView.setVisibility(View.GONE);
			mFemaleImageView.setVisibility(View.VISIBLE);
		}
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
		// Empty only when the caller sent no code and neither row was tapped.
		if(gender.equals("")){
			mPromptMessage.ErrorPrompt(getString(R.string.userinfo_003_01));
		}else{
			Intent intent = new Intent();
			intent.putExtra("gender", gender);
			// 2 is the fixed result code for a gender change.
			setResult(2,intent);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		// Each row tap overwrites the code and refreshes the images at once.
		switch (v.getId()) {
		case R.id.mBoyRelativeLayout:
			gender = "1";
			setGender();
			break;
		case R.id.mGirlRelativeLayout:
			gender = "2";
			setGender();
			break;
		default:
			break;
		}
	}

}
