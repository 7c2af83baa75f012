/*
 * Runs the breakdown-repair forms through FormFlow against a fresh local ApiServer per test: a
 * report from the home tile, a booking from a shop page with a major fault, and the rules of the
 * main-fault picker. mainFault wraps choose for that picker, whose rows sit in several lists, so
 * the caller names the list. Results are checked in server.table("forms") and in the views of the
 * form and of the page it opens.
 */
package com.quaranix.android.car.maintain.activity.home;

import static com.quaranix.android.car.maintain.AppTestSupport.giveBack;
import static com.quaranix.android.car.maintain.AppTestSupport.texts;
import static com.quaranix.android.car.maintain.activity.home.FormFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.activity.user.MyOrderActivity;
import com.quaranix.android.car.maintain.activity.user.MyQuestionActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 故障维修：首页报修（breakdown_form_create，厂商在 form_breakdown_reply）与厂商页预约（_1），主要故障的规则 */
@RunWith(RobolectricTestRunner.class)
public class FaultTest {

	@Before
	public void start() throws Exception {
		login();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** 主要故障页：在 list 中点第 i 行并确定 */
	private static void mainFault(Activity form, int list, int i) {
		// No tab is clicked; the list argument alone selects which group of faults row i comes
		// from.
		choose(form, R.id.mLinearLayout_003, 0, list, i);
	}

	@Test
	public void reportFromHomeIsStoredAndListed() throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_04);
		choose(form, R.id.mLinearLayout_001, 0, R.id.mListLinearLayout, 0);
		// Row 3 of the first list is the fault stored first in ItemList below, 刹车异响.
		mainFault(form, R.id.mListLinearLayout, 3);
		choose(form, R.id.mLinearLayout_004, 0, R.id.mListLinearLayout, 0, 2);
		choose(form, R.id.mLinearLayout_005, 0, R.id.mListLinearLayout, 1);
		choose(form, R.id.mLinearLayout_0051, 0, R.id.mListLinearLayout, 2);
		photos(form, R.id.mLinearLayout_006, 2);
		((EditText) form.findViewById(R.id.mEditText_001)).setText("56000");
		pickShop(form, R.id.mLinearLayout_007, "浦东安途汽车服务中心");
		form.findViewById(R.id.mSaveButton).performClick();

		Activity list = submitted(form, 1);
		assertTrue(list instanceof MyQuestionActivity);
		JSONObject f = lastForm(), c = f.getJSONObject("Configs");
		// ItemList holds one name for each row chosen on the four pickers, with the main fault
		// first and the names joined by commas.
		assertEquals("刹车异响,冷车时,加速时,尖叫声,机油压力灯", f.getString("ItemList"));
		// The warning-light choice is stored under Configs.AlarmLight with an image URL, and only
		// the end of its path is compared.
		assertTrue(c.getJSONArray("AlarmLight").getJSONObject(0).getString("CPicUrl").endsWith("upload/config/alarm2.png"));
		// CompanyId 1 is the shop picked by name, and the two photos give two comma-separated
		// PicUrl entries.
		assertEquals("1 2", f.getJSONArray("Companies").getJSONObject(0).getString("CompanyId") + " " + f.getString("PicUrl").split(",").length);
		assertTrue(texts(list.findViewById(R.id.mListLinearLayout)).contains("刹车异响"));
	}

	@Test
	public void bookingFromShopPageWithAMajorFault() throws Exception {
		Activity form = fromShop("1", R.id.mNearby_Layout03);
		choose(form, R.id.mLinearLayout_001, 0, R.id.mListLinearLayout, 1);
		// A major fault comes from mListLinearLayout_01, and the form then lists it alone in
		// mAddLinearLayout_003.
		mainFault(form, R.id.mListLinearLayout_01, 0);
		assertEquals("发动机抖动\n", texts(form.findViewById(R.id.mAddLinearLayout_003)));
		((EditText) form.findViewById(R.id.mEditText_001)).setText("30000");
		book(form);

		assertTrue(submitted(form, 1) instanceof MyOrderActivity);
		JSONObject f = lastForm();
		assertEquals("1 发动机抖动 1 沪B20002", f.getString("isYY") + " " + f.getString("ItemList") + " "
				+ f.getJSONArray("Companies").getJSONObject(0).getString("CompanyId") + " " + f.getString("CarNum"));
		// The booking creates exactly one row in the orders table.
		assertEquals(1, server.table("orders").length());
	}

	@Test
	public void mainFaultIsRequiredSingleAndOnlyNoisesAskForTheSound() throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_04);
		choose(form, R.id.mLinearLayout_001, 0, R.id.mListLinearLayout, 0);
		((EditText) form.findViewById(R.id.mEditText_001)).setText("100");
		form.findViewById(R.id.mSaveButton).performClick();
		// Car and mileage are set, so the missing main fault is the check that fails.
		assertEquals("请选择主要故障", prompt(form));

		Activity faults = open(form, R.id.mLinearLayout_003);
		row(faults, R.id.mListLinearLayout, 0);
		row(faults, R.id.mListLinearLayout_02, 0);
		// Ticking a row in a second major-fault list is refused with a prompt on the picker, and
		// the form then shows a single fault.
		assertEquals("三大异常中至多只能选一项!", prompt(faults));
		confirm(faults);
		// giveBack hands the picker's result to the form, which is what updates
		// mAddLinearLayout_003.
		giveBack(form, faults);
		assertEquals("无法启动\n", texts(form.findViewById(R.id.mAddLinearLayout_003)));
		// Relative_XSTD, which asks for the sound, stays hidden for this fault.
		assertEquals(View.GONE, form.findViewById(R.id.Relative_XSTD).getVisibility());
		// 重开时原选的一项已勾上：先取消它，再选一种异响，才问响声特点
		faults = open(form, R.id.mLinearLayout_003);
		row(faults, R.id.mListLinearLayout, 0);
		// Row 3 of mListLinearLayout_01 is one of the noise faults, which makes the form show
		// Relative_XSTD.
		row(faults, R.id.mListLinearLayout_01, 3);
		confirm(faults);
		giveBack(form, faults);
		assertEquals(View.VISIBLE, form.findViewById(R.id.Relative_XSTD).getVisibility());
	}
}
