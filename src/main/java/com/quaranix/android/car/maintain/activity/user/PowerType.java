/*
 * Shows a selectable list of power types and returns the chosen one to the calling screen.
 * onCreate reads a JSON string from the "value" intent extra and takes its "PowerType" array.
 * brandData adds one row per array entry. Tapping a row shows only that row's check image and
 * sends message 0. MyHandler then records the entry whose check image is visible into gender and
 * configKey. The confirm button returns those two values under result code 6, or shows an error
 * prompt if nothing has been picked yet.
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
 * 动力类型
 */
public class PowerType extends BasicActivity implements CustomNavigation.ICustomNavigation {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_powertype);
        initCustomNavigation();
        mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
        mPower_LinearLayout = (LinearLayout) findViewById(R.id.mPower_LinearLayout);
        mFemaleImageView = (ImageView) findViewById(R.id.mFemaleImageView);
        // The rows are built only after mPower_LinearLayout is looked up, because brandData
        // appends to it.
        brandData();
    }

    private CustomNavigation mCustomNavigation;
    /**
     * The handler keeps only a weak reference to the activity, so a queued message does not hold
     * the activity in memory.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Holds the "PowerType" entries; row i of mPower_LinearLayout is built from entry i, and the
     * handler depends on that to map a row back to its entry.
     */
    private JSONArray array;
    static class MyHandler extends Handler {
        WeakReference<PowerType> mActivity;

        public MyHandler(PowerType activity) {
            mActivity = new WeakReference<PowerType>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PowerType activity = mActivity.get();
            // The only message handled is 0, which the row click listener sends after it changes
            // which check image is visible.
            switch (msg.what) {
                // 记录当前选中的动力类型
                case 0:
                    // Only one row shows its check image after a click, so this loop records that
                    // single row's entry. If none is visible, gender and configKey keep their last
                    // values.
                    for (int i = 0; i < activity.mPower_LinearLayout.getChildCount(); i++) {
                        View itemView = activity.mPower_LinearLayout.getChildAt(i);
                        ImageView mFemaleImageView = (ImageView) itemView.findViewById(R.id.mFemaleImageView);
                        if (mFemaleImageView.getVisibility() == View.VISIBLE) {
                            try {
                                // Rows are appended in array order, so index i here matches the
                                // same index in array. For example, tapping the third row reads
                                // entry 2's ConfigName and ConfigKey.
                                activity.gender =  activity.array.getJSONObject(i).getString("ConfigName").toString();
                                activity.configKey =  activity.array.getJSONObject(i).getInt("ConfigKey");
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

    @Override
    public void mLeftImageViewClick() {
        finish();
    }

    @Override
    public void mRightImageViewClick() {

    }

    @Override
    public void mRightTextView() {
        // gender starts as "" and is set only by the handler, so an empty value means no row has
        // been tapped yet.
        if (gender.equals("")){
            mPromptMessage.ErrorPrompt("请选择动力类型");
        }else {
            Intent intent = new Intent();
            intent.putExtra("value", gender);
            intent.putExtra("type", configKey);
            // Result code 6 with the "value" (name) and "type" (key) extras is what the caller
            // receives.
            setResult(6, intent);
            finish();
        }
    }

    /**
     * 初始化自定义导航
     */
    private void initCustomNavigation() {
        mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
        mCustomNavigation.setICustomNavigation(PowerType.this);
        mCustomNavigation.setLeftImageView(R.drawable.back, 0);
        // The right-hand text "确认" is the confirm action that mRightTextView handles.
        mCustomNavigation.setRightTextView("确认", Color.WHITE, 14, 0);
        mCustomNavigation.setCustomNavTitleTextView("动力类型", Color.WHITE, 16);
    }


    private LinearLayout mPower_LinearLayout;
    private PromptMessage mPromptMessage;
    private ImageView mFemaleImageView;
    /**
     * Starts empty; this is the name of the selected power type, set by the handler and checked by
     * mRightTextView.
     */
    private String gender = "";
    /**
     * Key of the selected entry; it is 0 until a row is chosen.
     */
    private int configKey = 0;

    private void brandData() {
        try {
            Intent intent = getIntent();
            String value  = intent.getStringExtra("value");
            // The extra must be a JSON object containing a "PowerType" array. Parse errors are
            // caught below, which leaves the list empty.
            JSONObject json = new JSONObject(value);
            System.out.println("-------------------json="+json);
            array = json.getJSONArray("PowerType");
            LayoutInflater inflater = LayoutInflater.from(PowerType.this);
            for (int i = 0; i < array.length(); i++) {
                // Passing the parent with attachToRoot false applies the parent's layout params
                // without adding the view; addView at the end of the loop does the adding.
                View view = inflater.inflate(R.layout.item_powertype, mPower_LinearLayout, false);
                TextView mPower_Type_text = (TextView) view.findViewById(R.id.mPower_Type_text);
                ImageView mFemaleImageView = (ImageView) view.findViewById(R.id.mFemaleImageView);
                mPower_Type_text.setText(array.getJSONObject(i).getString("ConfigName"));
                // Each listener captures its own row's check image, so the click shows that row's
                // image and not one from a later loop pass.
                final ImageView finalMFemaleImageView = mFemaleImageView;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All check images are hidden first, which makes the selection
                        // single-choice.
                        for (int i = 0; i < mPower_LinearLayout.getChildCount(); i++) {
                            View itemView = mPower_LinearLayout.getChildAt(i);
                            ImageView mFemaleImageView = (ImageView) itemView.findViewById(R.id.mFemaleImageView);
                            mFemaleImageView.setVisibility(View.GONE);
                        }
                        finalMFemaleImageView.setVisibility(View.VISIBLE);
                        // The handler reads the selection by scanning the rows for the visible
                        // check image, not from this listener.
                        mHandler.sendEmptyMessage(0);
                    }
                });
                mPower_LinearLayout.addView(view);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
