/*
 * Builds and submits a routine maintenance request. The user picks a car, chooses either a
 * technician-suggested service or a self-defined list of items, and can attach photos and a
 * remark. On create, the user's cars load on a worker thread and a location request starts. Child
 * screens opened with startActivityForResult return their picks through result codes that
 * onActivityResult dispatches on. Both save buttons check the plate and the mileage, then
 * SaveOrder fills the shared jsonObject and a worker thread posts it with the photos as multipart
 * data. MyHandler reads the reply on the main thread, and the single thread field decides whether
 * a new background job may start.
 */
package com.quaranix.android.car.maintain.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class RoutineMaintenanceActivity2 extends BasicActivity implements ICustomNavigation,OnClickListener{
    private CustomNavigation mCustomNavigation;
    private PromptMessage mPromptMessage;
    private Context context;
    private ImageView mbanner_05;
    private TextView mRescueTextView_001,mRescueTextView_003,mRescueTextView_006,mRescueTextView_008,mRescueTextView_013;
    private EditText mEditText_001;
	private Button mSaveButton,mSaveButton2;
	
	/**
	 * Created in onCreate, stopped after the first location callback and again in onDestroy.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Hold the last coordinates from MyLocationListener; they stay 0.0 until a callback arrives.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	private String cityName = "";
	/**
	 * birthday holds the date returned with result code 4 and is sent back when the date screen
	 * reopens; str_001, str_002 and str_008 snapshot plate, mileage and remark at the moment a
	 * save button is pressed.
	 */
	private String birthday = "",str_001 = "",str_002 = "",str_005 = "",str_008 = "";
    /**
     * Set by the save button pressed; it goes into the request JSON and also decides which screen
     * MyHandler opens after a successful submit.
     */
    String request_id = "";
	
	/**
	 * Rows that get this activity as click listener in initView; ids with no case in onClick do
	 * nothing when tapped.
	 */
	private int[] mLinearLayoutList = {R.id.mLinearLayout_001,R.id.mLinearLayout_002,R.id.mLinearLayout_003,R.id.mLinearLayout_013,R.id.mLinearLayout_007,R.id.mLinearLayout_008};  
    private LinearLayout mLinearLayout_006,mAddImageLinearLayout,mAddLinearLayout,mAddSelectLinearLayout,mRadio_group;
	private ImagePicker imagePicker;
	
    private TextView mBeizhu_text;
    
	/**
	 * Created at field initialisation on the main thread, so its messages are handled there.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * One worker slot shared by the car list load and the upload; each only starts a thread while
	 * this is null, and MyHandler clears it through stopThread when a result arrives.
	 */
	private Thread thread;
	/**
	 * Reused for every submit on this screen, so SaveOrder overwrites or resets each key instead
	 * of starting from an empty object.
	 */
	private JSONObject jsonObject=new JSONObject();
	/**
	 * Replaced wholesale by the worker in initLoadData; an empty list blocks the car picker.
	 */
	private ArrayList<ListItemModel> list2=new ArrayList<ListItemModel>();
	/**
	 * id_01 is the chosen car's id, sent as CarId and passed back to the car picker.
	 */
	private String id_01,id_07 = "";
	
    private RadioButton mRadio_button_ad,mRadio_button_diy;
	/**
	 * ids and names are parallel comma-separated lists of basic item ids and names; ids_01 and
	 * names_01 do the same for long-term items; allnames is only used to draw the item tags.
	 */
	private String ids = "",names = "",ids_01 = "",names_01 = "",allnames = "";
    /**
     * Filled either from the car picker result or automatically when the user has exactly one car.
     */
    private String CarVin = "",CarModel = "",CarNo = "",com_names = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routine_maintenance);
		context = this;
		initCustomNavigation();
		// initView has to run before initLoadData, which uses the mPromptMessage created here.
		initView();
		initLoadData();
		mLocationClient = new LocationClient(getApplicationContext());
		// The listener is registered and the options are applied before start, so the first result
		// already uses them.
		mLocationClient.registerLocationListener(myListener);
		initLocation();
		mLocationClient.start();
	}
	
	private void initLocation(){
	    LocationClientOption option = new LocationClientOption();
	    option.setLocationMode(LocationMode.Hight_Accuracy);//设置定位模式为高精度
	    option.setCoorType("bd09ll");//设置返回的定位结果坐标系
	    // Repeat interval of 1000 ms; MyLocationListener stops the client on its first callback,
	    // so the repeats end there.
	    int span=1000;
	    option.setScanSpan(span);//设置发起定位请求的间隔
	    option.setIsNeedAddress(true);//需要地址信息
	    option.setOpenGps(true);//使用gps
	    option.setLocationNotify(true);//GPS有效时输出GPS结果
	    option.setIsNeedLocationDescribe(true);//需要位置语义化结果
	    option.setIsNeedLocationPoiList(true);//需要POI结果
	    option.setIgnoreKillProcess(false);//stop的时候不忽略杀死定位进程
	    option.SetIgnoreCacheException(false);
	    option.setEnableSimulateGps(false);//不接受GPS仿真结果
	    mLocationClient.setLocOption(option);
	}
	
	private void initCustomNavigation(){
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
        mCustomNavigation.setCustomNavTitleTextView(getString(R.string.home_icon_text_02), Color.WHITE, 16);
	}
	
	@Override
	protected void onResume() {
	    // When self-defined is checked but no item tags were added, for example after leaving the
	    // chooser without a result, it is unchecked so neither option looks selected.
	    if(!mRadio_button_ad.isChecked() && mRadio_button_diy.isChecked() && mAddSelectLinearLayout.getChildCount()==0){mRadio_button_diy.setChecked(false);}
	    // Keeps the soft keyboard hidden each time the screen returns to the front.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//当前显示的Activity中的软键盘总是被隐藏;
		super.onResume();
	}
	
	private void initView(){
		imagePicker = ImagePicker.getInstance();
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mbanner_05 = (ImageView) this.findViewById(R.id.mbanner_05);
		DensityUtils.SetViewHight(mbanner_05, this.getWindowManager(), 2.6785714285714284);
						
		mRescueTextView_001 = (TextView) this.findViewById(R.id.mRescueTextView_001);
        mRescueTextView_008 = (TextView) this.findViewById(R.id.mRescueTextView_008);
		mEditText_001 = (EditText) this.findViewById(R.id.mEditText_001);
		
		mRescueTextView_013 = (TextView) this.findViewById(R.id.mRescueTextView_013);
		
		mLinearLayout_006 = (LinearLayout) this.findViewById(R.id.mLinearLayout_006);
		mAddImageLinearLayout = (LinearLayout) this.findViewById(R.id.mAddImageLinearLayout);
		mLinearLayout_006.setOnClickListener(this);
		mRescueTextView_006 = (TextView) this.findViewById(R.id.mRescueTextView_006);
		
		mAddLinearLayout = (LinearLayout) this.findViewById(R.id.mAddLinearLayout);
		mAddSelectLinearLayout = (LinearLayout) this.findViewById(R.id.mAddSelectLinearLayout);
		
		mSaveButton = (Button) this.findViewById(R.id.mSaveButton);
		mSaveButton.setOnClickListener(this);
		mSaveButton2 = (Button) this.findViewById(R.id.mSaveButton2);
		// The second save button, which goes through the appointment screen, is always shown here.
		mSaveButton2.setVisibility(View.VISIBLE);
		mSaveButton2.setOnClickListener(this);
		
		mBeizhu_text = (TextView) this.findViewById(R.id.mBeizhu_text);
		
		mRescueTextView_003 = (TextView) this.findViewById(R.id.mRescueTextView_003);
        mRescueTextView_003.setHint("");
        
        mRadio_group = (LinearLayout) this.findViewById(R.id.mRadio_group);
        mRadio_button_ad = (RadioButton) this.findViewById(R.id.mRadio_button_ad);
        mRadio_button_diy = (RadioButton) this.findViewById(R.id.mRadio_button_diy);
        
		// Wires each row listed in mLinearLayoutList to onClick.
		for(int i = 0;i<mLinearLayoutList.length;i++){
			LinearLayout linearLayout = (LinearLayout) this.findViewById(mLinearLayoutList[i]);
			linearLayout.setOnClickListener(this);
		}	
		// Shows the company from the launching intent; each comma-separated part becomes one tag.
		BindManuFacturer(getIntent().getStringExtra("companyName"));
        
        // The two radio buttons sit in a plain LinearLayout rather than a RadioGroup, so each
        // click handler unchecks the other one by hand.
        mRadio_button_ad.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(mRadio_button_ad.isChecked()){
                    mRadio_button_diy.setChecked(false);
                    // Picking the technician option replaces any item selection with the single id
                    // "1" and clears the long-term lists, so SaveOrder always has one basic item
                    // to send.
                    ids = "1";names = "技师建议";//ConfigId为1代表技师建议
                    ids_01 = "";names_01 = "";//选择技师建议时清空长期项目
                    RV();
                }else{
                    // This branch only shows the button name as a toast.
                    Toast.makeText(context, "mRadio_button_ad", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        mRadio_button_diy.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(mRadio_button_diy.isChecked()){
                    mRadio_button_ad.setChecked(false);
                    // Leaving the technician option drops its placeholder id and tag so the
                    // chooser starts without them; earlier self-defined picks are kept and passed
                    // along.
                    if(names.equals("技师建议")){
                        ids = "";names = "";mAddSelectLinearLayout.removeAllViews();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("state", 3);
                    intent.putExtra("ids", ids);
                    intent.putExtra("ids_01", ids_01);
                    intent.putExtra("names", names);
                    intent.putExtra("names_01", names_01);
                    intent.setClass(RoutineMaintenanceActivity2.this, ChoiseRoutineMaintenanceActivity.class);
                    // The chooser answers with result code 3, handled in onActivityResult.
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//1.f1进入时动画效果，2.被覆盖掉时动画显示的效果
                }else{
                    Toast.makeText(context, "mRadio_button_diy", Toast.LENGTH_SHORT).show();
                }
            }
        });
	}
	
    /**
     * Replaces the item tags with one tag showing names; used for the technician option.
     */
    private void RV(){
        mAddSelectLinearLayout.removeAllViews();//清空
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against a throwaway parent with attachToRoot false gives the item its layout
        // params without attaching it to that parent.
        View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
        TextView textView = (TextView)view.findViewById(R.id.mNameTextView); 
        textView.setText(names);
        mAddSelectLinearLayout.addView(view);//添加显示对应的便签项
    }
	
	/**
	 * The back arrow in the navigation bar closes the screen.
	 */
	public void mLeftImageViewClick() {
		this.finish();
	}

	public void mRightImageViewClick() {
		
	}
	
	public void mRightTextView() {
		
	}

	@Override
	public void onClick(View v) {
	    // One Intent is shared by the cases that open a child screen; each case sets its own class
	    // and extras.
	    Intent intent = new Intent();
		switch (v.getId()) {
        case R.id.mLinearLayout_001://车牌号
            // The car picker only opens when cars were loaded; an empty list shows a prompt to add
            // a car first.
            if (list2!=null&&list2.size()>0) {
                intent.putExtra("state", 1);
                intent.putExtra("id", id_01);
                intent.setClass(RoutineMaintenanceActivity2.this, ChoiceCarNumberActivity.class);//跳转到选择车辆核对
                startActivityForResult(intent, 0);//跳回时需要获取数据
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else{
                if(list2.size()<=0){mPromptMessage.ErrorPrompt("请先添加车辆!");}
            }
            break;
        case R.id.mLinearLayout_003:
            // Opening the item chooser requires one of the two options; with the technician option
            // checked the row does nothing, since that option has a fixed item.
            if(!mRadio_button_ad.isChecked()&&!mRadio_button_diy.isChecked()){mPromptMessage.ErrorPrompt("请先选择“技师建议”或“自己定义”");}else{
                if(!mRadio_button_ad.isChecked()){
                    intent.putExtra("state", 3);
                    intent.putExtra("ids", ids);
                    intent.putExtra("ids_01", ids_01);
                    intent.putExtra("names", names);
                    intent.putExtra("names_01", names_01);
                    intent.setClass(RoutineMaintenanceActivity2.this, ChoiseRoutineMaintenanceActivity.class);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//1.f1进入时动画效果，2.被覆盖掉时动画显示的效果
                }
            }
            break;
        case R.id.mLinearLayout_006://照片
            // Configures the shared picker, then opens its grid with request code 100, which
            // onActivityResult matches.
            ImagePickerUtils.pic_ImagePicker(imagePicker,4);
            Intent intent4 = new Intent(this, ImageGridActivity.class);
            startActivityForResult(intent4,100);
            break;
        case R.id.mLinearLayout_008://备注
            // State 8 opens the remark editor with the current text; it answers with result code
            // 8.
            intent.putExtra("state", 8);
            intent.putExtra("title", "备注");
            intent.putExtra("value", mBeizhu_text.getText().toString());
            intent.setClass(RoutineMaintenanceActivity2.this, ModfiyAddCarActivity.class);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//1.f1进入时动画效果，2.被覆盖掉时动画显示的效果
            break;
        case R.id.mSaveButton:
            // The direct save sends no appointment date or type; on success MyHandler opens
            // MyConsultationActivity because of this request_id.
            request_id = "maintenance_form_create";
            str_001 = mRescueTextView_001.getText().toString();
            str_002 = mEditText_001.getText().toString();
            str_008 = mBeizhu_text.getText().toString();
            // The plate is checked before the mileage, so only the first missing field is
            // reported.
            if(str_001.equals("")){mPromptMessage.ErrorPrompt("请选择车牌号");}else{
                if(str_002.equals("")){mPromptMessage.ErrorPrompt("请输入当前里程");}else{
                        SaveOrder("","");
                }
            }
            break;
        case R.id.mSaveButton2:
            // The appointment save opens LastYYActivity first; its result code 200 calls SaveOrder
            // with the date and type, and success then leads to MyOrderActivity.
            request_id = "maintenance_form_create_1";
            str_001 = mRescueTextView_001.getText().toString();
            str_002 = mEditText_001.getText().toString();
            str_008 = mBeizhu_text.getText().toString();
            if(str_001.equals("")){mPromptMessage.ErrorPrompt("请选择车牌号");}else{
                if(str_002.equals("")){mPromptMessage.ErrorPrompt("请输入当前里程");}else{
                    Intent intent2 = new Intent(context, LastYYActivity.class);
                    intent2.putExtra("title", "常规养护");
                    intent2.putExtra("IsVisitGet", getIntent().getStringExtra("IsVisitGet"));
                    startActivityForResult(intent2,0);
                }
            }
            break;
        case R.id.mLinearLayout_013:
            // Sends the current date to the time screen, which answers with result code 4.
            Bundle bundle = new Bundle();
            bundle.putInt("state", 4);
            bundle.putString("birthday", birthday);//要传递的值
            intent.putExtras(bundle); 
            intent.setClass(RoutineMaintenanceActivity2.this, ModfiyTimeActivity.class);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//1.f1进入时动画效果，2.被覆盖掉时动画显示的效果
            break;
        }
	}
	
	/**
	 * Fills jsonObject with the header fields, the form_apply block, the company from the intent
	 * extras and the two item arrays, and converts the picked photos to files. The upload only
	 * starts if at least one item array is non-empty. UserId, UserName, TrueName and token are
	 * used here but not declared in this class.
	 */
	private void SaveOrder(String date,String yyType){
        try {
            jsonObject.put("request_id",request_id);
            jsonObject.put("userId",UserId);
            jsonObject.put("mobileType", 3);
            jsonObject.put("token",token);
            
            JSONObject form_apply=new JSONObject();
            form_apply.put("UserID",UserId );
            form_apply.put("UserName", UserName);
            form_apply.put("UserTrueName", TrueName);
            form_apply.put("Appointment", date);
            form_apply.put("KmNo", str_002);
            form_apply.put("Remark", str_008);
            form_apply.put("CreateBy", "");
            form_apply.put("CarId", id_01);
            form_apply.put("PicUrl", "");
            form_apply.put("YYType", yyType);
            form_apply.put("CarNo",CarNo);
            form_apply.put("CarVin",CarVin);
            form_apply.put("CarModel", CarModel);
            jsonObject.put("form_apply", form_apply);
            
            JSONArray array=new JSONArray();
            JSONObject form_company_ref =new   JSONObject();
            // Company id and name come from the launching intent, as one entry in a JSON array.
            form_company_ref.put("CompanyId",getIntent().getStringExtra("companyId"));
            form_company_ref.put("CompanyName", getIntent().getStringExtra("companyName"));
            array.put(form_company_ref);
            jsonObject.put("form_company_ref", array);
            
            //图片上传
            List<File> _list = new ArrayList<File>();
            // Every non-empty path in Bimp.mDrr goes through Bimp.revitionImageSize and
            // FileUtils.BitmapToFile; paths that give a null file are left out of the upload.
            for (String path : Bimp.mDrr) {
                if (!path.equals("")) {
                    Bitmap bm = Bimp.revitionImageSize(path);
                    File file = FileUtils.BitmapToFile(bm, path, 100);
                    if (file != null) {
                        _list.add(file);
                    }
                }
            }
            
            JSONArray array_news_ref=new JSONArray();
            // ids and names are split in parallel and index i of one pairs with index i of the
            // other. For example, "3,7" with "Oil,Filter" gives two entries: ConfigId "3" with
            // "Oil", and "7" with "Filter". names needs at least as many parts as ids; otherwise
            // the exception lands in the outer catch and is only logged.
            String[] strArray_ids = ids.split(",");  
            String[] strArray_names = names.split(",");
            // "".split(",") returns one empty element, so the length test alone cannot detect an
            // empty selection; the isEmpty check does.
            if(strArray_ids.length > 0 && !ids.isEmpty()){
                for(int i=0;i<strArray_ids.length;i++){
                    String str = strArray_ids[i];
                    if(!str.equals("")){
                        JSONObject jsonArray=new JSONObject();
                        jsonArray.put("ConfigId",str );
                        jsonArray.put("ConfigName", strArray_names[i]);
                        array_news_ref.put(jsonArray);
                        // Putting the same array inside the loop leaves the key holding the
                        // complete array when the loop ends.
                        jsonObject.put("config_BasicProject", array_news_ref);
                    }
                }
            }else{
                // With no selection the key becomes an empty string, so an array left in the
                // shared object by an earlier attempt is not sent again.
                if (jsonObject.has("config_BasicProject")) {//判断有没有包含相应的Key
                    jsonObject.remove("config_BasicProject");//移除相应的key
                }
                jsonObject.put("config_BasicProject", "");//未选择时置为空
            }
            
            JSONArray array_news_ref_01=new JSONArray();
            String[] strArray_ids_01 = ids_01.split(",");  
            String[] strArray_names_01 = names_01.split(",");
            // Same pairing as above for the long-term items in ids_01 and names_01.
            if(strArray_ids_01.length > 0 && !ids_01.isEmpty()){
                for(int i=0;i<strArray_ids_01.length;i++){
                    String str = strArray_ids_01[i];
                    if(!str.equals("")){
                        JSONObject jsonArray=new JSONObject();
                        jsonArray.put("ConfigId",str );
                        jsonArray.put("ConfigName", strArray_names_01[i]);
                        array_news_ref_01.put(jsonArray);
                        jsonObject.put("config_LongTimeProject", array_news_ref_01);
                    }
                }
            }else{
                if (jsonObject.has("config_LongTimeProject")) {//判断有没有包含相应的Key
                    jsonObject.remove("config_LongTimeProject");//移除相应的key
                }
                jsonObject.put("config_LongTimeProject", "");//未选择时置为空
            }

            // The technician option always passes this check because it sets ids to "1".
            if(array_news_ref.length()==0 && array_news_ref_01.length()==0){
                mPromptMessage.ErrorPrompt("请选择养护选项");
            }else{
                // This overload takes the file list and starts the upload thread.
                SaveOrder(_list);
            }
        } catch (Exception e) {
            Log.i("mlog", "保存异常：" + e.getMessage());
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Log.i("mlog", "resultCode:"+resultCode+"--requestCode:"+requestCode);
	    try {
	        if(data != null){
	            Log.i("mlog", "resultCode:"+resultCode);
	            switch(resultCode){
	                case 1://车辆
	                    // "value" is both the plate shown on screen and the CarNo sent to the
	                    // server.
	                    id_01 = data.getStringExtra("id");
	                    mRescueTextView_001.setText(data.getStringExtra("value"));//车辆的名称返回并显示出来
	                    CarNo = data.getStringExtra("value");
	                    CarModel = data.getStringExtra("CarModel");
	                    CarVin = data.getStringExtra("CarVin");
	                    break;
	                case 4://时间
	                    birthday = data.getStringExtra("birthday");
	                    mRescueTextView_013.setText(data.getStringExtra("birthday"));//日期的名称返回并显示出来
	                    break;
	                case 8://备注
	                    // Clears the row hint and reveals the remark text view with the returned
	                    // text.
	                    mRescueTextView_008.setHint("");
	                    mBeizhu_text.setVisibility(View.VISIBLE);
	                    mBeizhu_text.setText(data.getStringExtra("value"));//备注返回并显示出来
	                    break;
	                case 200:
                        // The appointment screen returns the date and "f2" as the type; submitting
                        // uses the request_id set by the second save button.
                        String date = data.getStringExtra("date");
                        String yyType = data.getStringExtra("f2");
                        SaveOrder(date,yyType);
	                    break;
	                case 3:
	                    // Stores the chooser's lists and redraws the tags from allnames. Empty
	                    // parts are skipped, so "A,,B" gives two tags; a null allnames throws in
	                    // split and is only logged by the catch below.
	                    ids = data.getStringExtra("ids");
	                    names = data.getStringExtra("names");                 
	                    ids_01 = data.getStringExtra("ids_01");
	                    names_01 = data.getStringExtra("names_01");
	                    allnames = data.getStringExtra("allnames");
	                    Log.i("mlog", "ids:"+ids+"===names:"+names+"===ids_01:"+ids_01+"===names_01:"+names_01);
	                    mAddSelectLinearLayout.removeAllViews();
	                    String[] strArray = allnames.split(",");  
	                    LayoutInflater inflater = LayoutInflater.from(context);
	                    for(int i=0;i < strArray.length ;i++){
	                        if(!strArray[i].equals("")){
	                            View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
	                            TextView textView = (TextView)view.findViewById(R.id.mNameTextView); 
	                            textView.setText(strArray[i]);
	                            mAddSelectLinearLayout.addView(view);//添加显示对应的便签项
	                        }
	                    }
	                    mRescueTextView_003.setHint("");
	                    break;
	                default:
	                    break;
	             }
	        }
	        
            // Photo results are checked after the switch because they use ImagePicker's own result
            // code; a picker result with any request code other than 100 only shows a "no data"
            // prompt.
            if(resultCode == ImagePicker.RESULT_CODE_ITEMS){
                if(data !=null && requestCode == 100){
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    if(images!=null && images.size()>0){
                        // Replaces Bimp.mDrr instead of appending, so it always mirrors the latest
                        // selection.
                        Bimp.mDrr.clear();
                        for (int i = 0; i < images.size(); i++) {
                            Bimp.mDrr.add(images.get(i).path);
                        }
                        AddImage();//添加显示对应的便签项
                    }
                }else{
                    mPromptMessage.PromptTextView("没有数据");
                }
            }
	    } catch (Exception e) {
	        Log.i("mlog", "回调异常:"+e.getMessage());
	    }
	    // super runs after the handling, including when the handling threw.
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("NewApi")
    private void AddImage(){
        mAddImageLinearLayout.removeAllViews();//清空
        for(int i = 0;i<Bimp.mDrr.size();i++){
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.build_photo_item, new LinearLayout(context), false);
            // Only filled slots get an image and a visible delete icon; the others keep their
            // layout defaults.
            ImageView imageView_01 = null;ImageView deleteView_01 = null;
            ImageView imageView_02 = null;ImageView deleteView_02 = null;
            ImageView imageView_03 = null;ImageView deleteView_03 = null;
            ImageView imageView_04 = null;ImageView deleteView_04 = null;
                if(i<Bimp.mDrr.size()){
                    final String path = Bimp.mDrr.get(i);
                    final int position = i;
	                imageView_01 = (ImageView)view.findViewById(R.id.mImageView_01); 
	                deleteView_01 = (ImageView)view.findViewById(R.id.mDelImageView_01);
	                // DiskCacheStrategy.NONE keeps Glide from writing these local files to its
	                // disk cache.
	                Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_01);//显示图片
	                deleteView_01.setVisibility(View.VISIBLE);
	                deleteView_01.setOnClickListener(new OnClickListener() {
	                    public void onClick(View v) {
	                        // Deleting removes the path at the captured index, redraws every row
	                        // so the following indices shift down, and asks the picker to drop its
	                        // item at the same index.
	                        Bimp.mDrr.remove(position);
	                        AddImage();
	                        imagePicker.removeImageItem(position);
	                    }
	                });
                }i++;
                if(i<Bimp.mDrr.size()){
                    final String path = Bimp.mDrr.get(i);
                    final int position = i;
	                imageView_02 = (ImageView)view.findViewById(R.id.mImageView_02); 
	                deleteView_02 = (ImageView)view.findViewById(R.id.mDelImageView_02);
	                Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_02);//显示图片
	                deleteView_02.setVisibility(View.VISIBLE);
	                deleteView_02.setOnClickListener(new OnClickListener() {
	                    public void onClick(View v) {
	                        Bimp.mDrr.remove(position);
	                        AddImage();
	                        imagePicker.removeImageItem(position);
	                    }
	                });
                }i++;
                if(i<Bimp.mDrr.size()){
                    final String path = Bimp.mDrr.get(i);
                    final int position = i;
	                imageView_03 = (ImageView)view.findViewById(R.id.mImageView_03); 
	                deleteView_03 = (ImageView)view.findViewById(R.id.mDelImageView_03);
	                Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_03);//显示图片
	                deleteView_03.setVisibility(View.VISIBLE);
	                deleteView_03.setOnClickListener(new OnClickListener() {
	                    public void onClick(View v) {
	                        Bimp.mDrr.remove(position);
	                        AddImage();
	                        imagePicker.removeImageItem(position);
	                    }
	                });
                }i++;
                if(i<Bimp.mDrr.size()){
                    final String path = Bimp.mDrr.get(i);
                    final int position = i;
	                imageView_04 = (ImageView)view.findViewById(R.id.mImageView_04); 
	                deleteView_04 = (ImageView)view.findViewById(R.id.mDelImageView_04);
	                Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_04);//显示图片
	                deleteView_04.setVisibility(View.VISIBLE);
	                deleteView_04.setOnClickListener(new OnClickListener() {
	                    public void onClick(View v) {
	                        Bimp.mDrr.remove(position);
	                        AddImage();
	                        imagePicker.removeImageItem(position);
	                    }
	                });
                }
            mAddImageLinearLayout.addView(view);//添加显示对应的便签项
        }mRescueTextView_006.setHint("");
    }
	
	/**
	 * The parameter shadows the names field; it only feeds the company tags.
	 */
	private void BindManuFacturer(String names) {
        mAddLinearLayout.removeAllViews();//清空
        String[] strArray = names.split(",");  
        LayoutInflater inflater = LayoutInflater.from(context);
        for(String str : strArray){
            if(!str.equals("")){
                View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
                TextView textView = (TextView)view.findViewById(R.id.mNameTextView); 
                textView.setText(str);
                mAddLinearLayout.addView(view);//添加显示对应的便签项
            }
        }
    }
	
//***********用于文件上传start********************************************************************************************  
    private void SaveOrder(final List<File> _list) {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("---------Save-----------");
                    String str = SaveOrderUploadImg(_list);
                    System.out.println("--------------------------------22222" + str);
                    Message message = new Message();
                    message.what = 0;
                    message.obj = str;
                    // The reply text, possibly empty on failure, goes to MyHandler as what 0.
                    mHandler.sendMessage(message); //用Message把结果返回到主线程
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }
        
    /**
     * Writes a multipart body by hand: one form_main part with the JSON, then one part per file
     * named PicUrl_1, PicUrl_2 and so on, each with filename "a.jpg", then the closing marker.
     * Returns the trimmed reply, or an empty string when anything throws.
     */
    private String SaveOrderUploadImg(List<File> _list) {
        String result = "";
        try {
            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            Log.i("mlog","uploadFile_001");
            // Both save variants post to this one endpoint; the request_id in the JSON tells them
            // apart.
            URL url=new URL("https://api.carcare.example/UserApi/InterfaceService");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Accept-Charset", "utf-8");
            con.setRequestProperty("contentType", "utf-8");
            con.setRequestProperty("Connection", "Keep-Alive");
            // The boundary named here has to match the markers written into the body below.
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);//multipart/form-data类型可以上传文件和更多附加数据
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            try {
            
            ds.writeBytes(twoHyphens + boundary + end);//固有的一个标记
            ds.writeBytes("Content-Disposition: form-data; name=\"form_main\"" + end);
            // writeBytes keeps only the low byte of each char, which is fine for the ASCII header
            // lines; the JSON goes through getBytes("UTF-8") so non-ASCII text survives.
            ds.writeBytes(end);ds.write(String.valueOf(jsonObject).getBytes("UTF-8"));
            ds.writeBytes(end);
            
            // Counts only the files actually written, so the part names stay numbered 1, 2, 3
            // without gaps.
            int i = 1;
            for (File file : _list) {
                if (file != null) {
                    String fileName = "a.jpg";
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int length = -1;
                    ds.writeBytes(twoHyphens + boundary + end);//固有的一个标记
                    ds.writeBytes("Content-Disposition: form-data; name=\"PicUrl_"+i+"\";filename=\"" + fileName + "\"" + end);
                    ds.writeBytes(end);
                    FileInputStream fStream = new FileInputStream(file);
                    try {
                        while ((length = fStream.read(buffer)) != -1) {
                            ds.write(buffer, 0, length);
                        }
                        ds.writeBytes(end);
                    } finally {
                        fStream.close();
                    }
                    i++;
                }
            }
            // A boundary with a trailing "--" marks the end of the multipart body.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);//固有的一个标记表示结束 
            ds.flush();
            } finally {
            ds.close();
            }

            // For an HTTP error status getInputStream throws, which the outer catch turns into an
            // empty result.
            InputStream is = con.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int ch;
            StringBuffer b = new StringBuffer();
            try {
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
            Log.i("mlog", "上傳异常：" + e.getMessage());
        }
        return result;
    }
//***********用于文件上传end********************************************************************************************
    
    
	private void initLoadData(){
		if(thread == null){
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// On an exception list2 keeps its previous value, an empty list on first
						// load.
						list2 = DataBase.SearchUserCarList(UserId,token);//数据库操作
					} catch (Exception e) {
						Log.i("mlog","加载用户车牌异常:"+e.getMessage());
					}
					mHandler.sendEmptyMessage(1);
				}
			});
			if(!thread.isAlive()){thread.start();}
		}
	}
    
	/**
	 * Clearing the field is what allows the next background job to start.
	 */
	private void stopThread(){
		if(thread != null){
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Bimp.mDrr and the picker are shared beyond this screen, so they are emptied here so the
		// next use starts without these photos.
		imagePicker.clear();
		Bimp.mDrr.clear();
		stopThread();//destroy
		// Detaches the listener and stops location updates, in case no fix arrived before closing.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.onDestroy();
	}
	
  	/**
  	 * Static and holding only a weak reference, so queued messages don't keep a closed activity in
  	 * memory; messages are dropped once it is gone.
  	 */
  	static class MyHandler extends Handler{
		WeakReference<RoutineMaintenanceActivity2> mActivity;
		public MyHandler(RoutineMaintenanceActivity2 activity) {
			mActivity = new WeakReference<RoutineMaintenanceActivity2>(activity);
		}
		
		@Override  
		public void handleMessage(Message msg) { 
		    final RoutineMaintenanceActivity2 activity=mActivity.get();
		    if (activity == null) return;
		    // Each message first closes the loading prompt and frees the worker slot, whichever
		    // job sent it.
		    activity.mPromptMessage.CloseLoadingRelativeLayout();
		    activity.stopThread();//关闭工作线程
		    switch(msg.what){
                case 0:
                    try {
                        JSONObject jsonObject=new JSONObject(msg.obj.toString());
                        // response_id "1" means success: the photos are cleared, the server
                        // message is shown, and after 1000 ms the screen chosen by request_id
                        // opens and this one finishes. Any other id only shows the message; a
                        // reply that is not JSON, such as an empty string, ends in the failure
                        // prompt.
                        if(jsonObject.getString("response_id").equals("1")){
                            Bimp.mDrr.clear();
                            activity.imagePicker.clear();
                            activity.mPromptMessage.LoadingPrompt(true, jsonObject.getString("response_msg"));
                            // Created on the main thread inside handleMessage, so the delayed
                            // navigation also runs there.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (activity.request_id.equals("maintenance_form_create")) {
                                        activity.startActivity(new Intent().setClass(activity, MyConsultationActivity.class));
                                    }else{
                                        activity.startActivity(new Intent().setClass(activity, MyOrderActivity.class));
                                    }
                                    activity.finish();
                                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            }, 1000);
                        }else{
                            activity.mPromptMessage.PromptTextView(jsonObject.getString("response_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.mPromptMessage.ErrorPrompt("提交失败，请稍后重试");
                    }
                    break;
    			case 1:
    			    // Only a single car is picked automatically; the literal text "null" counts as
    			    // empty for the fields sent to the server, but the label shows the raw value.
    			    if(activity.list2.size() == 1){
                        activity.mRescueTextView_001.setText(activity.list2.get(0).getCardId());
                        activity.CarNo = activity.list2.get(0).getCardId().equals("null") ?"":activity.list2.get(0).getCardId();
                        activity.CarVin = activity.list2.get(0).getCarVin().equals("null") ?"":activity.list2.get(0).getCarVin();
                        activity.CarModel = activity.list2.get(0).getName().equals("null") ?"":activity.list2.get(0).getName();
                        activity.id_01 = activity.list2.get(0).getId();
                        System.out.println("-------------------list2.size()="+activity.list2.size());
                    }
                    break;
			}
    		// Passes the message on after handling.
    		super.handleMessage(msg); 
    	}
  	}
	
	/**
     * 实现定位回调
     */
    public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each callback stores its coordinates; the city is only updated for GPS, network or
			// offline results and stays unchanged for other types.
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		    if (location.getLocType() == BDLocation.TypeGpsLocation){
		        //GPS定位结果
		        cityName = location.getCity();
		    }else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
		        //网络定位结果
		        cityName = location.getCity();	//城市
		    } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
		        //离线定位结果
		        cityName = location.getCity();
		    }
		    // Stopping after the first callback turns the repeating request into a single location
		    // fix.
		    mLocationClient.stop();
		}
	}
    
}
