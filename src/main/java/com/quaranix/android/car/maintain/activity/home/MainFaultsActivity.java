/*
 * Shows a screen where the user picks one item from three groups of fault entries fetched from the
 * server, and hands the choice back to the calling screen. On start it reads preselected ids, a
 * method name and a result code from the intent. A background thread fetches the groups and posts
 * the raw response to MyHandler on the main thread. The handler parses three JSON arrays into
 * list, list1 and list2, and the three Bind methods each inflate one row per item into their own
 * LinearLayout. All row click listeners share the num1..num3 counters to allow a single selection,
 * the right navigation text collects the checked rows into the result intent, and the three
 * buttons switch which group is shown.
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
import android.view.Window;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户车辆异常信息
 */
public class MainFaultsActivity extends BasicActivity implements CustomNavigation.ICustomNavigation ,PullToRefreshRelativeLayout.OnRefreshListener ,MyBaseAdapter.IConvertView,View.OnClickListener {
	
	/**
	 * Items of the three groups, in the order the server returned them. Each Bind method adds
	 * exactly one row per item in this order, so child index i of a layout matches index i of its
	 * list.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private ArrayList<ListItemModel> list1 = new ArrayList<ListItemModel>();
	private ArrayList<ListItemModel> list2 = new ArrayList<ListItemModel>();
	private Context context;
	/**
	 * Non-null while a load is pending. initLoadData starts a new load only when this is null, and
	 * the handler clears it once the response arrives.
	 */
	private Thread thread;
	/**
	 * Carries the background result back to the main thread, where the views can be touched.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Comma-separated ids to show as already checked. They are read from the intent and used only
	 * when the rows are bound.
	 */
	private String ids = "";
	private String ids01 = "";
	private String ids02 = "";
	private String names = "";
	/**
	 * Passed to DataBase.SearchConfigList2 to choose what the server returns.
	 */
	private String methodName = "";
	private String jsonKey = "";
	/**
	 * Returned to the caller as the result code of setResult.
	 */
	private int state = 0;
	// 各列表中已选中的项数，三个列表合计至多一项
	private int	  num1 = 0;
	private int	  num2 = 0;
	private int	  num3 = 0;
	
	private CustomNavigation mCustomNavigation;
	
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	
	private LinearLayout mListLinearLayout;
	private LinearLayout mListLinearLayout_01;
	private LinearLayout mListLinearLayout_02;
	private Button mButton_01;
	private Button mButton_02;
	private Button mButton_03;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_faults);
        
        initCustomNavigation();
		init();
	}

	private void init() {
		context = this;
		// When there are no extras, all fields keep their empty defaults.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			ids = bundle.getString("ids");
			ids01 = bundle.getString("ids01");
			ids02 = bundle.getString("ids02");
			state = bundle.getInt("state");
			methodName = bundle.getString("methodName");
			jsonKey = bundle.getString("jsonKey");
		}
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mRefreshScrollView.setLoadMore(false);
		
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
		mListLinearLayout_01 = (LinearLayout) findViewById(R.id.mListLinearLayout_01);
		mListLinearLayout_02 = (LinearLayout) findViewById(R.id.mListLinearLayout_02);
		
		mButton_01 = (Button) findViewById(R.id.mButton_01);
		mButton_01.setOnClickListener(this);
		mButton_02 = (Button) findViewById(R.id.mButton_02);
		mButton_02.setOnClickListener(this);
		mButton_03 = (Button) findViewById(R.id.mButton_03);
		mButton_03.setOnClickListener(this);

		// Runs last, because the handler's bind step needs the views looked up above.
		initLoadData();
	}

	/**
	 * 加载数据
	 */
	private void initLoadData() {
		// A second call while a load is still running does nothing, so refresh gestures never
		// start two fetches at once.
		if(thread == null){
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						// UserId and token come from BasicActivity. On an exception the result
						// stays empty, and the handler's JSON parse of "" then throws
						// JSONException and is caught.
						result = DataBase.SearchConfigList2(methodName, UserId, token);
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					Message msg = new Message();
					msg.obj = result;
					msg.what = 0;
					// A message is posted on success and on failure alike, so the loading prompt
					// is always closed.
					mHandler.sendMessage(msg);
				}
			});
			
			if(!thread.isAlive()){
				thread.start();
			}
		}
	}
	
	/**
	 * 绑定数据
	 */
	private void BindCarList() {
		// The count is reset along with the views, so rebinding after a refresh counts only the
		// rows that are checked again below.
		mListLinearLayout.removeAllViews();
		num1 = 0;
				
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			final ListItemModel itemModel = list.get(i);
			View _v = inflater.inflate(
					R.layout.item_car_version, new LinearLayout(context), false);

			TextView mNameTextView = (TextView) _v.findViewById(R.id.mNameTextView);
			mNameTextView.setText(itemModel.getName());
			
			final ImageView mImageView = (ImageView) _v.findViewById(R.id.mImageView);
			// A row starts checked when its id is one of the comma-separated ids passed in by the
			// caller. The count is incremented, so the one-selection rule sees this row as taken.
			if(("," + ids + ",").contains("," + itemModel.getId() + ",")){
				mImageView.setVisibility(View.VISIBLE);
				num1 = num1 + 1;
			}
			
			_v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check icon's visibility is the row's selected state. mRightTextView
					// reads the same icon to build the result.
					if (mImageView.getVisibility() == View.VISIBLE) {
						mImageView.setVisibility(View.GONE);
						num1 = num1 - 1;
						
					} else {
						// A row may be checked only while no row in any of the three lists is
						// checked. For example, with num1 = 1 from a preset row, a tap in another
						// list shows the error; unchecking that row drops num1 to 0, and the next
						// tap succeeds.
						if ( num1 < 1 &&  num2 < 1 && num3 < 1) {
							mImageView.setVisibility(View.VISIBLE);
							num1 = num1 + 1;
						}else {
							mPromptMessage.ErrorPrompt("三大异常中至多只能选一项!");
						}
					}
				}
			});
			
			mListLinearLayout.addView(_v);
		}
	}
	
	/**
	 * 绑定数据
	 */
	private void BindCarList_01() {
		mListLinearLayout_01.removeAllViews();
		num2 = 0;
				
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < list1.size(); i++) {
			final ListItemModel itemModel = list1.get(i);
			View _v = inflater.inflate(
					R.layout.item_car_version, new LinearLayout(context), false);

			TextView mNameTextView = (TextView) _v.findViewById(R.id.mNameTextView);
			mNameTextView.setText(itemModel.getName());
			
			final ImageView mImageView = (ImageView) _v.findViewById(R.id.mImageView);
			// Uses the same whole-id match as BindCarList, against ids01 and counting into num2.
			if(("," + ids01 + ",").contains("," + itemModel.getId() + ",")){
				mImageView.setVisibility(View.VISIBLE);
				num2 = num2 + 1;
			}
			
			_v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageView.getVisibility() == View.VISIBLE) {
						mImageView.setVisibility(View.GONE);
						num2 = num2 - 1;
						
					} else {
						// Uses the same shared single-selection check as the first list, so a
						// checked row in any group blocks this one.
						if ( num1 < 1 &&  num2 < 1 && num3 < 1) {
							mImageView.setVisibility(View.VISIBLE);
							num2 = num2 + 1;
						}else {
							mPromptMessage.ErrorPrompt("三大异常中至多只能选一项!");
						}
					}
				}
			});
			
			mListLinearLayout_01.addView(_v);
		}
	}

	/**
	 * 绑定数据
	 */
	private void BindCarList_02() {
		mListLinearLayout_02.removeAllViews();
		num3 = 0;
				
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < list2.size(); i++) {
			final ListItemModel itemModel = list2.get(i);
			View _v = inflater.inflate(
					R.layout.item_car_version, new LinearLayout(context), false);

			TextView mNameTextView = (TextView) _v.findViewById(R.id.mNameTextView);
			mNameTextView.setText(itemModel.getName());
			
			
			final ImageView mImageView = (ImageView) _v.findViewById(R.id.mImageView);
			// Uses the same whole-id match as BindCarList, against ids02 and counting into num3.
			if(("," + ids02 + ",").contains("," + itemModel.getId() + ",")){
				mImageView.setVisibility(View.VISIBLE);
				
				num3 = num3 + 1;
			}
			
			_v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageView.getVisibility() == View.VISIBLE) {
						mImageView.setVisibility(View.GONE);
						num3 = num3 - 1;
						
					} else {
						// Uses the same shared single-selection check across all three groups.
						if ( num1 < 1 &&  num2 < 1 && num3 < 1) {
							mImageView.setVisibility(View.VISIBLE);
							num3 = num3 + 1;
						}else {
							mPromptMessage.ErrorPrompt("三大异常中至多只能选一项!");
						}
					}
				}
			});
			
			mListLinearLayout_02.addView(_v);
		}
	}

	/**
	 * 停止线程
	 */
	private void stopThread(){
		if(thread != null){
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			// Clearing the reference is what lets initLoadData start a fresh load later.
			thread = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so the background load is interrupted while the activity is
		// closing.
		stopThread();
		super.onDestroy();
	}
	
	/**
	 * Holds the activity only weakly, so a pending message does not keep a closed screen alive. If
	 * the activity has already been collected, the message is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<MainFaultsActivity> mActivity;

		public MyHandler(MainFaultsActivity activity) {
			mActivity = new WeakReference<MainFaultsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainFaultsActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// Done before parsing, so the prompt closes and a new load can start even when the
			// response turns out to be bad.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();

			switch (msg.what) {
				case 0:
					// The response is parsed only while Basic.msg is empty; otherwise the message
					// is ignored.
					if (Basic.msg.equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(msg.obj.toString());
							String response_id = jsonObject.getString("response_id");
							// Any response_id other than "1" leaves the lists and rows as they
							// were.
							if(response_id.equals("1")){
								// All three lists are cleared before any array is read. If a later
								// key is missing, the JSONException stops parsing there, and lists
								// bound before that point keep their new rows.
								activity.list.clear();
								activity.list1.clear();
								activity.list2.clear();
								
								JSONArray jsonArray01 = jsonObject.getJSONArray("UrgentAberrant");
								for (int i = 0; i < jsonArray01.length(); i++) {
									JSONObject jsonObject01 = jsonArray01.getJSONObject(i);
									ListItemModel listItemModel = new ListItemModel();
									listItemModel.setId(jsonObject01.getString("ConfigId"));
									listItemModel.setName(jsonObject01.getString("ConfigName"));
									activity.list.add(listItemModel);
								}
								// Each group is bound right after its array is parsed, and this
								// binding resets that group's counter from the preset ids.
								activity.BindCarList();
								
								JSONArray jsonArray02 = jsonObject.getJSONArray("MajorAberrant");
								for (int i = 0; i < jsonArray02.length(); i++) {
									JSONObject jsonObject02 = jsonArray02.getJSONObject(i);
									ListItemModel listItemModel = new ListItemModel();
									listItemModel.setId(jsonObject02.getString("ConfigId"));
									listItemModel.setName(jsonObject02.getString("ConfigName"));
									activity.list1.add(listItemModel);
								}
								activity.BindCarList_01();
								
								JSONArray jsonArray03 = jsonObject.getJSONArray("CommonAberrant");
								for (int i = 0; i < jsonArray03.length(); i++) {
									JSONObject jsonObject03 = jsonArray03.getJSONObject(i);
									ListItemModel listItemModel = new ListItemModel();
									listItemModel.setId(jsonObject03.getString("ConfigId"));
									listItemModel.setName(jsonObject03.getString("ConfigName"));
									activity.list2.add(listItemModel);
								}
								activity.BindCarList_02();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					break;

				default:
					break;
			}

			super.handleMessage(msg);
		}
	}

	/*
	 * 绑定头部信息
	 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);

		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		// A tap on this text calls mRightTextView, which returns the selection.
		mCustomNavigation.setRightTextView("确定", Color.WHITE, 14.0F, 0);
		mCustomNavigation.setCustomNavTitleTextView("选择项目", Color.WHITE, 16.0F);
	}

	@Override
	public void ConvertView(int position, View convertView,
			ListItemModel itemModel) {

	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Does nothing if a load is already running. refreshFinish is called at once, without
		// waiting for the result.
		initLoadData();
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {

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
		// These locals shadow the fields of the same names. The fields hold the preset ids and are
		// left unchanged here.
		String ids = "";
		String names = "";
		String ids01 = "";
		String names01 = "";
		String ids02 = "";
		String names02 = "";
		String allnames = "";
		
		// Relies on the row order matching the list order set up in BindCarList, so row i is read
		// through list.get(i).
		for (int i = 0; i < mListLinearLayout.getChildCount(); i++) {
			View _view = mListLinearLayout.getChildAt(i);
			ImageView mImageView = (ImageView) _view.findViewById(R.id.mImageView);
			if (mImageView.getVisibility() == View.VISIBLE) {
				// Each value ends with a comma. For example, checking id 7 named "A" gives ids
				// "7," and names "A,", and allnames gathers the names from all three groups.
				ids += list.get(i).getId() + ",";
				names += list.get(i).getName() + ",";
				allnames += list.get(i).getName() + ",";
			}
		}
		for (int i = 0; i < mListLinearLayout_01.getChildCount(); i++) {
			View _view = mListLinearLayout_01.getChildAt(i);
			ImageView mImageView = (ImageView) _view.findViewById(R.id.mImageView);
			if (mImageView.getVisibility() == View.VISIBLE) {
				ids01 += list1.get(i).getId() + ",";
				names01 += list1.get(i).getName() + ",";
				allnames += list1.get(i).getName() + ",";
			}
		}
		for (int i = 0; i < mListLinearLayout_02.getChildCount(); i++) {
			View _view = mListLinearLayout_02.getChildAt(i);
			ImageView mImageView = (ImageView) _view.findViewById(R.id.mImageView);
			if (mImageView.getVisibility() == View.VISIBLE) {
				ids02 += list2.get(i).getId() + ",";
				names02 += list2.get(i).getName() + ",";
				allnames += list2.get(i).getName() + ",";
			}
		}

		// At least one row must be checked before the screen returns. Otherwise it stays open and
		// shows an error.
		if (ids.equals("") && ids01.equals("") && ids02.equals("")) {
			mPromptMessage.ErrorPrompt("请选择一个项目");
		} else {
			Intent intent = new Intent();
			intent.putExtra("ids", ids);
			intent.putExtra("names", names);
			intent.putExtra("ids01", ids01);
			intent.putExtra("names01", names01);
			intent.putExtra("ids02", ids02);
			intent.putExtra("names02", names02);
			intent.putExtra("allnames", allnames);
			// Uses the result code passed in as state, so the caller can tell which request this
			// answers.
			setResult(state, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Each button shows its own group and hides the other two, then gives its own button white
		// text and the other two grey text.
		switch (v.getId()) {
		case R.id.mButton_01:
			mListLinearLayout.setVisibility(View.VISIBLE);
			mListLinearLayout_01.setVisibility(View.GONE);
			mListLinearLayout_02.setVisibility(View.GONE);
			
			mButton_01.setBackgroundResource(R.drawable.border_radius_normal_to_custom_003);
			mButton_02.setBackgroundResource(R.drawable.border_radius_normal_to_custom_005);
			mButton_03.setBackgroundResource(R.drawable.border_radius_normal_to_custom_004);
			
			mButton_01.setTextColor(Color.parseColor("#ffffff"));
			mButton_02.setTextColor(Color.parseColor("#c3c3c3"));
			mButton_03.setTextColor(Color.parseColor("#c3c3c3"));
			
			break;
		case R.id.mButton_02:
			mListLinearLayout.setVisibility(View.GONE);
			mListLinearLayout_01.setVisibility(View.VISIBLE);
			mListLinearLayout_02.setVisibility(View.GONE);
			
			mButton_01.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0031);
			mButton_02.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0051);
			mButton_03.setBackgroundResource(R.drawable.border_radius_normal_to_custom_004);
			
			mButton_01.setTextColor(Color.parseColor("#c3c3c3"));
			mButton_02.setTextColor(Color.parseColor("#ffffff"));
			mButton_03.setTextColor(Color.parseColor("#c3c3c3"));
			
			break;
		case R.id.mButton_03:
			mListLinearLayout.setVisibility(View.GONE);
			mListLinearLayout_01.setVisibility(View.GONE);
			mListLinearLayout_02.setVisibility(View.VISIBLE);
			
			mButton_01.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0031);
			mButton_02.setBackgroundResource(R.drawable.border_radius_normal_to_custom_005);
			mButton_03.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0041);
				
			mButton_01.setTextColor(Color.parseColor("#c3c3c3"));
			mButton_02.setTextColor(Color.parseColor("#c3c3c3"));
			mButton_03.setTextColor(Color.parseColor("#ffffff"));
			
			break;
		default:
			break;
		}
	}

}
