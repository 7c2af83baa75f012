/*
 * Lets the user pick a year, month and day on three wheels and returns the choice as a
 * "yyyy-MM-dd" string. onCreate parses the incoming "birthday" extra in that same format to
 * preselect the wheels. The year wheel offers only the current year and the next one. Picking a
 * year or month rebuilds the day wheel to the length of that month. The navigation bar's right
 * text pads month and day to two digits and returns the date under "birthday", with the incoming
 * state as the result code.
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

/**
 * 
 * @ClassName: ModfiyTimeActivity
 * @Description: 选择时间
 *
 */
public class ModfiyTimeActivity extends BasicActivity implements
		CustomNavigation.ICustomNavigation, View.OnClickListener {

	private CustomNavigation mCustomNavigation;
	private LoopView mLoopViewYear, mLoopViewMonth, mLoopViewDay;

	private String birthday = "";
	private int WidthPixels, state = 0;

	private ArrayList<String> year_list, month_list, day_list;
	/**
	 * The *_index fields are positions in the three lists, while years, months and days hold the
	 * parsed incoming date. If parsing fails, all three stay 0, so every wheel starts at its first
	 * item.
	 */
	private int day_index, months, days, years, month_index, year_index;

	// 选择时间
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modfiy_birthday);

		initCustomNavigation();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			birthday = bundle.getString("birthday");
			state = bundle.getInt("state");
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(birthday);
			Calendar cal;
			cal = Calendar.getInstance();
			cal.setTime(d);
			years = cal.get(Calendar.YEAR);
			// Calendar counts months from 0, so one is added to match the 1 to 12 values in
			// month_list.
			months = (cal.get(Calendar.MONTH)) + 1;
			days = cal.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		float density = getResources().getDisplayMetrics().density;
		// Each wheel gets a third of the screen width less 30 dp. On a 1080 px screen at density 3
		// that is (1080 - 90) / 3 = 330 px per wheel.
		WidthPixels = (int) ((AndroidCommonHelper
				.getScreenWidthPixels(ModfiyTimeActivity.this)) - (30 * density));

		int year = Calendar.getInstance().get(Calendar.YEAR);

		// 当前年份和下一年
		year_list = new ArrayList<String>();
		int size = 0;
		for (int i = year; i <= year + 1; i++) {
			year_list.add(String.valueOf(i));
			// Only a parsed year equal to this year or next year sets the index. Any other year
			// leaves year_index at 0, the current year.
			if (i == years) {
				year_index = size;
			}
			size++;
		}

		month_list = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			month_list.add(String.valueOf(i));
			if (i == months) {
				// Month values start at 1 and list positions at 0, so month 7 gives index 6.
				month_index = i - 1;
			}
		}

		day_list = new ArrayList<String>();
		if (year_list.size() > 0 && month_list.size() > 0) {
			// The day list gets one entry per day of the preselected year and month, as counted by
			// the helper. The parsed day then sets day_index the same way month_index was set.
			int monthDays = AndroidCommonHelper.getDaysByYearAndMonth(
					Integer.valueOf(year_list.get(year_index)),
					Integer.valueOf(month_list.get(month_index)));
			for (int i = 1; i <= monthDays; i++) {
				day_list.add(String.valueOf(i));
				if (i == days) {
					day_index = i - 1;
				}
			}
		}

		mLoopViewYear = (LoopView) findViewById(R.id.mWheelYear);
		mLoopViewYear.setWidth(WidthPixels / 3);
		mLoopViewYear.setListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(int index) {
				year_index = index;

				// The length of a month can depend on both year and month, so both wheels refresh
				// the day wheel.
				settingsDayWheel();
			}
		});
		mLoopViewYear.setItems(year_list);
		mLoopViewYear.setInitPosition(year_index);
		mLoopViewYear.setTextSize(20.0F);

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
		mLoopViewMonth.setTextSize(20.0F);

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
		mLoopViewDay.setTextSize(20.0F);
	}

	// 设置日选择框
	private void settingsDayWheel() {
		day_list = new ArrayList<String>();
		if (year_list.size() > 0 && month_list.size() > 0) {
			// This local days shadows the field, so the day parsed on entry is not touched.
			// day_index also keeps its current value when the list is replaced.
			int days = AndroidCommonHelper.getDaysByYearAndMonth(
					Integer.valueOf(year_list.get(year_index)),
					Integer.valueOf(month_list.get(month_index)));
			for (int i = 1; i <= days; i++) {
				day_list.add(String.valueOf(i));
			}
		}
		mLoopViewDay.setItems(day_list);
	}

	// 初始化自定义 Nav
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setRightTextView(getString(R.string.userinfo_013),
				Color.WHITE, 14.0F, 0);
		mCustomNavigation.setCustomNavTitleTextView("选择时间", Color.WHITE, 16.0F);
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

		String str_month = month_list.get(month_index);
		// Values up to 9 get a leading zero, so month "3" becomes "03". This keeps the result in
		// the same format that onCreate parses.
		if (Integer.parseInt(month_list.get(month_index)) <= 9) {
			str_month = "0" + month_list.get(month_index);
		}

		String str_day = day_list.get(day_index);
		if (Integer.parseInt(day_list.get(day_index)) <= 9) {
			str_day = "0" + day_list.get(day_index);
		}

		Intent intent = new Intent();
		intent.putExtra("birthday",
				(year_list.get(year_index) + "-" + str_month + "-" + str_day));
		setResult(state, intent);
		finish();
	}
}
