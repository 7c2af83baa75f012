/*
 * Shows one saved car's details fetched from the server, lets the user switch between a read-only
 * view and an edit mode, and posts the edited fields plus picked photos back as a multipart
 * upload. A background thread fetches the detail JSON into str, then MyHandler calls carDetial on
 * the main thread, which fills list and calls bindCarInfo to populate the views. Five photo
 * categories each keep server file names in str_listN and newly picked local images in mItemN, and
 * every photo strip lists server images before local ones, an order the delete handlers rely on.
 * The shared pic field must hold the category index before the picker is launched, because
 * onActivityResult and AddImage read it afterwards. Saving validates the plate and VIN, compresses
 * the picked images, builds the car_info JSON and hands the upload to a second background thread
 * whose reply MyHandler parses.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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
import com.quaranix.android.car.maintain.widget.ViewPagerActivity;
import com.quaranix.android.helper.SPUtils;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆信息
 */

public class CarAlterActivity extends BasicActivity implements ICustomNavigation,OnClickListener {
	/**
	 * Singleton picker from ImagePicker.getInstance; each category button reconfigures and clears
	 * it before launching the grid, and it is cleared again on destroy and after a successful
	 * save.
	 */
	private ImagePicker imagePicker;
	/**
	 * One background-worker slot shared by the detail load and the save; both start a thread only
	 * while this is null, and MyHandler resets it to null through stopThread on every message, so
	 * a save tap while a thread is still pending starts nothing.
	 */
	private Thread thread;	//后台任务线程
	private Button mAddButton;
	private CustomNavigation mCustomNavigation;	//自定义导航栏
	private TextView mTextView_001,mTextView_003,mTextView_004,mSearchMoreTextView;
	private TextView mTextView_0001,mTextView_005,mTextView_006,mTextView_009,mTextView_010,mTextView_011;
	private TextView mTextView_012,mTextView_016,mTextView_017,mTextView_020,mTextView_021,mTextView_022;
	private TextView mTextView_007,mTextView_008,mTextView_013,mTextView_014,mTextView_015,mTextView_018,mTextView_019;
	private LinearLayout mSeeAllLinearLayout,mAddImageLinearLayout_LoveCar,mAddImageLinearLayout_BuyCar;
	private LinearLayout mAddImageLinearLayout_DriverCar,mAddImageLinearLayout_House, mAddImageLinearLayout_CarCard,mAllLinearLayout;
	private EditText mEditText_00,mEditText_001,mEditText_002,mEditText_003,mEditText_006,mEditText_007,mEditText_011,mEditText_012,mEditText_013,mEditText_016,mEditText_017,mEditText_0001,mEditText_0002,mEditText_0003,mEditText_0004;
	private PromptMessage mPromptMessage ;	//提示信息操作
	private RelativeLayout mPw_relative01,mPw_relative02,mPw_relative03,mPw_relative04,mPw_relative05,mPw_relative06,mPw_relative07,mPw_relative08;
	private String str_001,str_003,str_004,str_005, str_007;
	/**
	 * Entries parsed by carDetial from the CarDetail array; bindCarInfo walks all of them, so with
	 * several entries the text fields end up showing the last one while photo strips collect
	 * images from every entry.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private JSONObject jsonObject,mJSONObject;
	/**
	 * Integer codes read from PowerType, DriverType, EnvironmentStd and ChageSpeedType; they stay
	 * 0 when the server sends "" or "null", are replaced by the "type" extra from the chooser
	 * screens, and are sent back unchanged on save. type1 also decides which mPw_relative rows are
	 * shown.
	 */
	private int   type1 = 0,type2 = 0,type3 = 0, type4 = 0;
	private String CarDate = "",MakeDate = "";
	/**
	 * Active photo category, 0 to 4, mapping to the LoveCar, BuyCar, DriverCar, House and CarCard
	 * strips in that order; onClick sets it before launching the picker and both onActivityResult
	 * and AddImage read it to pick the list and strip.
	 */
	private int pic = 0;
	/**
	 * Compressed image files to upload, one list per category in the same 0 to 4 order; they are
	 * cleared and rebuilt from mItem1..mItem5 at each save and streamed by SaveCarUploadImage.
	 */
	private List<File> _list1  = new ArrayList<File>();  //集合1
	private List<File> _list2  = new ArrayList<File>();  //集合2
	private List<File> _list3  = new ArrayList<File>();  //集合3
	private List<File> _list4  = new ArrayList<File>();  //集合4
	private List<File> _list5  = new ArrayList<File>();  //集合5
	/**
	 * Local images chosen in the picker for each category; they sit after the server images in the
	 * matching strip, so a strip child at index i maps to mItemN at i minus the size of str_listN.
	 */
	private List<ImageItem> mItem1 = new ArrayList<ImageItem>();
	private List<ImageItem> mItem2 = new ArrayList<ImageItem>();
	private List<ImageItem> mItem3 = new ArrayList<ImageItem>();
	private List<ImageItem> mItem4= new ArrayList<ImageItem>();
	private List<ImageItem> mItem5 = new ArrayList<ImageItem>();
	/**
	 * Server-side image names per category, split from the comma-separated fields of the detail
	 * reply; each save re-joins them with commas so images the user did not delete are kept.
	 */
	private List<String> str_list1  = new ArrayList<String>();  //集合1
	private List<String> str_list2  = new ArrayList<String>();  //集合2
	private List<String> str_list3  = new ArrayList<String>();  //集合3
	private List<String> str_list4  = new ArrayList<String>();  //集合4
	private List<String> str_list5  = new ArrayList<String>();  //集合5
	private int k = 0;
	/**
	 * IDs of the fifteen EditTexts that are enabled and disabled together when the view toggles
	 * between read-only and edit mode, and that each get the uppercase watcher.
	 */
	private int edit[]={R.id.mEditText_00,R.id.mEditText_001,R.id.mEditText_002,R.id.mEditText_003,
			R.id.mEditText_006,R.id.mEditText_007,R.id.mEditText_011,R.id.mEditText_012,
			R.id.mEditText_013,R.id.mEditText_016,R.id.mEditText_017,R.id.mEditText_0001,
			R.id.mEditText_0002,R.id.mEditText_0003,R.id.mEditText_0004};
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and background threads can update views through it.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Original comma-joined image strings from the server for each category, passed whole as the
	 * "pic" extra to ViewPagerActivity together with the tapped index.
	 */
	private String str_url01 = "",str_url02 = "",str_url03 = "",str_url04 = "",str_url05 = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, as Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	// 取消标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);
		IntentFilter filter = new IntentFilter();
		filter.addAction("data.car.model");
		// The receiver writes into mTextView_005, which initView assigns just after; broadcasts
		// are delivered on the main thread, so none can arrive before onCreate returns.
		registerReceiver(mRefreshBroadcastReceiver, filter);
		// initView must precede initLoadData because the load immediately uses mPromptMessage,
		// which initView creates.
		initView();
		if (Basic.isNetworkConnected(getBaseContext())) {	// 检查网络是否连接
			initLoadData();
		}else {
			Toast.makeText(getBaseContext(), "请检查网络", Toast.LENGTH_SHORT).show();
		}
		initCustomNavigation();
	}
	/**
	 * 数据初始化
	 */
	private void initLoadData() {
		// Guard against a second concurrent request; the slot is freed only when MyHandler calls
		// stopThread.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {	
					try {
						// Runs off the main thread; the car id comes from the launching intent's
						// "carId" extra. On failure str keeps its previous value, which is empty
						// on first load, so carDetial later skips parsing.
						str = DataBase.SearchUserCarDetial(UserId, token, "3", getIntent().getStringExtra("carId"));
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:"+e.getMessage());
					}
					// Sent whether or not the fetch succeeded, so the loading prompt is always
					// closed and the thread slot freed by MyHandler.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/**
	 * Receives the car-model choice as parallel comma-separated "ids" and "names" strings and
	 * stores them for the save, where they are split into five id and name pairs.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the single action registered in onCreate.
			if (intent!=null&&intent.getAction().equals("data.car.model")) {
				ids = intent.getStringExtra("ids");
				names = intent.getStringExtra("names");
				mTextView_005.setText(names);
				Log.i("mlog", "ids:"+ids+"----names:"+names);
			}
		}
	};
	/**
	 * 退出登录
	 */
	public void exit() {
		// Clears stored preferences via SPUtils and opens LoginActivity; called when the server
		// answers with response_id "2".
		SPUtils.clear(getBaseContext());
		this.startActivity(new Intent().setClass(getBaseContext(), LoginActivity.class));
	}
	
	/**
	 * Raw JSON text of the detail reply, written by the load thread and read on the main thread by
	 * carDetial; it is also passed as the "value" extra to the four type chooser screens.
	 */
	private String str = "";
	/**
	 * Id sent back as "CarId" on save; bindCarInfo overwrites the default with the id from the
	 * detail reply.
	 */
	private int CarId = 1;
	/**
	 * Car-model ids and names as five comma-separated parts each, filled from the detail reply or
	 * from the broadcast; the save splits both and reads indexes 0 to 4.
	 */
	private String ids = "",names = "";
	/**
	 * 加载车辆详细
	 */
	private void carDetial() {
		try {
			// Skips all parsing and binding while no reply text has arrived.
			if (str!= "") {
				jsonObject = new JSONObject(str);
				if (jsonObject != null && jsonObject instanceof JSONObject) {
					if (jsonObject.getString("response_id").equals("1")) {
						// CarDetail is read as a string and parsed again as an array, so the reply
						// may carry it either as a nested array or as a JSON-encoded string.
						JSONArray obj = new JSONArray(jsonObject.getString("CarDetail"));
						if (obj !=null && obj instanceof JSONArray) {
							for(int i=0;i<obj.length();i++) {
									JSONObject object=obj.getJSONObject(i);
									ListItemModel model = new ListItemModel();
									model.setCar_id(object.getInt("CarId"));
									model.setCarNum(object.getString("CarNo"));
									model.setCarModelType(object.getString("CarModelType"));
									model.setCarDate(object.getString("CardDate"));
									model.setName(object.getString("F1"));
									
									model.setEngineModel(object.getString("EngineModel"));
									model.setEngineNum(object.getString("EngineNum"));
									model.setCarVin(object.getString("CarVin"));
									model.setMakeDate(object.getString("MakeDate"));
									// Integer codes are taken only when the field is neither empty
									// nor the text "null", which getString yields for JSON null;
									// any other non-numeric text makes parseInt throw a
									// NumberFormatException, which the JSONException catch does
									// not handle.
									String pt1= object.getString("PowerType");
									if (!pt1.equals("")&&!pt1.equals("null")) {
										type1 =Integer.parseInt(pt1) ;
									}
									// The view shows the display names while the integer codes
									// above are kept separately for the save.
									model.setPowerTypeId(object.getString("PowerTypeName"));
									model.setAirCapacity(object.getString("AirCapacity"));
									model.setRatedPower(object.getString("RatedPower"));
									
									model.setDecoration_Score(object.getString("djModel"));
									model.setRyPower(object.getString("ryPower"));
									model.setDjPower(object.getString("djPower"));
									model.setDeepRepair_Score(object.getString("djLJ"));
									model.setTopLJ(object.getString("ryLJ"));
									
									String pt4= object.getString("ChageSpeedType");
									if (!pt4.equals("")&&!pt4.equals("null")) {
										type4 =Integer.parseInt(pt4) ;
									}
									model.setChageSpeedType(object.getString("ChageSpeedTypeName"));
									
									String pt2= object.getString("DriverType");
									if (!pt2.equals("")&&!pt2.equals("null")) {
										type2 =Integer.parseInt(pt2) ;
									}
									model.setDriverType(object.getString("DriverTypeName"));
									
									String pt3= object.getString("EnvironmentStd");
									if (!pt3.equals("")&&!pt3.equals("null")) {
										type3 =Integer.parseInt(pt3) ;
									}
									model.setEnvironmentStd(object.getString("EnvironmentStdName"));
									
									model.setTheoryYH(object.getString("TheoryYH"));
									model.setAudioPwd(object.getString("AudioPwd"));
									model.setKeyPwd(object.getString("KeyPwd"));
									model.setClassPic(object.getString("Nameplate"));
									model.setUrl(object.getString("PicUrl"));									
									model.setCarContract(object.getString("CarContract"));
									model.setDriverCard(object.getString("DriverCard"));
									model.setPropertyCard(object.getString("PropertyCard"));
									model.setAge(object.getString("SeatNum"));
										
									// Overwrites the CarModelType set earlier with brand, series
									// and version names joined without separators; when all three
									// are JSON null this gives "nullnullnull", which bindCarInfo
									// treats as empty.
									model.setCarModelType(object.getString("BrandName")+object.getString("SeqName")+object.getString("VersionName"));// 车系
									// Five names joined by commas in the order Cmb, Brand, Seq,
									// Model, Version; the save splits on commas and indexes 0 to
									// 4, so the id string on the next line must keep the same
									// order.
									model.setBrankName(object.getString("CmbName")+","+object.getString("BrandName")+","+object.getString("SeqName")+","+object.getString("ModelName")+","+object.getString("VersionName"));// 车型
									model.setId(object.getString("CmbId")+","+object.getString("BrandId")+","+object.getString("SeqId")+","+object.getString("ModelId")+","+object.getString("VersionId"));// 车型id
									list.add(model);
									System.out.println("-------------getid" + model.getId());
									System.out.println("-------------getBrankName" + model.getBrankName());
							}	
						}
					}else if (jsonObject.getString("response_id").equals("2")) {//跳转登录
						exit();
					}else {
						// Any other code keeps the raw reply in Basic.msg; binding still runs with
						// whatever list already holds.
						Basic.msg = str;
					}
				}
				System.out.println("-----------------bindCarInfo");
				// Called for every non-empty reply, whatever its code; with an empty list the loop
				// in bindCarInfo does nothing.
				bindCarInfo();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Interrupts and drops the worker so a later initLoadData or AddCar can start a new one.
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
		// Clears the shared picker state so the next screen using the singleton starts empty.
		if (imagePicker != null) {
			imagePicker.clear();
		}
		stopThread();
		super.onDestroy();
		// Unregisters the receiver registered in onCreate; every onCreate registration is matched
		// here.
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
	
	/**
	 * Finds every view, then puts the screen into read-only mode: all inputs disabled with white
	 * hints and the save button hidden until mRightTextView switches to edit mode.
	 */
	private void initView() {
		imagePicker = ImagePicker.getInstance();
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage)) ;
		mAddImageLinearLayout_LoveCar = (LinearLayout) findViewById(R.id.mAddImageLinearLayout_LoveCar);
		mAddImageLinearLayout_BuyCar = (LinearLayout) findViewById(R.id.mAddImageLinearLayout_BuyCar);
		mAddImageLinearLayout_DriverCar = (LinearLayout) findViewById(R.id.mAddImageLinearLayout_DriverCar);
		mAddImageLinearLayout_House = (LinearLayout) findViewById(R.id.mAddImageLinearLayout_House);
		mAddImageLinearLayout_CarCard = (LinearLayout) findViewById(R.id.mAddImageLinearLayout_CarCard);
		mAllLinearLayout = (LinearLayout) findViewById(R.id.mAllLinearLayout);
		mSeeAllLinearLayout = (LinearLayout) findViewById(R.id.mSeeAllLinearLayout);
		mSeeAllLinearLayout.setOnClickListener(this);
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
		
		mPw_relative01 = (RelativeLayout) findViewById(R.id.mPw_relative01);
		mPw_relative02 = (RelativeLayout) findViewById(R.id.mPw_relative02);
		mPw_relative03 = (RelativeLayout) findViewById(R.id.mPw_relative03);
		mPw_relative04 = (RelativeLayout) findViewById(R.id.mPw_relative04);
		mPw_relative05 = (RelativeLayout) findViewById(R.id.mPw_relative05);
		mPw_relative06 = (RelativeLayout) findViewById(R.id.mPw_relative06);
		mPw_relative07 = (RelativeLayout) findViewById(R.id.mPw_relative07);
		mPw_relative08 = (RelativeLayout) findViewById(R.id.mPw_relative08);
		
		// Each lookup goes through findViewById, so the fifteen fields get the uppercase watcher
		// and read-only state without separate field references.
		for(int i=0;i<edit.length;i++){
			changeLU((EditText) findViewById(edit[i]));
			((EditText) findViewById(edit[i])).setEnabled(false);
			((EditText) findViewById(edit[i])).setHintTextColor(Color.parseColor("#ffffff"));
		}
		mTextView_005.setEnabled(false);
		mTextView_005.setHintTextColor(Color.parseColor("#ffffff"));
		mTextView_006.setEnabled(false);
		mTextView_006.setHintTextColor(Color.parseColor("#ffffff"));
		mTextView_009.setEnabled(false);
		mTextView_009.setHintTextColor(Color.parseColor("#ffffff"));
		mTextView_010.setEnabled(false);
		mTextView_010.setHintTextColor(Color.parseColor("#ffffff"));
		mTextView_011.setEnabled(false);
		mTextView_011.setHintTextColor(Color.parseColor("#ffffff"));
		mTextView_012.setEnabled(false);
		mTextView_012.setHintTextColor(Color.parseColor("#ffffff"));
		mTextView_016.setEnabled(false);
		mTextView_016.setHintTextColor(Color.parseColor("#ffffff"));
		mTextView_017.setEnabled(false);
		mTextView_017.setHintTextColor(Color.parseColor("#ffffff"));
		mTextView_020.setEnabled(false);
		mTextView_020.setHintTextColor(Color.parseColor("#ffffff"));
		mTextView_021.setEnabled(false);
		mTextView_021.setHintTextColor(Color.parseColor("#ffffff"));
		mTextView_022.setEnabled(false);
		mTextView_022.setHintTextColor(Color.parseColor("#ffffff"));
		mTextView_0001.setEnabled(false);
		mTextView_0001.setHintTextColor(Color.parseColor("#ffffff"));
		
		mAddButton.setVisibility(View.GONE);
	}	
	
	/**
	 * 输入的小写字母自动转为大写
	 * @param edittext
	 */
	private void changeLU(final EditText edittext) {
		// Adds a watcher that uppercases the whole field when the last typed character is a
		// lowercase ASCII letter.
		edittext.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				try {
					final String temp = s.toString(); 
		            // Looks only at the final character; on empty text substring(-1, 0) throws and
		            // the catch ignores it.
		            String tem = temp.substring(temp.length()-1,temp.length());
		            final int mid = tem.toCharArray()[0];
		            // Codes 97 through 122 are 'a' through 'z'; typing "ab" leaves code 98 last,
		            // so the field becomes "AB" after the delay.
		            if(mid >= 97 && mid <=122){
		                // Deferred 300 ms and applied to the field's current text; the resulting
		                // setText calls this watcher again, but the last character is then
		                // uppercase, so no further rewrite is scheduled.
		                new Handler().postDelayed(new Runnable() {
		                    @Override
		                    public void run() {
		                        String now = edittext.getText().toString();
		                        edittext.setText(now.toUpperCase());
		                        // Moves the cursor to the end, since setText resets the selection.
		                        edittext.setSelection(now.length());
		                    }
		                },300);
		            }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 绑定车辆信息
	 */
	private void bindCarInfo() {
		// Copies each parsed model into the views and rebuilds the read-only photo strips; it
		// appends to str_list1..str_list5 and to the strips, so callers clear those first when
		// binding again.
		for (int i = 0; i < list.size(); i++) {
			ListItemModel model = list.get(i);
			CarId = model.getCar_id();
			ids = model.getId();
			names = model.getBrankName();
			mEditText_001.setText(model.getCarNum());
			mEditText_002.setText(model.getCarVin());
			mEditText_003.setText(model.getEngineNum());
			// Skips the JSON-null forms, including "nullnullnull" from the joined brand, series
			// and version names.
			if (!model.getCarModelType().equals("null")&&!model.getCarModelType().equals("nullnullnull")) {
				mTextView_005.setText(model.getCarModelType());
			}
			mEditText_00.setText(model.getName());
			if (!model.getPowerTypeId().equals("")&&!model.getPowerTypeId().equals("null")) {
				mTextView_006.setText(model.getPowerTypeId());
			}
			if (!model.getAirCapacity().equals("null")) {
				mEditText_006.setText(model.getAirCapacity());
			}
			if (!model.getRatedPower().equals("null")) {
				mEditText_007.setText(model.getRatedPower());
			}
			// type1 8 shows all six extra rows, 9 shows rows 05, 03 and 06, and any other value,
			// including 0 and -1, shows rows 07, 02 and 08; onActivityResult case 6 repeats the
			// same rule.
			if (type1 == 8) {
				mPw_relative07.setVisibility(View.VISIBLE);
				mPw_relative05.setVisibility(View.VISIBLE);
				mPw_relative02.setVisibility(View.VISIBLE);
				mPw_relative03.setVisibility(View.VISIBLE);
				mPw_relative08.setVisibility(View.VISIBLE);
				mPw_relative06.setVisibility(View.VISIBLE);
			}else if(type1 == 9){
				mPw_relative05.setVisibility(View.VISIBLE);
				mPw_relative03.setVisibility(View.VISIBLE);
				mPw_relative06.setVisibility(View.VISIBLE);
				mPw_relative07.setVisibility(View.GONE);
				mPw_relative02.setVisibility(View.GONE);
				mPw_relative08.setVisibility(View.GONE);
			}else{
				mPw_relative07.setVisibility(View.VISIBLE);
				mPw_relative02.setVisibility(View.VISIBLE);
				mPw_relative08.setVisibility(View.VISIBLE);
				mPw_relative05.setVisibility(View.GONE);
				mPw_relative03.setVisibility(View.GONE);
				mPw_relative06.setVisibility(View.GONE);
			}
			// Fills only the fields whose rows are visible for this type1 and empties the others,
			// and a JSON-null value becomes an empty string instead of the text "null".
			if (type1 == 8) {
				mEditText_0001.setText(model.getRyPower().equals("null")?"":model.getRyPower());
				mEditText_0002.setText(model.getDjPower().equals("null")?"":model.getDjPower());
				mEditText_0003.setText(model.getDecoration_Score().equals("null")?"":model.getDecoration_Score());
				mEditText_011.setText(model.getEngineModel().equals("null")?"":model.getEngineModel());
				mEditText_012.setText(model.getTopLJ().equals("null")?"":model.getTopLJ());
				mEditText_0004.setText(model.getDeepRepair_Score().equals("null")?"":model.getDeepRepair_Score());
			}else if(type1 == 9){
				mEditText_0001.setText("");
				mEditText_0002.setText(model.getDjPower().equals("null")?"":model.getDjPower());
				mEditText_0003.setText(model.getDecoration_Score().equals("null")?"":model.getDecoration_Score());
				mEditText_011.setText("");
				mEditText_012.setText("");
				mEditText_0004.setText(model.getDeepRepair_Score().equals("null")?"":model.getDeepRepair_Score());
			}else{
				mEditText_0001.setText(model.getRyPower().equals("null")?"":model.getRyPower());
				mEditText_0002.setText("");
				mEditText_0003.setText("");
				mEditText_011.setText(model.getEngineModel().equals("null")?"":model.getEngineModel());
				mEditText_012.setText(model.getTopLJ().equals("null")?"":model.getTopLJ());
				mEditText_0004.setText("");
			}
			if (!model.getChageSpeedType().equals("")&&!model.getChageSpeedType().equals("null")) {
				mTextView_009.setText(model.getChageSpeedType());
			}
			// Keeps the first 7 characters, the year-month part, so the production-date picker can
			// split it into two numbers; a shorter non-null string throws here.
			if (!model.getMakeDate().isEmpty()&&!model.getMakeDate().equals("null")) {
				mTextView_010.setText(model.getMakeDate().subSequence(0, 7));
			}
			if (!model.getCarDate().isEmpty()&&!model.getCarDate().equals("null")) {
				// Keeps the first 10 characters, year-month-day, which the plate-date picker
				// splits into three numbers.
				mTextView_012.setText(model.getCarDate().subSequence(0, 10));
			}	
			mEditText_013.setText(model.getTheoryYH());
			if (!model.getDriverType().equals("")&&!model.getDriverType().equals("null")) {
				mTextView_016.setText(model.getDriverType());
			}	
			if (!model.getEnvironmentStd().equals("")&&!model.getEnvironmentStd().equals("null")) {
				mTextView_017.setText(model.getEnvironmentStd());
			}
			mEditText_016.setText(model.getAudioPwd());
			mEditText_017.setText(model.getKeyPwd());
			// ids is already set at the top of the loop, so this repeat only matters when getId
			// returns the text "null".
			if (!model.getId().equals("null")) {
				ids = model.getId();
			}
			// Builds thumbnails only when at least one of the five image fields is non-empty; each
			// field is then handled on its own.
			if(model.getUrl().isEmpty()&&model.getCarContract().isEmpty()&&model.getDriverCard().isEmpty()&&model.getPropertyCard().isEmpty()&&model.getClassPic().isEmpty()){}else {
				if(!model.getUrl().isEmpty()&&!model.getUrl().equals("null")){
					// Splits the server field on commas, records each name in str_list1 for later
					// saves, and keeps the whole string in str_url01 for the viewer.
					String[] strArray1 = model.getUrl().split(",");
					str_url01 = model.getUrl();
					for(int j=0;j<strArray1.length;j++){
						str_list1.add(strArray1[j]);
						// The throwaway LinearLayout only supplies layout params for the inflated
						// row; with attachToRoot false the row is added explicitly to the strip
						// below.
						final View vv =LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one, new LinearLayout(getBaseContext()), false);
						ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
						Glide.with(getBaseContext()).load("http://api.carservice.example/"+strArray1[j]).into(imageView_01);
						// Finds the tapped row's position among the strip's children and opens
						// ViewPagerActivity at that index, passing the whole comma-joined list and
						// the base address the names are appended to.
						imageView_01.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								for (int i = 0;i<mAddImageLinearLayout_LoveCar.getChildCount();i++){
									if (mAddImageLinearLayout_LoveCar.getChildAt(i)==vv) {
										k = i;
										Intent intent = new Intent(getBaseContext(), ViewPagerActivity.class);
										intent.putExtra("pic", str_url01);
										intent.putExtra("pic_url", "http://api.carservice.example/");
										intent.putExtra("num", i);
										startActivity(intent);
									}
								}
							}
						});
						mAddImageLinearLayout_LoveCar.addView(vv);
						}
				}
				if(!model.getCarContract().isEmpty()&&!model.getCarContract().equals("null")){
					String[] strArray2 = model.getCarContract().split(",");
					str_url02 = model.getCarContract();
					for(int j=0;j<strArray2.length;j++){
						str_list2.add(strArray2[j]);
						final View vv =LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one, new LinearLayout(getBaseContext()), false);
						ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
						Glide.with(getBaseContext()).load("http://api.carservice.example/"+strArray2[j]).into(imageView_01);
						imageView_01.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								for (int i = 0;i<mAddImageLinearLayout_BuyCar.getChildCount();i++){
									if (mAddImageLinearLayout_BuyCar.getChildAt(i)==vv) {
										k = i;
										Intent intent = new Intent(getBaseContext(), ViewPagerActivity.class);
										intent.putExtra("pic", str_url02);
										intent.putExtra("pic_url", "http://api.carservice.example/");
										intent.putExtra("num", i);
										startActivity(intent);
									}
								}
							}
						});
						mAddImageLinearLayout_BuyCar.addView(vv);
						}
				}
				if(!model.getDriverCard().isEmpty()&&!model.getDriverCard().equals("null")){
					String[] strArray3 = model.getDriverCard().split(",");
					str_url03 = model.getDriverCard();
					for(int j=0;j<strArray3.length;j++){
						str_list3.add(strArray3[j]);
						final View vv =LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one, new LinearLayout(getBaseContext()), false);
						ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
						Glide.with(getBaseContext()).load("http://api.carservice.example/"+strArray3[j]).into(imageView_01);
						imageView_01.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								for (int i = 0;i<mAddImageLinearLayout_DriverCar.getChildCount();i++){
									if (mAddImageLinearLayout_DriverCar.getChildAt(i)==vv) {
											k = i;
										Intent intent = new Intent(getBaseContext(), ViewPagerActivity.class);
										intent.putExtra("pic", str_url03);
										intent.putExtra("pic_url", "http://api.carservice.example/");
										intent.putExtra("num", i);
										startActivity(intent);
									}
								}
							}
						});
						mAddImageLinearLayout_DriverCar.addView(vv);
						}
				}if(!model.getPropertyCard().isEmpty()&&!model.getPropertyCard().equals("null")){
					String[] strArray4 = model.getPropertyCard().split(",");
					str_url04 = model.getPropertyCard();
					for(int j=0;j<strArray4.length;j++){
						str_list4.add(strArray4[j]);
						final View vv =LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one, new LinearLayout(getBaseContext()), false);
						ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
						Glide.with(getBaseContext()).load("http://api.carservice.example/"+strArray4[j]).into(imageView_01);
						imageView_01.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								for (int i = 0;i<mAddImageLinearLayout_House.getChildCount();i++){
									if (mAddImageLinearLayout_House.getChildAt(i)==vv) {
										k = i;
										Intent intent = new Intent(getBaseContext(), ViewPagerActivity.class);
										intent.putExtra("pic", str_url04);
										intent.putExtra("pic_url", "http://api.carservice.example/");
										intent.putExtra("num", i);
										startActivity(intent);
									}
								}
							}
						});
						mAddImageLinearLayout_House.addView(vv);
					}
				}if(!model.getClassPic().isEmpty()&&!model.getClassPic().equals("null")){
					String[] strArray5 = model.getClassPic().split(",");
					str_url05 = model.getClassPic();
					for(int j=0;j<strArray5.length;j++){
						str_list5.add(strArray5[j]);
						final View vv =LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one, new LinearLayout(getBaseContext()), false);
						ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
						Glide.with(getBaseContext()).load("http://api.carservice.example/"+strArray5[j]).into(imageView_01);
						imageView_01.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								for (int i = 0;i<mAddImageLinearLayout_CarCard.getChildCount();i++){
									if (mAddImageLinearLayout_CarCard.getChildAt(i)==vv) {
										k = i;
										Intent intent = new Intent(getBaseContext(), ViewPagerActivity.class);
										intent.putExtra("pic", str_url05);
										intent.putExtra("pic_url", "http://api.carservice.example/");
										intent.putExtra("num", i);
										startActivity(intent);
									}
								}
							}
						});
						mAddImageLinearLayout_CarCard.addView(vv);
					}
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Child screens started with "state" N answer with resultCode N, which onActivityResult
		// uses to route the returned "value" back into the matching view.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mTextView_001:	// 车牌
			intent.putExtra("state", 1);
			intent.putExtra("title", "车牌号码");
			intent.putExtra("value", mTextView_001.getText().toString());
			intent.setClass(CarAlterActivity.this, ModfiyAddCarActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_003:	// 车架号
			intent.putExtra("state", 3);
			intent.putExtra("title", "车架号(VIN)");
			intent.putExtra("value", mTextView_003.getText().toString());
			intent.setClass(CarAlterActivity.this, ModfiyAddCarActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_004:	// 整车型号
			intent.putExtra("state", 4);
			intent.putExtra("title", "整车型号");
			intent.putExtra("value", mTextView_004.getText().toString());
			intent.setClass(CarAlterActivity.this, ModfiyAddCarActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_005:	// 车型
			// The car-model screen returns its choice through the "data.car.model" broadcast
			// handled by mRefreshBroadcastReceiver.
			intent.setClass(CarAlterActivity.this, CarMarketActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_011:	// 爱车图片
			// pic must be set before the picker starts so the returned images go to the matching
			// lists and strip.
			pic = 0;
			// The picker gets the slots left out of four after counting server images; with 3
			// server images it is passed 1.
			ImagePickerUtils.pic_ImagePicker(imagePicker,4-str_list1.size());
			imagePicker.clear();
			// The picker is preset with the current local selection for this category, and
			// onActivityResult replaces mItem1 with what comes back.
			imagePicker.Set_mSelectedImages(mItem1);
			startActivityForResult(new Intent(CarAlterActivity.this, ImageGridActivity.class), 100);
			break;
		case R.id.mTextView_020:	// 买车合同
			pic = 1;
			ImagePickerUtils.pic_ImagePicker(imagePicker,4-str_list2.size());
			imagePicker.clear();
			imagePicker.Set_mSelectedImages(mItem2);
			startActivityForResult(new Intent(CarAlterActivity.this, ImageGridActivity.class), 100);
			break;
		case R.id.mTextView_021:	// 行车证
			pic = 2;
			ImagePickerUtils.pic_ImagePicker(imagePicker,4-str_list3.size());
			imagePicker.clear();
			imagePicker.Set_mSelectedImages(mItem3);
			startActivityForResult(new Intent(CarAlterActivity.this, ImageGridActivity.class), 100);
			break;
		case R.id.mTextView_022:	// 房产证
			pic = 3;
			ImagePickerUtils.pic_ImagePicker(imagePicker,4-str_list4.size());
			imagePicker.clear();
			imagePicker.Set_mSelectedImages(mItem4);
			startActivityForResult(new Intent(CarAlterActivity.this, ImageGridActivity.class), 100);
			break;
		case R.id.mTextView_0001:	// 车牌图片
			pic = 4;
			ImagePickerUtils.pic_ImagePicker(imagePicker,4-str_list5.size());
			imagePicker.clear();
			imagePicker.Set_mSelectedImages(mItem5);
			startActivityForResult(new Intent(CarAlterActivity.this, ImageGridActivity.class), 100);
			break;
		case R.id.mTextView_006:	// 动力类型
			intent.putExtra("state", 6);
			intent.putExtra("title", "动力类型");
			// These four chooser screens receive the raw detail JSON in str as their "value" extra
			// and return a display name plus a "type" code.
			intent.putExtra("value", str);
			intent.setClass(CarAlterActivity.this, PowerType.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_009:	// 变速类型
		    intent.putExtra("state", 9);
		    intent.putExtra("title", "变速类型");
		    intent.putExtra("value", str);
		    intent.setClass(CarAlterActivity.this,ChageSpeedTypeActivity.class);
		    startActivityForResult(intent, 0);
		    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_016:	// 驱动形式
		    intent.putExtra("state", 16);
		    intent.putExtra("title", "驱动形式");
		    intent.putExtra("value", str);
		    intent.setClass(CarAlterActivity.this,DriverTypeActivity.class);
		    startActivityForResult(intent, 0);
		    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTextView_017:	// 环保标准
			intent.putExtra("state", 17);
			intent.putExtra("title", "环保标准");
			intent.putExtra("value", str);
			intent.setClass(CarAlterActivity.this, EnvironmentStdActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mSeeAllLinearLayout:
			// Toggles the extra-details section and swaps the label between its two texts.
			if (mAllLinearLayout.getVisibility() == View.VISIBLE) {
				mAllLinearLayout.setVisibility(View.GONE);
				mSearchMoreTextView.setText("查看更多");
			}else {
				mAllLinearLayout.setVisibility(View.VISIBLE);
				mSearchMoreTextView.setText("收起更多");
			}
			break;
		case R.id.mAddButton:
			 str_001 = mEditText_001.getText().toString();
			 str_003 = mEditText_002.getText().toString();
			 str_004 = mEditText_003.getText().toString();
			 str_005 = mTextView_005.getText().toString();
			 str_007 = mTextView_010.getText().toString();
			 // The plate must be exactly 7 characters and the VIN either empty or exactly 17; only
			 // then does the save start.
			 if (str_001.equals("")) {
				 mPromptMessage.ErrorPrompt("请输入车牌号码");
			}else if (str_001.length() != 7) {
					mPromptMessage.ErrorPrompt("请输入正确的车牌号码");
			}else if(!str_003.equals("")&&str_003.length() != 17){
				mPromptMessage.ErrorPrompt("请输入17位车架号(VIN)");
			}else {
				try {
					mPromptMessage.LoadingPrompt(false, "正在保存");
					// Rebuilt from scratch so a failed earlier attempt leaves no stale files or
					// joined names behind.
					_list1.clear();
					_list2.clear();
					_list3.clear();
					_list4.clear();
					_list5.clear();
					pic_url01 = "";
					pic_url02 = "";
					pic_url03 = "";
					pic_url04 = "";
					pic_url05 = "";
					// Each local image is resized by Bimp.revitionImageSize and written to a file
					// by FileUtils.BitmapToFile; items with an empty path, and null results, are
					// left out of the upload.
					for(int i = 0;i<mItem1.size();i++){
						ImageItem imageItem = mItem1.get(i);
						String path = imageItem.path;	
						if (!path.equals("")) {
							Bitmap bitmap = Bimp.revitionImageSize(path);
							File file = FileUtils.BitmapToFile(bitmap, path,80);
							if (file != null) {
								_list1.add(file);
							}
						}
					}
					for(int i = 0;i<mItem2.size();i++){
						ImageItem imageItem = mItem2.get(i);
						String path = imageItem.path;
						if (!path.equals("")) {
							Bitmap bitmap = Bimp.revitionImageSize(path);
							File file = FileUtils.BitmapToFile(bitmap, path,80);
							if (file != null) {
								_list2.add(file);
							}
						}
					}
					for(int i = 0;i<mItem3.size();i++){
						ImageItem imageItem = mItem3.get(i);
						String path = imageItem.path;
						if (!path.equals("")) {
							Bitmap bitmap = Bimp.revitionImageSize(path);
							File file = FileUtils.BitmapToFile(bitmap, path,80);
							if (file != null) {
								_list3.add(file);
							}
						}
					}
					for(int i = 0;i<mItem4.size();i++){
						ImageItem imageItem = mItem4.get(i);
						String path = imageItem.path;
						if (!path.equals("")) {
							Bitmap bitmap = Bimp.revitionImageSize(path);
							File file = FileUtils.BitmapToFile(bitmap, path,80);
							if (file != null) {
								_list4.add(file);
							}
						}
					}	
					for(int i = 0;i<mItem5.size();i++){
						ImageItem imageItem = mItem5.get(i);
						String path = imageItem.path;
						if (!path.equals("")) {
							Bitmap bitmap = Bimp.revitionImageSize(path);
							File file = FileUtils.BitmapToFile(bitmap, path,80);
							if (file != null) {
								_list5.add(file);
							}
						}
					}
					// Joins the kept server names with commas and no trailing comma:
					// ["a.jpg","b.jpg"] gives "a.jpg,b.jpg", and an empty list gives "".
					for(int i = 0;i<str_list1.size();i++){
						if (i==str_list1.size()-1) {
							pic_url01= pic_url01+str_list1.get(i);
						}else {
							pic_url01= pic_url01+str_list1.get(i)+",";
						}
					}
					for(int i = 0;i<str_list2.size();i++){
						if (i==str_list2.size()-1) {
							pic_url02= pic_url02+str_list2.get(i);
						}else {
							pic_url02= pic_url02+str_list2.get(i)+",";
						}
					}
					for(int i = 0;i<str_list3.size();i++){
						if (i==str_list3.size()-1) {
							pic_url03= pic_url03+str_list3.get(i);
						}else {
							pic_url03= pic_url03+str_list3.get(i)+",";
						}
					}
					for(int i = 0;i<str_list4.size();i++){
						if (i==str_list4.size()-1) {
							pic_url04= pic_url04+str_list4.get(i);
						}else {
							pic_url04= pic_url04+str_list4.get(i)+",";
						}
					}
					for(int i = 0;i<str_list5.size();i++){
						if (i==str_list5.size()-1) {
							pic_url05= pic_url05+str_list5.get(i);
						}else {
							pic_url05= pic_url05+str_list5.get(i)+",";
						}
					}
					// Local car_info object that shadows the jsonObject field, which still holds
					// the last detail reply.
					JSONObject  jsonObject = new JSONObject() ;
					jsonObject.put("CarId", CarId);
					jsonObject.put("CarNo",str_001 );	// 车牌
					jsonObject.put("UserId",UserId);	// userid
					jsonObject.put("UserName",UserName);// 用户登陆用户名
					jsonObject.put("UserTrueName",TrueName);
					jsonObject.put("CardDate",  mTextView_012.getText().toString());// 上牌日期
					jsonObject.put("EngineNum",str_004);//发动机号
					jsonObject.put("EngineModel", mEditText_011.getText().toString());//发动机型号
					jsonObject.put("CarVin",str_003);//车架号
					
					jsonObject.put("CarModelType","");//车辆型号
					jsonObject.put("CarModelTypeName","");// 车系名称
					jsonObject.put("CarOwner",  mEditText_00.getText().toString());//车辆所属
					jsonObject.put("MakeDate",mTextView_010.getText().toString());//生产日期
					jsonObject.put("PowerType",type1);//动力类型
					jsonObject.put("PowerTypeName",mTextView_006.getText().toString());//动力类型名称
					jsonObject.put("RatedPower",mEditText_007.getText().toString());//额定功率
					jsonObject.put("AirCapacity",mEditText_006.getText().toString());//排量
					// The fields tied to hidden rows are sent empty for the current type1,
					// mirroring what bindCarInfo shows.
					if(type1 == 8){
						jsonObject.put("EngineModel",mEditText_011.getText().toString());//发动机型号
						jsonObject.put("djModel",mEditText_0003.getText().toString());
						jsonObject.put("ryPower",mEditText_0001.getText().toString());
						jsonObject.put("djPower",mEditText_0002.getText().toString());
						jsonObject.put("ryLJ",mEditText_012.getText().toString());
						jsonObject.put("djLJ",mEditText_0004.getText().toString());
					}else if(type1 == 9){
						jsonObject.put("EngineModel","");//发动机型号
						jsonObject.put("djModel",mEditText_0003.getText().toString());
						jsonObject.put("ryPower","");
						jsonObject.put("djPower",mEditText_0002.getText().toString());
						jsonObject.put("ryLJ","");
						jsonObject.put("djLJ",mEditText_0004.getText().toString());
					}else{
						jsonObject.put("EngineModel",mEditText_011.getText().toString());//发动机型号
						jsonObject.put("djModel","");
						jsonObject.put("ryPower",mEditText_0001.getText().toString());
						jsonObject.put("djPower","");
						jsonObject.put("ryLJ",mEditText_012.getText().toString());
						jsonObject.put("djLJ","");
					}
					// JSONObject.put replaces an existing key, so the later puts of RatedPower and
					// EngineModel decide the values sent; TopLJ always carries mEditText_012.
					jsonObject.put("RatedPower",mEditText_007.getText().toString());//额定功率
					jsonObject.put("TopLJ",mEditText_012.getText().toString());
					
					jsonObject.put("ChageSpeedType",type4);//变速类型
					jsonObject.put("ChageSpeedTypeName",mTextView_009.getText().toString());//变速类型名称
					jsonObject.put("DriverType",type2);//驱动形式
					jsonObject.put("DriverTypeName",mTextView_016.getText().toString());//驱动形式名称
					jsonObject.put("BearDistance","");
					jsonObject.put("SeatNum","");//座位数
					
					jsonObject.put("EnvironmentStd",type3);//环保标准
					jsonObject.put("EnvironmentStdName",mTextView_017.getText().toString());//环保标准名称
					jsonObject.put("TheoryYH",mEditText_013.getText().toString());//理论油耗
					jsonObject.put("AudioPwd",mEditText_016.getText().toString());  //音响密码
					jsonObject.put("KeyPwd",mEditText_017.getText().toString());  //车钥匙密码
					jsonObject.put("Remark","");  //备注
					
					jsonObject.put("PicUrl", pic_url01);//爱车图片
					jsonObject.put("CarContract", pic_url02);//购车合同
					jsonObject.put("DriverCard", pic_url03);//行车证
					jsonObject.put("PropertyCard", pic_url04);//房产证
					jsonObject.put("Nameplate", pic_url05);//车牌图片
					System.out.println("----------ids---------ids="+ids);
					System.out.println("-----------names--------names="+names);
					// ids and names are split into five parts each and sent as Cmb, Brand, Seq,
					// Model and Version id and name pairs; fewer than five parts throws and ends
					// in the save-failed prompt. An empty or all-zero ids string sends "0" ids and
					// empty names.
					if (!ids.equals("")&&!ids.equals("0,0,0,0,0")) {
						String[] str_id = ids.split(",");
						String[] str_name = names.split(",");
						jsonObject.put("CmbId", str_id[0]);
						jsonObject.put("CmbName", str_name[0]);
						jsonObject.put("BrandId", str_id[1]);
						jsonObject.put("BrandName", str_name[1]);
						jsonObject.put("SeqId", str_id[2]);
						jsonObject.put("SeqName", str_name[2]);
						jsonObject.put("ModelId", str_id[3]);
						jsonObject.put("ModelName", str_name[3]);
						jsonObject.put("VersionId", str_id[4]);
						jsonObject.put("VersionName", str_name[4]);
					}else {
						jsonObject.put("CmbId", "0");
						jsonObject.put("CmbName", "");
						jsonObject.put("BrandId", "0");
						jsonObject.put("BrandName", "");
						jsonObject.put("SeqId", "0");
						jsonObject.put("SeqName", "");
						jsonObject.put("ModelId", "0");
						jsonObject.put("ModelName", "");
						jsonObject.put("VersionId", "0");
						jsonObject.put("VersionName", "");
					}
					System.out.println("-------------------VersionId="+ids);
					// Outer request envelope with request id, user id, token and the car_info
					// object; SaveCarUploadImage sends it as the form_main part.
					mJSONObject = new JSONObject();
					mJSONObject.put("request_id", "car_update");
					mJSONObject.put("userId",UserId);
					mJSONObject.put("mobileType", "3");
					mJSONObject.put("token", token);
					mJSONObject.put("car_info", jsonObject);
					AddCar();
				} catch (Exception e) {
					e.printStackTrace();
					mPromptMessage.CloseLoadingRelativeLayout();
					mPromptMessage.ErrorPrompt("保存失败");
				}
			}
			break;
		case R.id.mTextView_010:	// 生产日期
			String[] date1;
			// An empty field starts the picker from Basic.date() split on "-"; otherwise from the
			// shown year-month value, whose first two parts become year and month.
			if (mTextView_010.getText().toString().equals("")) {
				date1 =Basic.date().split("-");
			}else {
				date1 =mTextView_010.getText().toString().split("-");
			}
			DatePickerDialog mChangeBirthDialog1 =new DatePickerDialog(CarAlterActivity.this);
			// This picker always opens on day 1, since the field stores only year and month.
			mChangeBirthDialog1.setDate(Integer.parseInt(date1[0]), (Integer.parseInt(date1[1])),1);// 给对话框设置时间
			mChangeBirthDialog1.setDialogMode(1);	// 选择模式显示
	        mChangeBirthDialog1.show();
	        mChangeBirthDialog1.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
				@Override
				public void onClick(String year, String month, String day) {
					// Pads single-digit parts: month "3" becomes "03", so the field keeps the
					// fixed year-month layout that bindCarInfo and this handler rely on.
					if (month.length()==1) {
						month = "0"+month;
					}
					if (day.length()==1) {
						day = "0"+day;
					}
					mTextView_010.setText(year+"-"+month);
				}
			});
			break;
		case R.id.mTextView_012:	// 选择上牌日期
			String[] date2;
			if (mTextView_012.getText().toString().equals("")) {
				date2 =Basic.date().split("-");
			}else {
				date2 =mTextView_012.getText().toString().split("-");
			}
			DatePickerDialog mChangeBirthDialog = new DatePickerDialog(CarAlterActivity.this);
			// Plate date needs three parts; a value without a day makes date2[2] throw.
			mChangeBirthDialog.setDate(Integer.parseInt(date2[0]), (Integer.parseInt(date2[1])),(Integer.parseInt(date2[2])));// 给对话框设置时间
			mChangeBirthDialog.setDialogMode(1);	// 选择模式显示
	        mChangeBirthDialog.show();
	        mChangeBirthDialog.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
				@Override
				public void onClick(String year, String month, String day) {
					if (month.length()==1) {
						month = "0"+month;
					}
					if (day.length()==1) {
						day = "0"+day;
					}
					// Stored as year-month-day with two-digit month and day.
					mTextView_012.setText(year+"-"+month+"-"+day);
				}
			});
			break;
		default:
			break;
		}
	}

	private String pic_url01= "",pic_url02= "",pic_url03= "",pic_url04= "",pic_url05= "";
	/**
	 * 后台保存车辆信息
	 */
	private void AddCar(){
		// Uploads on a background thread and passes the reply string to MyHandler as message 1;
		// nothing starts while another worker is still pending.
		if (thread==null) {
			thread = new Thread(new Runnable(){
				public void run(){
					String result = SaveCarUploadImage();//修改车辆
					System.out.println("-----result"+result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
			}});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/**
	 * Posts mJSONObject and the five _list collections as multipart form data and returns the
	 * trimmed reply body, or "" if any step throws.
	 */
	private String SaveCarUploadImage() {
		String result = "";
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		BufferedReader in = null;
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			// Parts are separated by "--" plus this boundary and CRLF, and the body ends with the
			// boundary followed by "--", as multipart/form-data requires.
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
			con.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;boundary=" + boundary);
			ds = new DataOutputStream(con.getOutputStream());
			/* JSON文件参数section */
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition:form-data; name=\"form_main\"" + end);
			ds.writeBytes(end);
			// The JSON part is encoded as UTF-8 bytes, so non-ASCII names reach the server intact.
			ds.write(String.valueOf(mJSONObject).getBytes("UTF-8"));
			ds.writeBytes(end);
			/* JPG图片参数section */
			
			// 汽车
			if (_list1 != null && _list1.size() >= 1) {
				// Part names are numbered from 1 per category and advance only for non-null files,
				// e.g. two files give PicUrl_1 and PicUrl_2.
				int i =1;
				for (File file : _list1) {
					if (file != null) {	
						//写入字节数据
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						int length = -1;
						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; name=\"" + "PicUrl_" + i + "\";filename=\"a.jpg\"" + end);
						ds.writeBytes(end);
						// Copies the file in 1024-byte chunks, then ends the part with CRLF; the
						// finally closes the file even if the write fails.
						FileInputStream fStream = new FileInputStream(file);
						try {
							while ((length = fStream.read(buffer)) != -1) {
								ds.write(buffer, 0, length);
							}
							ds.writeBytes(end);
						} finally {
							fStream.close();
						}
						i++;
					}
				}
			}
				
			// 购车合同
			if (_list2 != null && _list2.size() >=1) {
				int i =1;
				for (File file : _list2) {
					if (file != null) {	
						//写入字节数据
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						int length = -1;
						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; name=\"" + "CarContract_" + i +"\";filename=\"a.jpg\"" + end);
						ds.writeBytes(end);
						FileInputStream fStream = new FileInputStream(file);
						try {
							while ((length = fStream.read(buffer)) != -1) {
								ds.write(buffer, 0, length);
							}
							ds.writeBytes(end);
						} finally {
							fStream.close();
						}
						i++;
					}
				}
			}
			
			//行车证
			if (_list3!= null && _list3.size() >=1) {
				int i =1;
				for (File file : _list3) {
					if (file != null) {	
						//写入字节数据
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						int length = -1;
						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; name=\"" + "DriverCard_" + i + "\";filename=\"a.jpg\"" + end);
						ds.writeBytes(end);
						FileInputStream fStream = new FileInputStream(file);
						try {
							while ((length = fStream.read(buffer)) != -1) {
								ds.write(buffer, 0, length);
							}
							ds.writeBytes(end);
						} finally {
							fStream.close();
						}
						i++;
					}
				}
			}
			//房产证
			if (_list4 != null && _list4.size() >=1) {
				int i =1;
				for (File file : _list4) {
					if (file != null) {	
						//写入字节数据
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						int length = -1;
						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; name=\"" + "PropertyCard_" + i + "\";filename=\"a.jpg\"" + end);
						ds.writeBytes(end);
						FileInputStream fStream = new FileInputStream(file);
						try {
							while ((length = fStream.read(buffer)) != -1) {
								ds.write(buffer, 0, length);
							}
							ds.writeBytes(end);
						} finally {
							fStream.close();
						}
						i++;
					}
				}
			}
			//车牌
			if (_list5 != null && _list5.size() >=1) {
				int i =1;
				for (File file : _list5) {
					if (file != null) {	
						//写入字节数据
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						int length = -1;
						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; name=\"" + "Nameplate_" + i + "\";filename=\"a.jpg\"" + end);
						ds.writeBytes(end);
						FileInputStream fStream = new FileInputStream(file);
						try {
							while ((length = fStream.read(buffer)) != -1) {
								ds.write(buffer, 0, length);
							}
							ds.writeBytes(end);
						} finally {
							fStream.close();
						}
						i++;
					}
				}
			}
			// Terminating boundary; closing the stream completes the request body before the reply
			// is read.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			/* close streams */	
			ds.flush();
			ds.close();
			// Reads the reply as UTF-8 one character at a time until end of stream.
			InputStream is = con.getInputStream();
			/*建立一个BufferedReader的对象*/
			in = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			/*创建一个StringBuffer对象用于保存从服务器得到的数据*/
			StringBuffer b = new StringBuffer();
			/*一次循环读取一个字符，读到流末尾时返回-1*/
			while(true){
				int ch = in.read();
				if(ch==-1){
					break;
				}else{
					b.append((char) ch);
				}	
			}
			result = b.toString().trim();
			Log.i("mlog","修改车辆result："+result);
		} catch (Exception e){
			Log.i("mlog", "上傳异常："+e.getMessage());
		} finally {
			DataBase.closeQuietly(in);
			DataBase.closeQuietly(ds);
			if (con != null) {
				con.disconnect();
			}
		}
		// An empty result makes MyHandler's JSON parse fail, which shows the save-failed prompt.
		return result;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("mlog", "resultCode:"+resultCode);
		// Handles picker returns first; only request 100 with data is processed, any other case
		// shows the no-data prompt.
		if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {	// 多选返回
			if (data!=null&&requestCode == 100) {
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
				if (images != null && images.size()>0) {
					switch (pic) {
					case 0:
						// The returned selection replaces the category's local list, because the
						// picker was preset with it.
						mItem1.clear();
						mItem1.addAll(images);
						mAddImageLinearLayout_LoveCar.removeAllViews();
						// Rebuilds the strip with server images first and local images after, the
						// order the delete handlers use to map a row back to str_listN or mItemN.
						for(int i = 0;i<str_list1.size();i++){
							AddImage("http://api.carservice.example/"+str_list1.get(i));
						}
						for(int i = 0;i<mItem1.size();i++){
							AddImage(mItem1.get(i).path);
						}
						break;
					case 1:
						mItem2.clear();
						mItem2.addAll(images);
						mAddImageLinearLayout_BuyCar.removeAllViews();
						for(int i = 0;i<str_list2.size();i++){
							AddImage("http://api.carservice.example/"+str_list2.get(i));
						}
						for(int i = 0;i<mItem2.size();i++){
							AddImage(mItem2.get(i).path);
						}
						break;
					case 2:
						mItem3.clear();
						mItem3.addAll(images);
						mAddImageLinearLayout_DriverCar.removeAllViews();
						for(int i = 0;i<str_list3.size();i++){
							AddImage("http://api.carservice.example/"+str_list3.get(i));
						}
						for(int i = 0;i<mItem3.size();i++){
							AddImage(mItem3.get(i).path);
						}
						break;
					case 3:
						mItem4.clear();
						mItem4.addAll(images);
						mAddImageLinearLayout_House.removeAllViews();
						for(int i = 0;i<str_list4.size();i++){
							AddImage("http://api.carservice.example/"+str_list4.get(i));
						}
						for(int i = 0;i<mItem4.size();i++){
							AddImage(mItem4.get(i).path);
						}
						break;
					case 4:
						mItem5.clear();
						mItem5.addAll(images);
						mAddImageLinearLayout_CarCard.removeAllViews();
						for(int i = 0;i<str_list5.size();i++){
							AddImage("http://api.carservice.example/"+str_list5.get(i));
						}
						for(int i = 0;i<mItem5.size();i++){
							AddImage(mItem5.get(i).path);
						}
						break;
					default:
						break;
					}
				}
			}else {
				mPromptMessage.PromptTextView("没有数据");
			}
		}
		// Routes chooser and editor returns by resultCode, which equals the "state" sent in
		// onClick.
		if (data!=null) {
			Log.i("mlog", "resultCode:"+resultCode);
			switch (resultCode) {
			case 1:// 车牌号码
				mTextView_001.setText(data.getStringExtra("value"));
				break;
			case 3:	// 车架号
				mTextView_003.setText(data.getStringExtra("value"));
				break;
			case 4:	// 整车型号
				mTextView_004.setText(data.getStringExtra("value"));
				break;
			case 6:	// 动力类型
				mTextView_006.setText(data.getStringExtra("value"));
				// A missing "type" extra gives -1, which falls to the default row layout below.
				type1 = data.getIntExtra("type", -1);
				if(type1 == 8){
					mPw_relative07.setVisibility(View.VISIBLE);
					mPw_relative05.setVisibility(View.VISIBLE);
					mPw_relative02.setVisibility(View.VISIBLE);
					mPw_relative03.setVisibility(View.VISIBLE);
					mPw_relative08.setVisibility(View.VISIBLE);
					mPw_relative06.setVisibility(View.VISIBLE);
				}else if(type1 == 9){
					mPw_relative05.setVisibility(View.VISIBLE);
					mPw_relative03.setVisibility(View.VISIBLE);
					mPw_relative06.setVisibility(View.VISIBLE);
					mPw_relative07.setVisibility(View.GONE);
					mPw_relative02.setVisibility(View.GONE);
					mPw_relative08.setVisibility(View.GONE);
				}else{
					mPw_relative07.setVisibility(View.VISIBLE);
					mPw_relative02.setVisibility(View.VISIBLE);
					mPw_relative08.setVisibility(View.VISIBLE);
					mPw_relative05.setVisibility(View.GONE);
					mPw_relative03.setVisibility(View.GONE);
					mPw_relative06.setVisibility(View.GONE);
				}
				break;
			case 7:	// 额定功率
				mTextView_007.setText(data.getStringExtra("value"));
				break;
			case 9:	// 变速类型
				mTextView_009.setText(data.getStringExtra("value"));
				// type4, type2 and type3 take the returned code for the save, with -1 when the
				// extra is missing.
				type4 = data.getIntExtra("type", -1);
				break;
			case 10:	// 生产日期
				mTextView_010.setText(data.getStringExtra("birthday"));
				break;
			case 12:	// 上牌日期
				mTextView_012.setText(data.getStringExtra("birthday"));
				break;
			case 13:	// 理论油耗
				mTextView_013.setText(data.getStringExtra("value"));
				break;
			case 14:
				mTextView_014.setText(data.getStringExtra("value"));
				break;
			case 15:
				mTextView_015.setText(data.getStringExtra("value"));
				break;
			case 16:	// 驱动形式
				mTextView_016.setText(data.getStringExtra("value"));
				type2 = data.getIntExtra("type", -1);
				break;
			case 17:	// 环保标准
				mTextView_017.setText(data.getStringExtra("value"));
				type3 = data.getIntExtra("type", -1);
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

	/**
	 * Adds one editable thumbnail to the strip selected by pic, with a delete button tagged by
	 * that category.
	 */
	@SuppressLint("NewApi")
	private void AddImage(String path) {
		LayoutInflater inflater = LayoutInflater.from(CarAlterActivity.this);
		final View view = inflater.inflate(R.layout.photo_item_one, new LinearLayout(CarAlterActivity.this), false);
		ImageView imageView_01 = (ImageView) view.findViewById(R.id.mImageView_01);
		final ImageView deleteView_01 = (ImageView) view.findViewById(R.id.mDelImageView_01);
		//加载
		Glide.with(getApplicationContext()).load(path).into(imageView_01);
		deleteView_01.setVisibility(View.VISIBLE);
		// The tag records the category when the row is built, since pic may change before the
		// delete button is tapped.
		if (pic==0) {deleteView_01.setTag(0);}else if(pic==1){deleteView_01.setTag(1);}else if(pic==2){deleteView_01.setTag(2);}else if(pic==3){deleteView_01.setTag(3);}else if(pic==4){deleteView_01.setTag(4);}
		deleteView_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Removes the row, then maps its index to the data: with 2 server images and 1
				// local, tapping index 2 fails 3 <= 2 and removes mItem1 at index 0.
				if ((Integer) deleteView_01.getTag() == 0) {
					for (int i = 0;i<mAddImageLinearLayout_LoveCar.getChildCount();i++){
						if (mAddImageLinearLayout_LoveCar.getChildAt(i)==view) {
							mAddImageLinearLayout_LoveCar.removeViewAt(i);
							if (i+1<=str_list1.size()) {
								str_list1.remove(i);	
							}else {
								mItem1.remove(i-str_list1.size());
							}
						}
					}
				}else if ((Integer) deleteView_01.getTag() == 1) {
					for (int i = 0;i<mAddImageLinearLayout_BuyCar.getChildCount();i++){
						if (mAddImageLinearLayout_BuyCar.getChildAt(i)==view) {
							mAddImageLinearLayout_BuyCar.removeViewAt(i);
							if (i+1<=str_list2.size()) {
								str_list2.remove(i);	
							}else {
								mItem2.remove(i-str_list2.size());
							}
						}
					}
				}else if ((Integer) deleteView_01.getTag() == 2) {
					for (int i = 0;i<mAddImageLinearLayout_DriverCar.getChildCount();i++){
						if (mAddImageLinearLayout_DriverCar.getChildAt(i)==view) {
							mAddImageLinearLayout_DriverCar.removeViewAt(i);
							if (i+1<=str_list3.size()) {
								str_list3.remove(i);	
							}else {
								mItem3.remove(i-str_list3.size());
							}
						}
					}
				}else if ((Integer) deleteView_01.getTag() == 3) {
					for (int i = 0;i<mAddImageLinearLayout_House.getChildCount();i++){
						if (mAddImageLinearLayout_House.getChildAt(i)==view) {
							mAddImageLinearLayout_House.removeViewAt(i);
							if (i+1<=str_list4.size()) {
								str_list4.remove(i);	
							}else {
								mItem4.remove(i-str_list4.size());
							}
						}
					}
				}else if ((Integer) deleteView_01.getTag() == 4) {
					for (int i = 0;i<mAddImageLinearLayout_CarCard.getChildCount();i++){
						if (mAddImageLinearLayout_CarCard.getChildAt(i)==view) {
							mAddImageLinearLayout_CarCard.removeViewAt(i);
							if (i+1<=str_list5.size()) {
								str_list5.remove(i);	
							}else {
								mItem5.remove(i-str_list5.size());
							}
						}
					}
				}
			}
		});
		// Any pic outside 0 to 4 leaves the row unattached.
		if (pic==0) {
			mAddImageLinearLayout_LoveCar.addView(view);
		}else if (pic==1) {
			mAddImageLinearLayout_BuyCar.addView(view);
		}else if (pic==2) {
			mAddImageLinearLayout_DriverCar.addView(view);
		}else if (pic==3) {
			mAddImageLinearLayout_House.addView(view);
		}else if (pic==4) {
			mAddImageLinearLayout_CarCard.addView(view);
		}
	}
	
	
	/**
	 * Sets up the bar with a back icon, a right text that toggles edit mode, and the title.
	 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);	// 左
		mCustomNavigation.setRightTextView("修改", Color.WHITE, 14, 0);
		mCustomNavigation.setCustomNavTitleTextView("车辆信息",Color.WHITE, 16);// title
	}
	
	@Override
	public void mLeftImageViewClick() {
		// Back icon closes the screen.
		CarAlterActivity.this.finish();
	}
	
	@Override
	public void mRightImageViewClick() {

	}
	
	/**
	 * The right label's text decides the direction: the edit label enables inputs, shows delete
	 * buttons and the save button; the other label restores read-only mode and rebinds from the
	 * loaded data.
	 */
	@Override
	public void mRightTextView() {
		if (mCustomNavigation.getmRightTextView().getText().equals("修改")) {
			mCustomNavigation.setRightTextView("预览", Color.WHITE, 14, 0);
			for(int i=0;i<edit.length;i++){
				((EditText) findViewById(edit[i])).setEnabled(true);
				((EditText) findViewById(edit[i])).setHintTextColor(Color.parseColor("#999999"));
			}
			mTextView_005.setEnabled(true);
			mTextView_005.setHintTextColor(Color.parseColor("#999999"));
			mTextView_006.setEnabled(true);
			mTextView_006.setHintTextColor(Color.parseColor("#999999"));
			mTextView_009.setEnabled(true);
			mTextView_009.setHintTextColor(Color.parseColor("#999999"));
			mTextView_010.setEnabled(true);
			mTextView_010.setHintTextColor(Color.parseColor("#999999"));
			mTextView_011.setEnabled(true);
			mTextView_011.setHintTextColor(Color.parseColor("#999999"));
			mTextView_012.setEnabled(true);
			mTextView_012.setHintTextColor(Color.parseColor("#999999"));
			mTextView_016.setEnabled(true);
			mTextView_016.setHintTextColor(Color.parseColor("#999999"));
			mTextView_017.setEnabled(true);
			mTextView_017.setHintTextColor(Color.parseColor("#999999"));
			mTextView_020.setEnabled(true);
			mTextView_020.setHintTextColor(Color.parseColor("#999999"));
			mTextView_021.setEnabled(true);
			mTextView_021.setHintTextColor(Color.parseColor("#999999"));
			mTextView_022.setEnabled(true);
			mTextView_022.setHintTextColor(Color.parseColor("#999999"));
			mTextView_0001.setEnabled(true);
			mTextView_0001.setHintTextColor(Color.parseColor("#999999"));
			// Swaps the read-only strips for versions with delete buttons, built from the server
			// image lists.
			bitmapImage01();
			mAddButton.setVisibility(View.VISIBLE);
		}else {
			mCustomNavigation.setRightTextView("修改", Color.WHITE, 14, 0);
			for(int i=0;i<edit.length;i++){
				((EditText) findViewById(edit[i])).setEnabled(false);
				((EditText) findViewById(edit[i])).setHintTextColor(Color.parseColor("#ffffff"));
			}
			mTextView_005.setEnabled(false);
			mTextView_005.setHintTextColor(Color.parseColor("#ffffff"));
			mTextView_006.setEnabled(false);
			mTextView_006.setHintTextColor(Color.parseColor("#ffffff"));
			mTextView_009.setEnabled(false);
			mTextView_009.setHintTextColor(Color.parseColor("#ffffff"));
			mTextView_010.setEnabled(false);
			mTextView_010.setHintTextColor(Color.parseColor("#ffffff"));
			mTextView_011.setEnabled(false);
			mTextView_011.setHintTextColor(Color.parseColor("#ffffff"));
			mTextView_012.setEnabled(false);
			mTextView_012.setHintTextColor(Color.parseColor("#ffffff"));
			mTextView_016.setEnabled(false);
			mTextView_016.setHintTextColor(Color.parseColor("#ffffff"));
			mTextView_017.setEnabled(false);
			mTextView_017.setHintTextColor(Color.parseColor("#ffffff"));
			mTextView_020.setEnabled(false);
			mTextView_020.setHintTextColor(Color.parseColor("#ffffff"));
			mTextView_021.setEnabled(false);
			mTextView_021.setHintTextColor(Color.parseColor("#ffffff"));
			mTextView_022.setEnabled(false);
			mTextView_022.setHintTextColor(Color.parseColor("#ffffff"));
			mTextView_0001.setEnabled(false);
			mTextView_0001.setHintTextColor(Color.parseColor("#ffffff"));
			// Clearing the strips and all ten lists before bindCarInfo matters: bindCarInfo
			// appends, so without the clears every image would appear twice and discarded edits
			// would survive.
			bitmapImage02();
			mAddImageLinearLayout_LoveCar.removeAllViews();
			mAddImageLinearLayout_BuyCar.removeAllViews();
			mAddImageLinearLayout_DriverCar.removeAllViews();
			mAddImageLinearLayout_House.removeAllViews();
			mAddImageLinearLayout_CarCard.removeAllViews();
			mItem1.clear();
			mItem2.clear();
			mItem3.clear();
			mItem4.clear();
			mItem5.clear();
			str_list1.clear();
			str_list2.clear();
			str_list3.clear();
			str_list4.clear();
			str_list5.clear();
			bindCarInfo();
			mAddButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds each category strip from its server names with delete buttons visible; a category
	 * with no server images is left as it is.
	 */
	private void bitmapImage01() {
		if (str_list1 != null && str_list1.size() > 0) {
			mAddImageLinearLayout_LoveCar.removeAllViews();
			for (int j = 0; j < str_list1.size(); j++) {
				final View vv = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one,new LinearLayout(getBaseContext()), false);
				ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
				final ImageView deleteView_01 = (ImageView) vv.findViewById(R.id.mDelImageView_01);

				Glide.with(getApplicationContext()).load("http://api.carservice.example/" + str_list1.get(j)).into(imageView_01);
				deleteView_01.setVisibility(View.VISIBLE);
				deleteView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < mAddImageLinearLayout_LoveCar.getChildCount(); i++) {
							if (mAddImageLinearLayout_LoveCar.getChildAt(i) == vv) {
								mAddImageLinearLayout_LoveCar.removeViewAt(i);
								// Only server images exist in these strips when they are built, so
								// the mItemN branch is reached only after local rows were
								// appended.
								if (i + 1 <= str_list1.size()) {
									str_list1.remove(i);
								} else {
									mItem1.remove(i - str_list1.size());
								}
							}
						}
					}
				});

				mAddImageLinearLayout_LoveCar.addView(vv);
			}
		}
	if (str_list2 != null && str_list2.size() > 0) {
		mAddImageLinearLayout_BuyCar.removeAllViews();
		for (int j = 0; j < str_list2.size(); j++) {
			final View vv = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one, new LinearLayout(getBaseContext()), false);
			ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
			final ImageView deleteView_01 = (ImageView) vv.findViewById(R.id.mDelImageView_01);
		
			Glide.with(getApplicationContext()).load("http://api.carservice.example/"+str_list2.get(j)).into(imageView_01);
			deleteView_01.setVisibility(View.VISIBLE);
			deleteView_01.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0;i<mAddImageLinearLayout_BuyCar.getChildCount();i++){
						if (mAddImageLinearLayout_BuyCar.getChildAt(i)==vv) {
							mAddImageLinearLayout_BuyCar.removeViewAt(i);
							if (i+1<=str_list2.size()) {
								str_list2.remove(i);	
							}else {
								mItem2.remove(i-str_list2.size());
							}
						}
					}
				}
			});		
			mAddImageLinearLayout_BuyCar.addView(vv);
		}
	}
		if (str_list3 != null && str_list3.size() > 0) {
			mAddImageLinearLayout_DriverCar.removeAllViews();
			for (int j = 0; j < str_list3.size(); j++) {
				final View vv = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one, new LinearLayout(getBaseContext()), false);
				ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
				final ImageView deleteView_01 = (ImageView) vv.findViewById(R.id.mDelImageView_01);
				
				Glide.with(getApplicationContext()).load("http://api.carservice.example/"+str_list3.get(j)).into(imageView_01);
				deleteView_01.setVisibility(View.VISIBLE);
				deleteView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0;i<mAddImageLinearLayout_DriverCar.getChildCount();i++){
							if (mAddImageLinearLayout_DriverCar.getChildAt(i)==vv) {
								mAddImageLinearLayout_DriverCar.removeViewAt(i);
								if (i+1<=str_list3.size()) {
									str_list3.remove(i);	
								}else {
									mItem3.remove(i-str_list3.size());
								}
							}
						}	
					}
				});				
				mAddImageLinearLayout_DriverCar.addView(vv);
			}
		}
		if (str_list4 != null && str_list4.size() > 0) {
			mAddImageLinearLayout_House.removeAllViews();
			for (int j = 0; j < str_list4.size(); j++) {
				final View vv = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one, new LinearLayout(getBaseContext()), false);
				ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
				final ImageView deleteView_01 = (ImageView) vv.findViewById(R.id.mDelImageView_01);
				
				Glide.with(getApplicationContext()).load("http://api.carservice.example/"+str_list4.get(j)).into(imageView_01);
				deleteView_01.setVisibility(View.VISIBLE);
				deleteView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0;i<mAddImageLinearLayout_House.getChildCount();i++){
							if (mAddImageLinearLayout_House.getChildAt(i)==vv) {
								mAddImageLinearLayout_House.removeViewAt(i);
								if (i+1<=str_list4.size()) {
									str_list4.remove(i);	
								}else {
									mItem4.remove(i-str_list4.size());
								}
							}
						}	
					}
				});	
				mAddImageLinearLayout_House.addView(vv);
			}
		}
			
		if (str_list5 != null && str_list5.size() > 0) {
			mAddImageLinearLayout_CarCard.removeAllViews();
			for (int j = 0; j < str_list5.size(); j++) {
				final View vv = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one, new LinearLayout(getBaseContext()), false);
				ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
				final ImageView deleteView_01 = (ImageView) vv.findViewById(R.id.mDelImageView_01);
				Glide.with(getApplicationContext()).load("http://api.carservice.example/"+str_list5.get(j)).into(imageView_01);
				deleteView_01.setVisibility(View.VISIBLE);
				deleteView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0;i<mAddImageLinearLayout_CarCard.getChildCount();i++){
							if (mAddImageLinearLayout_CarCard.getChildAt(i)==vv) {
								mAddImageLinearLayout_CarCard.removeViewAt(i);
								if (i+1<=str_list5.size()) {
									str_list5.remove(i);	
								}else {
									mItem5.remove(i-str_list5.size());
								}
							}
						}
					}
				});		
				mAddImageLinearLayout_CarCard.addView(vv);
			}
		}
	}

	/**
	 * Rebuilds each non-empty strip from server names in read-only form, delete buttons hidden and
	 * taps opening the viewer at the row's index.
	 */
	private void bitmapImage02() {
		if (str_list1 != null && str_list1.size() > 0) {
			mAddImageLinearLayout_LoveCar.removeAllViews();
			for (int j = 0; j < str_list1.size(); j++) {
				final View vv = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one,new LinearLayout(getBaseContext()), false);
				ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
				final ImageView deleteView_01 = (ImageView) vv.findViewById(R.id.mDelImageView_01);
		
				Glide.with(getApplicationContext()).load("http://api.carservice.example/" + str_list1.get(j)).into(imageView_01);
				deleteView_01.setVisibility(View.GONE);
				imageView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0;i<mAddImageLinearLayout_LoveCar.getChildCount();i++){
							if (mAddImageLinearLayout_LoveCar.getChildAt(i)==vv) {
								k = i;
								Intent intent = new Intent(getBaseContext(), ViewPagerActivity.class);
								intent.putExtra("pic", str_url01);
								intent.putExtra("pic_url", "http://api.carservice.example/");
								intent.putExtra("num", i);
								startActivity(intent);
							}
						}
					}
				});
				mAddImageLinearLayout_LoveCar.addView(vv);
			}
		}
	if (str_list2 != null && str_list2.size() > 0) {
		mAddImageLinearLayout_BuyCar.removeAllViews();
		for (int j = 0; j < str_list2.size(); j++) {
			final View vv = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one, new LinearLayout(getBaseContext()), false);
			ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
			final ImageView deleteView_01 = (ImageView) vv.findViewById(R.id.mDelImageView_01);
			
			Glide.with(getApplicationContext()).load("http://api.carservice.example/"+str_list2.get(j)).into(imageView_01);
			deleteView_01.setVisibility(View.GONE);
			imageView_01.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0;i<mAddImageLinearLayout_BuyCar.getChildCount();i++){
						if (mAddImageLinearLayout_BuyCar.getChildAt(i)==vv) {
							k = i;
							Intent intent = new Intent(getBaseContext(), ViewPagerActivity.class);
							intent.putExtra("pic", str_url02);
							intent.putExtra("pic_url", "http://api.carservice.example/");
							intent.putExtra("num", i);
							startActivity(intent);
						}
					}
				}
			});
			mAddImageLinearLayout_BuyCar.addView(vv);
		}
	}
		if (str_list3 != null && str_list3.size() > 0) {
			mAddImageLinearLayout_DriverCar.removeAllViews();
			for (int j = 0; j < str_list3.size(); j++) {
				final View vv = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one, new LinearLayout(getBaseContext()), false);
				ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
				final ImageView deleteView_01 = (ImageView) vv.findViewById(R.id.mDelImageView_01);
				
				Glide.with(getApplicationContext()).load("http://api.carservice.example/"+str_list3.get(j)).into(imageView_01);
				deleteView_01.setVisibility(View.GONE);
				imageView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0;i<mAddImageLinearLayout_DriverCar.getChildCount();i++){
							if (mAddImageLinearLayout_DriverCar.getChildAt(i)==vv) {
								k = i;
								Intent intent = new Intent(getBaseContext(), ViewPagerActivity.class);
								intent.putExtra("pic", str_url03);
								intent.putExtra("pic_url", "http://api.carservice.example/");
								intent.putExtra("num", i);
								startActivity(intent);
							}
						}
					}
				});
				mAddImageLinearLayout_DriverCar.addView(vv);
			}
		}
		if (str_list4 != null && str_list4.size() > 0) {
			mAddImageLinearLayout_House.removeAllViews();
			for (int j = 0; j < str_list4.size(); j++) {
				final View vv = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one, new LinearLayout(getBaseContext()), false);
				ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
				final ImageView deleteView_01 = (ImageView) vv.findViewById(R.id.mDelImageView_01);
				
				Glide.with(getApplicationContext()).load("http://api.carservice.example/"+str_list4.get(j)).into(imageView_01);
				deleteView_01.setVisibility(View.GONE);
				imageView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0;i<mAddImageLinearLayout_House.getChildCount();i++){
							if (mAddImageLinearLayout_House.getChildAt(i)==vv) {
								k = i;
								Intent intent = new Intent(getBaseContext(), ViewPagerActivity.class);
								intent.putExtra("pic", str_url04);
								intent.putExtra("pic_url", "http://api.carservice.example/");
								intent.putExtra("num", i);
								startActivity(intent);
							}
						}
					}
				});		
				mAddImageLinearLayout_House.addView(vv);
			}
		}
			
		if (str_list5 != null && str_list5.size() > 0) {
			mAddImageLinearLayout_CarCard.removeAllViews();
			for (int j = 0; j < str_list5.size(); j++) {
				final View vv = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item_one, new LinearLayout(getBaseContext()), false);
				ImageView imageView_01 = (ImageView) vv.findViewById(R.id.mImageView_01);
				final ImageView deleteView_01 = (ImageView) vv.findViewById(R.id.mDelImageView_01);
				Glide.with(getApplicationContext()).load("http://api.carservice.example/"+str_list5.get(j)).into(imageView_01);
				deleteView_01.setVisibility(View.GONE);
				imageView_01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0;i<mAddImageLinearLayout_CarCard.getChildCount();i++){
							if (mAddImageLinearLayout_CarCard.getChildAt(i)==vv) {
								k = i;
								Intent intent = new Intent(getBaseContext(), ViewPagerActivity.class);
								intent.putExtra("pic", str_url05);
								intent.putExtra("pic_url", "http://api.carservice.example/");
								intent.putExtra("num", i);
								startActivity(intent);
							}
						}
					}
				});				
				mAddImageLinearLayout_CarCard.addView(vv);
			}
		}
	}

	/**
	 * Main-thread receiver for the worker results; a weak reference keeps the pending messages
	 * from holding the activity alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<CarAlterActivity> mActivity;
		public MyHandler(CarAlterActivity activity) {
			mActivity = new WeakReference<CarAlterActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final CarAlterActivity activity = mActivity.get();
			// Every message closes the loading prompt and frees the worker slot before its own
			// handling.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0: 	// 查询车辆信息
				// Message 0 comes from initLoadData once the detail text is in str.
				activity.carDetial();
				break;
			case 1: 
				try {
					// Message 1 carries the upload reply; response_msg is kept in Basic.msg and
					// shown on any code other than "1" or "2".
					JSONObject jsonObj = new JSONObject(msg.obj.toString());
					Basic.msg = jsonObj.getString("response_msg");
					if (jsonObj.getString("response_id").equals("1")) {
						activity.mPromptMessage.LoadingPrompt(true, "保存完成");
						activity.imagePicker.clear();
						// Shows the done prompt and closes the screen after 1000 ms so the prompt
						// stays visible.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								activity.finish();
							}
						}, 1000);
					}else if (jsonObj.getString("response_id").equals("2")) {//跳转登录
						activity.exit();
					}else {
						activity.mPromptMessage.ErrorPrompt(Basic.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					activity.mPromptMessage.ErrorPrompt("保存失败");
				}
				break;
			case 3:
				// Message 3 carries a two-element ImageView array and hides and disables both only
				// when both are visible.
				ImageView image[] = (ImageView[]) msg.obj;
				if (image[0].getVisibility() == View.VISIBLE && image[1].getVisibility() == View.VISIBLE) {
					image[0].setVisibility(View.INVISIBLE);
					image[0].setEnabled(false);
					image[1].setVisibility(View.INVISIBLE);
					image[1].setEnabled(false);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
