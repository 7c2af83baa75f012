/*
 * Collects a decoration and modification inquiry or booking and sends it to the server. The user
 * picks a car, enters mileage, and chooses inquiry items, manufacturers, photos and a remark. Each
 * picker screen returns its choice through onActivityResult, keyed by result code, and the choices
 * are kept in fields as comma-separated id and name strings. On submit, SaveOrder checks the input
 * and fills the shared jsonObject. A worker thread then posts it as a multipart request with the
 * photo files, and MyHandler handles the reply on the main thread. The car-list load and the
 * upload share the single thread field, so only one runs at a time; a location fix must arrive
 * before manufacturers can be chosen.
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
 * @Description:装潢改装询价/预约界面
 */
public class DecorationActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener {
    /**
     * This activity itself, used for layout inflaters, intents and string lookups.
     */
    private Context context;
    /**
     * 顶部自定义导航条
     */
    private CustomNavigation mCustomNavigation;
    private PromptMessage mPromptMessage;
    /**
     * 顶部横幅
     */
    private ImageView mbanner_04;
    /**
     * 车牌号
     */
    private TextView mRescueTextView_001, mRescueTextView_003, mRescueTextView_008;
    /**
     * 输入公里数
     */
    private EditText mEditText_001;
    /**
     * 图片、厂商容器
     */
    private LinearLayout mAddImageLinearLayout, mAddLinearLayout;
    /**
     * 已经选择的标签
     */
    private LinearLayout mAddSelectLinearLayout;
    /**
     * 保存
     */
    private Button mSaveButton, mSaveButton2;
    /**
     * Placeholder rows for photos and manufacturers; their hints are cleared once a selection has
     * been drawn.
     */
    private TextView mRescueTextView_006, mRescueTextView_007;
    /**
     * Holds the remark text. It is made visible when the remark editor returns, is sent as Remark,
     * and is passed back to the editor as its starting value.
     */
    private TextView mBeizhu_text;


    /**
     * Rows whose taps are routed to onClick. mLinearLayout_002 has no case there, so tapping it
     * falls to default and does nothing.
     */
    private int[] mLinearLayoutList = {
            R.id.mLinearLayout_001, R.id.mLinearLayout_002, R.id.mLinearLayout_003,
            R.id.mLinearLayout_006, R.id.mLinearLayout_007, R.id.mLinearLayout_008
    };
    /**
     * Set either by the automatic fill when the user has exactly one car or by the car picker
     * result. It is passed back to the picker as the current choice.
     */
    private String id_01;//车辆id
    /**
     * Matches names by position, so the n-th id pairs with the n-th name. Empty means no items
     * were chosen, and SaveOrder then stops with a prompt.
     */
    private String id_03 = "";//询价项目id
    /**
     * Manufacturer ids, matching com_names by position. Empty blocks both save buttons.
     */
    private String id_07 = "";
    //GPS
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Replaced on the worker thread by the car-list load and read on the main thread only after
     * message 1. An empty list keeps the car picker closed.
     */
    private ArrayList<ListItemModel> list2 = new ArrayList<ListItemModel>();
    /**
     * If latitude and longitude are both 0.0, no fix has been recorded, and the manufacturer
     * picker will not open.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    /**
     * Filled only from GPS, network or offline fixes; error results leave it unchanged.
     */
    private String cityName = "";
    private String names = "";
    /**
     * These three are snapshots of the form, taken when a save button is tapped.
     */
    private String str_001;//车牌
    private String str_002;//公里数
    private String str_008;//备注

    /**
     * Set by whichever save button was tapped and sent as request_id. After a successful save,
     * "zhform_create" leads to MyConsultationActivity and any other value leads to
     * MyOrderActivity.
     */
    String request_id = "";//请求类型
    /**
     * Updated only when the manufacturer result splits into exactly two entries, and forwarded to
     * the booking screen.
     */
    private String IsVisitGet = "";//是否上门
    //线程通信
    private MyHandler mHandler = new MyHandler(this);
    /**
     * The request body, reused across save attempts. put replaces existing keys, so each attempt
     * overwrites the previous values. It is filled on the main thread before the upload thread
     * starts reading it.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Sent with the form. These come from the car picker result or from the automatic fill for a
     * single car.
     */
    private String CarVin = "";
    private String CarModel = "";
    private String CarNo = "";
    /**
     * Manufacturer names, matched to id_07 by position.
     */
    private String com_names = "";
    /**
     * A single slot for any background job. While it is non-null, SaveOrder returns early and
     * initLoadData does nothing. It is cleared only by stopThread.
     */
    private Thread thread;

    /**
     * Shared picker instance. Its selection is cleared after a successful save and in onDestroy.
     */
    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoration);
        this.context = this;

        initCustomNavigation();
        initView();
        // initView must run before initLoadData, because the load shows a prompt through
        // mPromptMessage.
        initLoadData();
        //GPS
        mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
        // The listener is registered before start so that the first fix is not missed.
        mLocationClient.registerLocationListener(myListener); //注册监听函数
        initLocation();//设置定位参数
        mLocationClient.start();

    }

    /**
     * 设置定位参数
     */
    private void initLocation() {
        // The scan span would repeat requests every second, but MyLocationListener stops the
        // client after its first callback. In practice this gives one result per start.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度       LocationMode.Hight_Accuracy：高精度；       LocationMode. Battery_Saving：低功耗；       LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02  gcj02：国测局坐标；    bd09ll：百度经纬度坐标；    bd09：百度墨卡托坐标；    海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms   如果设置为0，则代表单次定位，即仅定位一次，默认为0    如果设置非0，需设置1000ms以上才有效
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认false，定位SDK内部是一个service，并放到了独立进程。  setIgnoreKillProcess(true)表示在定位结束后不杀死service（定位进程），否则会杀死。  建议设置true，可以保证亲定位sdk内部service不被杀死。
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集Crash信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果    默认需要，若不需要，调用该方法并设置为true即可
        mLocationClient.setLocOption(option);
    }

    /**
     * 自定义导航条
     */
    private void initCustomNavigation() {
        // The navigation bar calls back into mLeftImageViewClick and the other ICustomNavigation
        // methods below.
        mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
        mCustomNavigation.setICustomNavigation(this);
        mCustomNavigation.setLeftImageView(R.drawable.back, 0);
        mCustomNavigation.setCustomNavTitleTextView(context.getString(R.string.home_icon_text_03), -1, 16);
    }

    @Override
    protected void onResume() {
        // Keeps the soft keyboard hidden each time the screen comes back, for example after
        // returning from a picker.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    /**
     * 初始化
     */
    private void initView() {
        // ImagePicker.getInstance returns the shared picker, so selections made here are also
        // visible to ImageGridActivity.
        imagePicker = ImagePicker.getInstance();
        mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
        mbanner_04 = (ImageView) findViewById(R.id.mbanner_04);
        DensityUtils.SetViewHight(mbanner_04, getWindowManager(), 2.6785714285714284);

        mRescueTextView_001 = (TextView) findViewById(R.id.mRescueTextView_001);
        mRescueTextView_003 = (TextView) findViewById(R.id.mRescueTextView_003);

        mRescueTextView_008 = (TextView) findViewById(R.id.mRescueTextView_008);
        mEditText_001 = (EditText) findViewById(R.id.mEditText_001);
        mAddImageLinearLayout = (LinearLayout) findViewById(R.id.mAddImageLinearLayout);
        mAddLinearLayout = (LinearLayout) findViewById(R.id.mAddLinearLayout);
        mAddSelectLinearLayout = (LinearLayout) findViewById(R.id.mAddSelectLinearLayout);
        mSaveButton = (Button) findViewById(R.id.mSaveButton);
        mSaveButton.setOnClickListener(this);
        mSaveButton2 = (Button) findViewById(R.id.mSaveButton2);
        mSaveButton2.setOnClickListener(this);

        mRescueTextView_003 = (TextView) findViewById(R.id.mRescueTextView_003);
        mRescueTextView_006 = (TextView) findViewById(R.id.mRescueTextView_006);
        mRescueTextView_007 = (TextView) findViewById(R.id.mRescueTextView_007);
        mBeizhu_text = (TextView) findViewById(R.id.mBeizhu_text);

        // Each id must resolve to a LinearLayout in activity_decoration. A missing id yields null,
        // and setOnClickListener then throws.
        for (int i = 0; i < mLinearLayoutList.length; i++) {
            LinearLayout linearLayout = (LinearLayout) findViewById(mLinearLayoutList[i]);
            linearLayout.setOnClickListener(this);
        }
    }

    @Override
    public void mLeftImageViewClick() {
        // Leaves without saving; nothing entered on the form is kept.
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
        // Each picker receives a state extra. The result code it sends back selects the matching
        // case in onActivityResult. All pickers use request code 0 except the photo grid, which
        // uses 100.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.mLinearLayout_001://点击选择车牌号
                // The car picker opens only after the background load has put at least one car
                // into list2.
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
            case R.id.mLinearLayout_003://点击询价项目
                intent.putExtra("state", 3);
                intent.putExtra("id", id_03);
                intent.setClass(this, ChoiseDecorationActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.mLinearLayout_006://点击增加照片
                // Configures the shared picker before the grid opens. The grid's selection returns
                // with request code 100.
                ImagePickerUtils.pic_ImagePicker(imagePicker, 4);
                startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
                break;
            case R.id.mLinearLayout_007://点击选择厂商
                intent.putExtra("state", 7);
                intent.putExtra("cityName", cityName);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("ids", id_07);
                intent.setClass(this, ChooseManuFacturerActivity.class);
                // If both coordinates are still 0.0, the intent is built but not started, and an
                // error prompt is shown instead.
                if (latitude == 0.0 && longitude == 0.0) {
                    mPromptMessage.ErrorPrompt("定位出现问题，请检查");
                } else {
                    startActivityForResult(intent, 0);
                }
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.mLinearLayout_008://点击备注
                intent.putExtra("state", 8);
                intent.putExtra("title", "备注");
                // The editor receives the current remark so it can edit it rather than start
                // empty.
                intent.putExtra("value", mBeizhu_text.getText().toString());
                intent.setClass(this, ModfiyAddCarActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.mSaveButton://保存
                // Inquiry path: after validation it submits immediately, with an empty appointment
                // date and an empty booking type.
                request_id = "zhform_create";
                str_001 = mRescueTextView_001.getText().toString();
                str_002 = mEditText_001.getText().toString();
                str_008 = mBeizhu_text.getText().toString();

                // Checks run in this order: plate, then mileage, then manufacturer. The inquiry
                // items are checked later, inside SaveOrder, once the item list has been built.
                if (str_001.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择车牌号");
                } else if (str_002.equals("")) {
                    mPromptMessage.ErrorPrompt("请输入当前里程");
                } else if (id_07.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择厂商");
                } else {

                    SaveOrder("", "");
                }
                break;
            case R.id.mSaveButton2://保存预约
                // Booking path: it validates the same fields, then opens LastYYActivity. The
                // actual submit happens in onActivityResult when a result with code 200 arrives
                // carrying a date and f2.
                request_id = "zhform_create_1";
                str_001 = mRescueTextView_001.getText().toString();
                str_002 = mEditText_001.getText().toString();
                str_008 = mBeizhu_text.getText().toString();

                if (str_001.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择车牌号");
                } else if (str_002.equals("")) {
                    mPromptMessage.ErrorPrompt("请输入当前里程");
                } else if (id_07.equals("")) {
                    mPromptMessage.ErrorPrompt("请选择厂商");
                } else {
                    Intent intent2 = new Intent(context, LastYYActivity.class);
                    intent2.putExtra("title", "装潢改装");
                    intent2.putExtra("IsVisitGet", IsVisitGet);
                    startActivityForResult(intent2, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存订单
     *
     * @param date   预约时间
     * @param yyType 预约类型
     */
    private void SaveOrder(String date, String yyType) {
        // Builds the whole request into jsonObject and then hands off to the upload overload. date
        // and yyType are empty for a direct inquiry and come from the booking result otherwise.
        // Any exception is only logged, so the user sees no prompt.
        try {
            // Returns without doing anything while the car-list load or an earlier upload still
            // holds the thread field.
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
            form_apply.put("CarModel", CarModel);
            jsonObject.put("form_apply", form_apply);

            // Pairs manufacturer ids with names by index. For example, id_07 "5,9" and com_names
            // "A,B" give two objects, {5,A} and {9,B}. Empty ids are skipped.
            JSONArray array = new JSONArray();
            String[] strArray = id_07.split(",");
            String[] strNames = com_names.split(",");

            if (strArray.length > 0) {
                for (int i = 0; i < strArray.length; i++) {
                    String str = strArray[i];
                    String companyName = strNames[i];
                    if (!str.equals("")) {
                        JSONObject form_company_ref = new JSONObject();
                        form_company_ref.put("CompanyId", str);
                        form_company_ref.put("CompanyName", companyName);
                        array.put(form_company_ref);
                    }
                }
            }
            jsonObject.put("form_company_ref", array);

            // Each non-empty selected path is re-decoded through Bimp and written out to a File.
            // Paths that yield no file are left out of the upload.
            List<File> _list = new ArrayList<File>();
            for (String path : Bimp.mDrr) {
                if (!path.equals("")) {
                    Bitmap bm = Bimp.revitionImageSize(path);
                    File file = FileUtils.BitmapToFile(bm, path, 100);
                    if (file != null) {
                        _list.add(file);
                    }
                }
            }

            // Pairs inquiry item ids with names in the same way. For example, id_03 "12,15" with
            // names "X,Y" gives two ConfigId/ConfigName objects. An empty id_03 splits to one
            // empty entry, which is skipped, leaving the array empty.
            JSONArray config_ZhType = new JSONArray();
            String[] strArray_ids = id_03.split(",");
            String[] strArray_names = names.split(",");
            if (strArray_ids.length > 0) {
                JSONObject jsonArray;
                for (int i = 0; i < strArray_ids.length; i++) {
                    String str = strArray_ids[i];
                    if (!str.equals("")) {
                        jsonArray = new JSONObject();
                        jsonArray.put("ConfigId", str);
                        jsonArray.put("ConfigName", strArray_names[i]);
                        config_ZhType.put(jsonArray);
                        jsonObject.put("config_ZhType", config_ZhType);
                    }
                }
            }

            // With no inquiry items, the method stops here with a prompt, and nothing is sent even
            // though jsonObject has already been filled.
            if (config_ZhType.length() == 0) {
                mPromptMessage.ErrorPrompt("请选择询价项目");
            } else {
                // Starts the worker thread, which sends jsonObject together with the photo files.
                SaveOrder(_list);
            }
        } catch (Exception ex) {
            Log.i("mlog", "保存异常：" + ex.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("mlog", "resultCode:" + resultCode + "--requestCode:" + requestCode);
        try {
            if (data != null) {
                Log.i("mlog", "resultCode:" + resultCode);
                switch (resultCode) {
                    case 1://车牌号回调
                        // Car result: the id is used as CarId, and the displayed value doubles as
                        // CarNo.
                        id_01 = data.getStringExtra("id");
                        mRescueTextView_001.setText(data.getStringExtra("value"));
                        CarNo = data.getStringExtra("value");
                        CarModel = data.getStringExtra("CarModel");
                        CarVin = data.getStringExtra("CarVin");
                        break;
                    case 3://询价项目回调
                        id_03 = data.getStringExtra("ids");
                        mRescueTextView_003.setText(data.getStringExtra("value"));
                        names = data.getStringExtra("names");
                        // Rebuilds the row of selected-item labels from scratch, one label for
                        // each non-empty name.
                        mAddSelectLinearLayout.removeAllViews();
                        String[] strArray = names.split(",");
                        LayoutInflater inflater = LayoutInflater.from(context);
                        for (String str : strArray) {
                            if (!str.equals("")) {
                                View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
                                TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
                                textView.setText(str);
                                mAddSelectLinearLayout.addView(view);
                            }
                        }
                        mRescueTextView_003.setHint("");
                        break;
                    case 7://厂商
                        // Manufacturer result. For example, "5,9" splits into two entries, so
                        // IsVisitGet is updated; "5" leaves the previous IsVisitGet in place.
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
                    case 8://备注
                        // Remark result: the hint is cleared, and the returned text is shown and
                        // later sent as Remark.
                        mRescueTextView_008.setHint("");
                        mBeizhu_text.setVisibility(View.VISIBLE);
                        mBeizhu_text.setText(data.getStringExtra("value"));
                        break;
                    case 200:
                        // Booking result: submits with the chosen date and f2 as YYType.
                        // request_id is still "zhform_create_1", set by the booking button.
                        String date = data.getStringExtra("date");
                        String f2 = data.getStringExtra("f2");
                        SaveOrder(date, f2);
                        break;
                }
            }

            System.out.println("----------1----------resultCode");
            // Checked separately from the switch above. The photo grid's result replaces the whole
            // selection rather than adding to it, and then the thumbnails are redrawn.
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                System.out.println("----------2----------resultCode");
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
                    // Shown for an items result that has no data or did not come from request 100.
                    mPromptMessage.PromptTextView("没有数据");
                }
            }
        } catch (Exception ex) {
            Log.i("mlog", "回调异常:" + ex.getMessage());
        }
        // Called after the local handling, whether or not that handling threw.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加入图片
     */
    @SuppressLint("NewApi")
    private void AddImage() {
        // Draws the selected photos in rows of four. Within a row, each filled slot advances i,
        // and the for loop adds one more after the fourth slot. For example, with 5 paths the
        // first row shows indexes 0 to 3, the second row shows index 4, and i then reaches 6 and
        // the loop ends.
        mAddImageLinearLayout.removeAllViews();
        for (int i = 0; i < Bimp.mDrr.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.build_photo_item, new LinearLayout(context), false);
            if (i < Bimp.mDrr.size()) {
                final int position = i;
                String path = Bimp.mDrr.get(i);
                ImageView imageView_01 = (ImageView) view.findViewById(R.id.mImageView_01);
                ImageView deleteView_01 = (ImageView) view.findViewById(R.id.mDelImageView_01);
                // Glide's disk cache is skipped, so each redraw loads the image from its file path
                // again.
                Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_01);

                deleteView_01.setVisibility(View.VISIBLE);
                deleteView_01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing an entry shifts every later path down one index. That is why
                        // AddImage then rebuilds all rows and rebinds each slot's position.
                        Bimp.mDrr.remove(position);
                        AddImage();
                        // The picker item is removed by the same list position.
                        imagePicker.removeImageItem(position);
                    }
                });

                // Moves to the next slot of the same row.
                i++;
            }

            // The second slot shows the next path, if one remains.
            if (i < Bimp.mDrr.size()) {
                final int position = i;
                String path = Bimp.mDrr.get(i);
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
                i++;
            }

            // The third slot in the row.
            if (i < Bimp.mDrr.size()) {
                final int position = i;
                String path = Bimp.mDrr.get(i);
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
                i++;
            }

            // The fourth slot. It does not advance i itself, because the for loop does that when
            // the row is finished.
            if (i < Bimp.mDrr.size()) {
                final int position = i;
                String path = Bimp.mDrr.get(i);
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
            // The row is added even when only some of its four slots were filled.
            mAddImageLinearLayout.addView(view);
        }

        // The placeholder hint is cleared once the thumbnails have been drawn.
        mRescueTextView_006.setHint("");
    }


    /**
     * 选择厂商时，动态绑定
     */
    private void BindManuFacturer(String names) {
        // Replaces the manufacturer labels with one label for each non-empty name.
        mAddLinearLayout.removeAllViews();

        String[] strings = names.split(",");

        // With more than two manufacturers, the booking button is hidden and only the inquiry can
        // be sent. For example, "A,B,C" hides it and "A,B" shows it.
        if (strings.length > 2) {
            mSaveButton2.setVisibility(View.GONE);
        } else {
            mSaveButton2.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        for (String str : strings) {
            if (!str.equals("")) {
                View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
                TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
                textView.setText(str);
                mAddLinearLayout.addView(view);
            }
        }
    }

    /**
     * 保存订单 上传图片
     */
    private void SaveOrder(final List<File> _list) {
        // Runs only when no other job holds the thread field. The worker returns the server
        // response as message 0. If the upload fails, that string is empty, the handler cannot
        // parse it as JSON, and it shows the save-failed prompt.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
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
     * 保存订单时，上传车辆图片
     *
     * @param _list 图片文件
     */
    private String SaveOrderUploadImg(List<File> _list) {
        // Runs on the worker thread and builds a multipart/form-data body by hand. It returns the
        // trimmed response text, or an empty string if anything throws.
        String result = "";
        HttpURLConnection con = null;
        try {
            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            Log.i("mlog", "uploadFile_001");
            URL url = new URL("https://api.carservice.example/UserApi/InterfaceService");
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Accept-Charset", "utf-8"); // 设置编码
            con.setRequestProperty("contentType", "utf-8");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            // First part: form_main, carrying jsonObject as UTF-8 bytes.
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"form_main\"" + end);
            ds.writeBytes(end);
            ds.write(String.valueOf(jsonObject).getBytes("UTF-8"));
            ds.writeBytes(end);

            // File parts are numbered from one: PicUrl_1, PicUrl_2, and so on. Each declares the
            // filename a.jpg.
            int index = 1;
            for (File file : _list) {
                if (file != null) {
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];

                    ds.writeBytes(twoHyphens + boundary + end);
                    ds.writeBytes("Content-Disposition: form-data; name=\"PicUrl_" + index + "\";filename=\"" + "a.jpg" + "\""
                            + end);
                    ds.writeBytes(end);
                    FileInputStream fStream = new FileInputStream(file);
                    try {
                        int length = -1;
                        // Copies each file into the request in 1024-byte chunks. The stream is
                        // closed even if a write fails.
                        while ((length = fStream.read(buffer)) != -1) {
                            ds.write(buffer, 0, length);
                        }
                        ds.writeBytes(end);
                    } finally {
                        fStream.close();
                    }
                    index++;
                }
            }

            // The closing boundary, with its trailing "--", ends the multipart body.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();
            ds.close();
            // HttpURLConnection.getInputStream throws for HTTP error statuses. That lands in the
            // catch below, and the method returns an empty result.
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            try {
                while ((ch = in.read()) != -1) {
                    b.append((char) ch);
                }
            } finally {
                in.close();
            }
            result = b.toString().trim();
            Log.i("mlog", "添加车辆result：" + result);
        } catch (Exception e) {
            Log.i("mlog", "上傳异常：" + e.getMessage());
        } finally {
            // The connection is released on both success and failure.
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    /**
     * 加载车牌
     */
    private void initLoadData() {
        // Skipped while another job holds the thread field. The loading prompt shown here is
        // closed by MyHandler.
        if (thread == null) {
            mPromptMessage.LoadingPrompt(false, "正在加载");
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // On an exception, list2 keeps its earlier contents, which is an empty
                        // list at start.
                        list2 = DataBase.SearchUserCarList(UserId, token);
                    } catch (Exception e) {
                        Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
                    }
                    // Sent even after a failure, so the loading prompt always gets closed.
                    mHandler.sendEmptyMessage(1);
                }
            });

            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    /**
     * Called by MyHandler after every message and from onDestroy. Clearing the field is what lets
     * the next SaveOrder or initLoadData start.
     */
    private void stopThread() {
        if (thread != null) {
            thread.interrupt();
            mHandler.removeCallbacks(thread);
            thread = null;
        }
    }

    /**
     * 定位类
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Coordinates are stored for every result type, including error results.
            latitude = location.getLatitude();    //获取纬度信息
            longitude = location.getLongitude();    //获取经度信息

            // Only the GPS, network and offline result types supply cityName; the three error
            // types show a toast instead.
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

            // Stops the client after the first callback. start is called only in onCreate, so a
            // failed fix is not retried while this screen stays open.
            mLocationClient.stop();//停止定位服务
        }
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a finished activity
     * alive; it returns if the activity has already been collected.
     */
    static class MyHandler extends Handler {
        WeakReference<DecorationActivity> mActivity;

        public MyHandler(DecorationActivity activity) {
            mActivity = new WeakReference<DecorationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final DecorationActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            //取消加載
            activity.mPromptMessage.CloseLoadingRelativeLayout();
            // Every message marks the end of the current job, so the thread slot is freed before
            // the result is handled.
            activity.stopThread();
            switch (msg.what) {
                case 0:
                    try {
                        // The response must be JSON containing response_id and response_msg. A
                        // response_id of "1" means success.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getString("response_id").equals("1")) {
                            activity.mPromptMessage.LoadingPrompt(true, jsonObject.getString("response_msg"));
                            //清空图片缓存
                            Bimp.mDrr.clear();
                            activity.imagePicker.clear();
                            // The success message stays on screen for 1000 ms before the next
                            // screen opens and this activity finishes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.request_id.equals("zhform_create")) {
                                        activity.startActivity(new Intent().setClass(activity, MyConsultationActivity.class));
                                    } else {
                                        activity.startActivity(new Intent().setClass(activity, MyOrderActivity.class));
                                    }
                                    activity.finish();
                                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            }, 1000);
                        } else {
                            // On failure, the server's message is shown and the form is kept so
                            // the user can try again.
                            activity.mPromptMessage.PromptTextView(jsonObject.getString("response_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.mPromptMessage.PromptTextView("保存失败");
                    }
                    break;
                case 1:
                    // Fills the form automatically only when the user has exactly one car. With
                    // two or more, the plate stays empty until one is picked.
                    if (activity.list2.size() == 1) {
                        activity.mRescueTextView_001.setText(activity.list2.get(0).getCardId());
                        // The literal text "null" is stored as an empty string in these fields,
                        // but the plate view shows the raw value.
                        activity.CarNo = activity.list2.get(0).getCardId().equals("null") ? "" : activity.list2.get(0).getCardId();
                        activity.CarVin = activity.list2.get(0).getCarVin().equals("null") ? "" : activity.list2.get(0).getCarVin();
                        activity.CarModel = activity.list2.get(0).getName().equals("null") ? "" : activity.list2.get(0).getName();
                        activity.id_01 = activity.list2.get(0).getId();
                        System.out.println("-------------------list2.size()=" + activity.list2.size());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        // Both the shared picker and the static Bimp.mDrr outlive this activity, so they are
        // cleared here; otherwise the next visit would start with the old photos.
        imagePicker.clear();
        Bimp.mDrr.clear();
        stopThread();
        // The listener is unregistered before the client is stopped, so no location callback
        // arrives after destruction.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        super.onDestroy();
    }
}
