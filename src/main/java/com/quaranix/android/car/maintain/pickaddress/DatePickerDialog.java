/*
 * Dialog with year, month and day wheels that reports the chosen date through OnDatePickListener.
 * The setters store the initial date and placement. onCreate runs on the first show and builds the
 * wheels from those values, so the setters must be called before show. Changing the year or month
 * rebuilds the day wheel for that month's length. Year wheel indices are offsets from minYear, so
 * every read adds minYear back.
 */
package com.quaranix.android.car.maintain.pickaddress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.wheel.ArrayWheelAdapter;
import com.quaranix.android.car.maintain.wheel.OnWheelChangedListener;
import com.quaranix.android.car.maintain.wheel.WheelView;
import com.quaranix.android.lib.AndroidCommonHelper;

import java.util.Calendar;

/**
 * 年月日选择对话框：三个滚轮，点“确定”后通过 OnDatePickListener 返回所选的年、月、日（不补零）
 */
public class DatePickerDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {

	/** 对话框标题，show() 之前设置 */
	public String strTitle;

	private WheelView mWheelYear, mWheelMonth, mWheelDay;
	private OnDatePickListener onDatePickListener;
	/**
	 * 1 places the dialog at the bottom, and any other value centres it.
	 */
	private int dialogMode = 1;
	/**
	 * minYear is the year at wheel index 0. year, month and day hold only the initial date and do
	 * not follow scrolling.
	 */
	private int minYear, year, month, day;

	public DatePickerDialog(Context context) {
		super(context);
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added to store months as 1–12.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		strTitle = context.getString(R.string.date_picker_title);
	}

	/**
	 * 初始日期，月份 1-12
	 */
	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * 显示方式：1 在屏幕底部，其它居中
	 */
	public void setDialogMode(int mode) {
		dialogMode = mode;
	}

	public void setDatePickListener(OnDatePickListener onDatePickListener) {
		this.onDatePickListener = onDatePickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_picker_bottom);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(dialogMode == 1 ? Gravity.BOTTOM : Gravity.CENTER);

		findViewById(R.id.btn_dialog_sure).setOnClickListener(this);
		findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		mWheelYear = (WheelView) findViewById(R.id.mWheelYear);
		mWheelMonth = (WheelView) findViewById(R.id.mWheelMonth);
		mWheelDay = (WheelView) findViewById(R.id.mWheelDay);

		// 年份：前 70 年到后 10 年，并含初始年份
		int currYear = Calendar.getInstance().get(Calendar.YEAR);
		// If the current year is Y and the initial year lies inside, the wheel spans Y−70 to Y+10,
		// which is 81 entries. An initial year outside that span widens the range, so it can
		// always be selected.
		minYear = Math.min(year, currYear - 70);
		mWheelYear.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), numbers(minYear, Math.max(year, currYear + 10))));
		// notify is false, and the listeners are added only at the end, so building the wheels
		// fires no rebuild.
		mWheelYear.setCurrentItem(year - minYear, false);
		mWheelMonth.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), numbers(1, 12)));
		mWheelMonth.setCurrentItem(month - 1, false);
		// The day wheel is filled before its position is set; otherwise setCurrentItem would see
		// zero items and do nothing.
		updateDays();
		// WheelView clamps the index, e.g. day 31 in a 30-day month selects index 29, which is day
		// 30.
		mWheelDay.setCurrentItem(day - 1, false);
		mWheelYear.addChangingListener(this);
		mWheelMonth.addChangingListener(this);
	}

	@Override
	public void show() {
		// The content exists only once super.show has run onCreate, so the title is written
		// afterwards; a later change to strTitle shows on the next show.
		super.show();
		((TextView) findViewById(R.id.tv_dialog_title)).setText(strTitle);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// 年、月变化后按当月天数重建日
		updateDays();
	}

	/**
	 * Replacing the adapter makes WheelView clamp a day past the new month's count, e.g. day 31
	 * switched to a 28-day month becomes 28.
	 */
	private void updateDays() {
		mWheelDay.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), numbers(1, AndroidCommonHelper
				.getDaysByYearAndMonth(minYear + mWheelYear.getCurrentItem(), mWheelMonth.getCurrentItem() + 1))));
	}

	/**
	 * Inclusive range as text, of length to − from + 1; numbers(1, 12) gives "1" to "12".
	 */
	private static String[] numbers(int from, int to) {
		String[] items = new String[to - from + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(from + i);
		}
		return items;
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button reports, and only if a listener is set; both buttons dismiss.
		if (v.getId() == R.id.btn_dialog_sure && onDatePickListener != null) {
			onDatePickListener.onClick(String.valueOf(minYear + mWheelYear.getCurrentItem()),
					String.valueOf(mWheelMonth.getCurrentItem() + 1), String.valueOf(mWheelDay.getCurrentItem() + 1));
		}
		dismiss();
	}

	/**
	 * 选择日期的回调，月、日不补零
	 */
	public interface OnDatePickListener {
		void onClick(String year, String month, String day);
	}
}
