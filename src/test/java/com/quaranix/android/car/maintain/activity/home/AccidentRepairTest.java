/*
 * Drives the accident-repair forms end to end through FormFlow against a local ApiServer started
 * fresh for each test: an inquiry from the home tile, a booking from a shop page, and the prompts
 * for required fields. Each test builds the form, fills it through picker pages, submits, and then
 * checks both the JSON form stored on the server and the page the form opens next. start must run
 * before any helper, because FormFlow.server is shared static state that stop shuts down.
 */
package com.quaranix.android.car.maintain.activity.home;

import static com.quaranix.android.car.maintain.AppTestSupport.texts;
import static com.quaranix.android.car.maintain.activity.home.FormFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.activity.user.MyConsultationActivity;
import com.quaranix.android.car.maintain.activity.user.MyOrderActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 事故维修：首页询价（accidentform_create）与厂商页预约（_1），必填项的提示 */
@RunWith(RobolectricTestRunner.class)
public class AccidentRepairTest {

	@Before
	public void start() throws Exception {
		login();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** 选车、填里程 */
	private static void carAndKm(Activity form) {
		// Row 1 of the car picker is the second car added by login, 沪B20002, which the CarNum
		// assertion below expects.
		choose(form, R.id.mLinearLayout_001, 0, R.id.mListLinearLayout, 1);
		((EditText) form.findViewById(R.id.mEditText_001)).setText("42000");
	}

	@Test
	public void inquiryFromHomeIsStoredAndListed() throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_05);
		carAndKm(form);
		choose(form, R.id.mLinearLayout_004, 0, R.id.mListLinearLayout, 1);
		// Rows 0 and 2 are taken in one picker, so the stored CarDamagePart joins both part names
		// with a comma.
		choose(form, R.id.mLinearLayout_005, 0, R.id.mListLinearLayout, 0, 2);
		((EditText) form.findViewById(R.id.mEditText_002)).setText("上海市黄浦区人民大道200号");
		photos(form, R.id.mLinearLayout_006, 2);
		pickShop(form, R.id.mLinearLayout_007, "黄浦车之家快修店");
		form.findViewById(R.id.mSaveButton).performClick();

		Activity list = submitted(form, 1);
		assertTrue(list instanceof MyConsultationActivity);
		JSONObject f = lastForm(), a = f.getJSONObject("form_accident");
		// Several fields are joined into one string so that a failure shows all of them at once;
		// row 1 of the type list is stored as AccidentType 2.
		assertEquals("2 前保险杠,左前门 上海市黄浦区人民大道200号", a.getString("AccidentType") + " " + a.getString("CarDamagePart") + " " + a.getString("Address"));
		// CompanyId 2 is the shop picked by name. PicUrl holds the uploaded photos separated by
		// commas, so splitting it counts them.
		assertEquals("2 2 沪B20002", f.getJSONArray("Companies").getJSONObject(0).getString("CompanyId") + " "
				+ f.getString("PicUrl").split(",").length + " " + f.getString("CarNum"));
		assertTrue(texts(list.findViewById(R.id.mListLinearLayout)).contains("刮擦"));
	}

	@Test
	public void bookingFromShopPageMakesAnOrder() throws Exception {
		Activity form = fromShop("3", R.id.mNearby_Layout04);
		carAndKm(form);
		choose(form, R.id.mLinearLayout_004, 0, R.id.mListLinearLayout, 0);
		choose(form, R.id.mLinearLayout_005, 0, R.id.mListLinearLayout, 1);
		book(form);

		// A booking made through book lands on the orders list instead of the consultation list.
		assertTrue(submitted(form, 1) instanceof MyOrderActivity);
		JSONObject f = lastForm();
		assertEquals("1 后保险杠 3", f.getString("isYY") + " " + f.getString("CarDamagePart") + " "
				+ f.getJSONArray("Companies").getJSONObject(0).getString("CompanyId"));
		// The form's OrderId must equal that of the only row in the orders table, which ties the
		// form to the order the server created.
		assertEquals(f.getString("OrderId"), server.table("orders").getJSONObject(0).getString("OrderId"));
	}

	@Test
	public void typeAndDamagedPartsAreRequired() throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_05);
		carAndKm(form);
		form.findViewById(R.id.mSaveButton).performClick();
		assertEquals("请选择事故性质", prompt(form));
		choose(form, R.id.mLinearLayout_004, 0, R.id.mListLinearLayout, 2);
		// mSaveButton2 is the booking button, so the damaged-part check also runs on the booking
		// path.
		form.findViewById(R.id.mSaveButton2).performClick();
		assertEquals("请选择车损部位", prompt(form));
		Activity parts = open(form, R.id.mLinearLayout_005);
		// Confirming the parts picker with no row ticked raises a prompt on the picker itself, not
		// on the form.
		confirm(parts);
		assertEquals("请至少选择一个项目", prompt(parts));
	}
}
