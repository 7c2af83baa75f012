/*
 * Shows year, month and day wheels preset from a "yyyy-MM-dd" date in the "birthday" extra, and
 * returns the chosen date when the right-hand navigation text is tapped. Each wheel's listener
 * stores its position in year_index, month_index or day_index, and a year or month change rebuilds
 * the day wheel from AndroidCommonHelper.getDaysByYearAndMonth. The confirm handler reads the
 * three lists at those indices, puts the date in a "birthday" extra, and uses the "state" extra as
 * the result code.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.widget.wheel.LoopView;
import com.quaranix.android.car.maintain.widget.wheel.OnItemSelectedListener;
import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.CustomNavigation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/***
 * 时间选择
 *
 */
public class CarTimeActivity extends BasicActivity implements 
CustomNavigation.ICustomNavigation,View.OnClickListener{
	private CustomNavigation mCustomNavigation;
	/**
	 * Parts of the incoming date; they stay 0 when it is missing or cannot be parsed.
	 */
	private int years,months,days;
	private LoopView mLoopViewYear,mLoopViewMonth,mLoopViewDay;
	private ArrayList<String> year_list,month_list,day_list;
	/**
	 * Positions in the three lists; they start at 0 and are read when the user confirms.
	 */
	private int year_index,month_index,day_index;
	private int WidthPixels;
	private String birthday="";
	/**
	 * Echoed back to the caller as the result code.
	 */
	private int state=0;
	private String title="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modfiy_birthday);
		
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			title=bundle.getString("title");
			// A missing extra becomes "", which makes the parse below throw; the exception is
			// caught, so every wheel then starts at its first entry.
			birthday=bundle.getString("birthday", "");
			state=bundle.getInt("state");
		}
		initCustomNavigation();
		
		SimpleDateFormat SimpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date=SimpleDateFormat.parse(birthday);
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(date);
			this.years=calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, while the month list holds 1 to 12.
			this.months=calendar.get(Calendar.MONTH)+1;
			this.days=calendar.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		float px = this.getResources().getDisplayMetrics().density;
		// Screen width less a 30 dp margin, shared by the three wheels; at density 2 on a 720 px
		// screen this gives 660 px, or 220 px per wheel.
		WidthPixels = (int)(AndroidCommonHelper.getScreenWidthPixels(this) - 30 * px);
		
		Calendar calendar = Calendar.getInstance();
    	int year= calendar.get(Calendar.YEAR);
    	int s=0,e=0;
		// 71 years ending at the current year; a preset year outside this range matches no entry,
		// so year_index stays 0.
		s=year-70;
		e=year;
		year_list=new ArrayList<String>();
		int i=0;
		for (int index = s; index <= e; index++) {
			this.year_list.add(String.valueOf(index));
			if(index==this.years){
				this.year_index=i;
			}
			i++;
		}
		
		month_list=new ArrayList<String>();
		for (int index = 1; index <= 12; index++) {
			this.month_list.add(String.valueOf(index));
			if(index==this.months){
				this.month_index=index-1;
			}
		}
		
		day_list=new ArrayList<String>();
		if(year_list.size()>0&&month_list.size()>0){
			// Sizes the initial day list to the preset year and month, so the preset day can be
			// found and selected.
			int day_month=AndroidCommonHelper.getDaysByYearAndMonth(Integer.valueOf(this.year_list.get(this.year_index)), Integer.valueOf(this.month_list.get(this.month_index)));
			for (int index = 1; index <= day_month; index++) {
				this.day_list.add(String.valueOf(index));
				if(index==this.days){
					this.day_index=index-1;
				}
			}
		}
		
		mLoopViewYear=(LoopView) findViewById(R.id.mWheelYear);
		mLoopViewYear.setWidth(WidthPixels / 3);
		mLoopViewYear.setListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(int index) {
				year_index=index;
				// The number of days depends on the year and the month, so changing either
				// rebuilds the day list.
				settingsDayWheel();
			}});
		mLoopViewYear.setItems(year_list);
		mLoopViewYear.setInitPosition(this.year_index);
		mLoopViewYear.setTextSize(20);
		
		mLoopViewMonth=(LoopView) findViewById(R.id.mWheelMonth);
		mLoopViewMonth.setWidth(WidthPixels / 3);
		mLoopViewMonth.setListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(int index) {
				month_index=index;
				settingsDayWheel();
			}});
		mLoopViewMonth.setItems(month_list);
		mLoopViewMonth.setInitPosition(this.month_index);
		mLoopViewMonth.setTextSize(20);
		
		mLoopViewDay=(LoopView) findViewById(R.id.mWheelDay);
		mLoopViewDay.setWidth(WidthPixels / 3);
		mLoopViewDay.setListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(int index) {
				day_index=index;
			}});
		mLoopViewDay.setItems(day_list);
		mLoopViewDay.setInitPosition(this.day_index);
		mLoopViewDay.setTextSize(20);
	}
	
	/**
	 * Replaces the day wheel items with 1 to n for the current year and month; day_index is left
	 * as it was.
	 */
	private void settingsDayWheel(){
		day_list=new ArrayList<String>();
		if(year_list.size()>0&&month_list.size()>0){
			int day_month=AndroidCommonHelper.getDaysByYearAndMonth(Integer.valueOf(this.year_list.get(this.year_index)), Integer.valueOf(this.month_list.get(this.month_index)));
			for (int index = 1; index <= day_month; index++) {
				this.day_list.add(String.valueOf(index));
			}
		}
		mLoopViewDay.setItems(day_list);
	}
	private void initCustomNavigation(){
		mCustomNavigation=new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setRightTextView(getString(R.string.userinfo_013), -1, 14, 0);
		mCustomNavigation.setCustomNavTitleTextView(title, -1, 16);
	}
	
	@Override
	public void onClick(View v) {
		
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
		Intent intent=new Intent();
		// Built from the list strings, so month 3 and day 7 come out as "3" and "7", not "03" and
		// "07".
		intent.putExtra("birthday",this.year_list.get(this.year_index)+"-"+this.month_list.get(this.month_index)+"-"+this.day_list.get(this.day_index));
		setResult(this.state, intent);
		finish();
	}

}
