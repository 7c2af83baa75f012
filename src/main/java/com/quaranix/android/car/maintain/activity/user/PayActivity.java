/*
 * Lets the user pay an order in cash at the shop or online. Both buttons call pay, which runs one
 * server call on a background thread and posts the JSON reply to MyHandler. On the main thread the
 * handler clears the busy flag and Result updates the status text. The thread field keeps the two
 * kinds of payment from running at once.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * 订单支付：到店付款（user_cash_pay）或在线支付（wx_unifiedorder）
 * 由 MyOrderActivity 打开，extras：id（int）与 OrderId
 */
public class PayActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener {
	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private TextView mPay_order_text, mPay_result_text;
	private Button mPay_cash_button, mPay_online_button;
	/**
	 * Numeric order key used by the cash call; it is 0 when the extra is absent.
	 */
	private int id;
	/**
	 * Order number shown on screen and sent with the online order call.
	 */
	private String OrderId = "";
	private Thread thread;
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("订单支付", Color.WHITE, 16);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mPay_order_text = (TextView) findViewById(R.id.mPay_order_text);
		mPay_result_text = (TextView) findViewById(R.id.mPay_result_text);
		mPay_cash_button = (Button) findViewById(R.id.mPay_cash_button);
		mPay_online_button = (Button) findViewById(R.id.mPay_online_button);
		mPay_cash_button.setOnClickListener(this);
		mPay_online_button.setOnClickListener(this);
		id = getIntent().getIntExtra("id", 0);
		OrderId = getIntent().getStringExtra("OrderId");
		mPay_order_text.setText("订单号：" + OrderId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mPay_cash_button:
			pay(0);
			break;
		case R.id.mPay_online_button:
			pay(1);
			break;
		}
	}

	/**
	 * 0 到店付款，1 在线支付
	 */
	private void pay(final int what) {
		// While any payment is running, taps on either button are ignored.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "处理中...");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						if (what == 0) {
							// Cash payment is keyed by the int id and online payment by the
							// OrderId string.
							result = DataBase.user_cash_pay(UserId, token, id);
						} else {
							result = DataBase.wx_unifiedorder(UserId, token, OrderId, "订单支付", "");
						}
					} catch (Exception e) {
						// On failure result stays "", and Result then shows the connection error.
						Log.i("mlog", "异常信息:" + e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					message.what = what;
					mHandler.sendMessage(message);
				}
			});
			thread.start();
		}
	}

	/**
	 * A response_id other than "1" shows the server message, defaulting to "支付失败". Cash success
	 * disables both buttons, so this screen cannot pay the order again. Online success sets the
	 * text from trade_state, e.g. {"response_id":"1","trade_state":"NOTPAY"} with what 1 shows the
	 * unfinished-payment text.
	 */
	private void Result(int what, String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!json.getString("response_id").equals("1")) {
				mPromptMessage.ErrorPrompt(json.optString("response_msg", "支付失败"));
			} else if (what == 0) {
				mPay_result_text.setText("付款成功");
				mPay_cash_button.setEnabled(false);
				mPay_online_button.setEnabled(false);
				mPromptMessage.LoadingPrompt(true, "付款成功");
			} else if (json.optString("trade_state").equals("SUCCESS")) {
				mPay_result_text.setText("付款成功");
			} else {
				// 支付平台下单成功但尚未付款
				mPay_result_text.setText("在线支付未完成，订单尚未付款");
			}
		} catch (Exception e) {
			mPromptMessage.ErrorPrompt("服务器链接中断,请稍后再试");
		}
	}

	static class MyHandler extends Handler {
		WeakReference<PayActivity> mActivity;

		public MyHandler(PayActivity activity) {
			mActivity = new WeakReference<PayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PayActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Cleared before Result so the screen accepts the next tap.
			activity.thread = null;
			activity.Result(msg.what, String.valueOf(msg.obj));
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
	}
}
