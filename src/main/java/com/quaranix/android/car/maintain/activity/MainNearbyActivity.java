/*
 * Lists nearby companies in a fragment and lets the user narrow the list by tab, search text,
 * region and filter buttons. The first location fix stores the coordinates and city, stops the
 * location client and starts a page-0 load. initLoadData runs DataBase.SearchCompanyList on a
 * worker thread using the shared query fields, then posts message 0 to MyHandler. On the main
 * thread, MyHandler clears the thread and calls BindCarList, which inflates one row per result.
 * Tabs, the search box, pull-to-refresh, load-more and the filter dialog each change those query
 * fields and pageIndex before calling initLoadData, and a non-null thread blocks any new load
 * until the current one finishes.
 */
package com.quaranix.android.car.maintain.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.car.maintain.activity.user.ChoiceAreaActivity;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.helper.KeyBoardUtils;
import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the refresh listener, the shared click handler for the tab bar and every dialog button,
 * and an item converter whose ConvertView does nothing.
 */
public class MainNearbyActivity extends Fragment implements PullToRefreshRelativeLayout.OnRefreshListener,View.OnClickListener,MyBaseAdapter.IConvertView{

	/**
	 * Root view inflated once and reused when onCreateView runs again, so widgets and loaded rows
	 * survive view recreation.
	 */
	private View view2;

	/**
	 * Placeholder image, visible only when the first page comes back empty.
	 */
	private ImageView mDefault_image;

	/**
	 * Loading overlay, shown when a load starts and closed by MyHandler when the worker thread
	 * reports back.
	 */
	private PromptMessage mPromptMessage;

	// 刷新控件
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	// 滚动控件
	private PullToRefreshScrollView mRefreshScrollView;

	// 厂商列表
	private LinearLayout mListLinearLayout;

	private CustomNavigation mCustomNavigation;

	/**
	 * The three tab containers and the nearby container; only the three tabs get click listeners.
	 */
	private LinearLayout mLinearLayout_01,mLinearLayout_02,mLinearLayout_03,mNearby_LinearLayout;

	/**
	 * Search box. The IME search action copies its text into ComName, which stays in effect for
	 * every later load until it is searched again.
	 */
	private EditText mAlone_search_edit;

	/* 三个标记底部线条开始 */
	private Button mButton_near;
	/**
	 * The tabs use only the first three line views, held in list_view and toggled by change.
	 */
	private View mLineView_01;
	private View mLineView_02;
	private View mLineView_03;
	private View mLineView_04;
	/**
	 * Index order matches the tabs: 0 for mLinearLayout_01, 1 for _02, 2 for _03.
	 */
	private List<View> list_view = new ArrayList<View>();
	/* 三个标记底部线条结束 */

	// 上下文
	private Context context;

	// 列表-集合
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();

	private ImageView mNearby_main_image01;
	private ImageView mNearby_main_image02;

	// 导航标记 start
	private TextView mNear_Text01, mNear_Text02, mNear_Text03, mNear_Text04;
	private static List<TextView> list_pText = new ArrayList<TextView>();
	// 导航标记 end


	// 声明一个子线程
	private Thread thread;
	// 声明一个消息处理器
	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Unused here, like the other single-purpose fields below whose only use is their declaration.
	 */
	private String id = "";
	private String name = "";
	/**
	 * City name from the last successful location fix, sent with each search; stays "" if no fix
	 * has a GPS, network or offline type.
	 */
	private String cityName = "";
	/**
	 * City chosen in ChoiceAreaActivity, shown on the region button when the dialog reopens with
	 * filters applied.
	 */
	private String city = "";
	private int state = 0;

	private int count = 4;

	// 列表类型
	private String listType = "1";
	/**
	 * "" means no filter; "0" or "1" is both the value sent to the search and the index into
	 * button1 that changeColor1 highlights.
	 */
	private String TradingStatus = "";
	/**
	 * Comma-separated company type numbers 1..7 built when the filters are applied, for example
	 * "1,3,".
	 */
	private String ComTypeId = "";
	/**
	 * Comma-separated business type numbers 1..7, built the same way as ComTypeId.
	 */
	private String BussinessTypeId = "";

	// 当前页
	private int pageIndex = 0;
	// 每页条数
	private int pageSize = 10;

	/**
	 * Both coordinates stay 0 until the first location callback and are then passed to every
	 * search.
	 */
	private double latitude = 0;
	private double longitude = 0;

	/**
	 * Set when filters are applied; chooses whether init_popuview restores the previous selections
	 * or wipes them.
	 */
	private boolean filtersApplied = false;

	/**
	 * Skips the reload check on the first onResume, because the first load comes from the location
	 * callback.
	 */
	private boolean isFirst = true;

	/**
	 * Content view of the filter dialog most recently shown. Every dialog button handler in
	 * onClick and changeColor1 looks up buttons through it.
	 */
	private View view;

	/**
	 * Created in onCreateView and stopped after the first fix or in onDestroy.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * Read from the stored user info when the view is created.
	 */
	private String token = "";
	private String UserId = "";
	/**
	 * Province and city ids from ChoiceAreaActivity; both are cleared by the reset button.
	 */
	private String ProvinceId = "";
	private String CityId = "";
	private String ComName = "";

	/**
	 * Trading status buttons in index order: index 0 is pop_button2 (status "0") and index 1 is
	 * pop_button1 (status "1").
	 */
	private int[] button1 = { R.id.pop_button2, R.id.pop_button1};
	/**
	 * Company type buttons; index i stands for type number i + 1.
	 */
	private int[] button2 = { R.id.pop_button3, R.id.pop_button4,
			R.id.pop_button5, R.id.pop_button6, R.id.pop_button7,
			R.id.pop_button8, R.id.pop_button9 };
	/**
	 * Business type buttons; index i stands for type number i + 1.
	 */
	private int[] button3 = { R.id.pop_button10, R.id.pop_button11,
			R.id.pop_button12, R.id.pop_button13, R.id.pop_button14,
			R.id.pop_button15, R.id.pop_button16 };

	// 已选的厂商类型
	private String comTypeChoice0 = "";
	/**
	 * Each comTypeChoiceN holds "" when off or the type number N + 1 when on; pop_button_cance
	 * joins them into ComTypeId.
	 */
	private String comTypeChoice1 = "";
	private String comTypeChoice2 = "";
	private String comTypeChoice3 = "";
	private String comTypeChoice4 = "";
	private String comTypeChoice5 = "";
	private String comTypeChoice6 = "";
	// 已选的业务类型
	private String businessTypeChoice0 = "";
	/**
	 * Each businessTypeChoiceN holds "" or N + 1 and is joined into BussinessTypeId.
	 */
	private String businessTypeChoice1 = "";
	private String businessTypeChoice2 = "";
	private String businessTypeChoice3 = "";
	private String businessTypeChoice4 = "";
	private String businessTypeChoice5 = "";
	private String businessTypeChoice6 = "";

	/**
	 * Rebuilt each time the third tab is tapped; dismissed by the reset and apply buttons.
	 */
	private Dialog dialog;

	private PopupWindow popPic ,popPic1 ,popPic2;

	private Button pop_button1, pop_button2,
			pop_button3, pop_button4, pop_button5, pop_button6,
			pop_button7, pop_button8, pop_button9, pop_button10,
			pop_button11, pop_button12, pop_button13, pop_button14,
			pop_button15, pop_button16, pop_button_again,
			pop_button_cance ;

	/**
	 * On the first call, builds the widgets, reads the stored token and user id, and starts
	 * location, which drives the first load. Each later call returns the same cached view after
	 * detaching it from its old parent, because a view that still has a parent cannot be added to
	 * another one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view2==null) {
			view2 = inflater.inflate(R.layout.activity_main_nearby,
					container, false);
			initCustomNavigation();
			init();

			SharedPreferences preferences = Basic.getUserInfo(getActivity());
			token = preferences.getString("token", "");
			UserId = preferences.getString("USERID", "");

			// 声明LocationClient类
			mLocationClient = new LocationClient(getActivity().getApplicationContext());
			// 注册监听函数
			mLocationClient.registerLocationListener(myListener);

			initLocation();
			mLocationClient.start();
		}
		ViewGroup viewGroup = (ViewGroup) view2.getParent();
		if (viewGroup !=null) {
			viewGroup.removeView(view2);
		}
		return view2;
	}

	/**
	 * Sets up the location client for high-accuracy bd09ll coordinates with address and POI
	 * details. The scan interval hardly matters, because the listener stops the client after the
	 * first result.
	 */
	private void initLocation(){

		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度

		option.setCoorType("bd09ll");//设置返回的定位结果坐标系

		int span=1000;//发起定位请求的间隔(ms)

		option.setScanSpan(span);

		option.setIsNeedAddress(true);//需要地址信息

		option.setOpenGps(true);//使用gps

		option.setLocationNotify(true);//gps有效时输出GPS结果

		option.setIsNeedLocationDescribe(true);//需要位置语义化结果

		option.setIsNeedLocationPoiList(true);//需要POI结果

		option.setIgnoreKillProcess(false);

		option.SetIgnoreCacheException(false);

		option.setEnableSimulateGps(false);

		mLocationClient.setLocOption(option);

	}

	/**
	 * Binds the list, refresh and tab widgets from view2. It must run after view2 is inflated and
	 * before any load, since BindCarList and MyHandler use the fields it sets.
	 */
	private void init() {
		context = getActivity();

		mDefault_image = (ImageView) view2.findViewById(R.id.mDefault_image);

		mPromptMessage = new PromptMessage(view2.findViewById(R.id.mPromptMessage));

		/* 刷新控件开始 */
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view2.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		/* 刷新控件结束 */

		/* 滚动控件开始 */
		mRefreshScrollView = (PullToRefreshScrollView) view2.findViewById(R.id.mRefreshScrollView);
		(mRefreshScrollView).setLoadMore(false);
		/* 滚动控件结束 */

		mListLinearLayout = (LinearLayout) view2.findViewById(R.id.mListLinearLayout);
		mNearby_LinearLayout = (LinearLayout) view2.findViewById(R.id.mNearby_LinearLayout);
		mNearby_main_image01 = (ImageView) view2.findViewById(R.id.mNearby_main_image01);
		mNear_Text01 = (TextView) view2.findViewById(R.id.mNear_Text01);
		mNear_Text02 = (TextView) view2.findViewById(R.id.mNear_Text02);
		mNear_Text03 = (TextView) view2.findViewById(R.id.mNear_Text03);
		
		mAlone_search_edit = (EditText) view2.findViewById(R.id.mAlone_search_edit);

		mLinearLayout_01 = (LinearLayout) view2.findViewById(R.id.mLinearLayout_01);
		mLinearLayout_01.setOnClickListener(this);
		mLinearLayout_02 = (LinearLayout) view2.findViewById(R.id.mLinearLayout_02);
		mLinearLayout_02.setOnClickListener(this);
		mLinearLayout_03 = (LinearLayout) view2.findViewById(R.id.mLinearLayout_03);
		mLinearLayout_03.setOnClickListener(this);

		/* 三个标记底部线条开始 */
		mLineView_01 = (View) view2.findViewById(R.id.mLineView_01);
		mLineView_02 = (View) view2.findViewById(R.id.mLineView_02);
		mLineView_03 = (View) view2.findViewById(R.id.mLineView_03);
		list_view.add(mLineView_01);
		list_view.add(mLineView_02);
		list_view.add(mLineView_03);
		/* 三个标记底部线条结束 */

		mAlone_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search restarts from page 0 with the new ComName; returning false leaves the
				// editor's default action handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					ComName = mAlone_search_edit.getText().toString();
					pageIndex = 0;
					initLoadData();
					KeyBoardUtils.closeKeybord(mAlone_search_edit, getActivity());
				}
				return false;
			}
		});

	}

	// 获取厂商列表
	private void initLoadData() {

		// A load starts only when none is running; calls made while one runs are dropped, not
		// queued.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");

			// 创建子线程对象
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Replaces list with the fetched page. Exceptions are only logged, so the
						// handler still runs and binds whatever list holds.
						list = DataBase.SearchCompanyList(ProvinceId, CityId, cityName, longitude, latitude, ComTypeId, BussinessTypeId, TradingStatus, listType, pageIndex, pageSize,ComName);
						// A page shorter than pageSize means no more data, so load-more is turned
						// off; with pageSize 10, a 7-row page turns it off and a 10-row page keeps
						// it on.
						if (list != null && list.size() < pageSize) {
							mRefreshScrollView.setLoadMore(false);
						} else {
							mRefreshScrollView.setLoadMore(true);
						}
					} catch (Exception e) {

						Log.i("mlog", "异常:" + e.getMessage());
					}
					// Message 0 is always sent, even after an exception, so the loading overlay is
					// always closed and thread is always cleared.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive())
				thread.start();
		}

	}

	// 绑定厂商列表
	private void BindCarList() {
		// Page 0 replaces the rows; later pages are appended below the existing ones.
		if (pageIndex == 0) {
			mListLinearLayout.removeAllViews();
		}

		// The placeholder appears only for an empty first page; an empty later page just adds
		// nothing.
		if (pageIndex == 0 && (list == null || list.size() == 0)) {
			mDefault_image.setVisibility(View.VISIBLE);
		}
		else
		{
			mDefault_image.setVisibility(View.GONE);
		}
		// 拿到layoutinflater对象
		LayoutInflater inflater = LayoutInflater.from(context);

		// Each row is built from one ListItemModel; the model is final so the click listener can
		// read its id.
		for (int i = 0; i < list.size(); i++) {

			final ListItemModel model = list.get(i);

			// inflate将xml布局转化成view对象
			View view = inflater.inflate(R.layout.item_near_manu_facturer,
					new LinearLayout(context), false);
			
			RatingBar mRatingBar =  (RatingBar) view.findViewById(R.id.mRatingBar);
			// Layer 2 of the star drawable is the filled-star layer, tinted white here.
			LayerDrawable ld_stars = (LayerDrawable)mRatingBar.getProgressDrawable();
			// 选中星星 图片
			ld_stars.getDrawable(2).setColorFilter(Color.WHITE, PorterDuff.Mode.DST_ATOP);
			
			// A score of "" or "null" shows zero stars. Any other value is read as a decimal number
			// string, such as "4" or "4.5".
			if(model.getAvg_Score().equals("") || model.getAvg_Score().equals("null"))
			{
				mRatingBar.setRating(0);
			}
			else
			{
				mRatingBar.setRating(Float.parseFloat(model.getAvg_Score()));
			}
			
			ImageView mItem_near_image = (ImageView) view.findViewById(R.id.mItem_near_image);
			// The image is loaded only for a non-empty path other than "null"; a failed load shows
			// the default company icon.
			if(!model.getImgUrl().equals("") && !model.getImgUrl().equals("null"))
			{
				Glide.with(getActivity()).load(
						"http://api.carservice.example/"+model.getImgUrl())
						.error(R.drawable.home_icon_changshang)
						.into(mItem_near_image);
			}
			
			TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
			textView.setText(model.getName());
			// The company id is also stored as the name view's tag.
			textView.setTag(model.getId());
			
			TextView mPhoneTextView = (TextView) view.findViewById(R.id.mPhoneTextView);
			mPhoneTextView.setText("联系电话:" + model.getTel());
			
			TextView mItem_near_text = (TextView) view.findViewById(R.id.mItem_near_text);
			// Only trading status "0" shows the closed label; any other value hides it and keeps
			// its space.
			if(model.getTradingStatus().equals("0"))
			{
				mItem_near_text.setText("停止营业");
				mItem_near_text.setVisibility(View.VISIBLE);
			}
			else
			{
				mItem_near_text.setVisibility(View.INVISIBLE);
			}
			
			TextView mDistanceTextView = (TextView) view.findViewById(R.id.mDistanceTextView);
			// An empty distance counts as 0, which falls into the metres branch and shows "0.0m".
			Double distance = Double.parseDouble(model.getDistance().equals("")?"0":model.getDistance());
			
			// Values above 1 are shown in km with two decimals, for example 3.5 becomes "3.50km";
			// exactly 1 is shown as "1000m".
			if(distance > 1)
			{
				DecimalFormat df=new DecimalFormat(".00");
				String s = df.format(distance);
				mDistanceTextView.setText(s + "km");
			}
			else if(distance == 1)
			{
				mDistanceTextView.setText("1000m");
			}
			else
			{
				// US symbols make the formatted text use a dot so parseDouble can read it back.
				// Example: 0.4567 formats to ".457", parses to 0.457, and round(457.0) prints as
				// "457.0m" because the long is cast to double.
				DecimalFormat df=new DecimalFormat(".000", new DecimalFormatSymbols(Locale.US));
				String s = df.format(distance);
				Double distance1=Double.parseDouble(s);
				
				mDistanceTextView.setText((double) Math.round(distance1 * 1000) + "m");
			}
			
		
			TextView mAddressTextView = (TextView) view.findViewById(R.id.mAddressTextView);
			mAddressTextView.setText(model.getAddress());

			// Tapping a row opens NearbyInfoActivity with that company's id as CompanyId.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.putExtra("CompanyId",model.getId());
					intent.setClass(context, NearbyInfoActivity.class);
					startActivity(intent);
				}
			});

			mListLinearLayout.addView(view);
		}
	}

	@Override
	public void onResume() {
		// Later resumes go through the reload check; the first resume only clears isFirst.
		if (!isFirst) {
			if (list == null || list.size() < 0) {
				initLoadData();
			}

		} else {
			isFirst = false;
		}
		super.onResume();
	}

	/**
	 * Called by MyHandler when a load ends and in onDestroy. Clearing thread is what lets the next
	 * initLoadData start a new load.
	 */
	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	public void onDestroy() {
		// Stops any running load and detaches the location listener, so no callback starts a load
		// after destruction.
		stopThread();
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	// 消息处理器((静态加载,避免内存泄漏))
	static class MyHandler extends Handler {
		WeakReference<MainNearbyActivity> mActivity;

		public MyHandler(MainNearbyActivity activity) {
			mActivity = new WeakReference<MainNearbyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			MainNearbyActivity activity = mActivity.get();
			// Nothing is done if the fragment has already been collected.
			if (activity == null) {
				return;
			}

			// 关闭加载提示
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// The thread is cleared before binding, so a load started during binding is not
			// blocked.
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					// Binds only when Basic.msg is empty and the fragment is still attached to an
					// activity, because BindCarList needs a context and Glide needs getActivity().
					if (Basic.msg.equals("") && activity.getActivity() != null) {
						activity.BindCarList();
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

	/**
	 * Sets the navigation bar title in white at size 16.
	 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(view2.findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setCustomNavTitleTextView("厂商列表", Color.WHITE, 16);
	}

	/**
	 * The IConvertView hook does nothing here, because BindCarList fills rows itself.
	 */
	@Override
	public void ConvertView(int positon, View convertView,
			ListItemModel itemModel) {
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		(mRefreshScrollView).setLoadMore(true);
		pageIndex=0;
		initLoadData();

		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// pageIndex advances only when no load is running, so a dropped request does not skip a
		// page.
		if (thread == null) {
			pageIndex++;
			initLoadData();
		}

		pullToRefreshLayout.loadmoreFinish(0);
	}

	/**
	 * Shows the underline at index k and hides the rest; a k outside 0..2 hides all three.
	 */
	private void change(int k) {
		for (int i = 0; i < list_view.size(); i++) {
			if (i == k) {
				list_view.get(i).setVisibility(View.VISIBLE);
				continue;
			}
			list_view.get(i).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		// The first two tabs change the list type and reload from page 0; the third only opens the
		// filter dialog.
		case R.id.mLinearLayout_01:

			mNear_Text01.setTextColor(Color.parseColor("#23446d"));
			mNear_Text02.setTextColor(Color.parseColor("#999999"));
			mNear_Text03.setTextColor(Color.parseColor("#999999"));

			change(0);

			listType = "1";

			pageIndex = 0;
			initLoadData();

			break;
		case R.id.mLinearLayout_02:

			mNear_Text01.setTextColor(Color.parseColor("#999999"));
			mNear_Text02.setTextColor(Color.parseColor("#23446d"));
			mNear_Text03.setTextColor(Color.parseColor("#999999"));

			change(1);

			listType = "2";

			pageIndex = 0;
			initLoadData();

			break;
		case R.id.mLinearLayout_03:

			mNear_Text01.setTextColor(Color.parseColor("#999999"));
			mNear_Text02.setTextColor(Color.parseColor("#999999"));
			mNear_Text03.setTextColor(Color.parseColor("#23446d"));

			change(2);

			showDialog();

			break;

		// pop_button1 sets status "1" and changeColor1 highlights button1[1], which is
		// pop_button1, while resetting pop_button2.
		case R.id.pop_button1:
			TradingStatus = "1";
			changeColor1(view);
			break;
		case R.id.pop_button2:
			TradingStatus = "0";
			changeColor1(view);
			break;
		case R.id.pop_button3:
			// Each type button toggles its choice field between "" and its own number and swaps
			// the highlight; nothing is sent to the search until pop_button_cance applies the
			// choices.
			if(comTypeChoice0.equals(""))
			{
				comTypeChoice0 = "1";
				Button button = (Button) view.findViewById(button2[0]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button2[0])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				comTypeChoice0 = "";
				Button button = (Button) view.findViewById(button2[0]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button2[0])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}
			break;
		case R.id.pop_button4:

			if(comTypeChoice1.equals(""))
			{
				comTypeChoice1 = "2";
				Button button = (Button) view.findViewById(button2[1]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button2[1])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				comTypeChoice1 = "";
				Button button = (Button) view.findViewById(button2[1]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button2[1])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}
			break;
		case R.id.pop_button5:
			if(comTypeChoice2.equals(""))
			{
				comTypeChoice2 = "3";
				Button button = (Button) view.findViewById(button2[2]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button2[2])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				comTypeChoice2 = "";
				Button button = (Button) view.findViewById(button2[2]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button2[2])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}
			break;
		case R.id.pop_button6:
			if(comTypeChoice3.equals(""))
			{
				comTypeChoice3 = "4";
				Button button = (Button) view.findViewById(button2[3]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button2[3])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				comTypeChoice3 = "";
				Button button = (Button) view.findViewById(button2[3]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button2[3])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}

			break;
		case R.id.pop_button7:
			if(comTypeChoice4.equals(""))
			{
				comTypeChoice4 = "5";
				Button button = (Button) view.findViewById(button2[4]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button2[4])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				comTypeChoice4 = "";
				Button button = (Button) view.findViewById(button2[4]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button2[4])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}
			break;
		case R.id.pop_button8:
			if(comTypeChoice5.equals(""))
			{
				comTypeChoice5 = "6";
				Button button = (Button) view.findViewById(button2[5]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button2[5])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				comTypeChoice5 = "";
				Button button = (Button) view.findViewById(button2[5]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button2[5])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}
			break;
		case R.id.pop_button9:
			if(comTypeChoice6.equals(""))
			{
				comTypeChoice6 = "7";
				Button button = (Button) view.findViewById(button2[6]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button2[6])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				comTypeChoice6 = "";
				Button button = (Button) view.findViewById(button2[6]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button2[6])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}
			break;
		case R.id.pop_button10:
			if(businessTypeChoice0.equals(""))
			{
				businessTypeChoice0 = "1";
				Button button = (Button) view.findViewById(button3[0]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button3[0])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				businessTypeChoice0 = "";
				Button button = (Button) view.findViewById(button3[0]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button3[0])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}
			break;
		case R.id.pop_button11:
			if(businessTypeChoice1.equals(""))
			{
				businessTypeChoice1 = "2";
				Button button = (Button) view.findViewById(button3[1]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button3[1])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				businessTypeChoice1 = "";
				Button button = (Button) view.findViewById(button3[1]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button3[1])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}
			break;
		case R.id.pop_button12:
			if(businessTypeChoice2.equals(""))
			{
				businessTypeChoice2 = "3";
				Button button = (Button) view.findViewById(button3[2]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button3[2])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				businessTypeChoice2 = "";
				Button button = (Button) view.findViewById(button3[2]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button3[2])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}
			break;
		case R.id.pop_button13:
			if(businessTypeChoice3.equals(""))
			{
				businessTypeChoice3 = "4";
				Button button = (Button) view.findViewById(button3[3]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button3[3])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				businessTypeChoice3 = "";
				Button button = (Button) view.findViewById(button3[3]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button3[3])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}
			break;
		case R.id.pop_button14:
			if(businessTypeChoice4.equals(""))
			{
				businessTypeChoice4 = "5";
				Button button = (Button) view.findViewById(button3[4]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button3[4])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				businessTypeChoice4 = "";
				Button button = (Button) view.findViewById(button3[4]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button3[4])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}
			break;
		case R.id.pop_button15:
			if(businessTypeChoice5.equals(""))
			{
				businessTypeChoice5 = "6";
				Button button = (Button) view.findViewById(button3[5]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button3[5])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				businessTypeChoice5 = "";
				Button button = (Button) view.findViewById(button3[5]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button3[5])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}
			break;
		case R.id.pop_button16:
			if(businessTypeChoice6.equals(""))
			{
				businessTypeChoice6 = "7";
				Button button = (Button) view.findViewById(button3[6]);
				button.setTextColor(Color.parseColor("#ffffff"));
				view.findViewById(button3[6])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button4);
			}
			else
			{
				businessTypeChoice6 = "";
				Button button = (Button) view.findViewById(button3[6]);
				button.setTextColor(Color.parseColor("#363636"));
				view.findViewById(button3[6])
						.setBackgroundResource(
								R.drawable.border_radius_normal_to_custom_button3);
			}
			break;

		// Opens the region picker with request code 1; onActivityResult takes the reply only with
		// result code 3.
		case R.id.mButton_near:

			Intent intent = new Intent();
			Bundle bundle = new Bundle(); 
			bundle.putInt("ParentId", 0);
			bundle.putString("ids", "");
			bundle.putString("names", "");
			bundle.putString("nearby", "1");
			bundle.putString("back", "near");
			intent.putExtras(bundle);
			intent.setClass(getActivity(), ChoiceAreaActivity.class);
			startActivityForResult(intent, 1);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;

		// Resets the region and all filters, then reloads. filtersApplied becomes false, so the next dialog
		// opening also clears the per-button choices.
		case R.id.pop_button_again:
			ProvinceId = "";
			CityId = "";
			TradingStatus = "";
			ComTypeId = "";
			BussinessTypeId = "";
			

			pageIndex = 0;
			initLoadData();

			filtersApplied = false;

			dialog.dismiss();

			break;
		// Applies the dialog: rebuilds both id lists from the choice fields, reloads page 0 and
		// closes the dialog.
		case R.id.pop_button_cance:
		
			// Both lists are rebuilt from scratch, so an unset choice drops out. For example,
			// choices 0 and 2 give "1,3,", and split(",") later drops the trailing empty part and
			// yields ["1","3"].
			ComTypeId = "";
			BussinessTypeId = "";
			
			if (!comTypeChoice0.isEmpty()) {
				ComTypeId+= comTypeChoice0+",";
			}
			
			if (!comTypeChoice1.isEmpty()) {
				ComTypeId+= comTypeChoice1+",";
			}
			
			if (!comTypeChoice2.isEmpty()) {
				ComTypeId+= comTypeChoice2+",";
			}
			
			if (!comTypeChoice3.isEmpty()) {
				ComTypeId+= comTypeChoice3+",";
			}
			
			if (!comTypeChoice4.isEmpty()) {
				ComTypeId+= comTypeChoice4+",";
			}
			
			if (!comTypeChoice5.isEmpty()) {
				ComTypeId+= comTypeChoice5+",";
			}
			
			if (!comTypeChoice6.isEmpty()) {
				// The seventh company type is appended without a comma, so choosing only it gives
				// "7".
				ComTypeId+= comTypeChoice6;
			}
			
			if (!businessTypeChoice0.isEmpty()) {
				BussinessTypeId+= businessTypeChoice0+",";
			}
			
			if (!businessTypeChoice1.isEmpty()) {
				BussinessTypeId+= businessTypeChoice1+",";
			}
			
			if (!businessTypeChoice2.isEmpty()) {
				BussinessTypeId+= businessTypeChoice2+",";
			}
			
			if (!businessTypeChoice3.isEmpty()) {
				BussinessTypeId+= businessTypeChoice3+",";
			}
			
			if (!businessTypeChoice4.isEmpty()) {
				BussinessTypeId+= businessTypeChoice4+",";
			}
			
			if (!businessTypeChoice5.isEmpty()) {
				BussinessTypeId+= businessTypeChoice5+",";
			}
			
			if (!businessTypeChoice6.isEmpty()) {
				BussinessTypeId+= businessTypeChoice6+",";
			}

			pageIndex = 0;
			initLoadData();

			dialog.dismiss();
			
			// filtersApplied marks that filters were applied, so the next dialog restores them instead of
			// clearing them.
			if(!filtersApplied)
			{
				filtersApplied = true;
			}

			break;

		}
	}
	
	/** 获取状态栏高度 */
	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}
	
	/**
	 * Opens a full-height dialog with the filter layout each time and stores its content in view
	 * for the click handlers. Buttons are wired after show(), and init_popuview then restores or
	 * clears the selections.
	 */
	private void showDialog() {

		view = (View) LayoutInflater.from(context).inflate(
				R.layout.popup_nearby_right, null);

		dialog = new Dialog(context, R.style.transparentFrameWindowStyle2);

		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Window window = dialog.getWindow();

		window.setWindowAnimations(R.style.popwin_anim_style_right);

		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 100;

		// wl.y is set to the screen width in pixels as returned by AndroidCommonHelper; wl.x is a
		// fixed 100.
		wl.y = AndroidCommonHelper.getScreenWidthPixels(getActivity());

		wl.width = WindowManager.LayoutParams.WRAP_CONTENT;

		wl.height = WindowManager.LayoutParams.MATCH_PARENT;

		dialog.onWindowAttributesChanged(wl);

		dialog.setCanceledOnTouchOutside(true);

		dialog.show();

		init_popuview(view);

	}

	/**
	 * Binds every dialog button to onClick and syncs the highlights with the stored filter state.
	 */
	private void init_popuview(View view) {

		pop_button1 = (Button) view.findViewById(R.id.pop_button1);
		pop_button2 = (Button) view.findViewById(R.id.pop_button2);
		pop_button3 = (Button) view.findViewById(R.id.pop_button3);
		pop_button4 = (Button) view.findViewById(R.id.pop_button4);
		pop_button5 = (Button) view.findViewById(R.id.pop_button5);
		pop_button6 = (Button) view.findViewById(R.id.pop_button6);
		pop_button7 = (Button) view.findViewById(R.id.pop_button7);
		pop_button8 = (Button) view.findViewById(R.id.pop_button8);
		pop_button9 = (Button) view.findViewById(R.id.pop_button9);
		pop_button10 = (Button) view.findViewById(R.id.pop_button10);
		pop_button11 = (Button) view.findViewById(R.id.pop_button11);
		pop_button12 = (Button) view.findViewById(R.id.pop_button12);
		pop_button13 = (Button) view.findViewById(R.id.pop_button13);
		pop_button14 = (Button) view.findViewById(R.id.pop_button14);
		pop_button15 = (Button) view.findViewById(R.id.pop_button15);
		pop_button16 = (Button) view.findViewById(R.id.pop_button16);
		pop_button_again = (Button) view.findViewById(R.id.pop_button_again);
		pop_button_again.setOnClickListener(this);
		pop_button_cance = (Button) view.findViewById(R.id.pop_button_cance);
		pop_button_cance.setOnClickListener(this);

		mButton_near = (Button) view.findViewById(R.id.mButton_near);
		mButton_near.setOnClickListener(this);

		for (int i = 0; i < button1.length; i++) {
			view.findViewById(button1[i]).setOnClickListener(this);
		}
		for (int i = 0; i < button2.length; i++) {
			view.findViewById(button2[i]).setOnClickListener(this);
		}
		for (int i = 0; i < button3.length; i++) {
			view.findViewById(button3[i]).setOnClickListener(this);
		}

		// With filters applied, the highlights are rebuilt from the stored ids; type n highlights
		// index n - 1, so "1,3," lights button2[0] and button2[2].
		if (filtersApplied) {
			/* 将所选地区置为按钮文本 */
			mButton_near.setText(city);

			changeColor1(view);

			if(!ComTypeId.isEmpty())
			{
				String[] comIds = ComTypeId.split(",");

				for(int i = 0; i < comIds.length; i++)
				{	
					Button button = (Button) view.findViewById(button2[Integer.parseInt(comIds[i])-1]);
					button.setTextColor(Color.parseColor("#ffffff"));
					view.findViewById(button2[Integer.parseInt(comIds[i])-1]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4);
				}
			}
			if(!BussinessTypeId.isEmpty())
			{
				String[] BussIds = BussinessTypeId.split(",");

				for(int i = 0; i < BussIds.length; i++)
				{	
					Button button = (Button) view.findViewById(button3[Integer.parseInt(BussIds[i])-1]);
					button.setTextColor(Color.parseColor("#ffffff"));
					view.findViewById(button3[Integer.parseInt(BussIds[i])-1]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4);
				}
			}

		} else {
			// Without applied filters, every filter and choice field is wiped, so unapplied
			// toggles from an earlier dialog are thrown away.
			TradingStatus = "";
			ComTypeId = "";
			BussinessTypeId = "";
			comTypeChoice0 = "";
			comTypeChoice1 = "";
			comTypeChoice2 = "";
			comTypeChoice3 = "";
			comTypeChoice4 = "";
			comTypeChoice5 = "";
			comTypeChoice6 = "";
			businessTypeChoice0 = "";
			businessTypeChoice1 = "";
			businessTypeChoice2 = "";
			businessTypeChoice3 = "";
			businessTypeChoice4 = "";
			businessTypeChoice5 = "";
			businessTypeChoice6 = "";
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns dash-separated ids and names with at least two parts: the first is
		// the province and the second is the city.
		if (requestCode ==1 && resultCode == 3) {

			System.out.println("--------------------names="+data.getStringExtra("names"));
			
			String[] names = data.getStringExtra("names").split("-");
			String[] ids = data.getStringExtra("ids").split("-");
			ProvinceId = ids[0];
			CityId = ids[1];
			city = names[1];

			// mButton_near belongs to the dialog currently shown, so the choice appears
			// immediately and is shown again from city on later openings when filtersApplied is set.
			mButton_near.setText(names[1]);


		}
	}


	/**
	 * Highlights the trading status button at index TradingStatus and resets the other; an empty
	 * status leaves both buttons as they are.
	 */
	private void changeColor1(View view) {

		if (!TradingStatus.isEmpty()) {
			int j = Integer.parseInt(TradingStatus);
			for (int i = 0; i < button1.length; i++) {
				if (i == j) {
					Button button = (Button) view.findViewById(button1[j]);
					button.setTextColor(Color.parseColor("#ffffff"));
					view.findViewById(button1[j])
							.setBackgroundResource(
									R.drawable.border_radius_normal_to_custom_button4);

				} else {
					Button button = (Button) view.findViewById(button1[i]);
					button.setTextColor(Color.parseColor("#363636"));
					view.findViewById(button1[i])
							.setBackgroundResource(
									R.drawable.border_radius_normal_to_custom_button3);
				}
			}
		}

	}

	/**
	 * Reads the whole ComTypeId as one number j, highlights button2[j - 1] and resets the rest;
	 * for example, "3" highlights button2[2].
	 */
	private void changeColor2(View view) {

		if (!ComTypeId.isEmpty()) {
			int j = Integer.parseInt(ComTypeId);
			for (int i = 0; i < button2.length; i++) {
				if (i == j - 1) {
					Button button = (Button) view.findViewById(button2[j - 1]);
					button.setTextColor(Color.parseColor("#ffffff"));
					view.findViewById(button2[j - 1])
							.setBackgroundResource(
									R.drawable.border_radius_normal_to_custom_button4);
				} else {
					Button button = (Button) view.findViewById(button2[i]);
					button.setTextColor(Color.parseColor("#363636"));
					view.findViewById(button2[i])
							.setBackgroundResource(
									R.drawable.border_radius_normal_to_custom_button3);
				}
			}
		}

	}

	/**
	 * Same as changeColor2 for BussinessTypeId and button3.
	 */
	private void changeColor3(View view) {

		if (!BussinessTypeId.isEmpty()) {
			int j = Integer.parseInt(BussinessTypeId);
			for (int i = 0; i < button3.length; i++) {
				if (i == j - 1) {
					Button button = (Button) view.findViewById(button3[j - 1]);
					button.setTextColor(Color.parseColor("#ffffff"));
					view.findViewById(button3[j - 1])
							.setBackgroundResource(
									R.drawable.border_radius_normal_to_custom_button4);
				} else {
					Button button = (Button) view.findViewById(button3[i]);
					button.setTextColor(Color.parseColor("#363636"));
					view.findViewById(button3[i])
							.setBackgroundResource(
									R.drawable.border_radius_normal_to_custom_button3);
				}
			}
		}

	}
	
	/**
	 * Handles location results; each start of the client leads to one load, because the client is
	 * stopped after the first callback.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Coordinates are stored whatever the result type; cityName changes only on the three
			// success types.
			latitude = location.getLatitude();

			longitude = location.getLongitude();

			int Error = location.getLocType();

			// GPS、网络或离线定位成功时取城市名
			if (Error == BDLocation.TypeGpsLocation) {

				cityName = location.getCity();

			} else if (Error == BDLocation.TypeNetWorkLocation) {

				cityName = location.getCity();

			} else if (Error == BDLocation.TypeOffLineLocation) {

				cityName = location.getCity();

			}

			// The client is stopped after one result, so the list loads once for this position and
			// does not reload every scan interval.
			mLocationClient.stop();

			pageIndex = 0;
			initLoadData();
		}

	}
}
