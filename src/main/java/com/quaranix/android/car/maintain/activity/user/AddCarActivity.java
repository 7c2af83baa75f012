/*
 * Builds and submits the add-vehicle form: it gathers typed fields, values chosen in child screens
 * and up to five groups of photos, then posts them to the server as one multipart request.
 * onCreate registers a receiver for car-model picks, binds the views only when a network is
 * available, and starts a background load whose text is kept in `str`. Child screens report back
 * through onActivityResult, keyed by result code, while photo picks are routed by the `pic` field.
 * Saving checks the plate and VIN, compresses the photos, builds nested JSON and uploads it on a
 * worker thread. MyHandler reads the reply on the main thread, and the single `thread` slot stops
 * a second background job from starting while one is held.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.Bimp;
import com.lzy.imagepicker.FileUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.database.ImagePickerUtils;
import com.quaranix.android.car.maintain.pickaddress.DatePickerDialog;
import com.quaranix.android.helper.SPUtils;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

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

import org.json.JSONObject;

/**
 * Activity that acts as its own click listener and as the navigation-bar callback. UserId, token,
 * UserName and TrueName are not declared here, so they come from BasicActivity.
 */
public class AddCarActivity extends BasicActivity implements CustomNavigation.ICustomNavigation,View.OnClickListener {
	

	private CustomNavigation mCustomNavigation;					//标题栏
	private ImagePicker imagePicker;							//多图选择器

	private PromptMessage mPromptMessage;
	private TextView mSearchMoreTextView;						//显示、折叠按钮
	private LinearLayout mSeeAllLinearLayout;					//显示、折叠
	private LinearLayout mAllLinearLayout;						//显示、折叠
	
	private LinearLayout mAddImageLinearLayout_LoveCar;  		//爱车照片
	private LinearLayout mAddImageLinearLayout_BuyCar;   		//购车发票
	private LinearLayout mAddImageLinearLayout_DriverCar;  		//驾驶证
	private LinearLayout mAddImageLinearLayout_House;    		//行驶证
	private LinearLayout mAddImageLinearLayout_CarCard;   		//车辆牌
	
	private TextView mTextView_0001;							//车辆铭牌
	private TextView mTextView_001;								//车牌号码
	private TextView mTextView_003;    							//车架号（VIN）
	private TextView mTextView_004;								//整车型号
	private TextView mTextView_005;       						//车型搜索
	private TextView mTextView_006;								//动力类型
	private TextView mTextView_007; 							//空调类型
	private TextView mTextView_008;     						//额定功率
	private TextView mTextView_009;								//变速类型
	private TextView mTextView_010;								//出厂日期
	private TextView mTextView_011;								//爱车照片
	private TextView mTextView_012;								//选择日期
	private TextView mTextView_013;								//理论油耗
	private TextView mTextView_014;								//汽车功率
	private TextView mTextView_015;								//添加提醒
	private TextView mTextView_016;								//驱动形式
	private TextView mTextView_017;								//环保标准
	private TextView mTextView_018;								//保养里程
	private TextView mTextView_019;								//保养周期
	
	private TextView mTextView_020;								//购车发票
	private TextView mTextView_021;        						//驾驶证
	private TextView mTextView_022;								//行驶证
	
	private EditText mEditText_001;								//车牌号码
	private EditText mEditText_00; 								//车主
	private EditText mEditText_002;								//车架号(VIN)
	private EditText mEditText_003;								//发动机号
	private EditText mEditText_006;    							//排气量
	private EditText mEditText_007;								//额定功率
	private EditText mEditText_011;								//燃油喷油器型号 
	private EditText mEditText_012;								//燃油理论里程/升
	private EditText mEditText_013;								//理论油耗
	private EditText mEditText_016; 							//收音机密码  
	private EditText mEditText_017;								//车钥匙密码
	private EditText mEditText_0001;   							//燃油功率
	private EditText mEditText_0002;							//点火功率
	private EditText mEditText_0003;							//点火线圈型号
	private EditText mEditText_0004;							//点火理论里程/升

	private Button mAddButton;

	/**
	 * Request envelope built on the main thread in onClick and read by SaveCarUploadImage on the
	 * worker thread, so it must be assigned before AddCar is called.
	 */
	private  JSONObject	mJSONObject;							//json对象
	
	private RelativeLayout mPw_relative01;						//燃油功率
	private RelativeLayout mPw_relative02;						//点火功率
	private RelativeLayout mPw_relative03;						//点火线圈型号
	private RelativeLayout mPw_relative04;
	private RelativeLayout mPw_relative05;						//点火理论里程
	private RelativeLayout mPw_relative06;						//点火理论里程
	private RelativeLayout mPw_relative07;						//燃油线圈型号
	private RelativeLayout mPw_relative08;						//燃油理论里程
	
	/**
	 * The five `_listN` lists hold compressed image files, one list per photo group in the same
	 * order as mItem1..mItem5. They are cleared and rebuilt on every save attempt.
	 */
	private List<File> _list1 = new ArrayList<File>();			//爱车图片
	private List<File> _list2 = new ArrayList<File>();			//购车发票
	private List<File> _list3 = new ArrayList<File>();			//驾驶证
	private List<File> _list4 = new ArrayList<File>();			//行驶证
	private List<File> _list5 = new ArrayList<File>();			//车辆牌
	
	private String str_001,str_003,str_004,str_005,str_006,str_007;
	private String carModelType,carNum,carVin;

	/**
	 * One slot shared by the initial load and the save upload. AddCar starts nothing while it is
	 * non-null, and only stopThread resets it.
	 */
	private Thread thread;

	/**
	 * Current photo selection for each group, 0 to 4 through `pic`. Each list stays index-aligned
	 * with the thumbnails in the matching container, because AddImage's delete handler removes the
	 * same index from both.
	 */
	private List<ImageItem> mItem1 = new ArrayList<ImageItem>();
	private List<ImageItem> mItem2 = new ArrayList<ImageItem>();
	private List<ImageItem> mItem3 = new ArrayList<ImageItem>();
	private List<ImageItem> mItem4 = new ArrayList<ImageItem>();
	private List<ImageItem> mItem5 = new ArrayList<ImageItem>();
	private String str = "";
	/**
	 * IDs of the EditTexts that get the uppercase watcher from changeLU. mEditText_00 and the
	 * mEditText_000x fields are not in this array.
	 */
	private int[] edit = new int[] { R.id.mEditText_001,R.id.mEditText_002,R.id.mEditText_003,R.id.mEditText_006,R.id.mEditText_007,R.id.mEditText_011,R.id.mEditText_012,R.id.mEditText_013,R.id.mEditText_016,R.id.mEditText_017 };
	/**
	 * Codes returned by the picker screens through the "type" extra: type1 for power type, type2
	 * for drive type, type3 for the environmental standard and type4 for the gearbox. They stay 0
	 * until a pick is made, and they become -1 if a result carries no "type" extra.
	 */
	private int type1 = 0, type2 = 0, type3 = 0, type4 = 0;
	private int pt1 = 5, pt2 = 5, pt3 = 5, pt4 = 5;
	private String pt = "";
	/**
	 * Photo group the next picker result belongs to: 0 for mItem1/LoveCar, 1 for mItem2/BuyCar, 2
	 * for mItem3/DriverCar, 3 for mItem4/House, 4 for mItem5/CarCard. onClick sets it before the
	 * image grid is launched.
	 */
	private int pic = 0;
	private int[] linear = new int[] { R.id.mAddImageLinearLayout_LoveCar,R.id.mAddImageLinearLayout_BuyCar,R.id.mAddImageLinearLayout_DriverCar,R.id.mAddImageLinearLayout_House };
	
	/**
	 * Comma-separated lists received from the "data.car.model" broadcast. When ids is not empty,
	 * both lists are expected to have at least five parts.
	 */
	private String ids = "",names = "";

	/**
	 * Created once with the activity and shared by the load and save threads. It handles their
	 * messages on the main thread.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("data.car.model");
		// Registered whether or not the network check passes, which keeps this call paired with
		// the unregister in onDestroy.
		this.registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		
		// Without a network neither the load nor initView runs, so the form views and
		// mPromptMessage stay null. mRightTextView handles that case.
		if(Basic.isNetworkConnected(getBaseContext())){
			initLoadData();
			initView();
		}else{
			Toast.makeText(getBaseContext(), "请检查网络", Toast.LENGTH_SHORT).show();
		}
		// Runs even offline so the back button still works.
		initCustomNavigation();
	}
	
	/** 加载用户车牌 */
	private void initLoadData() {
		// Starts the background load only if no other background thread is held. The fetched text
		// goes into `str`, which onClick later passes as "value" to the type-picker screens.
		if(thread == null){
			thread = new Thread(new Runnable() {
				public void run() {
					try {
						// "3" matches the mobileType sent with the save request.
						str = DataBase.UserInitCarDetial(UserId,token,"3","0");
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:"+e.getMessage());
					}
					// The message carries no obj. In MyHandler, msg.obj.toString() therefore
					// throws, and the catch shows nothing because obj is null. The handler still
					// closes the loading view and clears `thread`.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/** 停止线程 */
	private void stopThread(){
		// Interrupts the thread and drops the reference so that a later AddCar can start a new
		// thread. MyHandler calls this after every reply.
		if(thread != null){
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		// ImagePicker is used through getInstance, so its selection is cleared here to keep it
		// from carrying over to the next screen that uses it.
		if (imagePicker != null) {
			imagePicker.clear();
		}
		stopThread();	
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		this.unregisterReceiver(mRefreshBroadcastReceiver);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initView(){
		// Picker instance reused by every photo group. Each pick clears it and preloads that
		// group's list.
		imagePicker = ImagePicker.getInstance();
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		
		mAddImageLinearLayout_LoveCar = (LinearLayout) findViewById(R.id.mAddImageLinearLayout_LoveCar);
		mAddImageLinearLayout_BuyCar = (LinearLayout) findViewById(R.id.mAddImageLinearLayout_BuyCar);
		mAddImageLinearLayout_DriverCar = (LinearLayout) findViewById(R.id.mAddImageLinearLayout_DriverCar);
		mAddImageLinearLayout_House = (LinearLayout) findViewById(R.id.mAddImageLinearLayout_House);
		mAddImageLinearLayout_CarCard = (LinearLayout) findViewById(R.id.mAddImageLinearLayout_CarCard);
		
		mSeeAllLinearLayout = (LinearLayout) findViewById(R.id.mSeeAllLinearLayout);
		mSeeAllLinearLayout.setOnClickListener(this);
		mAllLinearLayout = (LinearLayout) findViewById(R.id.mAllLinearLayout);
		mSearchMoreTextView = (TextView) findViewById(R.id.mSearchMoreTextView);
		
		mTextView_005 = (TextView) findViewById(R.id.mTextView_005);
		mTextView_005.setOnClickListener(this);
		mAddButton = (Button) findViewById(R.id.mAddButton);
		mAddButton.setOnClickListener(this);
		
		mTextView_006 = (TextView) findViewById(R.id.mTextView_006);
		mTextView_006.setOnClickListener(this);
		mTextView_009 = (TextView) findViewById(R.id.mTextView_009);
		mTextView_009.setOnClickListener(this);
		mTextView_010 = (TextView) findViewById(R.id.mTextView_010);
		mTextView_010.setOnClickListener(this);
		mTextView_011 = (TextView) findViewById(R.id.mTextView_011);
		mTextView_011.setOnClickListener(this);
		mTextView_012 = (TextView) findViewById(R.id.mTextView_012);
		mTextView_012.setOnClickListener(this);
		mTextView_016 = (TextView) findViewById(R.id.mTextView_016);
		mTextView_016.setOnClickListener(this);
		mTextView_017 = (TextView) findViewById(R.id.mTextView_017);
		mTextView_017.setOnClickListener(this);
		mTextView_020 = (TextView) findViewById(R.id.mTextView_020);
		mTextView_020.setOnClickListener(this);
		mTextView_021 = (TextView) findViewById(R.id.mTextView_021);
		mTextView_021.setOnClickListener(this);
		mTextView_022 = (TextView) findViewById(R.id.mTextView_022);
		mTextView_022.setOnClickListener(this);
		mTextView_0001 = (TextView) findViewById(R.id.mTextView_0001);
		mTextView_0001.setOnClickListener(this);
		
		mEditText_00 = (EditText) findViewById(R.id.mEditText_00);
		mEditText_001 = (EditText) findViewById(R.id.mEditText_001);
		mEditText_002 = (EditText) findViewById(R.id.mEditText_002);
		mEditText_003 = (EditText) findViewById(R.id.mEditText_003);
		mEditText_006 = (EditText) findViewById(R.id.mEditText_006);
		mEditText_007 = (EditText) findViewById(R.id.mEditText_007);
		mEditText_011 = (EditText) findViewById(R.id.mEditText_011);
		mEditText_012 = (EditText) findViewById(R.id.mEditText_012);
		mEditText_013 = (EditText) findViewById(R.id.mEditText_013);
		mEditText_016 = (EditText) findViewById(R.id.mEditText_016);
		mEditText_017 = (EditText) findViewById(R.id.mEditText_017);
		mEditText_0001 = (EditText) findViewById(R.id.mEditText_0001);
		mEditText_0002 = (EditText) findViewById(R.id.mEditText_0002);
		mEditText_0003 = (EditText) findViewById(R.id.mEditText_0003);
		mEditText_0004 = (EditText) findViewById(R.id.mEditText_0004);
		
		// Attaches the uppercase watcher to every ID in `edit`.
		for (int i = 0; i < edit.length; i++) {
			final EditText edittext = (EditText) findViewById(edit[i]);
			changeLU(edittext);
		}
		
		mPw_relative01 = (RelativeLayout) findViewById(R.id.mPw_relative01);
		mPw_relative02 = (RelativeLayout) findViewById(R.id.mPw_relative02);
		mPw_relative03 = (RelativeLayout) findViewById(R.id.mPw_relative03);
		mPw_relative04 = (RelativeLayout) findViewById(R.id.mPw_relative04);
		mPw_relative05 = (RelativeLayout) findViewById(R.id.mPw_relative05);
		mPw_relative06 = (RelativeLayout) findViewById(R.id.mPw_relative06);
		mPw_relative07 = (RelativeLayout) findViewById(R.id.mPw_relative07);
		mPw_relative08 = (RelativeLayout) findViewById(R.id.mPw_relative08);
	}
	
	/** 监听车牌输入框所有字母大写 */
	private void changeLU(final EditText edittext) {
		// The watcher checks only the last character after each edit. If that character is an
		// ASCII lowercase letter (codes 97 to 122), then 300 ms later the whole field is
		// uppercased and the cursor is moved to the end.
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					final String temp = s.toString();
					// On empty text this becomes substring(-1, 0) and throws. The catch below
					// absorbs it, so clearing the field does nothing.
					String tem = temp.substring(temp.length() - 1, temp.length());
					int mid = tem.toCharArray()[0];
					if (mid >= 97 && mid <= 122) {
						// setText fires afterTextChanged again, but by then the last character is
						// uppercase, so no new post is made. Example: typing "a" gives "A" after
						// the delay.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								String now = edittext.getText().toString();
								edittext.setText(now.toUpperCase());
								edittext.setSelection(now.length());
							}
						}, 300);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressWarnings({ "deprecation", "boxing" })
	@Override
	public void onClick(View v) {
		// Each branch launches a screen or dialog for one field. Child screens later return their
		// value through onActivityResult, using a result code equal to the "state" extra sent
		// here.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mTextView_005:		//车型搜索
			intent.setClass(this, CarMarketActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_001:		//车牌号码
			intent.putExtra("state", 1);
			intent.putExtra("title", "车牌号码");
			intent.putExtra("value", mTextView_001.getText().toString());
			intent.setClass(this, ModfiyAddCarActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_003:		//车架号（VIN）
			intent.putExtra("state", 3);
			intent.putExtra("title", "车架号(VIN)");
			intent.putExtra("value", mTextView_003.getText().toString());
			intent.setClass(this, ModfiyAddCarActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_004:		//整车型号
			intent.putExtra("state", 4);
			intent.putExtra("title", "整车型号");
			intent.putExtra("value", mTextView_004.getText().toString());
			intent.setClass(this, ModfiyAddCarActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_006:		//动力类型
			intent.putExtra("state", 6);
			intent.putExtra("title", "动力类型");
			// The type pickers receive `str`, the text from the initial load, rather than the
			// field's current text.
			intent.putExtra("value", str);
			intent.setClass(this, PowerType.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_009:		//变速类型
			intent.putExtra("state", 9);
			intent.putExtra("title", "变速类型");
			intent.putExtra("value", str);
			intent.setClass(this, ChageSpeedTypeActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_010: 		//出厂日期
			String[] date = null;
			// The factory-date text is stored as "year-month". split("-") must yield at least two
			// numeric parts or parseInt throws. An empty field falls back to Basic.date().
			if(mTextView_010.getText().toString().equals("")){
				date = Basic.date().split("-");
			}else{
				date = mTextView_010.getText().toString().split("-");
			}
			
			DatePickerDialog mChangeBirthDialog = new DatePickerDialog(AddCarActivity.this);
			// The day is always preset to 1, since only year and month are kept.
			mChangeBirthDialog.setDate(Integer.parseInt(date[0]),Integer.parseInt(date[1]
			), 1);
			mChangeBirthDialog.setDialogMode(1);
			mChangeBirthDialog.show();
			mChangeBirthDialog.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
				@Override
				public void onClick(String year, String monthOfYear,
						String dayOfMonth) {
					// Pads to two digits; for example, month "3" becomes "03". The padded day is
					// not used in this branch because only year and month are written.
					if (monthOfYear.length() == 1) {
						monthOfYear = "0" + monthOfYear;
					}
					if (dayOfMonth.length() == 1) {
						dayOfMonth = "0" + dayOfMonth;
					}
					mTextView_010.setText(year + "-" + monthOfYear);
				}
			});
			break;
		case R.id.mTextView_011:		//爱车照片
			// Each photo branch sets `pic` first, then configures the picker, clears it and
			// preloads the group's current list. The grid therefore opens with the earlier picks
			// already selected, and onActivityResult replaces the right list.
			pic = 0;
			ImagePickerUtils.pic_ImagePicker(imagePicker,4);
			imagePicker.clear();
			imagePicker.Set_mSelectedImages(mItem1);
			// Request code 100 is what onActivityResult checks for before it accepts picker
			// results.
			startActivityForResult(new Intent(AddCarActivity.this, ImageGridActivity.class), 100);
			break;
		case R.id.mTextView_012:		//选择日期
			String[] date1 = null;
			if(mTextView_012.getText().toString().equals("")){
				date1 = Basic.date().split("-");
			}else{
				date1 = mTextView_012.getText().toString().split("-");
			}
			
			DatePickerDialog mChangeBirthDialog1 = new DatePickerDialog(AddCarActivity.this);
			// This date needs all three parts. For example, "2020-05-09" gives setDate(2020, 5,
			// 9).
			mChangeBirthDialog1.setDate(Integer.parseInt(date1[0]),Integer.parseInt(date1[1]),Integer.parseInt(date1[2]));
			mChangeBirthDialog1.setDialogMode(1);
			mChangeBirthDialog1.show();
			mChangeBirthDialog1.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
				@Override
				public void onClick(String year, String monthOfYear,
						String dayOfMonth) {
					if (monthOfYear.length() == 1) {
						monthOfYear = "0" + monthOfYear;
					}
					if (dayOfMonth.length() == 1) {
						dayOfMonth = "0" + dayOfMonth;
					}
					// Stored as "year-month-day" with zero-padded month and day, which is the same
					// form the split above reads back.
					mTextView_012.setText(year + "-" + monthOfYear + "-" + dayOfMonth);
				}
			});
			break;
		case R.id.mTextView_016:		//驱动形式
			intent.putExtra("state", 16);
			intent.putExtra("title", "驱动形式");
			intent.putExtra("value", str);
			intent.setClass(this, DriverTypeActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_017:		//环保标准
			intent.putExtra("state", 17);
			intent.putExtra("title", "环保标准");
			intent.putExtra("value", str);
			intent.setClass(this, EnvironmentStdActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_020:		//购车发票
			pic = 1;
			ImagePickerUtils.pic_ImagePicker(imagePicker,4);
			imagePicker.clear();
			imagePicker.Set_mSelectedImages(mItem2);
			startActivityForResult(new Intent(AddCarActivity.this, ImageGridActivity.class), 100);
			break;
		case R.id.mTextView_021:		//驾驶证
			pic = 2;
			ImagePickerUtils.pic_ImagePicker(imagePicker,4);
			imagePicker.clear();
			imagePicker.Set_mSelectedImages(mItem3);
			startActivityForResult(new Intent(AddCarActivity.this, ImageGridActivity.class), 100);
			break;
		case R.id.mTextView_022:		//行驶证
			pic = 3;
			ImagePickerUtils.pic_ImagePicker(imagePicker,4);
			imagePicker.clear();
			imagePicker.Set_mSelectedImages(mItem4);
			startActivityForResult(new Intent(AddCarActivity.this, ImageGridActivity.class), 100);
			break;
		case R.id.mTextView_0001:		//车辆铭牌
			pic = 4;
			ImagePickerUtils.pic_ImagePicker(imagePicker,4);
			imagePicker.clear();
			imagePicker.Set_mSelectedImages(mItem5);
			startActivityForResult(new Intent(AddCarActivity.this, ImageGridActivity.class), 100);
			break;
		case R.id.mSeeAllLinearLayout:	//显示、折叠按钮
			// Toggles the extra-fields section and swaps the button text between "show more" and
			// "hide more".
			if (mAllLinearLayout.getVisibility() == View.VISIBLE) {
				mAllLinearLayout.setVisibility(View.GONE);
				mSearchMoreTextView.setText("查看更多");
			} else {
				mAllLinearLayout.setVisibility(View.VISIBLE);
				mSearchMoreTextView.setText("收起更多");
			}
			break;
		case R.id.mAddButton: 	//添加车牌到服务器
			str_001 = mEditText_001.getText().toString();
			str_003 = mEditText_002.getText().toString();
			str_004 = mEditText_003.getText().toString();
			str_005 = mTextView_005.getText().toString();
			str_006 = mTextView_012.getText().toString();
			str_007 = mTextView_010.getText().toString();
			
			// Validation order: the plate must be non-empty and exactly 7 characters. The VIN may
			// be empty, but if present it must be 17 characters. For example, a 16-character VIN
			// stops here with the 17-digit message.
			if(str_001.equals("")){
				mPromptMessage.ErrorPrompt("请输入车牌号码");
			}else if(str_001.length() != 7){
				mPromptMessage.ErrorPrompt("请输入正确的车牌号码");
			}else if(!str_003.equals("") && str_003.length() != 17){
				mPromptMessage.ErrorPrompt("请输入17位车架号(VIN)");
			} else {
				try {
					// The loading prompt stays up until MyHandler or the catch below closes it.
					mPromptMessage.LoadingPrompt(false, "正在保存");
					// The file lists are rebuilt from scratch, so a retry after a failed save does
					// not send the same photo twice.
					_list1.clear();
					_list2.clear();
					_list3.clear();
					_list4.clear();
					_list5.clear();
					
					for (int i = 0; i < mItem1.size(); i++) { //照片1
						ImageItem imageItem = mItem1.get(i);
						String path = imageItem.path;
						if (!path.equals("")) {
							// Each non-empty path is resized and written to a file, with 80 passed
							// as the last argument. A null result is skipped, so a photo that
							// cannot be converted is silently left out of the upload.
							File file = FileUtils.BitmapToFile(Bimp.revitionImageSize(path),path, 80);
							if (file != null) {
								_list1.add(file);
							}
						}
					}
					
					for (int i = 0; i < mItem2.size(); i++) {	//照片2
						ImageItem imageItem = mItem2.get(i);
						String path = imageItem.path;
						if (!path.equals("")) {
							File file = FileUtils.BitmapToFile(Bimp.revitionImageSize(path),path, 80);
							if (file != null) {
								_list2.add(file);
							}
						}
					}
					
					for (int i = 0; i < mItem3.size(); i++) {	//照片3
						ImageItem imageItem = mItem3.get(i);
						String path = imageItem.path;
						if (!path.equals("")) {
							File file = FileUtils.BitmapToFile(Bimp.revitionImageSize(path),path, 80);
							if (file != null) {
								_list3.add(file);
							}
						}
					}
					
					for (int i = 0; i < mItem4.size(); i++) {	//照片4
						ImageItem imageItem = mItem4.get(i);
						String path = imageItem.path;
						if (!path.equals("")) {
							File file = FileUtils.BitmapToFile(Bimp.revitionImageSize(path),path, 80);
							if (file != null) {
								_list4.add(file);
							}
						}
					}
					
					for (int i = 0; i < mItem5.size(); i++) {	//照片5
						ImageItem imageItem = mItem5.get(i);
						String path = imageItem.path;
						if (!path.equals("")) {
							File file = FileUtils.BitmapToFile(Bimp.revitionImageSize(path),path, 80);
							if (file != null) {
								_list5.add(file);
							}
						}
					}
					
					// car_info payload. CarId 0 and the empty model and picture fields are sent
					// as-is; the photos travel as separate multipart parts instead.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("CarId", 0);
					jsonObject.put("UserId", UserId);
					jsonObject.put("UserName", UserName);
					jsonObject.put("UserTrueName", TrueName);
					jsonObject.put("CarNo", str_001);
					jsonObject.put("CardDate", str_006);
					jsonObject.put("EngineNum", str_004);
					jsonObject.put("CarVin", str_003);
					jsonObject.put("CarModelType", "");
					jsonObject.put("CarModelTypeName", "");
					jsonObject.put("CarOwner", mEditText_00.getText().toString());
					jsonObject.put("MakeDate", mTextView_010.getText().toString());
					// PowerType carries type1 as picked, and it also decides which engine fields
					// follow.
					jsonObject.put("PowerType", type1);
					jsonObject.put("PowerTypeName", mTextView_006.getText().toString());
					jsonObject.put("AirCapacity", mEditText_006.getText().toString());
					jsonObject.put("RatedPower", mEditText_007.getText().toString());
					
					// type1 8 sends all six injector and ignition fields, 9 sends only the dj
					// fields and blanks the rest, and any other value, including 0 and -1, sends
					// only EngineModel, ryPower and ryLJ. The field rows shown in onActivityResult
					// follow the same split.
					if(type1 == 8){		//油电混合动力，参数都有
						jsonObject.put("EngineModel",mEditText_011.getText().toString());
						jsonObject.put("djModel",mEditText_0003.getText().toString());
						jsonObject.put("ryPower",mEditText_0001.getText().toString());
						jsonObject.put("djPower",mEditText_0002.getText().toString());
						jsonObject.put("ryLJ",mEditText_012.getText().toString());
						jsonObject.put("djLJ",mEditText_0004.getText().toString());
					} else if(type1 == 9){		//电动，点火线圈都有，燃油喷油器没有
						jsonObject.put("EngineModel","");	
						jsonObject.put("djModel",mEditText_0003.getText().toString());
						jsonObject.put("ryPower","");	
						jsonObject.put("djPower",mEditText_0002.getText().toString());
						jsonObject.put("ryLJ","");	
						jsonObject.put("djLJ",mEditText_0004.getText().toString());
					}else{		//汽油，点火线圈没有，燃油喷油器都有
						jsonObject.put("EngineModel",mEditText_011.getText().toString());
						jsonObject.put("djModel","");
						jsonObject.put("ryPower",mEditText_0001.getText().toString());
						jsonObject.put("djPower","");
						jsonObject.put("ryLJ",mEditText_012.getText().toString());
						jsonObject.put("djLJ","");
					}
					
					jsonObject.put("ChageSpeedType", type4);
					jsonObject.put("ChageSpeedTypeName", mTextView_009.getText().toString());
					jsonObject.put("DriverType", type2);
					jsonObject.put("DriverTypeName", mTextView_016.getText().toString());
					jsonObject.put("BearDistance","");
					jsonObject.put("SeatNum", "");
					jsonObject.put("EnvironmentStd", type3);
					jsonObject.put("EnvironmentStdName", mTextView_017.getText().toString());
					jsonObject.put("TheoryYH", mEditText_013.getText().toString());
					jsonObject.put("AudioPwd", mEditText_016.getText().toString());
					jsonObject.put("KeyPwd", mEditText_017.getText().toString());
					jsonObject.put("Remark", "");

					jsonObject.put("PicUrl", "");//爱车照片
					jsonObject.put("CarContract", "");//购车发票
					jsonObject.put("DriverCard", "");//驾驶证
					jsonObject.put("PropertyCard", "");//行驶证
					jsonObject.put("Nameplate", "");//车辆铭牌
					
					// ids and names are split on commas and mapped by position: 0 to Cmb, 1 to
					// Brand, 2 to Seq, 3 to Model and 4 to Version. A list with fewer than five
					// parts throws, and the catch reports a failed save.
					if(!ids.equals("")){
						String[] str_id = ids.split(",");
						String[] str_name = names.split(",");
						jsonObject.put("CmbId", str_id[0]);//车系三级id
						jsonObject.put("CmbName", str_name[0]);//车系三级名称
						jsonObject.put("BrandId", str_id[1]);//品牌id
						jsonObject.put("BrandName", str_name[1]);//品牌名称
						jsonObject.put("SeqId", str_id[2]);//车系id
						jsonObject.put("SeqName", str_name[2]);//车系名称
						jsonObject.put("ModelId", str_id[3]);//车款id
						jsonObject.put("ModelName", str_name[3]);//车款名称
						jsonObject.put("VersionId", str_id[4]);//配置id
						jsonObject.put("VersionName", str_name[4]);//配置名称
					}else{
						jsonObject.put("CmbId", "0");//车系三级id
						jsonObject.put("CmbName", "");//车系三级名称
						jsonObject.put("BrandId", "0");//品牌id
						jsonObject.put("BrandName", "");//品牌名称
						jsonObject.put("SeqId", "0");//车系id
						jsonObject.put("SeqName", "");//车系名称
						jsonObject.put("ModelId", "0");//车款id
						jsonObject.put("ModelName", "");//车款名称
						jsonObject.put("VersionId", "0");//配置id
						jsonObject.put("VersionName", "");//配置名称
					}
					
					// Envelope sent as the "form_main" part: request type, user, mobile type,
					// token and the nested car_info.
					mJSONObject = new JSONObject();
					mJSONObject.put("request_id", "car_add");
					mJSONObject.put("userId", UserId);
					mJSONObject.put("mobileType", "3");
					mJSONObject.put("token", token);
					mJSONObject.put("car_info", jsonObject);
					
					// Returns at once; the result comes back later through MyHandler.
					AddCar();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while building the request closes the loading prompt and shows a
					// generic save-failed message. No thread has been started at that point.
					mPromptMessage.CloseLoadingRelativeLayout();
					mPromptMessage.ErrorPrompt("保存失败");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/** 添加汽车 */
	private void AddCar() {
		// If the initial load thread is still held, for example before its reply arrives, this
		// call does nothing and the loading prompt stays until that reply's message closes it.
		if (thread == null) {
			thread = new Thread(new Runnable() {
				public void run() {
					// Runs the blocking upload off the main thread. The handler gets the reply
					// text as obj, which is an empty string when the upload failed.
					String result = SaveCarUploadImage();
					Message message = new Message();
					message.obj = result;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/** 添加车辆并上传图片 */
    @SuppressWarnings("unused")
	private String SaveCarUploadImage() {
		// An empty result makes MyHandler's JSON parse fail with a non-null obj, which shows the
		// save-failed prompt.
		String result = "";	//服务器返回结果字符串
		String end = "\r\n";
        String twoHyphens = "--";
        HttpURLConnection con = null;
        DataOutputStream ds = null;
        FileInputStream fStream = null;
        BufferedReader in = null;
        
		try {
			// Fixed multipart boundary. It must match the Content-Type header and every delimiter
			// line written below.
			String boundary = "*****";
			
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
			// The boundary declared here is the one the body delimiters use. Without it the server
			// cannot split the parts.
			con.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;boundary=" + boundary);
			
			ds = new DataOutputStream(con.getOutputStream());
			
			// First part, "form_main", holds the JSON request.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition:form-data; name=\"form_main\"" + end);
			ds.writeBytes(end);

			// Written through getBytes("UTF-8") because writeBytes keeps only the low byte of each
			// char, which would corrupt non-ASCII text such as Chinese names. The header lines use
			// writeBytes because they are ASCII.
			ds.write(String.valueOf(mJSONObject).getBytes("UTF-8"));
			ds.writeBytes(end);

			// Part names are the group prefix plus a counter starting at 1 within each group. For
			// example, two car photos and one invoice go as PicUrl_1, PicUrl_2 and CarContract_1.
			// The later groups reset the counter before their loop.
			int filecount = 1;
			
			if(_list1 != null && _list1.size() >= 1){
				for (File file : _list1) {
					if(file != null){
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];

						ds.writeBytes(twoHyphens + boundary + end);
						// Every file part uses the filename "a.jpg"; the part name is what tells
						// the photos apart.
						ds.writeBytes("Content-Disposition: form-data; name=\"PicUrl_" + filecount + "\";filename=\"a.jpg\""+ end);
						ds.writeBytes(end);
	
						fStream = new FileInputStream(file);
						int length = -1;
						// 读取文件
						while ((length = fStream.read(buffer)) != -1) {
							ds.write(buffer, 0, length);
						}
						ds.writeBytes(end);
						fStream.close();
						filecount++;
					}
				}
			}
			
			if(_list2 != null && _list2.size() >= 1){
				filecount = 1;
				for (File file : _list2) {
					if(file != null){
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];

						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; name=\"CarContract_" + filecount + "\";filename=\"a.jpg\""+ end);
						ds.writeBytes(end);
	
						fStream = new FileInputStream(file);
						int length = -1;
						// 读取文件
						while ((length = fStream.read(buffer)) != -1) {
							ds.write(buffer, 0, length);
						}
						ds.writeBytes(end);
						fStream.close();
						filecount++;
					}
				}
			}
			
			if(_list3 != null && _list3.size() >= 1){
				filecount = 1;
				for (File file : _list3) {
					if(file != null){
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];

						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; name=\"DriverCard_" + filecount + "\";filename=\"a.jpg\""+ end);
						ds.writeBytes(end);

						fStream = new FileInputStream(file);
						int length = -1;
						// 读取文件
						while ((length = fStream.read(buffer)) != -1) {
							ds.write(buffer, 0, length);
						}
						ds.writeBytes(end);
						fStream.close();
						filecount++;
					}
				}
			}
			
			if(_list4 != null && _list4.size() >= 1){
				filecount = 1;
				for (File file : _list4) {
					if(file != null){
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];

						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; name=\"PropertyCard_" + filecount + "\";filename=\"a.jpg\""+ end);
						ds.writeBytes(end);
	
						fStream = new FileInputStream(file);
						int length = -1;
						// 读取文件
						while ((length = fStream.read(buffer)) != -1) {
							ds.write(buffer, 0, length);
						}
						ds.writeBytes(end);
						fStream.close();
						filecount++;
					}
				}
			}
			
			if(_list5 != null && _list5.size() >= 1){
				filecount = 1;
				for (File file : _list5) {
					if(file != null){
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];

						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; name=\"Nameplate_" + filecount + "\";filename=\"a.jpg\""+ end);
						ds.writeBytes(end);

						fStream = new FileInputStream(file);
						int length = -1;
						// 读取文件
						while ((length = fStream.read(buffer)) != -1) {
							ds.write(buffer, 0, length);
						}
						ds.writeBytes(end);
						fStream.close();
						filecount++;
					}
				}
			}
			
			// Closing delimiter, the boundary wrapped in "--" on both sides, which ends the
			// multipart body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			ds.flush();
			ds.close();

			// Reading the response completes the request. The reply is read one char at a time as
			// UTF-8 and trimmed before it is returned.
			InputStream is = con.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while ((ch = in.read()) != -1) {
				b.append((char) ch);
			}
			result = b.toString().trim();

			Log.i("mlog", "添加车辆result：" + result);

		} catch (Exception e) {
			// Errors are only logged, and result stays empty.
			Log.i("mlog", "上傳异常：" + e.getMessage());
		} finally {
			// Each stream is closed again here so that an exception midway does not leave them
			// open, and then the connection is released.
			DataBase.closeQuietly(fStream);
			DataBase.closeQuietly(ds);
			DataBase.closeQuietly(in);
			if (con != null) {
				con.disconnect();
			}
		}
		System.out.println("-----------result="+result);
		return result;
	}

	/** 接收返回数据 */
	static class MyHandler extends Handler {
		/**
		 * A weak reference, so pending messages do not keep a finished activity in memory.
		 */
		WeakReference<AddCarActivity> mActivity;

		public MyHandler(AddCarActivity activity) {
			mActivity = new WeakReference<AddCarActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final AddCarActivity activity = mActivity.get();
			// Every message, whether from the load or the save, first closes the loading prompt
			// and frees the thread slot so a later save can start.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				// The server text is stored in the shared Basic.msg before the outcome is known.
				Basic.msg = jsonObject.getString("response_msg");

				// response_id "1" means the save succeeded: the picker is cleared, a done prompt
				// is shown and the screen closes after 1000 ms. "2" calls exit, and any other
				// value shows the server message.
				if (jsonObject.getString("response_id").equals("1")) {

					activity.imagePicker.clear();
					activity.mPromptMessage.LoadingPrompt(true, "保存完成");

					// The delay leaves the done prompt visible briefly before finish.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							activity.finish();
						}
					}, 1000);

				} else {
					if (jsonObject.getString("response_id").equals("2")) {
						activity.exit();
					} else {
						activity.mPromptMessage.ErrorPrompt(Basic.msg);
					}
				}
			} catch (Exception e) {
				// The load message has a null obj, so only failed save replies, including the
				// empty string from an upload error, show the save-failed prompt.
				if (msg.obj != null) {
					activity.mPromptMessage.ErrorPrompt("保存失败");
				}

			}
			super.handleMessage(msg);
		}
	};
	
	/** 跳转到登录页面 */
	public void exit() {
		// Clears the stored preferences and opens the login screen. This activity is not finished
		// here.
		SPUtils.clear(getBaseContext());
		startActivity(new Intent().setClass(getBaseContext(), LoginActivity.class));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		Log.i("mlog", "resultCode:"+resultCode);
		// Photo results are accepted only with the picker's result code and request 100. An empty
		// selection leaves the group unchanged, and missing data shows the no-data prompt.
		if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
			if (data != null && requestCode == 100) {
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
				if (images != null && images.size() > 0) {
					// `pic` still holds the group chosen in onClick. The list is replaced and its
					// thumbnail row rebuilt in list order, which keeps the index alignment
					// AddImage's delete relies on.
					switch (pic) {
					case 0:
						mItem1.clear();
						mItem1.addAll(images);
						mAddImageLinearLayout_LoveCar.removeAllViews();
						for(int i=0;i<mItem1.size();i++){
							AddImage(mItem1.get(i).path);
						}
						break;
					case 1:
						mItem2.clear();
						mItem2.addAll(images);
						mAddImageLinearLayout_BuyCar.removeAllViews();
						for(int i=0;i<mItem2.size();i++){
							AddImage(mItem2.get(i).path);
						}
						break;
					case 2:
						mItem3.clear();
						mItem3.addAll(images);
						mAddImageLinearLayout_DriverCar.removeAllViews();
						for(int i=0;i<mItem3.size();i++){
							AddImage(mItem3.get(i).path);
						}
						break;
					case 3:
						mItem4.clear();
						mItem4.addAll(images);
						mAddImageLinearLayout_House.removeAllViews();
						for(int i=0;i<mItem4.size();i++){
							AddImage(mItem4.get(i).path);
						}
						break;
					case 4:
						mItem5.clear();
						mItem5.addAll(images);
						mAddImageLinearLayout_CarCard.removeAllViews();
						for(int i=0;i<mItem5.size();i++){
							AddImage(mItem5.get(i).path);
						}
						break;
					}
				}
			} else {
				mPromptMessage.PromptTextView("没有数据");
			}
		}
		
		// A second, independent pass keyed by resultCode alone: child screens return the "state"
		// number they were launched with, and the matching text view is updated.
		if (data != null) {
			Log.i("mlog", "resultCode:"+resultCode);
			switch (resultCode) {
			case 1:
				mTextView_001.setText(data.getStringExtra("value"));
				break;
			case 3:
				mTextView_003.setText(data.getStringExtra("value"));
				break;
			case 4:
				mTextView_004.setText(data.getStringExtra("value"));
				break;
			case 6:
				mTextView_006.setText(data.getStringExtra("value"));
				// A missing "type" extra gives -1, which falls into the last branch below and
				// shows the fuel field layout.
				type1 = data.getIntExtra("type",-1);
				
				// mPw_relative01 and mPw_relative04 are never changed here. Type 8 shows the six
				// other rows.
				if(type1 == 8){			//混合动力油电都有
					mPw_relative07.setVisibility(RelativeLayout.VISIBLE);	
					mPw_relative05.setVisibility(RelativeLayout.VISIBLE);	
					
					mPw_relative02.setVisibility(RelativeLayout.VISIBLE);	
					mPw_relative03.setVisibility(RelativeLayout.VISIBLE);	
					
					mPw_relative08.setVisibility(RelativeLayout.VISIBLE);	
					mPw_relative06.setVisibility(RelativeLayout.VISIBLE);	
				}else if(type1 == 9){		//电动，点火线圈都有，燃油喷油器没有
					mPw_relative05.setVisibility(RelativeLayout.VISIBLE);	
					mPw_relative03.setVisibility(RelativeLayout.VISIBLE);
					mPw_relative06.setVisibility(RelativeLayout.VISIBLE);

					mPw_relative07.setVisibility(RelativeLayout.GONE);	
					
					mPw_relative02.setVisibility(RelativeLayout.GONE);
					mPw_relative08.setVisibility(RelativeLayout.GONE);
				}else{				//其他，点火线圈没有，燃油喷油器都有
					mPw_relative07.setVisibility(RelativeLayout.VISIBLE);	
					mPw_relative02.setVisibility(RelativeLayout.VISIBLE);
					mPw_relative08.setVisibility(RelativeLayout.VISIBLE);

					mPw_relative05.setVisibility(RelativeLayout.GONE);	
					mPw_relative03.setVisibility(RelativeLayout.GONE);	
					mPw_relative06.setVisibility(RelativeLayout.GONE);	
				}
				break;
			case 7:
				mTextView_007.setText(data.getStringExtra("value"));
				break;
			case 9:
				mTextView_009.setText(data.getStringExtra("value"));
				// The gearbox code goes into the ChageSpeedType field on save.
				type4 = data.getIntExtra("type",-1);
				break;
			case 10:
				// The date results read the "birthday" extra, not "value".
				mTextView_010.setText(data.getStringExtra("birthday"));
				break;
			case 12:
				mTextView_012.setText(data.getStringExtra("birthday"));
				break;
			case 13:
				mTextView_013.setText(data.getStringExtra("value"));
				break;
			case 14:
				mTextView_014.setText(data.getStringExtra("value"));
				break;
			case 15:
				mTextView_015.setText(data.getStringExtra("value"));
				break;
			case 16:
				mTextView_016.setText(data.getStringExtra("value"));
				type2 = data.getIntExtra("type",-1);
				break;
			case 17:
				mTextView_017.setText(data.getStringExtra("value"));
				type3 = data.getIntExtra("type",-1);
				break;
			case 18:
				mTextView_018.setText(data.getStringExtra("value"));
				break;
			case 19:
				mTextView_019.setText(data.getStringExtra("value"));
				break;
			case 88:
				mTextView_008.setText(data.getStringExtra("value"));
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 添加图片 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void AddImage(String path){
		LayoutInflater inflater = LayoutInflater.from(AddCarActivity.this);
		
    	// The throwaway LinearLayout parent only lets inflate resolve layout parameters; with
    	// attach set to false, the view is added to the right container at the end.
    	final View view = inflater.inflate(R.layout.photo_item_one, new LinearLayout(AddCarActivity.this), false);
        final ImageView imageView_01 = (ImageView) view.findViewById(R.id.mImageView_01);
        final ImageView deleteView_01 = (ImageView) view.findViewById(R.id.mDelImageView_01);
		
		// Loads from the local path with no disk cache, so the local file is read each time.
		Glide.with(this.getApplicationContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView_01);
		
		deleteView_01.setVisibility(View.VISIBLE);
		// The tag records the group at creation time. The delete handler reads the tag instead of
		// `pic`, because `pic` may have changed by the time the button is clicked.
		if(pic == 0){
			deleteView_01.setTag(0);
		}else if(pic == 1){
			deleteView_01.setTag(1);
		}else if(pic == 2){
			deleteView_01.setTag(2);
		}else if(pic == 3){
			deleteView_01.setTag(3);
		}else if(pic == 4){
			deleteView_01.setTag(4);
		}
		
		// Delete finds this view's index in its container, removes it, and removes the same index
		// from the group's mItem list. This depends on containers and lists having been built in
		// the same order.
		deleteView_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				if(Integer.parseInt(deleteView_01.getTag().toString()) == 0){
					for (int i = 0; i < mAddImageLinearLayout_LoveCar.getChildCount(); i++) {
			            if (mAddImageLinearLayout_LoveCar.getChildAt(i) == view) {
			            	mAddImageLinearLayout_LoveCar.removeViewAt(i);
			            	mItem1.remove(i);
			            }
			        }
				}else if(Integer.parseInt(deleteView_01.getTag().toString()) == 1){
					for (int i = 0; i < mAddImageLinearLayout_BuyCar.getChildCount(); i++) {
			            if (mAddImageLinearLayout_BuyCar.getChildAt(i) == view) {
			            	mAddImageLinearLayout_BuyCar.removeViewAt(i);
			            	mItem2.remove(i);
			            }
			        }
				}else if(Integer.parseInt(deleteView_01.getTag().toString()) == 2){
					for (int i = 0; i < mAddImageLinearLayout_DriverCar.getChildCount(); i++) {
			            if (mAddImageLinearLayout_DriverCar.getChildAt(i) == view) {
			            	mAddImageLinearLayout_DriverCar.removeViewAt(i);
			            	mItem3.remove(i);
			            }
			        }
		        }else if(Integer.parseInt(deleteView_01.getTag().toString()) == 3){
		        	for (int i = 0; i < mAddImageLinearLayout_House.getChildCount(); i++) {
			            if (mAddImageLinearLayout_House.getChildAt(i) == view) {
			            	mAddImageLinearLayout_House.removeViewAt(i);
			            	mItem4.remove(i);
			            }
			        }
		        }else if(Integer.parseInt(deleteView_01.getTag().toString()) == 4){
		        	for (int i = 0; i < mAddImageLinearLayout_CarCard.getChildCount(); i++) {
			            if (mAddImageLinearLayout_CarCard.getChildAt(i) == view) {
			            	mAddImageLinearLayout_CarCard.removeViewAt(i);
			            	mItem5.remove(i);
			            }
			        }
		        }
		    }
		});
		
		// The thumbnail goes into the container that matches `pic`; any value outside 0 to 4 adds
		// nothing.
		if(pic == 0){
			mAddImageLinearLayout_LoveCar.addView(view);
		}else if(pic == 1){
			mAddImageLinearLayout_BuyCar.addView(view);
		}else if(pic == 2){
			mAddImageLinearLayout_DriverCar.addView(view);
		}else if(pic == 3){
			mAddImageLinearLayout_House.addView(view);
		}else if(pic == 4){
			mAddImageLinearLayout_CarCard.addView(view);
		}
	}
	
	/**
	 * Receives the car-model choice broadcast on the "data.car.model" action. ids and names are
	 * kept for the save payload, and names is shown in mTextView_005.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver(){   
        @Override   
        public void onReceive(Context context, Intent intent) { 
        	// An intent with no action would throw on equals, so this depends on the sender always
        	// setting the action.
        	if(intent != null && intent.getAction().equals("data.car.model")){
        		ids = intent.getStringExtra("ids");
        		names = intent.getStringExtra("names");
        		mTextView_005.setText(names);
        		
        		Log.i("mlog", "ids:" + ids+"----names:" + names);
        	}  
        }  
    };
    
    /** 自定义标题栏 */
    private void initCustomNavigation(){
    	// Back icon on the left, hint text on the right. mLeftImageViewClick closes the screen,
    	// and the right text calls mRightTextView.
    	mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
    	mCustomNavigation.setICustomNavigation(this);
    	mCustomNavigation.setLeftImageView(R.drawable.back,0);
    	mCustomNavigation.setRightTextView("提示信息",Color.WHITE,14,0);
    	mCustomNavigation.setCustomNavTitleTextView("添加车辆",Color.WHITE,16);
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
		// mPromptMessage is null when onCreate found no network and skipped initView, so the hint
		// falls back to a Toast.
		if (mPromptMessage == null) {
			Toast.makeText(getBaseContext(), "请参阅行驶证和车辆铭牌，或请教修车师傅", Toast.LENGTH_SHORT).show();
			return;
		}
		mPromptMessage.ErrorPrompt("请参阅行驶证和车辆铭牌，或请教修车师傅");
	}
}
