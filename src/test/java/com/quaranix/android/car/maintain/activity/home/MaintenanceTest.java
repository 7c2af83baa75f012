/*
 * Tests the routine-maintenance forms through FormFlow against a fresh local ApiServer per test: a
 * custom-items inquiry from home, a technician-suggestion booking from a shop page, and the
 * prompts for missing fields. Besides the stored form, the tests check the order row and the text
 * of the consultation and order lists, waiting for lists that fill from later requests.
 */
package com.quaranix.android.car.maintain.activity.home;

import static com.quaranix.android.car.maintain.AppTestSupport.giveBack;
import static com.quaranix.android.car.maintain.AppTestSupport.next;
import static com.quaranix.android.car.maintain.AppTestSupport.texts;
import static com.quaranix.android.car.maintain.activity.home.FormFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.activity.user.MyConsultationActivity;
import com.quaranix.android.car.maintain.activity.user.MyOrderActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** 常规养护：首页询价（maintenance_form_create），厂商页以“技师建议”预约（maintenance_form_create_1），必填项的提示 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

	@Before
	public void start() throws Exception {
		login();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void inquiryFromHomeIsStoredAndListed() throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_02);
		// Saving before anything is filled stops at the car check.
		form.findViewById(R.id.mSaveButton).performClick();
		assertEquals("请选择车牌号", prompt(form));
		choose(form, R.id.mLinearLayout_001, 0, R.id.mListLinearLayout, 1);
		// “自己定义”：常规保养两项，长期保养一项
		Activity items = open(form, R.id.mRadio_button_diy);
		row(items, R.id.mListLinearLayout, 0);
		row(items, R.id.mListLinearLayout, 2);
		// mButton_01 switches the picker to the list mListLinearLayout_01; the ticks on the first
		// list survive the switch, as the stored BasicProject entries show.
		items.findViewById(R.id.mButton_01).performClick();
		row(items, R.id.mListLinearLayout_01, 1);
		confirm(items);
		giveBack(form, items);
		assertEquals("更换机油\n更换空气滤清器\n更换刹车油\n", texts(form.findViewById(R.id.mAddSelectLinearLayout)));
		// 上次保养时间（时间页以结果 4 交回）
		form.findViewById(R.id.mLinearLayout_013).performClick();
		Activity time = next(form);
		// Confirming the time page without changes returns its default date, January 1 of the
		// current year.
		confirm(time);
		giveBack(form, time);
		// The expected year is taken from Calendar at run time, so the assertion holds in any
		// year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-01-01", ((TextView) form.findViewById(R.id.mRescueTextView_013)).getText());
		photos(form, R.id.mLinearLayout_006, 2);
		((EditText) form.findViewById(R.id.mEditText_001)).setText("35000");
		pickShop(form, R.id.mLinearLayout_007, "浦东安途汽车服务中心");
		form.findViewById(R.id.mSaveButton).performClick();

		Activity list = submitted(form, 1);
		assertTrue(list instanceof MyConsultationActivity);
		JSONObject f = lastForm();
		// FormType is 5 for this form kind, and isYY 0 marks an inquiry rather than a booking.
		assertEquals("5 沪B20002 35000 1 0", f.getString("FormType") + " " + f.getString("CarNum") + " " + f.getString("KmNum") + " "
				+ f.getJSONArray("Companies").getJSONObject(0).getString("CompanyId") + " " + f.getString("isYY"));
		// Each tab's choices are stored in their own Configs array as ConfigId and ConfigName
		// pairs: two under BasicProject and one under LongTimeProject.
		assertEquals("[{\"ConfigId\":\"1\",\"ConfigName\":\"更换机油\"},{\"ConfigId\":\"3\",\"ConfigName\":\"更换空气滤清器\"}] "
				+ "[{\"ConfigId\":\"2\",\"ConfigName\":\"更换刹车油\"}]", f.getJSONObject("Configs").getJSONArray("BasicProject") + " "
				+ f.getJSONObject("Configs").getJSONArray("LongTimeProject"));
		assertEquals(2, f.getString("PicUrl").split(",").length);
		// The list fills from its own request after it opens, so the test polls instead of reading
		// once.
		AppTestSupport.waitFor(() -> texts(list.findViewById(R.id.mListLinearLayout)).contains("车牌号码:沪B20002\n养护选项:更换机油,更换空气滤清器,更换刹车油"), 10000);
	}

	@Test
	public void technicianSuggestionBookedFromShopPageMakesAnOrder() throws Exception {
		Activity form = fromShop("1", R.id.mNearby_Layout01);
		choose(form, R.id.mLinearLayout_001, 0, R.id.mListLinearLayout, 0);
		// The technician-suggestion radio fills in the items itself, and no picker is opened.
		form.findViewById(R.id.mRadio_button_ad).performClick();
		assertEquals("技师建议\n", texts(form.findViewById(R.id.mAddSelectLinearLayout)));
		((EditText) form.findViewById(R.id.mEditText_001)).setText("8000");
		book(form);

		Activity orders = submitted(form, 1);
		assertTrue(orders instanceof MyOrderActivity);
		JSONObject f = lastForm(), o = server.table("orders").getJSONObject(0);
		// A booking stores Step 3 on the form, read here with getInt.
		assertEquals("1 技师建议 3", f.getString("isYY") + " " + f.getString("ItemList") + " " + f.getInt("Step"));
		// The order row carries the shop id and name of the shop page together with the form's
		// appointment time.
		assertEquals(f.getString("OrderId") + " 1 浦东安途汽车服务中心 " + f.getString("Appointment"),
				o.getString("OrderId") + " " + o.getString("ComId") + " " + o.getString("ComName") + " " + o.getString("Appointment"));
		AppTestSupport.waitFor(() -> texts(orders.findViewById(R.id.mListLinearLayout)).contains("养护选项：技师建议"), 10000);
		// The booking also shows in the consultation list, so that page is built directly.
		Activity asked = settle(Robolectric.buildActivity(MyConsultationActivity.class).setup().get());
		// The flag (?s) lets .* span the line between the items and the 已预约 state.
		AppTestSupport.waitFor(() -> texts(asked.findViewById(R.id.mListLinearLayout)).matches("(?s)车牌号码:沪A10001\n养护选项:技师建议\n.*\n已预约\n"), 10000);
	}

	@Test
	public void missingFieldsGetTheFormsPrompts() throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_02);
		choose(form, R.id.mLinearLayout_001, 0, R.id.mListLinearLayout, 0);
		// mSaveButton2 is the booking button, so the mileage check also runs on the booking path.
		form.findViewById(R.id.mSaveButton2).performClick();
		assertEquals("请输入当前里程", prompt(form));
		((EditText) form.findViewById(R.id.mEditText_001)).setText("500");
		form.findViewById(R.id.mSaveButton).performClick();
		// With the mileage filled in, the inquiry now fails on the missing shop.
		assertEquals("请选择厂商", prompt(form));

		// 厂商页的表单：先选“技师建议”或“自己定义”，且须有养护选项
		Activity shopForm = fromShop("2", R.id.mNearby_Layout01);
		choose(shopForm, R.id.mLinearLayout_001, 0, R.id.mListLinearLayout, 0);
		// On the shop form, the items row refuses to open until one of the two radios is chosen.
		shopForm.findViewById(R.id.mLinearLayout_003).performClick();
		assertEquals("请先选择“技师建议”或“自己定义”", prompt(shopForm));
		((EditText) shopForm.findViewById(R.id.mEditText_001)).setText("500");
		shopForm.findViewById(R.id.mSaveButton).performClick();
		assertEquals("请选择养护选项", prompt(shopForm));
		// None of the refused attempts stored a form on the server.
		assertEquals(0, server.table("forms").length());
	}
}
