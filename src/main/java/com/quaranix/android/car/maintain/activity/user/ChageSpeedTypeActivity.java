/*
 * Lists the entries of the ChageSpeedType array taken from the JSON in the "value" extra, one row
 * per entry, and lets the user mark one with its check image. A row click hides every check image,
 * shows its own, and posts message 0. MyHandler then scans the rows for the visible image and
 * copies that entry's ConfigName and ItemKey by the same index. The right navigation text returns
 * both values with result code 9, or shows an error if nothing has been picked.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChageSpeedTypeActivity extends BasicActivity implements CustomNavigation.ICustomNavigation{
	
	private MyHandler mHandler = new MyHandler(this);
	private PromptMessage mPromptMessage;
	private CustomNavigation mCustomNavigation;
	/**
	 * Chosen ConfigName; the empty string means no selection yet and blocks confirmation.
	 */
	private String gender="";
	/**
	 * ItemKey of the chosen entry, returned under the "type" extra.
	 */
	private int itemKey = 0;
	private ImageView mMaleImageView,mFemaleImageView;
	private LinearLayout mPower_LinearLayout;
	private JSONArray array;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powertype);
		
		initCustomNavigation();
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		
		mPower_LinearLayout = (LinearLayout)findViewById(R.id.mPower_LinearLayout);
		mFemaleImageView = (ImageView)findViewById(R.id.mFemaleImageView);
		brandData();
	}
	
	private void brandData(){
		try {
		// A missing or malformed value throws a JSONException, caught below, which leaves the list
		// empty or partly built.
		String value = getIntent().getStringExtra("value");
		JSONObject object = new JSONObject(value);
			array = object.getJSONArray("ChageSpeedType");
			
			for(int i=0;i<array.length();i++){
				View view = LayoutInflater.from(ChageSpeedTypeActivity.this).inflate(R.layout.item_powertype, mPower_LinearLayout, false);
				TextView mPower_Type_text = (TextView)view.findViewById(R.id.mPower_Type_text);
				// This local shadows the field, so each listener captures its own row's check
				// image.
				final ImageView mFemaleImageView = (ImageView)view.findViewById(R.id.mFemaleImageView);
				mPower_Type_text.setText(array.getJSONObject(i).getString("ConfigName"));
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Hides every row's check image first, so at most one stays visible.
						for(int j=0;j<mPower_LinearLayout.getChildCount();j++){
							ImageView mImageView = (ImageView)mPower_LinearLayout.getChildAt(j).findViewById(R.id.mFemaleImageView);
							mImageView.setVisibility(View.GONE);
						}
						mFemaleImageView.setVisibility(View.VISIBLE);
						// The choice is read back from the views in the handler rather than stored
						// here.
						mHandler.sendEmptyMessage(0);
					}
				});
				mPower_LinearLayout.addView(view);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setRightTextView("确认", Color.WHITE, 14, 0);
		mCustomNavigation.setCustomNavTitleTextView("变速类型", Color.WHITE, 16);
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
		if (gender.equals("")) {
			mPromptMessage
					.ErrorPrompt("请选择变速类型");
		} else {
			Intent intent = new Intent();
			intent.putExtra("value", gender);
			intent.putExtra("type", itemKey);
			// Result code 9 and the "value"/"type" extras are what the calling screen receives.
			this.setResult(9, intent);
			this.finish();
		}
	}
	
	/**
	 * As an inner class it reads the activity's fields directly through the enclosing instance.
	 */
	class MyHandler extends Handler {
		WeakReference<ChageSpeedTypeActivity> mActivity;

		public MyHandler(ChageSpeedTypeActivity activity) {
			mActivity = new WeakReference<ChageSpeedTypeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				for(int j=0;j<mPower_LinearLayout.getChildCount();j++){
					ImageView mImageView = (ImageView)mPower_LinearLayout.getChildAt(j).findViewById(R.id.mFemaleImageView);
					// Row j maps to array entry j because the rows were added in array order. For
					// example, tapping the third row yields j = 2.
					if(mImageView.getVisibility()==View.VISIBLE){
						try {
							gender = array.getJSONObject(j).getString("ConfigName").toString();
							itemKey = array.getJSONObject(j).getInt("ItemKey");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
