package com.quaranix.android.car.maintain.activity.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.database.MyDialog;
import com.quaranix.android.car.maintain.database.UserUtil;
import com.quaranix.android.car.maintain.pickaddress.DatePickerDialog;
import com.quaranix.android.car.maintain.wheel.ArrayWheelAdapter;
import com.quaranix.android.car.maintain.wheel.OnWheelChangedListener;
import com.quaranix.android.car.maintain.wheel.WheelView;
import com.quaranix.android.car.maintain.widget.ViewPagerActivity;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.CustomNavigation.ICustomNavigation;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 用户订单详情
 */
public class MyOrderInfoActivity extends BasicActivity implements
		ICustomNavigation, OnClickListener, OnWheelChangedListener {

	private CustomNavigation mCustomNavigation;
	/**
	 * Worker threads never touch views. They post their results here, and MyHandler applies them
	 * on the main thread.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private PromptMessage mPromptMessage;
	private Context context;
	private String title = "";
	private String result = "";
	private String OrderId = "";
	private String orderStatus = "";
	private int OrderStatus;
	private int id = 0;
	private ImageLoader mImageLoader;
	private LinearLayout mOrderLinearLayout, mAddImageLinearLayout,
			mCompany_reply_linear, mLinear_progress,
			mOrderinfo_linear_image_add, mMy_order_info_linear01;
	private Button mMy_order_info_button01, mMy_order_info_button02,
			mMy_order_info_button03;
	private TextView mtext_order_num, mTextView_001, mCom_title, mTextView_002,
			mTextView_003, mTextView_004, mTextView_005, mTextView_0003,
			mTextView_0005, mOrder_info_text, mPic_text, mText_time;
	private ProgressBar progressBar1;
	private TextView mProgress_01, mProgress_02, mProgress_03, mProgress_04,
			mProgress_05, mProgress_06, mProgress_07, mProgress_08,
			mProgress_09, mProgress_10, mProgress_11, mProgress_12,
			mProgress_13, mProgress_14, mProgress_15, mProgress_16;
	private int[] Text = { R.id.mProgress_01, R.id.mProgress_02,
			R.id.mProgress_03, R.id.mProgress_04, R.id.mProgress_05,
			R.id.mProgress_06, R.id.mProgress_07, R.id.mProgress_08,
			R.id.mProgress_09, R.id.mProgress_10, R.id.mProgress_11,
			R.id.mProgress_12, R.id.mProgress_13, R.id.mProgress_14,
			R.id.mProgress_15, R.id.mProgress_16 };
	private String str, OrderState = "", OrderStage = "";
	private List<Bitmap> blist2 = new ArrayList<Bitmap>();
	private int k = 0;
	private AlertDialog dialog;
	private int num = 0;
	/**
	 * Only one request can run at a time. Each loader starts a worker only while this is null, and
	 * stopThread() resets it when the handler receives the reply, so taps made during a request
	 * are ignored.
	 */
	private Thread thread;
	/**
	 * appion_time and rem_x hold the chosen appointment time and the typed remark while the
	 * reappointment dialog is closed for date and hour picking, so the form comes back filled in.
	 * time holds the picked date as year-MM-dd.
	 */
	private String time = "", appion_time = "", rem_x = "";
	private MyDialog builder;
	private WheelView id_type;
	private TextView mPopupwindow_cancel_type1, mPopupwindow_sure_type1;
	private View popupWindowView_type;
	private PopupWindow popupWindow_type;
	/**
	 * These are the 24 hours, zero-padded. The picked entry becomes the HH part of the appointment
	 * string, and the same-day check below compares it with the current hour as an integer.
	 */
	private String mType1[] = { "00", "01", "02", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23" };
	/**
	 * This starts at "00" because the wheel opens on its first item. It is changed only by
	 * onChanged().
	 */
	private String mCurrentType1 = "";

	/**
	 * requestWindowFeature() must run before any content is set, so it stays ahead of
	 * setContentView().
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orderinfo);
		init();
		initCustomNavigation();
	}

	/**
	 * This reads the intent extras, binds the views, picks the action buttons for the order state,
	 * and then starts loading the details.
	 */
	private void init() {
		context = this;
		// 加载loading处理类
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getInt("id");
			title = bundle.getString("title");
			OrderId = bundle.getString("OrderId");
			// OrderState is dereferenced below, so an intent that carries extras must include
			// "orderstate". With no extras it stays "" and the button row is hidden.
			OrderState = bundle.getString("orderstate");
			OrderStage = bundle.getString("OrderStage");
		}
		mAddImageLinearLayout = (LinearLayout) findViewById(R.id.mAddImageLinearLayout);
		mOrderLinearLayout = (LinearLayout) findViewById(R.id.mOrderLinearLayout);
		mtext_order_num = (TextView) findViewById(R.id.mtext_order_num);
		mTextView_001 = (TextView) findViewById(R.id.mTextView_001);
		mTextView_002 = (TextView) findViewById(R.id.mTextView_002);
		mTextView_003 = (TextView) findViewById(R.id.mTextView_003);
		mTextView_004 = (TextView) findViewById(R.id.mTextView_004);
		mTextView_005 = (TextView) findViewById(R.id.mTextView_005);
		mTextView_0003 = (TextView) findViewById(R.id.mTextView_0003);
		mTextView_0005 = (TextView) findViewById(R.id.mTextView_0005);
		mOrder_info_text = (TextView) findViewById(R.id.mOrder_info_text);
		mPic_text = (TextView) findViewById(R.id.mPic_text);
		mProgress_01 = (TextView) findViewById(R.id.mProgress_01);
		mProgress_02 = (TextView) findViewById(R.id.mProgress_02);
		mProgress_03 = (TextView) findViewById(R.id.mProgress_03);
		mProgress_04 = (TextView) findViewById(R.id.mProgress_04);
		mProgress_05 = (TextView) findViewById(R.id.mProgress_05);
		mProgress_06 = (TextView) findViewById(R.id.mProgress_06);
		mProgress_07 = (TextView) findViewById(R.id.mProgress_07);
		mProgress_08 = (TextView) findViewById(R.id.mProgress_08);
		mProgress_09 = (TextView) findViewById(R.id.mProgress_09);
		mProgress_10 = (TextView) findViewById(R.id.mProgress_10);
		mProgress_11 = (TextView) findViewById(R.id.mProgress_11);
		mProgress_12 = (TextView) findViewById(R.id.mProgress_12);
		mProgress_13 = (TextView) findViewById(R.id.mProgress_13);
		mProgress_14 = (TextView) findViewById(R.id.mProgress_14);
		mProgress_15 = (TextView) findViewById(R.id.mProgress_15);
		mProgress_16 = (TextView) findViewById(R.id.mProgress_16);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		mLinear_progress = (LinearLayout) findViewById(R.id.mLinear_progress);
		mOrderinfo_linear_image_add = (LinearLayout) findViewById(R.id.mOrderinfo_linear_image_add);
		mMy_order_info_button01 = (Button) findViewById(R.id.mMy_order_info_button01);
		mMy_order_info_button01.setOnClickListener(this);
		mMy_order_info_button02 = (Button) findViewById(R.id.mMy_order_info_button02);
		mMy_order_info_button02.setOnClickListener(this);
		mMy_order_info_button03 = (Button) findViewById(R.id.mMy_order_info_button03);
		mMy_order_info_button03.setOnClickListener(this);
		mMy_order_info_linear01 = (LinearLayout) findViewById(R.id.mMy_order_info_linear01);
		progressBar1.setMax(100);
		mCom_title = (TextView) findViewById(R.id.mCom_title);
		mCompany_reply_linear = (LinearLayout) findViewById(R.id.mCompany_reply_linear);
		// In state "11", button01 and button02 send confirm type "2" with flag "1" or "0", and
		// button03 is hidden. In state "6", all three buttons are shown; see onClick() for what
		// each one sends.
		if (OrderState.equals("11")) {
			mMy_order_info_linear01.setVisibility(View.VISIBLE);
			mMy_order_info_button01.setText("同意");
			mMy_order_info_button02.setText("拒绝");
			mMy_order_info_button03.setVisibility(View.GONE);
		} else if (OrderState.equals("6")) {
			mMy_order_info_linear01.setVisibility(View.VISIBLE);
			mMy_order_info_button01.setText("另选厂商");
			mMy_order_info_button02.setText("重新预约");
			mMy_order_info_button03.setText("同意");
			mMy_order_info_button03.setVisibility(View.VISIBLE);
		} else {
			mMy_order_info_linear01.setVisibility(View.GONE);
		}
		initLoadData();
	}

	/**
	 * This sends the user's confirm or reject for an order, together with the TRUENAME stored in
	 * the user info. The reply comes back as message 3, which it shares with
	 * user_appointment_again().
	 */
	private void user_order_confirm(final String confirmType,
			final String flag, final String orderId) {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				public void run() {
					String result = "";
					try {
						result = DataBase.user_order_confirm(UserId, token,
								orderId, Basic.getUserInfo(context).getString(
										"TRUENAME", ""), confirmType, flag);
					} catch (Exception e) {
						Log.i("mlog", "异常:" + e.getMessage());
					}
					// A message is sent even when the call throws, with result still "". Result2()
					// then fails to parse it and shows a failure prompt, so the loading prompt
					// still closes.
					Message msg = new Message();
					msg.obj = result;
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}

	/**
	 * This loads the order by the intent's "id" into the result field. The worker writes the field
	 * and BindCarList() reads it only after message 0 arrives, which keeps the read on the main
	 * thread behind the write.
	 */
	private void initLoadData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				public void run() {
					try {
						result = DataBase.SearchOrderDetailsById(UserId, token,
								id);
						System.out.println("--------------------result1="
								+ result);
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					// This is sent on failure too, so the loading prompt is always closed.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}

	/**
	 * This shows the server's response_msg whatever it says. Only response_id "1" hides button03
	 * and closes the screen, after 2000 ms through message 4, so the prompt stays readable until
	 * then.
	 */
	private void Result2(String result) {
		System.out.println("----------------result=" + result);
		try {
			JSONObject object = new JSONObject(result);
			String response_id = object.getString("response_id");
			String response_msg = object.getString("response_msg");
			mPromptMessage.PromptTextView(response_msg);
			if (response_id.equals("1")) {
				mMy_order_info_button03.setVisibility(View.GONE);
				mHandler.sendEmptyMessageDelayed(4, 2*1000);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mPromptMessage.PromptTextView("操作失败");
		}
	}

	public void Result(String str) {
		try {
			JSONObject json = new JSONObject(str);
			String response_id = json.getString("response_id");
			String response_msg = json.getString("response_msg");
			if (response_id.equals("1")) {
				if (orderStatus.equals("08")) {
					Toast.makeText(context, "拒绝成功!", Toast.LENGTH_SHORT).show();
					mMy_order_info_linear01.setVisibility(View.GONE);
					finish();
				} else {
					Toast.makeText(context, "确认成功!", Toast.LENGTH_SHORT).show();
					mMy_order_info_linear01.setVisibility(View.GONE);
					finish();
				}
			} else {
				Toast.makeText(context, response_msg, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This fills the request summary from the first entry of user_applyinfo, and the repair quote
	 * from the first entry of order_detail and its order_detail_ref rows. Any parse error stops
	 * binding at that point; fields already set stay set.
	 */
	private void BindCarList() {
		try {
			JSONObject object = new JSONObject(result);
			JSONArray jsonArray = new JSONArray(object.getString("user_applyinfo"));
			// Only element 0 is shown. An empty user_applyinfo leaves every field as laid out.
			if(jsonArray.length()>0){
			JSONObject jsonObject = jsonArray.getJSONObject(0); 
			mTextView_001.setText(jsonObject.getString("CarNo"));
			mTextView_003.setText(jsonObject.getString("KmNo"));
			// On Android, getString() on a JSON null returns the text "null", so each optional
			// field is checked against that text as well as "".
			if (!jsonObject.getString("partsItems").equals("null")) {
				mTextView_004.setText(jsonObject.getString("partsItems"));
			}
			if (jsonObject.getString("UserRemark").equals("") || jsonObject.getString("UserRemark").equals("null")) {
				mTextView_005.setText("无");
			}else{
				mTextView_005.setText(jsonObject.getString("UserRemark"));
			}
			if(!jsonObject.getString("Appointment").equals("") && !jsonObject.getString("Appointment").equals("null")){
				mTextView_0005.setText(jsonObject.getString("Appointment"));//服务时间
			}
			mTextView_0003.setText(jsonObject.getString("FormTypeName"));
			if (!jsonObject.getString("PicUrl").equals("") && !jsonObject.getString("PicUrl").equals("null")) {
				addImage(jsonObject.getString("PicUrl"));
			}
			
			JSONArray array02 = object.getJSONArray("order_detail");
			if (array02 != null && array02.length() != 0) {
				mCompany_reply_linear.setVisibility(View.VISIBLE);
			} else {
				mCompany_reply_linear.setVisibility(View.GONE);
			}
			// An empty order_detail makes this throw. The outer catch then ends binding with the
			// reply section already hidden by the line above.
			JSONObject object2 = array02.getJSONObject(0);
			OrderStatus = Integer.parseInt(object2.getString("OrderState"));
			System.out.println("---------OrderStatus="+OrderStatus);
			// Progress may be fractional and is truncated on a 0 to 100 bar. For example, 62.7
			// shows as 62.
			progressBar1.setProgress((int) object2.getDouble("Progress"));
			mPic_text.setVisibility(View.GONE);
			mAddImageLinearLayout.setVisibility(View.GONE);
			LayoutInflater layoutInflater = LayoutInflater.from(context);
				// A throwaway parent lets the item's layout params resolve without attaching it.
				// The item is added to mOrderLinearLayout only at the end.
				View view = layoutInflater.inflate(R.layout.item_order, new LinearLayout(context), false);
				TextView mTextView_0001 = (TextView) view.findViewById(R.id.mTextView_0001);
				TextView mTextView_0002 = (TextView) view.findViewById(R.id.mTextView_0002);
				// From here on, mTextView_0003 and mTextView_0005 are locals in the inflated item
				// and hide the fields with the same names.
				TextView mTextView_0003 = (TextView) view.findViewById(R.id.mTextView_0003);
				TextView mTextView_0004 = (TextView) view.findViewById(R.id.mTextView_0004);
				TextView mTextView_0005 = (TextView) view.findViewById(R.id.mTextView_0005);
				TextView mTextView_0006 = (TextView) view.findViewById(R.id.mTextView_0006);
				TextView mTextView_0007 = (TextView) view.findViewById(R.id.mTextView_0007);
				TextView mTextView_0008 = (TextView) view.findViewById(R.id.mTextView_0008);
				TextView mTextView_0000 = (TextView) view.findViewById(R.id.mTextView_0000);
				TextView mTextView_000001 = (TextView) view.findViewById(R.id.mTextView_000001);
				View mView_v = (View) view.findViewById(R.id.mView_v);
				TextView mTextView_000004 = (TextView) view.findViewById(R.id.mTextView_000004);
				TextView mTextView_gongqi = (TextView) view.findViewById(R.id.mTextView_gongqi);
				TextView mTextView_miandan = (TextView) view.findViewById(R.id.mTextView_miandan);//免单文字
				LinearLayout mItem_order_linear01 = (LinearLayout) view.findViewById(R.id.mItem_order_linear01);
				LinearLayout mItem_order_linear02 = (LinearLayout) view.findViewById(R.id.mItem_order_linear02);
				// The result is discarded. It only makes a non-integer OrderState fail here, just
				// as parseInt above would.
				object2.getInt("OrderState");
				// OrderStage comes from the intent, not from the reply.
				if(OrderStage.equals("5") || OrderStage.equals("4")){
					mItem_order_linear02.setVisibility(View.VISIBLE);
				}else{
					mItem_order_linear02.setVisibility(View.GONE);
				}
				LinearLayout mpeijian_linear = (LinearLayout) view.findViewById(R.id.mpeijian_linear);
				TextView mTextView_peijian = (TextView) view.findViewById(R.id.mTextView_peijian);
				LinearLayout mItem_order_peijian_linear = (LinearLayout) view.findViewById(R.id.mItem_order_peijian_linear);
				mCom_title.setText("维修清单("+object2.getString("ComName")+")");
				mTextView_0001.setText(object2.getString("ComName"));
				if(!object2.getString("discountInfo").equals("null") && !object2.getString("discountInfo").equals("")){
					mTextView_000001.setText(object2.getString("discountInfo"));
					mItem_order_linear01.setVisibility(View.VISIBLE);
					mView_v.setVisibility(View.VISIBLE);
				}else{
					mItem_order_linear01.setVisibility(View.GONE);
					mView_v.setVisibility(View.GONE);
				}
					if (!object2.getString("TotalCostActual").equals("null")) {
						mTextView_0006.setText("¥"+object2.getString("TotalCostActual"));
					}
				
				if(!object2.getString("Total_TimeLimit_Money").isEmpty() && !object2.getString("Total_TimeLimit_Money").equals("null")){
					mTextView_gongqi.setText("¥"+object2.getString("Total_TimeLimit_Money"));
				}
				if(!object2.getString("SundryCost").isEmpty() && !object2.getString("SundryCost").equals("null")){
					mTextView_0004.setText("¥"+object2.getString("SundryCost"));
				}
				if(!object2.getString("Total_Money").isEmpty() && !object2.getString("Total_Money").equals("null")){
					mTextView_0003.setText("¥"+object2.getString("Total_Money"));
				}
				if(!object2.getString("OrderRemark").isEmpty() && !object2.getString("OrderRemark").equals("null")){
					mTextView_0007.setText(object2.getString("OrderRemark"));
				}else{
					mTextView_0007.setText("无");
				}
				if(!object2.getString("QualityName").isEmpty() && !object2.getString("QualityName").equals("null")){
					mTextView_0008.setText(object2.getString("QualityName"));
				}else{
					mTextView_0008.setText("无");
				}
				if(!object2.getString("Total_Material_Money").isEmpty() && !object2.getString("Total_Material_Money").equals("null")){
					mTextView_0000.setText("¥"+object2.getString("Total_Material_Money"));
				}
				LinearLayout mLinearLayout = (LinearLayout) view.findViewById(R.id.mLinearLayout);
				JSONArray array = object.getJSONArray("order_detail_ref");
				if(array != null && array.length() > 0){
					for (int j = 0; j < array.length(); j++) {
						JSONObject json_object =  array.getJSONObject(j);
						// Each row from order_detail_ref becomes one line in the quote table.
						View view21 = layoutInflater.inflate(R.layout.item_inquiry_info, null);
						TextView mTextView_0009 = (TextView) view21.findViewById(R.id.mTextView_0009);
						TextView mTextView_0010 = (TextView) view21.findViewById(R.id.mTextView_0010);
						TextView mTextView_0011 = (TextView) view21.findViewById(R.id.mTextView_0011);
						TextView mTextView_0012 = (TextView) view21.findViewById(R.id.mTextView_0012);
						LinearLayout mLinear_item = (LinearLayout) view21.findViewById(R.id.mLinear_item);
						// Rows whose PartsRef is 2 get a light background so they stand out from
						// the other rows.
						if (json_object.getInt("PartsRef") == 2) {
							mLinear_item.setBackgroundColor(Color.parseColor("#fafafa"));
						}
						if(!json_object.getString("PartsName").isEmpty() && !json_object.getString("PartsName").equals("null")){
							mTextView_0009.setText(json_object.getString("PartsName"));
						}
						if(!json_object.getString("TechName").isEmpty() && !json_object.getString("TechName").equals("null")){
							mTextView_0010.setText(json_object.getString("TechName"));
						}
						// A null quantity is shown as "0", not left blank.
						mTextView_0012.setText(json_object.getString("Num").equals("null")?"0":json_object.getString("Num"));
						if(!json_object.getString("Cost").isEmpty() && !json_object.getString("Cost").equals("null")){
							mTextView_0011.setText("¥"+json_object.getString("Cost"));
						}
						mLinearLayout.addView(view21);
					}
				}else{
					// With no rows, the whole parts block is hidden instead of showing an empty
					// table.
					mItem_order_peijian_linear.setVisibility(View.GONE);
				}					
				if (array02 != null && array02.length() != 0) {
					mOrderLinearLayout.addView(view);
					mCompany_reply_linear.setVisibility(View.VISIBLE);
				} else {
					mCompany_reply_linear.setVisibility(View.GONE);
				}		
			}
		} catch(Exception e){
			Log.i("mlog", "BindCarList异常:" + e.getMessage());
		}
	}

	private void addImage(String st) {
		mOrderinfo_linear_image_add.removeAllViews();
		final String[] str_url = st.split(",");
		num = str_url.length;
		if (num > 0) {
			mOrder_info_text.setVisibility(View.VISIBLE);
		}
		ImageLoader mImageLoader = new ImageLoader(context);
		for (int i = 0; i < str_url.length; i++) {
			final Bitmap bitmap = mImageLoader.getBitmap("http://api.carservice.example/" + str_url[i]);
			blist2.add(bitmap);
		}
		int p = num / 5,y = num % 5;
		if (y > 0) {
			p = p + 1;
		}
		for (int i = 1; i <= p; i++) {
			final View v = LayoutInflater.from(this).inflate(
					R.layout.item_order_add_image, new LinearLayout(this),false);
			final ImageView mitem_Update_order__add_image01 = (ImageView) v
					.findViewById(R.id.mitem_Update_order__add_image01);
			final ImageView mitem_Update_order__add_image02 = (ImageView) v
					.findViewById(R.id.mitem_Update_order__add_image02);
			final ImageView mitem_Update_order__add_image03 = (ImageView) v
					.findViewById(R.id.mitem_Update_order__add_image03);
			final ImageView mitem_Update_order__add_image04 = (ImageView) v
					.findViewById(R.id.mitem_Update_order__add_image04);
			final ImageView mitem_Update_order__add_image05 = (ImageView) v
					.findViewById(R.id.mitem_Update_order__add_image05);
			mitem_Update_order__add_image01.setTag((i - 1) * 5);
			mitem_Update_order__add_image02.setTag((i - 1) * 5 + 1);
			mitem_Update_order__add_image03.setTag((i - 1) * 5 + 2);
			mitem_Update_order__add_image04.setTag((i - 1) * 5 + 3);
			mitem_Update_order__add_image05.setTag((i - 1) * 5 + 4);
			mitem_Update_order__add_image01
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							k = (Integer) mitem_Update_order__add_image01.getTag();
							Intent intent = new Intent(getBaseContext(),ViewPagerActivity.class);
							intent.putExtra("pic", st);
							intent.putExtra("pic_url","http://api.carservice.example/");
							intent.putExtra("num", k);
							startActivity(intent);
						}
					});
			mitem_Update_order__add_image02
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							k = (Integer) mitem_Update_order__add_image02
									.getTag();
							Intent intent = new Intent(getBaseContext(),
									ViewPagerActivity.class);
							intent.putExtra("pic", st);
							intent.putExtra("pic_url","http://api.carservice.example/");
							intent.putExtra("num", k);
							startActivity(intent);
						}
					});
			mitem_Update_order__add_image03
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							k = (Integer) mitem_Update_order__add_image03
									.getTag();
							Intent intent = new Intent(getBaseContext(),
									ViewPagerActivity.class);
							intent.putExtra("pic", st);
							intent.putExtra("pic_url","http://api.carservice.example/");
							intent.putExtra("num", k);
							startActivity(intent);
						}
					});
			mitem_Update_order__add_image04
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							k = (Integer) mitem_Update_order__add_image04
									.getTag();
							Intent intent = new Intent(getBaseContext(),
									ViewPagerActivity.class);
							intent.putExtra("pic", st);
							intent.putExtra("pic_url","http://api.carservice.example/");
							intent.putExtra("num", k);
							startActivity(intent);
						}
					});
			mitem_Update_order__add_image05
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							k = (Integer) mitem_Update_order__add_image05
									.getTag();
							Intent intent = new Intent(getBaseContext(),
									ViewPagerActivity.class);
							intent.putExtra("pic", st);
							intent.putExtra("pic_url","http://api.carservice.example/");
							intent.putExtra("num", k);
							startActivity(intent);
						}
					});
			// 设置图片
			if (i == p && y != 0) {
				if (y == 4) {
					mImageLoader.DisplayImage("http://api.carservice.example/"
							+ str_url[(i - 1) * 5],
							mitem_Update_order__add_image01, false);
					mImageLoader.DisplayImage("http://api.carservice.example/"
							+ str_url[(i - 1) * 5 + 1],
							mitem_Update_order__add_image02, false);
					mImageLoader.DisplayImage("http://api.carservice.example/"
							+ str_url[(i - 1) * 5 + 2],
							mitem_Update_order__add_image03, false);
					mImageLoader.DisplayImage("http://api.carservice.example/"
							+ str_url[(i - 1) * 5 + 3],
							mitem_Update_order__add_image04, false);
					mitem_Update_order__add_image05.setVisibility(View.INVISIBLE);
				} else if (y == 3) {
					mImageLoader.DisplayImage("http://api.carservice.example/"
							+ str_url[(i - 1) * 5],
							mitem_Update_order__add_image01, false);
					mImageLoader.DisplayImage("http://api.carservice.example/"
							+ str_url[(i - 1) * 5 + 1],
							mitem_Update_order__add_image02, false);
					mImageLoader.DisplayImage("http://api.carservice.example/"
							+ str_url[(i - 1) * 5 + 2],
							mitem_Update_order__add_image03, false);
					mitem_Update_order__add_image04.setVisibility(View.INVISIBLE);
					mitem_Update_order__add_image05.setVisibility(View.INVISIBLE);
				} else if (y == 2) {
					mImageLoader.DisplayImage("http://api.carservice.example/"
							+ str_url[(i - 1) * 5],
							mitem_Update_order__add_image01, false);
					mImageLoader.DisplayImage("http://api.carservice.example/"
							+ str_url[(i - 1) * 5 + 1],
							mitem_Update_order__add_image02, false);
					mitem_Update_order__add_image03.setVisibility(View.INVISIBLE);
					mitem_Update_order__add_image04.setVisibility(View.INVISIBLE);
					mitem_Update_order__add_image05.setVisibility(View.INVISIBLE);
				} else {
					mImageLoader.DisplayImage("http://api.carservice.example/"
							+ str_url[(i - 1) * 5],
							mitem_Update_order__add_image01, false);
					mitem_Update_order__add_image02.setVisibility(View.INVISIBLE);
					mitem_Update_order__add_image03.setVisibility(View.INVISIBLE);
					mitem_Update_order__add_image04.setVisibility(View.INVISIBLE);
					mitem_Update_order__add_image05.setVisibility(View.INVISIBLE);
				}
			} else {
				mImageLoader.DisplayImage("http://api.carservice.example/"+ str_url[(i - 1) * 5], mitem_Update_order__add_image01,false);
				mImageLoader.DisplayImage("http://api.carservice.example/"+ str_url[(i - 1) * 5 + 1],mitem_Update_order__add_image02, false);
				mImageLoader.DisplayImage("http://api.carservice.example/"+ str_url[(i - 1) * 5 + 2],mitem_Update_order__add_image03, false);
				mImageLoader.DisplayImage("http://api.carservice.example/"+ str_url[(i - 1) * 5 + 3],mitem_Update_order__add_image04, false);
				mImageLoader.DisplayImage("http://api.carservice.example/"+ str_url[(i - 1) * 5 + 4],mitem_Update_order__add_image05, false);
			}
			mOrderinfo_linear_image_add.addView(v);
		}
	}

	/**
	 * This is called before every handler message is dispatched and from onDestroy(). Setting the
	 * field to null is what lets the next request start.
	 */
	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	/**
	 * This runs stopThread() first so the thread field is cleared before the activity goes away.
	 */
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	// 标题初始化
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView(title, -1, 16);
	}

	public void mLeftImageViewClick() {
		finish();
	}

	public void mRightImageViewClick() {
	}

	@Override
	public void mRightTextView() {

	}

	/** 消息处理 */
	static class MyHandler extends Handler {
		WeakReference<MyOrderInfoActivity> mActivity;

		public MyHandler(MyOrderInfoActivity activity) {
			mActivity = new WeakReference<MyOrderInfoActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			final MyOrderInfoActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// Every reply closes the loading prompt and clears the thread field before its own
			// handling, whatever its what code is.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				// 订单详情数据加载
				try {
					// The order details are bound only when Basic.msg is "". Otherwise the screen
					// keeps its layout defaults.
					if (Basic.msg.equals("")) {
						activity.BindCarList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				if (msg.obj != null) {
					String str = (String) msg.obj;
					activity.Result(str);
				} else {
					activity.mPromptMessage.ErrorPrompt("");
				}
				break;
			case 3:
				if (msg.obj != null) {
					activity.Result2(msg.obj.toString());
				}
				break;
			// This is the delayed close scheduled by Result2() after a successful reply.
			case 4:
				activity.finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private void commit() {
		// 开始加载网络数据
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				public void run() {
					String com_result = "";
					try {
						com_result = DataBase.userorder_confirm(UserId, token,
								OrderId, orderStatus);
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					Message msg = new Message();
					msg.obj = com_result;
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}

	/**
	 * In state "6", button01 sends type "3" with flag "0", button02 opens the reappointment
	 * dialog, and button03 sends type "3" with flag "1". Any other state leaves button01 and
	 * button02 with no action.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mMy_order_info_button01:
			if (OrderState.equals("11")) {
				user_order_confirm("2", "1", OrderId);
			} else if (OrderState.equals("6")) {
				user_order_confirm("3", "0", OrderId);
			}
			break;
		case R.id.mMy_order_info_button02:
			if (OrderState.equals("11")) {
				user_order_confirm("2", "0", OrderId);
			} else if (OrderState.equals("6")) {
				Dialog(OrderId);
			}
			break;
		case R.id.mMy_order_info_button03:
			user_order_confirm("3", "1", OrderId);
			break;
		default:
			break;
		}
	}

	protected void DYdialog(String str) {
		View view = null;
		view = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.dialog_hint, null);
		TextView mText_view01 = (TextView) view.findViewById(R.id.mText_view01);
		mText_view01.setText(str);
		TextView dialog_cancle = (TextView) view
				.findViewById(R.id.dialog_cancle);
		TextView dialog_sure = (TextView) view.findViewById(R.id.dialog_sure);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog_cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog_sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 调用确认操作
				commit();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 重新预约
	private void user_appointment_again(final String AppointmentTime,
			final String Remark, final String orderId) {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				public void run() {
					String result = "";
					try {
						result = DataBase.user_appointment_again(UserId, token,
								orderId, AppointmentTime, Remark);
					} catch (Exception e) {
						Log.i("mlog", "异常:" + e.getMessage());
					}
					Message msg = new Message();
					msg.obj = result;
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}

	/**
	 * This opens the reappointment form, refilled from appion_time and rem_x. Picking a date
	 * closes the form and opens the hour picker, and closing that picker in any way calls this
	 * method again.
	 */
	private void Dialog(final String orderId) {
		System.out.println("----------Dialog01-----------");
		View view = null;
		view = (View) getLayoutInflater().inflate(R.layout.dialog_order, null);
		LinearLayout mLinear_select = (LinearLayout) view
				.findViewById(R.id.mLinear_select);
		mText_time = (TextView) view.findViewById(R.id.mText_time);
		final EditText mEditText = (EditText) view
				.findViewById(R.id.mEditText);
		Button mButton = (Button) view.findViewById(R.id.mButton);
		Button mButton_cancel = (Button) view.findViewById(R.id.mButton_cancel);
		mEditText.setText(rem_x);
		mText_time.setText(appion_time);
		builder = new MyDialog(this, 20, 0, view, R.style.DialogTheme);
		builder.setCancelable(false);
		builder.show();
		mLinear_select.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String[] date = Basic.date().split("-");
				final DatePickerDialog mChangeBirthDialog = new DatePickerDialog(
						MyOrderInfoActivity.this);
				mChangeBirthDialog.setDate(Integer.parseInt(date[0]),
						Integer.parseInt(date[1]), Integer.parseInt(date[2]));
				mChangeBirthDialog.setDialogMode(1);
				mChangeBirthDialog.strTitle = "请选择预约日期";
				mChangeBirthDialog.show();
				mChangeBirthDialog
						.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
							public void onClick(String year, String month,
									String day) {
								// Month and day are zero-padded so the date string keeps a fixed
								// width. For example, month "3" becomes "03".
								if (month.length() == 1) {
									month = "0" + month;
								}
								if (day.length() == 1) {
									day = "0" + day;
								}
								// This assigns the field. The local array declared next hides the
								// name time for the rest of this callback.
								time = year + "-" + month + "-" + day;
								// UserUtil.times() is split on a space and then on "-", so its
								// first part must be year-month-day.
								String[] time = UserUtil.times().split(" ")[0]
										.split("-");
								// Dates are compared year first, then month, then day. An earlier
								// date only shows a toast and leaves the form closed.
								if (Integer.parseInt(year) < Integer
										.parseInt(time[0])) {
									Toast.makeText(MyOrderInfoActivity.this,
											"选择的年月日已为过去的时间",
											Toast.LENGTH_LONG).show();
								} else if (Integer.parseInt(year) == Integer
										.parseInt(time[0])) {
									if (Integer.parseInt(month) < Integer
											.parseInt(time[1])) {
										Toast.makeText(
												MyOrderInfoActivity.this,
												"选择的年月日已为过去的时间",
												Toast.LENGTH_LONG).show();
									} else if (Integer.parseInt(month) == Integer
											.parseInt(time[1])) {
										if (Integer.parseInt(day) < Integer
												.parseInt(time[2])) {
											Toast.makeText(
													MyOrderInfoActivity.this,
													"选择的年月日已为过去的时间",
													Toast.LENGTH_LONG).show();
										} else if (Integer.parseInt(day) == Integer
												.parseInt(time[2])) {
											// The remark is saved before the form is cancelled,
											// because the form is rebuilt from rem_x when the hour
											// picker closes.
											rem_x = mEditText.getText()
													.toString();
											// 取消当前窗体
											builder.cancel();
											// Mode 0 means the picked date is today, so the hour
											// picker rejects hours that are not later than the
											// current hour.
											GetHourTime(0, orderId);// 调用时间
										} else {
											rem_x = mEditText.getText()
													.toString();
											builder.cancel();
											GetHourTime(1, orderId);// 调用时间
										}
									} else {
										rem_x = mEditText.getText().toString();
										builder.cancel();
										GetHourTime(1, orderId);// 调用时间
									}
								} else {
									rem_x = mEditText.getText().toString();
									builder.cancel();
									GetHourTime(1, orderId);// 调用时间
								}
							}
						});
			}
		});
		mButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both the time and the remark are required before the reappointment is sent.
				if (mText_time.getText().toString().equals("")) {
					Toast.makeText(context, "请选择预约时间", Toast.LENGTH_LONG)
							.show();
				} else if (mEditText.getText().toString().equals("")) {
					Toast.makeText(context, "请输入备注", Toast.LENGTH_LONG).show();
				} else {
					// 提交数据
					user_appointment_again(mText_time.getText().toString(),
							mEditText.getText().toString(), orderId);
					builder.cancel();
				}
			}
		});
		mButton_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				builder.cancel();
			}
		});
	}
	/**
	 * This shows the hour wheel for the date in time. When T is 0 the date is today, and "sure"
	 * accepts only an hour strictly after the current one. For example, at 14:xx, "14" is rejected
	 * and "15" is accepted.
	 */
	private void GetHourTime(final int T, final String orderId) {
		popupWindowView_type = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popwindow_type, null);
		popupWindow_type = new PopupWindow(popupWindowView_type,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow_type.setAnimationStyle(R.style.popupAnimation);
		popupWindow_type.setTouchable(true);// 设置PopupWindow可触摸
		popupWindow_type.setFocusable(true); // 设置PopupWindow可获取焦点
		// 设置PopupWindow的背景
		popupWindow_type.setBackgroundDrawable(new BitmapDrawable());
		popupWindow_type.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
		id_type = (WheelView) popupWindowView_type.findViewById(R.id.id_type);
		id_type.addChangingListener(this);
		mPopupwindow_cancel_type1 = (TextView) popupWindowView_type
				.findViewById(R.id.mPopupwindow_cancel_type1);
		mPopupwindow_cancel_type1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_type.dismiss();
			}
		});
		mPopupwindow_sure_type1 = (TextView) popupWindowView_type
				.findViewById(R.id.mPopupwindow_sure_type1);
		mPopupwindow_sure_type1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (T == 0) {
					// UserUtil.times() must have an "HH:" part after the space. Only the hour is
					// compared, and minutes are ignored.
					int Hour = Integer.parseInt(UserUtil.times().split(" ")[1].split(":")[0]);
					if (Hour >= Integer.parseInt(mCurrentType1)) {
						Toast.makeText(MyOrderInfoActivity.this,
								"选择的时间已为过去的时间", Toast.LENGTH_LONG).show();
					} else {
						// This produces the "year-MM-dd HH:00:00" string that is shown in the form
						// and sent to the server.
						appion_time = time + " " + mCurrentType1 + ":00:00";
						// 取消当前窗体
						popupWindow_type.dismiss();
					}
				} else {
					appion_time = time + " " + mCurrentType1 + ":00:00";
					// 取消当前窗体
					popupWindow_type.dismiss();
				}
			}
		});
		// Any dismissal, whether from cancel, sure or an outside touch, reopens the form. A cancel
		// keeps the previous appion_time.
		popupWindow_type.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				Dialog(orderId);
			}
		});
		TextView mPopupwindow_text = (TextView) popupWindowView_type.findViewById(R.id.mPopupwindow_text);
		mPopupwindow_text.setVisibility(View.VISIBLE);
		popupWindow_type.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// This runs after the popup is shown, and it resets the selection to "00" each time so it
		// matches the wheel's first item.
		initTypeData();
	}
	/**
	 * The wheel shows seven hours at a time, taken from mType1.
	 */
	private void initTypeData() {
		mCurrentType1 = "00";
		id_type.setViewAdapter(new ArrayWheelAdapter<String>(this, mType1));
		id_type.setVisibleItems(7);
	}
	/**
	 * Only changes on the hour wheel update the selection. It reads the wheel's current item, so
	 * the value is always an entry of mType1.
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == id_type) {
			mCurrentType1 = mType1[id_type.getCurrentItem()];
		}
	}
}
