/*
 * Lets the user pick a car model under the parent id passed in the intent extras. Each load runs
 * SearchCarModel on a worker thread and posts the result to MyHandler, which binds the rows on the
 * main thread. The first load fills expandable group rows (BindList2), and expanding a row loads
 * that group's items (BindList3). Picking an item broadcasts the accumulated ids and names, then
 * broadcasts "finish.car.model", which this activity also receives so that it closes. The thread
 * field is the shared busy flag that stops two loads from running at once.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @category 车辆型号
 */
public class CarVersionTypeActivity extends BasicActivity implements CustomNavigation.ICustomNavigation,
		PullToRefreshRelativeLayout.OnRefreshListener, MyBaseAdapter.IConvertView {

	private Context context;
	private CustomNavigation mCustomNavigation;
	private String title;
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mListLinearLayout;
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	/**
	 * Handler created during construction on the main thread, so results posted from worker
	 * threads are bound on the UI thread.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Doubles as the busy flag: the load methods start work only while this is null, and
	 * stopThread clears it when the handler gets a result.
	 */
	private Thread thread; // 新线程

	/**
	 * id is the query key from the extras. sid stays empty until an item is picked and gates the
	 * confirmation broadcast. ids and names are the comma-joined selection path that is sent back.
	 */
	private String id, sid = "", ids = "", names = "";
	/**
	 * Kept so that each group expansion rebuilds ids and names from the passed-in values instead
	 * of appending to an earlier group's path.
	 */
	private String baseIds = "", baseNames = "";
	/**
	 * Items of the group most recently expanded, written by the worker in initLoadData2 and read
	 * by BindList3.
	 */
	List<ListItemModel> list_sq = new ArrayList<ListItemModel>();

	/**
	 * Group id passed as the last query argument in initLoadData2, so it must be set before that
	 * load starts.
	 */
	private String str_type_id = "";

	/**
	 * Working state of BindList: number of groups, index where the next group's scan starts, last
	 * type seen, and the group labels in order.
	 */
	private int num = 0, m = 0;
	private String currentType = "";
	private List<String> list_type = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_market);

		// The same action that sureDown broadcasts is received here, so confirming a choice also
		// closes this screen. It is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finish.car.model");
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		init();
		initCustomNavigation();
	}

	private void init() {
		context = this;
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		Bundle bundle = getIntent().getExtras();
		// Without extras, baseIds stays "", so expanding group 7 yields ids ",7".
		if (bundle != null) {
			id = bundle.getString("id");
			title = bundle.getString("title");
			ids = bundle.getString("ids");
			names = bundle.getString("names");
			baseIds = ids;
			baseNames = names;
			Log.i("mlog", "CarVersionTypeActivity:ids=" + ids + "----names:" + names);
		}
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		// Load-more is turned off, so only pull-to-refresh reloads the list.
		mRefreshScrollView.setLoadMore(false);

		initLoadData();
	}

	/**
	 * Loads the top-level groups with "0" as the last filter. The call does nothing while another
	 * load holds thread.
	 */
	private void initLoadData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				public void run() {
					try {
						// On failure list keeps its earlier contents, and the what=0 message below
						// is still sent, so the prompt closes and BindList2 redraws the previous
						// rows.
						list = DataBase.SearchCarModel(4, UserId, token, "0", "0", "0", id, "0");
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					mHandler.sendEmptyMessage(0);
				}
			});
			// A thread created just above is never alive yet, so start always runs here.
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	// 加载同款车型
	private void initLoadData2(final LinearLayout mItem_version_type_linear) {
		// Same guard and flow as initLoadData, filtered by str_type_id. The row to fill travels in
		// msg.obj, so the handler knows which group to populate. On failure list_sq is reset to
		// empty, so the row is cleared instead of showing another group's items.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				public void run() {
					try {
						list_sq = DataBase.SearchCarModel(4, UserId, token, "0", "0", "0", id, str_type_id);
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
						list_sq = new ArrayList<ListItemModel>();
					}
					Message msg = new Message();
					msg.obj = mItem_version_type_linear;
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Builds one expandable row per entry of list. Tapping a header collapses it if open;
	 * otherwise it opens and loads that group, but only when no load is running.
	 */
	private void BindList2() {
		mListLinearLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			final ListItemModel str_type = list.get(i);
			View vv = inflater.inflate(R.layout.item_car_version_type, new LinearLayout(context), false);
			final LinearLayout mItem_version_type_linear_01 = (LinearLayout) vv.findViewById(R.id.mItem_version_type_linear_01);
			TextView mItem_version_type_text = (TextView) vv.findViewById(R.id.mItem_version_type_text);
			final ImageView mItem_version_type_image01 = (ImageView) vv.findViewById(R.id.mItem_version_type_image01);
			final ImageView mItem_version_type_image02 = (ImageView) vv.findViewById(R.id.mItem_version_type_image02);
			final LinearLayout mItem_version_type_linear = (LinearLayout) vv.findViewById(R.id.mItem_version_type_linear);
			mItem_version_type_linear_01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItem_version_type_linear.getVisibility() == View.VISIBLE) {
						mItem_version_type_linear.setVisibility(View.GONE);
						mItem_version_type_image01.setVisibility(View.VISIBLE);
						mItem_version_type_image02.setVisibility(View.GONE);
					} else if (thread == null) {
						mItem_version_type_linear.setVisibility(View.VISIBLE);
						mItem_version_type_image01.setVisibility(View.GONE);
						mItem_version_type_image02.setVisibility(View.VISIBLE);
						// ids and names are set to the passed-in values plus a comma and the group
						// on each expand. For
						// example, ids "3" becomes "3,7" after expanding group 7, and "3,7,12"
						// once item 12 is then picked in BindList3.
						str_type_id = str_type.getId();
						ids = baseIds + "," + str_type.getId();
						names = baseNames + "," + str_type.getName();
						initLoadData2(mItem_version_type_linear);
					}
				}
			});
			mItem_version_type_text.setText(str_type.getName());
			mListLinearLayout.addView(vv);
		}
	}

	/**
	 * Fills an expanded row with list_sq items, each shown by its CarVin. groupIds and groupNames
	 * are captured at bind time: if group 9 is expanded later, ids becomes "3,9", but tapping an
	 * item still shown under group 7 yields "3,7,<item id>".
	 */
	private void BindList3(LinearLayout mItem_version_type_linear) {
		// Cleared first so that reopening a group replaces its items instead of appending
		// duplicates.
		mItem_version_type_linear.removeAllViews();
		final String groupIds = ids, groupNames = names;
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int j = 0; j < list_sq.size(); j++) {
			final View v_v = inflater.inflate(R.layout.item_textview, new LinearLayout(context), false);
			TextView mitem_text_view = (TextView) v_v.findViewById(R.id.mitem_text_view);
			final ListItemModel list_model2 = list_sq.get(j);
			mitem_text_view.setText(list_model2.getCarVin());
			mitem_text_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// sureDown broadcasts only when sid is non-empty, so this assignment is what
					// enables confirmation.
					sid = list_model2.getId();
					// 将车辆信息储存
					ids = groupIds + "," + list_model2.getId();
					names = groupNames + "," + list_model2.getCarVin();
					sureDown();
				}
			});
			mItem_version_type_linear.addView(v_v);
		}
	}

	/**
	 * Groups list by the second space-separated word of each name, which assumes items of one type
	 * are consecutive and that every name contains a space. For example, types X, X, Y give num 2
	 * and list_type [X, Y], while X, Y, X give three groups.
	 */
	private void BindList() {
		mListLinearLayout.removeAllViews();
		list_type.clear();
		num = 0;
		m = 0;
		currentType = "";
		LayoutInflater inflater = LayoutInflater.from(context);
		Log.i("mlog", "list.size():" + list.size());
		for (int i = 0; i < list.size(); i++) {
			ListItemModel list_model = list.get(i);
			String[] str = list_model.getName().split(" ");
			if (i == 0) {
				num = num + 1;
				currentType = str[1];
				list_type.add(currentType);
			} else if (i >= 1 && !currentType.equals(str[1])) {
				num = num + 1;
				currentType = str[1];
				list_type.add(currentType);
			}
		}
		System.out.println("-------------------num=" + num + "------=" + currentType);
		for (int i = 0; i < num; i++) {
			View vv = inflater.inflate(R.layout.item_car_version_type, new LinearLayout(context), false);
			final LinearLayout mItem_version_type_linear_01 = (LinearLayout) vv.findViewById(R.id.mItem_version_type_linear_01);
			TextView mItem_version_type_text = (TextView) vv.findViewById(R.id.mItem_version_type_text);
			final ImageView mItem_version_type_image01 = (ImageView) vv.findViewById(R.id.mItem_version_type_image01);
			final ImageView mItem_version_type_image02 = (ImageView) vv.findViewById(R.id.mItem_version_type_image02);
			final LinearLayout mItem_version_type_linear = (LinearLayout) vv.findViewById(R.id.mItem_version_type_linear);
			mItem_version_type_linear_01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItem_version_type_linear.getVisibility() == View.VISIBLE) {
						mItem_version_type_linear.setVisibility(View.GONE);
						mItem_version_type_image01.setVisibility(View.VISIBLE);
						mItem_version_type_image02.setVisibility(View.GONE);
					} else {
						mItem_version_type_linear.setVisibility(View.VISIBLE);
						mItem_version_type_image01.setVisibility(View.GONE);
						mItem_version_type_image02.setVisibility(View.VISIBLE);
					}
				}
			});
			mItem_version_type_text.setText(list_type.get(i));
			// Each group scans forward from m until the type changes. With types X, X, Y, group 0
			// adds j=0 and j=1, then sets m=2 at the mismatch, so group 1 starts scanning at index
			// 2.
			for (int j = m; j < list.size(); j++) {
				View v_v = inflater.inflate(R.layout.item_textview, new LinearLayout(context), false);
				TextView mitem_text_view = (TextView) v_v.findViewById(R.id.mitem_text_view);
				final ListItemModel list_model2 = list.get(j);
				String[] str2 = list_model2.getName().split(" ");
				if (list_type.get(i).equals(str2[1])) {
					mitem_text_view.setText(list_model2.getCarVin());
					mitem_text_view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sid = list_model2.getId();
							ids = list_model2.getId();
							names = names + list_model2.getCarVin();
							sureDown();
						}
					});
					mItem_version_type_linear.addView(v_v);
				} else {
					m = j;
					break;
				}
			}
			mListLinearLayout.addView(vv);
		}
	}

	/**
	 * Clearing thread is what lets the next load start. This runs on every handled result and in
	 * onDestroy.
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
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

	/**
	 * Holds the activity weakly, so a pending message does not keep a finished activity reachable.
	 */
	static class MyHandler extends Handler {
		WeakReference<CarVersionTypeActivity> mActivity;

		public MyHandler(CarVersionTypeActivity activity) {
			mActivity = new WeakReference<CarVersionTypeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CarVersionTypeActivity activity = mActivity.get();
			// Every result first closes the loading prompt and clears thread, whatever the
			// outcome, so a later tap or refresh can load again.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();

			// 验证返回信息
			switch (msg.what) {
			case 0:
				try {
					// An empty Basic.msg means the group list can be shown. Otherwise only
					// response_id "2" acts, switching to LoginActivity; any other response leaves
					// the list unbound.
					if (Basic.msg.equals("")) {
						// 加载车辆型号
						activity.BindList2();
					} else {
						JSONObject JsonObject = new JSONObject(Basic.msg);
						if (JsonObject != null) {
							if (JsonObject.getString("response_id").equals("2")) {
								activity.finish();
								activity.startActivity(new Intent().setClass(activity, LoginActivity.class));
								activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					// Only response_id "2" diverts to login. Any other message, including text
					// that fails to parse (the exception is caught), still binds list_sq into the
					// row from msg.obj.
					if (!Basic.msg.equals("") && new JSONObject(Basic.msg).getString("response_id").equals("2")) {
						activity.finish();
						activity.startActivity(new Intent().setClass(activity, LoginActivity.class));
						activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						// This break leaves the switch, skipping BindList3 for the closed screen.
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				LinearLayout li = (LinearLayout) msg.obj;
				activity.BindList3(li);
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void mLeftImageViewClick() {
		this.finish();
	}

	@Override
	public void mRightImageViewClick() {

	}

	@Override
	public void mRightTextView() {
		// Same check and broadcasts as sureDown. The right text view is created with View.GONE, so
		// tapping an item normally drives this path.
		if (sid.equals("")) {
			mPromptMessage.ErrorPrompt("请选择汽车型号");
		} else {
			Intent intent = new Intent("data.car.model");
			intent.putExtra("ids", ids);
			intent.putExtra("names", names);
			sendBroadcast(intent);
			// The data broadcast goes first. The finish broadcast then closes this activity
			// through mRefreshBroadcastReceiver.
			sendBroadcast(new Intent("finish.car.model"));
		}
	}

	private void sureDown() {
		if (sid.equals("")) {
			mPromptMessage.ErrorPrompt("请选择汽车型号");
		} else {
			Intent intent = new Intent("data.car.model");
			intent.putExtra("ids", ids);
			intent.putExtra("names", names);
			sendBroadcast(intent);
			sendBroadcast(new Intent("finish.car.model"));
		}
	}

	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		// The confirm button starts hidden, so confirmation happens when an item is tapped.
		mCustomNavigation.setRightTextView("确定", 0xffffffff, 14, View.GONE);
		mCustomNavigation.setCustomNavTitleTextView(title, 0xffffffff, 16);
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// refreshFinish runs at once rather than when the data arrives, and if a load is already
		// running, initLoadData starts nothing.
		initLoadData();
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {

	}

	@Override
	public void ConvertView(int position, View convertView, ListItemModel itemModel) {

	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any screen registered for this action closes on the same broadcast, this one
			// included.
			if (action.equals("finish.car.model")) {
				finish();
			}
		}
	};

}
