/*
 * The first car picker step: it loads the top-level list on a worker thread and shows each entry
 * with its name and image. MyHandler, on the main thread, closes the loading prompt and clears the
 * thread slot. It then either sends the user to LoginActivity when the shared Basic.msg carries
 * response_id "2", or rebuilds the rows when Basic.msg is empty. Tapping a row opens
 * CarBrandActivity with the entry's id as "cmbId" and its name as "title". Like CarBrandActivity,
 * this screen closes on a "finish.car.model" broadcast.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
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

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class CarMarketActivity extends BasicActivity implements
		CustomNavigation.ICustomNavigation, PullToRefreshRelativeLayout.OnRefreshListener, MyBaseAdapter.IConvertView {
	private Context context;
	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mListLinearLayout;
	/**
	 * Non-null while a load runs. initLoadData starts nothing new until MyHandler clears it.
	 */
	private Thread thread;
	/**
	 * The worker replaces the whole list, and the UI thread reads it only in BindList, after
	 * message 0 arrives.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_market);
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish.car.model");
		registerReceiver(mRefreshBroadcastReceiver, filter);
		init();
		initCustomNavigation();
	}

	private void init() {
		context = this;
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mRefreshScrollView.setLoadMore(false);
		initLoadData();
	}

	private void initLoadData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// If the call throws, the previous list is kept and message 0 is still
						// sent, so the handler may rebind the list it already had, which is empty
						// on the first load.
						list = DataBase.SearchCarModel(1, UserId, token, "1","0", "0", "0", "0");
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

	private void BindList() {
		// Clears the old rows first, so a refresh replaces the list instead of adding to it.
		mListLinearLayout.removeAllViews();
		final LayoutInflater inflater = LayoutInflater.from(context);
		Log.i("mlog", "list.size():" + list.size());
		for (final ListItemModel model : list) {
			final View view = inflater.inflate(R.layout.item_add_car,
					new LinearLayout(context), false);
			final TextView textView = (TextView) view
					.findViewById(R.id.mNameTextView);
			textView.setText(model.getName());
			ImageView imageView = (ImageView) view.findViewById(R.id.mareaImageView);
			ImageLoader imageLoader = new ImageLoader(context);
			// Built and encoded as in CarBrandActivity: the listed characters stay, and others,
			// such as spaces, become percent escapes.
			imageLoader.DisplayImage(Uri.encode("http://api.carservice.example/"
					+ model.getImgUrl(), "-![.:/,%?&=]"), imageView, false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// In CarBrandActivity these two extras become the query id and the title, and
					// also the first item of its ids and names trails.
					bundle.putString("cmbId", model.getId());
					bundle.putString("title", model.getName());
					intent.putExtras(bundle);
					intent.setClass(CarMarketActivity.this, CarBrandActivity.class);
					startActivity(intent);
				}
			});
			mListLinearLayout.addView(view);
		}
	}

	static class MyHandler extends Handler {
		WeakReference<CarMarketActivity> mActivity;

		public MyHandler(CarMarketActivity activity) {
			mActivity = new WeakReference<CarMarketActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final CarMarketActivity activity = mActivity.get();
			// Closes the prompt and clears the thread slot before reading the result, so a refresh
			// can start again whatever the outcome.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					// Same rule as CarBrandActivity: an empty Basic.msg means bind the list, and a
					// reply with response_id "2" redirects to login.
					if (!Basic.msg.equals("")) {
						JSONObject object = new JSONObject(Basic.msg);
						if (object != null) {
							if (object.getString("response_id").equals("2")) {
								activity.finish();
								activity.startActivity(new Intent().setClass(activity, LoginActivity.class));
								activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					} else {
						activity.BindList();
					}
				} catch (Exception e) {
					// Errors here are only printed and no message is shown to the user.
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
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
		// Clears the thread slot before the activity is torn down.
		stopThread();
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("选择车型", Color.WHITE, 16);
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
	public void ConvertView(int position, View convertView, ListItemModel itemModel) {
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		initLoadData();
		// Ends the pull animation at once, before the fetch started by initLoadData has returned.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen when a later step broadcasts "finish.car.model".
			if (intent.getAction().equals("finish.car.model")) {
				finish();
			}
		}
	};
}
