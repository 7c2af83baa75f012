/*
 * Collects a decoration inquiry for one of the user's cars and sends it as a multipart POST
 * together with the chosen photos. On create, a background thread loads the user's cars while a
 * location client takes one fix. Row clicks open picker screens whose answers come back through
 * onActivityResult by resultCode and fill the car, item, remark and photo state. Either save
 * button checks plate and mileage; the first submits at once, the second first opens an
 * appointment screen whose resultCode 200 reply supplies the date. The single thread field is
 * shared by the load and the upload, and MyHandler clears it after each message so the next job
 * can start.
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
 * Implements the navigation bar callbacks and one click listener shared by all rows and both save
 * buttons, told apart by view id.
 */
public class DecorationActivity2 extends BasicActivity implements
		ICustomNavigation, OnClickListener {
	/**
	 * Shared picker singleton; its selection is cleared on success and in onDestroy, and trimmed
	 * by index when a preview is deleted so it stays aligned with Bimp.mDrr.
	 */
	private ImagePicker imagePicker;
	private PromptMessage mPromptMessage;

	private Button mSaveButton;
	private Button mSaveButton2;
	private TextView mRescueTextView_001;
	private TextView mRescueTextView_003;
	private TextView mRescueTextView_008;
	private LinearLayout mAddImageLinearLayout;
	private LinearLayout mAddLinearLayout;
	private LinearLayout mAddSelectLinearLayout;
	private TextView mBeizhu_text;
	private ImageView mbanner_04;

	private EditText mEditText_001;

	/**
	 * Id of the selected car, set from resultCode 1 or from the only car when the list holds
	 * exactly one; sent as CarId.
	 */
	private String id_01;
	/**
	 * Comma-separated item ids from resultCode 3, index-aligned with names; starts empty, so an
	 * untouched form yields no items and is refused at save.
	 */
	private String id_03 = "";
	private String id_07 = "";

	/**
	 * Snapshots of plate, mileage and remark taken when a save button is pressed, so the values
	 * sent are the ones on screen at that moment, even if the form changes while the appointment
	 * page is open.
	 */
	private String str_001;
	private String str_002;
	private String str_008;

	private CustomNavigation mCustomNavigation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decoration);
		// context is assigned before initView because BindManuFacturer, called from there,
		// inflates rows through it.
		context = this;
		initCustomNavigation();
		// initView must run before initLoadData, which shows its loading prompt through the
		// mPromptMessage created here.
		initView();
		initLoadData();

		// 声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mLocationClient.registerLocationListener(myListener);
		// Options are applied before start so the first request already uses them.
		initLocation();
		// 开始定位
		mLocationClient.start();
	}

	/**
	 * Asks for high-accuracy bd09ll coordinates with address, description and POI data every 1000
	 * ms; the listener stops the client after its first callback, so in practice one fix is taken.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// 当gps有效时输出GPS结果
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 需要POI结果
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}

	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);// 左上角图标
		mCustomNavigation.setCustomNavTitleTextView(getString(R.string.home_icon_text_03), -1, 16.0F);// 设置头标题
	}

	@Override
	protected void onResume() {
		// Keeps the soft keyboard hidden each time the screen returns, for example from a picker,
		// instead of opening it for mEditText_001.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}

	// 百度定位
	public LocationClient mLocationClient = null;
	/**
	 * The listener is kept in a field so onDestroy can unregister the same object.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Latest fix; coordinates stay 0.0 and the city empty until a callback arrives.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	private String cityName = "";
	/**
	 * Comma-separated item names from resultCode 3, index-aligned with id_03 and sent as
	 * ConfigName.
	 */
	private String names = "";

	// 获取百度定位的经纬度和城市
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Coordinates are taken from every callback, but the city only for GPS, network and
		 * offline results; server, network-exception and criteria errors keep the previous city.
		 * Stopping at the end turns the periodic client into a single reading.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			latitude = location.getLatitude();// 纬度
			longitude = location.getLongitude();// 经度
			// GPS定位结果
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				cityName = location.getCity();// 获取城市
			}
			// 网络定位结果
			else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				cityName = location.getCity();// 获取城市
			}
			// 离线定位
			else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				cityName = location.getCity();// 获取城市
			}
			// 服务器错误
			else if (location.getLocType() == BDLocation.TypeServerError) {

			}
			// 网络错误
			else if (location.getLocType() == BDLocation.TypeNetWorkException) {

			}
			// 定位失败
			else if (location.getLocType() == BDLocation.TypeCriteriaException) {

			}
			mLocationClient.stop();// 停止定位
		}
	}

	/**
	 * Looks up views and wires clicks; mSaveButton2 is made visible here, and every id in
	 * mLinearLayoutList gets this activity as its listener.
	 */
	private void initView() {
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
		mBeizhu_text = (TextView) findViewById(R.id.mBeizhu_text);
		mSaveButton = (Button) findViewById(R.id.mSaveButton);
		mSaveButton.setOnClickListener(this);
		mSaveButton2 = (Button) findViewById(R.id.mSaveButton2);
		mSaveButton2.setVisibility(View.VISIBLE);
		mSaveButton2.setOnClickListener(this);

		for (int i = 0; i < mLinearLayoutList.length; i++) {
			LinearLayout linearLayout = (LinearLayout) findViewById(mLinearLayoutList[i]);
			linearLayout.setOnClickListener(this);
		}

		// The brand rows start from the companyName extra passed in by the caller.
		BindManuFacturer(getIntent().getStringExtra("companyName"));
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
	 * Each picker is started with requestCode 0 and answers through the resultCode switch in
	 * onActivityResult; cases 1, 3 and 8 there use the same numbers as the state extras sent here.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mLinearLayout_001:
			// Choosing a car needs at least one loaded car; list2 starts as an empty list, so
			// before the load finishes this shows the add-car prompt.
			if (null != list2 && list2.size() > 0) {
				intent.putExtra("state", 1);
				intent.putExtra("id", id_01);
				intent.setClass(context, ChoiceCarNumberActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if (list2.size() <= 0) {
				mPromptMessage.ErrorPrompt("请先添加车辆!");
			}

			break;
		case R.id.mLinearLayout_003:
			intent.putExtra("state", 3);
			intent.putExtra("id", id_03);
			intent.setClass(context, ChoiseDecorationActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mLinearLayout_006:// 添加照片
			// Configures the shared picker through ImagePickerUtils, then opens the grid with
			// requestCode 100, the code the image branch of onActivityResult requires.
			ImagePickerUtils.pic_ImagePicker(imagePicker, 4);
			startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
			break;
		case R.id.mLinearLayout_008:
			intent.putExtra("state", 8);
			intent.putExtra("title", "备注");
			// Passes the current remark so the editor opens with it.
			intent.putExtra("value", mBeizhu_text.getText().toString());
			intent.setClass(context, ModfiyAddCarActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mSaveButton:
			// request_id decides where MyHandler navigates after success; this value leads to
			// MyConsultationActivity.
			request_id = "zhform_create";

			 str_001 = mRescueTextView_001.getText().toString();
			 str_002 = mEditText_001.getText().toString();
			 str_008 = mBeizhu_text.getText().toString();
			
			// Plate and mileage are required and the remark may be empty; an empty item list is
			// refused later inside SaveOrder.
			if (str_001.equals("")) {
				mPromptMessage.ErrorPrompt("请选择车牌号");
				return;
			}
			if (str_002.equals("")) {
				mPromptMessage.ErrorPrompt("请输入当前里程");
				return;
			}
			// Submits at once with an empty appointment date and type.
			SaveOrder("", "");
			break;
		case R.id.mSaveButton2:
			// Any request_id other than zhform_create, including this one, sends a successful save
			// to MyOrderActivity.
			request_id = "zhform_create_1";

			 str_001 = mRescueTextView_001.getText().toString();
			 str_002 = mEditText_001.getText().toString();
			 str_008 = mBeizhu_text.getText().toString();
			
			if (str_001.equals("")) {
				mPromptMessage.ErrorPrompt("请选择车牌号");
				return;
			}
			if (str_002.equals("")) {
				mPromptMessage.ErrorPrompt("请输入当前里程");
				return;
			}

			// 进入预约中转页面
			Intent intent1 = new Intent(context, LastYYActivity.class);
			intent1.putExtra("title", "装潢改装");
			intent1.putExtra("IsVisitGet", getIntent().getStringExtra("IsVisitGet"));
			startActivityForResult(intent1, 0);

			break;
		}
	}

	/**
	 * 保存
	 */
	private void SaveOrder(String date, String f2) {
		// Builds the request into the shared jsonObject, whose keys are overwritten on each call,
		// then hands the photo files to the upload thread. It returns at once while any background
		// job holds thread, so a save pressed while the car list is still loading does nothing.
		try {
			if (null != thread)
				return;
			// request_id is copied into the body, so the server receives which button was used.
			jsonObject.put("request_id", request_id);
			jsonObject.put("userId", UserId);
			jsonObject.put("mobileType", 3);
			jsonObject.put("token", token);

			JSONObject form_apply = new JSONObject();
			form_apply.put("UserID", UserId);
			form_apply.put("UserName", UserName);
			form_apply.put("UserTrueName", TrueName);
			// Appointment and YYType stay empty for the direct save and carry the picker's date
			// and f2 on the appointment path.
			form_apply.put("Appointment", date);

			form_apply.put("KmNo", str_002);
			form_apply.put("Remark", str_008);
			form_apply.put("CreateBy", "");
			form_apply.put("CarId", id_01);
			form_apply.put("PicUrl", "");
			form_apply.put("YYType", f2);
			form_apply.put("CarNo", CarNo);
			form_apply.put("CarVin", CarVin);
			form_apply.put("CarModel", CarModel);
			jsonObject.put("form_apply", form_apply);

			JSONArray array = new JSONArray();
			JSONObject form_company_ref = new JSONObject();
			// The company comes from the launching intent's extras and is sent as a one-element
			// array.
			form_company_ref.put("CompanyId", getIntent().getStringExtra("companyId"));
			form_company_ref.put("CompanyName", getIntent().getStringExtra("companyName"));
			array.put(form_company_ref);
			jsonObject.put("form_company_ref", array);

			List<File> _list = new ArrayList<File>();
			// Each non-empty path in the shared Bimp.mDrr list goes through Bimp.revitionImageSize
			// and FileUtils.BitmapToFile; a null file is dropped, so fewer parts than selected
			// photos may be sent.
			for (String str : Bimp.mDrr) {
				if (str.equals("")) {
					continue;
				}
				Bitmap bm = Bimp.revitionImageSize(str);
				File file = FileUtils.BitmapToFile(bm, str, 100);
				if (null != file)
					_list.add(file);

			}

			JSONArray config_ZhType = new JSONArray();
			// Ids and names are split in parallel; ids "5,9" with names "A,B" give {ConfigId 5,
			// ConfigName A} and {ConfigId 9, ConfigName B}. Empty ids are skipped, so the default
			// "" splits into one empty element and adds nothing.
			String[] strArray_ids = id_03.split(",");
			String[] strArray_names = names.split(",");
			if (strArray_ids.length > 0) {
				for (int i = 0; i < strArray_ids.length; i++) {
					String str = strArray_ids[i];
					if (str.equals(""))
						continue;
					JSONObject jsonArray = new JSONObject();
					jsonArray.put("ConfigId", str);
					jsonArray.put("ConfigName", strArray_names[i]);
					config_ZhType.put(jsonArray);
					// The same array object is stored on each pass, so the key ends up holding
					// every item.
					jsonObject.put("config_ZhType", config_ZhType);// 询价项目参数
				}
			}

			// With no items the user is asked to choose them and nothing is sent.
			if (config_ZhType.length() == 0) {
				mPromptMessage.ErrorPrompt("请选择询价项目");
				return;
			}
			// Calls the overload taking the file list, which starts the upload thread.
			SaveOrder(_list);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("mlog", "保存异常：" + e.getMessage());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replies are dispatched on resultCode; only the image branch also checks requestCode. Any
		// exception is logged and dropped so the base class still receives the result.
		Log.i("mlog", "resultCode:" + resultCode + "--requestCode:" + requestCode);
		try {
			if (null != data) {
				Log.i("mlog", "resultCode:" + resultCode);
				switch (resultCode) {
				// Car picker: stores the id plus the plate, model and VIN that SaveOrder sends.
				case 1:
					id_01 = data.getStringExtra("id");
					mRescueTextView_001.setText(data.getStringExtra("value"));
					CarNo = data.getStringExtra("value");
					CarModel = data.getStringExtra("CarModel");
					CarVin = data.getStringExtra("CarVin");

					break;
				// Item picker: ids, display value and names arrive together; the chip row is
				// rebuilt from names, skipping empty entries.
				case 3:
					id_03 = data.getStringExtra("ids");
					mRescueTextView_003.setText(data.getStringExtra("value"));
					names = data.getStringExtra("names");
					mAddSelectLinearLayout.removeAllViews();
					String[] strArray = names.split(",");
					LayoutInflater inflater = LayoutInflater.from(context);
					for (String str : strArray) {
						if (str.equals(""))
							continue;
						View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
						TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
						textView.setText(str);
						mAddSelectLinearLayout.addView(view);
					}
					break;
				// Brand list: the rows are rebuilt through BindManuFacturer.
				case 7:
					id_07 = data.getStringExtra("ids");
					BindManuFacturer(data.getStringExtra("names"));
					Log.i("mlog", "id_07:" + id_07 + "===names" + data.getStringExtra("names"));
					break;
				// Remark editor: the hint is cleared and the text shown in mBeizhu_text, which is
				// what SaveOrder reads.
				case 8:
					mRescueTextView_008.setHint("");
					mBeizhu_text.setVisibility(View.VISIBLE);
					mBeizhu_text.setText(data.getStringExtra("value"));
					break;
				// Appointment reply; starts the save with the chosen date and type, using the str_
				// values captured when mSaveButton2 was pressed.
				case 200:// 选择的日期
					String date = data.getStringExtra("date");
					String f2 = data.getStringExtra("f2");
					SaveOrder(date, f2);
					break;

				default:
					break;
				}
			}
			// 图片选择返回
			if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
				if (null != data && requestCode == 100) {
					ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
							.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
					if (null != images && images.size() > 0) {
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
		} catch (Exception ex) {
			Log.i("mlog", "回调异常:" + ex.getMessage());
		}

		// Runs last, after the local handling, even when the try block failed.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds preview rows from Bimp.mDrr, up to four photos per inflated build_photo_item.
	 * Inside a pass i advances after slots one to three and the loop's own i++ steps past slot
	 * four; with six paths, row one shows indexes 0 to 3 and row two shows 4 and 5, leaving its
	 * last two slots unset.
	 */
	@SuppressLint("NewApi")
	private void AddImage() {
		mAddImageLinearLayout.removeAllViews();
		for (int i = 0; i < Bimp.mDrr.size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.build_photo_item, new LinearLayout(context), false);
			// 每行最多加载四张图片
			if (i < Bimp.mDrr.size()) {
				String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_01 = (ImageView) view.findViewById(R.id.mImageView_01);
				ImageView deleteView_01 = (ImageView) view.findViewById(R.id.mDelImageView_01);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(imageView_01);
				deleteView_01.setVisibility(View.VISIBLE);
				// A delete removes its index from Bimp.mDrr, redraws every row so each button
				// captures fresh positions, then removes the same index from the picker so both
				// lists stay in step.
				deleteView_01.setOnClickListener(new OnClickListener() {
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
				String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_02 = (ImageView) view.findViewById(R.id.mImageView_02);
				ImageView deleteView_02 = (ImageView) view.findViewById(R.id.mDelImageView_02);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(imageView_02);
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
				String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_03 = (ImageView) view.findViewById(R.id.mImageView_03);
				ImageView deleteView_03 = (ImageView) view.findViewById(R.id.mDelImageView_03);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(imageView_03);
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
			if (i < Bimp.mDrr.size()) {
				String path = Bimp.mDrr.get(i);
				final int position = i;
				ImageView imageView_04 = (ImageView) view.findViewById(R.id.mImageView_04);
				ImageView deleteView_04 = (ImageView) view.findViewById(R.id.mDelImageView_04);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(imageView_04);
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
			// The row is added once filled, even if only its first slot was used.
			mAddImageLinearLayout.addView(view);
		}
	}

	/**
	 * 绑定品牌
	 */
	private void BindManuFacturer(String names) {
		// Replaces the brand rows with one item_car_version view per non-empty comma-separated
		// name; ",A,,B" gives two rows, A and B.
		mAddLinearLayout.removeAllViews();
		String[] strArray = names.split(",");
		LayoutInflater inflater = LayoutInflater.from(context);
		for (String str : strArray) {
			if (str.equals(""))
				continue;
			View view = inflater.inflate(R.layout.item_car_version, new LinearLayout(context), false);
			TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
			textView.setText(str);
			mAddLinearLayout.addView(view);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared picker and path list so photos do not carry over to the next screen,
		// stops any running job and releases the location listener.
		imagePicker.clear();
		Bimp.mDrr.clear();
		stopThread();
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * Starts the upload on a new thread only when no job holds thread; the result string, possibly
	 * empty, is posted as message 0 for MyHandler.
	 */
	private void SaveOrder(final List<File> _list) {
		if (null == thread) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String data = SaveOrderUploadImg(_list);
					Message message = new Message();
					message.what = 0;
					message.obj = data;
					mHandler.sendMessage(message);
				}
			});
			// thread was just created, so isAlive is false and start runs.
			if (!thread.isAlive())
				thread.start();
		}
	}

	/**
	 * Sends one multipart/form-data POST: part form_main holds jsonObject as text, each file
	 * becomes part PicUrl_1, PicUrl_2 and so on with filename a.jpg, and the closing boundary ends
	 * the body. Returns the trimmed response text, or "" when anything throws, which makes
	 * MyHandler show its save-failed prompt.
	 */
	private String SaveOrderUploadImg(List<File> _list) {
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		String result = "";
		HttpURLConnection con = null;
		try {
			Log.i("mlog", "uploadFile_001");
			URL url = new URL("https://api.carservice.example/UserApi/InterfaceService");
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Accept-Charset", "utf-8");
			con.setRequestProperty("contentType", "utf-8");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"form_main\"" + end);
			ds.writeBytes(end);
			// The JSON is written as UTF-8 bytes, because writeBytes keeps only the low byte of
			// each char and would damage Chinese text.
			ds.write(String.valueOf(jsonObject).getBytes("UTF-8"));
			ds.writeBytes(end);
			// Part numbering starts at 1 and counts only files actually written.
			int i = 1;
			for (File file : _list) {
				if (null != file) {
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; name=\"PicUrl_" + i + "\";filename=\"" + "a.jpg\""
							+ end);
					ds.writeBytes(end);
					FileInputStream fStream = new FileInputStream(file);
					try {
						int length = -1;
						// Copies the file in 1024-byte chunks; the finally closes the input even
						// if a write fails.
						while ((length = fStream.read(buffer)) != -1) {
							ds.write(buffer, 0, length);
						}
					} finally {
						/* close streams */
						fStream.close();
					}
					ds.writeBytes(end);
					i++;
				}
			}

			// The trailing hyphens after the boundary mark the end of the multipart body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
			ds.close();

			InputStream is = con.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer b = new StringBuffer();
			int ch;
			// Reads the response one char at a time, decoded as UTF-8.
			while ((ch = in.read()) != -1) {
				b.append((char) ch);
			}
			in.close();
			result = b.toString().trim();
			Log.i("mlog", "添加车辆result：" + result);

		} catch (Exception e) {
			Log.i("mlog", "上傳异常：" + e.getMessage());
		} finally {
			// The connection is released on success and on failure.
			if (null != con)
				con.disconnect();
		}
		return result;
	}

	/**
	 * Loads the user's cars on the background thread under a loading prompt; on an exception list2
	 * keeps its previous contents, and message 1 is sent in either case so the prompt closes.
	 */
	private void initLoadData() {
		if (null == thread) {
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
			if (!thread.isAlive())
				thread.start();
		}
	}

	/**
	 * Interrupts the job and clears the field so initLoadData and SaveOrder may start a new one;
	 * called by MyHandler after every message and by onDestroy.
	 */
	private void stopThread() {
		if (null != thread) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	/**
	 * Rows that get this activity as click listener; onClick handles 001, 003, 006 and 008, so
	 * clicks on 002 and 007 match no case and do nothing.
	 */
	private int[] mLinearLayoutList = { R.id.mLinearLayout_001, R.id.mLinearLayout_002, R.id.mLinearLayout_003,
			R.id.mLinearLayout_006, R.id.mLinearLayout_007, R.id.mLinearLayout_008 };
	private Context context;
	/**
	 * Set by the save buttons and read by MyHandler to choose the screen opened after success.
	 */
	String request_id = "";
	/**
	 * Single worker slot shared by the car load and the upload; non-null means a job is running.
	 */
	private Thread thread;
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may touch views.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Request body reused across saves; keys from an earlier attempt are overwritten by the next.
	 */
	private JSONObject jsonObject = new JSONObject();
	/**
	 * Starts empty rather than null so the size checks in onClick and MyHandler work before the
	 * load completes.
	 */
	private ArrayList<ListItemModel> list2 = new ArrayList<ListItemModel>();

	/**
	 * 消息处理类
	 */
	static class MyHandler extends Handler {
		/**
		 * Holds the activity weakly so a pending message does not keep a destroyed activity alive.
		 */
		WeakReference<DecorationActivity2> mActivity;

		public MyHandler(DecorationActivity2 activity) {
			mActivity = new WeakReference<DecorationActivity2>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the activity is gone or finishing are dropped.
			final DecorationActivity2 activity = mActivity.get();
			if (null == activity || activity.isFinishing())
				return;
			// Every message ends the current job: the loading prompt closes and thread is
			// released.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// response_id "1" counts as success: the message is shown, the selected photos
					// are cleared, and after 1000 ms the next screen opens and this one finishes;
					// any other id shows the server's message and keeps the form.
					if (jsonObject.getString("response_id").equals("1")) {
						activity.mPromptMessage.LoadingPrompt(true, jsonObject.getString("response_msg"));
						Bimp.mDrr.clear();
						activity.imagePicker.clear();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// zhform_create goes to the consultations list; every other
								// request_id goes to the orders list.
								if (activity.request_id.equals("zhform_create")) {
									activity.startActivity(
											new Intent().setClass(activity, MyConsultationActivity.class));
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
					activity.mPromptMessage.PromptTextView("保存失败");
				}
				break;
			case 1:
				// With exactly one car it is preselected, and the string "null" in plate, VIN or
				// name is stored as empty; with zero or several cars the user must choose.
				if (activity.list2.size() == 1) {
					activity.mRescueTextView_001.setText(activity.list2.get(0).getCardId());
					activity.CarNo = activity.list2.get(0).getCardId().equals("null") ? ""
							: activity.list2.get(0).getCardId();
					activity.CarVin = activity.list2.get(0).getCarVin().equals("null") ? ""
							: activity.list2.get(0).getCarVin();
					activity.CarModel = activity.list2.get(0).getName().equals("null") ? ""
							: activity.list2.get(0).getName();
					activity.id_01 = activity.list2.get(0).getId();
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
	 * Car details sent with the order, filled from resultCode 1 or from the single-car preselect.
	 */
	private String CarVin = "";
	private String CarModel = "";
	private String CarNo = "";
	private String com_names = "";
}
