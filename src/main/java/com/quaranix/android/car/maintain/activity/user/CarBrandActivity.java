/*
 * A car picker step that lists the entries under the id passed in as "cmbId", showing a name and
 * an image for each. The list is fetched on a worker thread. MyHandler then runs on the main
 * thread and either sends the user to LoginActivity when the shared Basic.msg carries response_id
 * "2", or rebuilds the rows when Basic.msg is empty. Tapping a row opens CarModelActivity with the
 * chosen id and name, plus comma-joined trails of every id and name picked so far. A
 * "finish.car.model" broadcast, which CarMarketActivity also listens for, closes this screen.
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
import android.widget.Toast;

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

public class CarBrandActivity extends BasicActivity implements
		CustomNavigation.ICustomNavigation, PullToRefreshRelativeLayout.OnRefreshListener, MyBaseAdapter.IConvertView {
	private Context context;
	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private ImageLoader mImageLoader;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mListLinearLayout;
	private Thread thread;
	/**
	 * cmbId selects what the query lists and title is the navigation title. Both come from the
	 * intent extras and stay null if there are none.
	 */
	private String cmbId, title;
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * The starting point of the comma-joined trails. They begin with the same values as cmbId and
	 * title, and each row tap appends one more level.
	 */
	private String ids = "", names = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_brand);
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish.car.model");
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as the screen.
		registerReceiver(mRefreshBroadcastReceiver, filter);
		init();
		// Runs after init because the title it shows is read from the extras there.
		initCustomNavigation();
	}

	private void init() {
		context = this;
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mImageLoader = new ImageLoader(context);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			cmbId = bundle.getString("cmbId");
			title = bundle.getString("title");
			ids = bundle.getString("cmbId");
			names = bundle.getString("title");
			Log.i("mlog", "CarBrandActivity:ids=" + ids + "----names:" + names);
		}
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mRefreshScrollView.setLoadMore(false);
		initLoadData();
	}

	private void initLoadData() {
		// Does nothing while a load is in flight, which also covers a pull-to-refresh during the
		// first load.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The list is replaced on the worker thread. If the call throws, the
						// previous list stays and the handler shows an error instead of binding.
						list = DataBase.SearchCarModel(2, UserId, token, "0",cmbId, "0", "0", "0");
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
						// Message 1 only shows the failure toast and never binds, so the rows on
						// screen stay as they were.
						mHandler.sendEmptyMessage(1);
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

	private void BindList() {
		// Clears the old rows first, so a refresh replaces the list instead of adding to it.
		mListLinearLayout.removeAllViews();
		final LayoutInflater inflater = LayoutInflater.from(context);
		Log.i("mlog", "list.size():" + list.size());
		for (final ListItemModel model : list) {
			final View view = inflater.inflate(R.layout.item_brand,
					new LinearLayout(context), false);
			final TextView textView = (TextView) view
					.findViewById(R.id.mNameTextView);
			textView.setText(model.getName());
			ImageView imageView = (ImageView) view.findViewById(R.id.mBrandImage);
			if (mImageLoader == null) {
				mImageLoader = new ImageLoader(context);
			}
			// Uri.encode leaves the listed characters unchanged and percent-encodes the rest. A
			// relative path "img/a b.png" becomes ".../img/a%20b.png", while an existing "%20" is
			// kept as is.
			mImageLoader.DisplayImage(Uri.encode("http://api.carservice.example/"+ model.getImgUrl(), "-![.:/,%?&=]"), imageView,false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("id", model.getId());
					bundle.putString("title", model.getName());
					// 再次传递车系Id和名称
					bundle.putString("ids", ids + "," + model.getId());
					bundle.putString("names", names + "," + model.getName());
					intent.putExtras(bundle);
					intent.setClass(CarBrandActivity.this, CarModelActivity.class);
					startActivity(intent);
				}
			});
			mListLinearLayout.addView(view);
		}
	}

	static class MyHandler extends Handler {
		WeakReference<CarBrandActivity> mActivity;

		public MyHandler(CarBrandActivity activity) {
			mActivity = new WeakReference<CarBrandActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final CarBrandActivity activity = mActivity.get();
			// A null thread means stopThread already ran, so a result that arrives after a stop is
			// ignored.
			if (activity == null || activity.thread == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					// Basic.msg is a shared static string. Empty means the fetched list can be
					// shown; anything else is parsed as a server reply.
					if (!Basic.msg.equals("")) {
						JSONObject object = new JSONObject(Basic.msg);
						if (object != null) {
							// Response id "2" sends the user to LoginActivity. Any other non-empty
							// reply leaves the screen unchanged.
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
					e.printStackTrace();
					Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	}

	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			// Removes results still waiting in the queue, so none is handled after the stop.
			mHandler.removeMessages(0);
			mHandler.removeMessages(1);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView(title, Color.WHITE, 16);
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
