/*
 * Lets the user pick one environmental standard from a list and hand it back to the calling
 * screen. It parses the JSON passed in the "value" extra and inflates one row per entry in its
 * "EnvironmentStd" array. Tapping a row moves the check mark to that row and posts message 0. The
 * handler then copies the marked row's ConfigName and ItemKey into gender and itemKey. The
 * navigation bar's right-hand "确认" text returns both fields with result code 17, or shows an error
 * prompt if no row has been chosen.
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

/**
 * 环保标准
 */
public class EnvironmentStdActivity extends BasicActivity implements CustomNavigation.ICustomNavigation {

    private ImageView mFemaleImageView;
    private ImageView mMaleImageView;
    private LinearLayout mPower_LinearLayout;
    /** 导航条工具类 */
    private CustomNavigation mCustomNavigation;
    /** 提示工具类 */
    private PromptMessage mPromptMessage;

    private MyHandler mHandler = new MyHandler(this);
    private String gender = "";
    private int itemKey = 0;

    /**
     * Parsed entries kept after onCreate so the handler can read entry j for row j.
     */
    private JSONArray array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_powertype);
        // 导航条工具类
        initCustomNavigation();
        // 提示工具类
        mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

        mPower_LinearLayout = (LinearLayout) findViewById(R.id.mPower_LinearLayout);
        mFemaleImageView = (ImageView)findViewById(R.id.mFemaleImageView);

        brandData();
    }

    private void brandData(){
        try {
            String str = getIntent().getStringExtra("value");
            JSONObject jsonObject = new JSONObject(str);
            array = jsonObject.getJSONArray("EnvironmentStd");
            for (int i = 0; i < array.length(); i++) {
                // Passing false applies the container's layout params without attaching the row;
                // addView below attaches it, so rows appear in array order.
                View view = LayoutInflater.from(this).inflate(R.layout.item_powertype, mPower_LinearLayout, false);
                TextView mPower_Type_text = (TextView) view.findViewById(R.id.mPower_Type_text);
                final ImageView mFemaleImageView = (ImageView) view.findViewById(R.id.mFemaleImageView);
                mPower_Type_text.setText(array.getJSONObject(i).getString("ConfigName"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides every row's mark before showing the tapped one, so at most one row
                        // is marked. For example, with three rows, tapping the second hides marks
                        // 0 to 2 and then shows mark 1.
                        for (int j = 0; j < mPower_LinearLayout.getChildCount(); j++) {
                            ImageView mFemaleImageView = (ImageView) mPower_LinearLayout.getChildAt(j).findViewById(R.id.mFemaleImageView);
                            mFemaleImageView.setVisibility(View.GONE);
                        }
                        mFemaleImageView.setVisibility(View.VISIBLE);
                        // The selection is read later on the handler's looper rather than here, so
                        // gender and itemKey update only after this click returns.
                        mHandler.sendEmptyMessage(0);
                    }
                });
                mPower_LinearLayout.addView(view);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化导航条
     */
    private void initCustomNavigation() {
        mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
        mCustomNavigation.setICustomNavigation(this);
        mCustomNavigation.setLeftImageView(R.drawable.back, View.VISIBLE);
        mCustomNavigation.setRightTextView("确认", Color.WHITE, 14.0F, View.VISIBLE);
        mCustomNavigation.setCustomNavTitleTextView("环保标准", Color.WHITE, 16.0F);
    }

    @Override
    public void mLeftImageViewClick() {
        this.finish();
    }

    @Override
    public void mRightImageViewClick() {
    }

    @Override
    public void mRightTextView() {
        // gender stays empty until a row has been tapped and the handler has run.
        if (gender.equals("")) {
            mPromptMessage.ErrorPrompt("请选择环保标准");
        } else {
            Intent intent = new Intent();
            intent.putExtra("value",gender);
            intent.putExtra("type",itemKey);
            // The caller must test for code 17, not RESULT_OK.
            this.setResult(17,intent);
            this.finish();
        }
    }

    class MyHandler extends Handler {
        WeakReference<EnvironmentStdActivity> mActivity;

        public MyHandler(EnvironmentStdActivity activity) {
            mActivity = new WeakReference<EnvironmentStdActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // The scan assumes child j of the container matches array entry j. If no mark
                    // is visible, gender and itemKey keep their previous values.
                    for (int j = 0; j < mPower_LinearLayout.getChildCount(); j++) {
                        ImageView mFemaleImageView = (ImageView) mPower_LinearLayout.getChildAt(j).findViewById(R.id.mFemaleImageView);
                        if(mFemaleImageView.getVisibility() == View.VISIBLE){
                            try {
                                gender = array.getJSONObject(j).getString("ConfigName").toString();
                                // If ItemKey is missing, getInt throws after gender has already
                                // been set, so itemKey keeps its old value.
                                itemKey = array.getJSONObject(j).getInt("ItemKey");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }
}
