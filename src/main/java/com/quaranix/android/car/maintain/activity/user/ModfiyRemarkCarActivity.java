/*
 * Lets the user edit one text value that arrives in the intent extras "title", "state" and
 * "value", and returns the edited text to the caller. A state of 8 hides the single-line field and
 * shows a multi-line remark field. Any other state edits in the single-line field, with a hint
 * built from the title. The navigation bar's right text returns the text under "value" and uses
 * the incoming state as the result code, so one caller can tell several kinds of edit apart.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

/**
 * 
 * @ClassName: ModfiyRemarkCarActivity
 * @Description: 修改车辆备注
 *
 */
public class ModfiyRemarkCarActivity extends BasicActivity implements
		CustomNavigation.ICustomNavigation {

	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private EditText mStringEditText;
	private EditText mBeizhu_edit;
	private View mBeizhu_view;

	/**
	 * Without extras these stay empty and state stays 0, so the single-line field is used and the
	 * title is blank.
	 */
	private String title = "", value = "";
	private int state = 0;

	// 修改车辆备注
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modfiy_add_car);

		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

		mStringEditText = (EditText) findViewById(R.id.mStringEditText);
		mBeizhu_edit = (EditText) findViewById(R.id.mBeizhu_edit);
		mBeizhu_view = (View) findViewById(R.id.mBeizhu_view);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			state = bundle.getInt("state");
			value = bundle.getString("value");
			if (state == 8) {
				mStringEditText.setVisibility(View.GONE);
				mBeizhu_view.setVisibility(View.GONE);
				mBeizhu_edit.setVisibility(View.VISIBLE);
				mBeizhu_edit.setText(value);
				mBeizhu_edit.setHint("输入备注信息");

				// The multi-line input flags, top gravity and disabled horizontal scrolling work
				// together so a long remark wraps onto several lines that start at the top of the
				// box.
				mBeizhu_edit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				mBeizhu_edit.setGravity(Gravity.TOP);
				mBeizhu_edit.setSingleLine(false);
				mBeizhu_edit.setHorizontallyScrolling(false);
			} else {
				mStringEditText.setText(value);
				mStringEditText.setHint("请输入" + title);
			}
		}

		initCustomNavigation();
	}

	// 初始化自定义 Nav
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setRightTextView(getString(R.string.userinfo_013),
				Color.WHITE, 14.0F, 0);
		mCustomNavigation.setCustomNavTitleTextView("修改" + title, Color.WHITE,
				16.0F);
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

		// Reads from the field that onCreate made visible, chosen by the same state value.
		if (state == 8) {
			value = mBeizhu_edit.getText().toString();
		} else {
			value = mStringEditText.getText().toString();
		}

		// Empty text keeps the screen open with an error prompt naming the title, and nothing is
		// returned. Text of only spaces is not empty, so it passes.
		if (value.equals("")) {
			mPromptMessage.ErrorPrompt("请输入" + title);
		} else {
			Intent intent = new Intent();
			intent.putExtra("value", value);
			// The state received on entry is echoed as the result code, so the caller's
			// onActivityResult can tell which value came back.
			setResult(state, intent);
			finish();
		}

	}
}
