/*
 * Shows one rescue request and lets the user confirm or void a reply to it. onCreate binds the
 * views, then uses the intent's id to start a background thread that fetches the detail. MyHandler
 * receives that result on the main thread, and BindCarList fills the header fields, a strip of
 * photo thumbnails and one inflated row per reply. Confirm and void each take two taps: the first
 * opens the reason panel and the second submits through rescueform, whose result returns to
 * MyHandler as message 1. The single thread field keeps at most one request running, and the
 * handler clears it whenever a result arrives.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.wheel.ArrayWheelAdapter;
import com.quaranix.android.car.maintain.wheel.OnWheelChangedListener;
import com.quaranix.android.car.maintain.wheel.WheelView;
import com.quaranix.android.car.maintain.widget.ViewPagerActivity;
import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own navigation callback, as the click listener for every tappable view and as the
 * change listener for the option wheel.
 */
public class RescueDetial extends BasicActivity implements CustomNavigation.ICustomNavigation,View.OnClickListener,OnWheelChangedListener{
	private Context context;
	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private RelativeLayout mRescue_detial_relative;
	private EditText mBeizhu_edit;
	private LinearLayout mAddImageLinearLayout,mOrderLinearLayout,mRescue_detial_linear01,mRescue_detial_linear02,
	mRescue_detial_linear03,mRescue_detial_linear04;
	private Button mSaveButton,mMy_order_info_button01,mMy_order_info_button02;
	private LinearLayout mMy_reply_linear,mMy_order_info_linear01,mInquiryInfo_beizhu;
	private TextView mTextView_001,mTextView_002,mTextView_003,mTextView_004,mTextView_005,mTextView_0003,mtextView_conserve;
	private TextView mInquiryInfo_image;
	private TextView mPopupwindow_cancel_type1,mPopupwindow_sure_type1;
	private WheelView id_type;
	private String[] mType1;
	private View popupWindowView_type;
	private ImageView mRescue_detial_image01,mRescue_detial_image02,mRescue_detial_image03;
	private PopupWindow popupWindow_type;
	private ImageLoader mImageLoader;
	private Thread thread;
	private MyHandler mHandler = new MyHandler(this);
	private String imageUrl;
	/**
	 * Compared with 2 when binding; any other value from the server disables the save button and
	 * relabels it as booked.
	 */
	private int Step = 2;//判断审核状态
	/**
	 * Read from the "id" intent extra, defaulting to 0, and sent as a string with both the detail
	 * request and the confirm request.
	 */
	private int id = 0;//询价ID
	private String  FormType = "";//单类型
	/**
	 * Raw JSON text written by the load thread and parsed by BindCarList only after message 0
	 * arrives on the main thread.
	 */
	private String  result = "";
	/**
	 * Holds "3" for void and "2" for confirm. It is set on every tap of those buttons, so the last
	 * button tapped decides what rescueform sends.
	 */
	private String  replyStatus = "";//判断按钮的值 
	/**
	 * isQ/Qflag track whether the confirm panel is open and isZ/Zflag the void panel; each pair is
	 * set and cleared together.
	 */
	private boolean Qflag = false;
	private boolean Zflag = false;
	private boolean isQ = false;
	private boolean isZ = false;
	/**
	 * Becomes true once any of the three outcome rows is tapped; neither button submits until it
	 * is true.
	 */
	private boolean sure = false;
	private boolean typeChosen = false;
	/**
	 * Outcome text sent with the confirm request, filled either by the outcome rows or by the
	 * wheel popup's confirm.
	 */
	private String choice = "";
	private String mCurrentType1 = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rescue_detial); 
		init();
		initCustomNavigation(); 
	}
	private void init(){
		context = this;
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		
		id = 	getIntent().getIntExtra("id", 0);
		FormType = getIntent().getStringExtra("FormType") ;
		mSaveButton = (Button) findViewById(R.id.mSaveButton);
		mSaveButton.setOnClickListener(this);
		//确认拟取消按钮
		mMy_order_info_linear01 = (LinearLayout) findViewById(R.id.mMy_order_info_linear01);
		mMy_order_info_button02 = (Button) findViewById(R.id.mMy_order_info_button02);
		mMy_order_info_button02.setOnClickListener(this);
		mMy_order_info_button01 = (Button) findViewById(R.id.mMy_order_info_button01);
		mMy_order_info_button01.setOnClickListener(this);
		
		mAddImageLinearLayout = (LinearLayout) findViewById(R.id.mAddImageLinearLayout);
		mOrderLinearLayout = (LinearLayout) findViewById(R.id.mOrderLinearLayout);
		mMy_reply_linear = (LinearLayout) findViewById(R.id.mMy_reply_linear);
		mInquiryInfo_beizhu = (LinearLayout) findViewById(R.id.mInquiryInfo_beizhu);
		mInquiryInfo_image = (TextView) findViewById(R.id.mInquiryInfo_image);
		mRescue_detial_relative = (RelativeLayout) findViewById(R.id.mRescue_detial_relative);
		mtextView_conserve = (TextView) findViewById(R.id.mtextView_conserve);
		mBeizhu_edit  = (EditText) findViewById(R.id.mBeizhu_edit);
		mRescue_detial_linear01  = (LinearLayout) findViewById(R.id.mRescue_detial_linear01);
		mRescue_detial_linear02  = (LinearLayout) findViewById(R.id.mRescue_detial_linear02);
		mRescue_detial_linear02.setOnClickListener(this);
		mRescue_detial_linear03  = (LinearLayout) findViewById(R.id.mRescue_detial_linear03);
		mRescue_detial_linear03.setOnClickListener(this);
		mRescue_detial_linear04  = (LinearLayout) findViewById(R.id.mRescue_detial_linear04);
		mRescue_detial_linear04.setOnClickListener(this);
		mRescue_detial_image01 = (ImageView) findViewById(R.id.mRescue_detial_image01);
		mRescue_detial_image02= (ImageView) findViewById(R.id.mRescue_detial_image02);
		mRescue_detial_image03 = (ImageView) findViewById(R.id.mRescue_detial_image03);
		// Picks the label for the options row from the form type; a type outside "1" to "6" keeps
		// the layout's own label.
		switch (FormType) {
		case "1":
				mtextView_conserve.setText("事故性质");
			break;
		case "2":
				mtextView_conserve.setText("大修项目");
			break;
		case "3":
				mtextView_conserve.setText("急救种类");
			break;
		case "4":
				mtextView_conserve.setText("询价项目");
			break;
		case "5":
				mtextView_conserve.setText("养护选项");
			break;
		case "6":
				mtextView_conserve.setText("主要故障");
			break;
		default:
			break;
		}
		mTextView_001 = (TextView) findViewById(R.id.mTextView_001);
		mTextView_002 = (TextView) findViewById(R.id.mTextView_002);
		mTextView_003 = (TextView) findViewById(R.id.mTextView_003);
		mTextView_004 = (TextView) findViewById(R.id.mTextView_004);
		mTextView_005 = (TextView) findViewById(R.id.mTextView_005);
		mTextView_0003 = (TextView) findViewById(R.id.mTextView_0003);
		
		// Loading starts only after every view is bound, because BindCarList writes into them when
		// the handler runs.
		initLoadData();
	}
	private void initLoadData(){
		// The null check prevents a second request while one is in flight; the handler's call to
		// stopThread resets the field.
		if (thread==null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						result = DataBase.rescueform_detail(UserId, token,id+"");
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:"+e.getMessage());
					}
					// The message is sent even when the request threw, so the handler still closes
					// the loading prompt; result then keeps its earlier value.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	private void BindCarList(){
		try {
			JSONObject object = new JSONObject(result); 
			
			System.out.println("---------json"+object );
			
			// apply_detail holds the request itself. Only its first element is shown, and an empty
			// array leaves every field unbound.
			JSONArray jsonArray = new JSONArray(object.getString("apply_detail"));
			if (jsonArray.length()>0) {
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				mTextView_001.setText(jsonObject.getString("CarNum"));
				mTextView_002.setText(jsonObject.getString("BrandName")+jsonObject.getString("SeqName"));
				mTextView_003.setText(jsonObject.getString("KmNum"));
				mTextView_004.setText(jsonObject.getString("ItemList"));
				mTextView_005.setText(jsonObject.getString("Remark"));
				mTextView_0003.setText(jsonObject.getString("FormTypeName"));
				//备注为null不显示
				if (jsonObject.getString("Remark").equals("")||jsonObject.getString("Remark").equals("null")) {
					mInquiryInfo_beizhu.setVisibility(View.GONE);
				}
				//加载反馈按钮
				Step = jsonObject.getInt("Step");
				if (Step!=2) {
					mSaveButton.setText("已预约");
					mSaveButton.setBackgroundResource(R.drawable.border_radius_normal_to_custom_button_color);
					mSaveButton.setEnabled(false);
				}
				//加载询价图片
				final  String urlAddress = jsonObject.getString("PicUrl");
				// Each comma-separated path becomes a thumbnail, so "a.jpg,b.jpg" gives two views
				// tagged 0 and 1. An empty entry, as from an empty PicUrl, hides the image strip
				// and its label instead.
				String[] urlAddressSplit = urlAddress.split(",");
				float scale = context.getResources().getDisplayMetrics().density;
				mImageLoader = new ImageLoader(context);
				// Each thumbnail is a quarter of the screen wide and 80dp high; on a 1080px screen
				// at density 3 that is 270 by 240 pixels.
				int width = AndroidCommonHelper.getScreenWidthPixels(RescueDetial.this)/4;
				for (int i = 0; i < urlAddressSplit.length; i++) {
					this.imageUrl = urlAddressSplit[i];
					if (!imageUrl.equals("")) {

						final ImageView imageView_01 = new ImageView(context);
						// The tag is the thumbnail's index. On tap it is passed as "num" together
						// with the full PicUrl list, so the pager opens on that picture.
						imageView_01.setTag(i);			
				  		mImageLoader.DisplayImage("http://api.vendor.example/"+imageUrl, imageView_01,false);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (int) (80 * scale));
						imageView_01.setLayoutParams(layoutParams);
						imageView_01.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getBaseContext(), ViewPagerActivity.class);
								try {
									intent.putExtra("pic", jsonObject.getString("PicUrl"));
									intent.putExtra("pic_url", "http://api.vendor.example/");
									intent.putExtra("num",	((Integer)imageView_01.getTag()).intValue());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								startActivity(intent);
							}
						});
					 	mAddImageLinearLayout.addView(imageView_01);
					}else {
						mAddImageLinearLayout.setVisibility(View.GONE);
						mInquiryInfo_image.setVisibility(View.GONE);
					}
				}
				//第二个数组
			 	JSONArray jsonArray2 = new JSONArray(object.getString("dtReply"));
			 	// dtReply lists the replies to this request; the reply section is shown only when
			 	// it holds at least one entry.
			 	if ((jsonArray2==null)||(jsonArray2.length()<=0)) {
			 		mMy_reply_linear.setVisibility(View.GONE);
				}else {
					if (jsonArray2.length()>0) {
			 		mMy_reply_linear.setVisibility(View.VISIBLE);
				}
				}
				
			 	LayoutInflater layoutInflater = LayoutInflater.from(context);

				if (jsonArray2!=null) {
					if (jsonArray2 instanceof JSONArray) {
						for (int i = 0; i < jsonArray2.length(); i++) {
							// One row is inflated per reply, and most of the shared item layout is
							// hidden, leaving company, date, phone, remark and warranty name.
							View view =  layoutInflater.inflate(R.layout.item_inquiry,new LinearLayout(context),false);
							ImageView mImageView_n = (ImageView) view.findViewById(R.id.mImageView_n);
							ImageView mImageView_s = (ImageView) view.findViewById(R.id.mImageView_s);
							mImageView_n.setVisibility(View.INVISIBLE);
							mImageView_s.setVisibility(View.INVISIBLE);
							TextView mTextView_0001 = (TextView) view.findViewById(R.id.mTextView_0001);
							TextView mTextView_0002 = (TextView) view.findViewById(R.id.mTextView_0002);
							TextView textView0003 = (TextView) view.findViewById(R.id.mTextView_0003);
							TextView textView0004 = (TextView) view.findViewById(R.id.mTextView_0004);
							TextView textView0006 = (TextView) view.findViewById(R.id.mTextView_0006);
							TextView mTextView_0007 = (TextView) view.findViewById(R.id.mTextView_0007);
							TextView mTextView_0008 = (TextView) view.findViewById(R.id.mTextView_0008);
							TextView mTextView_0009 = (TextView) view.findViewById(R.id.mTextView_0009);
							LinearLayout mTel = (LinearLayout) view.findViewById(R.id.mTel);
							View mItem_inquiry_peijian_view = (View) view.findViewById(R.id.mItem_inquiry_peijian_view);
							LinearLayout mItem_inquiry_peijian_linear = (LinearLayout) view.findViewById(R.id.mItem_inquiry_peijian_linear);
							mItem_inquiry_peijian_linear.setVisibility(View.GONE);
							mItem_inquiry_peijian_view.setVisibility(View.GONE);
							mTel.setVisibility(View.VISIBLE);
							LinearLayout mItem_inquiry_linear_layout01  = (LinearLayout) view.findViewById(R.id.mItem_inquiry_linear_layout01);
							mItem_inquiry_linear_layout01.setVisibility(View.GONE);
							LinearLayout mzibao_linear  = (LinearLayout) view.findViewById(R.id.mzibao_linear);
							mzibao_linear.setVisibility(View.GONE);
							RelativeLayout mRelativeLayout = (RelativeLayout) view.findViewById(R.id.mRelativeLayout);
							mRelativeLayout.setVisibility(View.GONE);
							//自定义对象区域
							LinearLayout mLinear_layout_000 = (LinearLayout) view.findViewById(R.id.mLinear_layout_000);
							mLinear_layout_000.setVisibility(View.VISIBLE);
							 TextView mTextView01 = (TextView) view.findViewById(R.id.mTextView01);
							 TextView mTextView02 = (TextView) view.findViewById(R.id.mTextView02);
							if (jsonArray2.length() > 0) {
								JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
								mTextView_0001.setText(jsonObject2.getString("CompanyName"));
								mTextView_0002.setText(jsonObject2.getString("CreateDate"));
								mTextView01.setText(jsonObject2.getString("CompanyName"));
								mTextView02.setText(jsonObject2.getString("CreateDate"));
								mTextView_0009.setText(jsonObject2.getString("Tel"));
								if (!jsonObject2.getString("Remark").isEmpty()&&!jsonObject2.getString("Remark").equals("null")) {
									mTextView_0007.setText(jsonObject2.getString("Remark"));
								}
								mTextView_0008.setText(jsonObject2.getString("WarrantyName"));
								// Each reply overwrites the visibility of the confirm/void bar, so
								// the last reply decides: states "1" then "2" leave the bar
								// hidden.
								if (jsonObject2.getString("ReplyState").equals("1")) {
									mMy_order_info_linear01.setVisibility(View.VISIBLE);
								}else {
									mMy_order_info_linear01.setVisibility(View.GONE);
								}
							}
							LinearLayout linearLayout  = (LinearLayout) view.findViewById(R.id.mLinearLayout);
							linearLayout.setVisibility(View.GONE);
							LinearLayout mItem_inquiry_linear = (LinearLayout) view.findViewById(R.id.mItem_inquiry_linear);
							mItem_inquiry_linear.setVisibility(View.GONE);
							// Having any reply hides the save button and its panel.
							mSaveButton.setVisibility(View.GONE);
							mRescue_detial_relative.setVisibility(View.GONE);
							System.out.println("------object-----json"+object );
							System.out.println("------ceshi1-----json");
							System.out.println("------ceshi2-----json");

							mOrderLinearLayout.addView(view);
						}
					}
				}
			}
		} catch (Exception e) {
			// A parse failure stops binding at that point and is only logged, so fields bound
			// before it stay filled.
			Log.i("mlog", "BindCarList异常:"+e.getMessage());
		}
	}
	/**
	 * Clears the shared thread field so the next load or save can start. The handler calls it on
	 * every message, and onDestroy calls it as well.
	 */
	private void stopThread(){
		if (thread!=null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}
	private void initCustomNavigation(){
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("救援详情", Color.WHITE, 16);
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
		switch (v.getId()) {
		// The first tap opens the reason panel with a required-reason hint and drops any open
		// confirm state. The second tap submits only when an outcome is chosen and the reason is
		// not empty.
		case R.id.mMy_order_info_button01://作废按钮
			replyStatus ="3";
			if (isZ==false&&Zflag==false) {
				isZ = true;
				Zflag=true;
				mRescue_detial_linear01.setVisibility(View.VISIBLE);
				mBeizhu_edit.setVisibility(View.VISIBLE);
				mBeizhu_edit.setHint("添加作废的原因(必填)");
				// Switching from confirm to void resets the confirm flags, so tapping confirm
				// afterwards reopens its panel instead of submitting.
				if (isQ==true&&Qflag==true) {
					isQ = false;
					Qflag=false;
				}
			}else if (isZ==true&&Zflag==true) {
				if (sure==true) {
					if (!mBeizhu_edit.getText().toString().equals("")) {
							rescueform();
					}
					else {
						Toast.makeText(getBaseContext(), "请输入作废的原因", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					mPromptMessage.ErrorPrompt("请选择确认选项");
				}
			}
			break;
		// Follows the same two-tap flow as void, but the reason is optional, so the second tap
		// submits as soon as an outcome is chosen.
		case R.id.mMy_order_info_button02://确认按钮
			replyStatus ="2";
			if (isQ==false&&Qflag==false) {
				isQ = true;
				Qflag=true;
				mRescue_detial_linear01.setVisibility(View.VISIBLE);
				mBeizhu_edit.setVisibility(View.VISIBLE);
				mBeizhu_edit.setHint("添加确认的原因(非必填)");
				if (isZ==true&&Zflag==true) {
					isZ = false;
					Zflag=false;
				}
			}else if (isQ==true&&Qflag==true) {
				if (sure==true) {
					rescueform();
				}else {
					mPromptMessage.ErrorPrompt("请选择确认选项");
				}
			}
			break;
		// Each outcome row stores its text, marks an outcome as chosen and lights only its own
		// image, dimming the other two.
		case R.id.mRescue_detial_linear02://问题解决
			choice = "问题解决"; 
			sure = true;
			mRescue_detial_image01.setImageResource(R.drawable.img_run_light);
			mRescue_detial_image02.setImageResource(R.drawable.img_run);
			mRescue_detial_image03.setImageResource(R.drawable.img_run);
			break;
		case R.id.mRescue_detial_linear03://没有解决
			choice = "没有解决"; 
			sure = true;
			mRescue_detial_image01.setImageResource(R.drawable.img_run);
			mRescue_detial_image02.setImageResource(R.drawable.img_run_light);
			mRescue_detial_image03.setImageResource(R.drawable.img_run);
			break;
		case R.id.mRescue_detial_linear04://到店维修
			choice = "到店维修"; 
			sure = true;
			mRescue_detial_image01.setImageResource(R.drawable.img_run);
			mRescue_detial_image02.setImageResource(R.drawable.img_run);
			mRescue_detial_image03.setImageResource(R.drawable.img_run_light);
			break;
		case R.id.mPopupwindow_cancel_type1:
			popupWindow_type.dismiss();
			break;
		case R.id.mPopupwindow_sure_type1:
			// The wheel's confirm copies its current item into choice; cancel leaves choice as it
			// was.
			choice = mCurrentType1;
			typeChosen = true;
			popupWindow_type.dismiss();
			break;
		default:
			break;
		}
	}
	private void rescueform(){
		// Uses the same single-thread guard as loading, so nothing is sent while another request
		// is still running.
		if (thread==null) {
			mPromptMessage.LoadingPrompt(false, "正在保存");
			thread = new Thread(new Runnable() {         

				@Override
				public void run() {
					String result = "";
					try {
						// Sends the form id, outcome, status code and reason text. A JSONException
						// leaves result empty, and the handler's parse then reports a failure.
						result = DataBase.rescueform_confirm(UserId, token, id+"", choice,replyStatus,mBeizhu_edit.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message message = new Message();
					message.obj = result;
					message.what = 1;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	/**
	 * Holds the activity weakly so a queued message does not keep a finished activity alive; once
	 * the reference is cleared, the message is dropped.
	 */
	static class MyHandler extends  Handler{
		WeakReference<RescueDetial> mActivity ;
		public MyHandler(RescueDetial activity){
			mActivity = new WeakReference<RescueDetial>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final RescueDetial activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Clearing the thread here, before handling the message, is what lets the user start
			// the next request.
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					// Message 0 binds the detail only when Basic.msg is empty; otherwise the
					// screen stays unbound apart from the closed prompt.
					if (Basic.msg.equals("")) {
						activity.BindCarList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				if (msg.obj!=null) {
					String result = msg.obj.toString();
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A response_id of "1" counts as success. The bar, reason box and outcome
						// panel are then hidden, and the soft keyboard is set to stay hidden.
						if (jsonObject.getString("response_id").equals("1")) {
							activity.mPromptMessage.LoadingPrompt(true, "操作成功");
							activity.mMy_order_info_linear01.setVisibility(View.GONE);
							activity.mBeizhu_edit.setVisibility(View.GONE);
							activity.mRescue_detial_linear01.setVisibility(View.GONE);
							//隐藏键盘
							activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}else {
							activity.mPromptMessage.ErrorPrompt("操作失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						activity.mPromptMessage.ErrorPrompt("操作失败");
					}
				}else {
					// A null result shows Basic.msg as the error text.
					activity.mPromptMessage.ErrorPrompt(Basic.msg);
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Builds a full-screen, focusable popup holding the outcome wheel and shows it centered. The
	 * background drawable plus outside touch lets a tap outside dismiss it.
	 */
	private void bindInfo() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindowView_type = inflater.inflate(R.layout.popwindow_type, null);

		popupWindow_type = new PopupWindow(popupWindowView_type,LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow_type.setAnimationStyle(R.style.popupAnimation);
		popupWindow_type.setTouchable(true);
		popupWindow_type.setFocusable(true);
		popupWindow_type.setBackgroundDrawable(new BitmapDrawable());
		popupWindow_type.setOutsideTouchable(true);

		id_type = (WheelView) popupWindowView_type.findViewById(R.id.id_type);
		id_type.addChangingListener(this);

		mPopupwindow_cancel_type1 = (TextView) popupWindowView_type.findViewById(R.id.mPopupwindow_cancel_type1);
		mPopupwindow_cancel_type1.setOnClickListener(this);
		mPopupwindow_sure_type1 = (TextView) popupWindowView_type.findViewById(R.id.mPopupwindow_sure_type1);
		mPopupwindow_sure_type1.setOnClickListener(this);
		popupWindow_type.showAtLocation(id_type, Gravity.CENTER,0,0);
		
		// The wheel receives its items right after the popup is shown.
		initTypeData();
	}

	
	private void initTypeData(){
		mType1 = new String[3];
		// Defaults to the first option, so confirming without scrolling the wheel still picks it.
		mCurrentType1 = "问题解决";
		mType1[0] = "问题解决";
		mType1[1] = "没有解决";
		mType1[2] = "到店维修";
		id_type.setViewAdapter(new ArrayWheelAdapter<String>(this, mType1));
		id_type.setVisibleItems(7);

		
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == id_type) {
			// Keeps mCurrentType1 in step with the wheel; scrolling to index 2 selects the third
			// option.
			mCurrentType1 = mType1[id_type.getCurrentItem()];
		}
	}

}
