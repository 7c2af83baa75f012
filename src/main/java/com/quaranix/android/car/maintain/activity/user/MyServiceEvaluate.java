/*
 * Shows the service ratings for a single order as rows, each holding three rating bars. The order
 * comes in through the OrderType and OrderId intent extras. A worker thread calls
 * DataBase.service_rating_list and posts message 0 to MyHandler, which clears the thread and
 * rebuilds every row through BindCarList. onResume, pull-down and pull-up each call initLoadData,
 * and the thread field stops a second load from starting while one runs. A broadcast with action
 * "action.finish" closes the screen; the receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.model.EvaluateModel;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyServiceEvaluate extends BasicActivity implements
		CustomNavigation.ICustomNavigation, PullToRefreshRelativeLayout.OnRefreshListener,// 刷新组建
		MyBaseAdapter.IConvertView, View.OnClickListener {

	private Context context;
	private CustomNavigation mCustomNavigation;// 导航菜单
	private LinearLayout mListLinearLayout;
	private ImageView mDefault_image;// 无数据时的默认图片

	private PromptMessage mPromptMessage;
	/**
	 * Replaced wholesale by each fetch with the full rating list for the order.
	 */
	private List<EvaluateModel> list = new ArrayList<EvaluateModel>();
	private Thread thread;
	private MyHandler mHandler = new MyHandler(this);

	private PullToRefreshRelativeLayout mRefreshRelativeLayout;// 刷新主要布局
	private PullToRefreshScrollView mRefreshScrollView;

	private boolean isRefrashflag = false;


	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sevice_evaluate);
		
		// Lets another screen close this one by sending the "action.finish" broadcast.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.finish");
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		
		initCustomNavigation();
		init();
	}

	private void init() {
		context = this;
		mDefault_image = (ImageView) findViewById(R.id.mDefault_image);

		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);

		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
				
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
		
	}

	// 页面点击事件
	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void initLoadData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Each load fetches every rating for the order, so BindCarList always
						// rebuilds from an empty layout.
						list = DataBase
								.service_rating_list(
										UserId,token,
										getIntent().getStringExtra("OrderType"),
										getIntent().getStringExtra("OrderId"));
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					// Sent even after an exception so the handler still closes the loading prompt
					// and frees the thread guard.
					mHandler.sendEmptyMessage(0);
				}
			});

			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	

	@Override
	protected void onResume() {
		// onCreate starts no load, so this call also performs the first load when the screen
		// opens.
		initLoadData();// 重新加载
		super.onResume();
	}

	@Override
	protected void onRestart() {
		System.out.println("---------------onRestart");
		super.onRestart();
	}

	// 绑定评价列表
	private void BindCarList() {

		mListLinearLayout.removeAllViews();// 清空列表视图
		// An empty or null list shows the empty-state image and adds no rows.
		if (list == null || list.size() == 0) {
			mDefault_image.setVisibility(View.VISIBLE);
			return;
		} else {
			mDefault_image.setVisibility(View.GONE);
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			final EvaluateModel model = list.get(i);

			// 配置itemview
			final View view = inflater.inflate(R.layout.item_my_service_evaluate,
					null);

			TextView mEvaluateTextView_1 = (TextView) view
					.findViewById(R.id.mEvaluateTextView_1);

			TextView mEvaluateTextView_2 = (TextView) view
					.findViewById(R.id.mEvaluateTextView_2);

			TextView mEvaluateTextView_3 = (TextView) view
					.findViewById(R.id.mEvaluateTextView_3);

			RatingBar mRatingBar_1 = (RatingBar) view
					.findViewById(R.id.mRatingBar_1);

			RatingBar mRatingBar_2 = (RatingBar) view
					.findViewById(R.id.mRatingBar_2);

			RatingBar mRatingBar_3 = (RatingBar) view
					.findViewById(R.id.mRatingBar_3);

			LinearLayout mEvaluate_linear = (LinearLayout) view
					.findViewById(R.id.mEvaluate_linear);

			String orderType = model.getOrderType();
			
			// Stage "1" uses the repair labels and shows the extra section only for order type
			// "6"; other stages keep that section as the layout defines it.
			if (model.getStage().equals("1")) {
				mEvaluateTextView_1.setText("故障诊断：");
				mEvaluateTextView_2.setText("维修操作：");
				mEvaluateTextView_3.setText("过程态度：");

				if (orderType.equals("6")) {// 订单类型为6时显示
					mEvaluate_linear.setVisibility(View.VISIBLE);
				} else {
					mEvaluate_linear.setVisibility(View.GONE);
				}

			} else {
				mEvaluateTextView_1.setText("服务质量：");
				mEvaluateTextView_2.setText("售后支持：");
				mEvaluateTextView_3.setText("服务收费：");
			}
			
			// Each grade is cast to float because RatingBar takes a float rating.
			mRatingBar_1.setRating((float) model.getGrade1());
			mRatingBar_2.setRating((float) model.getGrade2());
			mRatingBar_3.setRating((float) model.getGrade3());
			
			mListLinearLayout.addView(view);
			
			

		}

	}

	private void stopThread() {
		if (null != thread) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}	
	
	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
		// Unregistering here pairs with the registration in onCreate.
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
	
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the "action.finish" action is registered, so this check passes for every
			// broadcast that reaches the receiver.
			if (action.equals("action.finish")) {
				finish();
			}
		}
	};


	/******************************** 初始化导航 ******************************************/
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("评价列表", Color.WHITE, 16);
	}

	// 重写左侧图标菜单点击监听
	@Override
	public void mLeftImageViewClick() {
		finish();
	}

	// 重写右侧图标监听
	@Override
	public void mRightImageViewClick() {
	}

	// 重写右侧文字菜单点击监听
	@Override
	public void mRightTextView() {

	}

	@Override
	public void ConvertView(int position, View convertView,
			ListItemModel itemModel) {

	}

	/******************************** 下拉刷新 ******************************************/
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Pull-down and pull-up both reload the same full list; nothing is paged.
		mRefreshScrollView.setLoadMore(true);
		initLoadData();
		pullToRefreshLayout.refreshFinish(0);
	}

	/******************************** 上拉加载更多 ******************************************/
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		initLoadData();
		pullToRefreshLayout
				.loadmoreFinish(0);
	}

	/******************************** Handler ******************************************/
	
	static class MyHandler extends Handler {
		// 声明外部类的弱引用
		WeakReference<MyServiceEvaluate> mActivity;

		/**
		 * Holds the activity weakly so a queued message does not keep a finished activity alive.
		 */
		public MyHandler(MyServiceEvaluate activity) {
			mActivity = new WeakReference<MyServiceEvaluate>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyServiceEvaluate activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();// 关闭加载提示
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					// When Basic.msg is not empty, the fetched list is not bound and the current
					// rows stay.
					if (Basic.msg.equals("")) {
						activity.BindCarList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
