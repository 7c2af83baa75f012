/*
 * Books a maintenance appointment. The screen loads the user's cars on a background thread. The
 * user picks a car, a date and a half-hour slot between startTime and endTime, and the choice goes
 * back to the caller. onCreate builds the navigation bar and views, presets a suggested time, then
 * starts the car load. The worker thread writes list2 and carLoadFailed and signals MyHandler,
 * which fills in the car fields on the main thread when exactly one car exists. Picking a date
 * opens the GetHourTime wheel popup, whose selection onChanged keeps in mCurrentType1, and the
 * confirm button returns car, remark and time with result code 200.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.activity.home.ChoiceCarNumberActivity;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.database.UserUtil;
import com.quaranix.android.car.maintain.pickaddress.DatePickerDialog;
import com.quaranix.android.car.maintain.wheel.ArrayWheelAdapter;
import com.quaranix.android.car.maintain.wheel.OnWheelChangedListener;
import com.quaranix.android.car.maintain.wheel.WheelView;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 类说明：预约保养
 */
public class ProductYYActivity extends BasicActivity implements
		CustomNavigation.ICustomNavigation, View.OnClickListener, OnWheelChangedListener {
	/**
	 * 自定义导航条
	 */
	private CustomNavigation mCustomNavigation;
	/**
	 * 预约日期
	 */
	private TextView mTextView_01;
	/**
	 * 确定
	 */
	private Button mButton;
	/**
	 * 选择日期点击列
	 */
	private RelativeLayout mRelative_01;
	/**
	 * 消息提示
	 */
	private PromptMessage mPromptMessage;
	/**
	 * Date picked in the dialog, as year-MM-dd with month and day zero-padded; the slot popup's
	 * confirm button joins it with the chosen slot.
	 */
	private String time = "";
	/**
	 * 当前时间按钮
	 */
	private Button mCurrent_time_button;
	/**
	 * 车辆
	 */
	private TextView mTextView_car_num;
	/**
	 * 自定义点击窗口
	 */
	private View popupWindowView_type;
	private PopupWindow popupWindow_type;
	private WheelView id_type;
	private TextView mPopupwindow_cancel_type1, mPopupwindow_sure_type1;
	/**
	 * 用户车辆列表
	 */
	private ArrayList<ListItemModel> list2 = new ArrayList<ListItemModel>();
	/**
	 * Set by the loader thread when the car query throws; a tap on the car row then retries the
	 * load instead of asking the user to add a car.
	 */
	private boolean carLoadFailed = false;
	/**
	 * Non-null while a car load is pending; initCar starts nothing while it is set, and stopThread
	 * clears it.
	 */
	private Thread thread;
	/**
	 * Car details come from the single auto-filled car or from the car chooser; only CarModel,
	 * CarNo and id_01 are put into the returned intent.
	 */
	private String CarVin = "";
	private String CarModel = "";
	private String CarNo = "";
	private String com_names = "";
	private String id_01 = "";
	/**
	 * 故障描述
	 */
	private EditText mEditText_Re;
	/**
	 * 线程队列
	 */
	private MyHandler mHandler = new MyHandler(this);

	/**
	 * 开始 ，结束 预约时间,点。
	 */
	private int startTime = 7;
	/**
	 * Opening hours as whole hours: full-day slots run from startTime:00 to the last half hour
	 * before endTime, so 7 and 21 give 07:00 to 20:30.
	 */
	private int endTime = 21;

	/**
	 * Slot labels in HH:mm shown on the wheel, rebuilt by each GetHourTime call; mCurrentType1 is
	 * the label under the wheel.
	 */
	private String[] mType1 = null;
	private String mCurrentType1 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_yy);
		initCustomNavigation();
		initView();
		// initCar runs after initView because its loading prompt uses mPromptMessage, which
		// initView creates.
		initCar();
	}

	private void initView() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mTextView_01 = (TextView) findViewById(R.id.mTextView_01);
		mButton = (Button) findViewById(R.id.mButton);
		mButton.setOnClickListener(this);
		mRelative_01 = (RelativeLayout) findViewById(R.id.mRelative_01);
		mRelative_01.setOnClickListener(this);

		mCurrent_time_button = (Button) findViewById(R.id.mCurrent_time_button);
		mCurrent_time_button.setOnClickListener(this);

		RelativeLayout relativeLayout_00 = (RelativeLayout) findViewById(R.id.mRelative_00);
		relativeLayout_00.setOnClickListener(this);
		mTextView_car_num = (TextView) findViewById(R.id.mTextView_car_num);
		mEditText_Re = (EditText) findViewById(R.id.mEditText_Re);

		// The code reads UserUtil.times() as a date, a space and a colon-separated time, and takes
		// its first 13 characters as date plus two-digit hour.
		String[] Tim = UserUtil.times().split(" ");
		String[] tm = Tim[1].split(":");

		int hour = Integer.parseInt(tm[0]);
		int min = Integer.parseInt(tm[1]);
		// During opening hours this presets the next half-hour boundary: 10:15 gives 10:30:00 and
		// 10:45 gives 11:00:00. At minute 0 or outside opening hours no text is set here.
		if (hour >= startTime && hour < endTime) {
			if (min > 0 && min <= 30) {
				mTextView_01.setText(UserUtil.times().subSequence(0, 13)+":30:00");
			} else if (min > 30 && min < 60) {
				// Pads the next hour to two digits: hour 8 gives 09, while hour 9 gives 10 with no
				// padding. Hour 20 past the half gives 21:00:00, the closing hour.
				if (hour < 9) {
					mTextView_01.setText(Tim[0].subSequence(0, 10)+" 0"+ (hour + 1) + ":00:00");
				} else {
					mTextView_01.setText(Tim[0].subSequence(0, 10)+" " + (hour + 1) + ":00:00");
				}

			}
		}

	}

	// 自定义Title初始化
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("预约", Color.WHITE, 16f);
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
		case R.id.mRelative_01:
			// The dialog opens on today's date, taken from Basic.date() split on dashes into year,
			// month and day.
			String[] date = Basic.date().split("-");
			DatePickerDialog mChangeBirthDialog = new DatePickerDialog(this);
			mChangeBirthDialog.setDate(Integer.parseInt(date[0]), Integer
					.parseInt(date[1]), Integer.parseInt(date[2]));
			mChangeBirthDialog.setDialogMode(1);
			mChangeBirthDialog.strTitle = "请选择预约日期";
			mChangeBirthDialog.show();
			mChangeBirthDialog
					.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
						@Override
						public void onClick(String year, String month, String day) {
							if (month.length() == 1) {
								month = "0"+month;
							}
							if(day.length() == 1){
								day = "0"+day;
							}
							// The field is assigned before the local array named time below
							// shadows it, so later uses of time in this listener mean today's date
							// parts.
							time = new StringBuilder().append(year)
									.append("-").append(month)
									.append("-").append(day)
									.toString();
							String[] time = UserUtil.times().split(" ")[0].split("-");
							String[] thm = UserUtil.times().split(" ")[1].split(":");
							int mhour = Integer.parseInt(thm[0]);
							// A past date only shows a toast. For today, the current hour chooses
							// between closed, full-day and remaining slots, and any later date
							// gets the full day.
							if(Integer.parseInt(year) < Integer.parseInt(time[0])){
								Toast.makeText(ProductYYActivity.this, "选择的年月日已为过去的时间", Toast.LENGTH_LONG).show();
							}else{
								if(Integer.parseInt(year) == Integer.parseInt(time[0])){
									if(Integer.parseInt(month) < Integer.parseInt(time[1])){
										Toast.makeText(ProductYYActivity.this, "选择的年月日已为过去的时间", Toast.LENGTH_LONG).show();
									}else{
										if(Integer.parseInt(month) == Integer.parseInt(time[1])){
											if(Integer.parseInt(day) < Integer.parseInt(time[2])){
												Toast.makeText(ProductYYActivity.this, "选择的年月日已为过去的时间", Toast.LENGTH_LONG).show();
											}else{
												if(Integer.parseInt(day) == Integer.parseInt(time[2])){
													// From 21:00 to 23:59 today counts as closed; before
													// 07:00 every slot is still ahead, so the full list
													// is offered.
													if(endTime <= mhour && mhour < 24){
														Toast.makeText(ProductYYActivity.this, "今天该店已打烊，请另选时间", Toast.LENGTH_LONG).show();
													}else{
														if(mhour >= 0 && mhour < startTime){
															GetHourTime(0);
														}else{
															GetHourTime(1);
														}
													}										
												}else{
													GetHourTime(0);
												}
											}									
											
										}else{
											GetHourTime(0);
										}
									}
								}else{
									GetHourTime(0);
								}
							}
							
						}
					});
			break;
		case R.id.mCurrent_time_button:
			// Sets the current date and hour on the hour, so 14:40 gives 14:00:00.
			mTextView_01.setText(UserUtil.times().subSequence(0, 13)+":00:00");
			break;
		case R.id.mButton:
			// Both checks read the TextViews, so a car auto-filled by MyHandler passes as well as
			// one picked in the chooser.
			if (mTextView_car_num.getText().toString().equals("")) {
				mPromptMessage.PromptTextView("请选择牌号码");
			} else if (mTextView_01.getText().toString().equals("")) {
				mPromptMessage.PromptTextView("请选择预约时间");
			} else {
				// Extras go onto the intent that started this screen and are returned with result
				// code 200.
				Intent intent = getIntent();
				intent.putExtra("CarModel", CarModel);
				intent.putExtra("CarNo", CarNo);
				intent.putExtra("CarId", id_01);
				intent.putExtra("Remark", mEditText_Re.getText().toString());
				intent.putExtra("time", mTextView_01.getText().toString());

				setResult(200, intent);
				finish();
			}

			break;
		case R.id.mRelative_00: // 车牌选择
			Intent _intent = new Intent();
			// With cars loaded, opens the chooser with the current id; its reply arrives in
			// onActivityResult with result code 1.
			if (list2 != null && list2.size() > 0) {
				_intent.putExtra("state", 1);
				_intent.putExtra("id", id_01);
				_intent.setClass(this, ChoiceCarNumberActivity.class);
				this.startActivityForResult(_intent, 0);
				this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				// With no cars, a failed load is retried; otherwise the user is told to add a car
				// first.
				if (carLoadFailed) {
					initCar();
				} else if (list2.size() <= 0) {
					mPromptMessage.ErrorPrompt("请先添加车辆!");
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 弹出预约时段选择窗口
	 * 
	 * @param type
	 *            为0则列出全天时段 为1则只列出当前时间之后的时段
	 */
	private void GetHourTime(int type) {
		// Each call inflates a new popup and rebinds the fields to it, so the listeners below
		// always act on the newest window.
		popupWindowView_type = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popwindow_type, null);
		popupWindow_type = new PopupWindow(popupWindowView_type,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow_type.setAnimationStyle(R.style.popupAnimation);
		popupWindow_type.setTouchable(true);
		popupWindow_type.setFocusable(true);
		popupWindow_type.setBackgroundDrawable(new BitmapDrawable());
		popupWindow_type.setOutsideTouchable(true);

		// 数据专用区域
		id_type = (WheelView) popupWindowView_type.findViewById(R.id.id_type);
		id_type.addChangingListener(this);

		mPopupwindow_cancel_type1 = (TextView) popupWindowView_type
				.findViewById(R.id.mPopupwindow_cancel_type1);
		mPopupwindow_cancel_type1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_type.dismiss();
			}
		});

		mPopupwindow_sure_type1 = (TextView) popupWindowView_type
				.findViewById(R.id.mPopupwindow_sure_type1);
		mPopupwindow_sure_type1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the picked date with the slot: slot 14:30 becomes the date, a space and
				// 14:30:00.
				mTextView_01.setText(new StringBuilder().append(time).append(" ")
						.append(mCurrentType1).append(":00").toString());
				popupWindow_type.dismiss();
			}
		});

		((TextView) popupWindowView_type.findViewById(R.id.mPopupwindow_text))
				.setVisibility(View.VISIBLE);

		// 显示在当前界面的正中，无偏移
		popupWindow_type.showAtLocation(id_type, Gravity.CENTER, 0, 0);

		int t = 0;
		// Type 0 lists every half hour of the opening day: (21 - 7) * 2 = 28 entries from 07:00 to
		// 20:30.
		if (type == 0) {
			t = 0;
			mType1 = new String[(endTime - startTime) * 2];
			for (int i = startTime; i < endTime; i++) {
				mType1[t] = i < 10 ? ("0" + i) + ":00" : i + ":00";
				mType1[t+1] = i < 10 ? ("0" + i) + ":30" : i + ":30";
				t = t + 2;
			}
		} else if (type == 1) {
			t = 0;
			String[] time2 = UserUtil.times().split(" ")[1].split(":");
			int hour = Integer.parseInt(time2[0]);
			int min = Integer.parseInt(time2[1]);
			int leng = endTime-hour;
			// Before the half hour, today's first slot is this hour at :30. At 14:10, leng is 7
			// and the array holds 13 entries: 14:30, then 15:00 through 20:30.
			if(min >=0 && min < 30){
				mType1 = new String[(leng*2)-1];
				for(int i= hour;i< endTime;i++){
					if(i == hour){
						mType1[t] = i < 10 ? ("0" + i) + ":30" : i + ":30";
						t++;
					}else{
						mType1[t] = i < 10 ? ("0" + i) + ":00" : i + ":00";
						mType1[t+1] = i < 10 ? ("0" + i) + ":30" : i + ":30";
						t = t + 2;
					}
				}
			}else if(min >= 30 && min < 60){
				// From the half hour on, slots start at the next full hour; at 14:40 the 12
				// entries run from 15:00 to 20:30.
				mType1 = new String[(leng*2)-2];
				hour = hour+1;
				// Reached only at 20:30 or later, when leng is 1 and the sized array is empty; it
				// is replaced by one entry, 21:00.
				if(hour >= endTime){
					// 只剩结束时间一个时段
					mType1 = new String[1];
					mType1[0] = hour+":00";
					t++;
				}else{
					for(int i= hour;i< endTime;i++){
						mType1[t] = i < 10 ? ("0" + i) + ":00" : i + ":00";
						mType1[t+1] = i < 10 ? ("0" + i) + ":30" : i + ":30";
						t = t + 2;
					}
				}
			}
		}
		initTypeData(type);
	}

	private void initTypeData(int type) {
		// The wheel starts on its first entry and onChanged fires only when it moves, so the
		// default is set here. Without it, confirming without scrolling would use the previous
		// list's label.
		mCurrentType1 = mType1[0];
		id_type.setViewAdapter(new ArrayWheelAdapter<String>(this, mType1));
		id_type.setVisibleItems(7);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == id_type) {
			// Keeps the label used by the confirm button in step with the wheel position.
			mCurrentType1 = mType1[id_type.getCurrentItem()];
		}
	}

	/**
	 * 接收车牌选择结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any result code 1 that carries data is taken as a car
		// choice.
		if (data != null) {
			switch (resultCode) {
			case 1:
				// A failure here is only logged, and the fields assigned before it keep their new
				// values.
				try {
					id_01 = data.getStringExtra("id");
					mTextView_car_num.setText(data.getStringExtra("value"));
					CarNo = data.getStringExtra("value");
					CarModel = data.getStringExtra("CarModel");
					CarVin = data.getStringExtra("CarVin");
				} catch (Exception ex) {
					Log.i("mlog", "回调异常:" + ex.getMessage());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 加载车辆
	 */
	private void initCar() {
		// The thread check blocks a second load while one is pending. stopThread, called from
		// MyHandler, clears it so a later retry can start.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Runs off the main thread. On an exception, list2 keeps its earlier
						// contents and only the flag changes; message 1 is sent either way so the
						// loading prompt closes.
						list2 = DataBase
								.SearchUserCarList(UserId, token);
						carLoadFailed = false;
					} catch (Exception e) {
						carLoadFailed = true;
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
	 * Called by MyHandler after each load and by onDestroy; clearing the reference lets initCar
	 * start a new load.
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
		stopThread();
		// Drops queued messages so no car result reaches the handler after the screen is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly so a pending message does not keep a destroyed screen in memory;
	 * messages for a missing or finishing activity are ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<ProductYYActivity> mActivity;

		public MyHandler(ProductYYActivity activity) {
			mActivity = new WeakReference<ProductYYActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ProductYYActivity activity = mActivity.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			// msg.obj is parsed as a JSON string. A response_id of 1 passes response_msg to
			// LoadingPrompt with true; any other id shows it through PromptTextView.
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getString("response_id").equals("1")) {
						activity.mPromptMessage.LoadingPrompt(true,
								jsonObject.getString("response_msg"));
					} else {
						activity.mPromptMessage.PromptTextView(jsonObject
								.getString("response_msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// Only a single car is filled in automatically; with several, the user picks one
				// in the chooser. The string null is stored as empty, though the plate label shows
				// the raw value.
				if (activity.list2.size() == 1) {
					activity.mTextView_car_num.setText(activity.list2.get(0)
							.getCardId());
					activity.CarNo = activity.list2.get(0).getCardId()
							.equals("null") ? "" : activity.list2.get(0).getCardId();
					activity.CarVin = activity.list2.get(0).getCarVin()
							.equals("null") ? "" : activity.list2.get(0).getCarVin();
					activity.CarModel = activity.list2.get(0).getName()
							.equals("null") ? "" : activity.list2.get(0).getName();
					activity.id_01 = activity.list2.get(0).getId();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
