/*
 * Collects a routine-maintenance order (car, mileage, last-maintenance date, manufacturers,
 * maintenance items, remark and photos) and posts it to the server as one multipart request. Each
 * field is filled by a child screen started with startActivityForResult, and onActivityResult
 * routes the reply by its result code into the matching fields and rows. One shared worker-thread
 * field serves both the car-list load and the upload; MyHandler brings their results back to the
 * main thread and clears that field. The location listener supplies coordinates and city, which
 * the manufacturer chooser needs. Selected image paths live in the static Bimp.mDrr list, kept
 * aligned with the ImagePicker selection.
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
import com.quaranix.android.car.maintain.activity.user.ModfiyTimeActivity;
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

/**
 * @Description:常规维护
 */
 
public class RoutineMaintenanceActivity extends BasicActivity implements ICustomNavigation,OnClickListener{

	/**
	 * Kept for inflating rows and showing toasts from anonymous listeners, where "this" would be
	 * the listener.
	 */
	private Context context;
	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private ImageView mbanner_05;
	private Button mSaveButton,mSaveButton2;
	/**
	 * 001 shows the chosen plate, 013 the last maintenance date, 008 the remark label whose hint
	 * is cleared once a remark exists, 003 and 007 show hints cleared after item or manufacturer
	 * selection, and 006 is the photo hint.
	 */
	private TextView 
		    mRescueTextView_001,mRescueTextView_008,mRescueTextView_003,mBeizhu_text,
		    mRescueTextView_006,mRescueTextView_007,
			mRescueTextView_013;//选择车牌号，选择时间，填写里程，选择上一次维修时间
	private EditText mEditText_001;//填写里程
	/**
	 * initView registers this activity as click listener on each id here; ids with no case in
	 * onClick (002 and 003) reach the default branch and do nothing.
	 */
	private int []mLinearLayoutList =
	{R.id.mLinearLayout_001,
		R.id.mLinearLayout_002,
		R.id.mLinearLayout_003,
		R.id.mLinearLayout_013,
	    R.id.mLinearLayout_007,
		R.id.mLinearLayout_008};//布局数组
	/**
	 * Set by result code 1 or by the single-car auto-select in MyHandler; sent as CarId.
	 */
	private String id_01;//车辆ID
	/**
	 * Comma-separated manufacturer ids from result code 7; while empty, both save buttons stop at
	 * the manufacturer prompt. SaveOrder pairs its parts by index with com_names.
	 */
	private String id_07="";
	public LocationClient mLocationClient = null;
	/**
	 * Non-static inner listener, so it writes this activity's latitude, longitude and cityName
	 * directly.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Replaced on the worker thread by initLoadData and read on the main thread by onClick and
	 * MyHandler case 1.
	 */
	private ArrayList<ListItemModel> list2=new ArrayList<ListItemModel>();//车牌信息	
	/**
	 * Both stay 0 until the first location fix; while both are 0 the manufacturer screen is not
	 * opened.
	 */
	private double latitude=0;//经纬度
	private double longitude=0;
    private String cityName="";//城市名字	
    /**
     * Last maintenance date from result code 4, passed back to ModfiyTimeActivity so it can open
     * on the current value.
     */
    private String birthday="";////选择时间
    /**
     * Updated only when the manufacturer reply holds exactly two ids, otherwise the previous value
     * stays; forwarded to LastYYActivity.
     */
    private String  IsVisitGet="";//是否到访		
	/**
	 * Both initLoadData and SaveOrder(List) start work only while this is null, and MyHandler
	 * nulls it on each message, so a save pressed while the car list is still loading is ignored.
	 */
	private Thread thread;//线程
	private MyHandler mHandler = new MyHandler(this);//消息
	
	/**
	 * Reused across SaveOrder calls; each call overwrites its keys rather than starting from an
	 * empty object.
	 */
	private JSONObject jsonObject=new JSONObject();
	/**
	 * ids/names are comma-separated basic project ids and names; the technician-suggestion radio
	 * sets them to id "1" with the name "技师建议". ids_01/names_01 hold the custom project ids and
	 * names.
	 */
	private String ids = "";
	private String names = "";
	private String ids_01 = "";
	private String names_01 = "";
	/**
	 * Display-only list of every chosen item name from result code 3.
	 */
	private String allnames = "";
	private RadioButton mRadio_button_ad,mRadio_button_diy;
	private   LinearLayout mRadio_group,mAddLinearLayout,mAddSelectLinearLayout,mLinearLayout_006,mAddImageLinearLayout;
	//RadioGroup的父级容器；1；上部；2：添加项；3：图片
	
	private ImagePicker imagePicker;//图片选择器
	
    /**
     * Chosen by the save button pressed; after success MyHandler opens MyConsultationActivity for
     * "maintenance_form_create" and MyOrderActivity otherwise.
     */
    String request_id="";
    /**
     * Captured from the views when a save button is pressed, so later edits do not change an order
     * being built.
     */
    private String str_001 ;//车牌号
	private String str_002 ;//当前里程	       
	private String str_008 ;//备注
	private String str_005 ;//选择时间
	/**
	 * Sent in form_apply; MyHandler turns a literal "null" into "" for the auto-selected car, but
	 * result code 1 stores the extras as received.
	 */
	private String CarVin="";
	private String CarModel="";
	private String CarNo="";
	
	/**
	 * Manufacturer names in the same comma order as id_07.
	 */
	private String  com_names="";
	private boolean flag=false;
	/**
	 * requestWindowFeature has to run before setContentView. initView must precede initLoadData,
	 * which uses the mPromptMessage that initView creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_routine_maintenance);
			context=this;
			initCustomNavigation();
			initView();
			initLoadData();
			
			// The listener is registered and options applied before start so the first callback is
			// not missed.
			mLocationClient = new LocationClient(getApplicationContext());     //百度API提供的定位类，必须声明为全局变量
		    mLocationClient.registerLocationListener(myListener);       //注册定位监听函数
		    initLocation();
		    mLocationClient.start();//定位开始
		    		   		   
	}
		    /*
		     * 初始化百度定位参数
		     * */
		    private void initLocation() {
		    	// Although a 1000 ms scan span is set, MyLocationListener stops the client after
		    	// its first callback, so one fix arrives per start, and start runs only in
		    	// onCreate.
		    	LocationClientOption option = new LocationClientOption();
		    	option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		    	option.setCoorType("bd09ll");        //可选，默认gcj02，返回的定位结果坐标系
		    	int span=1000;
		    	option.setScanSpan(span);        //可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的		
		    	option.setIsNeedAddress(true); //可选，设置是否需要地址信息，默认不需要
		    	option.setOpenGps(true);       //可选，默认false，设置是否使用gps      
		    	option.setLocationNotify(true); //可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
		    	option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		    	option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		    	option.setIgnoreKillProcess(false); //可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死  
		    	option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
		    	option.setEnableSimulateGps(false); //可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		    	mLocationClient.setLocOption(option);
		    }
  //导航	
	private void initCustomNavigation() {
		// Wraps the included navigation view and routes its button clicks to the ICustomNavigation
		// methods below.
		mCustomNavigation=new CustomNavigation(this.findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back,0);//(图片,边框)
		mCustomNavigation.setCustomNavTitleTextView(getString(R.string.home_icon_text_02),-1,16);
	}
	
	
	/**
	 * Unchecks the custom radio when the user came back from the item chooser without choosing
	 * anything, so the radio never shows checked with an empty list.
	 */
	@Override
	protected void onResume() {
		//自定义项目未选中任何内容时取消选中
		if(!mRadio_button_ad.isChecked()&&mRadio_button_diy.isChecked()&&mAddSelectLinearLayout.getChildCount()==0){
			mRadio_button_diy.setChecked(false);
		}
		
		// Keeps the keyboard hidden each time the screen returns, even though the mileage EditText
		// is present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//小键盘默认隐藏
		super.onResume();
	}



	private void initView() {
		// Shared singleton; its selection is cleared in onDestroy and after a successful submit,
		// and it is kept index-aligned with Bimp.mDrr.
		imagePicker=ImagePicker.getInstance();// 相片选择器
		mPromptMessage=new PromptMessage(this.findViewById(R.id.mPromptMessage));
		mbanner_05=(ImageView) findViewById(R.id.mbanner_05);
		// Adjusts the banner height through DensityUtils from the window manager and the constant
		// given.
		DensityUtils.SetViewHight(mbanner_05, getWindowManager(), 2.6785714285714284);
		mRescueTextView_001=(TextView) findViewById(R.id.mRescueTextView_001);
		mRescueTextView_008=(TextView) findViewById(R.id.mRescueTextView_008);
		mRescueTextView_013=(TextView) findViewById(R.id.mRescueTextView_013);
		mEditText_001=(EditText) findViewById(R.id.mEditText_001);
		mBeizhu_text=(TextView) findViewById(R.id.mBeizhu_text);

		//单选组
		mRadio_group=(LinearLayout) findViewById(R.id.mRadio_group);
		mRadio_button_ad=(RadioButton) findViewById(R.id.mRadio_button_ad);
		mRadio_button_diy=(RadioButton) findViewById(R.id.mRadio_button_diy);
		mAddLinearLayout=(LinearLayout) findViewById(R.id.mAddLinearLayout);
		mAddSelectLinearLayout=(LinearLayout) findViewById(R.id.mAddSelectLinearLayout);
		
		
		//选择图片
		mLinearLayout_006=(LinearLayout) findViewById(R.id.mLinearLayout_006);
		mAddImageLinearLayout=(LinearLayout) findViewById(R.id.mAddImageLinearLayout);
		
		// The photo row is wired here, not through mLinearLayoutList, and is handled by onClick
		// with request code 100.
		mLinearLayout_006.setOnClickListener(this);
		mRescueTextView_006=(TextView) findViewById(R.id.mRescueTextView_006);
		//保存
		mSaveButton=(Button) findViewById(R.id.mSaveButton);
		mSaveButton.setOnClickListener(this);
		mSaveButton2=(Button) findViewById(R.id.mSaveButton2);//预约保存
		mSaveButton2.setOnClickListener(this);
		
		
		//选择汽车版本,系别车型
		mRescueTextView_003=(TextView) findViewById(R.id.mRescueTextView_003);
		mRescueTextView_003.setHint("");
		//选择汽车品牌
		mRescueTextView_007=(TextView) findViewById(R.id.mRescueTextView_007);
		//绑定监听事件
		for (int i = 0; i < mLinearLayoutList.length; i++) {
			LinearLayout linearLayout=(LinearLayout) findViewById(mLinearLayoutList[i]);
			linearLayout.setOnClickListener(this);
		}
		
		
		// Checking the technician-suggestion radio replaces any custom choice with the single
		// preset item (ids "1") and shows it as the only row.
		mRadio_button_ad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mRadio_button_ad.isChecked()){
					mRadio_button_diy.setChecked(false);
					ids="1";
					names="技师建议";
					ids_01="";
					names_01="";
					showVersionItem();
				}else{
					Toast.makeText(context, "mRadio_button_ad", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// If the preset was active it is cleared first, so the chooser opens with only custom
		// selections; the chooser answers with result code 3.
		mRadio_button_diy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mRadio_button_diy.isChecked()){
					mRadio_button_ad.setChecked(false);
					if(names.equals("技师建议")){
						ids = "";
						names= "";
						mAddSelectLinearLayout.removeAllViews();
					}
					Intent intent=new Intent();
					// state 3 together with the current ids and names lets the chooser show the
					// present selection.
					intent.putExtra("state", 3);
					intent.putExtra("ids", ids);
					intent.putExtra("ids_01", ids_01);
					intent.putExtra("names", names);
					intent.putExtra("names_01", names_01);
					intent.setClass(RoutineMaintenanceActivity.this, ChoiseRoutineMaintenanceActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					Toast.makeText(context, "mRadio_button_diy", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	/**
	 * 显示已选的养护项目
	 * */
	
	private void showVersionItem() {
		// Clears earlier rows and shows one row holding the whole names string.
		mAddSelectLinearLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(context);
			// A throwaway LinearLayout parent lets the row's layout params resolve while
			// attachToRoot=false keeps it unattached until addView.
			View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context),
					false);
			TextView textView=(TextView) view.findViewById(R.id.mNameTextView);
			textView.setText(names);
			mAddSelectLinearLayout.addView(view);

	}
	
	/**************************************************************
	 * 实现自定义导航栏接口
	 *************************************************************/
	/**
	 * 标题左侧按钮选中,结束当前页面
	 */
	@Override
	public void mLeftImageViewClick() {
	 this.finish();
	}

	@Override
	public void mRightImageViewClick() {
	}

	@Override
	public void mRightTextView() {

	}

	/**
	 * 绑定监听事件
	 */
	@Override
	public void onClick(View v) {
      // One Intent is built per click and filled only by the case that uses it.
      Intent intent=new Intent();
      switch (v.getId()) {
      	//选择车牌号
	case R.id.mLinearLayout_001:
		// Opens the plate chooser only when the loaded car list has entries; state 1 and the
		// current id let it mark the selected car, and it answers with result code 1.
		if (list2!=null&&list2.size()>0) {
			intent.putExtra("state", 1);
			intent.putExtra("id", id_01);
			intent.setClass(this, ChoiceCarNumberActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			if (list2.size()<=0) {
				mPromptMessage.ErrorPrompt("请先添加车辆!");
			}
		}
		break;
		//选择图片
	
                   case R.id.mLinearLayout_006:
                    // Configures the shared picker through ImagePickerUtils with 4, then opens the
                    // grid; onActivityResult accepts images only with request code 100.
                    ImagePickerUtils.pic_ImagePicker(imagePicker,4);
					Intent build_intent = new Intent(this, ImageGridActivity.class);
					startActivityForResult(build_intent, 100);
			break;
			//选择品牌
	case R.id.mLinearLayout_007:
			// The chooser gets the city, coordinates and current ids; with no location fix yet
			// (both 0) it shows an error and stays, though the transition still runs.
			intent.putExtra("state", 7);
			intent.putExtra("cityName", cityName);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("ids", id_07);
			intent.setClass(this, ChooseManuFacturerActivity.class);
			if (latitude==0&&longitude==0) {
				mPromptMessage.ErrorPrompt("定位出现问题，请检查");
			} else {
				startActivityForResult(intent, 0);
			}		
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		break;
     //上一次维修时间
	case R.id.mLinearLayout_013:
		// state 4 plus the current date value; the time screen replies with result code 4.
		Bundle mBundle = new Bundle();
		mBundle.putInt("state", 4);
		mBundle.putString("birthday", birthday);
    	intent.putExtras(mBundle);
		intent.setClass(this, ModfiyTimeActivity.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		break;
     //备注
	case R.id.mLinearLayout_008:
		// state 8 plus the current remark text; the editor replies with result code 8.
		intent.putExtra("state", 8);
		intent.putExtra("title", "备注");
		intent.putExtra("value", mBeizhu_text.getText().toString());
		intent.setClass(this, ModfiyAddCarActivity.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		break;
		// Direct submission: validates, then calls SaveOrder with empty appointment date and type.
		case R.id.mSaveButton:
			//保存
			request_id="maintenance_form_create";
			//给全局变量赋值
			str_001 = mRescueTextView_001.getText().toString();//车牌号
			str_002 = mEditText_001.getText().toString();//当前里程					
			str_008 = mBeizhu_text.getText().toString();//备注
			str_005 = mRescueTextView_013.getText().toString();//选择时间
			// Checks run in order plate, mileage, manufacturer, and only the first failing one is
			// shown.
			if (str_001.equals("")) {
				mPromptMessage.ErrorPrompt("请选择车牌号");
			} else if (str_002.equals("")) {
				mPromptMessage.ErrorPrompt("请输入当前里程");
			} else if (id_07.equals("")) {
				mPromptMessage.ErrorPrompt("请选择厂商");
			}else {
				SaveOrder("","");
			}
			break;
		// Booking path: after the same checks LastYYActivity collects the appointment, replying
		// with result code 200, which calls SaveOrder with its date and f2; request_id is set now
		// so MyHandler later opens the order list.
		case R.id.mSaveButton2:
			//预约保存
			request_id="maintenance_form_create_1";
			//给全局变量赋值
			str_001 = mRescueTextView_001.getText().toString();//车牌号
			str_002 = mEditText_001.getText().toString();//当前里程					
			str_008 = mBeizhu_text.getText().toString();//备注
			str_005 = mRescueTextView_013.getText().toString();//选择时间
			if (str_001.equals("")) {
				mPromptMessage.ErrorPrompt("请选择车牌号");
			} else if (str_002.equals("")) {
				mPromptMessage.ErrorPrompt("请输入当前里程");
			} else if (id_07.equals("")) {
				mPromptMessage.ErrorPrompt("请选择厂商");
			}else {
				Intent intent2 = new Intent(context, LastYYActivity.class);
				intent2.putExtra("title", "常规养护");
				intent2.putExtra("IsVisitGet", IsVisitGet);
				startActivityForResult(intent2,0);
			
			}
			
			
			break;
			
      default:
		break;
	}

	}
	/**
	 * 提交预约
	 * @param date 预约时间字符串
	 */
	private void SaveOrder(String date,String Jhys) {
		try {
			jsonObject.put("request_id", request_id);
			jsonObject.put("userId", UserId);
			jsonObject.put("mobileType", 3);
			jsonObject.put("token", token);
		    JSONObject jsonObect=new JSONObject();	  
		   
			jsonObect.put("UserId", UserId);
			jsonObect.put("UserName", UserName);
			jsonObect.put("UserTrueName", TrueName);
			jsonObect.put("Appointment", date);
			jsonObect.put("KmNo", str_002);//当前里程
			jsonObect.put("Remark", str_008);//备注
			jsonObect.put("CreateBy", "");
			jsonObect.put("CarId", id_01);//车辆ID
			jsonObect.put("PicUrl", "");//图片路径
			jsonObect.put("YYType", Jhys);
			jsonObect.put("CarNo", CarNo);
			jsonObect.put("CarVin", CarVin);
			jsonObect.put("CarModel", CarModel);
			
			jsonObject.put("form_apply", jsonObect);
		  
			JSONObject data_0=null;			
			JSONArray mArray=new JSONArray();			
			// Ids and names are paired by index; if com_names has fewer parts than id_07 the index
			// throws, the catch below logs it and nothing is sent. Empty id parts are skipped,
			// e.g. "12,,15" yields two companies.
			String[] StringID=id_07.split(",");
			String[] StringName=com_names.split(",");
			if (StringID.length>0) {
				for (int i = 0; i < StringID.length; i++) {
					String car_id=StringID[i];
					String name=StringName[i];//得到厂商id与名字；			
					if (!car_id.equals("")) {//确保厂商id不能为空
						data_0=new JSONObject();
						data_0.put("CompanyId", car_id) ;
						data_0.put("CompanyName", name) ;
						mArray.put(data_0);
					}
				}		
			}
			//上传选择的厂商
			jsonObject.put("form_company_ref", mArray);
			//图片处理//////////////////////////
			// 记录图片地址
			List<File> _list = new ArrayList<File>();
			// Each non-empty path is resized with Bimp.revitionImageSize and written out by
			// FileUtils.BitmapToFile; null files are dropped, so the list can be shorter than
			// Bimp.mDrr.
			for (String url : Bimp.mDrr) {
				if (!url.equals("")) {
					Bitmap revitionImageSize = Bimp.revitionImageSize(url);
					File file = FileUtils.BitmapToFile(revitionImageSize, url, 100);
					if (file != null) {
						_list.add(file);
					}

				}

			}		
		    //常规保养上传的建议ID与名字
			JSONObject data_ao;
			// The same array instance is put on every iteration, so the final key holds all
			// entries, e.g. ids "1", names "技师建议" gives [{"ConfigId":"1","ConfigName":"技师建议"}].
			JSONArray mConfig_BasicProject = new JSONArray();
			String[] ConfigBasicProjectIDArray = ids.split(",");
			String[] ConfigBasicProjectNameArray = names.split(",");
			// The isEmpty test is needed because "".split(",") returns one empty element, giving
			// length 1.
			if (ConfigBasicProjectIDArray.length>0&&!ids.isEmpty()) {
				for (int i = 0; i < ConfigBasicProjectIDArray.length; i++) {
					   String car_id=ConfigBasicProjectIDArray[i];
					 if (!car_id.equals("")) {
						 data_ao=new JSONObject();
						 data_ao.put("ConfigId", car_id) ;
						 data_ao.put("ConfigName", ConfigBasicProjectNameArray[i]) ;
						 mConfig_BasicProject.put(data_ao);
						 jsonObject.put("config_BasicProject", mConfig_BasicProject);
					 }
				}				
			}else{	
				// With no basic ids the key becomes an empty string instead of an array, so the
				// previous call's array is not resent.
				if (jsonObject.has("config_BasicProject")) {
					jsonObject.remove("config_BasicProject");
					}
				jsonObject.put("config_BasicProject", "");
			}
			
				
			//自定义的建议
			JSONObject config_ao;
			// Custom projects are built the same way from ids_01 and names_01 under
			// config_LongTimeProject.
			JSONArray mConfig_LongTimeProject = new JSONArray();
			String[] ConfigLongTimeProjectIDArray = ids_01.split(",");
			String[] ConfigLongTimeProjectNameArray = names_01.split(",");
			if (ConfigLongTimeProjectIDArray.length>0&&	!ids_01.isEmpty()) {
				for (int i = 0; i < ConfigLongTimeProjectIDArray.length; i++) {
					           String car_id=ConfigLongTimeProjectIDArray[i];
					   if (!car_id.equals("")) {
					    config_ao=new JSONObject();
					    config_ao.put("ConfigId", car_id) ;
					    config_ao.put("ConfigName", ConfigLongTimeProjectNameArray[i]) ;
						mConfig_LongTimeProject.put(config_ao);
						//取出上传自定义建议
						jsonObject.put("config_LongTimeProject", mConfig_LongTimeProject);
						   }
				}				
			}else{
				if (jsonObject.has("config_LongTimeProject")) {
					jsonObject.remove("config_LongTimeProject");
					}
				jsonObject.put("config_LongTimeProject", "");			 
			}
			// Both lengths count only entries with non-empty ids, so an order with no maintenance
			// item is stopped here with a prompt.
			if (mConfig_BasicProject.length()==0&&mConfig_LongTimeProject.length()==0) {
				mPromptMessage.ErrorPrompt("请选择养护选项");
				return;
			}else {
				// Calls the List overload, which does the network upload on the worker thread.
				SaveOrder(_list);	
			}
		
		} catch (Exception e) {
			Log.i("mlog","保存异常："+e.getMessage());
				 
		}
				
	}
	////////////////////显示选择图片/////////////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("mlog", "resultCode:"+resultCode+"--requestCode:"+requestCode);
		try {
			
			if (data != null) {
				Log.i("mlog", "resultCode:" + resultCode);
				switch (resultCode) {
				case 1:
					// Car chooser reply: id, plate text and car details; the extras are stored as
					// received.
					id_01 = data.getStringExtra("id");
					mRescueTextView_001.setText(data.getStringExtra("value"));
					CarNo=data.getStringExtra("value");
					CarModel= data.getStringExtra("CarModel");
					CarVin= data.getStringExtra("CarVin");
					break;
				// Item chooser reply; the row list is rebuilt from allnames while ids, names,
				// ids_01 and names_01 feed SaveOrder.
				case 3:
					ids = data.getStringExtra("ids");
					names = data.getStringExtra("names");
					ids_01 = data.getStringExtra("ids_01");
					names_01 = data.getStringExtra("names_01");
					allnames = data.getStringExtra("allnames");
					Log.i("mlog","ids:"+ids+"===names:"+names+"===ids_01:"+ids_01+"===names_01:"+names_01);
					
					mAddSelectLinearLayout.removeAllViews();
					// Empty parts are skipped, so an empty or trailing-comma allnames adds no
					// blank rows.
					String[] StringName = allnames.split(",");
					LayoutInflater inflater = LayoutInflater.from(context);
					for (int i = 0; i < StringName.length; i++) {
						String name = StringName[i];
							if (!name.equals("")) {
								View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context),false);
								TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
								textView.setText(name);
								mAddSelectLinearLayout.addView(view);
								}

						}
					mRescueTextView_003.setHint("");
					break;
				case 4:
					// 生日
					birthday = data.getStringExtra("birthday");
					mRescueTextView_013.setText(data.getStringExtra("birthday"));
					break;
				case 7:
					// Manufacturer reply; BindManuFacturer rebuilds rows and toggles the booking
					// button. IsVisitGet is read only for exactly two ids, e.g. "5,9".
					id_07 = data.getStringExtra("ids");
					BindManuFacturer(data.getStringExtra("names"));
					com_names = data.getStringExtra("names");
					if (!data.getStringExtra("names").equals("")) {
						mRescueTextView_007.setHint("");
					}
					if (id_07.split(",").length==2) {
						IsVisitGet = data.getStringExtra("IsVisitGet");
					}
					Log.i("mlog",
							"id_07:" + id_07 + "===names" + data.getStringExtra("names"));

					break;
				case 8:
					// Remark reply: the hint is cleared and the remark text shown.
					mRescueTextView_008.setHint("");
					mBeizhu_text.setVisibility(View.VISIBLE);
					mBeizhu_text.setText(data.getStringExtra("value"));
					break;
				
				// Booking reply from LastYYActivity; request_id was already set by the booking
				// button.
				case 200:
					String date=data.getStringExtra("date");
					String yyType=data.getStringExtra("f2");
					SaveOrder(date,yyType);
					break;
				default:
					break;
				}
			}
		System.out.println("----------1----------resultCode"+resultCode+"data="+(data==null));
			// Picker reply: a non-empty selection replaces Bimp.mDrr entirely and redraws; an
			// empty one leaves earlier paths unchanged; any other request code or null data shows
			// the no-data prompt.
			if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
				System.out.println("-----------2---------resultCode");
				if (data != null && requestCode == 100) {
					ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
					if (images != null && images.size()>0) {
						Bimp.mDrr.clear();
						for (int i = 0; i < images.size(); i++) {
							Bimp.mDrr.add(images.get(i).path);
						}
						AddImage();						
				
						
						
					}
					
				}else {
					mPromptMessage.PromptTextView("没有数据");
				}
			}		
			
		} catch (Exception e) {
			Log.i("mlog","回调异常:"+e.getMessage());
			}
		// The base class still receives every result after local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 添加图片
	 * */
	@SuppressLint("NewApi")
	private void AddImage() {
		mAddImageLinearLayout.removeAllViews(); 
		for (int i = 0; i < Bimp.mDrr.size(); i++) {
			//类似于getLayoutInflater();这里只是一个抽象类而不是其实现类。
			LayoutInflater inflater = LayoutInflater.from(context);
			//第N个item布局，一个item布局上最多可放四套图片
			View view=inflater.inflate(R.layout.build_photo_item, new LinearLayout(context),false);
			if (i<Bimp.mDrr.size()) {		
				///////////////////////////////////////////////
				final String path=Bimp.mDrr.get(i);
				final int position=i;
				ImageView imageView_01=(ImageView)view. findViewById(R.id.mImageView_01);
				ImageView deleteView_01=(ImageView) view.findViewById(R.id.mDelImageView_01);
				//通过图片路径显示图片
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_01);
				deleteView_01.setVisibility(View.VISIBLE);
				deleteView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deleting removes the same position from Bimp.mDrr and from the picker
						// selection, keeping the two lists aligned, and redraws every row so later
						// indices shift down.
						Bimp.mDrr.remove(position);		
						AddImage();
						imagePicker.removeImageItem(position);	
						}
					});///添加监听事件
				// Advances to the next slot of the same row; the fourth slot does not increment
				// because the loop header does.
				i++;//序列加一
			}
			///////////////////////////////////////////////
			if (i<Bimp.mDrr.size()) {		
				final String path=Bimp.mDrr.get(i);
				final int position=i;
				ImageView imageView_01=(ImageView)view. findViewById(R.id.mImageView_02);
				ImageView deleteView_01=(ImageView) view.findViewById(R.id.mDelImageView_02);
				//通过图片路径显示图片
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_01);
				deleteView_01.setVisibility(View.VISIBLE);
				deleteView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bimp.mDrr.remove(position);		
						AddImage();
						imagePicker.removeImageItem(position);	
						}
					});///添加监听事件
				i++;//序列加一
			}
			///////////////////////////////////////////////	
			if (i<Bimp.mDrr.size()) {		
				final String path=Bimp.mDrr.get(i);
				final int position=i;
				ImageView imageView_01=(ImageView)view. findViewById(R.id.mImageView_03);
				ImageView deleteView_01=(ImageView) view.findViewById(R.id.mDelImageView_03);
				//通过图片路径显示图片
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_01);
				deleteView_01.setVisibility(View.VISIBLE);
				deleteView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bimp.mDrr.remove(position);		
						AddImage();
						imagePicker.removeImageItem(position);	
						}
					});///添加监听事件
				i++;//序列加一
			}
			///////////////////////////////////////////////
			if (i<Bimp.mDrr.size()) {		
				final String path=Bimp.mDrr.get(i);
				final int position=i;
				ImageView imageView_01=(ImageView)view. findViewById(R.id.mImageView_04);
				ImageView deleteView_01=(ImageView) view.findViewById(R.id.mDelImageView_04);
				//通过图片路径显示图片
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_01);
				deleteView_01.setVisibility(View.VISIBLE);
				deleteView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bimp.mDrr.remove(position);		
						AddImage();
						imagePicker.removeImageItem(position);	
						}
					});///添加监听事件
				}
			///////////////////////////////////////////////		
			mAddImageLinearLayout.addView(view);
			}	
			// The hint is cleared whenever this runs, even when no photo remains.
			mRescueTextView_006.setHint("");


	}
/**
 * 绑定品牌信息显示
 * 
 * */
	private void BindManuFacturer(String names) {
		mAddLinearLayout.removeAllViews();
		String[] StringName = names.split(",");
		System.out.println("--------------------names="+names+"--------------strArray="+StringName.length);
		if (StringName.length>2) {
			mSaveButton2.setVisibility(View.GONE);
		}else {
			mSaveButton2.setVisibility(View.VISIBLE);
			
		}
		//LayoutInflater作用是将布局xml实例化为view
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < StringName.length; i++) {
			String name = StringName[i];
						
			if (!name.equals("")) {
				View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context),false);
				TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
				textView.setText(name);
				mAddLinearLayout.addView(view);
				}

			}
	}
	
	/**
	 * Starts the upload only when no worker is running; otherwise the call is silently ignored.
	 * The response text goes to MyHandler as what=0.
	 */
	private void SaveOrder(final List<File> _list) {
		if (thread==null) {
			thread=new Thread(new Runnable() {
				@Override
				public void run() {
					System.out.println("---------Save-----------");
					String SaveOrderUploadImg= SaveOrderUploadImg(_list);
					System.out.println("--------------------------------22222"+SaveOrderUploadImg);
					Message message=new Message();
					message.what=0;
					message.obj=SaveOrderUploadImg;
					mHandler.sendMessage(message);
						
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
																
	}
	//图片上传
	private String SaveOrderUploadImg(List<File> _list) {
			String result = "";
			HttpURLConnection con = null;
			DataOutputStream ds = null;
			FileInputStream fStream = null;
			BufferedReader in = null;
			
		try {

		    
			// Multipart parts are separated by "--" plus the boundary, lines end in CRLF, and the
			// body ends with "--boundary--".
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			Log.i("mlog", "uploadFile_001");  
			URL url = new URL("https://api.service.example/UserApi/InterfaceService");
			con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");

			/* 设置字符编码连接参数 */
			con.setRequestProperty("Accept-Charset", "utf-8");
			con.setRequestProperty("contentType", "utf-8");
			con.setRequestProperty("Connection", "Keep-Alive");
			/* 设置文件类型 */
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);

			/* 设置DataOutputStream */
			ds = new DataOutputStream(con.getOutputStream());
			
			ds.writeBytes(twoHyphens+boundary+end);
			ds.writeBytes("Content-Disposition: form-data; " + "name="
					+ "\"" + "form_main" + "\""+end);
			ds.writeBytes(end);
			// writeBytes keeps only the low byte of each char, so the JSON, which may hold Chinese
			// text, is converted with getBytes("UTF-8") instead; the headers written with
			// writeBytes are ASCII.
			ds.write(String.valueOf(jsonObject).getBytes("UTF-8"));
			ds.writeBytes(end);
			
			// k grows only for non-null files, so part names stay consecutive from 1.
			int k = 1;
			for (File file : _list) {
				if (file!=null) {
					/* 设置每次写入1024bytes */
					///////////////////////////////////////////////////
					
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					/* 每个post参数之间的分隔。随意设定，只要不会和其他的字符串重复即可。 */				
					/* 开始往服务器写数据 */
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; " + "name="
							+ "\"" + "PicUrl_" + k + "\";" + "filename=\""
							+ "a.jpg" + "\"" + end);
					ds.writeBytes(end);/* 取得文件的FileInputStream */
					fStream = new FileInputStream(file);
					/* 从文件读取数据到缓冲区 */
					int length = -1;

					/* 将资料写入DataOutputStream中 */
					while ((length = fStream.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
					}
					////////////////////////////////////////////////////
					ds.writeBytes(end);
					// Each file stream is closed after its part; the finally block closes the last
					// reference quietly once more.
					fStream.close();
					k++;
				}
			}

			/* close streams */
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
			ds.close();
			/* 取得Response内容 */
			InputStream is = con.getInputStream();
			int ch;
			in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer b = new StringBuffer();
			while ((ch = in.read()) != -1) {
				b.append((char) ch);
			}
			// An empty or non-JSON result makes MyHandler's JSON parse throw, which shows the
			// network-failure prompt.
			result = b.toString().trim();
			Log.i("mlog","添加车辆result："+result);  
			
		} catch (Exception e) {
			Log.i("mlog","上傳异常："+e.getMessage());
		} finally {
			DataBase.closeQuietly(fStream);
			DataBase.closeQuietly(ds);
			DataBase.closeQuietly(in);
			if (con != null) {
				con.disconnect();
			}
		}

   return result;
			
	}
	
	/*
				 * 加载用户车辆列表
				 */
				private void initLoadData() {
					if (thread==null) {
						mPromptMessage.LoadingPrompt(false,"正在加载");
					thread=	new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									
							        list2 = DataBase.SearchUserCarList(UserId, token);
								} catch (Exception e) {
									Log.i("mlog","加载用户车牌异常:"+e.getMessage());

								}
								mHandler.sendEmptyMessage(1);
							}
						});
						if (!thread.isAlive()) {
							thread.start();
						}
					}
					
				}
				
				/**
				 * Interrupts and forgets the worker so the next load or save can start a fresh
				 * one; called on each handler message and in onDestroy.
				 */
				private void stopThread() {
					if (thread!=null) {
						thread.interrupt();
						mHandler.removeCallbacks(thread);
						thread=null;
					}
				}
				@Override
				protected void onDestroy() {
					imagePicker.clear();
					Bimp.mDrr.clear();
					stopThread();
					mLocationClient.unRegisterLocationListener(myListener);
					mLocationClient.stop();
					super.onDestroy();
				}
	/**
	 * Static with a weak reference so queued messages do not keep a finished activity alive; a
	 * collected activity makes it return early. Each message first closes the loading prompt and
	 * releases the worker thread.
	 */
	static		class MyHandler extends Handler{	

			WeakReference<RoutineMaintenanceActivity> mActivity;

			public MyHandler(RoutineMaintenanceActivity activity) {
			mActivity = new WeakReference<RoutineMaintenanceActivity>(activity);
			}
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
			final RoutineMaintenanceActivity activity = mActivity.get();
			if (activity == null) return;
					activity.mPromptMessage.CloseLoadingRelativeLayout();
					activity.stopThread();
				switch (msg.what) {
				case 0:
					try {
						// A response_id of "1" is success: photos are cleared, the server message
						// shown, and after 1000 ms the consultation list (direct save) or order
						// list (booking) opens and this screen finishes. Any other id shows the
						// server message.
						JSONObject jsonObject=new JSONObject(msg.obj.toString());
						System.out.println("---json1"+jsonObject);
						if (jsonObject.getString("response_id").equals("1")) {
							Bimp.mDrr.clear();
							activity.imagePicker.clear();//要把数据清空，否则一直显示会增加数据
							activity.mPromptMessage.LoadingPrompt(true,jsonObject.getString("response_msg"));
							 //必须查看我的预约才能查看到预约信息
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (activity.request_id.equals("maintenance_form_create")) {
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
						activity.mPromptMessage.ErrorPrompt("提交失败，请检查网络后重试");
					}
					
					break;
				// Auto-selects when exactly one car exists; the plate text shows the raw value
				// while the stored fields turn a literal "null" into "".
				case 1:
					// 只有一辆车时自动选中
					if (activity.list2.size() == 1) {
						activity.mRescueTextView_001.setText(activity.list2.get(0).getCardId());
						activity.CarNo=activity.list2.get(0).getCardId().equals("null")?"":activity.list2.get(0).getCardId();
						activity.CarVin=activity.list2.get(0).getCarVin().equals("null")?"":activity.list2.get(0).getCarVin();
						activity.CarModel=activity.list2.get(0).getName().equals("null")?"":activity.list2.get(0).getName();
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
		public class MyLocationListener implements BDLocationListener {
			/**
			 * City is taken only for GPS, network and offline fixes; server, network and criteria
			 * failures show a toast. The coordinates are assigned on every callback before the
			 * type is checked.
			 */
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Receive Location
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					cityName = location.getCity();
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					cityName = location.getCity();
				} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
					cityName = location.getCity();
				} else if (location.getLocType() == BDLocation.TypeServerError) {
					Toast.makeText(getBaseContext(), "服务端网络定位失败", Toast.LENGTH_LONG).show();
				} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
					Toast.makeText(getBaseContext(), "网络不同导致定位失败，请检查网络是否通畅", Toast.LENGTH_LONG).show();
				} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
					Toast.makeText(getBaseContext(), "无法获取有效定位依据导致定位失败", Toast.LENGTH_LONG).show();
				}
				// Stops after the first callback, so later movement does not update the stored
				// position.
				mLocationClient.stop();
			}

		}

}
