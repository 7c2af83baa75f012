/*
 * Lets the user pick one drive type from a JSON list passed in the "value" extra and hands it back
 * to the caller. brandData builds one row for each entry of the "DriverType" array. Tapping a row
 * hides every row's check mark, shows its own and posts message 0. MyHandler then finds the row
 * whose mark is visible and copies that entry's ConfigName and ItemKey into gender and type. The
 * "确认" action returns both with result code 16.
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

public class DriverTypeActivity extends BasicActivity implements CustomNavigation.ICustomNavigation
{
	
	private PromptMessage mPromptMessage;
	private CustomNavigation mCustomNavigation;
	

	private LinearLayout mPower_LinearLayout;
	private ImageView mMaleImageView,mFemaleImageView;
	private MyHandler mHandler = new MyHandler(this); 
	/**
	 * An empty value means no row has been chosen yet.
	 */
	private String gender = "";//接收选择信息
	/**
	 * Holds the ItemKey of the chosen entry, read together with gender.
	 */
	private int type = 0;
	/**
	 * Kept so that the handler can read the entry whose index matches the selected row.
	 */
	private JSONArray array;
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powertype);
		initCustomNavigation();
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mPower_LinearLayout = (LinearLayout) this.findViewById(R.id.mPower_LinearLayout);
		mFemaleImageView = (ImageView) findViewById(R.id.mFemaleImageView);
		brandData();
		
	}
	
	private void brandData()
	{
		try {
			
			String DriverType = getIntent().getStringExtra("value");
			// A missing or malformed extra throws JSONException, which is only logged; rows added
			// before the failure stay on screen.
			JSONObject jb = new JSONObject(DriverType);
			array = jb.getJSONArray("DriverType");
			for(int i = 0;i < array.length();i++){
				// attachToRoot is false, so each row is added once by addView below, in array
				// order, which keeps child i aligned with array entry i.
				View view = LayoutInflater.from(this).inflate(R.layout.item_powertype, mPower_LinearLayout,false);  
				TextView mPower_Type_text = (TextView) view.findViewById(R.id.mPower_Type_text);
				final ImageView mFemaleImageView = (ImageView) view.findViewById(R.id.mFemaleImageView);
				mPower_Type_text.setText(array.getJSONObject(i).getString("ConfigName"));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hiding every mark first keeps at most one visible, so the handler finds a
					// single selection.
					for (int i = 0; i < mPower_LinearLayout.getChildCount(); i++) {
						ImageView Sex = ((ImageView) mPower_LinearLayout.getChildAt(i).findViewById(R.id.mFemaleImageView));
						Sex.setVisibility(View.GONE);
						}
					mFemaleImageView.setVisibility(View.VISIBLE);
					// The selection is read in the handler, which runs on the main thread after
					// this click handler returns.
					mHandler.sendEmptyMessage(0);
				}
				});
				mPower_LinearLayout.addView(view);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private void initCustomNavigation()
	{
		//设置自定义导航栏
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setRightTextView("确认",Color.WHITE,14,0);
		mCustomNavigation.setCustomNavTitleTextView("驱动形式",Color.WHITE,16);
	}
	
	@Override
	public void mLeftImageViewClick()
	{
		this.finish();
	}
	
	@Override
	public void mRightImageViewClick()
	{
		
	}
	
		
	@Override public void mRightTextView()
	{
		// Confirming is blocked until a row has been tapped.
		if(gender.equals("")){
			mPromptMessage.ErrorPrompt("请选择驱动形式");
		}else{
			Intent revicerData = new Intent();
			revicerData.putExtra("value",gender);
			revicerData.putExtra("type", type);
			setResult(16,revicerData);
			this.finish();
		}
	}
	
	
	class MyHandler extends Handler
	{
		WeakReference<DriverTypeActivity> mActivity;
		public MyHandler(DriverTypeActivity activity) {
			mActivity = new WeakReference<DriverTypeActivity>(activity);
		}
		
		@Override public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				// Relies on child i of mPower_LinearLayout matching array entry i; the last
				// visible mark found wins.
				for (int i = 0; i < mPower_LinearLayout.getChildCount(); i++) {
					ImageView Sex = ((ImageView) mPower_LinearLayout.getChildAt(i).findViewById(R.id.mFemaleImageView));
				  if (Sex.getVisibility() == View.VISIBLE){ 
					try {
						gender = array.getJSONObject(i).getString("ConfigName").toString();
						type = array.getJSONObject(i).getInt("ItemKey");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				  }
				}
				break;
			}
			
			super.handleMessage(msg);
	
		}
	}

}
