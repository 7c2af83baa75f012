/*
 * Shows a paged, sortable, searchable product list for the category ids passed in the starting
 * Intent. On create it starts a location client, and the first location callback stores latitude
 * and longitude, stops the client and triggers the first load. Each load (search, sort tab, pull
 * refresh, load more) goes through pro_main_list, which runs one background request at a time and
 * posts the result string to MyHandler. The handler clears the running thread on the main thread
 * and passes the JSON to parseJson, which fills list and calls BindList to inflate the rows.
 * pageIndex, SortField, SortType, SearchKey and the coordinates are shared state that the request
 * thread reads when it runs.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.database.UserUtil;
import com.quaranix.android.car.maintain.model.ProductListModel;
import com.quaranix.android.helper.KeyBoardUtils;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductList extends BasicActivity implements PullToRefreshRelativeLayout.OnRefreshListener, CustomNavigation.ICustomNavigation, View.OnClickListener {

    /**
     * Created during field initialisation, so the no-argument Handler binds to the looper of the
     * thread constructing the activity. It holds the activity only weakly.
     */
    private MyHandler mHandler = new MyHandler(this);
    private CustomNavigation mCustomNavigation;
    private PromptMessage mPromptMessage;
    private ImageView mDefault_image;//默认图片
    private PullToRefreshRelativeLayout mRefreshRelativeLayout;
    private PullToRefreshScrollView mRefreshScrollView;
    private EditText mAlone_search_edit;//搜索框
    private LinearLayout mListLinearLayout;//产品列表

    /**
     * The four underline views, one per sort tab in tab order. The visible one marks the current
     * tab, and setSortType reads it to detect a repeated tap.
     */
    private View mLineView_01,mLineView_02,mLineView_03,mLineView_04;
    private List<View> list_view=new ArrayList<>();

    /**
     * Zero-based page number sent to the server. Any new search, sort or pull refresh resets it to
     * 0, which also makes BindList clear the existing rows.
     */
    private int pageIndex = 0;
    private int pageSize = 10;

    /**
     * Both coordinates stay 0 until the first location callback, so a request made before then
     * sends 0 and 0.
     */
    private double latitude=0; // 纬度
    private double longitude=0; // 经度
    public LocationClient mLocationClient=null;
    public BDLocationListener myListener = new MyLocationListener();

    private String SearchKey="";//搜索关键词
    private String SortField="";//默认查询排序字段
    /**
     * setSortType sets this to "0" on the first tap of a tab and toggles it on repeated taps. The
     * default tab resets it to "1".
     */
    private String SortType="1";//排序类型：0或1

    /**
     * Holds only the most recently fetched page, because parseJson clears it before filling it.
     */
    private List<ProductListModel> list = new ArrayList<>();
    private TextView mNear_Text01,mNear_Text02,mNear_Text03,mNear_Text04;//默认,价格,距离,评分
    private ImageView mNear_image02,mNear_image03,mNear_image04;//价格,距离，评分
    /**
     * Arrow icons for the price, distance and grade tabs. The index is the tab index minus one,
     * because the default tab has no arrow.
     */
    private ImageView [] img =new ImageView[3];
    /**
     * Non-null while a request is in flight. It is the single-request guard checked by
     * pro_main_list and onLoadMore.
     */
    private Thread thread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        initCustomNavigation();
        initView();

        // The listener is registered and the options are set before start(). Callbacks then arrive
        // at the scan interval until the listener stops the client after the first result.
        mLocationClient=new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        initLocation();
        mLocationClient.start();

    }

    private void initView() {
        mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
        mDefault_image = (ImageView) findViewById(R.id.mDefault_image);

        mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
        mRefreshRelativeLayout.setOnRefreshListener(this);
        mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
        mRefreshScrollView.setLoadMore(false);
        mAlone_search_edit= (EditText) findViewById(R.id.mAlone_search_edit);
        mListLinearLayout= (LinearLayout) findViewById(R.id.mListLinearLayout);

        ((LinearLayout)findViewById(R.id.mLinearLayout_01)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.mLinearLayout_02)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.mLinearLayout_03)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.mLinearLayout_04)).setOnClickListener(this);

        mLineView_01=findViewById(R.id.mLineView_01);
        mLineView_02=findViewById(R.id.mLineView_02);
        mLineView_03=findViewById(R.id.mLineView_03);
        mLineView_04=findViewById(R.id.mLineView_04);
        list_view.add(mLineView_01);
        list_view.add(mLineView_02);
        list_view.add(mLineView_03);
        list_view.add(mLineView_04);

        mNear_Text01= (TextView) findViewById(R.id.mNear_Text01);
        mNear_Text02= (TextView) findViewById(R.id.mNear_Text02);
        mNear_Text03= (TextView) findViewById(R.id.mNear_Text03);
        mNear_Text04= (TextView) findViewById(R.id.mNear_Text04);
        mNear_image02= (ImageView) findViewById(R.id.mNear_image02);
        mNear_image03= (ImageView) findViewById(R.id.mNear_image03);
        mNear_image04= (ImageView) findViewById(R.id.mNear_image04);

        img[0]=mNear_image02;
        img[1]=mNear_image03;
        img[2]=mNear_image04;

        // Only the search action key triggers a query. Returning false leaves the editor's default
        // handling in place.
        mAlone_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SearchKey=mAlone_search_edit.getText().toString();
                    // Restarts from the first page so BindList replaces the rows instead of
                    // appending to them.
                    pageIndex=0;
                    pro_main_list();
                    KeyBoardUtils.closeKeybord(mAlone_search_edit, ProductList.this);
                }
                return false;
            }
        });

    }

    /**
     * 初始化定位的参数
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系

        // Request interval in milliseconds. It only matters until the first callback, because the
        // listener stops the client at that point.
        int span=1000;
        option.setScanSpan(span);//设置发起定位请求的间隔，单位ms

        option.setIsNeedAddress(true);//设置是否需要地址信息

        option.setOpenGps(true);//设置是否使用gps

        option.setLocationNotify(true);//设置是否当GPS有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到

        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(false);//设置stop时是否忽略杀死定位进程

        option.SetIgnoreCacheException(false);//设置是否忽略缓存异常

        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果

        mLocationClient.setLocOption(option);
    }

    /**
     * 初始化标题
     */
    private void initCustomNavigation() {
        mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
        mCustomNavigation.setICustomNavigation(this);
        mCustomNavigation.setLeftImageView(R.drawable.back, 0);
        mCustomNavigation.setCustomNavTitleTextView("产品列表", Color.WHITE, 16);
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
    public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
        // Re-enables load-more, which initView disabled, and restarts at page 0. The refresh
        // indicator is finished at once; the loading prompt covers the wait.
        mRefreshScrollView.setLoadMore(true);
        pageIndex = 0;
        pro_main_list();
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
        // The page is advanced only when no request is running, so a load-more during a pending
        // request leaves pageIndex unchanged.
        if (thread == null) {
            ++pageIndex;
            pro_main_list();
        }
        pullToRefreshLayout.loadmoreFinish(0);
    }

    /**
     * 产品列表
     */
    private void pro_main_list() {
        // While a request is running the call is dropped entirely and nothing is queued. For
        // example, tapping a sort tab during a load changes SortField but fetches nothing until a
        // later load.
        if (thread == null) {
            mPromptMessage.LoadingPrompt(false, "加载中...");
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays empty if the request throws. The empty string then fails JSON parsing
                    // in parseJson, which only prints the error, so the prompt closes and the
                    // current rows remain.
                    String Result = "";
                    try {
                        // pageIndex, SearchKey, SortField, SortType and the coordinates are read
                        // when the thread runs, not when it is created. Numbers are sent as
                        // strings, and typeId and type2Id come from the starting Intent's extras.
                        Result = DataBase.pro_main_list(UserId, token,
                                pageIndex + "",
                                pageSize + "",
                                String.valueOf(getIntent().getExtras().get("typeId")),
                                String.valueOf(getIntent().getExtras().get("type2Id")),
                                SearchKey,
                                SortField,
                                SortType,
                                longitude + "",//经度
                                latitude + "");//纬度
                    } catch (Exception e) {
                        Log.i("mlog", "异常信息:" + e.getMessage());
                    }
                    Message message = new Message();
                    message.obj = Result;
                    message.what = 0;
                    mHandler.sendMessage(message);
                }
            });

            // The thread was just created, so it is not yet alive and start() runs once.
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    /**
     * 解析
     */
    private void parseJson(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // Any response_id other than "1" leaves list and the screen untouched. A missing key
            // throws JSONException mid-loop, and then BindList is not called, so no rows are bound
            // for that response.
            if (object.getString("response_id").equals("1")) {
                list.clear();
                JSONArray array = object.getJSONArray("dtMainList");
                for (int i = 0; i < array.length(); i++) {
                    ProductListModel model = new ProductListModel();
                    JSONObject jsonObject = array.getJSONObject(i);
                    model.setId(jsonObject.getString("Id"));
                    model.setImageSrc(jsonObject.getString("ImageSrc"));
                    model.setProductTitle(jsonObject.getString("ProductTitle"));
                    model.setActualPrice(jsonObject.getDouble("ActualPrice"));
                    model.setGrade(jsonObject.getDouble("Grade"));
                    model.setComName(jsonObject.getString("ComName"));
                    model.setAddress(jsonObject.getString("Address"));
                    model.setDistance(jsonObject.getDouble("Distance"));
                    list.add(model);
                }
                BindList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定商品列表
     */
    private void BindList() {
        // Page 0 replaces all rows; later pages append their rows after the existing ones.
        if (pageIndex == 0) {
            mListLinearLayout.removeAllViews();
        }

        // The placeholder appears only when the first page is empty. An empty later page hides it
        // and keeps the rows already shown.
        if (pageIndex == 0 && (list == null || list.size() == 0)) {
            mDefault_image.setVisibility(View.VISIBLE);
        } else {
            mDefault_image.setVisibility(View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(ProductList.this);
        for (int i = 0; i < list.size(); i++) {
            final ProductListModel model = list.get(i);
            // Inflating against a throwaway LinearLayout with attachToRoot false gives the item
            // LinearLayout parameters without attaching it; addView below attaches it.
            View view = inflater.inflate(R.layout.item_product_list, new LinearLayout(ProductList.this), false);
            ImageView mItem_product_image = (ImageView) view.findViewById(R.id.mItem_product_image);//商品图片
            TextView mItem_name_text = (TextView) view.findViewById(R.id.mItem_name_text);//商品名称
            TextView mItem_price_text = (TextView) view.findViewById(R.id.mItem_price_text);//商品价格
            RatingBar mRatingBar = (RatingBar) view.findViewById(R.id.mItem_ratingBar);
            TextView mItem_ad_text = (TextView) view.findViewById(R.id.mItem_ad_text);//商品地址
            TextView mItem_km_text = (TextView) view.findViewById(R.id.mItem_km_text);//商品距离

            // An image is loaded only when the path is non-empty and not the literal text "null".
            // Otherwise the layout's own image stays, and a failed load shows the fallback
            // drawable.
            if (!model.getImageSrc().equals("") && !model.getImageSrc().equals("null")) {
                Glide.with(ProductList.this).load("http://api.shop.example/" + model.getImageSrc()).error(R.drawable.home_icon_changshang).into(mItem_product_image);
            }
            mItem_name_text.setText(model.getProductTitle());
            mItem_price_text.setText(UserUtil.price(model.getActualPrice()));
            mRatingBar.setRating((float) model.getGrade());
            mItem_ad_text.setText(model.getAddress());
            double distance = model.getDistance();
            // Distance is treated as kilometres. Values over 1 show two decimals; for example, 3.5
            // formats as "3.50km".
            if (distance > 1) {
                DecimalFormat df=new DecimalFormat(".00");
                String s= df.format(distance);
                mItem_km_text.setText(s + "km");
            }else if (distance == 1){
                mItem_km_text.setText("1000m");
            }else {
                // Values under 1 are converted to metres. For example, 0.25 formats as ".250",
                // parses to 0.25, and Math.round(250.0) gives 250, which the cast to double prints
                // as "250.0m". US symbols keep the decimal separator a dot so parseDouble accepts
                // it.
                DecimalFormat df=new DecimalFormat(".000", new DecimalFormatSymbols(Locale.US));
                Double s=Double.parseDouble(df.format(distance));
                mItem_km_text.setText((double) Math.round(s*1000) + "m");
            }


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen, passing the product id under the key "Id".
                    ProductList.this.startActivity(new Intent(ProductList.this, ProductActivity.class).putExtra("Id",model.getId()));
                }
            });

            mListLinearLayout.addView(view);

        }
    }

    @Override
    public void onClick(View v) {
        // Each tab highlights its own label, moves the underline and reloads from page 0. The
        // default tab clears SortField, resets SortType to "1" and leaves the arrows as they are.
        switch (v.getId()) {
            case R.id.mLinearLayout_01:
                mNear_Text01.setTextColor(Color.parseColor("#23446d"));
                mNear_Text02.setTextColor(Color.parseColor("#999999"));
                mNear_Text03.setTextColor(Color.parseColor("#999999"));
                mNear_Text04.setTextColor(Color.parseColor("#999999"));
                change(0);
                SortField="";
                SortType="1";
                pageIndex=0;
                pro_main_list();
                break;
            case R.id.mLinearLayout_02:
                mNear_Text01.setTextColor(Color.parseColor("#999999"));
                mNear_Text02.setTextColor(Color.parseColor("#23446d"));
                mNear_Text03.setTextColor(Color.parseColor("#999999"));
                mNear_Text04.setTextColor(Color.parseColor("#999999"));
                // setSortType must run before change, because it reads whether this tab's
                // underline was already visible. changeImage must run after setSortType so it
                // draws the new direction.
                setSortType(1);
                change(1);
                changeImage(0);
                SortField="price";
                pageIndex=0;
                pro_main_list();
                break;
            case R.id.mLinearLayout_03:
                mNear_Text01.setTextColor(Color.parseColor("#999999"));
                mNear_Text02.setTextColor(Color.parseColor("#999999"));
                mNear_Text03.setTextColor(Color.parseColor("#23446d"));
                mNear_Text04.setTextColor(Color.parseColor("#999999"));
                setSortType(2);
                change(2);
                changeImage(1);
                SortField="distance";
                pageIndex=0;
                pro_main_list();
                break;
            case R.id.mLinearLayout_04:
                mNear_Text01.setTextColor(Color.parseColor("#999999"));
                mNear_Text02.setTextColor(Color.parseColor("#999999"));
                mNear_Text03.setTextColor(Color.parseColor("#999999"));
                mNear_Text04.setTextColor(Color.parseColor("#23446d"));
                setSortType(3);
                change(3);
                changeImage(2);
                SortField="grade";
                pageIndex=0;
                pro_main_list();
                break;
        }
    }

    /**
     * a_type indexes list_view (tabs 0 to 3). A repeated tap on the visible tab toggles between
     * "0" and "1"; coming from another tab starts at "0". For example, tapping price gives "0",
     * then "1", then "0".
     */
    private void setSortType(int a_type){
        if (list_view.get(a_type).getVisibility()==View.VISIBLE){
            if (SortType.equals("0")){
                SortType="1";
            }else {
                SortType="0";
            }
        }else {
            SortType="0";
        }
    }

    /**
     * INVISIBLE keeps each hidden underline's space in the layout, unlike GONE.
     */
    private void change(int num){
        for (int i=0;i<list_view.size();i++){
            if (i==num){
                list_view.get(i).setVisibility(View.VISIBLE);
            }else {
                list_view.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * num indexes img (0 price, 1 distance, 2 grade). The selected arrow shows img_top for "1" and
     * img_bottom for "0"; the other arrows reset to img_bottom.
     */
    private void changeImage(int num){
        for (int i=0;i<img.length;i++){
            if (i==num){
                if (SortType.equals("0")){
                    img[i].setImageResource(R.drawable.img_bottom);
                }else {
                    img[i].setImageResource(R.drawable.img_top);
                }

            }else {
                img[i].setImageResource(R.drawable.img_bottom);
            }
        }
    }

    public class MyLocationListener implements BDLocationListener{
        //得到定位信息，封装到location对象中
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Coordinates are stored for whatever location type is reported.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            if (location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation
                    && location.getLocType() != BDLocation.TypeOffLineLocation
                    && location.getLocType() != BDLocation.TypeServerError
                    && location.getLocType() != BDLocation.TypeNetWorkException) {
                location.getLocType();
            }
            // Stopping here makes the first callback the only one that triggers a load.
            // pro_main_list still drops that load if another request is running.
            mLocationClient.stop();
            pro_main_list();
        }
    }

    /**
     * Clears the in-flight marker so the next pro_main_list can start, and removeMessages(0) drops
     * any result still queued. The handler calls this for each result, and onDestroy calls it on
     * teardown.
     */
    private void stopThread() {
        if (thread != null) {
            thread.interrupt();
            mHandler.removeMessages(0);
            thread = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed and the client stopped before stopThread, so no location
        // callback can start a new request during teardown.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        stopThread();
        super.onDestroy();
    }

    /**
     * Static, so it holds no implicit reference to the activity. The weak reference lets a
     * finished activity be collected while messages are still waiting.
     */
    static class MyHandler extends Handler {
        WeakReference<ProductList> mActivity;

        public MyHandler(ProductList activity) {
            mActivity = new WeakReference<ProductList>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ProductList activity = mActivity.get();
            // Results that arrive after the activity is gone or finishing are ignored.
            if (activity == null || activity.isFinishing()) {
                super.handleMessage(msg);
                return;
            }
            activity.mPromptMessage.CloseLoadingRelativeLayout();
            // The thread marker is cleared before parsing, so the next request can start even if
            // parsing fails.
            activity.stopThread();
            switch (msg.what) {
                case 0:
                    if (null != msg.obj) {
                        String Result = msg.obj.toString();
                        activity.parseJson(Result);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }



}
