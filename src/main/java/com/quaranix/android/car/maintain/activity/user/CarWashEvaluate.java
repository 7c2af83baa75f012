/*
 * Shows a paged list of car-wash orders requested with order state "5", and opens a rating or
 * detail screen from each row. pro_order_list runs the request on a background thread, starting
 * one only when none is running, and posts the raw JSON to MyHandler. On the main thread,
 * MyHandler clears the thread, parseJsonToList fills list with that page, and BindOrderList
 * inflates one row per order into mListLinearLayout. Pull-to-refresh resets to page 1 and pull-up
 * advances pageIndex. A row click saves the paging state and switches to a one-item page addressed
 * by the row's position, so onResume reloads and replaces just that row before the saved paging is
 * restored.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.model.CarWashOrderModel;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 洗车补胎
 * </p>
 */
public class CarWashEvaluate extends BasicActivity implements CustomNavigation.ICustomNavigation,
		View.OnClickListener, PullToRefreshRelativeLayout.OnRefreshListener {
	/**
	 * Application context, used to inflate rows and to build the intents for the detail screens.
	 */
	private Context context;

	/**
	 * 线程
	 */
	private Thread thread;
	/**
	 * Created while the activity is constructed, so results are delivered on the main thread,
	 * where views may be changed.
	 */
	private MyHandler mHandler = new MyHandler(this);

	// 加载模块
	private PromptMessage mPromptMessage;
	/** 默认图片 */
	private ImageView mDefault_image;

	/** 是否刷新 */
	private boolean isRefrashflag = false;

	/**
	 * Current 1-based page. During a single-row reload it temporarily holds that row's position,
	 * with pageSize set to 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	// 计算点击的是哪一条项（用于更改时获取数据）
	private int number = 0;

	/**
	 * Paging values saved before a single-row reload and restored afterwards, whether the reload
	 * succeeded or not.
	 */
	private int pageIndex01 = 1;
	private int pageSize01 = 10;

	/**
	 * Only orders in this state are requested. BindOrderList checks the same value to decide
	 * whether a row gets the rating button.
	 */
	private String OrderState = "5";
	private String OrderId = "";

	/**
	 * 自定义顶部导航
	 */
	private CustomNavigation mCustomNavigation;

	// 下拉刷新上拉加载
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;

	/**
	 * LinearLayout
	 */
	private LinearLayout mListLinearLayout;

	/**
	 * Holds only the most recently parsed page, not every row on screen; it is cleared on each
	 * successful parse.
	 */
	private List<CarWashOrderModel> list = new ArrayList<CarWashOrderModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_wash_evaluate);

		context = getApplicationContext();

		initCustomNavigation();

		initView();
	}

	private void initView() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mDefault_image = (ImageView) findViewById(R.id.mDefault_image);

		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads the first page on the first resume, and after returning from a detail screen
		// reloads the single row that was clicked. With pageIndex above 1 and no pending row, the
		// shown list is kept as it is.
		if (isRefrashflag || pageIndex == 1) {
			pro_order_list();
		}
	}

	/**
	 * 自定义导航
	 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("洗车补胎", Color.WHITE, 16.0F);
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
		int id = v.getId();
		switch (id) {

		}
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// 下拉刷新操作
		if (thread != null) {
			// A request is already running, so the gesture ends at once without starting another
			// load.
			pullToRefreshLayout.refreshFinish(0);
			return;
		}
		// Re-enables pull-up loading, which parseJsonToList turns off after a short final page.
		mRefreshScrollView.setLoadMore(true);
		pageIndex = 1;
		pageSize = 10;
		// Drops any pending single-row reload so that page 1 rebuilds the whole list.
		isRefrashflag = false;
		pro_order_list();
		// 千万别忘了告诉控件刷新完毕了哦！
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// 加载操作
		if (thread != null) {
			pullToRefreshLayout.loadmoreFinish(0);
			return;
		}
		// Moves to the next page; BindOrderList appends these rows instead of clearing the list.
		pageIndex++;
		pageSize = 10;
		isRefrashflag = false;
		// 执行数据刷新方法
		pro_order_list();
		// The control is told the load has finished as soon as the request starts; the rows appear
		// later, when MyHandler delivers the result.
		pullToRefreshLayout.loadmoreFinish(0);
	}

	private void pro_order_list() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "加载中...");
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					String result = "";
					try {

						// UserId and token are inherited from the base activity. On any exception
						// result stays empty and is still posted, so the handler always runs and
						// clears thread; the empty string then fails JSON parsing in
						// parseJsonToList.
						result = DataBase.pro_order_list(UserId, token,
								pageIndex + "", pageSize + "", OrderState);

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

	private void parseJsonToList(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String response_id = json.getString("response_id");
			// Any other response_id leaves both list and the rows on screen unchanged.
			if (response_id.equals("1")) {
				list.clear();
				JSONArray array = json.getJSONArray("order_list");
				for (int i = 0; i < array.length(); i++) {
					CarWashOrderModel dm = new CarWashOrderModel();
					JSONObject object = array.getJSONObject(i);
					// Every field is read with getString, so one order missing a key throws and
					// stops parsing before BindOrderList runs; nothing from that page is shown.
					dm.setId(object.getString("Id"));
					dm.setPurchasePrice(object.getString("PurchasePrice"));
					dm.setActualTotalAmount(object
							.getString("ActualTotalAmount"));
					dm.setAppointment(object.getString("Appointment"));
					dm.setRemark(object.getString("Remark"));
					dm.setOrderState(object.getString("OrderState"));
					dm.setComId(object.getString("ComId"));
					dm.setComName(object.getString("ComName"));
					dm.setCarId(object.getString("CarId"));
					dm.setCarNo(object.getString("CarNo"));
					dm.setCreateTime(object.getString("CreateTime"));
					dm.setNum(object.getString("Num"));
					dm.setType2Name(object.getString("Type2Name"));
					dm.setOrderCode(object.getString("OrderCode"));
					dm.setIsGrade(object.getString("IsGrade"));
					list.add(dm);
				}

				// A page shorter than pageSize means no more data: with 7 orders and pageSize 10,
				// pull-up loading is turned off. A single-row reload uses pageSize 1, so its one
				// order keeps loading on.
				if (list.size() < pageSize) {
					mRefreshScrollView.setLoadMore(false);
				} else {
					mRefreshScrollView.setLoadMore(true);
				}
				BindOrderList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Still set only when BindOrderList did not insert the reloaded row, because of a failed
		// response, a parse error or an empty result. The saved paging is restored so later loads
		// continue from the right page.
		if (isRefrashflag) {
			isRefrashflag = false;
			pageIndex = pageIndex01;
			pageSize = pageSize01;
			mRefreshScrollView.setLoadMore(true);
		}
	}

	/**
	 * On success shows a prompt and reloads the list with the current paging values; otherwise
	 * shows the server's message.
	 */
	private void parseJsonToCancelResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String response_id = json.getString("response_id");
			String response_msg = json.getString("response_msg");
			if (response_id.equals("1")) {
				mPromptMessage.PromptTextView("取消预约成功");
				pro_order_list();
			} else {
				mPromptMessage.PromptTextView(response_msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 绑定订单列表
	private void BindOrderList() {
		// Page 1 starts a fresh list. The exception is a single-row reload at position 1, which
		// replaces that row in place.
		if (pageIndex == 1) {
			if (isRefrashflag == false) {
				mListLinearLayout.removeAllViews();
			}
		}
		if (pageIndex == 1) {
			// The placeholder image is shown only when the first page comes back empty.
			if (list == null || list.size() == 0) {
				mDefault_image.setVisibility(View.VISIBLE);
			} else {
				mDefault_image.setVisibility(View.GONE);
			}
		} else {
			mDefault_image.setVisibility(View.GONE);
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		// 循环一次，添加一个订单到UI
		for (int i = 0; i < list.size(); i++) {
			final CarWashOrderModel model = list.get(i);
			// 创建一个ViewGroup 为getLayoutParams()服务
			final View view = inflater.inflate(R.layout.item_car_wash_order,
					new LinearLayout(context), false);
			// 标记为列表中的位置（从1开始）
			if (isRefrashflag) {
				// A reloaded row keeps the position of the row it replaces.
				view.setTag(number);
			} else {
				if (pageIndex == 1) {
					view.setTag(i + 1);
				} else {
					// Positions run across pages at a fixed 10 per page, matching pageSize. For
					// example, item index 2 on page 3 gets (3-1)*10+2+1 = 23.
					view.setTag((pageIndex - 1) * 10 + i + 1);
				}
			}

			TextView mCom_textView = (TextView) view
					.findViewById(R.id.mCom_textView);
			TextView mMsgType_textView = (TextView) view
					.findViewById(R.id.mMsgType_textView);
			TextView mCarNum_textView = (TextView) view
					.findViewById(R.id.mCarNum_textView);
			TextView mTime_textView = (TextView) view
					.findViewById(R.id.mTime_textView);
			TextView mTypeName_textView = (TextView) view
					.findViewById(R.id.mTypeName_textView);
			Button mOrder_button_pay = (Button) view
					.findViewById(R.id.mOrder_button_pay);
			final Button mOrder_cancel_button = (Button) view
					.findViewById(R.id.mOrder_cancel_button);
			// Both buttons start hidden. Only an unrated order in state "5" shows the cancel
			// button, relabelled as the rating action.
			mOrder_button_pay.setVisibility(View.GONE);
			mOrder_cancel_button.setVisibility(View.GONE);
			// 获取UI中的控件，并赋值
			// 维修店名（商家名）
			mCom_textView.setText(model.getComName());
			// 消息类型
			if (model.getIsGrade().equals("0")) {
				mMsgType_textView.setText("未评分");
				if (model.getOrderState().equals("5")) {
					mOrder_cancel_button.setText("评分");
					mOrder_cancel_button.setVisibility(View.VISIBLE);
				}
			} else if (model.getIsGrade().equals("1")) {
				mMsgType_textView.setText("已评分");
			}

			// 车牌号
			mCarNum_textView.setText("车牌号码：" + model.getCarNo());
			// 预约时间
			mTime_textView.setText("预约时间：" + model.getAppointment());
			// 订单类型
			mTypeName_textView.setText("订单类型：" + model.getType2Name());

			// Opens the rating screen; when it closes, onResume reloads this row alone.
			mOrder_cancel_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderId = model.getId();

					// The tag is the row's 1-based position. Used as pageIndex with pageSize 1, it
					// requests exactly this order; row 23, for example, becomes page 23 of size 1.
					number = Integer.parseInt(view.getTag().toString());
					isRefrashflag = true;
					// Paging is saved before it is overwritten, so it can be restored after the
					// reload.
					pageIndex01 = pageIndex;
					pageSize01 = pageSize;

					pageIndex = number;
					pageSize = 1;

					Intent it = new Intent(context,
							CarWashEvaluateDetail.class);
					it.putExtra("OrderId", OrderId);
					it.putExtra("ComId", model.getComId());
					it.putExtra("ComName", model.getComName());
					it.putExtra("OrderCode", model.getOrderCode());
					startActivity(it);
				}
			});
			// Tapping the row body does the same bookkeeping but opens the order detail screen.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderId = model.getId();

					number = Integer.parseInt(view.getTag().toString());
					isRefrashflag = true;
					pageIndex01 = pageIndex;
					pageSize01 = pageSize;

					pageIndex = number;
					pageSize = 1;

					Intent it = new Intent(context, CarWashOrderDetail.class);
					it.putExtra("OrderId", OrderId);
					it.putExtra("Type2Name", model.getType2Name());
					it.putExtra("isPay", false);
					it.putExtra("title", "订单详情");
					startActivity(it);
				}
			});
			if (isRefrashflag) {
				// Swaps the old row at this position for the fresh one, then ends single-row mode
				// and restores paging.
				mListLinearLayout.removeViewAt(number - 1);
				mListLinearLayout.addView(view, number - 1);
				isRefrashflag = false;
				pageIndex = pageIndex01;
				pageSize = pageSize01;
				mRefreshScrollView.setLoadMore(true);
			} else {
				mListLinearLayout.addView(view);
			}

		}
	}

	/**
	 * Static, holding a weak reference, so a pending message does not keep a closed activity
	 * alive; messages that arrive after the activity is gone are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<CarWashEvaluate> mActivity;

		public MyHandler(CarWashEvaluate activity) {
			mActivity = new WeakReference<CarWashEvaluate>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CarWashEvaluate activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// thread is cleared before parsing so that a load started by a parser, such as the
			// reload in parseJsonToCancelResult, is not blocked by the guard in pro_order_list.
			activity.stopThread();
			switch (msg.what) {
			case 0:// 列表数据
				if (msg.obj != null) {
					String result = msg.obj.toString();
					activity.parseJsonToList(result);
				}

				break;
			case 1:
				if (msg.obj != null) {
					String result = msg.obj.toString();
					activity.parseJsonToCancelResult(result);
				}

				break;
			}
			super.handleMessage(msg);
		}
	}

	private void stopThread() {
		if (thread != null) {
			// Setting thread to null is what reopens the single-request guard.
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}
}
