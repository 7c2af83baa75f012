/*
 * Builds a deep-repair request form where the user picks a car, enters a mileage, chooses either a
 * preset suggestion or a list of inspection items, and may add photos and a remark before
 * submitting. Each sub-screen is opened with startActivityForResult, and its answer comes back
 * through onActivityResult, keyed by resultCode, into the id and name fields. A single worker
 * thread field is shared by the car-list load and the upload, and MyHandler receives each result
 * on the main thread, clears that field, and either autofills a lone car or reacts to the server
 * reply. The second save button first asks LastYYActivity for an appointment date and submits only
 * when that screen returns. Picked photo paths live in the shared Bimp.mDrr list, which a
 * successful submit and onDestroy both clear.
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
import android.widget.RadioButton;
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

public class OverhaulActivity2 extends BasicActivity implements ICustomNavigation, OnClickListener {
	/**
	 * Rows whose taps are routed to onClick; only 001, 003, 006 and 008 have a case there, so taps
	 * on 002 and 007 reach the default branch.
	 */
	private int[] mLinearLayoutList = { R.id.mLinearLayout_001, R.id.mLinearLayout_002, R.id.mLinearLayout_003, R.id.mLinearLayout_006, R.id.mLinearLayout_007, R.id.mLinearLayout_008 };

	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;

	private Context context;

	private ImageView mbanner_01;

	private TextView mRescueTextView_001;
	private EditText mEditText_001;
	private TextView mRescueTextView_003;
	private TextView mRescueTextView_008;

	private LinearLayout mAddImageLinearLayout;
	private LinearLayout mAddLinearLayout;
	private LinearLayout mAddSelectLinearLayout;

	private RadioButton mRadio_button_ad, mRadio_button_diy;
	private LinearLayout mRadio_group;

	private TextView mBeizhu_text;

	private Button mSaveButton;
	private Button mSaveButton2;

	/**
	 * Server id of the chosen car, set by the car picker result or by autofill when the user has
	 * exactly one car, and sent as CarId.
	 */
	private String id_01;
	/**
	 * Comma-separated groups of inspection item ids, each group possibly joined by 、, or "1" when
	 * the preset option is chosen.
	 */
	private String id_03 = "";
	private String id_07 = "";
	/**
	 * Display text parallel to id_03, group for group; SaveOrder relies on both strings splitting
	 * into the same number of comma groups.
	 */
	private String names = "";

	private String str_001;
	private String str_002;
	private String str_008;

	private ImagePicker imagePicker;

	/**
	 * Shared by initLoadData and SaveOrder(List), each of which starts work only while it is null.
	 * MyHandler resets it through stopThread when a result arrives, so an upload can't start until
	 * the car-list load has been handled.
	 */
	private Thread thread;

	public LocationClient mLocationClient = null;
	/**
	 * Each fix writes latitude, longitude and cityName, and the listener stops the client after
	 * its first callback.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	private double latitude = 0.0;
	private double longitude = 0.0;
	private String cityName = "";

	/**
	 * Set by whichever save button was pressed; it is sent in the request and later decides which
	 * screen opens after a successful submit.
	 */
	String request_id = "";

	/**
	 * Holds the activity weakly so that queued messages don't keep a destroyed activity alive.
	 */
	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Request body reused across submits; each put overwrites the same key, so a second submit
	 * replaces the earlier values.
	 */
	private JSONObject jsonObject = new JSONObject();

	/**
	 * Cars of the user, filled on the worker thread in initLoadData and read on the main thread
	 * once MyHandler gets message 1.
	 */
	private ArrayList<ListItemModel> list2 = new ArrayList<ListItemModel>();

	private String CarVin = "";
	private String CarModel = "";
	private String CarNo = "";
	private String com_names = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overhaul);

		context = this;

		initCustomNavigation();

		initView();

		// Starts the background car load behind a loading prompt; mPromptMessage must already
		// exist, which initView ensures.
		initLoadData();

		// 声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mLocationClient.registerLocationListener(myListener);
		initLocation();

		mLocationClient.start();

	}

	/**
	 * Configures a high-accuracy, GPS-enabled request for bd09ll coordinates with address,
	 * description and nearby POIs, repeating every 1000 ms until the client is stopped.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		// 设置定位模式：高精度
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

		// 设置返回经纬度坐标类型：百度经纬度坐标
		option.setCoorType("bd09ll");

		// 设置发起定位请求的间隔，单位ms
		option.setScanSpan(1000);

		option.setIsNeedAddress(true);

		// 设置使用gps
		option.setOpenGps(true);

		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);

		option.setIgnoreKillProcess(false);

		option.SetIgnoreCacheException(false);

		option.setEnableSimulateGps(false);

		mLocationClient.setLocOption(option);
	}

	private void initCustomNavigation() {

		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView(getString(R.string.home_icon_text_06), -1, 16);

	}

	@Override
	protected void onResume() {
		// If the custom-range option is checked but no selection row exists, for example because
		// the project screen closed without a result, the check is dropped so an empty choice
		// doesn't show as selected.
		if (!mRadio_button_ad.isChecked() && (mRadio_button_diy.isChecked() && mAddSelectLinearLayout.getChildCount() == 0)) {
			mRadio_button_diy.setChecked(false);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏软件盘
		super.onResume();
	}

	private void initView() {
		imagePicker = ImagePicker.getInstance();

		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

		mbanner_01 = (ImageView) findViewById(R.id.mbanner_01);
		DensityUtils.SetViewHight(mbanner_01, getWindowManager(), 2.6785714285714284);

		mRescueTextView_001 = (TextView) findViewById(R.id.mRescueTextView_001);
		mRescueTextView_003 = (TextView) findViewById(R.id.mRescueTextView_003);
		mRescueTextView_003.setHint("");
		mRescueTextView_008 = (TextView) findViewById(R.id.mRescueTextView_008);
		mEditText_001 = (EditText) findViewById(R.id.mEditText_001);

		mAddImageLinearLayout = (LinearLayout) findViewById(R.id.mAddImageLinearLayout);
		mAddLinearLayout = (LinearLayout) findViewById(R.id.mAddLinearLayout);
		mAddSelectLinearLayout = (LinearLayout) findViewById(R.id.mAddSelectLinearLayout);

		mRadio_group = (LinearLayout) findViewById(R.id.mRadio_group);
		mRadio_button_ad = (RadioButton) findViewById(R.id.mRadio_button_ad);
		mRadio_button_diy = (RadioButton) findViewById(R.id.mRadio_button_diy);

		mBeizhu_text = (TextView) findViewById(R.id.mBeizhu_text);

		mSaveButton = (Button) findViewById(R.id.mSaveButton);
		mSaveButton.setOnClickListener(this);
		mSaveButton2 = (Button) findViewById(R.id.mSaveButton2);
		// The second button leads to the appointment path through LastYYActivity instead of a
		// direct submit.
		mSaveButton2.setVisibility(View.VISIBLE);
		mSaveButton2.setOnClickListener(this);

		for (int i = 0; i < mLinearLayoutList.length; i++) {
			LinearLayout linearLayout = (LinearLayout) findViewById(mLinearLayoutList[i]);
			linearLayout.setOnClickListener(this);
		}

		// Company names arrive comma-separated from the launching intent, and BindManuFacturer
		// turns them into one row each.
		String companyName = getIntent().getStringExtra("companyName");
		BindManuFacturer(companyName);

		mRadio_button_ad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Choosing the preset option replaces any chosen items with the single id "1" and
				// its fixed label, so SaveOrder sends one config entry.
				if (mRadio_button_ad.isChecked()) {
					mRadio_button_diy.setChecked(false);

					id_03 = "1";
					names = "技师建议";
					showSelectedVersion();

				} else {
					Toast.makeText(context, "mRadio_button_ad", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mRadio_button_diy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mRadio_button_diy.isChecked()) {
					mRadio_button_ad.setChecked(false);

					// Leaving the preset option clears its id and label first, so the project
					// picker opens without it; an earlier custom selection is kept and passed on
					// as id.
					if (names.equals("技师建议")) {
						id_03 = "";
						names = "";
						mAddSelectLinearLayout.removeAllViews();
					}

					Intent intent = new Intent();
					intent.putExtra("state", 3);
					intent.putExtra("id", id_03);
					intent.setClass(OverhaulActivity2.this, OverhaulProjectActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Toast.makeText(context, "mRadio_button_diy", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shows the preset label as the only selection row, removing rows left from a custom choice.
	 */
	private void showSelectedVersion() {
		mAddSelectLinearLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
		TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
		textView.setText(names);
		mAddSelectLinearLayout.addView(view);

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

	/**
	 * Handles taps on the form rows and both save buttons; each sub-screen is opened for a result
	 * that comes back in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mLinearLayout_001:
			// The car picker opens only when the user has cars; list2 stays empty until the
			// background load finishes, so an early tap shows the add-car prompt.
			if (list2 != null && list2.size() > 0) {
				intent.putExtra("state", 1);
				intent.putExtra("id", id_01);
				intent.setClass(this, ChoiceCarNumberActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				if (list2.size() <= 0) {
					mPromptMessage.ErrorPrompt("请先添加车辆!");
				}
			}
			break;

		case R.id.mLinearLayout_003:
			// The item row needs one of the two radio options checked, and it does nothing while
			// the preset option is checked because that selection is fixed.
			if (mRadio_button_ad.isChecked() || mRadio_button_diy.isChecked()) {
				if (!mRadio_button_ad.isChecked()) {
					intent.putExtra("state", 3);
					intent.putExtra("id", id_03);
					intent.setClass(this, OverhaulProjectActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			} else {
				mPromptMessage.PromptTextView("请先选择“技师建议”或“指定范围”");
			}

			break;

		case R.id.mLinearLayout_006:
			// Configures the shared picker before opening the grid; request code 100 is what
			// onActivityResult checks for the photo result.
			ImagePickerUtils.pic_ImagePicker(imagePicker, 4);
			// 打开文件夹
			Intent intent2 = new Intent(OverhaulActivity2.this, ImageGridActivity.class);
			startActivityForResult(intent2, 100);
			break;

		case R.id.mLinearLayout_008:
			intent.putExtra("state", 8);
			intent.putExtra("title", "备注");
			intent.putExtra("value", mBeizhu_text.getText().toString());
			intent.setClass(this, ModfiyAddCarActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		// Direct submit validates the car and mileage, then sends the order with an empty
		// appointment date and type.
		case R.id.mSaveButton:
			request_id = "deeprepair_form_create";
			str_001 = mRescueTextView_001.getText().toString();
			str_002 = mEditText_001.getText().toString();
			str_008 = mBeizhu_text.getText().toString();
			if (str_001.equals("")) {
				mPromptMessage.ErrorPrompt("请选择车牌号");
			} else if (str_002.equals("")) {
				mPromptMessage.ErrorPrompt("请输入当前里程");
			} else {
				SaveOrder("", "");
			}
			break;

		// The appointment path runs the same checks, but the send happens later, when
		// LastYYActivity returns resultCode 200 with a date and type.
		case R.id.mSaveButton2:
			request_id = "deeprepair_form_create_1";
			str_001 = mRescueTextView_001.getText().toString();
			str_002 = mEditText_001.getText().toString();
			str_008 = mBeizhu_text.getText().toString();
			if (str_001.equals("")) {
				mPromptMessage.ErrorPrompt("请选择车牌号");
			} else if (str_002.equals("")) {
				mPromptMessage.ErrorPrompt("请输入当前里程");
			} else {
				Intent intent3 = new Intent(context, LastYYActivity.class);
				intent3.putExtra("title", "深度大修");
				intent3.putExtra("IsVisitGet", getIntent().getStringExtra("IsVisitGet"));
				startActivityForResult(intent3, 0);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Fills the shared request JSON, turns the selected photos into files and parses the item
	 * selection. It hands off to the upload thread only if at least one item results, and any
	 * exception, including a parse error below, is only logged.
	 */
	private void SaveOrder(String date, String yyType) {
		try {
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

			JSONArray array = new JSONArray();
			JSONObject form_company_ref = new JSONObject();
			// Company id and name come straight from the launching intent, and the array always
			// holds exactly one entry.
			form_company_ref.put("CompanyId", getIntent().getStringExtra("companyId"));
			form_company_ref.put("CompanyName", getIntent().getStringExtra("companyName"));

			array.put(form_company_ref);

			jsonObject.put("form_company_ref", array);

			List<File> _list = new ArrayList<File>();
			// Each non-empty path is resized through Bimp and written back as a file; a null file
			// is skipped, so the upload can carry fewer photos than were picked.
			for (String path : Bimp.mDrr) {
				if (!path.equals("")) {
					Bitmap bm = Bimp.revitionImageSize(path);
					// 名称 和 上传路径
					File file = FileUtils.BitmapToFile(bm, path, 100);
					if (file != null) {
						_list.add(file);
					}
				}
			}

			System.out.println("------id_03=" + id_03 + "------names=" + names);

			JSONArray config_InquireProject = new JSONArray();
			// Group i of the ids pairs with group i of the names.
			String strArray_ids[] = id_03.split(",");
			String strArray_names[] = names.split(",");
			if (!id_03.equals("")) {
				for (int i = 0; i < strArray_ids.length; i++) {
					// Within a group, ids are joined by 、. Each name group has its first five
					// characters and its last character cut off before the same split. For
					// example, ids "12、13" with name "ABCDEp、q)" give subSequence(5, 9) = "p、q",
					// producing entries {12, p} and {13, q}. The preset label is kept whole and
					// pairs with id "1".
					String[] strid = strArray_ids[i].split("、");
					String str = "";
					if (strArray_names[i].equals("技师建议")) {
						str = "技师建议";
					} else {
						str = strArray_names[i].subSequence(5, strArray_names[i].length() - 1).toString();
					}
					String strname[] = str.split("、");

					for (int j = 0; j < strid.length; j++) {
						JSONObject json = new JSONObject();
						json.put("ConfigId", strid[j]);
						json.put("ConfigName", strname[j]);
						config_InquireProject.put(json);
					}
				}
				jsonObject.put("config_InquireProject", config_InquireProject);
			}

			// An empty id_03 leaves the array empty, so the user is asked to pick items and
			// nothing is sent.
			if (config_InquireProject.length() == 0) {
				mPromptMessage.ErrorPrompt("请选择检修项目");
			} else {
				SaveOrder(_list);
			}

		} catch (Exception e) {
			Log.i("mlog", "保存异常：" + e.getMessage());
		}
	}

	// 获取返回数据
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Results are dispatched on resultCode, not requestCode, because each sub-screen reports
		// the field it fills: 1 is the car, 3 the items, 7 the companies, 8 the remark and 200 the
		// appointment date. requestCode matters only for the photo grid.
		Log.i("mlog", "resultCode:" + resultCode + "--requestCode:" + requestCode);
		try {
			if (data != null) {
				Log.i("mlog", "resultCode:" + resultCode);
				switch (resultCode) {
				case 1:
					// Keeps the car id, plate text, model and VIN for the form_apply payload.
					id_01 = data.getStringExtra("id");
					mRescueTextView_001.setText(data.getStringExtra("value"));

					CarNo = data.getStringExtra("value");
					CarModel = data.getStringExtra("CarModel");
					CarVin = data.getStringExtra("CarVin");
					break;

				case 3:
					mRescueTextView_003.setHint("");
					id_03 = data.getStringExtra("ids");
					mRescueTextView_003.setText(data.getStringExtra("value"));
					names = data.getStringExtra("names");

					// Rebuilds the selection rows from the returned comma-separated names,
					// skipping empty pieces such as those left by a trailing comma.
					mAddSelectLinearLayout.removeAllViews();
					String strArray[] = names.split(",");
					LayoutInflater inflater = LayoutInflater.from(context);
					for (String str : strArray) {
						if (!str.equals("")) {
							View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
							TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
							textView.setText(str);
							mAddSelectLinearLayout.addView(view);
						}
					}
					break;

				case 7:
					id_07 = data.getStringExtra("ids");
					BindManuFacturer(data.getStringExtra("names"));
					Log.i("mlog", "id_07:" + id_07 + "===names" + data.getStringExtra("names"));
					break;

				case 8:
					mRescueTextView_008.setHint("");
					mBeizhu_text.setVisibility(View.VISIBLE);
					mBeizhu_text.setText(data.getStringExtra("value"));
					break;

				case 200:
					// Sent back by LastYYActivity after the second save button; the date and type
					// become Appointment and YYType.
					String date = data.getStringExtra("date");
					String f2 = data.getStringExtra("f2");
					SaveOrder(date, f2);
					break;
				}
			}

			// 图片选择返回
			if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
				if ((data != null) && (requestCode == 100)) {
					@SuppressWarnings("unchecked")
					ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

					if (images != null && images.size() > 0) {
						// A non-empty picker result replaces the previous photo list rather than
						// adding to it, and then the grid is redrawn.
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
		} catch (Exception e) {
			Log.i("mlog", "回调异常:" + e.getMessage());
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@SuppressLint("NewApi")
	private void AddImage() {
		mAddImageLinearLayout.removeAllViews();
		for (int i = 0; i < Bimp.mDrr.size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.build_photo_item, new LinearLayout(context), false);
			if (i < Bimp.mDrr.size()) {
				final String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_01 = (ImageView) view.findViewById(R.id.mImageView_01);
				final ImageView deleteView_01 = (ImageView) view.findViewById(R.id.mDelImageView_01);

				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_01);

				deleteView_01.setVisibility(View.VISIBLE);
				// A delete removes its index from Bimp.mDrr and redraws the whole grid, so later
				// photos shift and get fresh indices. It then drops the same index from the
				// picker's own selection to keep both lists aligned.
				deleteView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bimp.mDrr.remove(position);
						AddImage();
						imagePicker.removeImageItem(position);
					}
				});
				// Advancing i here lets the next slot in this row take the following path.
				i++;
			}
			if (i < Bimp.mDrr.size()) {
				final String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_02 = (ImageView) view.findViewById(R.id.mImageView_02);
				final ImageView deleteView_02 = (ImageView) view.findViewById(R.id.mDelImageView_02);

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
				i++;
			}
			if (i < Bimp.mDrr.size()) {
				final String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_03 = (ImageView) view.findViewById(R.id.mImageView_03);
				final ImageView deleteView_03 = (ImageView) view.findViewById(R.id.mDelImageView_03);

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
				i++;
			}
			// The fourth slot doesn't advance i; the for loop's own increment moves on to the
			// first path of the next row.
			if (i < Bimp.mDrr.size()) {
				final String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_04 = (ImageView) view.findViewById(R.id.mImageView_04);
				final ImageView deleteView_04 = (ImageView) view.findViewById(R.id.mDelImageView_04);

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
	}

	// 显示商家名称列表
	private void BindManuFacturer(String companyName) {
		// Replaces the company rows with one row per non-empty comma-separated name.
		mAddLinearLayout.removeAllViews();

		String strArray[] = companyName.split(",");
		LayoutInflater inflater = LayoutInflater.from(context);
		for (String str : strArray) {
			if (!str.equals("")) {
				View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
				TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
				textView.setText(str);
				mAddLinearLayout.addView(view);
			}
		}
	}

	/**
	 * Starts the upload only when no worker exists, and the reply reaches MyHandler as message 0,
	 * which clears the thread field again.
	 */
	private void SaveOrder(final List<File> _list) {
		if (thread == null) {
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					String result = SaveOrderUploadImg(_list);
					Message message = new Message();
					message.what = 0;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Posts multipart/form-data with a form_main part holding the JSON text as UTF-8, then one
	 * part per photo named PicUrl_1, PicUrl_2 and so on, each sent as a.jpg, then a closing
	 * boundary. It returns the trimmed response text, or an empty string after any failure, which
	 * MyHandler's JSON parse then reports as a failed submit.
	 */
	private String SaveOrderUploadImg(List<File> _list) {
		String result = "";
		HttpURLConnection con = null;
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			// Every part starts with "--" plus this boundary and CRLF, and the body ends with the
			// boundary followed by "--".
			String boundary = "*****";
			Log.i("mlog", "uploadFile_001");
			URL url = new URL("https://api.carservice.example/UserApi/InterfaceService");
			con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");
			/* setRequestProperty */
			con.setRequestProperty("Accept-Charset", "utf-8");
			con.setRequestProperty("contentType", "utf-8");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
			/* 设置DataOutputStream */
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + "form_main" + "\"" + end);
			ds.writeBytes(end);
			ds.write(String.valueOf(jsonObject).getBytes("UTF-8"));
			ds.writeBytes(end);

			// The index counts only non-null files, so the part names stay consecutive.
			int index = 1;
			for (File file : _list) {
				if (file != null) {
					byte[] buffer = new byte[1024];
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + "PicUrl_" + index + "\"" + ";" + "filename=\"" + "a.jpg" + "\"" + end);

					ds.writeBytes(end);
					/* 取得文件的FileInputStream */
					FileInputStream fStream = new FileInputStream(file);
					/* 设置每次写入1024bytes */
					int length = -1;

					try {
						while ((length = fStream.read(buffer)) != -1) {
							/* 将资料写入DataOutputStream中 */
							ds.write(buffer, 0, length);
						}
					} finally {
						/* close streams */
						fStream.close();
					}
					ds.writeBytes(end);

					index++;
				}
			}

			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			ds.flush();
			/* 关闭DataOutputStream */
			ds.close();
			/* 取得Response内容 */
			InputStream is = con.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			BufferedReader in;
			in = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			try {
				// Reads one char at a time through the UTF-8 reader until the end of the stream.
				while ((ch = in.read()) != -1) {
					b.append((char) ch);
				}
			} finally {
				in.close();
			}

			result = b.toString().trim();

			Log.i("mlog", "添加车辆result：" + result);

			return result;

		} catch (Exception e) {
			Log.i("mlog", "上傳异常：" + e.getMessage());
		} finally {
			// The connection is disconnected on success and failure alike.
			if (con != null) {
				con.disconnect();
			}
		}
		return result;
	}

	/**
	 * Loads the user's cars on a worker thread. Message 1 is sent even if the load throws, so the
	 * loading prompt still closes and list2 keeps its earlier empty list.
	 */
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

	/**
	 * Interrupts and forgets the worker so that the next initLoadData or SaveOrder call may create
	 * a new one.
	 */
	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	// 地图定位监听
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stores the coordinates of the fix, and the city for GPS, network or offline fixes;
			// other fix types leave cityName as it was. Stopping the client below means only the
			// first callback is used.
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				cityName = location.getCity();
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				cityName = location.getCity();
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				cityName = location.getCity();
			}
			mLocationClient.stop();

		}
	}

	/**
	 * Runs on the main thread, and every message first closes the loading prompt and frees the
	 * worker field through stopThread.
	 */
	static class MyHandler extends Handler {
		WeakReference<OverhaulActivity2> mActivity;

		public MyHandler(OverhaulActivity2 activity) {
			mActivity = new WeakReference<OverhaulActivity2>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final OverhaulActivity2 activity = mActivity.get();
			// The activity may already have been collected, in which case the message is dropped.
			if (activity == null) return;
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// A response_id of "1" means success: the server message is shown and both
					// photo lists are cleared. After 1000 ms, a direct submit opens the
					// consultation list and an appointment submit opens the order list, then this
					// screen closes.
					if (jsonObject.getString("response_id").equals("1")) {
						activity.mPromptMessage.LoadingPrompt(true, jsonObject.getString("response_msg"));

						Bimp.mDrr.clear();
						activity.imagePicker.clear();

						// 跳转页面
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (activity.request_id.equals("deeprepair_form_create")) {
									activity.startActivity(new Intent().setClass(activity, MyConsultationActivity.class));
								} else {
									activity.startActivity(new Intent().setClass(activity, MyOrderActivity.class));
								}

								activity.finish();
								activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}, 1000);

					} else {
						// Any other response_id shows the server's message, and an empty or
						// non-JSON reply ends in the catch below.
						activity.mPromptMessage.PromptTextView(jsonObject.getString("response_msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					activity.mPromptMessage.ErrorPrompt("提交失败");
				}

				break;

			case 1:
				// With exactly one car the form is filled in automatically, and the literal text
				// "null" in any car field is stored as empty.
				if (activity.list2.size() == 1) {
					activity.mRescueTextView_001.setText(activity.list2.get(0).getCardId());

					activity.CarNo = activity.list2.get(0).getCardId().equals("null") ? "" : activity.list2.get(0).getCardId();
					activity.CarVin = activity.list2.get(0).getCarVin().equals("null") ? "" : activity.list2.get(0).getCarVin();
					activity.CarModel = activity.list2.get(0).getName().equals("null") ? "" : activity.list2.get(0).getName();
					activity.id_01 = activity.list2.get(0).getId();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the shared picker and path list so a later screen starts with no photos, stops
		// the worker, then detaches and stops the location client.
		imagePicker.clear();
		Bimp.mDrr.clear();
		stopThread();
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.onDestroy();
	}
}
