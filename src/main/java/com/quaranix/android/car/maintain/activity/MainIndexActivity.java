/*
 * Home screen that finds the device's city, loads banner images and then nearby companies on a
 * worker thread, and shows both once the results come back. A single location fix (or a city
 * picked by the user) goes through changeArea to initLoadData, whose message 0 binds the banner
 * slider and starts initLoadData2, whose message 1 builds one row per company. The worker threads
 * share cityName, latitude, longitude, b_list, list and the thread field with the handler, which
 * runs each binding step on the thread that created it. Seven shortcut icons open feature screens
 * if a login token is stored, and open the login screen otherwise.
 */
package com.quaranix.android.car.maintain.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.quaranix.android.car.maintain.R;
import com.quaranix.android.car.maintain.activity.home.AccidentActivity;
import com.quaranix.android.car.maintain.activity.home.DecorationActivity;
import com.quaranix.android.car.maintain.activity.home.EmergencyRescueActivity;
import com.quaranix.android.car.maintain.activity.home.FaultActivity;
import com.quaranix.android.car.maintain.activity.home.OverhaulActivity;
import com.quaranix.android.car.maintain.activity.home.RoutineMaintenanceActivity;
import com.quaranix.android.car.maintain.activity.user.ChoiceAreaActivity;
import com.quaranix.android.car.maintain.activity.user.LoginActivity;
import com.quaranix.android.car.maintain.activity.user.ProductTypeActivity;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.database.GetIpUtils;
import com.quaranix.android.car.maintain.widget.MyScrollView;
import com.quaranix.android.helper.DensityUtils;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.HorizontalSlideModel;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.widget.HorizontalSlide;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Must be attached to an activity that implements MainIndexActivityCallback; onAttach casts the
 * host and throws ClassCastException otherwise.
 */
public class MainIndexActivity extends Fragment implements
		View.OnClickListener, PullToRefreshRelativeLayout.OnRefreshListener {
	/**
	 * Host activity, used only to switch to tab 4 when the profile icon is tapped.
	 */
	private MainIndexActivityCallback mcallback;

	private View view;

	private PromptMessage mPromptMessage;// 提示信息

	private RelativeLayout mCustomRelativeLayout;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;// 刷新
	private PullToRefreshScrollView mRefreshScrollView;// 刷新
	private LinearLayout mListLinearLayout;// 商家列表

	private HorizontalSlide mHorizontalSlide;

	private TextView mFirstPage_Area;
	private ImageView mhome_search;
	private ImageView mhome_my;
	private LinearLayout mhome_area;

	/**
	 * Created once with the first view and released in onDestroy.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();//位置监听
	/**
	 * Filled by MyLocationListener as text from the location's doubles; stays empty until the
	 * first fix and is passed as-is to the company search.
	 */
	private String latitude = "";
	private String longitude = "";

	/**
	 * City used for the company search; set by a successful fix or by the area picker, and empty
	 * until then.
	 */
	private String cityName = "";

	/**
	 * Companies from the last search; replaced wholesale by the worker thread and read by
	 * BindCarList on the handler's thread.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	/**
	 * Created during field setup, so its messages are handled on the thread that constructs the
	 * fragment.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private String listType = "2";
	private String TradingStatus = "";
	private String ComTypeId = "";
	private String BussinessTypeId = "";
	private int pageIndex = 0;
	private int pageSize=20;
	
	/**
	 * Doubles as a busy flag: both loaders only start when it is null, and the handler clears it
	 * through stopThread, so a load requested while another is pending is dropped.
	 */
	private Thread thread;

	/**
	 * The seven shortcut containers; initLinearLayouticon wires each one to onClick.
	 */
	private int mLinearLayout[] = { R.id.mIco_LinearLayou_01, R.id.mIco_LinearLayou_02,
			R.id.mIco_LinearLayou_03, R.id.mIco_LinearLayou_04,
			R.id.mIco_LinearLayou_05, R.id.mIco_LinearLayou_06,
			R.id.mIco_LinearLayou_07 };
	
	private MyScrollView mMyScroll_view;
	
	/**
	 * Slides handed to the banner widget; bindBanners appends one entry per banner row.
	 */
	private ArrayList<HorizontalSlideModel> sourcelist = new ArrayList<HorizontalSlideModel>();
	
	/**
	 * Banner rows from the last banner load; onResume reloads banners when this is null or empty.
	 */
	private ArrayList<ListItemModel> b_list = new ArrayList<ListItemModel>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mcallback = (MainIndexActivityCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated, wired and given a location client only once; later calls reuse the
		// cached view and skip setup.
		if (view == null) {
			// 缓存view
			view = inflater.inflate(R.layout.activity_main_index, container,
					false);
			// 初始化
			initView();
			System.out.println("---------11111---------");
			//初始化定位
			mLocationClient = new LocationClient(getActivity().getApplicationContext());
			mLocationClient.registerLocationListener(myListener);
			initLocation();
			System.out.println("---------222222---------");
			// Started only after the listener and options are in place, so the first result uses
			// high-accuracy mode and includes the address needed for the city name.
			mLocationClient.start();
		}
		// 缓存的view需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误
		ViewGroup parent = (ViewGroup) view.getParent();
		// A reused view may still belong to the previous container, and adding a view that already
		// has a parent throws.
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	/**此方法用于初始化定位参数*/
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		// Interval in milliseconds between requests; the listener stops the client after its first
		// result, so this only applies until then.
		int span=1000;
		option.setScanSpan(span);//设置发起定位请求的间隔
		option.setIsNeedAddress(true);//设置需要地址信息
		option.setOpenGps(true);//设置使用gps
		option.setLocationNotify(true);//设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
		option.setIsNeedLocationPoiList(true);//设置是否需要POI结果
		option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
		option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
		option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
		mLocationClient.setLocOption(option);
	}

	/** 改变区域 **/
	private void changeArea() {
			System.out.println("------------------cityName="+cityName);
		// A failed fix leaves cityName unchanged, so on the first run nothing is loaded until a
		// city is known.
		if (cityName != null && !cityName.isEmpty()) {
			mFirstPage_Area.setText(cityName);
			initLoadData();
		}
	}

	/** 加载数据 **/
	private void initLoadData()
	{
		// Null only when no other load is pending; otherwise this call does nothing.
		if(thread==null)
		{
			thread=new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						// Any failure is only logged, leaving the previous b_list in place.
						b_list = DataBase.getBANNER();
					}
					catch(Exception ex){
						Log.i("mlog", "加载用户车牌异常:" + ex.getMessage());
					}
					// Sent even when the fetch failed, so the handler always runs and clears the
					// thread field.
					mHandler.sendEmptyMessage(0);
				}
				
			});
			if(!thread.isAlive())
				thread.start();
		}
	}
	
	private void initLoadData2()
	{
		if(thread==null)
		{
			thread=new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						// Uses whatever city and coordinates are set when the thread runs; a
						// failure is only logged and the previous list is kept.
						list = DataBase.SearchFirstPageCompanyList(cityName, longitude, latitude);
					}
					catch(Exception ex){
						Log.i("mlog", "加载用户车牌异常:" + ex.getMessage());
					}
					// Message 1 makes the handler rebuild the company rows from list.
					mHandler.sendEmptyMessage(1);
				}
				
			});
			if(!thread.isAlive())
				thread.start();
		}
	}
	
	private void stopThread()
	{
		if(thread!=null)
		{
			// Interrupting only flags the thread; clearing the field is what lets the next load
			// start.
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread=null;
		}
	}
	
	@Override
	public void onResume() {
		// The first resume is skipped because the location callback starts the first load. Later
		// resumes reload banners if none are held (which chains into the company search), else
		// reload companies if none are held, else do nothing.
		if (!isFirst) {
			if(b_list!=null && b_list.size()>0){
				if(list!=null && list.size()>0){
					
				}
				else{
					initLoadData2();
				}
			}
			else{
				initLoadData();
			}
		} else {
			isFirst = false;
		}
		super.onResume();
	}
	/**绑定轮播*/
	public void bindBanners(){
		mHorizontalSlide = (HorizontalSlide) view.findViewById(R.id.mHorizontalSlide);
		DensityUtils.SetViewHight(mHorizontalSlide, getActivity()
				.getWindowManager(), 1.8955916473317866);
		mHorizontalSlide.seconds = 4;
		mHorizontalSlide.PageWidthHeight = 25;
		mHorizontalSlide.area = 1;
		
		// Each banner path is appended to a fixed base address to form the slide's image address.
		for (int i = 0; i < b_list.size(); i++) {
			ListItemModel model = b_list.get(i);
			
			HorizontalSlideModel hs = new HorizontalSlideModel();
			hs.setUrl("http://api.maintain.example/"+model.getUrl());
			
			sourcelist.add(hs);
		}
		
		mHorizontalSlide.setAdapter(sourcelist);
	}
	/** 停止刷新线程 **/
	@Override
		public void onDestroy() {
		stopThread();
		// Unregisters and stops the client so no fix arrives after the fragment is gone.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}
	
	/** 绑定厂商列表 **/
	private void BindCarList() {
		// Old rows are removed first, so each call shows exactly the current list.
		mListLinearLayout.removeAllViews();
		
		LayoutInflater facc = LayoutInflater.from(getActivity());
		for (int i = 0; i < list.size(); i++) {
			final ListItemModel model = list.get(i);

			// Passing a LinearLayout as root with attach false gives the row LinearLayout layout
			// params without adding it anywhere.
			View view = facc.inflate(R.layout.item_near_manu_facturer,
					new LinearLayout(getActivity()), false);

			ImageView mItem_near_image = (ImageView) view
					.findViewById(R.id.mItem_near_image);

			// Both an empty string and the text "null" count as no image and leave the layout's
			// default; a failed load shows the company icon instead.
			if (!model.getImgUrl().equals("")
					&& !model.getImgUrl().equals("null")) {
				Glide.with(getActivity()).load("http://api.maintain.example/" + model.getImgUrl())
						.error(R.drawable.home_icon_changshang).into(mItem_near_image);
			}

			RatingBar mRatingBar = (RatingBar) view
					.findViewById(R.id.mRatingBar);
			LayerDrawable ld_stars = (LayerDrawable) mRatingBar
					.getProgressDrawable();
			// Tints the third layer of the stars drawable white.
			Drawable drawable = ld_stars.getDrawable(2);
			drawable.setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.DST_ATOP);

			if (!model.getAvg_Score().equals("")
					&& !model.getAvg_Score().equals("null")) {
				// The score is read as a decimal number string, such as "4" or "4.5".
				mRatingBar.setRating(Float.parseFloat(model.getAvg_Score()));
			} else {
				mRatingBar.setRating(0);
			}

			TextView mNameTextView = (TextView) view
					.findViewById(R.id.mNameTextView);
			mNameTextView.setText(model.getName());
			mNameTextView.setTag(model.getId());

			TextView mPhoneTextView = (TextView) view
					.findViewById(R.id.mPhoneTextView);
			mPhoneTextView.setText("联系电话:" + model.getTel());

			TextView mItem_near_text = (TextView) view
					.findViewById(R.id.mItem_near_text);
			
			mItem_near_text.setVisibility(View.INVISIBLE);

			TextView mDistanceTextView = (TextView) view
					.findViewById(R.id.mDistanceTextView);
			// An empty distance is treated as 0.
			Double distance = Double
					.parseDouble(model.getDistance().equals("") ? "0" : model.getDistance());
			// Over 1 the value is shown in km with two decimals, so 2.5 gives "2.50km". Exactly 1
			// gives "1000m". Below 1 it is rounded to three decimals and scaled to metres, so
			// 0.1234 becomes ".123", then 0.123, then 123.0, shown as "123.0m".
			if (distance > 1) {
				DecimalFormat df = new DecimalFormat(".00");
				String s = df.format(distance);
				mDistanceTextView.setText(s + "km");
			} else {
				if (distance.doubleValue() == (double) 1) {
					mDistanceTextView.setText("1000m");
				} else {
					// US symbols keep the decimal separator a dot, so Double.parseDouble can read
					// the formatted text back in any device locale.
					DecimalFormat df = new DecimalFormat(".000", new DecimalFormatSymbols(Locale.US));
					Double temp = Double.parseDouble(df.format(distance));
					mDistanceTextView.setText((double) Math.round(temp * 1000) + "m");
				}
			}

			TextView mAddressTextView = (TextView) view
					.findViewById(R.id.mAddressTextView);
			mAddressTextView.setText(model.getAddress());

			// Opens the company detail screen with the id and name captured for this row.
			view.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("CompanyId", model.getId());
					intent.putExtra("CompanyName", model.getName());
					intent.setClass(getActivity(), NearbyInfoActivity.class);
					startActivity(intent);
				}
			});

			mListLinearLayout.addView(view);
		}
	}

	/** 初始化控件 **/
	private void initView() {
		//加载图标
		initLinearLayouticon();

		// 初始化提示信息
		mPromptMessage = new PromptMessage(view
				.findViewById(R.id.mPromptMessage));

		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view
				.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);

		mRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.mRefreshScrollView);
		mRefreshScrollView.setLoadMore(false);
		mRefreshScrollView.setRefreshTop(false);

		mListLinearLayout = (LinearLayout) view
				.findViewById(R.id.mListLinearLayout);

		mFirstPage_Area = (TextView) view.findViewById(R.id.mFirstPage_Area);

		mhome_search = (ImageView) view.findViewById(R.id.mhome_search);
		mhome_search.setVisibility(View.GONE);

		mhome_my = (ImageView) view.findViewById(R.id.mhome_my);
		mhome_my.setOnClickListener(this);

		mhome_area = (LinearLayout) view.findViewById(R.id.mhome_area);
		mhome_area.setOnClickListener(this);
		
		mCustomRelativeLayout = (RelativeLayout) view.findViewById(R.id.mCustomRelativeLayout);
		mMyScroll_view = (MyScrollView)view.findViewById(R.id.mMyScroll_view);
		
		mMyScroll_view.setScrollViewListener(new MyScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(View scrollView, int x, int y,
					int oldx, int oldy) {
				titleAnim(oldy, y);
			}
		});
	}
	/**此方法用于根据滚动位置控制首页标题栏透明度*/
	private void titleAnim(int oldy,int y){
		// Fades the title bar from opaque at the top to clear at 300 px of scroll, so y=150 gives
		// alpha 0.5. Overscroll (negative y) would push alpha above 1, hence the clamp. At y of
		// 300 or more the bar is not updated and keeps its last alpha.
		if(y<300){
			float alpha = (float) y / 300;
			alpha=1.0f-alpha;
			if(alpha<0.0f){
				alpha=0.0f;
			}
			else{
				if(alpha>1.0f){
					alpha=1.0f;
				}
			}
			mCustomRelativeLayout.setAlpha(alpha);
		}
	}

	/**
	 * 初始化首页图标布局
	 * */
	private void initLinearLayouticon(){
		LinearLayout mLinearLayoutHome;
		// Every id must exist in activity_main_index, or findViewById returns null and
		// setOnClickListener throws.
		for (int i = 0; i < mLinearLayout.length; i++) {
			mLinearLayoutHome = (LinearLayout) view.findViewById(mLinearLayout[i]);
			mLinearLayoutHome.setOnClickListener(this);
		}
	}
	
	/** 单击事件 **/
	@Override
	public void onClick(View v) {

		// Each of the seven shortcuts checks IsLogin at tap time, so a token saved later takes
		// effect without rebuilding the view.
		switch (v.getId()) {
		case R.id.mIco_LinearLayou_01://紧急救援
			if(IsLogin()){
				startActivity(new Intent().setClass(getActivity(),EmergencyRescueActivity.class));
			}else{
				startActivity(new Intent().setClass(getActivity(),LoginActivity.class));
			}
			// Runs in both branches, so the login screen slides in the same way as the feature
			// screen.
			getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.mIco_LinearLayou_02:
			if(IsLogin()){//日常维护
				startActivity(new Intent().setClass(getActivity(),RoutineMaintenanceActivity.class));
			}else{
				startActivity(new Intent().setClass(getActivity(),LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.mIco_LinearLayou_03:
			if(IsLogin()){//装饰美容
				startActivity(new Intent().setClass(getActivity(),DecorationActivity.class));
			}else{
				startActivity(new Intent().setClass(getActivity(),LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.mIco_LinearLayou_04:
			if(IsLogin()){//故障诊断
				startActivity(new Intent().setClass(getActivity(),FaultActivity.class));
			}else{
				startActivity(new Intent().setClass(getActivity(),LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.mIco_LinearLayou_05:
			if(IsLogin()){//事故处理
				startActivity(new Intent().setClass(getActivity(),AccidentActivity.class));
			}else{
				startActivity(new Intent().setClass(getActivity(),LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.mIco_LinearLayou_06:
			if(IsLogin()){//大修保养
				startActivity(new Intent().setClass(getActivity(),OverhaulActivity.class));
			}else{
				startActivity(new Intent().setClass(getActivity(),LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.mIco_LinearLayou_07:
			if(IsLogin()){
				startActivity(new Intent().setClass(getActivity(), ProductTypeActivity.class));
			}else{
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.mhome_area:
			// ParentId 0 with empty ids and names starts the picker at its top level; "back" tells
			// it which screen opened it.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("ParentId", 0);// 数据
			bundle.putString("ids", "");
			bundle.putString("names", "");
			bundle.putString("back", "index");// 标识页面
			intent.putExtras(bundle);
			intent.setClass(getActivity(), ChoiceAreaActivity.class);
			// Request code 1 is the only one onActivityResult acts on.
			startActivityForResult(intent, 1);
			getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.mhome_search:
			startActivity(new Intent().setClass(getActivity(),MainSearchActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.mhome_my:
			// Delegates to the host activity rather than opening a screen itself.
			mcallback.sendTab(4);
			break;
		default:

			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 from the area picker changes the city; any other result, including
		// the settings screen's request 0, is ignored.
		if(requestCode == 1) {
			if(resultCode == 2) {// 地区查找
				System.out.println("--------------------names="+data.getStringExtra("names"));
				// The picked names are dash-separated and the second part is taken as the city, so
				// "A-B-C" gives "B".
				String[] names = data.getStringExtra("names")
						.split("-");
				if(!names[1].isEmpty())  {
					mFirstPage_Area.setText(names[1]);
					cityName=names[1];
					initLoadData2();
				}
			}
		}
	}

	//活动开始
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		activityCreated = true;
		super.onActivityCreated(savedInstanceState);
	}

	// 是否 login过了
	private boolean IsLogin() {
		boolean flg = false;
		// Logged in means the stored preferences exist and hold a non-empty "token" value.
		SharedPreferences preferences = Basic.getUserInfo(getActivity());
		if (preferences != null) {
			String token = preferences.getString("token", "");
			Log.i("mlog", "token:" + token);
			if (!token.equals("")) {
				flg = true;
			}
		}
		return flg;
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {

	}

	/**
	 * 初始化GPS
	 * */
	@SuppressWarnings("unused")
	private void initGPS() {
		LocationManager alm = (LocationManager) getActivity()
				.getSystemService(getActivity().LOCATION_SERVICE);

		// With GPS on nothing happens; otherwise a dialog offers the system location settings.
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {

		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setMessage("为了更精确的定位您的位置,请您前往打开GPS");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 转到手机设置界面，用户设置GPS
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// Request code 0 is not handled in onActivityResult, so returning from
					// settings triggers no reload.
					startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
				}
			});
			dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 手机是否开启位置服务
	 * */
	public static final boolean isOPen(final Context context) {
		// True if either GPS or network location is enabled; only both being off gives false.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// gps定位
		boolean gps = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		// 网络定位
		boolean network = locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
		if (gps || network) {
			return true;
		}
		return false;
	}

	/**
	 * 强制帮用户打开GPS
	 * @param context
	 */
	public static final void openGPS(Context context) {
		Intent GPSIntent = new Intent();
		// Sends a broadcast to the system settings widget provider through a PendingIntent; a
		// cancelled intent is only printed.
		GPSIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
		GPSIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the fragment weakly so pending messages do not keep a destroyed fragment alive.
	 * Message 0 follows the banner load, 1 the company load, and 2 the delayed redirect to login.
	 */
	static class MyHandler extends Handler {
		WeakReference<MainIndexActivity> mActivity;

		public MyHandler(MainIndexActivity activity) {
			mActivity = new WeakReference<MainIndexActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A collected fragment means there is nothing left to update.
			final MainIndexActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// Runs before the detached-activity check so the busy flag is cleared even when
			// nothing is bound.
			activity.stopThread();
			if (activity.getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// With no network neither banners nor companies are bound, and no company search
				// is started.
				if (!GetIpUtils.isNetworkAvailable(activity.getActivity())) {
					activity.mPromptMessage.PromptTextView("当前无可用网络");
					break;
				}
				// A response id of "2" marks an expired login: the user sees a prompt, and two
				// seconds later message 2 opens the login screen.
				if(Basic.response_id.equals("2"))
				{
					activity.mPromptMessage.PromptTextView("登录超时，请重新登录");
					activity.mHandler.sendEmptyMessageDelayed(2,2000);
				}
				else{
					activity.bindBanners();//绑定轮播图
					// Started after message 0's stopThread cleared the field, so the company
					// search is not dropped.
					activity.initLoadData2();
				}
				break;
			case 1:
				activity.BindCarList();//绑定厂商数据
				break;
			case 2:
				activity.startActivity(new Intent(activity.getActivity(),LoginActivity.class));
				break;
			}
			super.handleMessage(msg);
		}
	}

	private boolean activityCreated = false;
	//标识是否第一次
	private boolean isFirst = true;

	/**
	 * Implemented by the host activity so the fragment can ask it to switch tabs.
	 */
	public interface MainIndexActivityCallback {
		public void sendTab(int i);
	}
	/**定位监听*/
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// Coordinates are stored for every result, including failed ones.
			latitude = location.getLatitude()+"";
			longitude = location.getLongitude()+"";
			System.out.println("--------latitude="+latitude+"-------longitude="+longitude);
			
			// Only GPS, network and offline fixes update the city; the three error types show a
			// toast and keep the previous city.
			if (location.getLocType() == BDLocation.TypeGpsLocation){
				cityName = location.getCity();
				System.out.println("-------------------------TypeGpsLocation");
			}else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
				cityName = location.getCity();
				System.out.println("-------------------------TypeNetWorkLocation");
			}else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				cityName = location.getCity();
				System.out.println("-------------------------TypeOffLineLocation");
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				Toast.makeText(getActivity(), "服务端网络定位失败", Toast.LENGTH_LONG)
						.show();
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				Toast.makeText(getActivity(), "网络不同导致定位失败，请检查网络是否通畅",Toast.LENGTH_LONG).show();
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				Toast.makeText(getActivity(), "无法获取有效定位依据导致定位失败",Toast.LENGTH_LONG).show();
			}
			// Stopping after the first result means the city is located once per client start.
			mLocationClient.stop();//关闭定位
			// Runs for every result type, but only loads data when a city name is set.
			changeArea();
		}

	}
}
