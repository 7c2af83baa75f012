/*
 * Shows the user's cars, fetched with UserId and token, as rows built by hand inside a
 * pull-to-refresh scroll view. Each onResume (when the network is up) and each pull-to-refresh
 * starts a background thread, unless a load is already running. The thread fills the shared list
 * field and posts message 0 to MyHandler. MyHandler closes the loading prompt, clears the thread
 * field and rebuilds the rows. Tapping a row opens CarAlterActivity for that car, and the add
 * buttons open AddCarActivity.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyCarListActivity extends BasicActivity implements View.OnClickListener,
		PullToRefreshRelativeLayout.OnRefreshListener, MyBaseAdapter.IConvertView {

	private Context context;

	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mListLinearLayout, mCar_list_addCar_linear;
	private ImageView mDefault_image, mCar_bar_image01, mCar_bar_image02,
			mCar_bar_image03;

	/**
	 * Non-null while a load runs. initLoadData checks it, so overlapping calls from onResume and
	 * pull-to-refresh start only one fetch.
	 */
	private Thread thread;
	/**
	 * The worker thread replaces this list wholesale. It is read on the main thread only after the
	 * worker's message arrives.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	/**
	 * Built while the activity is constructed, so its messages run on the main thread. It holds
	 * the activity weakly, so a pending message does not keep a finished activity alive.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car_list);

		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		context = this;

		mDefault_image = (ImageView) findViewById(R.id.mDefault_image);

		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);

		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mRefreshScrollView.setLoadMore(false);

		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);

		mCar_list_addCar_linear = (LinearLayout) findViewById(R.id.mCar_list_addCar_linear);
		mCar_list_addCar_linear.setOnClickListener(this);

		mCar_bar_image01 = (ImageView) findViewById(R.id.mCar_bar_image01);
		mCar_bar_image01.setOnClickListener(this);

		mCar_bar_image02 = (ImageView) findViewById(R.id.mCar_bar_image02);
		mCar_bar_image02.setOnClickListener(this);

		mCar_bar_image03 = (ImageView) findViewById(R.id.mCar_bar_image03);
		mCar_bar_image03.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Runs every time the screen returns to the front, so a car added or edited on another
		// screen shows up. Offline, only a toast appears and the old rows stay.
		if (Basic.isNetworkConnected(getBaseContext())) {
			initLoadData();
		} else {
			Toast.makeText(getBaseContext(), "请检查网络", Toast.LENGTH_SHORT).show();
		}

		super.onResume();
	}

	// 在后台线程加载用户车辆列表
	private void initLoadData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");

			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// If the fetch throws, list keeps its previous contents. The message below
						// is still sent, so the loading prompt closes either way.
						list = DataBase.SearchUserCarList(UserId, token);
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private void BindCarList() {
		// Rows are rebuilt from scratch each time, so old views are removed first to avoid
		// duplicates.
		mListLinearLayout.removeAllViews();

		// The add-car prompt is shown only when there are no cars to list.
		if (list == null || list.size() == 0) {
			mCar_list_addCar_linear.setVisibility(View.VISIBLE);
		} else {
			mCar_list_addCar_linear.setVisibility(View.GONE);
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			final ListItemModel model = list.get(i);

			View view = inflater.inflate(R.layout.item_car_list,
					new LinearLayout(context), false);

			ImageView mCar_image = (ImageView) view
					.findViewById(R.id.mCar_image);
			Picasso.with(getBaseContext())
					.load("http://api.vendor.example/" + model.getImgUrl())
					.error(R.drawable.home_icon_changshang).into(mCar_image);

			TextView mTitleTextView = (TextView) view
					.findViewById(R.id.mTitleTextView);
			mTitleTextView.setText("车牌号码:" + model.getCardId());

			TextView mNameTextView = (TextView) view
					.findViewById(R.id.mNameTextView);
			mNameTextView.setText("车型:" + model.getName());

			TextView mCreateTimeTextView = (TextView) view
					.findViewById(R.id.mCreateTimeTextView);
			// An empty value or the literal text "null" leaves the date blank. Otherwise only the
			// first ten characters of the value are shown.
			if (!model.getCreatedt().isEmpty()
					&& !model.getCreatedt().equals("null")) {
				mCreateTimeTextView.setText("上牌日期:"
						+ model.getCreatedt().substring(0, 10));
			} else {
				mCreateTimeTextView.setText("上牌日期:");
			}
			// model is final per row, so each listener passes its own car number, model name and
			// id to the edit screen.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("carNum", model.getCarNum());
					intent.putExtra("carModelType", model.getName());
					intent.putExtra("carId", model.getId());
					intent.setClass(context, CarAlterActivity.class);
					startActivity(intent);
				}
			});
			mListLinearLayout.addView(view);
		}
	}

	/**
	 * Clearing the field lets the next initLoadData start a new fetch. It is called both by the
	 * handler after a load and from onDestroy.
	 */
	private void stopThread() {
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
	public void ConvertView(int position, View convertView, ListItemModel itemModel) {

	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		initLoadData();

		// The refresh indicator closes right away, not when the fetch ends. The rows update later
		// through the handler.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// image01 closes the screen. image02, image03 and the empty-list prompt all open
		// AddCarActivity with the same slide-in animation.
		case R.id.mCar_bar_image01:
			finish();
			break;
		case R.id.mCar_bar_image02:
			startActivity(new Intent().setClass(this, AddCarActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mCar_bar_image03:
			startActivity(new Intent().setClass(this, AddCarActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mCar_list_addCar_linear:
			startActivity(new Intent().setClass(this, AddCarActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	static class MyHandler extends Handler {
		WeakReference<MyCarListActivity> mActivity;

		public MyHandler(MyCarListActivity activity) {
			mActivity = new WeakReference<MyCarListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyCarListActivity activity = mActivity.get();
			// The activity may already be gone when a slow fetch finishes. In that case the result
			// is dropped.
			if (activity == null) {
				return;
			}

			activity.mPromptMessage.CloseLoadingRelativeLayout();

			activity.stopThread();

			switch (msg.what) {
			case 0:
				try {
					// Rows are rebuilt only while Basic.msg is empty. Otherwise the rows from the
					// previous load stay on screen.
					if (Basic.msg.equals(""))
						activity.BindCarList();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
