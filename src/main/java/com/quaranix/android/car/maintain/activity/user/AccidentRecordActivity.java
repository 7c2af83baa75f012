/*
 * Screen for recording a vehicle accident: the user picks an accident type on a second screen,
 * picks scene photos with the image picker, and gets the address field pre-filled from one
 * location fix. Save checks that a type and at least one photo are present. It then builds a JSON
 * request, turns each photo path into a file, and uploads both as one multipart POST on a
 * background thread. The thread hands the raw response to MyHandler on the main thread. On success
 * the handler clears picker state, sets result 200 and closes the screen after one second. The
 * selected photos live in two index-aligned lists that the picker result, the delete buttons and
 * the save step all share.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quaranix.android.car.maintain.database.ImagePickerUtils;
import com.quaranix.android.helper.DensityUtils;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加事故记录界面.
 */
public class AccidentRecordActivity extends BasicActivity implements CustomNavigation.ICustomNavigation,View.OnClickListener {
	/**
	 * Static handler that holds only a weak reference to this screen; it receives the upload
	 * result from the worker thread.
	 */
	private MyHandler mHandler = new MyHandler(this);

	//所需控件
	private ImageView mAccident_record_image;
	private LinearLayout mAddLinearLayout_001,mAddImageLinearLayout;
	private EditText mEditText_001;
	private TextView mTextView_001,mTextView_002;
	private Button mSaveButton;
	private LinearLayout mLinearLayout_001,mLinearLayout_002;

	/**
	 * Id of the chosen accident type, set from the type screen's reply; null until then, and Save
	 * refuses to upload while it is null or empty.
	 */
	private String ids_01;

	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private ImagePicker imagePicker;
	/**
	 * File paths of the selected photos; kept at the same indexes as mItem2, so every removal must
	 * touch both lists.
	 */
	private List<String> mpath02 = new ArrayList<>();
	/**
	 * Picker items for the same photos, handed back to the picker as its preselection so reopening
	 * it shows the current choice.
	 */
	private List<ImageItem> mItem2 = new ArrayList<>();
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before the content view is set, which is why it comes ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_accident_record);

		context = getApplicationContext();

		initCustomNavigation();
		initview();
		//声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		//注册监听函数
		mLocationClient.registerLocationListener( myListener );
		// Options are applied before start so the first request already uses them; the listener
		// was registered just above so that first fix is not missed.
		initLocation();
		mLocationClient.start();
	}

	//设置相关参数
	private void initLocation(){
		// Asks for a high-accuracy fix every 1000 ms with address, place description and nearby
		// points, but the listener stops the client after its first callback.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		int span=1000;
		option.setScanSpan(span);//设置发起定位请求的间隔
		option.setIsNeedAddress(true);//需要地址信息
		option.setOpenGps(true);//使用gps
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);//需要位置语义化结果
		option.setIsNeedLocationPoiList(true);//需要POI结果
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}

	/** 控件初始化*/
	private void initview(){
		imagePicker = ImagePicker.getInstance();
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

		mAccident_record_image = (ImageView)findViewById(R.id.mAccident_record_image);
		DensityUtils.SetViewHight(mAccident_record_image, getWindowManager(), 2.6785714285714284);
		mEditText_001 = (EditText)findViewById(R.id.mEditText_001);
		mTextView_001 = (TextView)findViewById(R.id.mTextView_001);
		mTextView_002 = (TextView)findViewById(R.id.mTextView_002);
		mAddLinearLayout_001 = (LinearLayout)findViewById(R.id.mAddLinearLayout_001);
		mAddImageLinearLayout = (LinearLayout)findViewById(R.id.mAddImageLinearLayout);
		mSaveButton = (Button)findViewById(R.id.mSaveButton);
		mSaveButton.setOnClickListener(this);

		mLinearLayout_001 = (LinearLayout)findViewById(R.id.mLinearLayout_001);
		mLinearLayout_001.setOnClickListener(this);
		mLinearLayout_002 = (LinearLayout)findViewById(R.id.mLinearLayout_002);
		mLinearLayout_002.setOnClickListener(this);
	}

	/** navigation初始化*/
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("添加事故记录",Color.WHITE,16f);
	}

	@Override
	public void mLeftImageViewClick() {
		this.finish();
	}

	@Override
	public void mRightImageViewClick() {

	}

	@Override
	public void mRightTextView() {

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Each click builds its own Intent; only the type row uses it with extras, and the type
		// screen's reply is read in onActivityResult under result code 4.
		switch (v.getId()) {
			case R.id.mLinearLayout_001:
				intent.putExtra("state", 4);
				intent.putExtra("id",ids_01);
				intent.setClass(AccidentRecordActivity.this, AccidentTypeActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.mLinearLayout_002:
				//照片的配置
				ImagePickerUtils.pic_ImagePicker(imagePicker, 4);
				// The picker singleton is cleared and then reseeded with mItem2, so leftover state
				// from another screen is not carried in.
				imagePicker.clear();
				imagePicker.Set_mSelectedImages(mItem2);
				startActivityForResult(new Intent(AccidentRecordActivity.this, ImageGridActivity.class), 101);
				break;
			case R.id.mSaveButton:
				// A missing type is reported before missing photos, so the user sees only one
				// prompt per tap.
				if(ids_01 == null || ids_01.equals(""))mPromptMessage.PromptTextView("请选择事故性质");
				else if(mpath02.size()<=0)mPromptMessage.PromptTextView("请选择现场图片");
				else{
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("request_id", "accident_edit");
						jsonObject.put("userId", UserId);
						jsonObject.put("mobileType", 3);
						jsonObject.put("token", token);

						JSONObject Form_Accident = new JSONObject();
						Form_Accident.put("UserId", UserId);
						Form_Accident.put("AccidentAddress", mEditText_001.getText().toString());
						Form_Accident.put("AccidentType", ids_01);
						Form_Accident.put("AccidentTypeName", mTextView_001.getText().toString());
						// Left empty because the photos are sent as separate file parts after the
						// JSON part, not inside it.
						Form_Accident.put("ScenePic", "");

						jsonObject.put("Form_Accident", Form_Accident);

						List<File> _list = new ArrayList<>();
						// Empty paths are skipped, and a null from BitmapToFile is dropped, so
						// _list can be shorter than mpath02; if a conversion throws IOException,
						// nothing is uploaded.
						for(String itemstr: mpath02){
							if (!itemstr.equals("")) {
								File file = FileUtils.BitmapToFile(Bimp.revitionImageSize(itemstr), itemstr, 100);
								if (file != null)_list.add(file);
							}
						}
						SaveOrder(jsonObject, _list);

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			default: break;
		}
	}

	private Thread thread;
	/**
	 * Starts the upload only when no thread is held; while one exists, repeated Save taps do
	 * nothing until the handler calls stopThread and clears the field.
	 */
	private void SaveOrder(final JSONObject jsonObject , final List<File> _list){
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String msg = SaveOrderUploadImg(jsonObject,_list);
					Message message = new Message();
					message.what = 0;
					message.obj = msg;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive())thread.start();
		}
	}

	/**
	 * Clearing the field is what lets the next Save start a new upload thread.
	 */
	private void stopThread(){
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Resets the shared picker and Bimp selections and stops the upload thread and the
		// location client before the base class finishes destroying the screen.
		imagePicker.clear();
		Bimp.mDrr.clear();
		stopThread();
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 4 is the type screen's reply; its id and label feed ids_01 and the type text
		// that Save sends.
		if (data != null) {
			switch (resultCode) {
				case 4:
					ids_01 = data.getStringExtra("id");
					mTextView_001.setText(data.getStringExtra("value"));
					break;
				default:
					break;
			}
		}
		// A picker result replaces both photo lists only when it holds at least one item; a picker
		// result without data, or for another request code, just shows a prompt.
		if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
			if (data != null && requestCode == 101) {
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
				if (images != null && images.size() > 0) {
					mItem2.clear();
					mItem2.addAll(images);
					mpath02.clear();
					for (int i = 0; i < images.size(); i++)
						mpath02.add(images.get(i).path);
					AddImage();
				}
			} else mPromptMessage.PromptTextView("没有数据");
		}
	}

	/**
	 * Rebuilds the photo grid from mpath02, four photos per inflated row: with 6 paths, row one
	 * gets indexes 0 to 3 and row two gets 4 and 5. The inner increments move i across a row's
	 * slots, and the loop's own increment steps past the fourth slot.
	 */
	@SuppressLint("NewApi")
	private void AddImage(){
		mAddImageLinearLayout.removeAllViews();
		for(int i =0;i<mpath02.size();i++){
			final View view = LayoutInflater.from(context).inflate(R.layout.build_photo_item, null);
			if(i<mpath02.size()){
				final String path = mpath02.get(i);
				final int position = i;
				final ImageView imageView_01 = (ImageView)view.findViewById(R.id.mImageView_01);
				final ImageView deleteView_01 = (ImageView)view.findViewById(R.id.mDelImageView_01);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy( DiskCacheStrategy.NONE ).into(imageView_01);
				deleteView_01.setVisibility(View.VISIBLE);
				deleteView_01.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the same index from both lists and redraws, so every remaining
						// button is rebound to its new index.
						mpath02.remove(position);
						mItem2.remove(position);
						AddImage();
					}
				});
				i++;
			}
			if(i<mpath02.size()){
				final String path = mpath02.get(i);
				final int position = i;
				final ImageView imageView_02 = (ImageView)view.findViewById(R.id.mImageView_02);
				final ImageView deleteView_02 = (ImageView)view.findViewById(R.id.mDelImageView_02);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy( DiskCacheStrategy.NONE ).into(imageView_02);
				deleteView_02.setVisibility(View.VISIBLE);
				deleteView_02.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mpath02.remove(position);
						mItem2.remove(position);
						AddImage();
					}
				});
				i++;
			}
			if(i<mpath02.size()){
				String path = mpath02.get(i);
				final int position = i;
				final ImageView imageView_03 = (ImageView)view.findViewById(R.id.mImageView_03);
				final ImageView deleteView_03 = (ImageView)view.findViewById(R.id.mDelImageView_03);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy( DiskCacheStrategy.NONE ).into(imageView_03);
				deleteView_03.setVisibility(View.VISIBLE);
				deleteView_03.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mpath02.remove(position);
						mItem2.remove(position);
						AddImage();
					}
				});
				i++;
			}
			if(i<mpath02.size()){
				String path = mpath02.get(i);
				final int position = i;
				final ImageView imageView_04 = (ImageView)view.findViewById(R.id.mImageView_04);
				final ImageView deleteView_04 = (ImageView)view.findViewById(R.id.mDelImageView_04);
				Glide.with(getApplicationContext()).load(path).diskCacheStrategy( DiskCacheStrategy.NONE ).into(imageView_04);
				deleteView_04.setVisibility(View.VISIBLE);
				deleteView_04.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mpath02.remove(position);
						mItem2.remove(position);
						AddImage();
					}
				});
			}
			mAddImageLinearLayout.addView(view);
		}
		// Clears the hint once the grid has been drawn, even when the list has become empty.
		mTextView_002.setHint("");
	}

	/**
	 * The weak reference lets the screen be collected while an upload is still running; a message
	 * arriving after that is ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<AccidentRecordActivity> mActivity;
		public MyHandler(AccidentRecordActivity activity) {
			mActivity = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final AccidentRecordActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// The loading view is closed and the thread released before parsing, so a bad response
			// still leaves the screen ready for another Save.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
				case 0:
					try {
						// When the upload failed, msg.obj is an empty string, the JSON parse
						// throws, and the exception is only printed.
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						// Only response_id "1" counts as success; any other value shows the
						// server's response_msg and keeps the screen open.
						if (jsonObject.getString("response_id").equals("1")) {
							activity.mPromptMessage.LoadingPrompt(true, jsonObject.getString("response_msg"));
							Bimp.mDrr.clear();
							activity.imagePicker.clear();
							activity.setResult(200);
							// The one-second delay keeps the success prompt visible before the
							// screen finishes.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									activity.finish();
								}
							}, 1000);
						} else activity.mPromptMessage.PromptTextView(jsonObject.getString("response_msg"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	/** 以multipart表单上传事故记录和现场图片，返回服务器响应*/
	private String SaveOrderUploadImg(JSONObject jsonObject , List<File> _list) {
		String result = "";
		HttpURLConnection con = null;
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			Log.i("mlog", "uploadFile_001");
			URL url = new URL("https://api.maintain.example/UserApi/InterfaceService");
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Accept-Charset", "utf-8");
			con.setRequestProperty("contentType", "utf-8");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary);

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			// The first part, named form_main, carries the whole JSON request as UTF-8 bytes, each
			// boundary line being two hyphens plus the boundary plus CRLF.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"form_main\""+ end);
			ds.writeBytes(end);
			ds.write(String.valueOf(jsonObject).getBytes("UTF-8"));
			ds.writeBytes(end);
			// File parts are numbered from 1, so three files are sent as ScenePic_1, ScenePic_2
			// and ScenePic_3, each under the fixed filename a.jpg.
			int index1=1;
			for(File file:_list){
				if(file!=null){
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; name=\"ScenePic_"+index1+"\";filename=\"a.jpg\"" + end);
					ds.writeBytes(end);

					// Each file is copied in 1024-byte chunks, and the finally block closes it
					// even if a write fails.
					FileInputStream fStream = new FileInputStream(file);
					try {
						int length = -1;
						while ((length = fStream.read(buffer)) != -1) {
							ds.write(buffer, 0, length);
						}
						ds.writeBytes(end);
					} finally {
						fStream.close();
					}
					index1++;
				}
			}
			// The closing boundary has hyphens on both sides, marking the end of the multipart
			// body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
			ds.close();

			InputStream is = con.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			int ch;
			while ((ch = in.read()) != -1)
				sb.append((char) ch);
			// The response is read one char at a time as UTF-8 and trimmed, so the handler parses
			// it without surrounding whitespace.
			result = sb.toString().trim();
			Log.i("mlog", "添加车辆result：" + result);
		} catch (Exception e) {
			Log.i("mlog", "上傳异常：" + e.getMessage());
		} finally {
			if (con != null) con.disconnect();
		}
		return result;
	}

	//declare LocationClient
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private double latitude = 0.0;
	private double longitude = 0.0;
	private String address = "";
	private String cityName = "";
	/**
	 * Stores the coordinates and, for GPS, network or offline fixes, the address and city; the
	 * three error types only show a toast, leaving address as it was.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location){
			latitude=location.getLatitude();
			longitude=location.getLongitude();
			if (location.getLocType() == BDLocation.TypeGpsLocation){
				address =location.getAddrStr();
				cityName = location.getCity();
			}else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
				address =location.getAddrStr();
				cityName = location.getCity();
			}else if (location.getLocType() == BDLocation.TypeOffLineLocation){// 离线定位结果
				address =location.getAddrStr();
				cityName = location.getCity();
			}else if (location.getLocType() == BDLocation.TypeServerError) {
				Toast.makeText(getBaseContext(),"服务端网络定位失败", Toast.LENGTH_LONG).show();// 服务端网络定位失败
			}else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				Toast.makeText(getBaseContext(),"网络不同导致定位失败，请检查网络是否通畅",Toast.LENGTH_LONG).show();// 网络不通导致定位失败，请检查网络是否通畅
			}else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				Toast.makeText(getBaseContext(),"无法获取有效定位依据导致定位失败", Toast.LENGTH_LONG).show();
			}
			// Stopping here keeps only the first fix, and the address field is then overwritten
			// with the stored address, which is an empty string when no fix has supplied one.
			mLocationClient.stop();//stop
			mEditText_001.setText(address);
		}
	}
}
