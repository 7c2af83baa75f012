/*
 * Shows one consultation form's details and the replies from companies, and lets the user pick
 * replying companies and send an inquiry. onCreate reads the form id and flags from the intent
 * extras, then a worker thread fetches the detail into result. MyHandler, running on the main
 * thread, binds that detail and starts a second fetch for the consulted company list. The single
 * thread field works as a busy guard: a load, company fetch or save starts only while it is null,
 * and the handler clears it before acting on each reply. Tapping a reply row toggles its selection
 * icons, and mConsultion collects the selected rows for SaveOrder.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.widget.ViewPagerActivity;
import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.lib.PromptMessage;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询单详情与询价界面
 */
public class MyConsultationInfoActivity extends BasicActivity implements
		CustomNavigation.ICustomNavigation, View.OnClickListener {
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views; it holds the activity only weakly.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Non-null while a background request runs; initLoadData, getCompany and SaveOrder all return
	 * without doing anything while it is set.
	 */
	private Thread thread;
	private PromptMessage mPromptMessage;
	private CustomNavigation mCustomNavigation;
	private TextView mTextView_001, mTextView_002, mTextView_003, mTextView_004,
			mTextView_0003, mTextView_005;
	private ImageLoader mImageLoader;
	private LinearLayout mAddImageLinearLayout, mConsultionLinearLayout,mConsultion_info_linear;
	private ImageView mImageView_n, mImageView_s;
	private RelativeLayout mRelativeLayout;
	private LinearLayout mMy_reply_linear,mZX_company,mConsultion_beizhu;
	/**
	 * result holds the raw detail JSON written by the load thread and read by MyHandler and
	 * BindCarList; it stays "" if the request throws, which the handler reports as an error. An
	 * isXJ other than null or the text "null" marks the form as already inquired.
	 */
	private String title = "", result = "",FormType ="",isXJ="",FormId ="";
	private Context context;
	/**
	 * Form id from the extras, sent with every request; it is 0 when no extras were passed.
	 */
	private int id = 0;
	private TextView mConsultation_image;
	private Button mConsultionButton;
	private String picPath;
	private String NoReanNum = "";
	private String selectedCompanyIds = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consultation_info);

		// init runs first because it fills title, which initCustomNavigation puts in the header.
		init();
		initCustomNavigation();
	}

	/**
	 * 初始化
	 * 
	 * @param none
	 * @return none
	 */
	private void init() {
		context = this;
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the fields keep their defaults; with extras, any missing string key
		// yields null.
		if (bundle != null) {
			
			id = bundle.getInt("id");
			title = bundle.getString("title");
			FormType =bundle.getString("FormType");
			isXJ =bundle.getString("isXJ");
			FormId = bundle.getString("FormId");
			NoReanNum = bundle.getString("NoReanNum");
			Log.i("mlog", "FormType:"+FormType);
		}
		mAddImageLinearLayout = (LinearLayout) findViewById(R.id.mAddImageLinearLayout);
		mConsultionLinearLayout = (LinearLayout) findViewById(R.id.mConsultionLinearLayout);
		mConsultion_info_linear = (LinearLayout) findViewById(R.id.mConsultion_info_linear);
		mTextView_001 = (TextView) findViewById(R.id.mTextView_001);
		mTextView_002 = (TextView) findViewById(R.id.mTextView_002);
		mTextView_003 = (TextView) findViewById(R.id.mTextView_003);
		mTextView_004 = (TextView) findViewById(R.id.mTextView_004);
		mTextView_005 = (TextView) findViewById(R.id.mTextView_005);
		mTextView_0003 = (TextView) findViewById(R.id.mTextView_0003);
		mMy_reply_linear = (LinearLayout) findViewById(R.id.mMy_reply_linear);//我的回复
		mZX_company = (LinearLayout) findViewById(R.id.mZX_company);//咨询的厂家
		mConsultation_image=(TextView) findViewById(R.id.mConsultation_image);
		mConsultion_beizhu=(LinearLayout) findViewById(R.id.mConsultion_beizhu);
		mConsultionButton = (Button) findViewById(R.id.mConsultionButton);
		
		// An already-inquired form gets a disabled button, and BindCarList also hides its
		// selection icons.
		if( isXJ != null && !isXJ.equals("null")){
			
			mConsultionButton.setEnabled(false);
			mConsultionButton.setBackgroundResource(R.drawable.border_radius_normal_to_custom_button_color);
			mConsultionButton.setText("已询价");
		}
		
		initLoadData();
	}

	/**
	 * 加载信息
	 * 
	 * @param none
	 * @return none
	 */
	private void initLoadData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						result = DataBase.SearchOrderById(
								"applyformzx_detail", UserId, token, id);
					} catch (Exception ex) {
						Log.i("mlog", "加载用户车牌异常:" + ex.getMessage());
					}
					// Sent even after an exception, so the loading prompt is closed and an empty
					// result is reported.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/** 获取厂家列表 */
	private void getCompany() {
		// Called from MyHandler right after it has cleared thread, so this guard passes on the
		// normal path.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					String result = "";
					try {
						// A failure leaves result as "", which the handler still passes to
						// bindCompany; there the JSON parse fails and no rows are added.
						result = DataBase.form_com_detail(UserId, token, "1", id);
					} catch (Exception ex) {
						Log.i("mlog", "加载用户车牌异常:" + ex.getMessage());
					}
					System.out.println("-------------------result=" + result);
					Message msg = new Message();
					msg.obj = result;
					msg.what = 2;
					mHandler.sendMessage(msg);

				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/** 绑定数据 做成列表 */
		public void  bindCompany(String result){
			// Cleared first so that binding again does not duplicate rows.
			mConsultion_info_linear.removeAllViews();	
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray array = jsonObject.getJSONArray("company_list");
				// An empty company_list hides the whole section. Otherwise one row is built for
				// each entry.
				if (array.length() <= 0) {
					mZX_company.setVisibility(View.GONE);
				} else {
					mZX_company.setVisibility(View.VISIBLE);
				}
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					View view = layoutInflater.inflate(R.layout.item_company,
							new LinearLayout(context), false);
					TextView tv = (TextView) view
							.findViewById(R.id.mItem_com_text);
					// Each row shows the company name after a dash and two spaces.
					tv.setText("-  "+json.getString("CompanyName"));
					mConsultion_info_linear.addView(view);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	
	/**
	 * 绑定用户车牌列表
	 * 
	 * @param none
	 * @return none
	 */
	private void BindCarList() {
		try {
			// Any missing key or malformed value throws and skips the rest of the binding; the
			// catch below only logs it.
			JSONObject jsonObject = new JSONObject(result);
			System.out.println("----------object" + jsonObject);
			JSONArray jsonArray = new JSONArray(
					jsonObject.getString("apply_detail"));
			// Only the first apply_detail entry is displayed.
			if (jsonArray.length() > 0) {
				JSONObject json = jsonArray.getJSONObject(0);
				mTextView_001.setText(json.getString("CarNum"));// 车牌
				mTextView_002.setText(json.getString("BrandName")
						+ json.getString("SeqName"));// 车系
				mTextView_003.setText(json.getString("KmNum"));// 公里数
				mTextView_004.setText(json.getString("ItemList"));// 维修项
				mTextView_0003.setText(json.getString("FormTypeName"));//单子类型
				// A blank Remark or the literal text "null" is shown as 无.
				if (json.getString("Remark").equals("")|| json.getString("Remark").equals("null")) {
					mTextView_005.setText("无");//备注
				} else {
					mTextView_005.setText(json.getString("Remark"));
				}
				
				
				// PicUrl is a comma-separated path list. An empty PicUrl splits to one empty
				// entry, which hides the image area and its label.
				final String[] split = json.getString("PicUrl").split(",");//图片
				final JSONObject jsonObject1 = json;
				float scale = context.getResources().getDisplayMetrics().density;
				mImageLoader = new ImageLoader(context);
				// Each thumbnail is a quarter of the screen wide and 80 dp high. On a 1080 px wide
				// screen with density 3 that is 270 x 240 px.
				int width = (AndroidCommonHelper.getScreenWidthPixels(this)) / 4;
				for (int i = 0; i < split.length; i++) {
					picPath = split[i];
					if (!picPath.equals("")) {
						final ImageView imageView_01 = new ImageView(context);
						// The tag keeps the entry's index in the split list, which is passed to
						// the viewer as num.
						imageView_01.setTag(i);
						
						Picasso.with(getBaseContext())
						.load("http://api.carservice.example/"+picPath)
						.into(imageView_01);
						
						LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
								width, (int) (80 * scale));
						imageView_01.setLayoutParams(linearParams);
						imageView_01
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent mIntent = new Intent(getBaseContext(),ViewPagerActivity.class);
										try {
											
											// The viewer receives the whole PicUrl list, the base
											// URL and the tapped index, not a single path.
											mIntent.putExtra("pic",
													jsonObject1
															.getString("PicUrl"));
											mIntent.putExtra("pic_url",
													"http://api.carservice.example/");
											mIntent.putExtra("num",
													((Integer) imageView_01
															.getTag()).intValue());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										startActivity(mIntent);
									}
								});
						mAddImageLinearLayout.addView(imageView_01);
					}else{
						// Any empty entry hides the whole image row, including thumbnails already
						// added from earlier entries.
						mAddImageLinearLayout.setVisibility(View.GONE);
						mConsultation_image.setVisibility(View.GONE);
					}
				}

				JSONArray jsonArray2 = new JSONArray(
						jsonObject.getString("reply"));
				// The replies section is shown only when the reply array has entries.
				if ((jsonArray2 != null && jsonArray2.length() > 0) == false) {
					mMy_reply_linear.setVisibility(View.GONE);//我的回复
				}else{
					if(jsonArray2.length()>0){
						mMy_reply_linear.setVisibility(View.VISIBLE);
					}
				}
				

				LayoutInflater layoutInflater = LayoutInflater.from(context);
				if (jsonArray2 != null && jsonArray2 instanceof JSONArray) {
					for (int i = 0; i < jsonArray2.length(); i++) {
						View view = layoutInflater.inflate(
								R.layout.item_consultion, new LinearLayout(
										context), false);
						ImageView mImageView_n = (ImageView) view
								.findViewById(R.id.mImageView_n);
						ImageView mImageView_s = (ImageView) view
								.findViewById(R.id.mImageView_s);
						// An already-inquired form shows no selection icons, so mConsultion finds
						// no selected row.
						if( isXJ != null && !isXJ.equals("null")){
							
							mImageView_n.setVisibility(View.GONE);
							mImageView_s.setVisibility(View.GONE);
						}
						TextView item_consultion1 = (TextView) view
								.findViewById(R.id.item_consultion1);
						TextView item_consultion2 = (TextView) view
								.findViewById(R.id.item_consultion2);
						TextView item_consultion3 = (TextView) view
								.findViewById(R.id.item_consultion3);
						TextView item_consultion4 = (TextView) view
								.findViewById(R.id.item_consultion4);
						TextView item_consultion5 = (TextView) view
								.findViewById(R.id.item_consultion5);

						JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
						item_consultion1.setText(jsonObject2
								.getString("CompanyName"));//公司名称
						item_consultion3.setText(jsonObject2
								.getString("IssueScope"));
						item_consultion4.setText(jsonObject2
								.getString("IssueCause"));
						if (jsonObject2.getString("Remark").equals("")
								|| jsonObject2.getString("Remark").equals("null")) {
							item_consultion5.setText("无");//备注
						} else {
							item_consultion5.setText(jsonObject2
									.getString("Remark"));
						}
						// 选中图标的tag保存厂家ID, 询价时读取
						mImageView_s.setTag(jsonObject2.getString("CompanyId"));
						RelativeLayout mRelativeLayout = (RelativeLayout) view
								.findViewById(R.id.mRelativeLayout);
						mRelativeLayout
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										for (int i = 0; i < mConsultionLinearLayout
												.getChildCount(); i++) {
											View mView = mConsultionLinearLayout
													.getChildAt(i);
											ImageView mImageView_n = (ImageView) mView
													.findViewById(R.id.mImageView_n);
											ImageView mImageView_s = (ImageView) mView
													.findViewById(R.id.mImageView_s);
										}
										// Toggles only this row. A visible mImageView_s means the
										// row is selected, and each tap flips it to the other
										// icon.
										if (mImageView_s.getVisibility() == View.VISIBLE) {
											mImageView_n
													.setVisibility(View.VISIBLE);
											mImageView_s
													.setVisibility(View.GONE);
										} else {
											mImageView_n
													.setVisibility(View.GONE);
											mImageView_s
													.setVisibility(View.VISIBLE);
										}
									}
								});
						mConsultionLinearLayout.addView(view);
					}
				}
			}
		} catch (Exception ex) {
			Log.i("mlog", "BindCarList异常:" + ex.getMessage());
		}

	}

	/**
	 * 关闭线程
	 * 
	 * @param none
	 * @return none
	 */
	private void stopThread() {
		// Clearing the reference is what lets the next request start. interrupt only affects a
		// thread blocked in an interruptible call.
		if (thread != null) {
			thread.interrupt(); // 将线程从阻塞状态中退出
			mHandler.removeCallbacks(thread); // 清除线程
			thread = null;
		}
	}

	/**
	 * 退出时释放资源
	 */
	@Override
	protected void onDestroy() {
		// Stops tracking any running request before the activity goes away; MyHandler still drops
		// messages if the activity has been collected.
		stopThread();
		super.onDestroy();
	}

	/**
	 * 初始化导航头
	 * 
	 * @param none
	 * @return none
	 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		// 左边文字与图片设置
		mCustomNavigation.setLeftImageView(R.drawable.back,
				0);
		// 中间文字与图片设置
		mCustomNavigation.setCustomNavTitleTextView(title, Color.WHITE, 16.0F);
	}

	/**
	 * 左边文字与图片点击事件
	 */
	@Override
	public void mLeftImageViewClick() {
		finish();
	}

	/**
	 * 右边文字与图片点击事件
	 */
	@Override
	public void mRightImageViewClick() {
	}

	@Override
	public void mRightTextView() {
	}

	/**
	 * 按钮事件
	 * 
	 * @param view
	 * @return none
	 */
	public void mConsultion(View view) {
		// Every selected row's CompanyId is appended to selectedCompanyIds with a trailing comma, e.g. "12,15,".
		// CompanyId keeps only the last one and serves as the "anything selected" test.
		String CompanyId = "";
		ImageView mImageView_s;
		selectedCompanyIds = "";
		// Walks every reply row. Each row added by BindCarList carries its CompanyId as the tag of
		// mImageView_s.
		for (int i = 0; i < mConsultionLinearLayout.getChildCount(); i++) {
			View mView = mConsultionLinearLayout.getChildAt(i);
		      mImageView_s = (ImageView) mView
					.findViewById(R.id.mImageView_s);
			if (mImageView_s.getVisibility() == View.VISIBLE) {
				if(mImageView_s!=null&&mImageView_s.getTag()!=null){
				CompanyId = mImageView_s.getTag().toString();
				selectedCompanyIds =selectedCompanyIds+CompanyId+",";
				}
			}
		}
		// When no visible selected icon has a tag, CompanyId stays empty and the user is asked to
		// pick at least one company.
		if (CompanyId.equals("")) {
			mPromptMessage.ErrorPrompt("请至少选择一家厂商");
		} else {
			SaveOrder(CompanyId);
		}
	}

	/**
	 * 保存订单
	 * 
	 * @param none
	 * @return none
	 */
	private void SaveOrder(final String companyId) {
		// If another request is still running, the save is skipped with no prompt.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在保存");
			// Copied on the main thread, so the worker sends the selection as it was when the
			// button was pressed.
			final String companyIds = selectedCompanyIds;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Stays "" when CreatInquiry throws a JSONException; MyHandler then fails to
					// parse it and shows 预约失败.
					String result = "";
					try {
						// The request sends a copy of selectedCompanyIds, the comma-joined ids gathered in mConsultion.
						result = DataBase.CreatInquiry(UserId, token, id,companyIds);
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
	 * Receives the three request replies: what 0 is the detail load, 2 is the company list and 1
	 * is the inquiry save.
	 */
	static class MyHandler extends android.os.Handler {
		WeakReference<MyConsultationInfoActivity> mActivity;

		public MyHandler(MyConsultationInfoActivity activity) {
			mActivity = new WeakReference<MyConsultationInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MyConsultationInfoActivity activity = mActivity.get();
			// The activity has been garbage-collected, so the reply is dropped.
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Cleared before the switch so that case 0 can start getCompany.
			activity.stopThread();// 取消线程
			switch (msg.what) {
			case 0:
				try {
					// The detail is bound after getCompany starts its thread, so the company list
					// arrives later as message 2. An empty result shows a network hint when
					// offline and a generic error otherwise.
					if (!activity.result.equals("")) {
						activity.getCompany();
						activity.BindCarList();
					} else {
						if (Basic.isNetworkConnected(activity)) {
							activity.mPromptMessage.ErrorPrompt("出问题啦!");
						} else {
							activity.mPromptMessage
									.ErrorPrompt("网络出现问题,请检查网络!");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				
				if(msg.obj!=null){
					String kq = msg.obj.toString();
					activity.bindCompany(kq);
				}
				break;
			case 1:
				String result_1 = msg.obj.toString();
				// selectedCompanyIds is reset on any reply, so the next inquiry starts from an empty list.
				activity.selectedCompanyIds="";
				try {
					JSONObject jsonObject = new JSONObject(result_1);
					// Only response_id "1" counts as success. The screen then shows the success
					// prompt and closes one second later.
					if (jsonObject.getString("response_id").equals("1")) {
						activity.mPromptMessage.LoadingPrompt(true, "询价成功");
						// This Handler is created inside handleMessage on the main thread, so
						// finish runs there.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								activity.finish();
							}
						}, 1000);
						
					} else {
						activity.mPromptMessage.ErrorPrompt("预约失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					activity.mPromptMessage.ErrorPrompt("预约失败");
				}
				break;

			}
			super.handleMessage(msg);
		}

	}

	/**
	 * No view ids are handled, so clicks routed to this listener do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
