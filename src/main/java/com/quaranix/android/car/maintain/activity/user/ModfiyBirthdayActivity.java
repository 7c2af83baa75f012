/*
 * Lets the user pick a date on three wheels and returns it as text. The incoming birthday,
 * expected as yyyy-MM-dd, is parsed into year, month and day, which set each wheel's starting
 * position. The year wheel covers the 70 years before the current one plus the current year,
 * months run 1 to 12, and the day wheel is sized to the chosen month. Picking a year or month
 * rebuilds the day wheel, and confirming returns the three picked entries joined by dashes, under
 * the caller's state as result code.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Intent;
import android.graphics.Color;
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

public class ModfiyBirthdayActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener {
	//顶部导航栏
	private CustomNavigation mCustomNavigation;
	private String birthday = "";	//生日
	/**
	 * Returned unchanged as the result code.
	 */
	private int state = 0;	//状态
	private ArrayList<String> year_list;
	private ArrayList<String> month_list;
	private ArrayList<String> day_list;
	/**
	 * Positions into the three lists; the wheel listeners keep them current, and confirming reads
	 * them.
	 */
	private int year_index;
	private int month_index;
	private int day_index;
	private int WidthPixels;
	/**
	 * Parsed birthday parts; if parsing fails they stay 0, so no wheel entry matches and each
	 * wheel starts at its first item.
	 */
	private int years, months, days;
	private LoopView mLoopViewYear;
	private LoopView mLoopViewMonth;
	private LoopView mLoopViewDay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modfiy_birthday);
		initCustomNavigation();
		//接收传过来的数据
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			birthday = bundle.getString("birthday");	//得到生日
			System.out.println("----------------------birthday=" + birthday);
			state = bundle.getInt("state");	//得到状态
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(birthday);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			years = calendar.get(Calendar.YEAR);
			// Calendar months count from 0, so 1 is added to match the 1 to 12 month list.
			months = calendar.get(Calendar.MONTH) + 1;
			days = calendar.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		final float scale = getResources().getDisplayMetrics().density;
		// Screen width less a 30 dp margin converted to pixels; for example, 1080 px at density 2
		// gives 1020, so each wheel is 340 px wide.
		WidthPixels = (int) (AndroidCommonHelper.getScreenWidthPixels(this) - 30 * scale);	//设置屏幕的宽度
		int CurrYear = Calendar.getInstance().get(Calendar.YEAR);
		//加载年
		year_list = new ArrayList<String>();
		int index = 0;
		// 71 entries ending at the current year; a birth year outside them leaves year_index at 0.
		for (int i = CurrYear - 70; i <= CurrYear; i++) {
			year_list.add(String.valueOf(i));
			if(i == years){		//得到生日的年份
				year_index = index;
			}
			index ++;
		}
		//加载月
		month_list = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			month_list.add(String.valueOf(i));
			if(i == months){	//得到生日的月份
				month_index = i - 1;
			}
		}
		//加载日
		day_list = new ArrayList<String>();
		if(year_list.size() > 0 && month_list.size() > 0){
			// This local days is the month's length, while this.days below is the parsed birthday
			// day.
			int days = AndroidCommonHelper.getDaysByYearAndMonth(Integer.valueOf(year_list.get(year_index)), Integer.valueOf(month_list.get(month_index)));
			for (int i = 1; i <= days; i++) {
				day_list.add(String.valueOf(i));
				if(i == this.days){		//得到生日的日期
					day_index = i - 1;
				}
			}
		}
		mLoopViewYear = (LoopView) findViewById(R.id.mWheelYear);
		mLoopViewYear.setWidth(WidthPixels / 3);
		// Year and month changes rebuild the day wheel, since month length depends on both;
		// February, for example, has 29 days in a leap year.
		mLoopViewYear.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				year_index = index;
				settingsDayWheel();
			}
		});
		mLoopViewYear.setItems(year_list);
		mLoopViewYear.setInitPosition(year_index);
		mLoopViewYear.setTextSize(20);

		mLoopViewMonth = (LoopView) findViewById(R.id.mWheelMonth);
		mLoopViewMonth.setWidth(WidthPixels / 3);
		mLoopViewMonth.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				month_index = index;
				settingsDayWheel();
			}
		});
		mLoopViewMonth.setItems(month_list);
		mLoopViewMonth.setInitPosition(month_index);
		mLoopViewMonth.setTextSize(20);

		mLoopViewDay = (LoopView) findViewById(R.id.mWheelDay);
		mLoopViewDay.setWidth(WidthPixels / 3);
		mLoopViewDay.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				day_index = index;
			}
		});
		mLoopViewDay.setItems(day_list);
		mLoopViewDay.setInitPosition(day_index);
		mLoopViewDay.setTextSize(20);
	}
	/**
	 * 刷新日历
	 */
	private void settingsDayWheel(){
		//加载日
		day_list = new ArrayList<String>();
		if(year_list.size() > 0 && month_list.size() > 0){
			// Recomputes the day count from the wheels' current year and month; April, for
			// example, gives 30 entries.
			int days = AndroidCommonHelper.getDaysByYearAndMonth(Integer.valueOf(year_list.get(year_index)), Integer.valueOf(month_list.get(month_index)));
			for (int i = 1; i <= days; i++) {
				day_list.add(String.valueOf(i));
			}
		}
		mLoopViewDay.setItems(day_list);
	}

	/**
	 * 设置头部标题导航栏
	 */
	private void initCustomNavigation(){
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setRightTextView(getString(R.string.userinfo_013), Color.WHITE, 14, 0);
		mCustomNavigation.setCustomNavTitleTextView("选择时间", Color.WHITE, 16);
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
		Intent intent = new Intent();
		// Parts are not zero-padded, so month 3 and day 7 yield a string ending in "-3-7", not
		// "-03-07".
		intent.putExtra("birthday", year_list.get(year_index) + "-" + month_list.get(month_index) + "-" + day_list.get(day_index));
		setResult(state,intent);
		finish();
	}
}
