/*
 * Shows one submitted request's details, the companies it went to and each company's reply, and
 * lets the user pick one reply and book it, using the inherited UserId and token. onCreate reads
 * the extras, and a worker thread then fetches the detail JSON. The handler, on the main thread,
 * fills the header, image strips and one row per reply through BindCarList, and starts a second
 * worker for the company list. All three workers share the single thread field: a new one starts
 * only while it is null, and the handler clears it before acting on each message, which is what
 * lets the company request follow the detail request. Booking goes through LastYYActivity, whose
 * result triggers SaveOrder; the save reply either closes the screen or shows a failure prompt.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.activity.home.LastYYActivity;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.pickaddress.DatePickerDialog;
import com.quaranix.android.car.maintain.widget.ViewPagerActivity;
import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.CustomNavigation.ICustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInquiryInfoActivity extends BasicActivity implements ICustomNavigation, OnClickListener {

	private Context context;
	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	/**
	 * Single worker slot shared by the detail, company and save requests; null means idle, and
	 * each starter method returns without doing anything while it is set.
	 */
	private Thread thread;

	private LinearLayout mAddImageLinearLayout, mAddImageLinearLayout01;
	private Button mSaveButton;
	/**
	 * Booking state taken from the detail JSON. Only 2 keeps the book button active and the
	 * per-reply selection icons visible; any other value is treated as already booked. It stays 2
	 * until the detail loads.
	 */
	private int Step = 2;

	private LinearLayout mOrderLinearLayout, mMy_reply_linear,
			mXJ_company_linear, mInquiryInfo_beizhu;
	private LinearLayout mzibao_linear, mCar_linear, mImage_lienar;
	private TextView mTextView_001, mTextView_002, mTextView_003, mTextView_004,
			mTextView_005;
	private TextView mTextView_0003, mTextView_0004, mTextView_0010;

	private LinearLayout mConsultion_info_linear;

	private LinearLayout mYuyue_shijian;

	private String title = "";
	/**
	 * result holds the raw detail JSON written by the load worker and read by the handler and
	 * BindCarList; it stays empty when the request throws.
	 */
	private String result = "", FormType = "", CarId = "", FormId = "";
	private String NoReanNum = "";
	private int id = 0;
	private String request_id = "";

	private int Total = 0;
	/**
	 * CompanyId is read from the selected reply row's tag on save and kept across clicks, then
	 * passed to SaveOrder once LastYYActivity returns.
	 */
	private String CompanyId = "", currentPic;
	/**
	 * Set for each bound reply, so it holds the value from the last reply with DtReply data, not
	 * necessarily the selected one.
	 */
	private String IsVisitGet = "";
	private TextView mInquiry_info_text, mtextView_conserve;
	private TextView mInquiryInfo_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView, because window features can't be requested once
		// content is added. init runs before initCustomNavigation because it reads the title the
		// bar shows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_inquiry_info);
		init();
		initCustomNavigation();
	}

	private void init() {

		context = this;

		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

		// With no extras the string fields stay empty, so no label below is changed and the
		// non-rescue detail endpoint is used.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getInt("id");
			title = bundle.getString("title");
			FormType = bundle.getString("FormType");
			CarId = bundle.getString("CarId");
			FormId = bundle.getString("FormId");
			NoReanNum = bundle.getString("NoReanNum");
			Log.i("mlog", "FormType:" + FormType);
		}

		mSaveButton = (Button) findViewById(R.id.mSaveButton);
		mSaveButton.setOnClickListener(this);

		mAddImageLinearLayout = (LinearLayout) findViewById(R.id.mAddImageLinearLayout);
		mOrderLinearLayout = (LinearLayout) findViewById(R.id.mOrderLinearLayout);
		mMy_reply_linear = (LinearLayout) findViewById(R.id.mMy_reply_linear);
		mXJ_company_linear = (LinearLayout) findViewById(R.id.mXJ_company_linear);
		mInquiryInfo_beizhu = (LinearLayout) findViewById(R.id.mInquiryInfo_beizhu);
		mInquiryInfo_image = (TextView) findViewById(R.id.mInquiryInfo_image);

		mzibao_linear = (LinearLayout) findViewById(R.id.mzibao_linear);
		mCar_linear = (LinearLayout) findViewById(R.id.mCar_linear);
		mImage_lienar=(LinearLayout) findViewById(R.id.mImage_lienar);
		mAddImageLinearLayout01 = (LinearLayout) findViewById(R.id.mAddImageLinearLayout01);
		mConsultion_info_linear = (LinearLayout) findViewById(R.id.mConsultion_info_linear);
		mInquiry_info_text = (TextView) findViewById(R.id.mInquiry_info_text);
		mtextView_conserve = (TextView) findViewById(R.id.mtextView_conserve);
		// Relabels the item-type row for each form type. Type 1 also makes the car section visible
		// (0 is View.VISIBLE) and renames the image heading; other values keep the layout's text.
		switch (FormType) {
		case "1":
			mtextView_conserve.setText("事故性质");
			mCar_linear.setVisibility(0);
			mInquiryInfo_image.setText("现场图片");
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

		}

		mTextView_001 = (TextView) findViewById(R.id.mTextView_001);
		mTextView_002 = (TextView) findViewById(R.id.mTextView_002);
		mTextView_003 = (TextView) findViewById(R.id.mTextView_003);
		mTextView_004 = (TextView) findViewById(R.id.mTextView_004);
		mTextView_005 = (TextView) findViewById(R.id.mTextView_005);
		mTextView_0003 = (TextView) findViewById(R.id.mTextView_0003);
		mTextView_0004 = (TextView) findViewById(R.id.mTextView_0004);

		// Type 3 uses its own detail endpoint; every other type shares the apply form one.
		if (FormType.equals("3")) {
			request_id = "rescueform_detail";
		} else {
			request_id = "applyform_detail";
		}

		// Loading starts only after every view is bound, because the handler writes into these
		// views.
		initLoadData();
	}

	/**
	 * Fetches the detail off the main thread. Exceptions are only logged, so result stays empty
	 * and the handler shows an error instead of binding. Message 0 is sent in every case, so the
	 * loading prompt is closed even on failure.
	 */
	private void initLoadData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						result = DataBase.SearchOrderById(request_id, UserId,
								token, id);
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}

	// 获取询价任务的公司
	private void getCompany() {
		// Called by the handler after the detail arrives. The null check passes because the
		// handler has already cleared thread. The body travels in msg.obj with what 2, so the
		// shared result field is left untouched.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					String result = "";
					try {
						result = DataBase.form_com_detail(UserId, token, "2",
								id);
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					System.out.println("----------------result=" + result);
					Message msg = new Message();
					msg.obj = result;
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}

	/**
	 * Delivers worker results on the main thread. The weak reference stops a pending message from
	 * holding a finished activity, and messages that arrive after the activity is collected are
	 * dropped.
	 */
	static class MyHandler extends Handler {

		WeakReference<MyInquiryInfoActivity> mActivity;

		public MyHandler(MyInquiryInfoActivity activity) {
			mActivity = new WeakReference<MyInquiryInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			final MyInquiryInfoActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}

			// Every message ends the current worker first, so the prompt is closed and the thread
			// slot is free before any follow-up request starts.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();

			switch (msg.what) {
			case 0:
				try {
					// A non-empty body starts the company request and then binds the detail. An
					// empty body means the fetch failed, and the prompt wording depends on whether
					// the device has a network.
					if (!activity.result.equals("") ) {

						activity.getCompany();
						activity.BindCarList();
						
					} else {
						if (Basic.isNetworkConnected(activity)) {
							activity.mPromptMessage.PromptTextView("出问题啦!");
						} else {
							activity.mPromptMessage
									.PromptTextView("网络出现问题,请检查网络!");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// Save reply: response_id 1 shows success and finishes after 1000 ms so the prompt
				// stays visible. Any other id, or a body that is not JSON (including an empty
				// one), shows the failure prompt.
				String result = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(result);
					String response_id = json.getString("response_id");
					if (response_id.equals("1")) {
						activity.mPromptMessage.LoadingPrompt(true,
								"预约成功");

						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								activity.finish();
							}
						}, 1000);
					}else {
						activity.mPromptMessage
						.PromptTextView("预约失败");
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					activity.mPromptMessage.PromptTextView("预约失败");
				}
				break;
			case 2:
				// A missing or empty company result shows the no-company text without parsing.
				if (msg.obj != null && !msg.obj.toString().equals("")) {
					String json = msg.obj.toString();
					activity.bindCompany(json);
				} else {
					activity.mInquiry_info_text.setVisibility(View.VISIBLE);
				}
				break;
			}

			super.handleMessage(msg);
		}

	}

	/**
	 * Created along with the instance, so it exists before any worker can post to it.
	 */
	private MyHandler mHandler = new MyHandler(this);

	/**
	 * 绑定询价公司
	 * 
	 */
	public void bindCompany(String json) {
		// Clears earlier rows first so a repeated call does not duplicate companies. An empty
		// company_list shows the no-company text and hides the section; otherwise each entry
		// becomes one inflated row prefixed with a dash. A parse error is only printed and leaves
		// the container empty.
		mConsultion_info_linear.removeAllViews();

		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("company_list");
			if (jsonArray.length() == 0) {
				mInquiry_info_text.setVisibility(View.VISIBLE);
				mXJ_company_linear.setVisibility(View.GONE);

			} else {
				mXJ_company_linear.setVisibility(View.VISIBLE);
				mInquiry_info_text.setVisibility(View.GONE);

			}
			LayoutInflater inflater = LayoutInflater.from(context);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				@SuppressLint("InflateParams")
				View view = inflater.inflate(R.layout.item_company,
						new LinearLayout(context), false);
				TextView textView = (TextView) view
						.findViewById(R.id.mItem_com_text);
				textView.setText("-  " + object.getString("CompanyName"));
				mConsultion_info_linear.addView(view);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds the detail JSON held in result. apply_detail is an array encoded as a string, and only
	 * its first element fills the header; if that array is empty, nothing is bound, replies
	 * included. An exception stops binding at that point and is only logged, so views filled
	 * before it keep their values.
	 */
	private void BindCarList() {
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println("---------json" + jsonObject);
			JSONArray jsonArray = new JSONArray(
					jsonObject.getString("apply_detail"));
			if (jsonArray.length() > 0) {
				JSONObject object = jsonArray.getJSONObject(0);

				mTextView_001.setText(object.getString("CarNum"));
				mTextView_002.setText(object.getString("BrandName")
						+ object.getString("SeqName"));
				mTextView_003.setText(object.getString("KmNum"));

				mTextView_004.setText(object.getString("ItemList"));

				mTextView_0003.setText(object.getString("FormTypeName"));
				// Missing values arrive as the text null, so that text is filtered here and in the
				// checks below.
				if(!object.getString("CarDamagePart").equals("null")){
					mTextView_0004.setText(object.getString("CarDamagePart"));

				}else {
					mTextView_0004.setText("");
				}

				// An empty or null remark shows the placeholder 无.
				if (!object.getString("Remark").equals("")&&!object.getString("Remark").equals("null")) {
					mTextView_005.setText(object.getString("Remark"));
				} else {
					mTextView_005.setText("无");
				}

				// A Step other than 2 disables the book button with the booked look; onClick
				// checks Step again before booking.
				Step = object.getInt("Step");
				if (Step != 2) {
					mSaveButton.setText("已预约");
					mSaveButton
							.setBackgroundResource(R.drawable.border_radius_normal_to_custom_button_color);
					mSaveButton.setEnabled(false);
				}

				String _PicUrl = object.getString("PicUrl");
				// The paths are comma-separated. An empty string splits into one empty entry, and
				// any empty or null entry hides the image strip and its label.
				String[] PicUrl = _PicUrl.split(",");

				float scale = context.getResources().getDisplayMetrics().density;
				int screenWidth = AndroidCommonHelper
						.getScreenWidthPixels(this);
				// Each thumbnail is a quarter of the screen wide and 80 dp tall. For example, a
				// 1080 px screen at density 3 gives 270 by 240 px.
				int width = (screenWidth / 4 * 1);
				for (int i = 0; i < PicUrl.length; i++) {
					currentPic = PicUrl[i];
					if (!currentPic.equals("")&&!currentPic.equals("null")) {
						ImageView imageView_01 = new ImageView(context);
						// The tag is the index in the full split list, empty entries included.
						// This matches the whole PicUrl string handed to the viewer, so num points
						// at the tapped image.
						imageView_01.setTag(i);

						// Picasso loads the image asynchronously into the view; the path is
						// appended to the same fixed base that the viewer receives as pic_url.
						Picasso.with(getBaseContext())
								.load("http://api.carservice.example/" + currentPic)
								.into(imageView_01);

						LayoutParams layoutParams = new LayoutParams(
								width, (int) (80 * scale));
						imageView_01.setLayoutParams(layoutParams);

						final ImageView mImageView = imageView_01;
						imageView_01.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getBaseContext(),
										ViewPagerActivity.class);
								try {
									intent.putExtra("pic",
											object.getString("PicUrl"));
									intent.putExtra("pic_url", "http://api.carservice.example/");
									intent.putExtra(
											"num",
											Integer.parseInt(mImageView.getTag()
													.toString()));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								startActivity(intent);

							}
						});

						mAddImageLinearLayout.addView(imageView_01);
					}else{
						mAddImageLinearLayout.setVisibility(View.GONE);
						mInquiryInfo_image.setVisibility(View.GONE);
					}
				
				}
				// Scene photos are shown for form type 1 even when there are none, and for any
				// other type that sends some. The strip follows the same empty-entry and index
				// rules as the PicUrl strip.
				if (FormType.equals("1") || !object.getString("ScenePic").equals("")) {
					mImage_lienar.setVisibility(View.VISIBLE);
					String _ScenePic = object.getString("ScenePic");
					String[] ScenePic = _ScenePic.split(",");
					for (int i = 0; i < ScenePic.length; i++) {
						currentPic = ScenePic[i];
						if (!currentPic.equals("")&&!currentPic.equals("null")) {

							ImageView imageView_01 = new ImageView(context);
							imageView_01.setTag(i);

							Picasso.with(getBaseContext())
									.load("http://api.carservice.example/" +currentPic)
									.into(imageView_01);

							LayoutParams layoutParams = new LayoutParams(
									width, (int) (80 * scale));
							imageView_01.setLayoutParams(layoutParams);

							final ImageView mImageView = imageView_01;
							imageView_01.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											getBaseContext(),
											ViewPagerActivity.class);
									try {
										intent.putExtra("pic",
												object.getString("ScenePic"));
										intent.putExtra("pic_url", "http://api.carservice.example/");
										intent.putExtra("num", Integer
												.parseInt(mImageView.getTag()
														.toString()));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									startActivity(intent);

								}
							});

							mAddImageLinearLayout01.addView(imageView_01);
						} else {
							mAddImageLinearLayout01.setVisibility(View.GONE);
							mImage_lienar.setVisibility(View.GONE);
						}

					}
				}

				// reply is also an array encoded as a string; the reply section is shown only if
				// it has entries.
				JSONArray jsonArray2 = new JSONArray(jsonObject
						.getString("reply"));
				if (jsonArray2 != null && jsonArray2.length() > 0) {
					if (jsonArray2.length() > 0) {
						mMy_reply_linear.setVisibility(View.VISIBLE);
					}
				} else {
					mMy_reply_linear.setVisibility(View.GONE);
				}

				System.out.println("----------0000000000---------");

				LayoutInflater inflater = LayoutInflater.from(context);
				// Each reply becomes one item_inquiry row in mOrderLinearLayout. Its mImageView_n
				// and mImageView_s icons mark the row as unselected or selected, and onClick reads
				// the selected one's tag.
				if (jsonArray2 != null && jsonArray2 instanceof JSONArray) {
					for (int i = 0; i < jsonArray2.length(); i++) {

						@SuppressLint("InflateParams")
						View view = inflater.inflate(R.layout.item_inquiry,
								new LinearLayout(context), false);
						final ImageView mImageView_n = (ImageView) view
								.findViewById(R.id.mImageView_n);
						final ImageView mImageView_s = (ImageView) view
								.findViewById(R.id.mImageView_s);

						// Once the form is booked, both icons are hidden, so no reply can be
						// selected.
						if (Step != 2) {
							mImageView_n.setVisibility(View.GONE);
							mImageView_s.setVisibility(View.GONE);
						}

						TextView mTextView_0001 = (TextView) view
								.findViewById(R.id.mTextView_0001);
						TextView mTextView_0002 = (TextView) view
								.findViewById(R.id.mTextView_0002);
						TextView mTextView_0003 = (TextView) view
								.findViewById(R.id.mTextView_0003);
						TextView mTextView_0004 = (TextView) view
								.findViewById(R.id.mTextView_0004);
						TextView mTextView_0006 = (TextView) view
								.findViewById(R.id.mTextView_0006);
						TextView mTextView_0007 = (TextView) view
								.findViewById(R.id.mTextView_0007);
						TextView mTextView_0008 = (TextView) view
								.findViewById(R.id.mTextView_0008);
						TextView mTextView_0000 = (TextView) view
								.findViewById(R.id.mTextView_0000);

						// These fields are overwritten for each row, so after binding they point
						// at the last row's time picker and date text, which the date dialog and
						// onActivityResult write to.
						mYuyue_shijian = (LinearLayout) view
								.findViewById(R.id.mYuyue_shijian);
						mYuyue_shijian.setOnClickListener(this);

						mTextView_0010 = (TextView) view
								.findViewById(R.id.mTextView_0010);
						mTextView_0010.setHint("请选择预约时间");

						JSONObject object2 = jsonArray2.getJSONObject(i);
						// Only the first DtReply entry is shown. A reply without one keeps the
						// layout's default text and gets no company tag, so it can't supply a
						// CompanyId.
						JSONArray jsonArray3 = object2.getJSONArray("DtReply");
						if (jsonArray3.length() > 0) {
							JSONObject _jsonObject = jsonArray3.getJSONObject(0);
							IsVisitGet = _jsonObject.getString("IsVisitGet");
							mTextView_0001.setText(_jsonObject
									.getString("CompanyName"));
							mTextView_0002.setText(_jsonObject
									.getString("CreateDate"));

							// The time limit shows days and hours when both are present, otherwise
							// whichever one is present. For example, Day 2 with Hour 5 gives
							// 2天5小时, and Day null with Hour 5 gives 5小时. If neither is present,
							// the text is left unchanged.
							if (!_jsonObject.getString("TimeLimit_Day").isEmpty()
									&& !_jsonObject.getString("TimeLimit_Day")
											.equals("null")
									&& !_jsonObject.getString("TimeLimit_Hour")
											.isEmpty()
									&& !_jsonObject.getString("TimeLimit_Hour")
											.equals("null")) {
								mTextView_0003.setText(_jsonObject
										.getString("TimeLimit_Day")
										+ "天"
										+ _jsonObject.getString("TimeLimit_Hour")
										+ "小时");
							} else if (!_jsonObject.getString("TimeLimit_Hour")
									.isEmpty()
									&& !_jsonObject.getString("TimeLimit_Hour")
											.equals("null")) {
								mTextView_0003.setText(_jsonObject
										.getString("TimeLimit_Hour") + "小时");
							} else if (!_jsonObject.getString("TimeLimit_Day")
									.isEmpty()
									&& !_jsonObject.getString("TimeLimit_Day")
											.equals("null")) {
								mTextView_0003.setText(_jsonObject
										.getString("TimeLimit_Day") + "天");
							}

							// Money fields get the ¥ prefix and are set only when the value is
							// present and not the text null.
							if (!_jsonObject.getString("Total_TimeLimit_Money")
									.isEmpty()
									&& !_jsonObject
											.getString("Total_TimeLimit_Money")
											.equals("null")) {
								mTextView_0004.setText("¥"
										+ _jsonObject.getString("Total_TimeLimit_Money"));
							}

							if (!_jsonObject.getString("Total_Money").isEmpty()
									&& !_jsonObject.getString("Total_Money").equals(
											"null"))
								mTextView_0006.setText("¥"
										+ _jsonObject.getString("Total_Money"));

							if (!_jsonObject.getString("Remark").isEmpty()
									&& !_jsonObject.getString("Remark").equals("null")) {
								mTextView_0007.setText(_jsonObject
										.getString("Remark"));
							} else {
								mTextView_0007.setText("无");
							}
							mTextView_0008.setText(_jsonObject
									.getString("WarrantyName"));

							// The company id is stored on the selected icon's tag, and onClick
							// reads it back on save.
							mImageView_s.setTag(_jsonObject.getString("CompanyId"));

							mTextView_0000.setText("¥"
									+ _jsonObject.getString("Total_Material_Money"));

						}

						LinearLayout mLinearLayout = (LinearLayout) view
								.findViewById(R.id.mLinearLayout);
						System.out.println("------object-----json" + jsonObject);
						// DtReplyRef lists the parts lines for this reply. Its local
						// mTextView_0010 shadows the field and belongs to the part row, not the
						// date text. An empty list hides the parts block.
						JSONArray jsonArray4 = new JSONArray(
								object2.getString("DtReplyRef"));

						if (jsonArray4 != null && jsonArray4.length() > 0) {
							for (int j = 0; j < jsonArray4.length(); j++) {
								@SuppressLint("InflateParams")
								View view2 = inflater.inflate(
										R.layout.item_inquiry_info,
										new LinearLayout(context), false);
								JSONObject _object = jsonArray4.getJSONObject(j);

								TextView mTextView_0009 = (TextView) view2
										.findViewById(R.id.mTextView_0009);
								TextView mTextView_0010 = (TextView) view2
										.findViewById(R.id.mTextView_0010);

								TextView mTextView_0011 = (TextView) view2
										.findViewById(R.id.mTextView_0011);

								TextView mTextView_0012 = (TextView) view2
										.findViewById(R.id.mTextView_0012);

								mTextView_0009.setText(_object
										.getString("PartsName"));
								mTextView_0010.setText(_object
										.getString("TechnologyName"));
								// A null Num shows 0; a null or empty Cost leaves the price blank.
								mTextView_0012
										.setText(_object.getString("Num").equals(
												"null") ? "0" : _object
												.getString("Num"));

								if (!_object.getString("Cost").equals("null")
										&&!_object.getString("Cost").equals("")) {
									mTextView_0011.setText("¥"
											+ _object.getString("Cost"));
								}
								mLinearLayout.addView(view2);

							}
						} else {
							mLinearLayout.setVisibility(View.GONE);
						}
						System.out.println("------ceshi1-----json");
						RelativeLayout mRelativeLayout = (RelativeLayout) view
								.findViewById(R.id.mRelativeLayout);

						// Tapping a reply first marks every row unselected. Because that also
						// hides this row's selected icon, the check below then selects this row,
						// so the tapped row ends up as the only selected one.
						mRelativeLayout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								for (int i = 0; i < mOrderLinearLayout
										.getChildCount(); i++) {
									View views = mOrderLinearLayout
											.getChildAt(i);
									ImageView _mImageView_n = (ImageView) views
											.findViewById(R.id.mImageView_n);
									ImageView _mImageView_s = (ImageView) views
											.findViewById(R.id.mImageView_s);
									_mImageView_n.setVisibility(View.VISIBLE);
									_mImageView_s.setVisibility(View.GONE);
								}
								if (mImageView_s.getVisibility() == View.VISIBLE) {
									mImageView_n.setVisibility(View.VISIBLE);
									mImageView_s.setVisibility(View.GONE);
								} else {
									mImageView_n.setVisibility(View.GONE);
									mImageView_s.setVisibility(View.VISIBLE);
								}

							}
						});

						System.out.println("------ceshi2-----json");
						mOrderLinearLayout.addView(view);

					}
				}
			}

		} catch (Exception e) {
			Log.i("mlog", "BindCarList异常:" + e.getMessage());
		}
	}

	/**
	 * Interrupts the worker and frees the single thread slot so the next load or save can start. A
	 * null thread is skipped, so calling this twice does nothing extra.
	 */
	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a running worker before the activity goes away; the handler's weak reference
		// covers any messages already queued.
		stopThread();
		super.onDestroy();
	}

	/**
	 * Uses the title from the extras, so it must run after init. The left image's click comes back
	 * as mLeftImageViewClick.
	 */
	private void initCustomNavigation() {

		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView(title, -1,
				16.0F);
	}

	@Override
	public void mLeftImageViewClick() {
		finish();
	}

	/**
	 * The bar's right-side callbacks take no action on this screen.
	 */
	@Override
	public void mRightImageViewClick() {

	}

	@Override
	public void mRightTextView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mSaveButton:
			// Only an unbooked form can go on to booking. The loop takes the tag of the row whose
			// selected icon is visible. If none is visible, CompanyId keeps its earlier value,
			// which is empty at first and triggers the choose-a-company prompt.
			if (Step == 2) {

				for (int i = 0; i < mOrderLinearLayout.getChildCount(); i++) {

					View view = mOrderLinearLayout.getChildAt(i);
					ImageView mImageView_s = (ImageView) view
							.findViewById(R.id.mImageView_s);
					if (mImageView_s.getVisibility() == View.VISIBLE) {
						if (mImageView_s.getTag() != null) {
							CompanyId = mImageView_s.getTag().toString();
						}

					}
				}

				if (CompanyId.equals("")) {
					mPromptMessage.PromptTextView("请至少选择一家厂商");
				} else {

					// The chosen reply is confirmed in LastYYActivity under request code 0. The
					// title passed is the form type name from the header, and IsVisitGet is the
					// value from the last bound reply.
					Intent intent = new Intent(context, LastYYActivity.class);
					intent.putExtra("title", mTextView_0003.getText().toString());
					intent.putExtra("IsVisitGet", IsVisitGet);
					startActivityForResult(intent, 0);
				}
			} else {
				mPromptMessage.PromptTextView("您已预约！");
			}
			break;

		case R.id.mYuyue_shijian:

			// The picker starts from the current text, or from Basic.date() when the text is
			// empty. Either value must split on dashes into three numeric parts, or parseInt
			// throws.
			String times[] = null;
			if (mTextView_0010.getText().toString().equals("")) {
				times = Basic.date().split("-");
			} else {
				times = mTextView_0010.getText().toString().split("-");
			}

			DatePickerDialog mChangeBirthDialog = new DatePickerDialog(this);
			mChangeBirthDialog.setDate(Integer.parseInt(times[0]),
					Integer.parseInt(times[1]), Integer.parseInt(times[2]));

			mChangeBirthDialog.setDialogMode(1);
			mChangeBirthDialog.show();
			mChangeBirthDialog
					.setDatePickListener(new DatePickerDialog.OnDatePickListener() {

						@Override
						public void onClick(String year, String month,
								String day) {
							// Month and day are zero-padded, so a month of 3 and a day of 7 are
							// written as year-03-07. That is the same three-part form the picker
							// reads back on the next tap.
							if (month.length() == 1) {
								month = "0" + month;
							}
							if (day.length() == 1) {
								day = "0" + day;
							}
							mTextView_0010.setText(year + "-" + month + "-"
									+ day);

						}
					});

			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent is ignored. resultCode 4 sets the booking-time text from the birthday
		// extra. Request 0 with resultCode 200 is LastYYActivity's confirmation and saves the
		// order for the company chosen earlier.
		if (data != null) {
			if (resultCode == 4) {
				String birthday = data.getStringExtra("birthday");
				mTextView_0010.setText(birthday);
			}
			if (requestCode == 0 && resultCode == 200) {
				String b = data.getStringExtra("date");
				String f2 = data.getStringExtra("f2");
				SaveOrder(CompanyId, f2, b);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts the order on a worker with the id from the extras, the form type, the car id, the
	 * chosen company, the date and f2. Only JSONException is caught, which leaves data empty; the
	 * handler's parse then reports that as a failure. Does nothing while another worker holds the
	 * slot.
	 */
	private void SaveOrder(final String CompanyId, final String f2,
			final String date) {

		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在保存");
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					String data = "";
					try {
						data = DataBase.SaveOrder(UserId, token, id, FormType,
								date, CompanyId, CarId, f2);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = data;
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

}
