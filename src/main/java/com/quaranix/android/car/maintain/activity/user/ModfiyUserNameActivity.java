/*
 * Edits the user's name. The "name" extra prefills the field. The navigation bar's right text
 * returns the typed name under "name" with result code 1, or, if the field is empty, shows an
 * error prompt and stays open.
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

/**
 * 
 * @ClassName: ModfiyUserNameActivity
 * @Description: 修改姓名
 *
 */
public class ModfiyUserNameActivity extends BasicActivity implements
		CustomNavigation.ICustomNavigation {

	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private EditText mUserNameEditText;

	private String UserName = "";

	// 修改姓名
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modfiy_user_name);

		initCustomNavigation();

		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

		mUserNameEditText = (EditText) findViewById(R.id.mUserNameEditText);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras the field simply starts empty.
			mUserNameEditText.setText(bundle.getString("name"));
		}
	}

	// 初始化自定义 Nav
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setRightTextView(getString(R.string.userinfo_013),
				Color.WHITE, 14.0F, 0);
		mCustomNavigation.setCustomNavTitleTextView("修改姓名", Color.WHITE, 16.0F);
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
		// Only the fully empty string is rejected. Any other text, spaces included, is returned as
		// typed.
		UserName = mUserNameEditText.getText().toString();
		if (UserName.equals("")) {
			mPromptMessage.ErrorPrompt(getString(R.string.userinfo_002_01));
		} else {
			Intent intent = new Intent();
			intent.putExtra("name", UserName);
			// Result code 1 is fixed here, unlike the edit screens above that echo a state passed
			// in by the caller.
			setResult(1, intent);
			finish();
		}
	}

}
