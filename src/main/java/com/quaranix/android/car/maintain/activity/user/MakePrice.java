/*
 * Lets the user pick a starting price and returns it to the caller in a "value" extra, using the
 * caller's state extra as the result code. Four preset rows set 30, 50, 100 or 200, store the
 * result and close at once. The confirm text in the navigation bar returns whatever was typed into
 * the edit field and refuses an empty one. The fifth row opens ModfiyAddCarActivity for custom
 * entry with state 5.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

/**
 * @Description: (报价)
 */
public class MakePrice extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener {

	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;// 加载提示框

	private String title = "";
	/**
	 * Used as the result code in setResult; getInt gives 0 when the caller did not supply it.
	 */
	private int state = 0;
	/**
	 * Returned under the "value" extra; replaced by a preset tap or by the typed text on confirm.
	 */
	private String value = "";// 价格

	private LinearLayout mMakePrice01, mMakePrice02, mMakePrice03, mMakePrice04, mMakePrice05;
	private EditText mEditText_001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉应用程序的标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_makeprice);

		initview();
		initCustomNavigation();

	}

	private void initview() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

		Bundle bundle = this.getIntent().getExtras();
		// Without an extras bundle, title, state and value keep their field defaults.
		if (bundle != null) {
			title = bundle.getString("title");
			state = bundle.getInt("state");
			value = bundle.getString("value");
		}

		mMakePrice01 = (LinearLayout) findViewById(R.id.mMakePrice01);
		mMakePrice01.setOnClickListener(this);

		mMakePrice02 = (LinearLayout) findViewById(R.id.mMakePrice02);
		mMakePrice02.setOnClickListener(this);

		mMakePrice03 = (LinearLayout) findViewById(R.id.mMakePrice03);
		mMakePrice03.setOnClickListener(this);

		mMakePrice04 = (LinearLayout) findViewById(R.id.mMakePrice04);
		mMakePrice04.setOnClickListener(this);

		mMakePrice05 = (LinearLayout) findViewById(R.id.mMakePrice05);
		mMakePrice05.setOnClickListener(this);

		mEditText_001 = (EditText) findViewById(R.id.mEditText_001);
	}

	/**
	 * @Description: 初始化自定义的导航条
	 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setRightTextView("确定", Color.WHITE, 14, 0);
		mCustomNavigation.setCustomNavTitleTextView("出场开价", Color.WHITE, 16);
	}

	@Override
	public void mLeftImageViewClick() { // 左边返回按钮
		finish();
	}

	@Override
	public void mRightImageViewClick() { // 右边按钮
	}

	@Override
	public void mRightTextView() {
		value = mEditText_001.getText().toString();

		// Only an empty field is rejected; the text is returned as typed, with no numeric check.
		if (value.equals("")) {
			mPromptMessage.ErrorPrompt("请选择或输入金额!");
		} else {
			back();

			finish();
		}
	}

	

	/**
	 * Sets the result without closing the screen; each caller calls finish itself.
	 */
	private void back() {
		Intent intent = new Intent();
		intent.putExtra("value", value);
		// The caller receives state as the result code and the chosen amount in the data intent.
		this.setResult(state, intent);
	}

	@Override
	public void onClick(View v) { // 事件监听
		Intent intent;

		switch (v.getId()) {
		case R.id.mMakePrice01:
			// For example, tapping the first row returns value "30" with result code state.
			value = "30";
			back();
			break;
		case R.id.mMakePrice02:
			value = "50";
			back();
			break;
		case R.id.mMakePrice03:
			value = "100";
			back();
			break;
		case R.id.mMakePrice04:
			value = "200";
			back();
			break;

		case R.id.mMakePrice05:// 自定义
			// This branch sets no result. It opens ModfiyAddCarActivity with state 5 under request
			// code 0.
			intent = new Intent();
			intent.putExtra("state", 5);
			intent.putExtra("title", "出场开价");
			intent.setClass(MakePrice.this, ModfiyAddCarActivity.class);
			this.startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}

		// Runs after every branch, so any tap on the five rows closes this screen.
		finish();
	}

}
