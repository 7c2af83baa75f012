/*
 * Shows one car-wash or tire order and can pay for it at the shop. onCreate reads the extras and
 * starts a detail request. request runs the chosen server call on a background thread and hands
 * the JSON string to MyHandler. On the main thread the handler clears the busy flag and passes the
 * string to Result, which fills the text views or, after a payment, reloads the detail. The thread
 * field allows only one request in flight.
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
 * 洗车补胎订单详情（pro_order_detail），isPay 为真时可到店付款（pro_cashpay）
 * 由 CarWashOrderActivity、CarWashEvaluate 打开，extras：OrderId、Type2Name、isPay、title
 */
public class CarWashOrderDetail extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener {
	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private TextView mDetail_code_text, mDetail_type_text, mDetail_com_text, mDetail_car_text,
			mDetail_time_text, mDetail_price_text, mDetail_state_text, mDetail_remark_text;
	private Button mDetail_pay_button;
	/**
	 * The payment call parses this with Integer.parseInt, so a non-numeric or missing id makes
	 * that call throw and end as a connection error.
	 */
	private String OrderId = "";
	private boolean isPay;
	/**
	 * Non-null while a request is running; request ignores new calls until MyHandler clears it, so
	 * repeated taps cannot start parallel calls.
	 */
	private Thread thread;
	/**
	 * Built during field initialization on the main thread, so its messages are handled on that
	 * thread, where the views may be touched.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_wash_order_detail);
		OrderId = getIntent().getStringExtra("OrderId");
		isPay = getIntent().getBooleanExtra("isPay", false);
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView(getIntent().getStringExtra("title"), Color.WHITE, 16);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mDetail_code_text = (TextView) findViewById(R.id.mDetail_code_text);
		mDetail_type_text = (TextView) findViewById(R.id.mDetail_type_text);
		mDetail_com_text = (TextView) findViewById(R.id.mDetail_com_text);
		mDetail_car_text = (TextView) findViewById(R.id.mDetail_car_text);
		mDetail_time_text = (TextView) findViewById(R.id.mDetail_time_text);
		mDetail_price_text = (TextView) findViewById(R.id.mDetail_price_text);
		mDetail_state_text = (TextView) findViewById(R.id.mDetail_state_text);
		mDetail_remark_text = (TextView) findViewById(R.id.mDetail_remark_text);
		mDetail_pay_button = (Button) findViewById(R.id.mDetail_pay_button);
		mDetail_pay_button.setOnClickListener(this);
		// The pay button shows only when the caller passes isPay true, and a successful payment
		// hides it again.
		mDetail_pay_button.setVisibility(isPay ? View.VISIBLE : View.GONE);
		// The type name comes from the extras, while the server reply fills the other fields.
		mDetail_type_text.setText(getIntent().getStringExtra("Type2Name"));
		request(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mDetail_pay_button) {
			request(1);
		}
	}

	/**
	 * 0 订单详情，1 到店付款
	 */
	private void request(final int what) {
		// A call made while a request is loading is dropped, not queued.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, what == 0 ? "加载中..." : "处理中...");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						if (what == 0) {
							// UserId and token are not declared in this class and come from the
							// superclass.
							result = DataBase.pro_order_detail(UserId, token, OrderId);
						} else {
							result = DataBase.pro_cashpay(UserId, token, Integer.parseInt(OrderId));
						}
					} catch (Exception e) {
						// After an exception result stays "", which Result cannot parse, so it
						// shows the connection message.
						Log.i("mlog", "异常信息:" + e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					// what travels with the reply so Result can tell a detail answer from a
					// payment answer.
					message.what = what;
					mHandler.sendMessage(message);
				}
			});
			thread.start();
		}
	}

	/**
	 * A reply whose response_id is not "1" shows the server's response_msg, e.g.
	 * {"response_id":"2","response_msg":"x"} shows x and leaves the fields as they were; a missing
	 * key or unparseable text falls into the catch branch with the generic connection message.
	 */
	private void Result(int what, String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!json.getString("response_id").equals("1")) {
				mPromptMessage.ErrorPrompt(json.optString("response_msg", "加载失败"));
			} else if (what == 0) {
				// Each key is read with getString, so a single missing field stops the fill
				// partway and shows the connection error.
				JSONObject order = json.getJSONObject("order");
				mDetail_code_text.setText(order.getString("OrderCode"));
				mDetail_com_text.setText(order.getString("ComName"));
				mDetail_car_text.setText(order.getString("CarNo"));
				mDetail_time_text.setText(order.getString("Appointment"));
				mDetail_price_text.setText(order.getString("PurchasePrice") + "元");
				mDetail_state_text.setText(order.getString("OrderStateName"));
				mDetail_remark_text.setText(order.getString("Remark"));
			} else {
				mDetail_pay_button.setVisibility(View.GONE);
				mPromptMessage.LoadingPrompt(true, "付款成功");
				// Reloading shows the order state after payment. It only works because MyHandler
				// clears thread before calling Result.
				request(0);
			}
		} catch (Exception e) {
			mPromptMessage.ErrorPrompt("服务器链接中断,请稍后再试");
		}
	}

	static class MyHandler extends Handler {
		/**
		 * A weak reference lets a closed activity be collected while a reply is still pending; the
		 * reply is then dropped.
		 */
		WeakReference<CarWashOrderDetail> mActivity;

		public MyHandler(CarWashOrderDetail activity) {
			mActivity = new WeakReference<CarWashOrderDetail>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CarWashOrderDetail activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// This must run before Result, or a request started from Result would be refused by
			// the busy check.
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
