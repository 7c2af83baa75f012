/*
 * Runs the emergency-rescue request screen. The user picks a car, a rescue type, a price,
 * manufacturers, a note and photos, and the screen posts them together as one multipart request.
 * onCreate registers a broadcast receiver for price updates, wires the views, loads the user's
 * cars on a worker thread and starts a location client whose first fix fills the coordinates, city
 * and address. Child screens return their choices through onActivityResult, keyed by result code,
 * and picked photo paths live in the shared Bimp.mDrr list, which AddImage renders. The car load
 * and the order upload both use the single thread field and report through MyHandler, which clears
 * that field before acting on the message, so one job must finish before the next can start.
 */
package com.quaranix.android.car.maintain.activity.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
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
import com.quaranix.android.car.maintain.activity.user.MakePrice;
import com.quaranix.android.car.maintain.activity.user.ModfiyAddCarActivity;
import com.quaranix.android.car.maintain.activity.user.Rescue;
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
 * 应急救援
 */
public class EmergencyRescueActivity extends BasicActivity implements
        ICustomNavigation, OnClickListener {
    /**
     * Set to this activity in onCreate; the inflaters in AddImage and BindManuFacturer and the
     * toasts in MyLocationListener use it.
     */
    private Context context;
    private CustomNavigation mCustomNavigation;
    private PromptMessage mPromptMessage;
    private ImagePicker imagePicker;

    private TextView mRescueTextView_001, mRescueTextView_003,
            mRescueTextView_005, mRescueTextView_008, mRescueTextView_006,
            mRescueTextView_007;
    private TextView mBeizhu_text;
    private View mBeizhu_View;
    private LinearLayout mAddImageLinearLayout, mAddLinearLayout;
    private EditText mEditText_001, mEditText_002;
    private ImageView mbanner_06;
    private Button mSaveButton;
    /**
     * Ids of the eight tappable option rows. initView attaches this activity as the click listener
     * of each row, but onClick only has cases for rows 001, 003, 005, 006, 007 and 008, so taps on
     * 002 and 004 reach the default branch.
     */
    private int[] mLinearLayoutList = {R.id.mLinearLayout_001,
            R.id.mLinearLayout_002, R.id.mLinearLayout_003,
            R.id.mLinearLayout_004, R.id.mLinearLayout_005,
            R.id.mLinearLayout_006, R.id.mLinearLayout_007,
            R.id.mLinearLayout_008};

    //获取值
    private String carNumber, mileage, rescueType, appearancePrice, remark;
    /**
     * rescueTypeId and manufacturerIds start empty so they can be passed to the pickers as the
     * current selection before any choice is made. An empty manufacturerIds blocks submission.
     * manufacturerIds holds a comma-separated list that is paired by position with com_names.
     */
    private String carId, rescueTypeId = "", manufacturerIds = "";

    /**
     * Shared by initLoadData and SaveOrder. Each starts work only when this field is null, and
     * MyHandler clears it through stopThread, so a second job is ignored until the first job's
     * message has been handled.
     */
    private Thread thread;

    // 定位-declare
    public LocationClient mLocationClient = null;
    /**
     * An instance of the inner listener class, so its callbacks write straight into this
     * activity's location fields and address box.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * These stay 0.0 until the first location fix. onClick treats the pair 0,0 as no fix and
     * refuses to open manufacturer selection.
     */
    private double latitude = 0.0, longitude = 0.0;
    private String address = "", cityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_rescue);
        //接收广播
        IntentFilter intentFilter = new IntentFilter();
        // Registered here and unregistered in onDestroy, which keeps registrations balanced across
        // the activity's life.
        intentFilter.addAction("emergency.area");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        context = this;
        // initView must run before initLoadData, because initLoadData shows a loading prompt
        // through mPromptMessage and its handler writes into the car text view.
        initCustomNavigation();
        initView();
        initLoadData();
        // 初始化定位对象
        mLocationClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        mLocationClient.registerLocationListener(myListener);
        // The client is created after the views because the listener writes the address into
        // mEditText_002. The options are applied before start, so the first request already uses
        // them.
        initLocation();
        mLocationClient.start();
    }

    /**
     * 接收出场开价广播
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Lets another component push a new price; the value extra replaces the displayed
                // price the same way result code 5 does.
                if (intent.getAction().equals("emergency.area")) {
                    mRescueTextView_005.setText(intent.getStringExtra("value"));
                }
            }
        }
    };

    @Override
    protected void onResume() {
        System.out.println("---------------onResume");
        // Keeps the soft keyboard closed each time the screen returns, for example after a child
        // picker finishes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    /**
     * 如果GPS定位系统和网络定位系统都没有开启，定位信息将无法获取，请手动开启GPS和网络
     */
    public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS定位
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        // 网络定位
        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(com.baidu.location.LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        // Coordinates come back in bd09ll, and those values are sent unchanged as Longitude and
        // Latitude in form_rescue.
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // Asks for a fix every 1000 ms, but MyLocationListener stops the client after its first
        // callback, so each start yields one fix.
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//设置是否当gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//需要POI结果
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
        mLocationClient.setLocOption(option);
    }

    @Override
    public void mLeftImageViewClick() {
        // The back arrow in the custom title bar closes this screen.
        this.finish();
    }

    @Override
    public void mRightImageViewClick() {

    }

    @Override
    public void mRightTextView() {

    }

    /**
     * 自定义标题栏
     */
    private void initCustomNavigation() {
        mCustomNavigation = new CustomNavigation(
                findViewById(R.id.mCustomNavigation));
        mCustomNavigation.setICustomNavigation(this);
        mCustomNavigation.setLeftImageView(R.drawable.back, 0);
        mCustomNavigation.setCustomNavTitleTextView(
                getString(R.string.home_icon_text_01), Color.WHITE, 16.0F);
    }

    private void initView() {
        imagePicker = ImagePicker.getInstance();
        mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
        mbanner_06 = (ImageView) findViewById(R.id.mbanner_06);
        //-------------高度适配-----------
        DensityUtils.SetViewHight(mbanner_06, getWindowManager(), 2.6785714285714284);
        mRescueTextView_001 = (TextView) findViewById(R.id.mRescueTextView_001);
        mRescueTextView_003 = (TextView) findViewById(R.id.mRescueTextView_003);
        mRescueTextView_005 = (TextView) findViewById(R.id.mRescueTextView_005);
        mRescueTextView_008 = (TextView) findViewById(R.id.mRescueTextView_008);
        mRescueTextView_006 = (TextView) findViewById(R.id.mRescueTextView_006);
        mRescueTextView_007 = (TextView) findViewById(R.id.mRescueTextView_007);
        mEditText_001 = (EditText) findViewById(R.id.mEditText_001);
        mEditText_002 = (EditText) findViewById(R.id.mEditText_002);
        mBeizhu_text = (TextView) findViewById(R.id.mBeizhu_text);
        mBeizhu_View = (View) findViewById(R.id.mBeizhu_View);
        mAddImageLinearLayout = (LinearLayout) findViewById(R.id.mAddImageLinearLayout);
        mAddLinearLayout = (LinearLayout) findViewById(R.id.mAddLinearLayout);
        mSaveButton = (Button) findViewById(R.id.mSaveButton);
        mSaveButton.setOnClickListener(this);
        // 组合控件的点击事件
        for (int i = 0; i < mLinearLayoutList.length; i++) {
            LinearLayout _linearLayout = (LinearLayout) findViewById(mLinearLayoutList[i]);
            _linearLayout.setOnClickListener(this);
        }
    }

    /**
     * 各选项及提交按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        // One intent is reused by every branch. Each child screen gets a state extra that equals
        // the resultCode case onActivityResult handles for it, for example 3 for the rescue type.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.mLinearLayout_001:// 选择车辆
                // Car choice opens only after initLoadData has put at least one car into list2;
                // otherwise the user is asked to add a car first. The current carId is passed so
                // the list can mark it.
                if (list2 != null && list2.size() > 0) {
                    intent.putExtra("state", 1);
                    intent.putExtra("id", carId);
                    intent.setClass(this, ChoiceCarNumberActivity.class);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else {
                    if (list2.size() <= 0) {
                        mPromptMessage.ErrorPrompt("请先添加车辆!");
                    }
                }
                break;
            case R.id.mLinearLayout_003:// 急救类型
                // Passes the current rescueTypeId so the picker can mark it; an empty id means
                // nothing has been chosen yet.
                intent.putExtra("state", 3);
                intent.putExtra("id", rescueTypeId);
                intent.setClass(this, ChoiceHelpTypeActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.mLinearLayout_005:// 出场开价
                intent.putExtra("state", 5);
                intent.putExtra("title", "出场开价");
                // The current price text is passed so the editor opens with it.
                intent.putExtra("value", mRescueTextView_005.getText().toString());
                intent.setClass(this, MakePrice.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.mLinearLayout_006:// 添加照片6
                // Request code 100 is the value onActivityResult checks before it reads the picked
                // images.
                ImagePickerUtils.pic_ImagePicker(imagePicker, 4);
                Intent intent_6 = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent_6, 100);
                break;
            case R.id.mLinearLayout_007:// 选择厂家
                intent.putExtra("state", 7);
                intent.putExtra("cityName", cityName);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("ids", manufacturerIds);
                intent.setClass(this, ChooseManuFacturerActivity.class);
                // A position of 0,0 means MyLocationListener has not yet delivered a fix. In that
                // case the chooser, which needs the city and coordinates, is not opened and an
                // error is shown instead.
                if (!(latitude == 0 && longitude == 0)) {
                    startActivityForResult(intent, 0);
                } else {
                    mPromptMessage.ErrorPrompt("定位出现问题，请检查");
                }
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.mLinearLayout_008:// 备注
                intent.putExtra("state", 8);
                intent.putExtra("title", "备注");
                // Passes the current note text so the editor opens with it.
                intent.putExtra("value", mBeizhu_text.getText().toString());
                intent.setClass(this, ModfiyAddCarActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.mSaveButton:// 提交
                // 获取值
                carNumber = mRescueTextView_001.getText().toString();
                mileage = mEditText_001.getText().toString();
                rescueType = mRescueTextView_003.getText().toString();
                appearancePrice = mRescueTextView_005.getText().toString();
                remark = mBeizhu_text.getText().toString();
                // 判断
                if (carNumber.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择车牌号");
                } else if (mileage.equals("")) {
                    mPromptMessage.ErrorPrompt("请输入当前里程");
                } else if (rescueType.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择急救种类");
                } else if (appearancePrice.equals("")) {
                    mPromptMessage.ErrorPrompt("请输入出场开价");
                } else if (manufacturerIds.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择厂商");
                } else {
                    try {
                        // 参数1
                        jsonObject.put("request_id", "rescueform_create");
                        jsonObject.put("userId", UserId);
                        jsonObject.put("mobileType", 3);
                        jsonObject.put("token", token);
                        //2参数
                        JSONObject form_apply = new JSONObject();
                        // CarId, CarNo, CarVin and CarModel come from result code 1 or from the
                        // single-car default applied in MyHandler.
                        form_apply.put("UserID", UserId);
                        form_apply.put("UserName", UserName);
                        form_apply.put("UserTrueName", TrueName);
                        form_apply.put("Appointment", "");
                        form_apply.put("KmNum", mileage);
                        form_apply.put("Remark", remark);
                        form_apply.put("CreateBy", "");
                        form_apply.put("CarId", carId);
                        form_apply.put("PicUrl", "");
                        form_apply.put("CarNo", CarNo);
                        form_apply.put("CarVin", CarVin);
                        form_apply.put("CarModel", CarModel);
                        jsonObject.put("form_apply", form_apply);
                        // 3参数
                        JSONObject form_rescue = new JSONObject();
                        // The coordinates are from the last fix. The address is read from the edit
                        // box, so any text the user typed after the fix is what gets sent.
                        form_rescue.put("Longitude", longitude);
                        form_rescue.put("Latitude", latitude);
                        form_rescue.put("Address", mEditText_002.getText().toString());
                        form_rescue.put("AppearancePrice", appearancePrice);
                        form_rescue.put("InviteType", 0);
                        jsonObject.put("form_rescue", form_rescue);
                        // 4参数
                        JSONArray array = new JSONArray();
                        // Ids and names are split on commas and paired by index, so com_names must
                        // list the names in the same order as manufacturerIds. With ids "12,15"
                        // and names "A,B", the array gets {12,A} and {15,B}. String.split drops
                        // trailing empty entries, and an empty id in the middle is skipped.
                        String s[] = manufacturerIds.split(",");
                        String s2[] = com_names.split(",");
                        if (s.length > 0) {
                            for (int i = 0; i < s.length; i++) {
                                String idsId = s[i];
                                String sn = s2[i];
                                if (!idsId.equals("")) {
                                    JSONObject form_company_ref = new JSONObject();
                                    form_company_ref.put("CompanyId", idsId);
                                    form_company_ref.put("CompanyName", sn);
                                    array.put(form_company_ref);
                                }
                            }
                        }
                        jsonObject.put("form_company_ref", array);
                        // 5参数
                        JSONArray _array = new JSONArray();
                        // The rescue type is sent as a one-element array of id and name.
                        JSONObject config_RescueType = new JSONObject();
                        config_RescueType.put("ConfigId", rescueTypeId);
                        config_RescueType.put("ConfigName", rescueType);
                        _array.put(config_RescueType);
                        jsonObject.put("config_RescueType", _array);
                        // 图片List
                        List<File> _list = new ArrayList<File>();
                        // Each non-empty picked path is resized by Bimp.revitionImageSize and
                        // written out by FileUtils.BitmapToFile before the upload thread starts.
                        // Paths that produce no file are left out.
                        for (String s1 : Bimp.mDrr) {
                            if (!s1.equals("")) {
                                Bitmap bm = Bimp.revitionImageSize(s1);
                                File files = FileUtils.BitmapToFile(bm, s1, 100);
                                if (files != null) {
                                    _list.add(files);
                                }
                            }
                        }
                        //保存订单
                        SaveOrder(_list);
                    } catch (Exception e) {
                        // Any JSON or image failure while building the request ends here. It is
                        // only logged, and no request is sent.
                        Log.i("mlog", "保存异常：" + e.getMessage());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("mlog", "resultCode:" + resultCode + "--requestCode:" + requestCode);
        if (data != null) {
            try {
                Log.i("mlog", "resultCode:" + resultCode);
                // The switch uses resultCode rather than requestCode, because every child screen
                // except the image picker is started with request code 0. The cases match the
                // state extras sent in onClick.
                switch (resultCode) {
                    case 1:// 车牌号
                        // The id, plate, model and VIN are stored here and later become CarId,
                        // CarNo, CarModel and CarVin in form_apply.
                        carId = data.getStringExtra("id");
                        mRescueTextView_001.setText(data.getStringExtra("value"));
                        CarNo = data.getStringExtra("value");
                        CarModel = data.getStringExtra("CarModel");
                        CarVin = data.getStringExtra("CarVin");
                        break;
                    case 3:// 急救类型
                        rescueTypeId = data.getStringExtra("id");
                        mRescueTextView_003.setText(data.getStringExtra("value"));
                        break;
                    case 5:// 出场开价
                        System.out
                                .println("---------------result="
                                        + data.getStringExtra("value"));
                        mRescueTextView_005.setText(data.getStringExtra("value"));
                        break;
                    case 7:// 选择厂家
                        // Ids and names are stored together so the index pairing at submit time
                        // lines up. The names are also drawn as labels by BindManuFacturer, and a
                        // non-empty name list clears the placeholder hint.
                        manufacturerIds = data.getStringExtra("ids");
                        BindManuFacturer(data.getStringExtra("names"));
                        com_names = data.getStringExtra("names");
                        if (!data.getStringExtra("names").equals("")) {
                            mRescueTextView_007.setHint("");
                        }
                        Log.i("mlog", "id_07:" + manufacturerIds + "===names" + data.getStringExtra("names"));
                        break;
                    case 8:// 备注
                        // Once a note exists, the placeholder hint is cleared and the note text
                        // view is shown.
                        mRescueTextView_008.setHint("");
                        mBeizhu_text.setVisibility(View.VISIBLE);
                        mBeizhu_text.setText(data.getStringExtra("value"));
                        break;

                }
            } catch (Exception ex) {
                Log.i("mlog", "回调异常:" + ex.getMessage());
            }
        }
        // Image results are handled apart from the switch above. A picker result replaces the
        // whole Bimp.mDrr list with the returned paths, and then AddImage redraws the grid. If the
        // picker's result code arrives without data or with a request code other than 100, a
        // no-data prompt is shown instead.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && images.size() > 0) {
                    Bimp.mDrr.clear();
                    for (int i = 0; i < images.size(); i++) {
                        Bimp.mDrr.add(images.get(i).path);
                    }
                    AddImage();
                }
            } else {
                mPromptMessage.PromptTextView("没有数据");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created with the activity, so the worker threads can hand their results to the main thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * The class is static and holds the activity through a weak reference, so a pending message
     * does not keep a finished activity alive. Messages that arrive after the activity is gone are
     * dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<EmergencyRescueActivity> mActivity;

        public MyHandler(EmergencyRescueActivity activity) {
            mActivity = new WeakReference<EmergencyRescueActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            final EmergencyRescueActivity activity = mActivity.get();
            if (activity == null) return;
            // 关闭等待窗口
            activity.mPromptMessage.CloseLoadingRelativeLayout();
            // 停止线程
            activity.stopThread();
            switch (msg.what) {
                case 0:// 保存订单接口，根据返回数据判断
                    try {
                        // msg.obj is the trimmed response body from SaveOrderUploadImg. A body
                        // that is not valid JSON falls to the catch below, which shows the retry
                        // prompt.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // 如果为1，保存成功，跳转
                        if (jsonObject.getString("response_id").equals("1")) {
                            activity.mPromptMessage.LoadingPrompt(true, jsonObject.getString("response_msg"));
                            // On success the photos are cleared from Bimp.mDrr and from the
                            // picker, so the next request starts empty. After 1000 ms the Rescue
                            // screen opens and this one finishes, which leaves the success message
                            // visible for that second.
                            Bimp.mDrr.clear();
                            activity.imagePicker.clear();
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // 跳转到救援页面
                                    activity.startActivity(new Intent()
                                            .setClass(activity, Rescue.class));
                                    activity.overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);
                                    activity.finish();
                                }
                            }, 1000);
                        } else {
                            activity.mPromptMessage.PromptTextView(jsonObject.getString("response_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.mPromptMessage.ErrorPrompt("提交失败，请重试");
                    }
                    break;
                case 1:// 用户车辆加载完成，只有一辆时默认选中
                    // Only a lone car is selected automatically; with two or more cars the user
                    // must pick one. The text "null" in a car record is turned into an empty
                    // string so it is not sent as a literal value.
                    if (activity.list2.size() == 1) {
                        activity.mRescueTextView_001.setText(activity.list2.get(0)
                                .getCardId());
                        activity.CarNo = activity.list2.get(0).getCardId().equals("null") ? "" : activity.list2.get(0).getCardId();
                        activity.CarVin = activity.list2.get(0).getCarVin().equals("null") ? "" : activity.list2.get(0).getCarVin();
                        activity.CarModel = activity.list2.get(0).getName().equals("null") ? "" : activity.list2.get(0).getName();
                        activity.carId = activity.list2.get(0).getId();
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
     * 自定义一个监听类
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // 更新经纬度
            latitude = location.getLatitude();
            // The coordinates are copied before the type check, so even an error callback
            // overwrites them. Address and city change only for a GPS, network or offline fix.
            longitude = location.getLongitude();
            //以下只列举部分获取地址相关的结果信息
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                System.out.println("-------------------------TypeGpsLocation");
                address = location.getAddrStr();
                cityName = location.getCity();
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                System.out.println("-------------------------TypeNetWorkLocation");
                address = location.getAddrStr();
                cityName = location.getCity();
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                System.out.println("-------------------------TypeOffLineLocation");
                address = location.getAddrStr();
                cityName = location.getCity();
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                // For these error types a toast explains the failure, and address keeps its
                // previous value, which is empty at first.
                Toast.makeText(context, "服务端网络定位失败", Toast.LENGTH_LONG).show();
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                Toast.makeText(context, "网络不同导致定位失败，请检查网络是否通畅", Toast.LENGTH_LONG).show();
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                Toast.makeText(context, "无法获取有效定位依据导致定位失败", Toast.LENGTH_LONG).show();
            }
            // The address box is refilled from the latest result, replacing anything the user
            // typed. The client is then stopped, so only one fix is taken per start.
            mEditText_002.setText(address);
            //停止定位
            mLocationClient.stop();
        }
    }


    /**
     * 添加图片
     */
    @SuppressLint("NewApi")
    private void AddImage() {
        // Rebuilds the photo grid from scratch. Each inflated build_photo_item row has four slots,
        // filled from Bimp.mDrr in order. The inner blocks move i past each filled slot, and the
        // loop's own increment moves past the fourth one. With six paths, the first row shows
        // items 0 to 3 and the second row shows 4 and 5.
        mAddImageLinearLayout.removeAllViews();
        for (int i = 0; i < Bimp.mDrr.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.build_photo_item,
                    new LinearLayout(context), false);
            if (i < Bimp.mDrr.size()) {
                final String path = Bimp.mDrr.get(i);
                final int position = i;
                ImageView imageView_01;
                ImageView deleteView_01;
                imageView_01 = (ImageView) view.findViewById(R.id.mImageView_01);
                deleteView_01 = (ImageView) view.findViewById(R.id.mDelImageView_01);
                Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_01);
                deleteView_01.setVisibility(View.VISIBLE);
                deleteView_01.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the path, redraws the grid, then removes the same index from the
                        // picker's selection so both lists stay aligned. Each position is fixed
                        // when its row is built, which is why the grid is rebuilt after every
                        // delete.
                        Bimp.mDrr.remove(position);
                        AddImage();
                        imagePicker.removeImageItem(position);
                    }
                });
                i = i + 1;
            }
            if (i < Bimp.mDrr.size()) {
                final String path = Bimp.mDrr.get(i);
                final int position = i;
                ImageView imageView_02;
                ImageView deleteView_02;
                imageView_02 = (ImageView) view.findViewById(R.id.mImageView_02);
                deleteView_02 = (ImageView) view
                        .findViewById(R.id.mDelImageView_02);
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
                i = i + 1;
            }
            if (i < Bimp.mDrr.size()) {
                final String path = Bimp.mDrr.get(i);
                final int position = i;
                ImageView imageView_03;
                ImageView deleteView_03;
                imageView_03 = (ImageView) view.findViewById(R.id.mImageView_03);
                deleteView_03 = (ImageView) view
                        .findViewById(R.id.mDelImageView_03);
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
                i = i + 1;
            }
            if (i < Bimp.mDrr.size()) {
                final String path = Bimp.mDrr.get(i);
                final int position = i;
                ImageView imageView_04;
                ImageView deleteView_04;
                imageView_04 = (ImageView) view.findViewById(R.id.mImageView_04);
                deleteView_04 = (ImageView) view
                        .findViewById(R.id.mDelImageView_04);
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
        // Once photos are shown, the placeholder hint is cleared.
        mRescueTextView_006.setHint("");
    }

    /**
     * 绑定厂商名称
     */
    private void BindManuFacturer(String _string) {
        // Clears the list and adds one item_car_version view for each non-empty comma-separated
        // name, so "A,,B" produces two views.
        mAddLinearLayout.removeAllViews();
        String s[] = _string.split(",");
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String s2 : s) {
            TextView mNameTextView;
            if (!s2.equals("")) {
                View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
                mNameTextView = (TextView) view.findViewById(R.id.mNameTextView);
                mNameTextView.setText(s2);
                mAddLinearLayout.addView(view);
            }
        }
    }

    // 保存订单
    private JSONObject jsonObject = new JSONObject();

    private void SaveOrder(final List<File> _list) {
        // Does nothing while another job holds the thread field, so repeated taps on submit during
        // an upload send no second request. Once started, the worker always sends message 0 with
        // the result, even when the result is empty.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                public void run() {
                    String _result = SaveOrderUploadImg(_list);
                    android.os.Message message = new android.os.Message();
                    message.what = 0;
                    message.obj = _result;
                    mHandler.sendMessage(message);
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    /**
     * 保存订单
     *
     * @param _fileList 要上传的图片文件
     * @return 服务器返回的结果
     */
    private String SaveOrderUploadImg(List<File> _fileList) {
        // Returns an empty string on any failure. The handler's JSON parse of that throws and is
        // caught there, where a failure prompt is shown.
        String result = "";
        try {
            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            int bytesRead;
            Log.i("mlog", "uploadFile_001");
            URL url = new URL("https://api.example/UserApi/InterfaceService");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);// 不允许使用缓存
            con.setRequestMethod("POST");
            con.setRequestProperty("Accept-Charset", "utf-8");
            con.setRequestProperty("contentType", "utf-8");
            con.setRequestProperty("Connection", "Keep-Alive");
            // The multipart body uses the fixed boundary "*****". It holds a form_main part with
            // jsonObject, then one part per file named PicUrl_1, PicUrl_2 and so on, each with the
            // filename a.jpg, then a closing boundary. With two photos the body has three parts.
            con.setRequestProperty("Content-Type", "multipart/form-data;"
                    + "boundary=" + boundary);
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"form_main\""
                    + end);
            ds.writeBytes(end);
            // The JSON is written as UTF-8 bytes because writeBytes keeps only the low byte of
            // each char, which would corrupt the Chinese text.
            ds.write(String.valueOf(jsonObject).getBytes("UTF-8"));
            ds.writeBytes(end);
            // The counter advances only for non-null files, so the part names stay consecutive.
            int i = 1;
            // 图片
            for (File file : _fileList) {
                if (file != null) {
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    ds.writeBytes(twoHyphens + boundary + end);
                    ds.writeBytes("Content-Disposition: form-data; name=\"PicUrl_"
                            + i + "\";filename=\"" + "a.jpg" + "\"" + end);
                    ds.writeBytes(end);
                    FileInputStream fStream = new FileInputStream(file);
                    try {
                        while ((bytesRead = fStream.read(buffer)) != -1) {
                            // 写入文件内容
                            ds.write(buffer, 0, bytesRead);
                        }
                        ds.writeBytes(end);
                    } finally {
                        fStream.close();
                    }
                    i = i + 1;
                }
            }
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);// 结束请求数据
            ds.flush();
            ds.close();
            // 请求服务器接收的返回值，如果不执行，是不走uploadFile的
            InputStream is = con.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is,
                    "UTF-8"));
            StringBuffer b = new StringBuffer();
            int ch;
            try {
                // The whole response is read one char at a time and then trimmed before it goes to
                // the handler.
                while ((ch = in.read()) != -1) {
                    b.append((char) ch);
                }
            } finally {
                in.close();
                con.disconnect();
            }
            result = b.toString();
            result = result.trim();
            Log.i("mlog", "添加车辆result：" + result);
        } catch (Exception e) {
            Log.i("mlog", "上傳异常：" + e.getMessage());
        }
        return result;
    }

    /**
     * 加载用户下所有的车辆
     */
    private void initLoadData() {
        // Loads the user's cars on the shared thread. Whether the call succeeds or throws, message
        // 1 is sent, so the handler closes the loading prompt and frees the thread. On failure
        // list2 keeps its previous contents, which are empty at first.
        if (thread == null) {
            mPromptMessage.LoadingPrompt(false, "正在加载");
            thread = new Thread(new Runnable() {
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

    /**
     * Starts as an empty list, so onClick and the handler can read its size before a load finishes
     * or when the load fails.
     */
    private ArrayList<ListItemModel> list2 = new ArrayList<ListItemModel>();
    /**
     * The car details are filled by result code 1 or by the single-car default. com_names holds
     * the manufacturer names in the same order as manufacturerIds.
     */
    private String CarVin = "", CarModel = "", CarNo = "", com_names = "";

    /**
     * 停止线程
     */
    private void stopThread() {
        // Interrupts and forgets the current worker. Clearing the field is what allows the next
        // job to start.
        if (thread != null) {
            thread.interrupt();
            mHandler.removeCallbacks(thread);
            thread = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Bimp.mDrr and the picker selection are shared beyond this screen, so they are cleared to
        // keep photos picked here from appearing on the next screen that uses them.
        imagePicker.clear();
        Bimp.mDrr.clear();
        stopThread();
        // The location listener is removed and the client stopped, and the receiver is
        // unregistered to match its registration in onCreate.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        unregisterReceiver(mRefreshBroadcastReceiver);
        super.onDestroy();
    }
}
