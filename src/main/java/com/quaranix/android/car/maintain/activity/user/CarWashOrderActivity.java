/*
 * Shows the user's car-wash and tyre appointments in a pull-to-refresh list that three tabs filter
 * by OrderState ("0", "1" or "3"). Each request runs on a background thread and posts its JSON to
 * MyHandler, which parses and binds it on the UI thread. The thread field doubles as a busy flag:
 * tab clicks, refresh, load-more and cancel do nothing while it is non-null, and stopThread clears
 * it when a result arrives. Opening, paying or cancelling a row enters a single-row mode:
 * pageIndex becomes the row's 1-based position and pageSize becomes 1. The next fetch then returns
 * only that order, and its view is replaced in place before the saved paging values are restored.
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

//洗车补胎--我的预约
public class CarWashOrderActivity extends BasicActivity implements View.OnClickListener,
		CustomNavigation.ICustomNavigation, PullToRefreshRelativeLayout.OnRefreshListener {
	
	private Context context;
	private CustomNavigation mCustomNavigation;
	private MyHandler mHandler = new MyHandler(CarWashOrderActivity.this);
	private PromptMessage mPromptMessage;
	/**
	 * Non-null from the start of a request until MyHandler receives its result; every request path
	 * checks it first.
	 */
	private Thread thread;
	private List<View> list_view=new ArrayList<View>();
	private View mLineView_01,mLineView_02,mLineView_03;
	private TextView mNear_Text01,mNear_Text02,mNear_Text03;
	/**
	 * True between a row's click and the rebinding of that row, while pageIndex/pageSize describe
	 * a single item rather than a page.
	 */
	private boolean isRefrashflag = false;
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Holds the clicked row's tag, its 1-based position across all loaded pages.
	 */
	private int number = 0;//点击的坐标
	/**
	 * Keep the normal paging values while single-row mode borrows pageIndex and pageSize, so they
	 * can be restored afterwards.
	 */
	private int pageIndex01 = 1;
	private int pageSize01 = 10;
	
	/**
	 * 支付下拉列表信息
	 */
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mListLinearLayout;
	private ImageView mDefault_image;
	/**
	 * Filter sent with each list request; onClick sets it to "0", "1" or "3".
	 */
	private String OrderState = "0";
	private String OrderId="";
	
	
	/**
	 * Holds only the most recently parsed page; it is cleared on each successful response before
	 * refilling.
	 */
	private List<CarWashOrderModel> list=new ArrayList<CarWashOrderModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_wash_order);
		context = getApplicationContext();
		initCustomNavigation();
		initView();
	}

	private void initView() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		
		LinearLayout mLinearLayout_01=(LinearLayout)findViewById(R.id.mLinearLayout_01);
		mLinearLayout_01.setOnClickListener(this);
		
		LinearLayout mLinearLayout_02=(LinearLayout)findViewById(R.id.mLinearLayout_02);
		mLinearLayout_02.setOnClickListener(this);
		
		LinearLayout mLinearLayout_03=(LinearLayout)findViewById(R.id.mLinearLayout_03);
		mLinearLayout_03.setOnClickListener(this);
		
		mLineView_01=(View)findViewById(R.id.mLineView_01);
		mLineView_02=(View)findViewById(R.id.mLineView_02);
		mLineView_03=(View)findViewById(R.id.mLineView_03);
		// Kept in tab order so change(0..2) shows the underline of the matching tab.
		list_view.add(mLineView_01);
		list_view.add(mLineView_02);
		list_view.add(mLineView_03);
		
		mNear_Text01=(TextView)findViewById(R.id.mNear_Text01);
		mNear_Text02=(TextView)findViewById(R.id.mNear_Text02);
		mNear_Text03=(TextView)findViewById(R.id.mNear_Text03);

		/** 下拉刷新 */
		mDefault_image=(ImageView)findViewById(R.id.mDefault_image);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches on resume only for the first page or a pending single-row refresh. After
		// returning from CarWashOrderDetail this becomes the single-row refresh set up by the click.
		if (isRefrashflag || pageIndex == 1)
			pro_order_list();
	}
	
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("洗车补胎", Color.WHITE, 16);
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

	/** 下拉刷新方法 */
	// 下啦刷新
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// A request is already running, so only close the refresh header and let that request's
		// result stand.
		if (thread != null) {
			pullToRefreshLayout.refreshFinish(0);
			return;
		}
		// Re-enable load-more up front; parseJsonToList turns it off again if the first page comes
		// back short.
		mRefreshScrollView.setLoadMore(true);
		pageIndex = 1;
		pageSize = 10;
		isRefrashflag = false;
		pro_order_list();
		pullToRefreshLayout.refreshFinish(0);

	}

	// 上啦加载
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// 加载操作
		if (thread == null) {
			// Advance only when idle, so a request in flight never skips a page; the new page is
			// appended by BindOrderList.
			pageIndex++;
			pageSize = 10;
			isRefrashflag = false;
			pro_order_list();
		}
		// 加载完后调用该方法
		pullToRefreshLayout.loadmoreFinish(0);

	}
	/**
	 * Makes exactly the selected tab's underline visible and hides the other two.
	 */
	private void change(int selected){
		for (int i = 0; i < list_view.size(); i++) {
			if(i==selected){
				list_view.get(i).setVisibility(View.VISIBLE);
			}else{
				list_view.get(i).setVisibility(View.INVISIBLE);
			}

		}
	}
	
	// pro_order_list
	private void pro_order_list() {
		// The worker reads pageIndex, pageSize and OrderState when it runs, so callers set them
		// before calling this.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "加载中...");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// On an exception the empty string is posted; parsing it throws a
					// JSONException that is caught, so nothing is bound.
					String result = "";
					try {
						result = com.quaranix.android.car.maintain.database.DataBase.pro_order_list(
								UserId, token, pageIndex + "", pageSize + "",OrderState);
					} catch (Exception e) {
						Log.i("mlog", "异常信息:" + e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					message.what = 0;
					// what = 0 routes the result to the list branch of MyHandler.
					mHandler.sendMessage(message);
				}
			});
			if (thread.isAlive() == false) {
				thread.start();
			}
		}
	}
	
	//取消预约
	private void pro_appointment_cancel(){
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "加载中...");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						// Reads OrderId, which the cancel button has just set from its row's
						// model.
						result = com.quaranix.android.car.maintain.database.DataBase
								.pro_appointment_cancel(UserId, token, OrderId);
					} catch (Exception e) {
						Log.i("mlog", "异常信息:" + e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					// what = 1 routes the result to the cancel branch of MyHandler.
					message.what = 1;
					mHandler.sendMessage(message);
				}
			});
			if (thread.isAlive() == false) {
				thread.start();
			}
		}
	}

	/** 转换List<CarWashOrderModel> */
	private void parseJsonToList(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("response_id");
			// Only response_id "1" is treated as success; any other value leaves the list and the
			// views untouched.
			if (code.equals("1")) {
				list.clear();
				JSONArray jsonArray = jsonObject.getJSONArray("order_list");
				for (int i = 0; i < jsonArray.length(); i++) {
					CarWashOrderModel mOrderModel = new CarWashOrderModel();
					JSONObject jsonArray_Item = jsonArray.getJSONObject(i);
					// getString throws if a key is missing, which abandons the loop before
					// BindOrderList runs.
					mOrderModel.setId(jsonArray_Item.getString("Id"));
					mOrderModel.setPurchasePrice(jsonArray_Item
							.getString("PurchasePrice"));
					mOrderModel.setActualTotalAmount(jsonArray_Item
							.getString("ActualTotalAmount"));
					mOrderModel.setAppointment(jsonArray_Item
							.getString("Appointment"));
					mOrderModel.setRemark(jsonArray_Item.getString("Remark"));
					mOrderModel.setOrderState(jsonArray_Item
							.getString("OrderState"));
					mOrderModel.setComId(jsonArray_Item.getString("ComId"));
					mOrderModel.setComName(jsonArray_Item.getString("ComName"));
					mOrderModel.setCarId(jsonArray_Item.getString("CarId"));
					mOrderModel.setCarNo(jsonArray_Item.getString("CarNo"));
					mOrderModel.setCreateTime(jsonArray_Item.getString("CreateTime"));
					mOrderModel.setNum(jsonArray_Item.getString("Num"));
					mOrderModel.setType2Name(jsonArray_Item.getString("Type2Name"));
					mOrderModel.setOrderCode(jsonArray_Item.getString("OrderCode"));
					list.add(mOrderModel);
				}
				// 下拉加载
				if (list.size() < pageSize)
					mRefreshScrollView.setLoadMore(false);
				else
					mRefreshScrollView.setLoadMore(true);
				BindOrderList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 转换预约取消 */
	private void parseJsonToCancelResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("response_id");
			String Msg = jsonObject.getString("response_msg");
			if (code.equals("1")) {
				mPromptMessage.PromptTextView("取消预约成功");
				// On the "1" tab a cancelled order no longer matches the filter, so the whole
				// first page is reloaded with the saved page size instead of refreshing one row.
				if (OrderState.equals("1")) {
					isRefrashflag = false;
					pageIndex = 1;
					pageSize = pageSize01;
				}
				// MyHandler has already called stopThread, so this fetch starts. On other tabs the
				// single-row values set by the click are still active, so only the cancelled row
				// is refetched.
				pro_order_list();
			} else {
				mPromptMessage.PromptTextView(Msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 绑定数据列表 */
	private void BindOrderList() {
		// A fresh first page replaces all rows. In single-row mode row 1 also has pageIndex 1, and
		// the flag stops it from wiping the list.
		if (pageIndex == 1) {
			if (isRefrashflag == false)
				mListLinearLayout.removeAllViews();
		}

		// The empty-state image appears only when the first page is empty; an empty later page
		// leaves it hidden.
		if (pageIndex == 1 && (list == null || list.size() == 0)) {
			mDefault_image.setVisibility(View.VISIBLE);
		} else {
			mDefault_image.setVisibility(View.GONE);
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			final CarWashOrderModel model = list.get(i);
			// /Item控件对象
			LinearLayout parent = new LinearLayout(context);
			final View view = inflater.inflate(R.layout.item_car_wash_order,
					parent, false);

			// 保存用户索引
			if (isRefrashflag)
				view.setTag(number);
			else {
				if (pageIndex == 1)
					view.setTag(i + 1);
				else
					view.setTag((pageIndex - 1) * 10 + i + 1);
			}

			TextView mCom_textView=  (TextView) view.findViewById(R.id.mCom_textView);
			TextView mMsgType_textView=  (TextView) view.findViewById(R.id.mMsgType_textView);
			TextView mCarNum_textView=  (TextView) view.findViewById(R.id.mCarNum_textView);
			TextView mTime_textView=  (TextView) view.findViewById(R.id.mTime_textView);
			TextView mTypeName_textView=  (TextView) view.findViewById(R.id.mTypeName_textView);
			Button mOrder_button_pay = (Button) view.findViewById(R.id.mOrder_button_pay);
			Button mOrder_cancel_button = (Button) view.findViewById(R.id.mOrder_cancel_button);
			mOrder_button_pay.setVisibility(View.GONE);
			mOrder_cancel_button.setVisibility(View.GONE);
			
			mCom_textView.setText(model.getComName());
			// OrderState:预约状态(1:预约中，2:已预约，3:预约失效、4:已完成、5:已支付)
			if (model.getOrderState().equals("1"))
				mMsgType_textView.setText("预约中");
			if (model.getOrderState().equals("2"))
				mMsgType_textView.setText("已预约");
			if (model.getOrderState().equals("3"))
				mMsgType_textView.setText("预约失效");
			// Only state "4" shows the pay button; states outside 1-5 leave the status text as the
			// layout set it.
			if (model.getOrderState().equals("4")){
				mMsgType_textView.setText("已完成");
				mOrder_button_pay.setVisibility(View.VISIBLE);
			}
			if (model.getOrderState().equals("5"))
				mMsgType_textView.setText("已支付");

			
			if (model.getOrderState().equals("1")){//预约中 才能取消
				mOrder_cancel_button.setVisibility(View.VISIBLE);
			}
			
			
			mCarNum_textView.setText("车牌号码：" + model.getCarNo());
			mTime_textView.setText("预约时间：" + model.getAppointment());
			mTypeName_textView.setText("订单类型："+ model.getType2Name());

			// 支付
			mOrder_button_pay.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Sets up single-row mode before opening the detail screen. With tag 25,
					// pageIndex becomes 25 with pageSize 1, so the fetch in onResume asks for just
					// that order.
					OrderId = model.getId();
				
					// 保存用户坐标位置
					number =Integer.parseInt(view.getTag().toString());
					isRefrashflag = true;
					// 缓存分页时候的值
					pageIndex01 = pageIndex;
					pageSize01 = pageSize;
					// 赋值
					pageIndex = number;
					pageSize = 1;
					
					// 跳转订单详解
					Intent intent = new Intent(context,
							CarWashOrderDetail.class);
					intent.putExtra("OrderId", OrderId);
					intent.putExtra("Type2Name", model.getType2Name());
					intent.putExtra("isPay", true);
					intent.putExtra("title", "订单支付");
					startActivity(intent);
					
				}
			});
			
			mOrder_cancel_button.setOnClickListener(new View.OnClickListener(){//取消预约

				@Override
				public void onClick(View v) {
					OrderId = model.getId();
					// The request starts before the single-row values are set. Its result is
					// handled on the UI thread only after this click returns, so the follow-up
					// fetch still sees those values.
					pro_appointment_cancel();
					// 保存用户坐标位置
					number =Integer.parseInt(view.getTag().toString());
					isRefrashflag = true;
					// 缓存分页时候的值
					pageIndex01 = pageIndex;
					pageSize01 = pageSize;
					// 赋值
					pageIndex = number;
					pageSize = 1;
				}});

			view.setOnClickListener(new View.OnClickListener() {// 跳转订单详解

				@Override
				public void onClick(View v) {
					OrderId = model.getId();
					// 保存用户坐标位置
					number =Integer.parseInt(view.getTag().toString());
					isRefrashflag = true;
					// 缓存分页时候的值
					pageIndex01 = pageIndex;
					pageSize01 = pageSize;
					// 赋值
					pageIndex = number;
					pageSize = 1;
					
					// 跳转订单详解
					Intent intent = new Intent(context,
							CarWashOrderDetail.class);
					intent.putExtra("OrderId", OrderId);
					intent.putExtra("Type2Name", model.getType2Name());
					intent.putExtra("isPay", false);
					intent.putExtra("title", "订单详情");
					startActivity(intent);
				}
			});

			// Single-row mode replaces the child at the tag's index (tag 25 goes to index 24)
			// instead of appending, then restores the saved paging. Clearing the flag here stops
			// MyHandler from restoring a second time.
			if (isRefrashflag) {
				mListLinearLayout.removeViewAt(number - 1);
				mListLinearLayout.addView(view, number - 1);
				isRefrashflag = false;
				// 覆盖还原数据
				pageIndex = pageIndex01;
				pageSize = pageSize01;
				mRefreshScrollView.setLoadMore(true);
			} else {
				mListLinearLayout.addView(view);
			}
		}
	}

	/** 停止线程 */
	private void stopThread() {
		// Setting the field to null is what lets the next request start; the handler calls this
		// before parsing so that follow-up fetches are not blocked.
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the worker here also clears the busy flag before the activity is torn down.
		stopThread();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Tab changes are ignored while a request is running, so a response cannot be bound under
		// the wrong filter.
		if (thread != null)
			return;
		switch (v.getId()) {
		case R.id.mLinearLayout_01:
			// The active tab's label gets the dark colour and the others grey.
			mNear_Text01.setTextColor(Color.parseColor("#23446d"));
			mNear_Text02.setTextColor(Color.parseColor("#999999"));
			mNear_Text03.setTextColor(Color.parseColor("#999999"));
			change(0);
			// Reselecting the current tab does not refetch. A switch restarts at page 1 but keeps
			// the current pageSize.
			if(!OrderState.equals("0")){
				OrderState="0";
				pageIndex = 1;
				pro_order_list();
			}
			break;
		case R.id.mLinearLayout_02:
			mNear_Text01.setTextColor(Color.parseColor("#999999"));
			mNear_Text02.setTextColor(Color.parseColor("#23446d"));
			mNear_Text03.setTextColor(Color.parseColor("#999999"));
			change(1);
			if(!OrderState.equals("1")){
				OrderState="1";
				pageIndex = 1;
				pro_order_list();
			}
			break;
		case R.id.mLinearLayout_03:
			mNear_Text01.setTextColor(Color.parseColor("#999999"));
			mNear_Text02.setTextColor(Color.parseColor("#999999"));
			mNear_Text03.setTextColor(Color.parseColor("#23446d"));
			change(2);
			if(!OrderState.equals("3")){
				OrderState="3";
				pageIndex = 1;
				pro_order_list();
			}
			break;
		}
	}

	/**
	 * Static, holding the activity only weakly, so a result still queued after the screen closes
	 * does not keep it alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<CarWashOrderActivity> mActivity;

		public MyHandler(CarWashOrderActivity activity) {
			mActivity = new WeakReference<CarWashOrderActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final CarWashOrderActivity mController = mActivity.get();
			// A result that arrives after the activity is gone or finishing is dropped.
			if (mController == null || mController.isFinishing())
				return;
			mController.mPromptMessage.CloseLoadingRelativeLayout();
			// Clears the busy flag before parsing so that a request started during parsing, such
			// as the refetch after a cancel, can run.
			mController.stopThread();
			switch (msg.what) {
			case 0:// pro_order_list
				if (msg.obj != null) {
					String result_str = msg.obj.toString();
					mController.parseJsonToList(result_str);
				}
				// Restores paging when single-row mode produced no bound row. For example, a
				// non-"1" response or an empty single-item page means BindOrderList never reached
				// its own restore.
				if (mController.isRefrashflag) {
					mController.isRefrashflag = false;
					mController.pageIndex = mController.pageIndex01;
					mController.pageSize = mController.pageSize01;
					mController.mRefreshScrollView.setLoadMore(true);
				}
				break;
			case 1://取消预约
				if (msg.obj != null) {
					String result_str = msg.obj.toString();
					mController.parseJsonToCancelResult(result_str);
				}
				// The cancel failed, so no refetch started: leave the single-row mode set by the click.
				if (mController.thread == null && mController.isRefrashflag) {
					mController.isRefrashflag = false;
					mController.pageIndex = mController.pageIndex01;
					mController.pageSize = mController.pageSize01;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
