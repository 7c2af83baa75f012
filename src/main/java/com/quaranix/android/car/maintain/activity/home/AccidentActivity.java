/*
 * Collects an accident-repair request (car, mileage, accident address, accident type, damaged
 * parts, scene photos, repair shops and a remark) and posts it to the server as one multipart
 * form. onCreate loads the user's cars on a background thread and starts Baidu location, whose
 * callback fills the address field and the coordinates the shop chooser needs. Each field row
 * opens a chooser with startActivityForResult, and onActivityResult routes each reply by result
 * code into fields that the save path reads. Both buttons run the same checks: save posts at once,
 * while booking first opens a time screen whose result code 200 starts the post. One shared thread
 * field gates both background jobs, and MyHandler delivers their results on the UI thread and
 * clears that field.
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
 * 事故维修
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AccidentActivity extends BasicActivity implements ICustomNavigation, OnClickListener {

    // Set in onCreate and used for the layout inflaters and the booking intent.
    private Context context;
    private CustomNavigation mCustomNavigation;
    private PromptMessage mPromptMessage;
    private ImageView mbanner_02;//车图片
    private Button mSaveButton, mSaveButton2;//保存  立即预约

    private LinearLayout mAddImageLinearLayout;//添照片
    private EditText mEditText_001, mEditText_002;//当前里程  事故地址
    private TextView mRescueTextView_001, mRescueTextView_004, mRescueTextView_005, mRescueTextView_006, mRescueTextView_007;//车辆牌号 事故性质  车损部位  事故现场图片  厂家
    private TextView mRescueTextView_008, mBeizhu_text;//备注
    // File paths of the scene photos, kept at the same indexes as mItem1; SaveOrder turns each
    // non-empty path into an upload file.
    private List<String> mpath01 = new ArrayList<String>();
    // Second photo set, filled only from results with request code 101 and kept at the same
    // indexes as mItem2.
    private List<String> mpath02 = new ArrayList<String>();

    private ImagePicker imagePicker;
    // Handed back to the image picker as its preselected items, so reopening the picker keeps the
    // current choice.
    private List<ImageItem> mItem1 = new ArrayList<ImageItem>();
    private List<ImageItem> mItem2 = new ArrayList<ImageItem>();

    // Every row listed here gets this activity as its click listener, but onClick only acts on
    // rows 001 and 004 to 008.
    private int[] mLinearLayoutList = new int[]{
            R.id.mLinearLayout_001, R.id.mLinearLayout_002, R.id.mLinearLayout_003, R.id.mLinearLayout_004, R.id.mLinearLayout_005,
            R.id.mLinearLayout_006, R.id.mLinearLayout_007, R.id.mLinearLayout_008};

    private LinearLayout mAddLinearLayout, mAddLinearLayout_003, mAddLinearLayout_004, mAddLinearLayout_005;
    // Chooser results as comma-separated strings; an empty string means nothing is chosen yet,
    // which the button checks rely on.
    private String ids_03 = "", names_03 = "";
    private String ids_04 = "", names_04 = "";
    private String ids_05 = "", names_05 = "";


    // id_07 holds the chosen shop ids as a comma list lined up with com_names; id_01 stays null
    // until a car is picked or the single stored car is preselected.
    private String id_07 = "", id_01;//厂家id  车辆id
    // Read from the views only when a button is pressed; SaveOrder sends str_002 as KmNo and
    // str_008 as Remark.
    private String str_001, str_002, str_008;//车牌号  里程  备注

    // Single background worker for both the car-list load and the upload; while it is non-null,
    // initLoadData and both SaveOrder methods start nothing, and MyHandler clears it through
    // stopThread.
    private Thread thread;

    //百度地图
    public LocationClient mLocationClient = null;
    // Registered with the location client in onCreate and unregistered in onDestroy.
    public BDLocationListener myListener = new MyLocationListener();

    // Both stay 0 until the first location callback; the shop row treats 0 and 0 together as "no
    // fix yet".
    private double latitude = 0;//纬度
    private double longitude = 0;//经度
    private String address = "";//定位地址
    private String cityName = "";    //定位城市

    // Set by whichever button was pressed, sent as request_id, and read again by MyHandler to
    // choose the screen opened after a successful save.
    String request_id = "";//接口id
    // Filled from the shop chooser only when exactly two shop ids come back, then passed to the
    // booking screen.
    private String IsVisitGet = "";
    // Comma-joined damaged-part names rebuilt by BindData; every SaveOrder call passes it as
    // CarDamagePart.
    private String NameS = "";
    private MyHandler mHandler = new MyHandler(this);
    // Request body built on the UI thread by SaveOrder and read by the upload thread; it is reused
    // across attempts, so each put overwrites the previous value for that key.
    private JSONObject jsonObject = new JSONObject();
    // User's cars, replaced by the background load; its size decides whether the car chooser opens
    // and whether a single car is preselected.
    private ArrayList<ListItemModel> list2 = new ArrayList<ListItemModel>();//用户车辆列表

    // Details of the selected car, copied into form_apply; com_names lists shop names in the same
    // order as the ids in id_07.
    private String CarVin = "", CarModel = "", CarNo = "", com_names = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accident);
        context = this;
        initCustomNavigation();
        initView();
        // Must run after initView, because it shows its loading prompt through mPromptMessage.
        initLoadData();
        // 百度地图
        mLocationClient = new LocationClient(getApplicationContext());
        // The listener and the options are set before start, so the first result reaches
        // MyLocationListener with the configured settings.
        mLocationClient.registerLocationListener(myListener);
        initLocation();
        mLocationClient.start();//开始定位
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //定位模式：高精度
        // Coordinates come back in Baidu's bd09ll system, and these are the values passed on to
        // the shop chooser.
        option.setCoorType("bd09ll");           //返回的定位结果坐标系
        // Asks for a fix every 1000 ms, but the listener stops the client after its first
        // callback, so in practice there is one fix per start.
        int span = 1000;
        option.setScanSpan(span);               //连续定位请求的间隔
        option.setIsNeedAddress(true);          //需要地址信息
        option.setOpenGps(true);                //使用gps
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true); //需要位置语义化结果
        option.setIsNeedLocationPoiList(true);  //需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }

    private void initCustomNavigation() {
        mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
        mCustomNavigation.setICustomNavigation(this);
        mCustomNavigation.setLeftImageView(R.drawable.back, 0);
        mCustomNavigation.setCustomNavTitleTextView(getString(R.string.home_icon_text_05), -1, 16);
    }

    @Override
    protected void onResume() {
        // Keeps the soft keyboard hidden whenever the screen comes back to the front.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //键盘隐藏
        super.onResume();
    }

    private void initView() {
        imagePicker = ImagePicker.getInstance();
        mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
        mbanner_02 = (ImageView) findViewById(R.id.mbanner_02);
        DensityUtils.SetViewHight(mbanner_02, getWindowManager(), 2.6785714285714284);

        mRescueTextView_001 = (TextView) findViewById(R.id.mRescueTextView_001);//车牌号
        mRescueTextView_008 = (TextView) findViewById(R.id.mRescueTextView_008);//备注
        mRescueTextView_004 = (TextView) findViewById(R.id.mRescueTextView_004);//事故性质
        mEditText_001 = (EditText) findViewById(R.id.mEditText_001);//当前里程
        mEditText_002 = (EditText) findViewById(R.id.mEditText_002);//事故地点

        mAddImageLinearLayout = (LinearLayout) findViewById(R.id.mAddImageLinearLayout);//添照片
        mAddLinearLayout = (LinearLayout) findViewById(R.id.mAddLinearLayout);//厂家
        mAddLinearLayout_003 = (LinearLayout) findViewById(R.id.mAddLinearLayout_003);
        mAddLinearLayout_004 = (LinearLayout) findViewById(R.id.mAddLinearLayout_004);
        mAddLinearLayout_005 = (LinearLayout) findViewById(R.id.mAddLinearLayout_005);//车损部位
        mRescueTextView_005 = (TextView) findViewById(R.id.mRescueTextView_005);//车损部位
        mRescueTextView_006 = (TextView) findViewById(R.id.mRescueTextView_006);//事故现场图片
        mRescueTextView_007 = (TextView) findViewById(R.id.mRescueTextView_007);//厂家
        mBeizhu_text = (TextView) findViewById(R.id.mBeizhu_text);//备注内容

        mSaveButton = (Button) findViewById(R.id.mSaveButton);//保存
        mSaveButton.setOnClickListener(this);
        mSaveButton2 = (Button) findViewById(R.id.mSaveButton2);//立即预约
        mSaveButton2.setOnClickListener(this);

        // Routes taps on every field row to onClick, where the view id picks the chooser to open.
        for (int i = 0; i < mLinearLayoutList.length; i++) {
            LinearLayout mLinearLayout = (LinearLayout) findViewById(mLinearLayoutList[i]);
            mLinearLayout.setOnClickListener(this);
        }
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

    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the chooser branches; each branch's "state" value equals the
        // result code that onActivityResult reads for that field (1, 4, 5, 7, 8).
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.mLinearLayout_001:
                // The car chooser opens only when at least one car was loaded; with an empty list
                // the user is told to add a car first.
                if (list2 != null && list2.size() > 0) {
                    intent.putExtra("state", 1);
                    intent.putExtra("id", id_01);
                    intent.setClass(this, ChoiceCarNumberActivity.class);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (list2.size() <= 0) {
                    mPromptMessage.ErrorPrompt("请先添加车辆!");
                }
                break;
            case R.id.mLinearLayout_004:
                intent.putExtra("state", 4);
                intent.putExtra("id", ids_04);
                intent.putExtra("methodName", "accidentform_init");
                intent.putExtra("jsonKey", "AccidentType");
                intent.setClass(this, ChoiceSGTypeActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.mLinearLayout_005:
                intent.putExtra("state", 5);
                intent.putExtra("ids", ids_05);
                intent.putExtra("methodName", "accidentform_init");
                intent.putExtra("jsonKey", "CarDamagePart");
                intent.putExtra("title", "车损部位");
                intent.setClass(this, ChoiseMainFaultActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.mLinearLayout_006:
                // The picker is cleared and then seeded with mItem1 so that the current photos
                // show as selected; request code 100 sends the result to the scene-photo lists.
                ImagePickerUtils.pic_ImagePicker(imagePicker, 4);
                imagePicker.clear();
                imagePicker.Set_mSelectedImages(mItem1);
                startActivityForResult(new Intent(AccidentActivity.this, ImageGridActivity.class), 100);
                break;
            case R.id.mLinearLayout_007:
                intent.putExtra("state", 7);
                intent.putExtra("cityName", cityName);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("ids", id_07);
                intent.setClass(this, ChooseManuFacturerActivity.class);
                // The shop chooser needs a location, so with latitude and longitude both 0 it
                // shows an error instead; the slide animation runs in either case.
                if (latitude == 0 && longitude == 0) {
                    mPromptMessage.ErrorPrompt("定位出现问题，请检查");
                } else {
                    startActivityForResult(intent, 0);
                }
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
            // Checks plate, mileage, accident type, damaged parts and shop in that order and stops
            // at the first empty one; address, photos and remark are optional. A valid form is
            // posted at once with an empty appointment date and type.
            case R.id.mSaveButton:
                request_id = "accidentform_create";
                str_001 = mRescueTextView_001.getText().toString();
                str_002 = mEditText_001.getText().toString();
                str_008 = mBeizhu_text.getText().toString();
                if (str_001.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择车牌号");
                } else if (str_002.equals("")) {
                    mPromptMessage.ErrorPrompt("请输入当前里程");
                } else if (ids_04.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择事故性质");
                } else if (ids_05.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择车损部位");
                } else if (id_07.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择厂商");
                } else {
                    SaveOrder("", "", NameS);
                }
                break;
            case R.id.mSaveButton2:
                // Same checks as save, but a valid form first opens the booking screen; its result
                // code 200 brings back the date and type that onActivityResult passes to
                // SaveOrder.
                request_id = "accidentform_create_1";
                str_001 = mRescueTextView_001.getText().toString();
                str_002 = mEditText_001.getText().toString();
                str_008 = mBeizhu_text.getText().toString();
                if (str_001.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择车牌号");
                } else if (str_002.equals("")) {
                    mPromptMessage.ErrorPrompt("请输入当前里程");
                } else if (ids_04.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择事故性质");
                } else if (ids_05.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择车损部位");
                } else if (id_07.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择厂商");
                } else {
                    Intent intent1 = new Intent(context, LastYYActivity.class);
                    intent1.putExtra("title", "事故维修");
                    intent1.putExtra("IsVisitGet", IsVisitGet);
                    startActivityForResult(intent1, 0);
                }
                break;
        }
    }

    // Builds the full request into jsonObject and hands the photo files to the upload thread. It
    // returns before touching anything while another background job is running, including the
    // initial car-list load, so a tap during loading sends nothing.
    private void SaveOrder(String date, String yyType, String carDamagePart) {
        try {
            if (thread != null) {
                return;
            }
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
            form_apply.put("CarModel", CarModel);//车型  车架号等
            jsonObject.put("form_apply", form_apply);

            JSONObject form_accident = new JSONObject();
            form_accident.put("Address", mEditText_002.getText().toString());
            form_accident.put("AccidentType", ids_04);
            form_accident.put("CarDamagePart", carDamagePart);
            form_accident.put("ScenePic", "");
            jsonObject.put("form_accident", form_accident);

            // Example: id_07 "12,15," and com_names "Shop A,Shop B," both split into two items
            // (String.split drops trailing empties), giving two entries; "12,,15" gives three
            // pieces, and the empty middle id is skipped. Names are read at the same index, so
            // both strings must line up.
            JSONArray array = new JSONArray();  //修理厂
            String[] str_id_07 = id_07.split(",");
            String[] str_com_names = com_names.split(",");
            if (str_id_07.length > 0) {
                for (int i = 0; i < str_id_07.length; i++) {
                    String companyId = str_id_07[i];
                    String sn = str_com_names[i];
                    if (!companyId.equals("")) {
                        JSONObject form_company_ref = new JSONObject();
                        form_company_ref.put("CompanyId", companyId);
                        form_company_ref.put("CompanyName", sn);
                        array.put(form_company_ref);
                    }
                }
            }
            jsonObject.put("form_company_ref", array);

            // Each non-empty photo path is resized through Bimp.revitionImageSize and written to a
            // file by FileUtils.BitmapToFile; a null file is left out, so the upload can carry
            // fewer parts than there are paths.
            List<File> _list = new ArrayList<File>(); //照片
            for (String path : mpath01) {
                if (!path.equals("")) {
                    Bitmap bm = Bimp.revitionImageSize(path);
                    File file = FileUtils.BitmapToFile(bm, path, 100);
                    if (file != null) {
                        _list.add(file);
                    }
                }
            }
            // Always sent as an empty array.
            JSONArray config_CarDamageStatus = new JSONArray();
            jsonObject.put("config_CarDamageStatus", config_CarDamageStatus);

            System.out.println("--------------jsonObject=" + jsonObject.toString());
            // Starts the upload; the body it sends is the jsonObject just filled in.
            SaveOrder(_list);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("mlog", "保存异常：" + e.getMessage());
        }
    }

    // Dispatches on resultCode: the field switch runs only when data is non-null, and the photo
    // branch is checked separately against the picker's result code and the request code. Any
    // exception is logged and swallowed, and super is always called last.
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("mlog", "resultCode:" + resultCode + "--requestCode:" + requestCode);
        try {
            if (data != null) {
                Log.i("mlog", "resultCode:" + resultCode);
                switch (resultCode) {
                    // Stores the car id, shows the plate, and keeps the plate, model and VIN for
                    // form_apply.
                    case 1:  //车牌号
                        id_01 = data.getStringExtra("id");
                        mRescueTextView_001.setText(data.getStringExtra("value"));
                        CarNo = data.getStringExtra("value");
                        CarModel = data.getStringExtra("CarModel");
                        CarVin = data.getStringExtra("CarVin");
                        break;
                    case 4:
                        ids_04 = data.getStringExtra("id");
                        mRescueTextView_004.setText(data.getStringExtra("value"));
                        break;
                    // Replaces the damaged-part selection, then redraws its chips; BindData also
                    // rebuilds NameS, which is what gets sent.
                    case 5:
                        ids_05 = "";
                        names_05 = "";
                        ids_05 = data.getStringExtra("ids");
                        names_05 = data.getStringExtra("names");
                        BindData(names_05, mAddLinearLayout_005);//车损部位
                        mRescueTextView_005.setHint("");
                        break;
                    // BindManuFacturer redraws the shop chips and hides the booking button when
                    // more than two shops are chosen. IsVisitGet is taken only for exactly two
                    // ids, so "3,7" updates it while "3" or "3,7,9" leaves the previous value.
                    case 7:
                        id_07 = data.getStringExtra("ids");
                        BindManuFacturer(data.getStringExtra("names"));
                        com_names = data.getStringExtra("names");
                        Log.i("mlog", "id_07:" + id_07 + "===names" + data.getStringExtra("names"));
                        if (!data.getStringExtra("names").equals("")) {
                            mRescueTextView_007.setHint("");
                        }
                        if (id_07.split(",").length == 2) {
                            IsVisitGet = data.getStringExtra("IsVisitGet");
                        }
                        break;
                    case 8:
                        mRescueTextView_008.setHint("");
                        mBeizhu_text.setVisibility(View.VISIBLE);
                        mBeizhu_text.setText(data.getStringExtra("value"));
                        break;
                    // Reply from the booking screen: the date becomes Appointment and f2 becomes
                    // YYType in form_apply.
                    case 200: //预约时间返回
                        String date = data.getStringExtra("date");
                        String f2 = data.getStringExtra("f2");
                        SaveOrder(date, f2, NameS);
                        break;
                }
            }

            // Request 100 replaces the scene-photo lists and redraws them; request 101 replaces
            // the second set. Any other request code, or null data, shows a "no data" prompt.
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {   //照片
                // 添加图片返回
                if (data != null && requestCode == 100) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    if (images != null && images.size() > 0) {
                        mItem1.clear();
                        mItem1.addAll(images);
                        mpath01.clear();
                        for (int i = 0; i < images.size(); i++) {
                            mpath01.add(images.get(i).path);
                        }
                        AddImage(1);
                    }
                } else if (data != null && requestCode == 101) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    if (images != null && images.size() > 0) {
                        mItem2.clear();
                        mItem2.addAll(images);
                        mpath02.clear();
                        for (int i = 0; i < images.size(); i++) {
                            mpath02.add(images.get(i).path);
                        }
                        AddImage(2);
                    }
                } else {
                    mPromptMessage.PromptTextView("没有数据");
                }
            }
        } catch (Exception ex) {
            Log.i("mlog", "回调异常:" + ex.getMessage());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Lays out the photos for one set, four per inflated row. Each pass of the loop fills up to
    // four slots, advancing i inside, and the loop's own i++ covers the fourth slot. Example with
    // 6 paths: the first row shows 0 to 3, the second row shows 4 and 5, and its last two slots
    // stay empty. Only type 1 clears and fills mAddImageLinearLayout.
    @SuppressLint("NewApi")
    private void AddImage(final int type) {
        if (type == 1) {
            mAddImageLinearLayout.removeAllViews();
        }
        for (int i = 0; i < (type == 1 ? mpath01.size() : mpath02.size()); i++) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.build_photo_item, null);
            if (i < (type == 1 ? mpath01.size() : mpath02.size())) {
                final String path = type == 1 ? mpath01.get(i) : mpath02.get(i);
                final int position = i;
                ImageView imageView_01 = (ImageView) view.findViewById(R.id.mImageView_01);
                ImageView deleteView_01 = (ImageView) view.findViewById(R.id.mDelImageView_01);
                // Disk caching is turned off, so each redraw loads the image from its file path
                // again.
                Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_01);
                deleteView_01.setVisibility(View.VISIBLE);
                // Removes the same index from the path list and the item list so they stay
                // aligned, then rebuilds the whole set so the remaining photos get new positions.
                deleteView_01.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type == 1) {
                            mpath01.remove(position);
                            mItem1.remove(position);
                        } else {
                            mpath02.remove(position);
                            mItem2.remove(position);
                        }
                        AddImage(type);
                    }
                });
                // Moves on to the next photo for slot 2 of the same row.
                i++;
            }
            if (i < (type == 1 ? mpath01.size() : mpath02.size())) {
                final String path = type == 1 ? mpath01.get(i) : mpath02.get(i);
                final int position = i;
                ImageView imageView_02 = (ImageView) view.findViewById(R.id.mImageView_02);
                ImageView deleteView_02 = (ImageView) view.findViewById(R.id.mDelImageView_02);
                Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_02);
                deleteView_02.setVisibility(View.VISIBLE);
                deleteView_02.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type == 1) {
                            mpath01.remove(position);
                            mItem1.remove(position);
                        } else {
                            mpath02.remove(position);
                            mItem2.remove(position);
                        }
                        AddImage(type);
                    }
                });
                // Moves on to slot 3; slot 4 does not increment, because the for loop does.
                i++;
            }
            if (i < (type == 1 ? mpath01.size() : mpath02.size())) {
                final String path = type == 1 ? mpath01.get(i) : mpath02.get(i);
                final int position = i;
                ImageView imageView_03 = (ImageView) view.findViewById(R.id.mImageView_03);
                ImageView deleteView_03 = (ImageView) view.findViewById(R.id.mDelImageView_03);
                Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_03);
                deleteView_03.setVisibility(View.VISIBLE);
                deleteView_03.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type == 1) {
                            mpath01.remove(position);
                            mItem1.remove(position);
                        } else {
                            mpath02.remove(position);
                            mItem2.remove(position);
                        }
                        AddImage(type);
                    }
                });
                i++;
            }
            if (i < (type == 1 ? mpath01.size() : mpath02.size())) {
                final String path = type == 1 ? mpath01.get(i) : mpath02.get(i);
                final int position = i;
                ImageView imageView_04 = (ImageView) view.findViewById(R.id.mImageView_04);
                ImageView deleteView_04 = (ImageView) view.findViewById(R.id.mDelImageView_04);
                Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_04);
                deleteView_04.setVisibility(View.VISIBLE);
                deleteView_04.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type == 1) {
                            mpath01.remove(position);
                            mItem1.remove(position);
                        } else {
                            mpath02.remove(position);
                            mItem2.remove(position);
                        }
                        AddImage(type);
                    }
                });
            }
            // Each row is attached only after all four of its slots are filled.
            if (type == 1) {
                mAddImageLinearLayout.addView(view);
            }
        }
        // Clears the placeholder hint once photos are shown.
        if (type == 1) {
            mRescueTextView_006.setHint("");
        }
    }

    // Clears the container and adds one chip per non-empty name, rebuilding NameS from those
    // names. Example: "Front,,Door" gives NameS "Front,Door" and two chips.
    private void BindData(String names, LinearLayout mLinearLayout) {
        mLinearLayout.removeAllViews();
        NameS = "";
        String[] str_names = names.split(",");
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String name : str_names) {
            if (!name.equals("")) {
                if (NameS.equals("")) {
                    NameS = name;
                } else {
                    NameS = NameS + "," + name;
                }
                View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
                TextView mNameTextView = (TextView) view.findViewById(R.id.mNameTextView);
                mNameTextView.setText(name);
                mLinearLayout.addView(view);
            }
        }
    }

    // The piece count decides whether booking is allowed: "A,B" keeps the booking button visible,
    // while "A,B,C" hides it. Empty pieces inside the string still count toward that limit but get
    // no chip.
    private void BindManuFacturer(String names) {
        mAddLinearLayout.removeAllViews();
        String[] str_names = names.split(",");
        if (str_names.length > 2) {
            mSaveButton2.setVisibility(View.GONE);
        } else {
            mSaveButton2.setVisibility(View.VISIBLE);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String name : str_names) {
            if (!name.equals("")) {
                View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
                TextView mNameTextView = (TextView) view.findViewById(R.id.mNameTextView);
                mNameTextView.setText(name);
                mAddLinearLayout.addView(view);
            }
        }
    }

    // Starts the upload only when no worker is set; the response text reaches MyHandler as a
    // message with what 0.
    private void SaveOrder(final List<File> _list) {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String uploadResult = SaveOrderUploadImg(_list);
                    Message message = new Message();
                    message.what = 0;
                    message.obj = uploadResult;
                    mHandler.sendMessage(message);
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    // Sends the request as multipart/form-data: the first part, "form_main", carries the JSON as
    // UTF-8, followed by one part per photo. Any exception is logged and an empty string is
    // returned; MyHandler then fails to parse it and shows the submit-failed prompt.
    private String SaveOrderUploadImg(List<File> _list) {
        String result = "";
        try {
            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            Log.i("mlog", "uploadFile_001");
            URL url = new URL("https://api.carmaintain.example/UserApi/InterfaceService");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            //设置传送的method=POST
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");

            //设置编码
            con.setRequestProperty("Accept-Charset", "utf-8");
            // 请求正文信息
            con.setRequestProperty("contentType", "utf-8");
            con.setRequestProperty("Connection", "Keep-Alive");
            // The boundary given here must match the delimiter lines written below, or the server
            // cannot split the parts.
            con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());

            System.out.println("-------------------jsonobject=" + jsonObject);

            // Each part is a delimiter line, a Content-Disposition header, a blank line, the body
            // and then CRLF.
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"form_main\"" + end);
            ds.writeBytes(end);
            ds.write((String.valueOf(jsonObject)).getBytes("UTF-8"));
            ds.writeBytes(end);

            // Part names start at PicUrl_1 and rise only for non-null files, so they stay
            // consecutive.
            int index = 1;
            for (File file : _list) {  //照片
                if (file != null) {
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    ds.writeBytes(twoHyphens + boundary + end);
                    ds.writeBytes("Content-Disposition: form-data; " + "name=\"PicUrl_" + index + "\";" + "filename=\"a.jpg\"" + end);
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
                    index += 1;
                }
            }

            // The closing delimiter ends with "--", which marks the end of the body.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();
            ds.close();
            // Reading the input stream sends the request; an HTTP error status makes it throw,
            // which leads to the empty result.
            InputStream is = con.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int ch;
            StringBuffer sb = new StringBuffer();
            try {
                while ((ch = in.read()) != -1) {
                    sb.append((char) ch);
                }
            } finally {
                in.close();
                con.disconnect();
            }
            // The reply is trimmed before MyHandler parses it as JSON.
            result = sb.toString().trim();
            System.out.println("-----result------" + result);
            Log.i("mlog", "添加车辆result：" + result);
        } catch (Exception e) {
            Log.i("mlog", "上傳异常：" + e.getMessage());
        }
        return result;
    }

    // Shows a loading prompt and fetches the user's cars off the UI thread. A message with what 1
    // is sent even when the fetch throws, so the prompt always gets closed; in that case list2
    // keeps its earlier value.
    private void initLoadData() {
        if (thread == null) {
            mPromptMessage.LoadingPrompt(false, "正在加载");
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        list2 = DataBase.SearchUserCarList(UserId, token);
                    } catch (Exception e) {
                        Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
                    }
                    mHandler.sendEmptyMessage(1);
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    // Interrupts the worker and clears the field, which lets the next SaveOrder or initLoadData
    // start new work.
    private void stopThread() {
        if (thread != null) {
            thread.interrupt();
            mHandler.removeCallbacks(thread);
            thread = null;
        }
    }

    // Clears the image picker's selection and the shared Bimp.mDrr list, stops any worker, and
    // detaches and stops location updates.
    @Override
    protected void onDestroy() {
        imagePicker.clear();
        Bimp.mDrr.clear();
        stopThread();
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        super.onDestroy();
    }

    // Static and holding only a weak reference, so a pending message does not keep a finished
    // activity alive; if the activity is gone, the message is dropped.
    static class MyHandler extends Handler {
        WeakReference<AccidentActivity> mActivity;

        public MyHandler(AccidentActivity activity) {
            mActivity = new WeakReference<AccidentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final AccidentActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Every message closes the loading prompt and frees the worker field before its own
            // case runs.
            activity.mPromptMessage.CloseLoadingRelativeLayout();
            activity.stopThread();
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // response_id "1" means success: the server message is shown, the photo
                        // state is cleared, and after 1000 ms the consultation list (save) or the
                        // order list (booking) opens and this screen finishes. Any other id shows
                        // the server's message and keeps the form.
                        if (jsonObject.getString("response_id").equals("1")) {
                            activity.mPromptMessage.LoadingPrompt(true, jsonObject.getString("response_msg"));
                            Bimp.mDrr.clear();
                            activity.imagePicker.clear();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.request_id.equals("accidentform_create")) {
                                        activity.startActivity(new Intent().setClass(activity, MyConsultationActivity.class));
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
                        activity.mPromptMessage.ErrorPrompt("提交失败，请检查网络");
                    }
                    break;
                case 1:
                    // Exactly one car is filled in automatically; with more than one, the user has
                    // to pick through the chooser.
                    if (activity.list2.size() == 1) {
                        activity.mRescueTextView_001.setText(activity.list2.get(0).getCardId());

                        // A literal "null" string coming from the stored car is turned into an
                        // empty value before it is sent.
                        activity.CarNo = (activity.list2.get(0).getCardId().equals("null") ? "" : activity.list2.get(0).getCardId());
                        activity.CarVin = (activity.list2.get(0).getCarVin().equals("null") ? "" : activity.list2.get(0).getCarVin());
                        activity.CarModel = (activity.list2.get(0).getName().equals("null") ? "" : activity.list2.get(0).getName());

                        activity.id_01 = activity.list2.get(0).getId();
                        System.out.println("-------------------list2.size()=" + activity.list2.size());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    //===百度地图=======================================================================
    public class MyLocationListener implements BDLocationListener {
        /**
         * The coordinates are stored for every result type, but the address and city only for GPS,
         * network and offline fixes; the three error types show a toast instead. After an error,
         * address keeps its previous value, which is "" at first.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            latitude = location.getLatitude();            //获取纬度信息
            longitude = location.getLongitude();        //获取经度信息
            if (location.getLocType() == BDLocation.TypeGpsLocation) {        // GPS定位结果
                address = location.getAddrStr();        //获取详细地址信息
                cityName = location.getCity();        //获取城市
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {    // 网络定位结果
                address = location.getAddrStr();        //获取详细地址信息
                cityName = location.getCity();        //获取城市
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {    // 离线定位结果
                address = location.getAddrStr();        //获取详细地址信息
                cityName = location.getCity();        //获取城市
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                Toast.makeText(getBaseContext(), "服务端网络定位失败", Toast.LENGTH_LONG).show();
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                Toast.makeText(getBaseContext(), "网络不同导致定位失败，请检查网络是否通畅", Toast.LENGTH_LONG).show();
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                Toast.makeText(getBaseContext(), "无法获取有效定位依据导致定位失败", Toast.LENGTH_LONG).show();
            }
            // Stops after the first callback, then writes the address into the accident-address
            // field, replacing anything the user typed.
            mLocationClient.stop();
            mEditText_002.setText(address);
        }
    }
    //===百度地图=======================================================================
}
