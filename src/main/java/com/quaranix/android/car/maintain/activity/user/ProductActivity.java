/*
 * Product detail screen that also lets the user book the product. On creation, pro_main_detail
 * fetches the detail for the "Id" intent extra on a worker thread and posts the result to
 * MyHandler as message 0. parseJson then fills the views and stores the fields that a booking
 * needs. The button opens ProductYYActivity for request 100. A result with code 200 passes its
 * extras to pro_user_appointment, whose reply comes back as message 1. If that reply succeeds,
 * message 2 follows 2000 ms later, opens CarWashOrderActivity and closes this screen. The thread
 * field allows only one request at a time, and stopThread clears it when each reply arrives.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.database.UserUtil;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情
 */
public class ProductActivity extends BasicActivity implements CustomNavigation.ICustomNavigation ,View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        initCustomNavigation();
        initView();
        // The views must already be looked up, because the reply handler writes to them and to
        // mPromptMessage.
        pro_main_detail();
    }

    private CustomNavigation mCustomNavigation;
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Non-null while a request is in flight. Both request methods start a thread only when this is
     * null, and stopThread sets it back to null.
     */
    private Thread thread;
    private PromptMessage mPromptMessage;
    private ImageView mPro_image;
    private TextView mPro_text_com;
    private TextView mPro_type;
    private TextView mPro_user_name;
    private TextView mPro_address;
    private ImageView mPro_phone;
    private TextView mPro_price;
    private Button mPro_button;
    private WebView mPro_web;


    private void initView(){
        mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
        mPro_image = (ImageView)findViewById(R.id.mPro_image);
        mPro_text_com = (TextView)findViewById(R.id.mPro_text_com);
        mPro_type = (TextView)findViewById(R.id.mPro_type);
        mPro_user_name = (TextView)findViewById(R.id.mPro_user_name);
        mPro_address = (TextView)findViewById(R.id.mPro_address);
        mPro_phone = (ImageView)findViewById(R.id.mPro_phone);
        mPro_phone.setOnClickListener(this);
        mPro_price = (TextView)findViewById(R.id.mPro_price);
        mPro_button = (Button)findViewById(R.id.mPro_button);
        mPro_button.setOnClickListener(this);
        mPro_web = (WebView)findViewById(R.id.mPro_web);

    }

    /**
     * 初始化自定义导航
     */
    private void initCustomNavigation() {
        mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
        mCustomNavigation.setICustomNavigation(ProductActivity.this);
        mCustomNavigation.setLeftImageView(R.drawable.back, 0);
        mCustomNavigation.setCustomNavTitleTextView("产品详情", Color.WHITE, 16);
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
        switch (v.getId()){
            case R.id.mPro_phone:
                // getString returns the text "null" for a JSON null, so that value is skipped
                // along with an empty string or a detail that has not loaded.
                if (!phone.equals("")&&!phone.equals("null")) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                }
                break;
            case R.id.mPro_button:
                Intent intent = new Intent(this,ProductYYActivity.class);
                // Request code 100 is the one onActivityResult checks before booking.
                startActivityForResult(intent,100);
                break;
        }
    }



    static class MyHandler extends Handler {
        WeakReference<ProductActivity> mActivity;

        public MyHandler(ProductActivity activity) {
            mActivity = new WeakReference<ProductActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ProductActivity activity = mActivity.get();
            // A reply that arrives after the screen has been finished or collected is dropped, so
            // no view is touched.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.mPromptMessage.CloseLoadingRelativeLayout();
            // Clearing thread here lets the next request start. This happens before dispatch, so
            // message 1 can follow a message 0 reply.
            activity.stopThread();
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        String result = msg.obj.toString();
                        // A failed fetch sends "" rather than null, so this call still runs. The
                        // parse error is caught inside parseJson and the views stay empty.
                        activity.parseJson(result);
                    }
                    break;
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // A response_id of "1" means success: the message is shown as a loading
                        // prompt, and the screen moves on two seconds later through message 2.
                        if(jsonObject.getString("response_id").equals("1")){
                            activity.mPromptMessage.LoadingPrompt(true,jsonObject.getString("response_msg"));
                            activity.mHandler.sendEmptyMessageDelayed(2,2000);
                        }else {
                            activity.mPromptMessage.PromptTextView(jsonObject.getString("response_msg"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Message 2 comes only from the successful booking branch above.
                    activity.startActivity(new Intent(activity,CarWashOrderActivity.class));
                    activity.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private String phone = "";
    private String PurchasePrice = "";
    private String ComId = "";
    private String ComName = "";
    private String ProductId = "";
    private String ProductTitle = "";


    private void pro_main_detail() {
        if (thread == null) {
            mPromptMessage.LoadingPrompt(false, "加载中...");
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = "";
                    try {
                        // UserId and token are not declared in this class, so they come from
                        // BasicActivity. On any error result stays "", and the handler still gets
                        // a message that closes the loading prompt.
                        result = DataBase.pro_main_detail(UserId, token,getIntent().getStringExtra("Id"));
                    } catch (Exception e) {
                        Log.i("mlog", "异常信息:" + e.getMessage());
                    }
                    Message message = new Message();
                    message.obj = result;
                    message.what = 0;
                    mHandler.sendMessage(message);
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }
    /**
     * The price, company, product and user fields are read when the worker runs, so they carry
     * whatever parseJson stored. If the detail never loaded, they are the empty strings they start
     * as.
     */
    private void pro_user_appointment(final String Appointment, final String Remark, final String CarId, final String CarNo, final String CarModel) {
        if (thread == null) {
            mPromptMessage.LoadingPrompt(false, "处理中...");
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = "";
                    try {
                        result = DataBase.pro_user_appointment(UserId, token,Appointment,Remark,PurchasePrice,ComId,ComName,ProductId,ProductTitle,UserName,TrueName,CarId,CarNo,CarModel);
                    } catch (Exception e) {
                        Log.i("mlog", "异常信息:" + e.getMessage());
                    }
                    Message message = new Message();
                    message.obj = result;
                    // what 1 sends the reply to the booking branch of the handler.
                    message.what = 1;
                    mHandler.sendMessage(message);
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    public void parseJson(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // Views and booking fields are filled only when response_id is "1"; any other reply
            // leaves them unchanged.
            if (object.getString("response_id").equals("1")) {
                JSONObject json = object.getJSONObject("pro_detail");
                Glide.with(this).load("http://api.carservice.example/"+json.getString("ImageSrc")).into(mPro_image);
                mPro_text_com.setText(json.getString("ComName"));
                mPro_type.setText(json.getString("ProductTitle"));
                mPro_user_name.setText(json.getString("Contact"));
                mPro_address.setText(json.getString("Address"));
                // The price text is formatted from ActualPrice as a double, but PurchasePrice
                // below keeps the raw string for the booking request.
                mPro_price.setText(UserUtil.price(json.getDouble("ActualPrice")));
                // ProductDesc is shown as HTML after UserUtil.getNewContent processes it; with a
                // null base URL, no page address is used to resolve relative links.
                mPro_web.loadDataWithBaseURL(null, UserUtil.getNewContent(json.getString("ProductDesc")), "text/html", "utf-8", null);
                phone = json.getString("Tel");
                PurchasePrice = json.getString("ActualPrice");
                ComId = json.getString("ComId");
                ComName = json.getString("ComName");
                ProductId = json.getString("Id");
                ProductTitle = json.getString("ProductTitle");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data!=null) {
            switch (requestCode) {
                case 100:
                    // Only result code 200 with data books; cancelling the booking screen returns
                    // no data and is ignored.
                    if (resultCode == 200) {
                        String time = data.getStringExtra("time");
                        String CarModel = data.getStringExtra("CarModel");
                        String CarNo = data.getStringExtra("CarNo");
                        String CarId = data.getStringExtra("CarId");
                        String Remark = data.getStringExtra("Remark");
                        pro_user_appointment(time,Remark,CarId,CarNo,CarModel);
                    }
                    break;
            }
        }
    }

    private void stopThread() {
        if (thread != null) {
            // interrupt only signals the worker; a reply it still sends is dropped by the
            // handler's finishing check after onDestroy.
            thread.interrupt();
            mHandler.removeCallbacks(thread);
            thread = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the worker before the activity is torn down keeps it from starting later work
        // for a screen that is gone.
        stopThread();
        super.onDestroy();
    }
}
