/*
 * Collects a deep-overhaul request (car, current mileage, overhaul items, manufacturers, remark
 * and photos) and posts it as one multipart upload. On create it loads the user's cars on a worker
 * thread and starts a Baidu location client, whose usable fix supplies the city and coordinates
 * handed to the manufacturer picker. Tapped rows open picker activities for result, and
 * onActivityResult stores their ids, names and car details in fields and rebuilds the chip rows.
 * Saving calls SaveOrder either at once or after a date screen returns result code 200. SaveOrder
 * builds jsonObject and starts the upload on the one worker slot held in thread, and MyHandler
 * reports the outcome on the main thread.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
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
import com.quaranix.android.car.maintain.activity.user.MyConsultationActivity;
import com.quaranix.android.car.maintain.activity.user.MyOrderActivity;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.database.ImagePickerUtils;
import com.quaranix.android.helper.DensityUtils;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.CustomNavigation.ICustomNavigation;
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

public class OverhaulActivity extends BasicActivity implements ICustomNavigation,OnClickListener {

	private Context context;
	private CustomNavigation mCustomNavigation;//标题
	private PromptMessage mPromptMessage;//信息弹出框
	private ImagePicker imagePicker;//相册

	private ImageView mbanner_01;
	private TextView mRescueTextView_001;//车牌
	private TextView mRescueTextView_003;//检修项目
	private TextView mRescueTextView_008;//备注
	private EditText mEditText_001;//当前里程
	private TextView mRescueTextView_006;//照片
	private TextView mRescueTextView_007;//厂商选择
	private LinearLayout mAddImageLinearLayout;
	private LinearLayout mAddLinearLayout;
	private LinearLayout mAddSelectLinearLayout;//选择的检修项目

	private LinearLayout mRadio_group;
	private RadioButton mRadio_button_ad;//技师建议
	private RadioButton mRadio_button_diy;//自定义
	private TextView mBeizhu_text;
	private Button mSaveButton;//保存
	private Button mSaveButton2;//保存并选择日期

	/**
	 * Single slot for background work. initLoadData and the upload overload of SaveOrder start a
	 * job only while it is null, and MyHandler frees it through stopThread when the job's message
	 * arrives. Both save buttons return silently while it is set, so a tap during the initial car
	 * load does nothing.
	 */
	private Thread thread;
	/**
	 * Rows that get this activity as click listener in initView. onClick has cases for 001, 006,
	 * 007 and 008, so taps on 002 and 003 reach the default branch.
	 */
	private int[] mLinearLayoutList = new int[]{R.id.mLinearLayout_001,R.id.mLinearLayout_002,R.id.mLinearLayout_003,R.id.mLinearLayout_006,R.id.mLinearLayout_007,R.id.mLinearLayout_008};
	/**
	 * Car id sent as CarId. It is set by the car picker result or by MyHandler's single-car
	 * autofill.
	 */
	private String id_01;
	/**
	 * Comma-separated entries that line up by position with names; one entry may hold several ids
	 * joined by "、". It holds "1" while the technician-suggestion option is chosen.
	 */
	private String id_03 = "";//检修项目ids
	/**
	 * Comma-separated manufacturer ids. SaveOrder pairs them by position with com_names.
	 */
	private String id_07 = "";//厂商ids
	
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * Both coordinates stay 0 until a GPS, network or offline fix arrives. onClick treats both
	 * being 0 as having no fix.
	 */
	private double latitude = 0;//纬度
	private double longitude = 0;//经度
	private String cityName = "";//城市名
	private String names = "";//检修项目的名称
	
	private String str_001;
	private String str_002;
	private String str_008;
	/**
	 * Set by whichever save button was used. After a successful upload it decides the next screen:
	 * MyConsultationActivity for deeprepair_form_create, MyOrderActivity otherwise.
	 */
	String request_id = "";
	/**
	 * Refreshed only when the manufacturer result holds exactly two ids; otherwise it keeps its
	 * earlier value. It is passed to the date screen.
	 */
	private String IsVisitGet = "";
	
	/**
	 * Built during construction on the main thread, so its messages run there. what 0 carries the
	 * upload response and what 1 signals that the car list has loaded.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Kept across saves. Each SaveOrder call overwrites keys with put, and config_InquireProject
	 * is written only when items were chosen.
	 */
	private JSONObject jsonObject = new JSONObject();
	/**
	 * Replaced by the worker thread in initLoadData. It stays the empty list if that load throws.
	 */
	private ArrayList<ListItemModel> list2 = new ArrayList<ListItemModel>();
	
	private String CarVin = "";
	private String CarModel = "";
	private String CarNo = "";
	private String com_names = "";
	/**
	 * 相关初始化
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overhaul);
		context = this;
		initCustomNavigation();//标题
		initView();//组件
		// This claims the thread slot, so the save buttons are ignored until MyHandler receives
		// message 1.
		initLoadData();//加载车牌选择
		
		// The listener is registered and the options set before start, so the first callback
		// already uses these settings.
		mLocationClient = new LocationClient(getApplicationContext()); 		// 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); 	// 注册监听函数
		initLocation(); 	//位置
		mLocationClient.start();
	}

	/**
	 * 实例化LocationClientOption，设置定位参数
	 * */
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		// This asks for a fix every 1000 ms, but MyLocationListener stops the client after each
		// callback, so each start yields one result.
		int span=1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// 当gps有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 需要POI结果
		option.setIgnoreKillProcess(false);// stop的时候杀死定位进程
		option.SetIgnoreCacheException(false);// 不忽略缓存异常
		option.setEnableSimulateGps(false);// 过滤GPS仿真结果
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * 初始化标题
	 * */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView(getString(R.string.home_icon_text_06), -1, 16);
	}

	/**
	 * 执行onResume方法
	 * */
	@Override
	protected void onResume() {
		// When the custom option is still checked but no item chip was added, it is unchecked
		// here. The next tap then checks it again and reopens the project picker.
		if (!mRadio_button_ad.isChecked() && mRadio_button_diy.isChecked() && mAddSelectLinearLayout.getChildCount() == 0) {
			mRadio_button_diy.setChecked(false);
		}
		// Keeps the soft keyboard closed when the screen returns, so the mileage field does not
		// open it by itself.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}
	
	/**
	 * 初始化组件
	 * */
	private void initView() {
		imagePicker = ImagePicker.getInstance();
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mbanner_01 = (ImageView) findViewById(R.id.mbanner_01);
		DensityUtils.SetViewHight(mbanner_01, getWindowManager(), 2.6785714285714284);
		mRescueTextView_001 = (TextView) findViewById(R.id.mRescueTextView_001);
		mRescueTextView_003 = (TextView) findViewById(R.id.mRescueTextView_003);
		mRescueTextView_003.setHint("");
		mRescueTextView_008 = (TextView) findViewById(R.id.mRescueTextView_008);
		mEditText_001 = (EditText) findViewById(R.id.mEditText_001);
		mRescueTextView_006 = (TextView) findViewById(R.id.mRescueTextView_006);
		mRescueTextView_007 = (TextView) findViewById(R.id.mRescueTextView_007);

		mAddImageLinearLayout = (LinearLayout) findViewById(R.id.mAddImageLinearLayout);
		mAddLinearLayout = (LinearLayout) findViewById(R.id.mAddLinearLayout);
		mAddSelectLinearLayout = (LinearLayout) findViewById(R.id.mAddSelectLinearLayout);

		mRadio_group = (LinearLayout) findViewById(R.id.mRadio_group);
		mRadio_button_ad = (RadioButton) findViewById(R.id.mRadio_button_ad);
		mRadio_button_diy = (RadioButton) findViewById(R.id.mRadio_button_diy);
		mBeizhu_text = (TextView) findViewById(R.id.mBeizhu_text);
		mSaveButton = (Button) findViewById(R.id.mSaveButton);
		mSaveButton.setOnClickListener(this);
		mSaveButton2 = (Button) findViewById(R.id.mSaveButton2);
		mSaveButton2.setOnClickListener(this);

		// Every listed row shares the onClick below, which tells them apart by view id.
		for (int i = 0; i < mLinearLayoutList.length; i++) {
			LinearLayout linearLayout = (LinearLayout) findViewById(mLinearLayoutList[i]);
			linearLayout.setOnClickListener(this);
		}
		
		// Choosing the technician suggestion unchecks the custom option, sets the item fields to
		// one marker entry and shows it as a single chip. SaveOrder then sends one item: ids "1"
		// and names "技师建议" become {ConfigId "1", ConfigName "技师建议"}.
		mRadio_button_ad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mRadio_button_ad.isChecked()) {
					mRadio_button_diy.setChecked(false);
					id_03 = "1";
					names = "技师建议";
					RV();
				}else {
					Toast.makeText(context, "mRadio_button_ad", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The marker entry is cleared first, so the project picker does not receive "1" as a
		// preselected id. The current id_03 goes out as "id" with state 3, and the choice returns
		// through result code 3.
		mRadio_button_diy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mRadio_button_diy.isChecked()) {
					mRadio_button_ad.setChecked(false);
					if (names.equals("技师建议")) {
						id_03 = "";
						names = "";
						mAddSelectLinearLayout.removeAllViews();
					}
					Intent intent = new Intent();
					intent.putExtra("state", 3);
					intent.putExtra("id", id_03);
					intent.setClass(OverhaulActivity.this, OverhaulProjectActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else {
					Toast.makeText(context, "mRadio_button_diy", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 技师建议
	 * */
	private void RV(){
		// Replaces any earlier chips with one chip showing the current names value.
		mAddSelectLinearLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_car_version,new LinearLayout(context), false);
		TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
		textView.setText(names);
		mAddSelectLinearLayout.addView(view);
	}
	
	/**
	 * 标题左边图标点击事件
	 * */
	@Override
	public void mLeftImageViewClick() {
		finish();
	}

	@Override
	public void mRightImageViewClick() {}

	@Override
	public void mRightTextView() {}

	/**
	 * 点击事件
	 * */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mLinearLayout_001:
			// The car picker opens only once the car list has loaded with at least one car.
			// Otherwise the user is prompted to add a car first.
			if (list2 != null && list2.size() > 0) {
				intent.putExtra("state", 1);
				intent.putExtra("id", id_01);
				intent.setClass(OverhaulActivity.this, ChoiceCarNumberActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else {
				if (list2.size() <= 0) {
					mPromptMessage.ErrorPrompt("请先添加车辆!");
				}
			}
			break;

		case R.id.mLinearLayout_006:
			ImagePickerUtils.pic_ImagePicker(imagePicker, 4);
			// Request code 100 is matched in onActivityResult together with
			// ImagePicker.RESULT_CODE_ITEMS.
			startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
			break;
		case R.id.mLinearLayout_007:
			intent.putExtra("state", 7);
			intent.putExtra("cityName", cityName);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("ids", id_07);
			intent.setClass(OverhaulActivity.this, ChooseManuFacturerActivity.class);
			// Both coordinates at 0 means no fix is stored. The client, which the listener
			// stopped, is started again and the picker is not opened, so the user must tap again
			// after a fix. The transition below runs in both branches.
			if (latitude == 0 && longitude == 0) {
				mPromptMessage.ErrorPrompt("定位出现问题，请检查");
				mLocationClient.start();
			}else {
				startActivityForResult(intent, 0);
			}
			
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mLinearLayout_008:
			intent.putExtra("state", 8);
			intent.putExtra("title", "备注");
			intent.putExtra("value", mBeizhu_text.getText().toString());
			intent.setClass(OverhaulActivity.this, ModfiyAddCarActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.mSaveButton://保存
			{
				if (thread != null) {
					return;
				}
				// Validation runs in this order: plate, mileage, manufacturers. The first empty
				// one shows a prompt and returns. Overhaul items are checked later inside
				// SaveOrder.
				request_id = "deeprepair_form_create";
				str_001 = mRescueTextView_001.getText().toString();//车牌
				str_002 = mEditText_001.getText().toString();//当前里程
				str_008 = mBeizhu_text.getText().toString();//备注

				if (str_001.equals("")) {
					mPromptMessage.ErrorPrompt("请选择车牌号");
					return;
				}else if (str_002.equals("")) {
					mPromptMessage.ErrorPrompt("请输入当前里程");
					return;
				}else if (id_07.equals("")) {
					mPromptMessage.ErrorPrompt("请选择厂商");
					return;
				}
				// A plain save sends an empty Appointment and YYType.
				SaveOrder("","");
			}
			break;
		case R.id.mSaveButton2://保存并选择日期
			{
				if (thread != null) {
					return;
				}
				// Same checks as the plain save, but nothing is sent yet. The order goes out only
				// when the date screen returns result code 200, and request_id set here is read
				// then and again after success.
				request_id = "deeprepair_form_create_1";
				str_001 = mRescueTextView_001.getText().toString();//车牌
				str_002 = mEditText_001.getText().toString();//当前里程
				str_008 = mBeizhu_text.getText().toString();//备注

				if (str_001.equals("")) {
					mPromptMessage.ErrorPrompt("请选择车牌号");
					return;
				}else if (str_002.equals("")) {
					mPromptMessage.ErrorPrompt("请输入当前里程");
					return;
				}else if (id_07.equals("")) {
					mPromptMessage.ErrorPrompt("请选择厂商");
					return;
				}
				Intent intent_LastYYActivity = new Intent(context, LastYYActivity.class);
				intent_LastYYActivity.putExtra("title", "深度大修");
				intent_LastYYActivity.putExtra("IsVisitGet", IsVisitGet);
				startActivityForResult(intent_LastYYActivity, 0);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 保存订单
	 * */
	private void SaveOrder(String date,String f2){
		try {
			jsonObject.put("request_id", request_id);
			// UserId, token, UserName and TrueName are not declared in this class; they are
			// inherited from BasicActivity.
			jsonObject.put("userId",UserId);
			jsonObject.put("mobileType", 3);
			jsonObject.put("token",token);

			final JSONObject form_apply = new JSONObject();
			form_apply.put("UserID", UserId);
			form_apply.put("UserName", UserName);
			form_apply.put("UserTrueName", TrueName);
			form_apply.put("Appointment", date);
			form_apply.put("KmNo", str_002);
			form_apply.put("Remark", str_008);
			form_apply.put("CreateBy", "");
			form_apply.put("CarId", id_01);
			form_apply.put("PicUrl", "");
			form_apply.put("YYType", f2);
			
			form_apply.put("CarNo", CarNo);
			form_apply.put("CarVin", CarVin);
			form_apply.put("CarModel", CarModel);
			jsonObject.put("form_apply", form_apply);
			
			//厂商
			JSONArray array = new JSONArray();
			// Ids and names pair by index and empty id parts are skipped. For example, ids "12,34"
			// with names "X,Y" give [{12,X},{34,Y}]. An empty id_07 splits to one empty part and
			// adds nothing, although validation already rejected that case.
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
			jsonObject.put("form_company_ref", array);
			
			//照片
			final List<File> _list = new ArrayList<File>();
			// Each non-empty path in the shared Bimp.mDrr list is resized and written out as a
			// File on the main thread before the upload starts. Null files are left out of the
			// upload.
			for (String mDr : Bimp.mDrr) {
				if (!mDr.equals("")) {
					Bitmap bm = Bimp.revitionImageSize(mDr);
					File file = FileUtils.BitmapToFile(bm, mDr, 100);
					if (file != null) {
						_list.add(file);
					}
				}
			}
			
			//检修项目
			System.out.println("------id_03="+id_03+"------names="+names+"");
			JSONArray config_InquireProject = new JSONArray();
			String[] strArray_ids = id_03.split(",");
			String[] strArray_names = names.split(",");
			// split on "" returns one empty entry, not an empty array, so an empty choice is tested
			// on id_03 itself and falls through to the prompt below.
			if (!id_03.equals("")) {
				for (int i = 0; i < strArray_ids.length; i++) {
					// The "、" parts of one id entry each become one item. An id entry "3、4" gives
					// two objects, named by the first two "、" parts of the matching name entry.
					String[] strid = strArray_ids[i].split("、");
					String str;
					if (strArray_names[i].equals("技师建议")) {
						str = "技师建议";
					} else {
						// Entries other than "技师建议" drop their first 5 characters and their last
						// one before splitting on "、"; for an 8-character entry only indices 5 and
						// 6 are kept. The parts pair by position with the "、" parts of the
						// matching id entry, so each name entry needs at least as many parts as
						// its id entry.
						str = strArray_names[i].subSequence(5,strArray_names[i].length() - 1).toString();
					}
					String[] strname = str.split("、");

					for (int j = 0; j < strid.length; j++) {
						JSONObject json = new JSONObject();
						json.put("ConfigId", strid[j]);
						json.put("ConfigName", strname[j]);
						config_InquireProject.put(json);
					}
				}
				// This key is written only when items were chosen.
				jsonObject.put("config_InquireProject", config_InquireProject);
			}
			// With no items, the user is prompted and no upload starts.
			if (config_InquireProject.length() == 0) {
				mPromptMessage.ErrorPrompt("请选择检修项目");
				return;
			}
			// Hands the files to the overload that runs the upload on the worker slot.
			SaveOrder(_list);				
		} catch (Exception e) {
			// Any exception here, including one from the split pairing, is only logged. The user
			// sees no message and nothing is sent.
			Log.i("mlog", "保存异常：" + e.getMessage());
		}
	}
	
	/**
	 * 回调数据
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("mlog", "resultCode:"+resultCode+"--requestCode:"+requestCode);
		try {
			if (data != null) {
				Log.i("mlog", "resultCode:" + resultCode);
				// Every picker started from this screen with an intent uses request code 0, so the
				// branches are chosen by the result code each child returns.
				switch (resultCode) {
				case 1://车牌
					// The car result fills the plate text and the car details sent in form_apply.
					id_01 = data.getStringExtra("id");
					mRescueTextView_001.setText(data.getStringExtra("value"));
					CarNo = data.getStringExtra("value");
					CarModel = data.getStringExtra("CarModel");
					CarVin = data.getStringExtra("CarVin");
					break;
				case 3://检修项目
					{
						mRescueTextView_003.setHint("");
						// Stores the ids, display value and names, then rebuilds the chips from
						// the comma parts of names and skips empty parts.
						id_03 = data.getStringExtra("ids");
						mRescueTextView_003.setText(data.getStringExtra("value"));
						names = data.getStringExtra("names");
						mAddSelectLinearLayout.removeAllViews();
						String[] strArray = names.split(",");
						LayoutInflater inflater = LayoutInflater.from(context);
						for (String str : strArray) {
							if (!str.equals("")) {
								View view = inflater.inflate(
										R.layout.item_car_version,
										new LinearLayout(context), false);
								TextView textView = (TextView) view
										.findViewById(R.id.mNameTextView);
								textView.setText(str);
								mAddSelectLinearLayout.addView(view);
							}
						}
					}
					break;
				case 7://厂商选择
					{
						// BindManuFacturer rebuilds the manufacturer chips and sets whether the
						// date-save button is shown. com_names keeps the same list for pairing
						// with id_07 in SaveOrder.
						id_07 = data.getStringExtra("ids");
						BindManuFacturer(data.getStringExtra("names"));
						com_names = data.getStringExtra("names");
						Log.i("mlog", "id_07:"+id_07+"===names"+data.getStringExtra("names"));
						if (!data.getStringExtra("names").equals("")) {
							mRescueTextView_007.setHint("");
						}
						// Only exactly two ids refresh IsVisitGet. For example, "a,b" splits to 2,
						// while "a," splits to 1 because trailing empty parts are dropped.
						if (id_07.split(",").length == 2) {
							IsVisitGet = data.getStringExtra("IsVisitGet");
						}
					}
					break;
				case 8://备注
					{
						mRescueTextView_008.setHint("");
						mBeizhu_text.setVisibility(View.VISIBLE);
						mBeizhu_text.setText(data.getStringExtra("value"));
					}
					break;
				case 200:
					{
						// This result comes after the date-save button's checks have passed. The
						// chosen date becomes Appointment and f2 becomes YYType.
						String date = data.getStringExtra("date");
						String f2 = data.getStringExtra("f2");
						SaveOrder(date,f2);
					}
					break;
				default:
					break;
				}
			}
			// Image-picker results are checked after the switch because they use the library's
			// result code. A matching code without data or from another request shows a "no data"
			// prompt.
			if( resultCode == ImagePicker.RESULT_CODE_ITEMS){
				if (data != null && requestCode == 100) {
					ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
					if(images != null && images.size() > 0){
						// The new selection replaces the whole path list, so Bimp.mDrr mirrors the
						// picker's latest choice.
						Bimp.mDrr.clear();
						for (int i = 0; i < images.size(); i++) {
							ImageItem imageItem = images.get(i);
							Bimp.mDrr.add(imageItem.path);
						}
						AddImage();
					}
				}else{
					mPromptMessage.PromptTextView("没有数据");
				}
			}
		} catch (Exception ex) {
			Log.i("mlog", "回调异常:" + ex.getMessage());
		}
		// Exceptions above are caught and logged, so the superclass call still runs.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 维修照片
	 * */
	@SuppressLint("NewApi")
	private void AddImage(){
		// Rebuilds the photo grid from scratch. Each inflated row has four slots, and the inner
		// blocks advance i themselves so one outer pass fills one row. With 5 paths, the first
		// pass fills slots for 0 to 3 and the loop's i++ moves to 4. The second pass fills one
		// slot, and i ends at 6.
		mAddImageLinearLayout.removeAllViews();
		for (int i = 0; i < Bimp.mDrr.size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.build_photo_item, new LinearLayout(context), false);
			if (i < Bimp.mDrr.size()) {
				final String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_01 = (ImageView) view.findViewById(R.id.mImageView_01);
				ImageView deleteView_01 = (ImageView) view.findViewById(R.id.mDelImageView_01);
				// With no disk cache, each thumbnail is decoded from the file path again. The
				// application context ties the load to the application rather than to this
				// activity.
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_01);
				deleteView_01.setVisibility(View.VISIBLE);
				deleteView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes by the index captured when the row was built, then rebuilds
						// every row so the indices match the list again. The picker item is
						// removed by the same index.
						Bimp.mDrr.remove(position);
						AddImage();
						imagePicker.removeImageItem(position);
					}
				});
				i++;
			}
			if (i < Bimp.mDrr.size()) {
				final String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_02 = (ImageView) view.findViewById(R.id.mImageView_02);
				ImageView deleteView_02 = (ImageView) view.findViewById(R.id.mDelImageView_02);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_02);
				deleteView_02.setVisibility(View.VISIBLE);
				deleteView_02.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bimp.mDrr.remove(position);
						AddImage();
						imagePicker.removeImageItem(position);
					}
				});
				i++;
			}
			if (i < Bimp.mDrr.size()) {
				final String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_03 = (ImageView) view.findViewById(R.id.mImageView_03);
				ImageView deleteView_03 = (ImageView) view.findViewById(R.id.mDelImageView_03);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_03);			
				deleteView_03.setVisibility(View.VISIBLE);
				deleteView_03.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bimp.mDrr.remove(position);
						AddImage();
						imagePicker.removeImageItem(position);
					}
				});
				i++;
			}
			// The fourth block does not advance i because the loop's own increment moves to the
			// next row.
			if (i < Bimp.mDrr.size()) {
				final String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_04 = (ImageView) view.findViewById(R.id.mImageView_04);
				ImageView deleteView_04 = (ImageView) view.findViewById(R.id.mDelImageView_04);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_04);
				deleteView_04.setVisibility(View.VISIBLE);
				deleteView_04.setOnClickListener(new OnClickListener() {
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
		// The photo hint is cleared even when the list has become empty.
		mRescueTextView_006.setHint("");
	}
	
	/**
	 * 厂商绑定
	 * */
	private void BindManuFacturer(String names){
		mAddLinearLayout.removeAllViews();
		String[] strArray = names.split(",");
		// More than two manufacturers hides the save-with-date button, and two or fewer show it.
		// For example, "A,B,C" gives 3 (hidden), while an empty string gives one empty part
		// (shown).
		if (strArray.length > 2) {
			mSaveButton2.setVisibility(View.GONE);
		} else {
			mSaveButton2.setVisibility(View.VISIBLE);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		for (String str : strArray) {
			if (!str.equals("")) {
				View view = inflater.inflate(R.layout.item_car_version,	new LinearLayout(context), false);
				TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
				textView.setText(str);
				mAddLinearLayout.addView(view);
			}
		}
	}
	
	/**
	 * 保存订单
	 * */
	private void SaveOrder(final List<File> _list){
		// Only one upload can run at a time. The result-code-200 path reaches here without the
		// buttons' thread check, so this guard is what blocks a second concurrent upload.
		if (thread == null) {
			thread = new Thread(new Runnable() {
				public void run() {
					// The response text, empty if the upload failed, reaches MyHandler as message
					// 0.
					String str = SaveOrderUploadImg(_list);
					Message message = new Message();
					message.what = 0;
					message.obj = str;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/**
	 * 上傳订单及照片
	 * */
	private String SaveOrderUploadImg(List<File> _list){
		// Writes the multipart body by hand: a form_main part holding the JSON, then one part per
		// photo, then the closing delimiter. It returns the trimmed response body, or an empty
		// string on any exception.
		String result = "";
		HttpURLConnection con = null;
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			Log.i("mlog", "uploadFile_001");
			URL url = new URL("https://api.carmaintain.example/UserApi/InterfaceService");
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Accept-Charset", "utf-8");
			con.setRequestProperty("contentType", "utf-8");
			con.setRequestProperty("Connection", "Keep-Alive");
			// Every delimiter written below must use this same boundary.
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"form_main\"" + end);
			ds.writeBytes(end);
			// writeBytes keeps only the low byte of each char, which is fine for the ASCII
			// headers. The JSON may hold Chinese text, so it is written as UTF-8 bytes instead.
			ds.write(jsonObject.toString().getBytes("UTF-8"));
			ds.writeBytes(end);

			// Photo parts are numbered from 1 in list order: PicUrl_1, PicUrl_2 and so on, each
			// with the filename a.jpg.
			int i = 1;
			for (File file : _list) {
				if (file != null) {
					byte[] buffer = new byte[1024];
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; name=\"PicUrl_"
							+ (i++) + "\";filename=\"a.jpg\"" + end);
					ds.writeBytes(end);
					FileInputStream fStream = new FileInputStream(file);
					try {
						int length = -1;
						while ((length = fStream.read(buffer)) != -1) {
							ds.write(buffer, 0, length);
						}
						ds.writeBytes(end);
					} finally {
						fStream.close();
					}
				}
			}
			// The final delimiter has trailing hyphens, which ends the multipart body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
			ds.close();
			// For HTTP error statuses, getInputStream throws. That lands in the catch below, and
			// the empty result follows.
			InputStream is = con.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			StringBuffer b = new StringBuffer();
			try {
				int ch = -1;
				while ((ch = in.read()) != -1) {
					b.append((char) ch);
				}
			} finally {
				in.close();
			}
			result = b.toString().trim();
			Log.i("mlog", "添加车辆result："+result);
		} catch (Exception e) {
			Log.i("mlog", "上傳异常："+e.getMessage());
			// result is still empty here, so MyHandler fails to parse it and shows the retry
			// prompt.
			return result;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * 加载车牌选择
	 * */
	private void initLoadData() {
		if (thread == null) {
			// The loading prompt stays up until MyHandler handles message 1.
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {				
				@Override
				public void run() {
					try {
						//车牌
						list2 = DataBase.SearchUserCarList(UserId,token);
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:"+e.getMessage());
					}
					// Sent after the try block, so the loading prompt is closed and the slot freed
					// even when the lookup throws.
					mHandler.sendEmptyMessage(1);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/**
	 * 停止线程
	 * */
	private void stopThread(){
		// Nulling the slot lets the next job start. MyHandler calls this on every message, so the
		// slot is freed as soon as a job reports back.
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	
	/**
	 * 执行onDestroy方法
	 * */
	@Override
	protected void onDestroy() {
		// Bimp.mDrr and the picker's selection outlive this activity, so they are cleared here to
		// stop photos carrying over to the next visit.
		imagePicker.clear();
		Bimp.mDrr.clear();
		stopThread();
		mLocationClient.stop();
		super.onDestroy();
	}
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep the activity alive.
	 * A message that arrives after the activity is gone is dropped.
	 */
	static class MyHandler extends Handler{
		WeakReference<OverhaulActivity> mActivity;
		public MyHandler(OverhaulActivity activity){
			mActivity = new WeakReference<OverhaulActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final OverhaulActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// Every message closes the loading prompt and frees the worker slot before its branch
			// runs.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// A response_id of "1" means success. Its message is shown, the shared photo
					// state is cleared, and after 1000 ms the next screen opens and this one
					// finishes. Any other response_id shows the server's message. Unparseable
					// text, such as an empty string after an upload error, shows the retry prompt.
					if (jsonObject.getString("response_id").equals("1")) {
						activity.mPromptMessage.LoadingPrompt(true, jsonObject.getString("response_msg"));
						Bimp.mDrr.clear();
						activity.imagePicker.clear();
						// Created on the main thread, so the delayed navigation also runs there.
						new Handler().postDelayed(new Runnable() {							
							@Override
							public void run() {
								if (activity.request_id.equals("deeprepair_form_create")) {
									activity.startActivity(new Intent().setClass(activity, MyConsultationActivity.class));
								} else {
									activity.startActivity(new Intent().setClass(activity, MyOrderActivity.class));
								}
								activity.finish();
								activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}, 1000);
					}else {
						activity.mPromptMessage.PromptTextView(jsonObject.getString("response_msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					activity.mPromptMessage.PromptTextView("提交失败，请重试");
				}
				break;

			case 1:
				// Only a single car is filled in automatically. Any field that comes back as the
				// text "null" is stored as empty. With no cars or several cars, the user chooses
				// through the car row.
				if (activity.list2.size() == 1) {
					activity.mRescueTextView_001.setText(activity.list2.get(0).getCardId());
					activity.CarNo = activity.list2.get(0).getCardId().equals("null") ? "": activity.list2.get(0).getCardId();
					activity.CarVin = activity.list2.get(0).getCarVin().equals("null") ? "" : activity.list2.get(0).getCarVin();
					activity.CarModel = activity.list2.get(0).getName().equals("null") ? "" : activity.list2.get(0).getName();
					activity.id_01 = activity.list2.get(0).getId();
				}
				break;
			default:
				break;
			}
		
			super.handleMessage(msg);
		}
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// GPS, network and offline results store the city. The three error types listed show a
			// toast. Any other type does neither.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
				cityName = location.getCity();// 获取城市
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
				cityName = location.getCity();// 获取城市
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
				cityName = location.getCity();// 获取城市
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				Toast.makeText(OverhaulActivity.this.getBaseContext(), "服务端网络定位失败",
						Toast.LENGTH_LONG).show();
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				Toast.makeText(OverhaulActivity.this.getBaseContext(), "网络不同导致定位失败，请检查网络是否通畅",
						Toast.LENGTH_LONG).show();
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				Toast.makeText(OverhaulActivity.this.getBaseContext(), "无法获取有效定位依据导致定位失败",
						Toast.LENGTH_LONG).show();
			}
			// The client is stopped after every callback, so each error type shows one toast; a tap
			// on the manufacturer row without a fix starts it again. The coordinates and cityName
			// are stored only for GPS, network and offline results.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
			mLocationClient.stop();
		}
	}
}
