/*
 * Shows a paged list of ownership-transfer applications for the signed-in user. Each row shows the
 * owner, VIN, plate number and status. Records are fetched on a worker thread and drawn on the
 * main thread. onCreate reads the user id and token from preferences, then ownership_list starts
 * one background fetch into list. The thread reports success or failure to MyHandler, which closes
 * the loading prompt, clears thread and calls Result to inflate one row per record.
 * Pull-to-refresh resets pageIndex to 1 and load-more increments it; both are ignored while thread
 * is non-null.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.database.MessageModel;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @Description: (过户意向申请列表)
 */
public class GFApplyListActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, PullToRefreshRelativeLayout.OnRefreshListener {

	private CustomNavigation mCustomNavigation;
	private ImageView mDefault_image;// 默认图片
	private PullToRefreshRelativeLayout mRefreshRelativeLayout; // 滑动效果
	private PullToRefreshScrollView mRefreshScrollView; // 滑动效果
	private PromptMessage mPromptMessage;// 加载提示框

	/**
	 * Holds the activity only weakly. It is created with the activity on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private MyHandler mHandler = new MyHandler(this); // 异步线程
	/**
	 * Non-null exactly while a fetch is running. ownership_list, onRefresh and onLoadMore use it
	 * as the busy flag, and stopThread resets it.
	 */
	private Thread thread; // 线程
	private Context context; // 上下文

	private LinearLayout mListLinearLayout;// 列表view

	/**
	 * Holds only the latest page: each fetch replaces it and Result clears it after drawing. Rows
	 * already on screen live in mListLinearLayout, not here.
	 */
	private ArrayList<MessageModel> list = new ArrayList<MessageModel>(); // 数据列表
	/**
	 * 1-based page passed to DataBase.ownership_list; onRefresh resets it to 1 and onLoadMore adds
	 * one.
	 */
	private int pageIndex = 1; // 第几页
	/**
	 * Also the load-more threshold: a page shorter than this turns further paging off.
	 */
	private int pageSize = 10; // 每页大小

	private String userId = ""; // 用户id
	private String token = ""; // 校验

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉应用程序的标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gf_apply_list);

		initCustomNavigation();
		initView();

		ownership_list();
	}

	private void initView() {
		context = this.getBaseContext();

		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

		mDefault_image = (ImageView) findViewById(R.id.mDefault_image);

		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);

		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);

		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);

		// Uses the same key names that LoginActivity's handler writes after a successful login; an
		// empty string is passed on when a key is absent.
		SharedPreferences sp = Basic.getUserInfo(context);
		userId = sp.getString("USERID", ""); // 用户id
		token = sp.getString("token", ""); // 校验
	}

	/**
	 * @Description: 初始化自定义的导航条
	 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);

		mCustomNavigation.setCustomNavTitleTextView("过户申请列表", Color.WHITE, 16);
	}

	@Override
	public void mLeftImageViewClick() { // 左边返回按钮
		finish();
	}

	@Override
	public void mRightImageViewClick() { // 右边按钮

	}

	@Override
	public void mRightTextView() {

	}

	/**
	 * @Description: (过户意向申请列表查询)
	 */
	private void ownership_list() {
		// Only one fetch at a time: a call while thread is set does nothing.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载...");
			thread = new Thread(new Runnable() {
				public void run() {

					try {
						list = DataBase.ownership_list(userId, token, pageIndex, pageSize);
						// With pageSize 10, a page of 7 records turns load-more off. A page of
						// exactly 10 leaves it on, and the next load-more may then return 0
						// records.
						if (list.size() < pageSize) {
							mRefreshScrollView.setLoadMore(false);// 禁止获取更多功能
						} else {
							mRefreshScrollView.setLoadMore(true);// 允许获取更多功能
						}
					} catch (Exception e) {
						Log.i("mlog", "异常信息:" + e.getMessage());
						mHandler.sendEmptyMessage(1);
						// Returns early so the success message 0 is not also sent after what=1.
						return;
					}
					mHandler.sendEmptyMessage(0);
				}
			});

			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * @Description: (处理查询结果)
	 */
	public void Result() {

		// Only the first page replaces the screen; later pages append below the rows already
		// shown. The placeholder image is shown or hidden from the first page alone.
		if (pageIndex == 1) {
			mListLinearLayout.removeAllViews();

			if (list.size() > 0) {
				mDefault_image.setVisibility(View.GONE);
			} else {
				mDefault_image.setVisibility(View.VISIBLE);
			}
		}

		if (list.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(context);

			for (int i = 0; i < list.size(); i++) {
				// Inflated without a parent, then added to the linear layout in list order.
				View view = inflater.inflate(R.layout.item_gf_list, null);

				TextView mgf_text_name = (TextView) view.findViewById(R.id.mgf_text_name);
				TextView mgf_text_vin = (TextView) view.findViewById(R.id.mgf_text_vin);
				TextView mgf_text_no = (TextView) view.findViewById(R.id.mgf_text_no);
				Button mgf_Button = (Button) view.findViewById(R.id.mgf_Button);

				MessageModel model = list.get(i);
				mgf_text_name.setText(model.getCarOwner());
				mgf_text_vin.setText("车架号:  " + model.getCarVin());
				mgf_text_no.setText("车牌号:  " + model.getCarNo());
				mgf_Button.setText(model.getStatusName());

				mListLinearLayout.addView(view);
			}
		}

		// Emptied so the same rows are not added twice; the next fetch assigns a new list anyway.
		list.clear(); // 清空数据
	}

	/**
	 * @Description: (中止线程)
	 */
	private void stopThread() {
		// Clearing thread reopens ownership_list and makes MyHandler drop any later message from
		// the old worker.
		if (thread != null) {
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

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Skipped while a fetch is running. Load-more is re-enabled because the new first page
		// decides it again.
		if (thread == null) {
			mRefreshScrollView.setLoadMore(true);// 允许获取更多功能
			pageIndex = 1;
			ownership_list();// 加载数据
		}
		// The pull indicator finishes at once, without waiting for the fetch; the loading prompt
		// covers the wait.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {

		if (thread == null) {
			// Advances only when a fetch actually starts, so a load-more during a running fetch
			// does not skip a page.
			pageIndex++;
			ownership_list();// 加载数据
		}
		pullToRefreshLayout.loadmoreFinish(0);
	}

	/**
	 * @Description: (异步线程处理ui刷新)
	 */
	static class MyHandler extends Handler {
		WeakReference<GFApplyListActivity> mActivity;

		public MyHandler(GFApplyListActivity activity) {
			mActivity = new WeakReference<GFApplyListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			GFApplyListActivity activity = mActivity.get();
			// A null thread means stopThread already ran, for example from onDestroy, so results
			// that arrive afterwards are discarded.
			if (activity == null || activity.thread == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout(); // 关闭加载框
			// Clearing the busy flag here lets the next refresh or load-more start.
			activity.stopThread();

			switch (msg.what) {
			case 0:
				if (activity.list != null) {
					activity.Result();
				}
				break;

			case 1:
				Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
