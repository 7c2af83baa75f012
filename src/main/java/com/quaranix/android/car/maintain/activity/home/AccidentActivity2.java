/*
 * Runs an accident-repair request screen: the user picks a car, accident type, damaged parts,
 * scene photos and a remark, then either submits at once or first chooses an appointment. Picker
 * screens are opened with startActivityForResult, and their answers come back through
 * onActivityResult, switched on the result code, into fields that SaveOrder later packs into one
 * JSON object. One worker-thread field serves both the first car-list load and the multipart
 * upload. MyHandler receives both outcomes on the main thread, clears that thread and updates the
 * views. A location client runs at start to prefill the accident address.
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
import android.widget.TextView;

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

/**
 * 事故维修办理界面
 *
 */
public class AccidentActivity2 extends BasicActivity implements ICustomNavigation,OnClickListener {

	/**
	 * Set to this activity in onCreate, before the inflaters in AddImage, BindData and
	 * BindManuFacturer use it.
	 */
	private Context context;
	private CustomNavigation mCustomNavigation;
	/**
	 * Shared picker instance: it is cleared and refilled with mItem1 before each photo pick, and
	 * cleared again after a successful submit and in onDestroy.
	 */
	private ImagePicker imagePicker;
	private PromptMessage  mPromptMessage;
	private ImageView mbanner_02;
	
	private TextView mRescueTextView_001,mRescueTextView_008,mRescueTextView_004,mRescueTextView_005,mRescueTextView_006,mBeizhu_text;
	private EditText mEditText_001,mEditText_002;
	private LinearLayout mAddImageLinearLayout,mAddLinearLayout,mAddLinearLayout_003,mAddLinearLayout_004,mAddLinearLayout_005;
	
	/**
	 * Paths of the chosen scene photos, kept in the same order and size as mItem1; each delete
	 * removes the same index from both lists. SaveOrder turns these paths into upload files.
	 */
	private List<String> mpath01=new ArrayList<String>();
	private List<String> mpath02=new ArrayList<String>();	
    /**
     * Scene-photo items handed back to the picker through Set_mSelectedImages, so a new pick
     * starts with the current selection already marked.
     */
    private List<ImageItem> mItem1=new ArrayList<ImageItem>();	
    private List<ImageItem> mItem2=new ArrayList<ImageItem>();	 
    
    
    private Button mSaveButton,mSaveButton2;
    /**
     * Each clickable row gets this activity as its click listener in initView; a row with no case
     * in onClick does nothing when tapped.
     */
    private int [] mLinearLayoutList={R.id.mLinearLayout_001,R.id.mLinearLayout_002,R.id.mLinearLayout_003,R.id.mLinearLayout_004,R.id.mLinearLayout_005,R.id.mLinearLayout_006,R.id.mLinearLayout_007,R.id.mLinearLayout_008};
    /**
     * Selected ids are kept as strings; an empty ids_04 or ids_05 makes both buttons refuse to
     * submit. id_01 is set either by the car picker (result code 1) or by MyHandler when the user
     * has exactly one car.
     */
    private String ids_03="",names_03="",ids_04="",names_04="",ids_05="",names_05="",id_01;
    /**
     * NameS holds the comma-joined damaged-part names built by BindData, and it is what SaveOrder
     * sends as CarDamagePart.
     */
    private String id_07="",NameS="";
    
    //声明LocationClient类对象
	public LocationClient mLocationClient = null;
	//声明定位回调监听器
	public BDLocationListener myListener = new MyLocationListener();

    
    private double latitude=0, longitude=0;//当前经纬度
    /**
     * address is filled by MyLocationListener and copied into the accident-location field; it
     * stays empty when the fix type is an error.
     */
    private String address="",cityName="";
    
    /**
     * Only one background job runs at a time: initLoadData and SaveOrder start a thread only while
     * this is null, and stopThread sets it back to null after MyHandler receives a result.
     */
    private Thread thread;
    private String str_001,str_002,str_008;
    /**
     * Chooses the endpoint name sent in the JSON and, after success, which screen opens next:
     * "accidentform_create" opens the consultation list, anything else opens the order list.
     */
    String request_id="";
    /**
     * Created at field initialisation, so it is bound to the looper of the thread building the
     * activity, which is the main thread.
     */
    private MyHandler mHandler=new MyHandler(this);
	/**
	 * One object reused for every submit; each put replaces the same keys, so a second submit
	 * overwrites rather than adds.
	 */
	private JSONObject jsonObject=new JSONObject();
	/**
	 * Starts empty so the car-number row can call size() before the background load returns; the
	 * loader then replaces the reference.
	 */
	private ArrayList<ListItemModel> list2=new ArrayList<ListItemModel>();
	/**
	 * Car details sent with the form; they are filled from the car picker or from the single car
	 * in list2.
	 */
	private  String  CarVin="",CarModel="",CarNo="",com_names="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident);
		context=AccidentActivity2.this;
		initCustomNavigation();
		// initView comes before initLoadData because the loader shows its spinner through
		// mPromptMessage, which initView creates.
		initView();
		initLoadData();
		//声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
        //初始化定位参数
        initLocation();
        //启动定位
        mLocationClient.start();
	}
	/**
	 * Sets up high-accuracy fixes in bd09ll coordinates with address text included. The 1000 ms
	 * scan span has little effect here because the listener stops the client after its first
	 * callback.
	 */
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		
		/**
		 * 设置定位模式
		 */
		option.setLocationMode(LocationMode.Hight_Accuracy);
		/**
		 * 设置返回经纬度坐标类型，默认gcj02
		 * gcj02：国测局坐标；
		 * bd09ll：百度经纬度坐标；
		 * bd09：百度墨卡托坐标；
		 * 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
		 */
		option.setCoorType("bd09ll");
		/**
		 * 设置发起定位请求的间隔时间为1000ms
		 */
		int span=1000;
		option.setScanSpan(span);
		/**
		 * 设置是否返回地址信息（默认返回地址信息）
		 */
		option.setIsNeedAddress(true);
		
		/**
		 * 设置是否使用gps
		 */
		option.setOpenGps(true);
		/**
		 * 设置是否当gps有效时按照1S/1次频率输出GPS结果
		 */
		option.setLocationNotify(true);
		/**
		 * 设置定位结果是否包含位置语义化结果，可以在BDLocation.getLocationDescribe里得到，
		 * 结果类似于“在北京天安门附近”
		 */
		option.setIsNeedLocationDescribe(true); 
		/**
		 * 设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		 */
		option.setIsNeedLocationPoiList(true); 
		/**
		 * 设置是否在stop的时候杀死这个进程，默认不杀死
		 */
		option.setIgnoreKillProcess(false);
		/**
		 * 设置是否收集Crash信息，默认收集，即参数为false
		 */
		option.SetIgnoreCacheException(false);
		/**
		 * 设置是否需要过滤GPS仿真结果，默认需要，即参数为false
		 */
		option.setEnableSimulateGps(false);
	
		// The options take effect only because onCreate calls this before mLocationClient.start().
		mLocationClient.setLocOption(option);
		
	}
	

	private void initCustomNavigation()
	{
		// Wraps the included navigation-bar view; clicks on it come back through the
		// ICustomNavigation callbacks below.
		mCustomNavigation=new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView(getString(R.string.home_icon_text_05), -1, 16.0F);
	}
	@Override
	protected void onResume() {
		// Keeps the soft keyboard hidden each time the screen returns to the front, not only on
		// first display.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}
	
	private void initView(){
		imagePicker=ImagePicker.getInstance();
		mPromptMessage=new PromptMessage(findViewById(R.id.mPromptMessage));
	
		mbanner_02=(ImageView) findViewById(R.id.mbanner_02);
		// Sizes the banner height from the screen width with a 300:112 width-to-height ratio; on a
		// 1080 px wide screen that gives about 403 px.
		DensityUtils.SetViewHight(mbanner_02,AccidentActivity2.this.getWindowManager(),(double)300/112);
		
		mRescueTextView_001=(TextView) findViewById(R.id.mRescueTextView_001);
		mRescueTextView_008=(TextView) findViewById(R.id.mRescueTextView_008);
	
		mRescueTextView_004=(TextView) findViewById(R.id.mRescueTextView_004);
		mRescueTextView_005=(TextView) findViewById(R.id.mRescueTextView_005);
	
		mRescueTextView_006=(TextView) findViewById(R.id.mRescueTextView_006);
		mEditText_001=(EditText) findViewById(R.id.mEditText_001);
		mEditText_002=(EditText) findViewById(R.id.mEditText_002);
		mAddImageLinearLayout=(LinearLayout) findViewById(R.id.mAddImageLinearLayout);
		mAddLinearLayout=(LinearLayout) findViewById(R.id.mAddLinearLayout);
		
		mAddLinearLayout_003=(LinearLayout) findViewById(R.id.mAddLinearLayout_003);
		mAddLinearLayout_004=(LinearLayout) findViewById(R.id.mAddLinearLayout_004);
		mAddLinearLayout_005=(LinearLayout) findViewById(R.id.mAddLinearLayout_005);
		mBeizhu_text=(TextView) findViewById(R.id.mBeizhu_text);
		mSaveButton=(Button) findViewById(R.id.mSaveButton);
		mSaveButton.setOnClickListener(this);
		
		mSaveButton2=(Button) findViewById(R.id.mSaveButton2);
		// The appointment button starts visible, so both submit paths are always offered.
		mSaveButton2.setVisibility(View.VISIBLE);
		mSaveButton2.setOnClickListener(this);
		
		for (int i = 0; i < mLinearLayoutList.length; i++) {
			LinearLayout m=(LinearLayout) findViewById(mLinearLayoutList[i]);
			m.setOnClickListener(this);
		}
		// Shows the shop name passed in by the caller; the companyName extra must be present,
		// because BindManuFacturer splits it without a null check.
		BindManuFacturer(getIntent().getStringExtra("companyName"));
	}
	@Override
	public void mLeftImageViewClick() {
		AccidentActivity2.this.finish();
	}

	@Override
	public void mRightImageViewClick() {}
	@Override
	public void mRightTextView() {}
	@Override
	public void onClick(View v) {
		// A fresh intent per click; every case sets its own extras and target, and the result of
		// each sub-screen comes back through onActivityResult.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.mLinearLayout_001://选择车牌号
			// The car chooser opens only after the car list has loaded and holds at least one car;
			// otherwise the user is asked to add a car first.
			if(list2!=null&&list2.size()>0){
				intent.putExtra("state",1);
				intent.putExtra("id",id_01);
				intent.setClass(this, ChoiceCarNumberActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else if(list2.size()<=0){ mPromptMessage.ErrorPrompt("请先添加车辆!");}
			break;
		case R.id.mLinearLayout_004://选择事故性质
			intent.putExtra("state", 4);
			intent.putExtra("id",ids_04);
			intent.putExtra("methodName", "accidentform_init");  //获取对应下拉框的接口
			intent.putExtra("jsonKey", "AccidentType");  //获取json数组的key
			intent.setClass(this, ChoiceSGTypeActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mLinearLayout_005://选择损毁部位
			intent.putExtra("state", 5);
			intent.putExtra("ids",ids_05);
			intent.putExtra("methodName", "accidentform_init"); 
			intent.putExtra("jsonKey", "CarDamagePart"); 
			intent.putExtra("title", "车损部位");
			intent.setClass(this, ChoiseMainFaultActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mLinearLayout_006://选择现场图片
			// Sets up the picker for this pick, with 4 passed to the helper, then clears it and
			// seeds it with the current photos so they show as already selected. Request code 100
			// sends the result to the scene-photo branch of onActivityResult.
			ImagePickerUtils.pic_ImagePicker(imagePicker,4);
			imagePicker.clear();
			imagePicker.Set_mSelectedImages(mItem1);
			startActivityForResult(new Intent(AccidentActivity2.this,ImageGridActivity.class), 100);
			break;
		case R.id.mLinearLayout_008://选择备注
			intent.putExtra("state", 8);
			intent.putExtra("title", "备注");
			intent.putExtra("value", mBeizhu_text.getText().toString());
			intent.setClass(this, ModfiyAddCarActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mSaveButton: //点击保存
			// Direct submit: the request id picks the consultation endpoint, and the order-list
			// screen is not opened afterwards.
			request_id="accidentform_create";
			str_001=mRescueTextView_001.getText().toString();  //车牌号码
			str_002=mEditText_001.getText().toString();
			str_008=mBeizhu_text.getText().toString();
			// Checks run in on-screen order and stop at the first gap, so only one error prompt
			// shows at a time.
			if(str_001.equals("")){mPromptMessage.ErrorPrompt("请选择车牌号");return;}
			if(str_002.equals("")){mPromptMessage.ErrorPrompt("请输入当前里程");return;}
			if(ids_04.equals("")){mPromptMessage.ErrorPrompt("请选择事故性质");return;}
			if(ids_05.equals("")){mPromptMessage.ErrorPrompt("请选择车损部位");return;}
			// Direct submit sends no appointment date or type; the appointment button supplies
			// them instead.
			SaveOrder("", "",NameS);
			break;
		case R.id.mSaveButton2: //点击预约
			// Appointment submit: the same checks, but the order is sent only when LastYYActivity
			// returns result code 200 with a date.
			request_id="accidentform_create_1";
			str_001=mRescueTextView_001.getText().toString();  //车牌号码
			str_002=mEditText_001.getText().toString();
			str_008=mBeizhu_text.getText().toString();
			if(str_001.equals("")){mPromptMessage.ErrorPrompt("请选择车牌号");return;}
			if(str_002.equals("")){mPromptMessage.ErrorPrompt("请输入当前里程");return;}
			if(ids_04.equals("")){mPromptMessage.ErrorPrompt("请选择事故性质");return;}
			if(ids_05.equals("")){mPromptMessage.ErrorPrompt("请选择车损部位");return;}
			Intent intent1=new Intent(context,LastYYActivity.class);
			intent1.putExtra("title", "事故维修");
			intent1.putExtra("IsVisitGet",getIntent().getStringExtra("IsVisitGet"));
			startActivityForResult(intent1, 0); 
			break;
		}
	}
	/**
	 * 保存
	 */
	private void SaveOrder(String date,String yyType,String carDamagePart){
		try{
			// Stops a second tap, or a tap while the car list is still loading, from starting
			// another request.
			if(thread!=null){ return; }
			jsonObject.put("request_id", request_id);
			jsonObject.put("userId", UserId);
			jsonObject.put("mobileType", 3);
			jsonObject.put("token", token);
			//申请单信息
			JSONObject form_apply=new JSONObject();
			form_apply.put("UserID", UserId);
			form_apply.put("UserName", UserName);
			form_apply.put("UserTrueName", TrueName);
			form_apply.put("Appointment", date);
			form_apply.put("KmNo", str_002);
			form_apply.put("Remark", str_008);
			form_apply.put("CreateBy", "");
			form_apply.put("CarId", id_01);
			// Photo URLs are left empty in the JSON because the images travel as separate
			// multipart parts in SaveOrderUploadImg.
			form_apply.put("PicUrl", "");
			form_apply.put("YYType", yyType);   //预约类型
			
			form_apply.put("CarNo", CarNo);  //车牌号
			form_apply.put("CarVin", CarVin);  //车架号
			form_apply.put("CarModel", CarModel);  //车型
			jsonObject.put("form_apply", form_apply);
		    //事故相关信息
			JSONObject form_accident=new JSONObject();
			form_accident.put("Address",mEditText_002.getText().toString()); //事故地点
			form_accident.put("AccidentType", ids_04);   //事故性质id
			// The damaged part is sent as comma-joined names (NameS), while ids_05 is used only
			// for the check before saving and for preselection in the picker.
			form_accident.put("CarDamagePart", carDamagePart);
			form_accident.put("ScenePic","");  //现场图片
			jsonObject.put("form_accident", form_accident);
			//4s店相关信息
			JSONArray array=new JSONArray();
				JSONObject form_company_ref=new JSONObject();
				// Shop id and name come straight from the extras this screen was opened with, as a
				// one-element array.
				form_company_ref.put("CompanyId", getIntent().getStringExtra("companyId"));
				form_company_ref.put("CompanyName", getIntent().getStringExtra("companyName"));
				array.put(form_company_ref);
			jsonObject.put("form_company_ref", array);
			
			List<File> _list=new ArrayList<File>();
			for (String path : mpath01) {
				// Empty paths are skipped; each other photo is resized through Bimp and written
				// back out as a File, and a null result is dropped, so the part count can be lower
				// than mpath01.size().
				if(!path.equals("")){
					Bitmap bmp = Bimp.revitionImageSize(path);
		            File f = FileUtils.BitmapToFile(bmp,path,100);  //将bitmap对象转换成file对象
		            if (f != null) { _list.add(f); }
				}
			}
			
			JSONArray config_CarDamageStatus=new JSONArray();
			jsonObject.put("config_CarDamageStatus", config_CarDamageStatus);
			
			// Hands off to the overload that runs the network upload on the worker thread.
			SaveOrder(_list);
		}catch(Exception ex){
			Log.i("mlog", "保存异常：" + ex.getMessage());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("mlog", "resultCode:" + resultCode + "--requestCode:"
				+ requestCode);
		try {
			if (data != null) {
				Log.i("mlog", "resultCode:" + resultCode);
				switch(resultCode){
				case 1://选择车牌号
					id_01=data.getStringExtra("id");
					mRescueTextView_001.setText(data.getStringExtra("value"));
					CarNo=data.getStringExtra("value");
					CarModel=data.getStringExtra("CarModel");
					CarVin=data.getStringExtra("CarVin");
					break;
				case 4://选择事故性质
					ids_04=data.getStringExtra("id");
					mRescueTextView_004.setText(data.getStringExtra("value"));
					break;
				case 5://选择损毁部位
					ids_05=data.getStringExtra("ids");
					names_05=data.getStringExtra("names");
					// Redraws the damaged-part chips and rebuilds NameS; for example names "a,,b"
					// gives NameS "a,b" and two chips.
					BindData(names_05,mAddLinearLayout_005);
					break;
				case 7://选择修理门店
					id_07=data.getStringExtra("ids");
					BindManuFacturer(data.getStringExtra("names"));
					Log.i("mlog", "id_07:"+id_07+"===names"+data.getStringExtra("names"));
					break;
				case 8://选择备注
					// Clears the hint on the remark row so it does not overlap the remark text
					// shown below it.
					mRescueTextView_008.setHint("");
					mBeizhu_text.setVisibility(View.VISIBLE);
					mBeizhu_text.setText(data.getStringExtra("value"));
					break;
				case 200://预约返回
					String date=	data.getStringExtra("date");
					String yyType=data.getStringExtra("f2");
					// Submits with the chosen date and type, which land in form_apply as
					// Appointment and YYType.
					SaveOrder(date,yyType,NameS);
					break;
				}
			}
			// Runs after the switch above, as a separate check, and only for results carrying
			// picked image items.
			if(resultCode == ImagePicker.RESULT_CODE_ITEMS)
			{
				if(data!=null && requestCode==100)
				{
					ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);	
					// An empty or missing selection leaves the current photos unchanged instead of
					// wiping them.
					if(images!=null && images.size()>0){
						mItem1.clear();
						mItem1.addAll(images);
						mpath01.clear();
						for (int i = 0; i < images.size(); i++) {
							mpath01.add(images.get(i).path);
						} 
						// Rebuilds the thumbnail grid from the new path list.
						AddImage(1);	
					}			
				}else if(data!=null && requestCode==101)
				{
					ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
					if(images!=null && images.size()>0){
						mItem2.clear();
						mItem2.addAll(images);
						mpath02.clear();
						for (int i = 0; i < images.size(); i++) {
							mpath02.add(images.get(i).path);
						}
						AddImage(2);
					}
				} else {mPromptMessage.PromptTextView("没有数据");}
		} }catch (Exception ex) {
			Log.i("mlog", "回调异常:" + ex.getMessage());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Draws the photos of one set in rows of up to four thumbnails, each row inflated from
	 * build_photo_item. Within each row the loop index is advanced by hand after slots one to
	 * three, and the for-update moves it past slot four. For example, with 5 photos the first row
	 * takes indices 0 to 3 and the second row takes index 4 only. Each delete icon removes its
	 * index from both parallel lists and redraws the whole set, so the stored positions are always
	 * taken from a fresh draw.
	 */
	@SuppressLint("NewApi") private void AddImage(final int type){
		// Only the scene-photo set has a container here; its old rows are removed first so a
		// redraw does not stack duplicates.
		if(type==1){ mAddImageLinearLayout.removeAllViews(); }
		for (int i = 0; i <(type==1?mpath01.size():mpath02.size()) ; i++) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View  view=inflater.inflate(R.layout.build_photo_item ,null);
			if(i<(type==1?mpath01.size():mpath02.size())){
				final int position=i;
				final String s=type==1?mpath01.get(i):mpath02.get(i);
				ImageView imageView_01 = (ImageView) view.findViewById(R.id.mImageView_01);
				final ImageView deleteView_01 = (ImageView) view.findViewById(R.id.mDelImageView_01);
				// Disk caching is off so a file changed at the same path is not served from a
				// stale cache entry.
				Glide.with(getApplicationContext()).load(s).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_01);
				deleteView_01.setVisibility(View.VISIBLE);
				deleteView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(type==1){
							// Removes from the path list and from the item list at the same index,
							// keeping the two lists aligned for the next pick.
							mpath01.remove(position);
							mItem1.remove(position);
						}else{
							mpath02.remove(position);
							mItem2.remove(position);
						}
						AddImage(type); 
					} });
				
				// Advances to the next photo for the second slot in this row.
				i=i+1;
			}
			if(i<(type==1?mpath01.size():mpath02.size())){
				final int position=i; 
				final String s=type==1?mpath01.get(i):mpath02.get(i);
				ImageView imageView_02 = (ImageView) view.findViewById(R.id.mImageView_02);
				final ImageView deleteView_02 = (ImageView) view.findViewById(R.id.mDelImageView_02);
				Glide.with(getApplicationContext()).load(s).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_02);
				deleteView_02.setVisibility(View.VISIBLE);
				deleteView_02.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(type==1){
							mpath01.remove(position);
							mItem1.remove(position);
						}else{
							mpath02.remove(position);
							mItem2.remove(position);
						}
						AddImage(type);   
					} });
				i=i+1;
			}
			if(i<(type==1?mpath01.size():mpath02.size())){
				final int position=i;
				final  String s=type==1?mpath01.get(i):mpath02.get(i);
				ImageView imageView_03 = (ImageView) view.findViewById(R.id.mImageView_03);
				final ImageView deleteView_03 = (ImageView) view.findViewById(R.id.mDelImageView_03);
				Glide.with(getApplicationContext()).load(s).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_03);
				deleteView_03.setVisibility(View.VISIBLE);
				deleteView_03.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(type==1){
							mpath01.remove(position);
							mItem1.remove(position);
						}else{
							mpath02.remove(position);
							mItem2.remove(position);
						}
						AddImage(type); 
					} });
				i=i+1;
			}
			if(i<(type==1?mpath01.size():mpath02.size())){
				final int position=i; 
				final String s=type==1?mpath01.get(i):mpath02.get(i);
				ImageView imageView_04 = (ImageView) view.findViewById(R.id.mImageView_04);
				final ImageView deleteView_04 = (ImageView) view.findViewById(R.id.mDelImageView_04);
				Glide.with(getApplicationContext()).load(s).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_04);
				deleteView_04.setVisibility(View.VISIBLE);
				deleteView_04.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(type==1){
							mpath01.remove(position);
							mItem1.remove(position);
						}else{
							mpath02.remove(position);
							mItem2.remove(position);
						}
						AddImage(type);  
					} });
			}
			// Only rows of the scene-photo set are attached to a layout.
			if(type==1){
				mAddImageLinearLayout.addView(view);
			} 
		}
		if(type==1){ 
			// Clears the placeholder hint once thumbnails are shown.
			mRescueTextView_006.setHint("");
		}
	}
		
	/**
	 * Splits a comma-joined name string, skips empty parts, shows one chip per name in the given
	 * layout, and rebuilds NameS from the kept names. NameS is reset first, so the result reflects
	 * only this call.
	 */
	private void BindData(String names,LinearLayout mLinearLayout){
		NameS="";
		// Clears old chips so reselection replaces rather than appends.
		mLinearLayout.removeAllViews();
		String[] strArray = names.split(",");
		LayoutInflater inflater = LayoutInflater.from(context);
		for (final String str : strArray) {
			if(!str.equals(""))
			{
				if(NameS.equals(""))
				{
					NameS=str;
				}else{
					NameS=NameS+","+str;
				}
				 // Inflated against a throwaway parent with attach false, so the item's layout
				 // params are applied before addView.
				 View view=inflater.inflate(R.layout.item_car_version ,new LinearLayout(context),false);
				TextView mNameTextView=(TextView) view.findViewById(R.id.mNameTextView);
				mNameTextView.setText(str);
				mLinearLayout.addView(view);
			}
		}
	}
	/**
	 * Shows one chip per non-empty comma-separated shop name; unlike BindData it does not touch
	 * NameS.
	 */
	private void BindManuFacturer(String names){
		mAddLinearLayout.removeAllViews();
		String[] strArray = names.split(",");
		LayoutInflater inflater = LayoutInflater.from(context);
		for (String str : strArray) {
			if(!str.equals(""))
			{
				 View view=inflater.inflate(R.layout.item_car_version ,new LinearLayout(context),false);
				TextView mNameTextView=(TextView) view.findViewById(R.id.mNameTextView);
				mNameTextView.setText(str);
				mAddLinearLayout.addView(view);
			}
		}
	}
	
	
	/**
	 * Starts the upload on a new thread only when no job is running; the worker posts the server
	 * reply, or an empty string on failure, to MyHandler as message 0.
	 */
	private void SaveOrder(final List<File> _list)
	{
		if(thread==null)
		{
			thread=new Thread(new Runnable() {
				@Override
				public void run() {
					String str=SaveOrderUploadImg(_list);
					Message message=new Message();
					message.what=0;
					message.obj=str;
					mHandler.sendMessage(message);
				}
			});
			if(!thread.isAlive()){ thread.start(); }
		}
	}
	
	/**
	 * Posts a multipart/form-data body: one part named form_main holding the JSON text, then one
	 * part per file named PicUrl_1, PicUrl_2 and so on, each labelled a.jpg. It then reads the
	 * whole reply as UTF-8 and returns it trimmed. Any exception is logged and "" is returned,
	 * which MyHandler then fails to parse.
	 */
	private String SaveOrderUploadImg(List<File> _list)
	{
		String result="";
		try{
			String end = "\r\n";
	        String twoHyphens = "--";
	        // The boundary must match the Content-Type header value set below, and each part
	        // starts with "--" plus the boundary.
	        String boundary = "*****"; 
			Log.i("mlog", "uploadFile_001");
			URL url = new URL("https://api.carservice.example/UserApi/InterfaceService");
			HttpURLConnection con = (HttpURLConnection) url.openConnection(); 
			
			 /*允许Input、Output，不使用Cache*/
	        con.setDoInput(true);    
	        con.setDoOutput(true);    
	        // Output must be enabled before getOutputStream is called, and all headers must be set
	        // before the stream is opened.
	        con.setUseCaches(false);    
	        /*设置传送的method=POST*/   
            con.setRequestMethod("POST");   
            /*设置编码格式*/    
            con.setRequestProperty("Accept-Charset", "utf-8");    
            con.setRequestProperty("contentType", "utf-8");    
            /*设置维持长连接*/    
            con.setRequestProperty("Connection", "Keep-Alive");     
            /*设置multipart分隔符*/    
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary); 
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());   
            /*每个input元素，必须有一个content-disposition请求头*/
            ds.writeBytes(twoHyphens + boundary + end);  
            ds.writeBytes("Content-Disposition: form-data; name=\"form_main\"" + end);  
            ds.writeBytes(end);
			// The JSON is written as UTF-8 bytes; writeBytes would keep only the low byte of each
			// char and garble the Chinese text.
			ds.write(String.valueOf(jsonObject).getBytes("UTF-8"));
            ds.writeBytes(end);     
            
            // Numbering starts at 1 and rises only for non-null files, so the part names stay
            // consecutive.
            int i=1;
			for (File file : _list) {
				if(file!=null)
				{
					 int bufferSize=1024;
					 byte[] buffer = new byte[bufferSize];	
		             ds.writeBytes(twoHyphens + boundary + end);
		             ds.writeBytes("Content-Disposition: form-data; name=\"PicUrl_"+i+"\";filename=\"a.jpg\"" + end);
		             ds.writeBytes(end);
		             FileInputStream fStream = new FileInputStream(file);  
		             try{
		             int length = -1;              
		             // Copies the file in 1024-byte chunks until read returns -1; the finally
		             // block closes the file even if the write fails.
		             while ((length = fStream.read(buffer)) != -1) {  
		                 ds.write(buffer, 0, length);  
		             }
		             ds.writeBytes(end);
		             }finally{
		             fStream.close();
		             }
		             i=i+1;
				}
			}
            /*数据结束标志*/
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();   
            ds.close();
            InputStream is=con.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(  is ,"UTF-8"));  
			 int ch;   
			StringBuffer b = new StringBuffer();   
			try{
			// Reads one char at a time into the buffer; the connection is released in the finally
			// block whether or not reading succeeds.
			while ((ch = in.read())!=-1)   {
				b.append((char) ch);
			} 
			}finally{ in.close(); con.disconnect(); }
			result = b.toString().trim();  
             Log.i("mlog","添加车辆result："+result);
		    }catch(Exception e){
              Log.i("mlog","上傳异常："+e.getMessage());
		    }
		return result;
	}
	
	/**
	 * Loads the user's cars on the worker thread behind a loading prompt, then signals MyHandler
	 * with message 1. A load error is only logged; list2 then keeps its previous value and message
	 * 1 is still sent, so the spinner always closes.
	 */
	private void initLoadData(){
		if(thread==null)
		{
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread=new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						list2=DataBase.SearchUserCarList(UserId,token);
					}catch(Exception ex){ Log.i("mlog", "加载用户车牌异常:" + ex.getMessage());}
					mHandler.sendEmptyMessage(1);
				}
			});
			if(!thread.isAlive()){thread.start();}
		}
	}
	/**
	 * Static with a weak reference, so a pending message does not keep a closed activity alive;
	 * messages that arrive after the activity is collected are dropped.
	 */
	static class MyHandler extends Handler{
		WeakReference<AccidentActivity2> mActivity;
		public MyHandler(AccidentActivity2 activity){mActivity=new WeakReference<AccidentActivity2>(activity);}
		@Override
		public void handleMessage(Message msg) {
			final AccidentActivity2 activity = mActivity.get(); 
			if(activity==null){ return; }
			// Each result, success or failure, closes the spinner and frees the thread slot, so
			// the next load or submit can start.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
		switch (msg.what) {
        case 0: /*结果接受*/
        	try {
        		// The worker passes an empty string when the upload throws. Parsing it fails here,
        		// the stack trace is printed and an error prompt is shown.
        		JSONObject jsonObject = new JSONObject(msg.obj.toString());
				// A response_id of "1" counts as success; any other value shows the server's
				// message and keeps the form as it is so the user can retry.
				if(jsonObject.getString("response_id").equals("1"))
				{
					activity.mPromptMessage.LoadingPrompt(true, jsonObject.getString("response_msg"));
					// Clears the shared picker selection before leaving, so the next screen that
					// uses the picker starts empty.
					Bimp.mDrr.clear();
					activity.imagePicker.clear();
					// Waits one second so the success message stays readable before the next
					// screen opens and this one closes.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(activity.request_id.equals("accidentform_create"))
							{
								activity.startActivity(new Intent().setClass(activity, MyConsultationActivity.class));
							}else{
								activity.startActivity(new Intent().setClass(activity, MyOrderActivity.class));
							}
							activity.finish();
							activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					},1000);
					
				}else{
					activity.mPromptMessage.PromptTextView(jsonObject.getString("response_msg"));
				}
        	} catch (Exception e) { e.printStackTrace(); activity.mPromptMessage.ErrorPrompt("提交失败，请重试");}
			break;
		case 1: 
			// Prefills the car only when the user has exactly one; with more, they must choose on
			// the car-number row. The string "null" from the loader is turned into an empty value.
			if(activity.list2.size()==1){
				activity.mRescueTextView_001.setText(activity.list2.get(0).getCardId());
				activity.CarNo=activity.list2.get(0).getCardId().equals("null")?"":activity.list2.get(0).getCardId();
				activity.CarVin=activity.list2.get(0).getCarVin().equals("null")?"":activity.list2.get(0).getCarVin();
				activity.CarModel=activity.list2.get(0).getName().equals("null")?"":activity.list2.get(0).getName();
				activity.id_01=activity.list2.get(0).getId();
				System.out.println("-------------------list2.size()="+activity.list2.size());
			}
			break;
		default:
			break;
        }
		   super.handleMessage(msg);
		}
	}
	/**
	 * Interrupts the worker, drops any posts of it from the handler, and clears the field;
	 * clearing the field is what lets initLoadData and SaveOrder start again.
	 */
	private void stopThread(){
		if(thread!=null){ thread.interrupt(); mHandler.removeCallbacks(thread); thread=null; }
	}
	@Override
	protected void onDestroy() {
		// Releases the shared picker selection and stops location updates so the listener does not
		// write into a destroyed screen.
		imagePicker.clear();
		Bimp.mDrr.clear();
		stopThread();
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.onDestroy();
	}	
	
		/**
		 * Inner (non-static) class so it can write this activity's location fields and the address
		 * box.
		 */
		public class MyLocationListener implements BDLocationListener{
			@Override
			public void onReceiveLocation(BDLocation location) {
					// Coordinates are stored for every callback, while the address and city are
					// copied only for GPS, network and offline fixes; error types leave them
					// unchanged.
					latitude=location.getLatitude();
					longitude=location.getLongitude();
					if (location.getLocType() == BDLocation.TypeGpsLocation)
					{
						address=location.getAddrStr();
						cityName	=location.getCity();
					}else if (location.getLocType() == BDLocation.TypeNetWorkLocation)
					{
						address=location.getAddrStr();
						cityName	=location.getCity();
					}else if(location.getLocType() == BDLocation.TypeOffLineLocation)
					{
						address=location.getAddrStr();
						cityName	=location.getCity();
					}else if (location.getLocType()==BDLocation.TypeServerError)
					{
					}else if (location.getLocType()==BDLocation.TypeNetWorkException)
					{
					}else if (location.getLocType()==BDLocation.TypeCriteriaException)
					{
					}
					// Stops after the first callback, so the address is filled once and later
					// typing in the box is not overwritten.
					mLocationClient.stop();
					// Writes the found address, or "" when the first fix was an error type, into
					// the accident-location field that SaveOrder sends as Address.
					mEditText_002.setText(address);
			}
		}
}
