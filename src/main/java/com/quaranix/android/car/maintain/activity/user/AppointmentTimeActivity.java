/*
 * Shows the suggested appointment date and note for one order, and lets the user answer with one
 * of two buttons. onCreate loads the suggestion on a worker thread. Each button sets a status code
 * and sends a confirmation through the same single thread slot. Workers post their result to
 * MyHandler, which hides the loading prompt, clears the slot and acts on the message code: 0 fills
 * the suggestion views, 1 shows the server reply and 2 closes the screen. The user id and token
 * come from stored preferences, and the order id comes from the launching intent.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentTimeActivity extends BasicActivity implements CustomNavigation.ICustomNavigation,View.OnClickListener {
	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private TextView mDate_time_text;
	private EditText mDate_edit;
	private Button mTime_button2, mTime_button1;
	/**
	 * Only one worker runs at a time. Both requests start only while this is null, and MyHandler
	 * resets it when a result arrives, so a button tap made while the suggestion is still loading
	 * is dropped.
	 */
	private Thread thread;
	/**
	 * MyHandler is created with the activity on the main thread, so handleMessage runs there and
	 * may touch views, even though the workers send from background threads.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * The confirmation worker reads orderStatus when it runs, so onClick must set it before
	 * calling user_yy_confirm.
	 */
	private String userId = "", token = "", orderId = "",
			orderStatus = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_time);
		initCustomNavigation();
		init();
		// Runs after init because the request uses userId, token and orderId, which init reads.
		get_com_suginfo();
	}

	private void init() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mDate_time_text = (TextView) findViewById(R.id.mDate_time_text);
		mDate_edit = (EditText) findViewById(R.id.mDate_edit);
		mTime_button1 = (Button) findViewById(R.id.mTime_button1);
		mTime_button2 = (Button) findViewById(R.id.mTime_button2);
		mTime_button1.setOnClickListener(this);
		mTime_button2.setOnClickListener(this);
		SharedPreferences sp = Basic.getUserInfo(getBaseContext());
		userId = sp.getString("USERID", "");
		token = sp.getString("token", "");
		// Stays null when the intent has no "OrderID" extra, and is then passed unchanged to both
		// requests.
		orderId = getIntent().getStringExtra("OrderID");
	}

	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("预约时间", Color.WHITE, 16);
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
	
	}

	@Override
	public void onClick(View v) {
		// Both buttons take the same path and differ only in the status code they send.
		switch (v.getId()) {
		case R.id.mTime_button1:
			orderStatus = "03";
			user_yy_confirm();
			break;
		case R.id.mTime_button2:
			orderStatus = "04";
			user_yy_confirm();
			break;
		}
	}

	private void user_yy_confirm() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "处理中...");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Stays empty when the call throws, so the handler still runs and Result
					// reports the failed JSON parse as a submit error.
					String result = "";
					try {
						result = DataBase.user_yy_confirm(userId, token, orderId,orderStatus);
					} catch (Exception e) {
						Log.i("mlog", "异常信息:" + e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					message.what = 1;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private void get_com_suginfo() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "加载中...");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						result = DataBase.get_com_suginfo(userId, token,orderId);
					} catch (Exception e) {
						Log.i("mlog", "异常信息:" + e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					message.what = 0;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	static class MyHandler extends Handler {
		WeakReference<AppointmentTimeActivity> mActivity;

		public MyHandler(AppointmentTimeActivity activity) {
			mActivity = new WeakReference<AppointmentTimeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final AppointmentTimeActivity activity = mActivity.get();
			// Drops the result if the activity has already been garbage collected.
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Clears the thread slot for every message code, including the delayed close, so a new
			// request can start afterwards.
			activity.stopThread();
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					String result = msg.obj.toString();
					activity.TimeResult(result);
				}
				break;
			case 1:
				// An empty string makes the JSON parse in Result throw, which ends in the error
				// prompt.
				activity.Result(msg.obj != null ? msg.obj.toString() : "");
				break;
			case 2:
				activity.finish();
				break;
			}
			super.handleMessage(msg);
		}
	}

	// 点击预约完成
	public void Result(String result) {
		// Shows response_msg whatever the outcome. Only response_id "1" queues message 2, which
		// closes the screen two seconds later so the text stays readable. A missing key throws and
		// shows the error prompt instead.
		try {
			JSONObject jsonObject = new JSONObject(result);
			String response_id = jsonObject.getString("response_id");
			String response_msg = jsonObject.getString("response_msg");
			mPromptMessage.PromptTextView(response_msg);
			if (response_id.equals("1")) {
				mHandler.sendEmptyMessageDelayed(2, 2000);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mPromptMessage.ErrorPrompt("提交失败，请稍后重试!");
		}
	}

	// 建议预约时间
	public void TimeResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String response_id = jsonObject.getString("response_id");
			String response_msg = jsonObject.getString("response_msg");
			// Any other response_id leaves the date and note views as they were, and a malformed
			// payload is only logged.
			if (response_id.equals("1")) {
				JSONObject company_suginfo = jsonObject
						.getJSONObject("company_suginfo");
				JSONArray ds = company_suginfo.getJSONArray("ds");
				// An empty ds array leaves both views unchanged.
				for (int i = 0; i < ds.length(); i++) {
					JSONObject jsonObject2 = ds.getJSONObject(0);
					mDate_time_text.setText("建议日期:  "
							+ jsonObject2.getString("SugDate"));
					mDate_edit.setText(jsonObject2.getString("Note"));
				}
			}
		} catch (Exception e) {
			Log.i("mlog", "结果异常信息:" + e.getMessage());
		}
	}

	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the slot when the screen is destroyed; the null check in MyHandler drops results
		// that arrive after the activity is collected.
		stopThread();
		super.onDestroy();
	}
}
