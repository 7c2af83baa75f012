/*
 * Lets the user file a vehicle fault repair request. The user picks a car, enters mileage, chooses
 * main faults, related and voice features, warning lights and a remark, and adds up to four
 * photos, then either submits at once or goes through an appointment screen first. Each choice is
 * made on a child screen started for a result, and onActivityResult stores the returned
 * comma-separated id and name strings in fields and redraws the matching list. SaveOrder turns
 * those fields into one JSON request and hands it, with the photo files, to a worker thread that
 * posts a multipart form. The shared thread field and MyHandler tie background work to the UI: a
 * worker starts only while the field is null, and each handled message closes the loading prompt
 * and clears the field.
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
import android.widget.TextView;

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
import com.quaranix.android.lib.ImageLoader;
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
 * 故障维修
 */
public class FaultActivity2 extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener
{
	/**
	 * Activity context kept for inflating rows, building intents and creating image loaders.
	 */
	private Context						context;
	private CustomNavigation			mCustomNavigation;					//自定义导航条
	private PromptMessage				mPromptMessage;
	private ImagePicker					imagePicker;

	private ImageView					mbanner_03;
	/**
	 * mRescueTextView_001 shows the chosen plate and is read back as the plate on submit;
	 * mRescueTextView_008 holds the remark hint that is cleared once a remark is returned.
	 */
	private TextView					mRescueTextView_001,mRescueTextView_008;
	private EditText					mEditText_001;
	/**
	 * Containers redrawn from selections: _003 main faults (its child count is the "has a main
	 * fault" check), _004 related features, _0051 voice features, _005 warning lights with icons,
	 * mAddLinearLayout company names, mAddImageLinearLayout photo rows.
	 */
	private LinearLayout				mAddImageLinearLayout, mAddLinearLayout, mAddLinearLayout_003, mAddLinearLayout_004, mAddLinearLayout_005, mAddLinearLayout_0051;
	private Button						mSaveButton,mSaveButton2;
	private TextView					mBeizhu_text;

	/**
	 * Click targets registered in initView; each id that has a case in onClick opens one selection
	 * screen.
	 */
	private int[]						mLinearLayoutList	= new int[]{R.id.mLinearLayout_001, R.id.mLinearLayout_002, R.id.mLinearLayout_003, R.id.mLinearLayout_004, R.id.mLinearLayout_005, R.id.mLinearLayout_006, R.id.mLinearLayout_007, R.id.mLinearLayout_008, R.id.mLinearLayout_0051 };

	/**
	 * Selections kept as comma-separated strings paired by position, the i-th id with the i-th
	 * name, e.g. ids_03 "4,9" and names_03 "A,B" give ConfigId 4 named A and 9 named B. id_01 is
	 * the chosen car's id; the main fault screen returns three id/name pairs (03, 031, 032) at
	 * once.
	 */
	private String						id_01, ids_03 = "", ids_031="",ids_032="", names_03 = "",names_031 = "",names_032 = "";
	private String						ids_04 = "", names_04 = "";
	private String						ids_05 = "", names_05 = "";
	private String ids_051 = "", names_051 = "";
	/**
	 * imgs holds icon addresses paired by position with ids_05 and names_05.
	 */
	private String id_07 = "", imgs = "";

	/**
	 * Location client created in onCreate; myListener writes the latitude, longitude, address and
	 * city fields below.
	 */
	public LocationClient				mLocationClient	= null;
	public BDLocationListener			myListener		= new MyLocationListener();
	private double						latitude		= 0.0;
	private double						longitude		= 0.0;
	private String						address			= "";
	private String						cityName		= "";
	/***********************************************************
	 * ------ 上傳圖片 ------
	 ***********************************************************/
	String								request_id		= "";
	/**
	 * Created with this activity at field init; receives what 0 for the submit response and what 1
	 * when the car list has loaded.
	 */
	private MyHandler					mHandler		= new MyHandler(this);
	/**
	 * Single worker slot shared by the car list load and the submission; both start a thread only
	 * when this is null, and MyHandler clears it through stopThread.
	 */
	private Thread						thread;
	/**
	 * Request body built by SaveOrder(String,String) and read by the upload thread; it lives
	 * across submits and each put replaces the earlier value for that key.
	 */
	private JSONObject					jsonObject		= new JSONObject();

	/**
	 * Cars of the current user, filled by initLoadData; empty until then, so the plate chooser
	 * refuses to open before loading ends.
	 */
	private ArrayList<ListItemModel>	list2			= new ArrayList<ListItemModel>();

	/**
	 * Plate, VIN and model of the chosen car, set from the car chooser or auto-filled when the
	 * user has exactly one car; sent in form_apply.
	 */
	private String CarVin="",CarModel="",CarNo="";
	/**
	 * Captured from the views by either submit button just before validation.
	 */
	private String plate, mileage, remark,com_names = "";
	/***********************************************************
	 * ------ 重载 ------
	 ***********************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		//初始化无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fault);

		context = this;
		initCustomNavigation();
		// initView must run before initLoadData, because initLoadData shows its loading prompt on
		// mPromptMessage created there.
		initView();

		initLoadData();

		// Listener and options are set before start() so the first result arrives with these
		// options and reaches myListener.
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		initLocation();
		mLocationClient.start();
	}

	private void initLocation()
	{
		// Asks for high accuracy, bd09ll coordinates, address, description and POI data, repeating
		// every 1000 ms; MyLocationListener stops the client after its first callback, so one
		// result is used.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，设置定位模式，默认高精度
		// LocationMode.Hight_Accuracy：高精度；
		// LocationMode. Battery_Saving：低功耗；
		// LocationMode. Device_Sensors：仅使用设备；

		option.setCoorType("bd09ll");// 可选，设置返回经纬度坐标类型，默认gcj02
		// gcj02：国测局坐标；
		// bd09ll：百度经纬度坐标；
		// bd09：百度墨卡托坐标；
		// 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

		option.setScanSpan(1000);// 可选，设置发起定位请求的间隔，int类型，单位ms
		// 如果设置为0，则代表单次定位，即仅定位一次，默认为0
		// 如果设置非0，需设置1000ms以上才有效

		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息

		option.setOpenGps(true);// 可选，设置是否使用gps
		// 使用高精度和仅用设备两种定位模式的，参数必须设置为true

		option.setLocationNotify(true);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果

		option.setIsNeedLocationDescribe(true);// 可选，设置是否需要位置描述信息

		option.setIsNeedLocationPoiList(true);// 可选，设置是否需要POI结果

		option.setIgnoreKillProcess(false);// 可选，定位SDK内部是一个SERVICE，并放到了独立进程。
		// 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

		option.SetIgnoreCacheException(false);// 可选，设置是否收集Crash信息，默认收集，即参数为false

		option.setEnableSimulateGps(false);// 可选，设置是否需要过滤gps仿真结果，默认需要，即参数为false

		// Options take effect when start() is called in onCreate.
		mLocationClient.setLocOption(option);
	}

	/***
	 * 自定义导航条
	 */
	private void initCustomNavigation()
	{
		// Wraps the navigation bar view with this activity as its callback target; the left back
		// image closes the screen.
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView(getString(R.string.home_icon_text_04), -1, 16.0f);
	}

	@Override
	protected void onResume()
	{
		//控制键盘默认隐藏  
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Applied on every resume so returning from a child screen does not bring up the keyboard
		// for the mileage field.
		super.onResume();
	}

	private void initView()
	{
		// Picker singleton whose selection is cleared after a successful submit and in onDestroy.
		imagePicker = ImagePicker.getInstance();
		mPromptMessage = new PromptMessage(this.findViewById(R.id.mPromptMessage));
		mbanner_03 = (ImageView) this.findViewById(R.id.mbanner_03);
		DensityUtils.SetViewHight(mbanner_03, this.getWindowManager(), 2.6785714285714284285714285714286);
		mRescueTextView_001 = (TextView) this.findViewById(R.id.mRescueTextView_001);
		mRescueTextView_008 = (TextView) this.findViewById(R.id.mRescueTextView_008);
		mEditText_001 = (EditText) this.findViewById(R.id.mEditText_001);

		mAddImageLinearLayout = (LinearLayout) this.findViewById(R.id.mAddImageLinearLayout);

		mAddLinearLayout = (LinearLayout) this.findViewById(R.id.mAddLinearLayout);

		mAddLinearLayout_003 = (LinearLayout) this.findViewById(R.id.mAddLinearLayout_003);
		mAddLinearLayout_004 = (LinearLayout) this.findViewById(R.id.mAddLinearLayout_004);
		mAddLinearLayout_0051 = (LinearLayout) this.findViewById(R.id.mAddLinearLayout_0051);
		mAddLinearLayout_005 = (LinearLayout) this.findViewById(R.id.mAddLinearLayout_005);

		mBeizhu_text = (TextView) this.findViewById(R.id.mBeizhu_text);

		mSaveButton = (Button) this.findViewById(R.id.mSaveButton);
		mSaveButton.setOnClickListener(this);

		mSaveButton2 = (Button) this.findViewById(R.id.mSaveButton2);
		// The appointment button is shown here; both buttons are handled in onClick.
		mSaveButton2.setVisibility(View.VISIBLE);
		mSaveButton2.setOnClickListener(this);

		LinearLayout mLinearLayout = null;
		// Every id in the array must exist in the layout as a LinearLayout, or this loop throws.
		for (int i = 0; i < mLinearLayoutList.length; i++)
		{
			mLinearLayout = (LinearLayout) this.findViewById(mLinearLayoutList[i]);
			mLinearLayout.setOnClickListener(this);
		}
		
		// Company names come from the launching intent and are drawn as rows; the intent must
		// carry "companyName" since split is called on it, and the same extra is sent as
		// CompanyName on submit.
		BindManuFacturer(getIntent().getStringExtra("companyName"));
	}

	/***
	 * 回调
	 */
	@Override
	public void mLeftImageViewClick()
	{
		// Closing the screen leads to onDestroy, which clears the photo picks.
		finish();
	}

	@Override
	public void mRightImageViewClick()
	{
	}

	@Override
	public void mRightTextView()
	{
	}

	@Override
	public void onClick(View arg0)
	{
		// One intent per click; the "state" extra is the number onActivityResult later matches as
		// the result code for that selection.
		Intent intent = new Intent();
		switch (arg0.getId())
		{
			//车牌号
			case R.id.mLinearLayout_001:
				// Opens the car chooser only after at least one car has loaded; the current car id
				// is passed along.
				if (list2 != null&&list2.size()>0)
				{
					intent.putExtra("state", 1);
					intent.putExtra("id", id_01);
					intent.setClass(this, ChoiceCarNumberActivity.class);
					this.startActivityForResult(intent, 0);
					this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				else if(list2.size()<=0){
					mPromptMessage.ErrorPrompt("请先添加车辆!");
				}
				break;
				
			//主要故障
			case R.id.mLinearLayout_003:
				// Sends all three current main fault id lists so the child screen receives the
				// existing choice; its reply comes back as ids/ids01/ids02 with names.
				intent.putExtra("state", 3);
				intent.putExtra("ids", ids_03);
				intent.putExtra("ids01", ids_031);
				intent.putExtra("ids02", ids_032);
				intent.putExtra("methodName", "breakdown_form_init");
				intent.putExtra("title", "主要故障");
				intent.putExtra("jsonKey", "MainFault");
				intent.setClass(this, MainFaultsActivity.class);
				this.startActivityForResult(intent, 0);
				this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
				
				//相关特征
			case R.id.mLinearLayout_004:
				// Related features, voice features and warning lights share
				// ChoiseMainFaultActivity and are told apart by state and jsonKey.
				intent.putExtra("state", 4);
				intent.putExtra("ids", ids_04);
				intent.putExtra("methodName", "breakdown_form_init");
				intent.putExtra("jsonKey", "RelatedFeatures");
				intent.setClass(this, ChoiseMainFaultActivity.class);
				this.startActivityForResult(intent, 0);
				this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
				//语音特征
				case R.id.mLinearLayout_0051:
					intent.putExtra("state", 51);
					intent.putExtra("ids", ids_051);
					intent.putExtra("methodName", "breakdown_form_init");
					intent.putExtra("jsonKey", "VoiceFeatures");
					intent.setClass(this, ChoiseMainFaultActivity.class);
					this.startActivityForResult(intent, 0);
					this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				//故障灯
			case R.id.mLinearLayout_005:
				intent.putExtra("state", 5);
				intent.putExtra("ids", ids_05);
				intent.putExtra("methodName", "breakdown_form_init");
				intent.putExtra("jsonKey", "AlarmLight");
				intent.setClass(this, ChoiseMainFaultActivity.class);
				this.startActivityForResult(intent, 0);
				this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
				
			//上传故障图片
			case R.id.mLinearLayout_006:
				// 4张
				ImagePickerUtils.pic_ImagePicker(imagePicker, 4);
				// Request code 100 is checked in onActivityResult together with
				// ImagePicker.RESULT_CODE_ITEMS.
				startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
				break;
				
				//备注
			case R.id.mLinearLayout_008:
				// The remark editor gets the current remark text so it can be edited; its reply
				// arrives under result code 8.
				intent.putExtra("state", 8);
				intent.putExtra("title", "备注");
				intent.putExtra("value", mBeizhu_text.getText().toString());
				intent.setClass(this, ModfiyAddCarActivity.class);
				this.startActivityForResult(intent, 0);
				this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.mSaveButton:
						// request_id is set first because MyHandler reads it after success;
						// "breakdown_form_create" leads to MyQuestionActivity.
						request_id = "breakdown_form_create";
						
						plate = mRescueTextView_001.getText().toString();//车牌号
						mileage = mEditText_001.getText().toString();//里程数
						remark = mBeizhu_text.getText().toString();//备注
						// Checks run in order plate, mileage, main fault; the first failure shows
						// its prompt and stops.
						if (plate.equals(""))
						{
							mPromptMessage.ErrorPrompt("请选择车牌号");
							return;
						}
						if (mileage.equals(""))
						{
							mPromptMessage.ErrorPrompt("请输入当前里程");
							return;
						}
						// Main fault presence is judged by the rows drawn, not by the id strings.
						if (mAddLinearLayout_003.getChildCount() < 1)
						{
							mPromptMessage.ErrorPrompt("请选择主要故障");
							return;
						}
						// Empty appointment date and type mark a direct submission.
						SaveOrder("","");
				break;

				//预约维修
			case R.id.mSaveButton2:
				// Appointment path; after success this request_id leads to MyOrderActivity.
				request_id = "breakdown_form_create_1";
				
				plate = mRescueTextView_001.getText().toString();//车牌号
				mileage = mEditText_001.getText().toString();//里程数
				remark = mBeizhu_text.getText().toString();//备注
				if (plate.equals(""))
				{
					mPromptMessage.ErrorPrompt("请选择车牌号");
					return;
				}
				if (mileage.equals(""))
				{
					mPromptMessage.ErrorPrompt("请输入当前里程");
					return;
				}
				if (mAddLinearLayout_003.getChildCount() < 1)
				{
					mPromptMessage.ErrorPrompt("请选择主要故障");
					return;
				}
				
				// Nothing is sent here; result code 200 from this screen brings back date and f2,
				// and onActivityResult then calls SaveOrder with the request_id set above.
				Intent intentYY = new Intent(context,LastYYActivity.class);
				intentYY.putExtra("title", "故障维修");
				intentYY.putExtra("IsVisitGet", getIntent().getStringExtra("IsVisitGet"));
				this.startActivityForResult(intentYY, 0);
				break;
		}
	}

	/**
	 * 提交工单
	 */
	private void SaveOrder(String date,String yyType)
	{
		// Builds the full request into jsonObject, then hands it to the upload worker; any
		// exception is only logged, so nothing is sent and no prompt appears.
		try
		{
			// Envelope: request name, user id, mobileType 3 and token.
			jsonObject.put("request_id", request_id);
			jsonObject.put("userId", UserId);
			jsonObject.put("mobileType", 3);
			jsonObject.put("token", token);
			// form_apply carries user, appointment date, mileage, remark and chosen car; PicUrl
			// stays empty because photos travel as separate multipart parts.
			JSONObject form_apply = new JSONObject();
			form_apply.put("UserID", UserId);
			form_apply.put("UserName", UserName);
			form_apply.put("UserTrueName", TrueName);
			form_apply.put("Appointment",date);
			form_apply.put("KmNo", mileage);
			form_apply.put("Remark", remark);
			form_apply.put("CreateBy", "");
			form_apply.put("CarId", id_01);
			form_apply.put("PicUrl", "");
			form_apply.put("YYType", yyType);
			form_apply.put("CarNo", CarNo);//车牌号
			form_apply.put("CarVin", CarVin);//车架号
			form_apply.put("CarModel", CarModel);//车型
			jsonObject.put("form_apply", form_apply);
			JSONArray array = new JSONArray();
			// A one-element array with the company id and name from the launching intent, sent
			// under form_breakdown_reply.
			JSONObject form_company_ref = new JSONObject();
			form_company_ref.put("CompanyId", getIntent().getStringExtra("companyId"));
			form_company_ref.put("CompanyName", getIntent().getStringExtra("companyName"));
			array.put(form_company_ref);
			jsonObject.put("form_breakdown_reply", array);
			//图片
			List<File> _list = new ArrayList<File>();
			// Each non-empty selected path is resized through Bimp and written to a file; null
			// files are dropped, so the list can be shorter than the selection.
			for (String path : Bimp.mDrr)
			{
				if (!path.equals(""))
				{
					Bitmap bm = Bimp.revitionImageSize(path);
					File file = FileUtils.BitmapToFile(bm, path, 100);
					if (file != null)
					{
						_list.add(file);
					}
				}
			}

			//********************主要故障
			JSONObject jsonArray;
			// Merges the three main fault lists into one array in the order 03, 031, 032, pairing
			// each id with the name at the same index.
			if (mAddLinearLayout_003.getChildCount() >= 1)
			{
				JSONArray config_MainFault = new JSONArray();
				// "".split(",") yields one empty element that the check below skips, so an empty
				// list adds nothing; ",4" with names ",B" adds one entry, 4 named B.
				String[] strArray_ids_03 = ids_03.split(",");
				String[] strArray_names_03 = names_03.split(",");

				if (strArray_ids_03.length > 0)
				{
					for (int i = 0; i < strArray_ids_03.length; i++)
					{
						String str = strArray_ids_03[i];
						if (!str.equals(""))
						{
							jsonArray = new JSONObject();
							jsonArray.put("ConfigId", str);
							jsonArray.put("ConfigName", strArray_names_03[i]);
							config_MainFault.put(jsonArray);
						}
					}
				}
				String[] strArray_ids_031 = ids_031.split(",");
				String[] strArray_names_031 = names_031.split(",");

				if (strArray_ids_031.length > 0)
				{
					for (int i = 0; i < strArray_ids_031.length; i++)
					{
						String str = strArray_ids_031[i];
						if (!str.equals(""))
						{
							jsonArray = new JSONObject();
							jsonArray.put("ConfigId", str);
							jsonArray.put("ConfigName", strArray_names_031[i]);
							config_MainFault.put(jsonArray);
						}
					}
				}
				String[] strArray_ids_032 = ids_032.split(",");
				String[] strArray_names_032 = names_032.split(",");

				if (strArray_ids_032.length > 0)
				{
					for (int i = 0; i < strArray_ids_032.length; i++)
					{
						String str = strArray_ids_032[i];
						if (!str.equals(""))
						{
							jsonArray = new JSONObject();
							jsonArray.put("ConfigId", str);
							jsonArray.put("ConfigName", strArray_names_032[i]);
							config_MainFault.put(jsonArray);
						}
					}
				}
				jsonObject.put("config_MainFault", config_MainFault);
			}
			else
			{
				jsonObject.put("config_MainFault", new JSONArray());
			}
			//********************相关特征
			if (!ids_04.equals(""))
			{
				JSONArray config_RelatedFeatures = new JSONArray();
				String[] strArray_ids_04 = ids_04.split(",");
				String[] strArray_names_04 = names_04.split(",");

				if (strArray_ids_04.length > 0)
				{
					for (int i = 0; i < strArray_ids_04.length; i++)
					{
						String str = strArray_ids_04[i];
						if (!str.equals(""))
						{
							jsonArray = new JSONObject();
							jsonArray.put("ConfigId", str);
							jsonArray.put("ConfigName", strArray_names_04[i]);
							config_RelatedFeatures.put(jsonArray);
							jsonObject.put("config_RelatedFeatures", config_RelatedFeatures);
						}
					}
				}
			}
			else
			{
				jsonObject.put("config_RelatedFeatures", new JSONArray());
			}
			
			//********************语音特征
			if (!ids_051.equals(""))
			{
				JSONArray config_VoiceFeatures = new JSONArray();
				String[] strArray_ids_051 = ids_051.split(",");
				String[] strArray_names_051 = names_051.split(",");

				if (strArray_ids_051.length > 0)
				{
					for (int i = 0; i < strArray_ids_051.length; i++)
					{
						String str = strArray_ids_051[i];
						if (!str.equals(""))
						{
							jsonArray = new JSONObject();
							jsonArray.put("ConfigId", str);
							jsonArray.put("ConfigName", strArray_names_051[i]);
							config_VoiceFeatures.put(jsonArray);
							jsonObject.put("config_VoiceFeatures", config_VoiceFeatures);
						}
					}
				}
			}
			else
			{
				jsonObject.put("config_VoiceFeatures", new JSONArray());
			}
			//********************故障灯
			if (mAddLinearLayout_005.getChildCount() >= 1)
			{
				JSONArray config_AlarmLight = new JSONArray();
				String[] strArray_ids_05 = ids_05.split(",");
				String[] strArray_names_05 = names_05.split(",");
				String[] strArray_img = imgs.split(",");

				if (strArray_ids_05.length > 0)
				{
					for (int i = 0; i < strArray_ids_05.length; i++)
					{
						String str = strArray_ids_05[i];
						if (!str.equals(""))
						{
							jsonArray = new JSONObject();
							jsonArray.put("ConfigId", str);
							jsonArray.put("ConfigName", strArray_names_05[i]);
							if (strArray_img.length > i)
							{
								jsonArray.put("CPicUrl", strArray_img[i]);
							}
							else
							{
								jsonArray.put("CPicUrl", "");
							}
							config_AlarmLight.put(jsonArray);
							jsonObject.put("config_AlarmLight", config_AlarmLight);
						}
					}
				}
			}
			else
			{
				jsonObject.put("config_AlarmLight", new JSONArray());
			}
			// Hands the body and files to the worker; the JSON is read from the jsonObject field,
			// not passed.
			SaveOrder(_list);
		}
		catch (Exception e)
		{
			Log.i("mlog", "保存异常：" + e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Dispatch is by resultCode: 1, 3, 4, 51, 5 and 8 match the "state" extras sent in
		// onClick, and 200 comes from the appointment screen.
		Log.i("mlog", "resultCode:" + resultCode + "--requestCode:" + requestCode);
		try
		{
			if (data != null)
			{
				Log.i("mlog", "resultCode:" + resultCode);
				switch (resultCode)
				{
					// A car pick replaces the id, the plate label and the CarNo, CarModel and
					// CarVin fields sent in form_apply.
					case 1:// 车牌号
						id_01 = data.getStringExtra("id");
						mRescueTextView_001.setText(data.getStringExtra("value"));
						CarNo = data.getStringExtra("value");
						CarModel = data.getStringExtra("CarModel");
						CarVin = data.getStringExtra("CarVin");
						break;
					case 3:// 主要故障
						ids_03 = data.getStringExtra("ids");
						names_03 = data.getStringExtra("names");
						
						ids_031 = data.getStringExtra("ids01");
						names_031 = data.getStringExtra("names01");
						
						ids_032 = data.getStringExtra("ids02");
						names_032 = data.getStringExtra("names02");
						
						// The three name strings are joined and drawn as rows; the row count is
						// what both submit buttons check.
						BindData(names_03 + names_031 + names_032, mAddLinearLayout_003);
						break;
					case 4:// 相关特征
						ids_04 = data.getStringExtra("ids");
						names_04 = data.getStringExtra("names");
						BindData(names_04, mAddLinearLayout_004);
						break;
						
					case 51:// 语音特征
						ids_051 = data.getStringExtra("ids");
						names_051 = data.getStringExtra("names");
						BindData(names_051, mAddLinearLayout_0051);
						break;
					case 5:// 故障灯
						ids_05 = data.getStringExtra("ids");
						names_05 = data.getStringExtra("names");
						// imgs is stored before BindDataImg, which reads the field rather than a
						// parameter.
						imgs = data.getStringExtra("imgs");
						BindDataImg(names_05, mAddLinearLayout_005);
						break;
					case 8:// 备注
						// Clears the hint and shows the remark label, whose text is read as the
						// remark on submit.
						mRescueTextView_008.setHint("");
						mBeizhu_text.setVisibility(View.VISIBLE);
						mBeizhu_text.setText(data.getStringExtra("value"));
						break;
						
						case 200://预约维修
							
							String date = data.getStringExtra("date");
							String f2 = data.getStringExtra("f2");
							// Submission for the appointment path happens here, using the
							// request_id set by mSaveButton2.
							SaveOrder(date,f2);
							
							break;
				}
			}
			
			//选择图片
			if (resultCode == ImagePicker.RESULT_CODE_ITEMS)
			{
				if (data != null && requestCode == 100)
				{
					ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
					if (images != null && images.size() > 0)
					{
						Bimp.mDrr.clear();
						for (int i = 0; i < images.size(); i++)
						{
							Bimp.mDrr.add(images.get(i).path);
						}
						AddImage();
					}
				}
				else
				{
					mPromptMessage.PromptTextView("没有数据");
				}
			}
		}
		catch (Exception ex)
		{
			Log.i("mlog", "回调异常:" + ex.getMessage());
		}
		// Called after handling, including when an exception was caught and logged.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/***
	 * 加載圖片
	 */
	@SuppressLint("NewApi")
	private void AddImage()
	{
		mAddImageLinearLayout.removeAllViews();
		// Rebuilds every photo row from Bimp.mDrr; each inflated row has four slots and i advances
		// inside the body, so five images give row one with positions 0–3 and row two with
		// position 4.
		for (int i = 0; i < Bimp.mDrr.size(); i++)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.build_photo_item, new LinearLayout(context), false);
			if (i < Bimp.mDrr.size())
			{
				final int position = i;
					String path = Bimp.mDrr.get(position);
					ImageView imageView_01 = (ImageView) view.findViewById(R.id.mImageView_01);
					ImageView deleteView_01 = (ImageView) view.findViewById(R.id.mDelImageView_01);
					Glide.with(getApplicationContext())
							.load(path)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.into(imageView_01);
					deleteView_01.setVisibility(View.VISIBLE);
					deleteView_01.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Removes the path, redraws with fresh positions, then removes the
							// same index from the picker so both selections stay aligned.
							Bimp.mDrr.remove(position);
							AddImage();
							imagePicker.removeImageItem(position);
						}
					});
				// Moves to the next slot; the fourth slot has no increment because the outer
				// loop's i++ does it.
				i++;
			}

			if (i < Bimp.mDrr.size())
			{
				final int position = i;
					String path = Bimp.mDrr.get(position);
					ImageView imageView_02 = (ImageView) view.findViewById(R.id.mImageView_02);
					ImageView deleteView_02 = (ImageView) view.findViewById(R.id.mDelImageView_02);
					Glide.with(getApplicationContext())
							.load(path)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.into(imageView_02);
					deleteView_02.setVisibility(View.VISIBLE);
					deleteView_02.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Bimp.mDrr.remove(position);
							AddImage();
							imagePicker.removeImageItem(position);
						}
					});
				i++;
			}

			if (i < Bimp.mDrr.size())
			{
				final int position = i;
					String path = Bimp.mDrr.get(position);
					ImageView imageView_03 = (ImageView) view.findViewById(R.id.mImageView_03);
					ImageView deleteView_03 = (ImageView) view.findViewById(R.id.mDelImageView_03);
				Glide.with(getApplicationContext())
						.load(path)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(imageView_03);
				deleteView_03.setVisibility(View.VISIBLE);
					deleteView_03.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Bimp.mDrr.remove(position);
							AddImage();
							imagePicker.removeImageItem(position);
						}
					});
				i++;
			}

			if (i < Bimp.mDrr.size())
			{
				final int position = i;
				String path = Bimp.mDrr.get(position);
				ImageView imageView_04 = (ImageView) view.findViewById(R.id.mImageView_04);
				ImageView deleteView_04 = (ImageView) view.findViewById(R.id.mDelImageView_04);
				Glide.with(getApplicationContext())
						.load(path)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(imageView_04);
				deleteView_04.setVisibility(View.VISIBLE);
					deleteView_04.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Bimp.mDrr.remove(position);
							AddImage();
							imagePicker.removeImageItem(position);
						}
					});
			}
			// The row is added with however many slots were filled.
			mAddImageLinearLayout.addView(view);
		}
	}

	/***
	 * 按逗号分隔的名称绑定列表
	 */
	private void BindData(String names, LinearLayout mLinearLayout)
	{
		// Clears, then adds one row per non-empty comma part: "A,,B" gives rows A and B, "" gives
		// none.
		mLinearLayout.removeAllViews();
		String[] strArray = names.split(",");
		LayoutInflater inflater = LayoutInflater.from(context);
		for (String str : strArray)
		{
			if (!str.equals(""))
			{
				View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
				TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
				textView.setText(str);
				mLinearLayout.addView(view);
			}
		}
	}

	/***
	 * 按逗号分隔的名称和图片绑定列表
	 */
	private void BindDataImg(String names, LinearLayout mLinearLayout)
	{
		// Reads the imgs field, so the caller must set it first.
		mLinearLayout.removeAllViews();
		String[] strArray = names.split(",");
		String[] strArrayImg = imgs.split(",");
		LayoutInflater inflater = LayoutInflater.from(context);
		Log.i("mlog", "strArrayImg.length:" + strArrayImg.length);
		int index = 0;
		for (String str : strArray)
		{
			if (!str.equals(""))
			{
				View view = inflater.inflate(R.layout.item, new LinearLayout(context), false);
				TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
				textView.setText(str);
				ImageView mIconImageView = (ImageView) view.findViewById(R.id.mIconImageView);
				ImageLoader mImageLoader;
				// The icon is shown only when a non-empty address exists at that position; a new
				// ImageLoader is made per row.
				if (strArrayImg.length > index)
				{
					if (!strArrayImg[index].equals(""))
					{	
						mIconImageView.setVisibility(View.VISIBLE);
						mImageLoader = new ImageLoader(context);
						mImageLoader.DisplayImage(strArrayImg[index], mIconImageView, false);
					}
				}
				mLinearLayout.addView(view);
			}
			// index advances for every part, empty ones too, keeping names aligned with imgs:
			// names "A,,B" and imgs "u1,u2,u3" give A→u1 and B→u3.
			index += 1;
		}
	}

	///绑定厂家
	private void BindManuFacturer(String names)
	{
		// Same drawing as BindData but into the company container.
		mAddLinearLayout.removeAllViews();
		String[] strArray = names.split(",");
		LayoutInflater inflater = LayoutInflater.from(context);
		for (String str : strArray)
		{
			if (!str.equals(""))
			{
				View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
				TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
				textView.setText(str);
				mAddLinearLayout.addView(view);
			}
		}
	}
	/****************************************
	 * ------ 上傳圖片 ------
	 ****************************************/

	private void SaveOrder(final List<File> _list)
	{
		// A call made while another worker is held, such as the car list load, does nothing, with
		// no request and no prompt.
		if (thread == null)
		{
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The response text, "" on failure, is posted as what 0 for MyHandler to
					// parse.
					String str = SaveOrderUploadImg(_list);
					Message message = new Message();
					message.what = 0;
					message.obj = str;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) thread.start();
		}
	}

	private String SaveOrderUploadImg(List<File> _list)
	{
		// Stays "" when any step throws; MyHandler then fails to parse it and shows the network
		// prompt.
		String result = "";
		HttpURLConnection con = null;
		try
		{
			// Each part starts with "--" + boundary + CRLF, and the body ends with "--" + boundary
			// + "--".
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			Log.i("mlog","uploadFile_001");
			URL url = new URL("https://api.carmaintain.example/UserApi/InterfaceService");
			con = (HttpURLConnection) url.openConnection();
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
			// The first part, form_main, carries the JSON text as UTF-8 bytes.
			ds.writeBytes("Content-Disposition: form-data; name=\""+"form_main"+"\"" + end);
			ds.writeBytes(end);
			ds.write(String.valueOf(jsonObject).getBytes("UTF-8"));
			ds.writeBytes(end);
			
			// File parts are named PicUrl_1, PicUrl_2 and so on, counting only non-null files, all
			// with filename a.jpg.
			int index = 1;
			for (File file : _list)
			{
				if (file != null)
				{
					/* 设置每次写入1024bytes */
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; name=\""+"PicUrl_"+index+"\";filename=\"" + "a.jpg" + "\"" + end);
					ds.writeBytes(end);
					/* 取得文件的FileInputStream */
					FileInputStream fStream = new FileInputStream(file);//文件的FileInputStream
					int length;
					/* 从文件读取数据至缓冲区 */
					try
					{
						// Copies in 1024-byte chunks; the finally block closes the file stream
						// even if a write fails.
						while ((length = fStream.read(buffer)) != -1)
						{
							/* 将资料写入DataOutputStream中 */
							ds.write(buffer, 0, length);
						}
					}
					finally
					{
						fStream.close();
					}
					ds.writeBytes(end);
					index += 1;
				}
			}
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			/* close streams */
			ds.flush();
			ds.close();
			/* 取得Response内容 */
			InputStream is = con.getInputStream();
			int ch;
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			while ((ch = in.read()) != -1)
			{
				sb.append((char) ch);
			}
			in.close();
			result = sb.toString().trim();
			Log.i("mlog", "添加车辆result：" + result);
		}
		catch (Exception e)
		{
			Log.i("mlog", "上傳异常：" + e.getMessage());
		}
		finally
		{
			// The connection is released on both success and failure.
			if (con != null) con.disconnect();
		}
		return result;
	}

	/***********************************************************
	 * ------ Handler ------
	 ***********************************************************/
	private void initLoadData()
	{
		// Loads the user's cars in the background under a loading prompt; on failure list2 keeps
		// its previous value, and message 1 is always sent so the prompt closes and the slot
		// clears.
		if (thread == null)
		{
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						list2 = DataBase.SearchUserCarList(UserId, token);
					}
					catch (Exception e)
					{
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					mHandler.sendEmptyMessage(1);
				}
			});
			if (!thread.isAlive()) thread.start();
		}
	}

	/**
	 * 停止線程
	 */
	private void stopThread()
	{
		// Interrupts the worker, drops any queued instance of it from the handler and nulls the
		// slot so the next worker can start.
		if (thread != null)
		{
			/*保证子线程结束.防止出现异常*/
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	/***
	 * 销毁
	 */
	@Override
	protected void onDestroy()
	{
		// Picker state and the static path list are cleared so picks do not carry into the next
		// opening; the listener is unregistered before the client stops.
		imagePicker.clear();
		Bimp.mDrr.clear();
		stopThread();
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.onDestroy();
	}

	/***********************************************************
	 * ------ 内部 Handler ------
	 ***********************************************************/
	static class MyHandler extends Handler
	{
		/**
		 * Holds the activity weakly so queued messages do not keep a finished activity alive.
		 */
		WeakReference<FaultActivity2> mActivity;

		public MyHandler(FaultActivity2 activity)
		{
			mActivity = new WeakReference<FaultActivity2>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final FaultActivity2 activity = mActivity.get();
			if (activity == null) return;
			// Every message closes the loading prompt and frees the worker slot before its case
			// runs.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what)
			{
				case 0:
					try
					{
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						// Response id "1" means success: show response_msg, clear picks, then
						// after 1000 ms open the list screen chosen by request_id and finish; any
						// other id shows the server message.
						if (jsonObject.getString("response_id").equals("1"))
						{
							activity.mPromptMessage.LoadingPrompt(true, jsonObject.getString("response_msg"));
							Bimp.mDrr.clear();
							activity.imagePicker.clear();
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									if(activity.request_id.equals("breakdown_form_create")){
										activity.startActivity(new Intent().setClass(activity, MyQuestionActivity.class));
									}else {
										activity.startActivity(new Intent().setClass(activity, MyOrderActivity.class));
									}
									
									activity.finish();
									activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							}, 1000);
						}
						else
						{
							activity.mPromptMessage.PromptTextView(jsonObject.getString("response_msg"));
						}
					}
					catch (Exception e)
					{
						// A parse failure, including the empty result from a failed upload, shows
						// the network prompt.
						e.printStackTrace();
						activity.mPromptMessage.PromptTextView("提交失败，请检查网络");
					}
					break;
				case 1:
					// Auto-selects only when the user has exactly one car; the text "null" becomes
					// "" in the sent fields, while the label shows the raw plate.
					if (activity.list2.size() == 1)
					{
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
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Coordinates are stored on every callback; address and city only for GPS, network or
			// offline fixes, so failures keep the earlier values.
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			if (location.getLocType() == BDLocation.TypeGpsLocation)
			{
				//GPS定位结果，详情请参考类参考中BDLocation类中的常量定义部分
				address = location.getAddrStr();
				cityName = location.getCity();
			}
			else if (location.getLocType() == BDLocation.TypeNetWorkLocation)
			{
				//网络定位结果，网络定位定位成功
				address = location.getAddrStr();
				cityName = location.getCity();
			}
			else if (location.getLocType() == BDLocation.TypeOffLineLocation)
			{
				//离线定位结果，通过requestOfflineLocaiton调用时对应的返回结果
				address = location.getAddrStr();
				cityName = location.getCity();
			}
			else if (location.getLocType() == BDLocation.TypeServerError)
			{
				//服务端网络定位失败
			}
			else if (location.getLocType() == BDLocation.TypeNetWorkException)
			{
				//网络不通导致定位失败，请检查网络是否通畅
			}
			else if (location.getLocType() == BDLocation.TypeCriteriaException)
			{
				//无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机
			}
			// Stops after the first callback of any type, so the 1000 ms repeat yields one result
			// unless the client is restarted.
			mLocationClient.stop();
		}

	}
}
