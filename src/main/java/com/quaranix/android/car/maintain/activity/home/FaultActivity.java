/*
 * Collects a fault report for one of the user's cars and posts it as a single multipart request.
 * Each picker row starts a child screen with requestCode 0 and a "state" extra, and
 * onActivityResult routes each reply by resultCode into comma-separated id and name fields and
 * redraws the matching chip list. SaveOrder turns those fields into one JSON object, and a worker
 * thread uploads it with the picked photos. Both the initial car-list load and the upload use the
 * single thread field, and MyHandler receives their results on the UI thread. A Baidu
 * LocationClient fills latitude, longitude and cityName, which the manufacturer picker needs
 * before it will open.
 */
package com.quaranix.android.car.maintain.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.Bimp;
import com.lzy.imagepicker.FileUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.activity.user.ModfiyAddCarActivity;
import com.quaranix.android.car.maintain.activity.user.MyOrderActivity;
import com.quaranix.android.car.maintain.activity.user.MyQuestionActivity;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.database.ImagePickerUtils;
import com.quaranix.android.helper.DensityUtils;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 故障报修页面
 */
public class FaultActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener {
	private CustomNavigation mCustomNavigation;													// 导航栏
	private PromptMessage mPromptMessage;
	private LinearLayout mAddImageLinearLayout;
	private ImagePicker imagePicker;
	/**
	 * Ids of the nine clickable rows. initView registers this activity as the click listener on
	 * each one, so every id must exist in the layout, or findViewById returns null and initView
	 * fails.
	 */
	private int[] mLinearLayoutList = {R.id.mLinearLayout_001,R.id.mLinearLayout_002,R.id.mLinearLayout_003,R.id.mLinearLayout_004,R.id.mLinearLayout_005,R.id.mLinearLayout_006,R.id.mLinearLayout_007,R.id.mLinearLayout_008,R.id.mLinearLayout_0051};
	private Context context;
	private EditText mEditText_001;
	private LinearLayout mAddLinearLayout,mAddLinearLayout_003,mAddLinearLayout_004,mAddLinearLayout_005,mAddLinearLayout_0051;
	private TextView mRescueTextView_001,mRescueTextView_003,mRescueTextView_004,mRescueTextView_005,mRescueTextView_0051,mRescueTextView_006,mRescueTextView_007,mRescueTextView_008,mBeizhu_text;
	private ImageView mbanner_03;
	private Button mSaveButton,mSaveButton2;
	private RelativeLayout Relative_XSTD;
	/**
	 * Selections returned by child screens, each a comma-separated list: the 03, 031 and 032 pairs
	 * hold three main-fault groups, 04 related features, 05 alarm lights with imgs as their icon
	 * sources in the same order, 051 voice features, id_07 manufacturers and id_01 the chosen car.
	 * SaveOrder reads each id list and its name list by the same index, so both must have the same
	 * number of entries.
	 */
	private String ids_03="",ids_031="",ids_032="",names_03="",names_031="",names_032="",ids_04="",names_04="",ids_05="",names_05="",ids_051="", names_051="", id_01, id_07="",imgs="";
	/**
	 * Shared by initLoadData and the upload. While it is non-null, a new submission is refused.
	 * stopThread clears it, and MyHandler calls stopThread after either job reports back.
	 */
	private Thread thread;
	// LocationClient类是百度定位sdk核心类，此类的实现都是异步的，因此在使用时，需要配合监听器一同使用
	public LocationClient mLocationClient = null;
	// 自定义监听器，当得到位置信息的时候,会触发回调函数BDLocationListener，使用getLatitude()、getLongitude()、getAddrStr()可以分别得到经纬度，地址信息
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Both stay 0.0 until a location callback succeeds. The manufacturer row treats both being 0.0
	 * as meaning there is no fix yet.
	 */
	private double latitude = 0.0; // 纬度
	private double longitude = 0.0; // 经度
	private String address = "", cityName = "";
	private String str_001="", str_002="", str_008="";
	/**
	 * Set by whichever submit button was pressed. SaveOrder sends it as the request type, and
	 * after a successful submit MyHandler reads it to choose the next screen.
	 */
	String request_id = "";
	/**
	 * Updated only when exactly two manufacturer ids come back. It is passed to the appointment
	 * screen that the second button opens.
	 */
	private String IsVisitGet = "";
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * SaveOrder builds this on the UI thread and the upload thread reads it. Because it is a field
	 * reused across submissions, each put replaces the earlier value for the same key.
	 */
	private JSONObject jsonObject = new JSONObject();
	/**
	 * Replaced by the background load. If the query throws, it stays empty, and onClick then
	 * refuses car selection.
	 */
	private ArrayList<ListItemModel> list2 = new ArrayList<ListItemModel>();
	private String CarVin = "";											// 车架号
	private String CarModel = "";										// 车型
	private String CarNo = "";											// 车牌
	/**
	 * Manufacturer names, comma-separated and in the same order as id_07.
	 */
	private String com_names = "";										// 厂商名称
	/**
	 * True when the latest main-fault selection included one of the three noise-related names. It
	 * decides whether the voice-feature row is shown.
	 */
	private boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fault);

		context = this;
		initCustomNavigation();
		// initView must run before initLoadData, because the load shows mPromptMessage, which
		// initView creates.
		initView();
		initLoadData();
		// 声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mLocationClient.registerLocationListener(myListener);

		// initLocation configures mLocationClient, so it has to run after the client exists and
		// before start().
		initLocation();

		// 调用LocationClient的start()方法，便可发起定位请求
		mLocationClient.start();

	}

	// 设置相关参数
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("bd09ll");// 百度经纬度坐标系
		int span = 1000;
		// The client is asked to report every second, but MyLocationListener stops it on the first
		// callback, so each start() yields one fix.
		option.setScanSpan(span);// 定位请求间隔1000ms
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// gps有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 需要POI结果
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);// 不需要GPS仿真结果
		mLocationClient.setLocOption(option);
	}

	/**
	 * 初始化导航栏
	 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back,0);
		mCustomNavigation.setCustomNavTitleTextView(getString(R.string.home_icon_text_04), -1, 16.0f);
	}

	@Override
	protected void onResume() {
		// Applied on every resume, so coming back from a child screen does not bring up the
		// keyboard over the form.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		imagePicker = ImagePicker.getInstance();
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mbanner_03 = (ImageView) findViewById(R.id.mbanner_03);  															  //广告图
		DensityUtils.SetViewHight(mbanner_03, getWindowManager(),2.6785714285714284);

		mRescueTextView_001 = (TextView) findViewById(R.id.mRescueTextView_001);													//车牌号
		mRescueTextView_008 = (TextView) findViewById(R.id.mRescueTextView_008);													//备注
		mAddImageLinearLayout = (LinearLayout) findViewById(R.id.mAddImageLinearLayout);
		mAddLinearLayout = (LinearLayout) findViewById(R.id.mAddLinearLayout);
		mAddLinearLayout_003 = (LinearLayout) findViewById(R.id.mAddLinearLayout_003);
		mAddLinearLayout_004 = (LinearLayout) findViewById(R.id.mAddLinearLayout_004);
		mAddLinearLayout_0051 = (LinearLayout) findViewById(R.id.mAddLinearLayout_0051);
		mAddLinearLayout_005 = (LinearLayout) findViewById(R.id.mAddLinearLayout_005);
		mEditText_001 = (EditText) findViewById(R.id.mEditText_001);
		mRescueTextView_003 = (TextView) findViewById(R.id.mRescueTextView_003);
		mRescueTextView_004 = (TextView) findViewById(R.id.mRescueTextView_004);
		mRescueTextView_005 = (TextView) findViewById(R.id.mRescueTextView_005);
		mRescueTextView_0051 = (TextView) findViewById(R.id.mRescueTextView_0051);
		mRescueTextView_006 = (TextView) findViewById(R.id.mRescueTextView_006);
		mRescueTextView_007 = (TextView) findViewById(R.id.mRescueTextView_007);
		mBeizhu_text = (TextView) findViewById(R.id.mBeizhu_text);
		Relative_XSTD = (RelativeLayout) findViewById(R.id.Relative_XSTD);
		mSaveButton  = (Button) findViewById(R.id.mSaveButton);
		mSaveButton.setOnClickListener(this);
		mSaveButton2  = (Button) findViewById(R.id.mSaveButton2);
		mSaveButton2.setOnClickListener(this);
		for(int i=0;i<mLinearLayoutList.length;i++) {
			LinearLayout mLinearLayout = (LinearLayout) findViewById(mLinearLayoutList[i]);
			mLinearLayout.setOnClickListener(this);
		}
	}
	/**
	 * 返回事件
	 */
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
	public void onClick(View v) {
		// One Intent is filled per case. Each "state" value matches a resultCode case in
		// onActivityResult, which is how that method tells the replies apart.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.mLinearLayout_001:
				// The car chooser opens only once at least one car has loaded. id_01 passes along
				// the current choice, which may still be null if no car was auto-selected.
				if(list2!=null&&list2.size()>0)
					{
					intent.putExtra("state", 1);
					intent.putExtra("id", id_01);
					intent.setClass(this, ChoiceCarNumberActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				else 
					if(list2.size()<=0)
					{
						mPromptMessage.ErrorPrompt("请先添加车辆!");
					}
				break;
			case R.id.mLinearLayout_003:
				// All three main-fault id groups are passed back out, and the reply returns three
				// id and name groups that replace them.
				intent.putExtra("state", 3);
				intent.putExtra("ids", ids_03);
				intent.putExtra("ids01", ids_031);
				intent.putExtra("ids02", ids_032);
				intent.putExtra("methodName", "breakdown_form_init");
				intent.putExtra("title", "主要故障");
				intent.putExtra("jsonKey", "MainFault");
				intent.setClass(this, MainFaultsActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.mLinearLayout_004:
				intent.putExtra("state", 4);
				intent.putExtra("ids", ids_04);
				intent.putExtra("methodName", "breakdown_form_init");
				intent.putExtra("jsonKey", "RelatedFeatures");
				intent.putExtra("title", "关联特点");
				intent.setClass(this, ChoiseMainFaultActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.mLinearLayout_005:
				intent.putExtra("state", 5);
				intent.putExtra("ids", ids_05);
				intent.putExtra("methodName", "breakdown_form_init");
				intent.putExtra("jsonKey", "AlarmLight");
				intent.putExtra("title", "警报指示");
				intent.setClass(this, ChoiseMainFaultActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.mLinearLayout_006:
								// requestCode 100 is what onActivityResult checks before it
								// accepts the picked images.
								ImagePickerUtils.pic_ImagePicker(imagePicker, 4);
								startActivityForResult(new Intent(FaultActivity.this, ImageGridActivity.class), 100);
				break;
			case R.id.mLinearLayout_007:
				intent.putExtra("state", 7);
				intent.putExtra("cityName", cityName);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("ids", id_07);
								intent.setClass(this, ChooseManuFacturerActivity.class);
								// If both coordinates are still 0.0, no fix has arrived. The
								// picker is not opened; location is restarted instead, so a later
								// tap can succeed.
								if (latitude == 0.0 && longitude == 0.0) {
									mPromptMessage.ErrorPrompt("定位出现问题，请检查");
									mLocationClient.start();
								} else
									startActivityForResult(intent, 0);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.mLinearLayout_008:
				intent.putExtra("state", 8);
				intent.putExtra("title", "备注");
				intent.putExtra("value", mBeizhu_text.getText().toString());
				intent.setClass(this, ModfiyAddCarActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			// Checks run in order: car, mileage, at least one main-fault chip, then manufacturer.
			// The first one that fails shows its message and stops. Features, alarm lights, voice,
			// photos and the note are optional.
			case R.id.mSaveButton:
				request_id = "breakdown_form_create";
				str_001 = mRescueTextView_001.getText().toString();
				str_002 = mEditText_001.getText().toString();
				str_008 = mBeizhu_text.getText().toString();
				if (str_001.equals("")) {																						// 车牌号
					mPromptMessage.ErrorPrompt("请选择车牌号");
					break;
				} else if (str_002.equals("")) {
					mPromptMessage.ErrorPrompt("请输入当前里程");
					break;
				} else if (mAddLinearLayout_003.getChildCount() < 1) {											//主要故障
					mPromptMessage.ErrorPrompt("请选择主要故障");
					break;
				}
				else if (id_07.equals("")) {											//厂商
					mPromptMessage.ErrorPrompt("请选择厂商");
					break;
				} else {
					// A direct report carries no appointment date or type.
					SaveOrder("", "");//提交
				}
				break;
			case R.id.mSaveButton2:
				// The checks match mSaveButton, but submission is deferred. LastYYActivity replies
				// with resultCode 200, a date and a type, and onActivityResult then calls
				// SaveOrder. request_id is set now so that the later submission and MyHandler both
				// see this request type.
				request_id = "breakdown_form_create_1";
				str_001 = mRescueTextView_001.getText().toString();
				str_002 = mEditText_001.getText().toString();
				str_008 = mBeizhu_text.getText().toString();
				if (str_001.equals("")) {																						// 车牌号
					mPromptMessage.ErrorPrompt("请选择车牌号");
					break;
				} else if (str_002.equals("")) {
					mPromptMessage.ErrorPrompt("请输入当前里程");
					break;
				} else if (mAddLinearLayout_003.getChildCount() < 1) {											//主要故障
					mPromptMessage.ErrorPrompt("请选择主要故障");
					break;
				}
				else if (id_07.equals("")) {											//厂商
					mPromptMessage.ErrorPrompt("请选择厂商");
					break;
				} else {
					Intent intent1 = new Intent(context, LastYYActivity.class);
					intent1.putExtra("title", "故障维修");
					intent1.putExtra("IsVisitGet", IsVisitGet);
										startActivityForResult(intent1, 0);
				}
				break;
			case R.id.mLinearLayout_0051:
				// This row is only visible when BindData finds a noise-related main fault.
				intent.putExtra("state", 51);
				intent.putExtra("ids", ids_051);
				intent.putExtra("methodName", "breakdown_form_init");
				intent.putExtra("jsonKey", "VoiceFeatures");
				intent.putExtra("title", "响声特点");
				intent.setClass(this, ChoiseMainFaultActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
		}
	}

	/**
	 * 保存提交数据
	 * @param date 预约日期
	 * @param yyType 预约类型
	 */
	private void SaveOrder(String date, String yyType) {
		try {
			// The envelope holds the request type, user credentials and token. form_apply carries
			// the car, the mileage, the note and the appointment values, which are empty for a
			// direct report.
			jsonObject.put("request_id", request_id);
			jsonObject.put("userId", UserId);
			jsonObject.put("mobileType", 3);
			jsonObject.put("token", token);
			JSONObject form_apply = new JSONObject();
			form_apply.put("UserID", UserId);
			form_apply.put("UserName", UserName);
			form_apply.put("UserTrueName", TrueName);
			form_apply.put("Appointment", date);
			form_apply.put("KmNo", str_002);
			form_apply.put("Remark", str_008);
			form_apply.put("CreateBy", "");
			form_apply.put("CarId", id_01);
			form_apply.put("PicUrl", "");
			form_apply.put("YYType", yyType);
			form_apply.put("CarNo", CarNo);
			form_apply.put("CarVin", CarVin);
			form_apply.put("CarModel", CarModel);
			jsonObject.put("form_apply", form_apply);
			JSONArray array = new JSONArray();
			// Each manufacturer id pairs with the name at the same index. Empty ids are skipped.
			// If com_names has fewer entries than id_07, strNames[i] throws, the outer catch logs
			// it and nothing is sent.
			String[] strArray = id_07.split(",");
			String[] strNames = com_names.split(",");
			if (strArray.length > 0) {
				for (int i = 0; i < strArray.length; i++) {
					String str = strArray[i];
					String sn = strNames[i];
					if (!str.equals("")) {
						JSONObject form_company_ref = new JSONObject();
						form_company_ref.put("CompanyId", str);
						form_company_ref.put("CompanyName", sn);
						array.put(form_company_ref);
					}
				}
			}
			jsonObject.put("form_breakdown_reply", array);

			/*****************准备上传图片数据********************/
			List<File> _list = new ArrayList<File>();
			// Each non-empty picked path is passed through Bimp.revitionImageSize and
			// FileUtils.BitmapToFile. Only files that come back non-null are uploaded, so a
			// conversion that returns null drops that picture without a message.
			for (String str : Bimp.mDrr) {
				if (!str.equals("")) {
					Bitmap bm = Bimp.revitionImageSize(str);
					File file = FileUtils.BitmapToFile(bm, str, 100);            //上传图片
					if (file != null) {
						_list.add(file);
					}
				}
			}
			/*****************准备故障数据数据********************/
			if (mAddLinearLayout_003.getChildCount() >= 1) {																			//主要故障ids
				JSONArray config_MainFault = new JSONArray();
				String[] idArray = ids_03.split(",");
				String[] strArray1 = names_03.split(",");
				if (idArray.length > 0) {
					for (int i = 0; i < idArray.length; i++) {
						String str = idArray[i];
						if (!str.equals("")) {
							JSONObject jsonArray = new JSONObject();
							jsonArray.put("ConfigId",str);
							jsonArray.put("ConfigName",strArray1[i]);
							config_MainFault.put(jsonArray);
						}
					}
				}
				String[] strArray2 = ids_031.split(",");
				String[] strArray3 = names_031.split(",");
				if (strArray2.length > 0) {
					for (int i = 0; i < strArray2.length; i++) {
						String str = strArray2[i];
						if (!str.equals("")) {
							JSONObject jsonArray = new JSONObject();
							jsonArray.put("ConfigId",str);
							jsonArray.put("ConfigName",strArray3[i]);
							config_MainFault.put(jsonArray);
						}
					}
				}
				String[] strArray4 = ids_032.split(",");
				String[] strArray5 = names_032.split(",");
				if (strArray4.length > 0) {
					for (int i = 0; i < strArray4.length; i++) {
						String str = strArray4[i];
						if (!str.equals("")) {
							JSONObject jsonArray = new JSONObject();
							jsonArray.put("ConfigId",str);
							jsonArray.put("ConfigName",strArray5[i]);
							config_MainFault.put(jsonArray);
						}
					}
				}
				jsonObject.put("config_MainFault", config_MainFault);
			} else {
				jsonObject.put("config_MainFault", new JSONArray());
			}
			/*****************关联特點********************/
			if (!ids_04.equals("")) {
				JSONArray config_RelatedFeatures = new JSONArray();
				String[] idArray = ids_04.split(",");
				String[] strArray1 = names_04.split(",");
				if (idArray.length > 0) {
					for (int i = 0; i < idArray.length; i++) {
						String str = idArray[i];
						if (!str.equals("")) {
							JSONObject jsonArray = new JSONObject();
							jsonArray.put("ConfigId",str);
							jsonArray.put("ConfigName",strArray1[i]);
							config_RelatedFeatures.put(jsonArray);
							// The same array is put again each time an entry is added, so the key
							// ends up holding every entry. If no id is non-empty, the key is never
							// written in this branch.
							jsonObject.put("config_RelatedFeatures", config_RelatedFeatures);
						}
					}
				}
			} else {
				jsonObject.put("config_RelatedFeatures", new JSONArray());
			}
			/*****************  上傳響聲特點********************/
			if (!ids_051.equals("")) {
				JSONArray config_VoiceFeatures = new JSONArray();
				String[] idArray = ids_051.split(",");
				String[] strArray1 = names_051.split(",");
				if (idArray.length > 0) {
					for (int i = 0; i < idArray.length; i++) {
						String str = idArray[i];
						if (!str.equals("")) {
							JSONObject jsonArray = new JSONObject();
							jsonArray.put("ConfigId",str);
							jsonArray.put("ConfigName",strArray1[i]);
							config_VoiceFeatures.put(jsonArray);
							jsonObject.put("config_VoiceFeatures", config_VoiceFeatures);
						}
					}
				}
			} else {
				jsonObject.put("config_VoiceFeatures", new JSONArray());
			}
			/*****************  上傳警报指示********************/
			if (mAddLinearLayout_005.getChildCount() >= 1) {
				JSONArray config_AlarmLight = new JSONArray();
				String[] idArray = ids_05.split(",");
				String[] strArray1 = names_05.split(",");
				// Icon sources are matched by index. Example: ids_05 "2,5" with imgs "u1" gives
				// the second entry an empty CPicUrl.
				String[] strArray2 = imgs.split(",");
				if (idArray.length > 0) {
					for (int i = 0; i < idArray.length; i++) {
						String str = idArray[i];
						if (!str.equals("")) {
							JSONObject jsonArray = new JSONObject();
							jsonArray.put("ConfigId",str);
							jsonArray.put("ConfigName",strArray1[i]);
							if(strArray2.length>i)
								jsonArray.put("CPicUrl",strArray2[i]);
							else
								jsonArray.put("CPicUrl","");
							config_AlarmLight.put(jsonArray);
							jsonObject.put("config_AlarmLight", config_AlarmLight);
						}
					}
				}
			} else {
				jsonObject.put("config_AlarmLight", new JSONArray());
			}
			// This overload only builds the payload. The File overload does the upload on the
			// worker thread.
			SaveOrder(_list);
		} catch (Exception ex) {
			// Any JSON or index failure is only logged, and the user sees no message here.
			Log.i("mlog", "保存异常："+ex.getMessage());
		}
	}

	/*------------------------------ startActivityForResult回调 ------------------------------*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("mlog", "resultCode:"+resultCode+"--requestCode:"+requestCode);
		try {
			if (data != null) {
				Log.i("mlog", "resultCode:"+resultCode);
				// Replies are told apart by resultCode rather than requestCode, because every
				// picker was started with requestCode 0.
				switch (resultCode) {
				case 1:																								//车牌
					id_01 = data.getStringExtra("id");
					mRescueTextView_001.setText(data.getStringExtra("value"));
					// The displayed value doubles as the car number sent in form_apply.
					CarNo = data.getStringExtra("value");
					CarModel = data.getStringExtra("CarModel");
					CarVin = data.getStringExtra("CarVin");
					break;
				case 3:																								//主要故障
					mRescueTextView_003.setHint("");
					ids_03 = data.getStringExtra("ids");
					names_03 = data.getStringExtra("names");
					ids_031 = data.getStringExtra("ids01");
					names_031 = data.getStringExtra("names01");
					ids_032 = data.getStringExtra("ids02");
					names_032 = data.getStringExtra("names02");
					// This three-group variant also decides whether the voice row is shown, and
					// may clear the voice selection.
					BindData(names_03,names_031,names_032,mAddLinearLayout_003);
					break;

				case 4:																								//关联特点
					mRescueTextView_004.setHint("");
					ids_04 = data.getStringExtra("ids");
					names_04 = data.getStringExtra("names");
					BindData(names_04, mAddLinearLayout_004);
					break;

				case 5:																								//警报指示
					mRescueTextView_005.setHint("");
					ids_05 = data.getStringExtra("ids");
					names_05 = data.getStringExtra("names");
					imgs = data.getStringExtra("imgs");
					BindDataImg(names_05, mAddLinearLayout_005);

					break;

				case 51:																							//响声特点
					mRescueTextView_0051.setHint("");
					ids_051 = data.getStringExtra("ids");
					names_051 = data.getStringExtra("names");
					BindData(names_051, mAddLinearLayout_0051);
					break;

				case 7:																							/// 厂商
					// Example: "4,9" splits into two ids, so IsVisitGet is taken from the reply. A
					// single id leaves the previous IsVisitGet in place.
					id_07 = data.getStringExtra("ids");
					BindManuFacturer(data.getStringExtra("names"));
					com_names = data.getStringExtra("names");
					// An empty names string keeps the hint visible.
					if(!data.getStringExtra("names").equals("")){
						mRescueTextView_007.setHint("");
					}
					if (id_07.split(",").length ==2) {
						IsVisitGet =  data.getStringExtra("IsVisitGet");
					}

					Log.i("mlog", "id_07:"+id_07+"===names"+data.getStringExtra("names"));
					break;
				
				case 8:
					mRescueTextView_008.setHint("");
					mBeizhu_text.setVisibility(View.VISIBLE);
					mBeizhu_text.setText(data.getStringExtra("value"));
					break;
				// This is the appointment reply for mSaveButton2. It submits with the chosen date
				// and appointment type.
				case 200://预约
					String date = data.getStringExtra("date");
					String f2 = data.getStringExtra("f2");
					SaveOrder(date, f2);
					break;
				default:
					break;
				}	
			}
			
			// This second switch runs even when data is null. A picker reply is accepted only with
			// requestCode 100 and non-null data; otherwise the no-data prompt appears.
			switch (resultCode) {
				case ImagePicker.RESULT_CODE_ITEMS:
					if (data != null && requestCode == 100) {
						ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
						if (images != null) {
							if (images.size() > 0) {
								// The shared path list is replaced, not appended to, before the
								// strip is redrawn.
								Bimp.mDrr.clear();
								for (int i = 0; i < images.size(); i++)
									Bimp.mDrr.add(images.get(i).path);
								AddImage();
							}
						}
					} else
						mPromptMessage.PromptTextView("没有数据");
					break;
			}
			
		} catch (Exception ex) {
			Log.i("mlog", "回调异常:"+ex.getMessage());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/*------------------------------ 选择的图片 ------------------------------*/
	@SuppressLint("NewApi")
	private void AddImage(){
		// Rebuilds the whole photo strip from Bimp.mDrr, using rows of four slots. The three
		// increments inside plus the loop's own i++ make each row use four paths. Example with six
		// paths: row one takes 0 to 3, the loop moves i to 4, and row two takes 4 and 5, leaving
		// slots three and four empty.
		mAddImageLinearLayout.removeAllViews();
		for (int i = 0; i < Bimp.mDrr.size();i++) {
			LayoutInflater inflater = LayoutInflater.from(context);
			final View view = inflater.inflate(R.layout.build_photo_item, new LinearLayout(context), false);

			if (i < Bimp.mDrr.size()) {
				final String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_01 = (ImageView) view.findViewById(R.id.mImageView_01);
				ImageView deleteView_01 = (ImageView) view.findViewById(R.id.mDelImageView_01);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_01);
				deleteView_01.setVisibility(View.VISIBLE);
				deleteView_01.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is the index at the time the strip was drawn. Redrawing right
						// after the removal gives each remaining button its new index. The same
						// index is removed from the picker's own selection to keep the two lists
						// in step.
						Bimp.mDrr.remove(position);
						AddImage();
						imagePicker.removeImageItem(position);
					}
				});
				i=i+1;
			}
			if (i < Bimp.mDrr.size()) {
				final String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_02 = (ImageView) view.findViewById(R.id.mImageView_02);
				ImageView deleteView_02 = (ImageView) view.findViewById(R.id.mDelImageView_02);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_02);
				deleteView_02.setVisibility(View.VISIBLE);
				deleteView_02.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bimp.mDrr.remove(position);
						AddImage();
						imagePicker.removeImageItem(position);
					}
				});
				i=i+1;
			}
			if (i < Bimp.mDrr.size()) {
				final String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_03 = (ImageView) view.findViewById(R.id.mImageView_03);
				ImageView deleteView_03 = (ImageView) view.findViewById(R.id.mDelImageView_03);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_03);
				deleteView_03.setVisibility(View.VISIBLE);
				deleteView_03.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bimp.mDrr.remove(position);
						AddImage();
						imagePicker.removeImageItem(position);
					}
				});
				i=i+1;
			}
			if (i < Bimp.mDrr.size()) {
				final String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_04 = (ImageView) view.findViewById(R.id.mImageView_04);
				ImageView deleteView_04 = (ImageView) view.findViewById(R.id.mDelImageView_04);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_04);
				deleteView_04.setVisibility(View.VISIBLE);
				deleteView_04.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bimp.mDrr.remove(position);
						AddImage();
						imagePicker.removeImageItem(position);
					}
				});
			}
			mAddImageLinearLayout.addView(view);
		}
		// This runs even when the list has become empty, so the hint stays cleared after the last
		// photo is deleted.
		mRescueTextView_006.setHint("");
	}
	
	/*------------------------------ 绑定数据 ------------------------------*/
	private void BindData(String names,String names01,String names02,LinearLayout mLinearLayout){
		// flag is reset first, so an earlier noise selection cannot keep the voice row open.
		flag = false;
		mLinearLayout.removeAllViews();
		String[] strArray = names.split(",");
		String[] strArray01 = names01.split(",");
		String[] strArray02 = names02.split(",");
		LayoutInflater inflater = LayoutInflater.from(context);
		if (strArray.length > 0) {
			for(String str:strArray){
				if(!str.equals("")){
					// Any of the three noise-related names in any group turns the voice-feature
					// row on.
					if(str.equals("刹车异响") ||str.equals("怠速异响")||str.equals("行车异响")){
						flag =true;
					}
					View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
					TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
					textView.setText(str);
					mLinearLayout.addView(view);
				}
			}
		} 
		if (strArray01.length > 0) {
			for(String str:strArray01){
				if(!str.equals("")){
					if(str.equals("刹车异响") ||str.equals("怠速异响")||str.equals("行车异响")){
						flag =true;
					}
				View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
				TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
				textView.setText(str);
				mLinearLayout.addView(view);
				}
			}
		} 
		if (strArray02.length > 0) {
			for(String str:strArray02){
				if(!str.equals("")){
					if(str.equals("刹车异响") ||str.equals("怠速异响")||str.equals("行车异响")){
						flag =true;
					}
					View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
					TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
					textView.setText(str);
					mLinearLayout.addView(view);
					}
			}
		} 
		// Without a noise fault, the voice selection is discarded as well as hidden, so SaveOrder
		// sends an empty config_VoiceFeatures.
		if(!flag){
			ids_051 = "";
			names_051 = "";
			Relative_XSTD.setVisibility(View.GONE);
		} else {
			Relative_XSTD.setVisibility(View.VISIBLE);	
		}
	}
	/*------------------------------ 绑定数据 ------------------------------*/
	private void BindData(String names,LinearLayout mLinearLayout){
		// This variant only redraws chips. An empty names string splits to one empty entry and
		// produces no chips.
		mLinearLayout.removeAllViews();
		String[] strArray = names.split(",");
		LayoutInflater inflater = LayoutInflater.from(context);
		for(String str:strArray){
			if(!str.equals("")){
				View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
				TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
				textView.setText(str);
				mLinearLayout.addView(view);
			}
		}
	}
	/*------------------------------ 绑定数据 ------------------------------*/
	private void BindDataImg(String names,LinearLayout mLinearLayout){
		mLinearLayout.removeAllViews();
		String[] strArray = names.split(",");
		String[] strArrayImg = imgs.split(",");
		LayoutInflater inflater = LayoutInflater.from(context);
		Log.i("mlog", "strArrayImg.length:"+strArrayImg.length);
		// i counts every split entry, including skipped empty ones, so the icon index stays
		// aligned with the name position. Example: names "a,,b" draws "b" with icon index 2.
		int i = 0;
		for(String str:strArray){
			if(!str.equals("")){
				View view = inflater.inflate(R.layout.item, new LinearLayout(context), false);
				TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
				textView.setText(str);
				ImageView mIconImageView = (ImageView) view.findViewById(R.id.mIconImageView);
				// The icon is loaded only when a non-empty source exists at that index; otherwise
				// the icon view keeps its layout visibility.
				if(strArrayImg.length>i&&!strArrayImg[i].equals(""))
				{
					mIconImageView.setVisibility(View.VISIBLE);
					Glide.with(context).load(strArrayImg[i]).error(R.drawable.icon).into(mIconImageView);
				} 
				mLinearLayout.addView(view);
			}
			i++;
		}
	}
	/*------------------------------ 绑定厂商数据 ------------------------------*/
	private void BindManuFacturer(String names){
		mAddLinearLayout.removeAllViews();
		String[] strArray = names.split(",");
		// Example: "A,B" gives two entries and keeps the appointment button visible, while "A,B,C"
		// hides it. split drops trailing empty strings, so "A,B," still counts two.
		if(strArray.length >2) {
			mSaveButton2.setVisibility(View.GONE);
		} else {
			mSaveButton2.setVisibility(View.VISIBLE);	
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		for(String str:strArray){
			if(!str.equals("")){
				View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
				TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
				textView.setText(str);
				mAddLinearLayout.addView(view);
			}
		}
	}

	/**
	 * 我要维修
	 * 
	 * @param _list 要上传的图片文件
	 */
	private void SaveOrder(final List<File> _list) {
		// Refuses to start while the car-list load or an earlier upload still holds the thread
		// field.
		if (thread == null) {
			thread = new Thread(new Runnable() {
				public void run() {
					// Runs off the UI thread. The reply, which may be empty, reaches MyHandler as
					// message 0.
					String backMsg = SaveOrderUploadImg(_list);
					Message message = new Message();
					message.what = 0;
					message.obj = backMsg;
					mHandler.sendMessage(message);
				}
			});
			// A newly created thread is never alive, so this start always runs.
			if (!thread.isAlive())																						//判断线程是否还存活
				thread.start();
		} else {
			mPromptMessage.PromptTextView("请稍候再提交");
		}
	}

	/**
	 * 我要维修上传图片
	 * 
	 * @param _list 要上传的图片文件
	 * @return 服务端返回的数据
	 */
	private String SaveOrderUploadImg(List<File> _list) {
		String result = "";
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			// The boundary must match the one named in the Content-Type header below. Each part
			// begins with two hyphens plus the boundary, and the body ends with the boundary
			// followed by two more hyphens.
			String boundary = "*****";
			Log.i("mlog", "uploadFile_001");
			// There is one endpoint for every request type; the request_id inside the JSON part
			// tells them apart.
			URL url = new URL("https://api.service.example/UserApi/InterfaceService");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");
			/* setRequestProperty */
			con.setRequestProperty("Accept-Charset", "utf-8");
			con.setRequestProperty("contentType", "utf-8");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			/* 设置DataOutputStream */
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"form_main\"" + end);
			ds.writeBytes(end);

			// The JSON is written as UTF-8 bytes, because writeBytes would keep only the low byte
			// of each char and corrupt non-ASCII names.
			ds.write(jsonObject.toString().getBytes("UTF-8"));
			ds.writeBytes(end);

			// Parts are named PicUrl_1, PicUrl_2 and so on in list order, and i advances only for
			// non-null files, so the numbering has no gaps. Every file carries the same filename.
			int i = 1;
			for (File _file : _list) {
				if (_file != null) {
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					/* 设置每个form信息 */
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; name=\"PicUrl_" + i + "\";filename=\"" + "a.jpg" + "\"" + end);
					ds.writeBytes(end);
					/* 取得文件的FileInputStream */
					FileInputStream fStream = new FileInputStream(_file);
					/* 将档案(File)写入DataOutputStream */

					try {
						// Copies in 1 KB chunks. The finally block closes the file stream even if
						// the network write throws.
						while ((length = fStream.read(buffer)) != -1) {
							ds.write(buffer, 0, length);
						}
						ds.writeBytes(end);
					} finally {
						/* close streams */
						fStream.close();
					}
					i++;
				}
			}
			/* 设置每个form结束（分隔）信息 */
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			/* 发出请求，写入数据完成 */
			ds.flush();
			/* 关闭DataOutputStream */
			ds.close();
			/* 接收返回的数据 */
			InputStream is = con.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer b = new StringBuffer();
			int ch;
			try {
				// The reply is decoded as UTF-8 and read one char at a time, then trimmed.
				while ((ch = in.read()) != -1) {
					b.append((char) ch);
				}
			} finally {
				in.close();
				con.disconnect();
			}
			result = b.toString().trim();
			Log.i("mlog", "添加车辆result："+result);
		} catch (Exception e) {
			// Any failure returns an empty string. MyHandler cannot parse that as JSON, so the
			// user gets the generic failure prompt.
			Log.i("mlog", "上傳异常："+e.getMessage());
		}
		return result;
	}

	/*------------------------------ 加载数据 ------------------------------*/
	private void initLoadData() {
		// Does nothing if a thread already exists. The loading prompt it shows is closed by
		// MyHandler when message 1 arrives.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false,"正在加载");
			thread = new Thread(new Runnable() {
				public void run() {
					try {
						list2 = DataBase.SearchUserCarList(UserId,token);
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:"+e.getMessage());
					}
					// Sent even when the query throws, so the loading prompt is closed in either
					// case.
					mHandler.sendEmptyMessage(1);
				}
			});
			if (!thread.isAlive())																						//判断线程是否还存活
				thread.start();
		}
	}
	private void stopThread() {
		if (thread != null) {
			// Interrupts the worker and clears the field, which lets the next load or upload
			// start.
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}	
	}
	/**
	 * Static, and holds the activity only weakly, so queued messages do not keep a finished
	 * activity alive. A message that arrives after the activity is gone is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<FaultActivity> mActivity;
		public MyHandler(FaultActivity activity) {
			mActivity = new WeakReference<FaultActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final FaultActivity activity = mActivity.get();
			if (activity == null) return;
			// Every message closes the loading prompt and frees the thread field before it is
			// handled.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// response_id "1" means success. Any other value shows the server's
					// response_msg and leaves the form as it is.
					if (jsonObject.getString("response_id").equals("1")) {
						activity.mPromptMessage.LoadingPrompt(true, jsonObject.getString("response_msg"));
						// The shared picked-image state is cleared so the next form starts with no
						// photos.
						Bimp.mDrr.clear();
						activity.imagePicker.clear();

						// Navigation waits 1000 ms, which leaves the success prompt on screen
						// until then. A direct report opens MyQuestionActivity, and an appointment
						// opens MyOrderActivity.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if(activity.request_id.equals("breakdown_form_create")) {
									activity.startActivity(new Intent().setClass(activity, MyQuestionActivity.class));
								} else {
									activity.startActivity(new Intent().setClass(activity, MyOrderActivity.class));
								}
								activity.finish();
								activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}, 1000);
					} else {
						activity.mPromptMessage.PromptTextView(jsonObject.getString("response_msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					activity.mPromptMessage.PromptTextView("提交失败，请稍后重试");
				}
				break;
			case 1:
				// The car is auto-selected only when exactly one exists. The literal text "null"
				// from the list is stored as empty. With zero or several cars, the user must
				// choose.
				if(activity.list2.size()==1) {
						activity.mRescueTextView_001.setText(activity.list2.get(0).getCardId());
						activity.CarNo = activity.list2.get(0).getCardId().equals("null") ? "" : activity.list2.get(0).getCardId();
						activity.CarVin = activity.list2.get(0).getCarVin().equals("null") ? "" : activity.list2.get(0).getCarVin();
						activity.CarModel = activity.list2.get(0).getName().equals("null") ? "" : activity.list2.get(0).getName();
						activity.id_01 = activity.list2.get(0).getId();
						System.out.println("-------------------list2.size()=" + activity.list2.size());
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Activity销毁事件
	 */
	@Override
	protected void onDestroy() {
		// Clears the shared picker state, stops any pending job, and detaches the listener before
		// stopping the location client.
		imagePicker.clear();
		Bimp.mDrr.clear();
		stopThread();
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * 定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location
			mLocationClient.stop();
			// GPS, network and offline results fill address and cityName. The three error types
			// show a long toast and return before coordinates are stored, so the previous values
			// stay, which are 0.0 at first. Any other type skips the address but still stores the
			// coordinates.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {  //GPS定位结果
				address = location.getAddrStr();          //地址
				cityName = location.getCity();
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {		//网络定位结果
				address = location.getAddrStr();
				cityName = location.getCity();
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {		//离线定位结果
				address = location.getAddrStr();
				cityName = location.getCity();
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				Toast.makeText(getBaseContext(), "服务端网络定位失败", 1).show();
				return;
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				Toast.makeText(getBaseContext(), "网络不同导致定位失败，请检查网络是否通畅", 1).show();
				return;
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				Toast.makeText(getBaseContext(), "无法获取有效定位依据导致定位失败", 1).show();
				return;
			}
			latitude = location.getLatitude();             //纬度
			longitude = location.getLongitude();         //经度
		}
	}

}
