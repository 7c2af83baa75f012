/*
 * Lets the user tick items in two lists, basic and long-term maintenance options, and returns the
 * ticked ids and names to the calling screen. On creation it reads the preselected ids and a state
 * code from the intent extras. It then shows a loading prompt and fetches JSON on a worker thread,
 * which stores the text in result and posts message 0 to MyHandler. On the main thread the handler
 * parses the "BasicProject" and "LongTimeProject" arrays into list and list_01 and inflates one
 * checkable row per item. Two buttons switch which list is shown, and the navigation's right text
 * gathers the ticked rows into the result.
 */
package com.quaranix.android.car.maintain.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter.IConvertView;
import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.CustomNavigation.ICustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshRelativeLayout.OnRefreshListener;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择常规&长期保养
 */
public class ChoiseRoutineMaintenanceActivity extends BasicActivity implements
		ICustomNavigation, OnRefreshListener, IConvertView, OnClickListener {
	private CustomNavigation mCustomNavigation;
	private Context context;
	/**
	 * Each position here matches the child at the same index in mListLinearLayout, and
	 * mRightTextView relies on that when it reads the check marks; list_01 pairs with
	 * mListLinearLayout_01 the same way.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private ArrayList<ListItemModel> list_01 = new ArrayList<ListItemModel>();
	/**
	 * Written by the worker thread and read by MyHandler after message 0. It stays "" when the
	 * fetch throws, so JSON parsing fails inside the handler's catch and both lists stay empty.
	 */
	private String result = "";
	private MyHandler mHandler = new MyHandler(this);
	private LinearLayout mListLinearLayout, mListLinearLayout_01;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private Thread thread;
	private PromptMessage mPromptMessage;
	/**
	 * Read from the "state" extra and handed unchanged to setResult as the result code; it is 0
	 * when the intent has no extras.
	 */
	private int state = 0;
	/**
	 * Comma-separated ids of the items that start ticked in the basic and long-term lists.
	 */
	private String _ids = "", _ids_01 = "";
	private Button mButton_01, mRightButton;
	private LinearLayout mLinearLayout, mLinearLayout_01;
	private boolean flag1 = false, flag2 = false;
	private int num1 = 0, num2 = 0;
	private ImageView[] image = null;
	private ImageView[] image2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_car_number_01);
		initCustomNavigation();
		init();
	}

	private void init() {
		context = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			_ids = bundle.getString("ids");
			_ids_01 = bundle.getString("ids_01");
			state = bundle.getInt("state");
		}
		mPromptMessage = new PromptMessage(
				findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mRefreshScrollView.setLoadMore(false);
		mRefreshScrollView.setRefreshTop(false);
		mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayout);
		mLinearLayout_01 = (LinearLayout) findViewById(R.id.mLinearLayout_01);
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
		mListLinearLayout_01 = (LinearLayout) findViewById(R.id.mListLinearLayout_01);
		mButton_01 = (Button) findViewById(R.id.mButton_01);
		mButton_01.setOnClickListener(this);
		mRightButton = (Button) findViewById(R.id.mRightButton);
		mRightButton.setOnClickListener(this);
		initLoadData();
	}

	private void initLoadData() {
		// The null check stops a second load from starting while one is pending; stopThread clears
		// the field once the handler has run.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						result = DataBase.SearchRoutineMaintenance(UserId,
								token);
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					System.out.println("-----result=" + result);
					// Sent whether or not the fetch succeeded, so the loading prompt is closed in
					// every case.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Rebuilds the basic list as one item_car_version row per element of list, in list order. Each
	 * row's check ImageView is kept in image and shown or hidden on tap, and that visibility is
	 * the only record of the selection.
	 */
	private void BindCarList() {
		mListLinearLayout.removeAllViews();
		LayoutInflater inflate = LayoutInflater.from(context);
		image = new ImageView[list.size()];
		for (int i = 0; i < list.size(); i++) {
			final ListItemModel _model = list.get(i);
			View view = inflate.inflate(R.layout.item_car_version, null);
			TextView mNameTextView = (TextView) view
					.findViewById(R.id.mNameTextView);
			mNameTextView.setText(_model.getName());
			final ImageView mImageView = (ImageView) view
					.findViewById(R.id.mImageView);
			image[i] = mImageView;
			// An item starts checked when its id is one of the comma-separated ids in the "ids"
			// string passed in by the caller.
			if (("," + _ids + ",").contains("," + _model.getId() + ",")) {
				mImageView.setVisibility(View.VISIBLE);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageView.getVisibility() == View.VISIBLE) {
						mImageView.setVisibility(View.GONE);
					} else {
						mImageView.setVisibility(View.VISIBLE);
					}
				}
			});
			mListLinearLayout.addView(view);
		}
	}

	/**
	 * Works the same way as BindCarList, but for list_01, _ids_01, mListLinearLayout_01 and
	 * image2.
	 */
	private void BindCarList_01() {
		mListLinearLayout_01.removeAllViews();
		LayoutInflater inflate = LayoutInflater.from(context);
		image2 = new ImageView[list_01.size()];
		for (int j = 0; j < list_01.size(); j++) {
			final ListItemModel _model = list_01.get(j);
			View view = inflate.inflate(R.layout.item_car_version, null);
			TextView mNameTextView = (TextView) view
					.findViewById(R.id.mNameTextView);
			mNameTextView.setText(_model.getName());
			final ImageView mImageView = (ImageView) view
					.findViewById(R.id.mImageView);
			image2[j] = mImageView;
			// Wrapping both sides in commas keeps partial ids from matching: with _ids_01 "3,7",
			// the string ",3,7," contains ",7," but not ",37,".
			if (("," + _ids_01 + ",").contains("," + _model.getId() + ",")) {
				mImageView.setVisibility(View.VISIBLE);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageView.getVisibility() == View.VISIBLE) {
						mImageView.setVisibility(View.GONE);
					} else {
						mImageView.setVisibility(View.VISIBLE);
					}
				}
			});
			mListLinearLayout_01.addView(view);
		}
	}

	/**
	 * Interrupts the worker and drops the reference, so a later initLoadData call could start a
	 * new one.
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

	/**
	 * Holds the activity only through a weak reference, so a message that arrives after the
	 * activity has been collected is ignored and does not keep it alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<ChoiseRoutineMaintenanceActivity> mActivity;

		public MyHandler(ChoiseRoutineMaintenanceActivity activity) {
			mActivity = new WeakReference<ChoiseRoutineMaintenanceActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChoiseRoutineMaintenanceActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// These run before any parsing, so the prompt closes and the thread is cleared even
			// when the JSON is malformed.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					JSONObject object = new JSONObject(activity.result);
					// The lists are filled only when response_id is "1"; any other value leaves
					// the screen empty with no message. Rows are appended to the existing lists
					// rather than replacing them.
					if (object.getString("response_id").equals("1")) {
						JSONArray mJsonArray = new JSONArray(
								object.getString("BasicProject"));
						for (int i = 0; i < mJsonArray.length(); i++) {
							JSONObject tempObject = mJsonArray.getJSONObject(i);
							ListItemModel model = new ListItemModel();
							model.setId(tempObject.getString("ConfigId"));
							model.setName(tempObject.getString("ConfigName"));
							activity.list.add(model);
						}
						// The basic list is bound before "LongTimeProject" is read, so if that key
						// is missing the basic rows still appear and only the long-term list stays
						// empty.
						activity.BindCarList();
						JSONArray mJsonArray2 = new JSONArray(
								object.getString("LongTimeProject"));
						for (int j = 0; j < mJsonArray2.length(); j++) {
							JSONObject tempObject = mJsonArray2.getJSONObject(j);
							ListItemModel model = new ListItemModel();
							model.setId(tempObject.getString("ConfigId"));
							model.setName(tempObject.getString("ConfigName"));
							activity.list_01.add(model);
						}
						activity.BindCarList_01();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		// The right text "确定" is handled by mRightTextView, and the back image by
		// mLeftImageViewClick.
		mCustomNavigation.setLeftImageView(R.drawable.back, View.VISIBLE);
		mCustomNavigation.setRightTextView("确定", Color.WHITE, 14, View.VISIBLE);
		mCustomNavigation.setCustomNavTitleTextView("养护选项", Color.WHITE, 16);
	}

	@Override
	public void ConvertView(int position, View convertView, ListItemModel itemModel) {

	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {

	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {

	}

	@Override
	public void mLeftImageViewClick() {
		// Closes the screen without calling setResult, so no selection is returned.
		finish();
	}

	@Override
	public void mRightImageViewClick() {

	}

	@Override
	public void mRightTextView() {
		// Each value is a comma-terminated list, and allnames puts the basic names before the
		// long-term ones. For example, ticking "A" (id 5) in the basic list and "B" (id 9) in the
		// long-term list gives ids "5,", ids_01 "9," and allnames "A,B,".
		String ids = "", names = "", ids_01 = "", names_01 = "", allnames = "";
		for (int i = 0; i < mListLinearLayout.getChildCount(); i++) {
			View _view = mListLinearLayout.getChildAt(i);
			ImageView mImageView = (ImageView) _view
					.findViewById(R.id.mImageView);
			if (mImageView.getVisibility() == View.VISIBLE) {
				// Child i is paired with list.get(i) because BindCarList adds exactly one row per
				// list element, in order.
				ids += list.get(i).getId() + ",";
				names += list.get(i).getName() + ",";
				allnames += list.get(i).getName() + ",";
			}
		}
		for (int i = 0; i < mListLinearLayout_01.getChildCount(); i++) {
			View _view = mListLinearLayout_01.getChildAt(i);
			ImageView mImageView = (ImageView) _view
					.findViewById(R.id.mImageView);
			if (mImageView.getVisibility() == View.VISIBLE) {
				ids_01 += list_01.get(i).getId() + ",";
				names_01 += list_01.get(i).getName() + ",";
				allnames += list_01.get(i).getName() + ",";
			}
		}

		// If nothing is ticked in either list, an error prompt is shown and the screen stays open.
		if (ids.equals("") && ids_01.equals("")) {
			mPromptMessage.ErrorPrompt("请选择养护选项");
		} else {
			Intent intent = new Intent();
			intent.putExtra("ids", ids);
			intent.putExtra("names", names);
			intent.putExtra("ids_01", ids_01);
			intent.putExtra("names_01", names_01);
			intent.putExtra("allnames", allnames);
			// The caller gets back the same state code it sent, which lets it tell apart the
			// requests that open this screen.
			setResult(state, intent);
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		// mButton_01 shows the long-term list and its header, and mRightButton shows the basic
		// list. Only visibility changes, so ticks in the hidden list are kept and still counted by
		// mRightTextView.
		switch (v.getId()) {
		case R.id.mButton_01:
			mListLinearLayout.setVisibility(View.GONE);
			mListLinearLayout_01.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.GONE);
			mLinearLayout_01.setVisibility(View.VISIBLE);
			break;
		case R.id.mRightButton:
			mListLinearLayout.setVisibility(View.VISIBLE);
			mListLinearLayout_01.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
			mLinearLayout_01.setVisibility(View.GONE);
			break;
		}
	}
}
