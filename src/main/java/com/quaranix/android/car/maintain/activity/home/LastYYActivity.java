/*
 * Lets the user pick a service type and an appointment date and half-hour slot within opening
 * hours, then returns them to the caller. initView fills in a default time from the current clock.
 * onClick handles the two service buttons, the date picker, the "now" button and the submit
 * button. After a date is picked, GetHourTime builds a popup wheel of slots and initTypeData loads
 * it. onChanged and the popup's confirm button write the chosen slot into mTextView_01, which the
 * submit button sends back under result code 200.
 */
package com.quaranix.android.car.maintain.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.UserUtil;
import com.quaranix.android.car.maintain.pickaddress.DatePickerDialog;
import com.quaranix.android.car.maintain.wheel.ArrayWheelAdapter;
import com.quaranix.android.car.maintain.wheel.OnWheelChangedListener;
import com.quaranix.android.car.maintain.wheel.WheelView;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

public class LastYYActivity extends BasicActivity implements CustomNavigation.ICustomNavigation,View.OnClickListener ,OnWheelChangedListener{
private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private Button mServise_Button01,mServise_Button02,mCurrent_time_button,mButton;
	private TextView mTextView_01;
	private RelativeLayout mRelative_01;
	/**
	 * Picked date built from the dialog values, with month and day padded to two digits; the
	 * confirm button appends the chosen slot to it.
	 */
	private String time="";
	/**
	 * Service choice returned as extra "f2": "1" for the first button, "2" for the second, "1" by
	 * default.
	 */
	private String f2="1";
	private String IsVisitGet="";
	//时间设置
	private int startTime=7; 
	/**
	 * Opening hour is inclusive and closing hour exclusive, so the full-day list runs 07:00 to
	 * 20:30, 28 half-hour slots.
	 */
	private int endTime=21;
	
	private WheelView id_type;
	private View popupWindowView_type;
	private PopupWindow popupWindow_type;
	private TextView mPopupwindow_cancel_type1,mPopupwindow_sure_type1;
	/**
	 * Slot labels on the wheel, rebuilt by each GetHourTime call; mCurrentType1 tracks the label
	 * currently selected.
	 */
	private String[] mType1=null;
	private String mCurrentType1="";
	
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is added, so this
		// runs before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   //注意这里要放在super前面
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_yy);
		initCustomNavigation();
		initView();
	}
	
	//获取组件
		private void initView(){
			mPromptMessage=new PromptMessage(findViewById(R.id.mPromptMessage));
			mServise_Button01=(Button) findViewById(R.id.mServise_Button01);
			mServise_Button01.setOnClickListener(this);
			mServise_Button02=(Button) findViewById(R.id.mServise_Button02);
			mServise_Button02.setOnClickListener(this);
			mTextView_01=(TextView) findViewById(R.id.mTextView_01);
			mButton=(Button) findViewById(R.id.mButton);
			mButton.setOnClickListener(this);
			mRelative_01=(RelativeLayout) findViewById(R.id.mRelative_01);
			mRelative_01.setOnClickListener(this);
			mCurrent_time_button=(Button) findViewById(R.id.mCurrent_time_button);
			mCurrent_time_button.setOnClickListener(this);
			
			IsVisitGet=this.getIntent().getStringExtra("IsVisitGet");
			
			// Unless the caller passes "1", the second service button is hidden and disabled, so
			// f2 can only stay "1".
			if(!IsVisitGet.equals("1")){
				mServise_Button02.setVisibility(View.INVISIBLE);
				mServise_Button02.setEnabled(false);
			}
			
			//设置默认当前时间点
			String[] Tim=UserUtil.times().split(" ");
			// UserUtil.times() is split on the space into date and clock parts, then the clock on
			// ":" into hour and minute.
			String[] tm=Tim[1].split(":");
			int hour=Integer.parseInt(tm[0]);
			int min=Integer.parseInt(tm[1]);
			// Only hours 8 to 20 get a default, rounded up to the next half hour: 10:20 gives
			// 10:30:00, 10:45 gives 11:00:00. Minute 0 and other hours leave the text unchanged.
			if(hour>startTime && hour<endTime){//是在营业时间段内
				if(min>00 && min<=30){
					// The first 13 characters are the date plus the hour, so only minutes and
					// seconds are replaced.
					mTextView_01.setText(UserUtil.times().subSequence(0, 13)+":30"+":00");
				}else if(min>30 && min<60){
					// hour+1 is a single digit only for hour 8, so "0" is prefixed to give
					// 09:00:00.
					if(hour<9){
					mTextView_01.setText(Tim[0].subSequence(0, 10)+" "+"0"+(hour+1)+":00:00");
					}else{
					mTextView_01.setText(Tim[0].subSequence(0, 10)+" "+(hour+1)+":00:00");
					}
				}
			}
			
		}
		//自定义ActionBar
		private void initCustomNavigation() {
			mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
			mCustomNavigation.setICustomNavigation(this);
			mCustomNavigation.setLeftImageView(R.drawable.back, 0);
			mCustomNavigation.setCustomNavTitleTextView(this.getIntent().getStringExtra("title"), Color.WHITE, 16f);
		}
		//左边按钮事件
		@Override
		public void mLeftImageViewClick() {
			finish();
		}
		//右边按钮事件
		@Override
		public void mRightImageViewClick() {
			
		}
		//右边文字事件
		@Override
		public void mRightTextView() {
		}
			
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mServise_Button01:
			mServise_Button01.setTextColor(Color.parseColor("#ffffff"));
			mServise_Button01.setBackgroundResource(R.drawable.border_radius_normal_to_custom_001);
			
			mServise_Button02.setTextColor(Color.parseColor("#666666"));
			mServise_Button02.setBackgroundResource(R.drawable.broder_radius_normal_to_custom_button_servise);
			f2="1";
			break;
		case R.id.mServise_Button02:
			mServise_Button02.setTextColor(Color.parseColor("#ffffff"));
			mServise_Button02.setBackgroundResource(R.drawable.border_radius_normal_to_custom_001);
			
			mServise_Button01.setTextColor(Color.parseColor("#666666"));
			mServise_Button01.setBackgroundResource(R.drawable.broder_radius_normal_to_custom_button_servise);
			f2="2";
			break;
		case R.id.mRelative_01:
			// Basic.date() is split on "-" into year, month and day to preset the picker.
			String[] date=Basic.date().split("-");
			
			// 实例化日期选择对话框
			DatePickerDialog mChangeBirthDialog = new DatePickerDialog(this);
			// 设置默认日期为今天
			mChangeBirthDialog.setDate(Integer.parseInt(date[0]),Integer.parseInt(date[1]), Integer.parseInt(date[2]));  
			// 设置弹出窗口模式
			mChangeBirthDialog.setDialogMode(1);  
			//设置标题
			mChangeBirthDialog.strTitle="请选择预约日期";
			// 窗口弹出后显示  
			mChangeBirthDialog.show();  
			    
			//设置"确定"按钮监听器  
			mChangeBirthDialog.setDatePickListener(new DatePickerDialog.OnDatePickListener() {    
	    
			     @Override    
			     public void onClick(String dateValue1, String dateValue2, String dateValue3) { 
			    	 // Month and day are padded so the stored date has the same two-digit layout
			    	 // as the clock string.
			    	 if(dateValue2.length()==1){
						 dateValue2="0"+dateValue2;
					 }
					 if(dateValue3.length()==1){
						 dateValue3="0"+dateValue3;
					 }
					 time=dateValue1+"-"+dateValue2+"-"+dateValue3;
					 // From here the local array shadows the field time: the field already holds
					 // the picked date, and time[...] below means today's year, month and day.
					 String[] time=UserUtil.times().split(" ")[0].split("-");
					 String[] thm=UserUtil.times().split(" ")[1].split(":");
					 int mhour=Integer.parseInt(thm[0]);
					 int mmin=Integer.parseInt(thm[1]);
					// Compares year, then month, then day. A past date only shows a toast. A
					// future date gets the full slot list.
					if(Integer.parseInt(dateValue1)<Integer.parseInt(time[0])){//判断年
						Toast.makeText(LastYYActivity.this, "选择的年月日已为过去的时间", Toast.LENGTH_LONG).show();
					}else if(Integer.parseInt(dateValue1)==Integer.parseInt(time[0])){
						if(Integer.parseInt(dateValue2)<Integer.parseInt(time[1])){//判断月
							Toast.makeText(LastYYActivity.this, "选择的年月日已为过去的时间", Toast.LENGTH_LONG).show();
						}else if(Integer.parseInt(dateValue2)==Integer.parseInt(time[1])){//判断日
							if(Integer.parseInt(dateValue3)<Integer.parseInt(time[2])){
								Toast.makeText(LastYYActivity.this, "选择的年月日已为过去的时间", Toast.LENGTH_LONG).show();
							}else if(Integer.parseInt(dateValue3)==Integer.parseInt(time[2])){
								//判断小时
								if(endTime<=mhour && mhour<24){//超过营业时间
									Toast.makeText(LastYYActivity.this, "今天该店已打烊，请另选时间", Toast.LENGTH_LONG).show();
								}else{
									// For today, before opening the whole day is still bookable;
									// during opening hours only the remaining slots are offered.
									if(mhour>=0 && mhour<startTime){
										GetHourTime(0);
									}else{
										GetHourTime(1);
									}
								}		
							}else{
								//选择的日期大于今天的日期
								GetHourTime(0);
							}
						}else{
							//选择日期大于今天日期
							GetHourTime(0);
						}
					}else{
						//选择日期大于今天日期
						GetHourTime(0);
					}
			     }    
			});  
			break;
			case R.id.mCurrent_time_button:
				 // Uses the current hour at :00:00 without checking opening hours.
				 mTextView_01.setText(UserUtil.times().subSequence(0, 13)+":00:00");
				break;
			case R.id.mButton:
				// An empty text means no time was chosen, so a prompt is shown instead of
				// returning.
				if(mTextView_01.getText().toString().equals("")){//判断选择预约时间
					mPromptMessage.PromptTextView("请选择预约时间");
				}else{
					// The launching intent is reused as the result, carrying "f2" and "date" back
					// with code 200.
					Intent intent=this.getIntent();
					intent.putExtra("f2", f2);
					intent.putExtra("date", mTextView_01.getText().toString());
					this.setResult(200, intent);
					finish();
				}
				break;
		default:
			break;
		}
			
		}
	
	
	@SuppressWarnings("deprecation")
	private void GetHourTime(int T) {
		// A new full-screen popup and wheel are created on every call, replacing the fields from
		// any earlier call.
		LayoutInflater inflater2 = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		popupWindowView_type = inflater2.inflate(R.layout.popwindow_type,null);
		popupWindow_type = new PopupWindow(popupWindowView_type,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, true);
		popupWindow_type.setAnimationStyle(R.style.popupAnimation);
		popupWindow_type.setTouchable(true);
		popupWindow_type.setFocusable(true);
		popupWindow_type.setBackgroundDrawable(new BitmapDrawable());
		popupWindow_type.setOutsideTouchable(true);	
		
		id_type = (WheelView) popupWindowView_type.findViewById(R.id.id_type);
		id_type.addChangingListener(this);
		
		//取消
		mPopupwindow_cancel_type1= (TextView) popupWindowView_type.findViewById(R.id.mPopupwindow_cancel_type1);
		mPopupwindow_cancel_type1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow_type.dismiss();
			
			}
		});
		//确定
		mPopupwindow_sure_type1= (TextView) popupWindowView_type.findViewById(R.id.mPopupwindow_sure_type1);
		mPopupwindow_sure_type1.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Forms date, space, slot and ":00", e.g. a 09:30 slot ends in 09:30:00.
				mTextView_01.setText(time+" "+mCurrentType1+":00");
				popupWindow_type.dismiss();			
			}
		});
		
	    TextView      mPopupwindow_text= (TextView) popupWindowView_type.findViewById(R.id.mPopupwindow_text);
	    mPopupwindow_text.setVisibility(View.VISIBLE);
		// The popup is shown before mType1 is built; the wheel only gets its items in initTypeData
		// at the end of this method.
		popupWindow_type.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);//居中弹出
		
		int t=0;
		// 0 means the full day from startTime, two labels per hour.
		if(T==0){
			 t=0;
			 mType1=new String[(endTime-startTime)*2];
			for(int i=startTime;i<endTime;i++){
				mType1[t]=i<10? "0"+i+":00":i+":00";
				mType1[t+1]=i<10? "0"+i+":30":i+":30";
			t=t+2;
			}
		}else if(T==1){
			t=0;
			String[] time2=UserUtil.times().split(" ")[1].split(":");
			int hour=Integer.parseInt(time2[0]);
			int min=Integer.parseInt(time2[1]);
			int leng=endTime-hour;
			// With minutes under 30, the current hour keeps only its :30 slot: at 19:10, leng is 2
			// and the array holds 19:30, 20:00 and 20:30.
			if(min>=00 && min<30){
				mType1=new String[leng*2-1];
				for(int i=hour;i<endTime;i++){
					if(i==hour){
					mType1[t]=i<10? "0"+i+":30":i+":30";
					t=t+1;
					}else{
					mType1[t]=i<10? "0"+i+":00":i+":00";
					mType1[t+1]=i<10? "0"+i+":30":i+":30";
					t=t+2;
					}
				}
			}else if(min>=30 && min<60){
				//至少保留一个时间点
				mType1=new String[Math.max(leng*2-2,1)];
				// With minutes at 30 or later, the list starts at the next hour: at 19:45 the
				// array holds 20:00 and 20:30.
				hour=hour+1;
				if(hour>=endTime){
					// At 20:30 or later leng is 1, so Math.max gives one entry and the single
					// label becomes "21:00".
					mType1[0]=hour+":00";
					t=t+1;
				}else{
				for(int i=hour;i<endTime;i++){
						mType1[t]=i<10? "0"+i+":00":i+":00";
						mType1[t+1]=i<10? "0"+i+":30":i+":30";
					t=t+2;
					}
				}
			}
		}
		initTypeData(T);		
	}
	
	private void initTypeData(int T){
			// Preselecting the first label means confirming without scrolling books the earliest
			// slot.
			mCurrentType1=mType1[0];
			id_type.setViewAdapter(new ArrayWheelAdapter<String>(this, mType1));
			id_type.setVisibleItems(7);
			
	}

	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if(wheel == id_type){
			// Keeps the label in step with the wheel's current index so confirm always uses the
			// visible choice.
			mCurrentType1 = mType1[id_type.getCurrentItem()];
		}
	}	
	
	
}
