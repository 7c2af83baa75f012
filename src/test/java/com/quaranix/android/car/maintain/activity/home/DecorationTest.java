/*
 * Exercises the decoration forms through FormFlow against a fresh local ApiServer per test: an
 * inquiry from the home tile, a booking from a shop page, the rule that items come from the shown
 * tab only, and how the shop picker restores an earlier choice. Results are read from
 * server.table("forms") and from the views and result intents of the pages the form opens.
 */
package com.quaranix.android.car.maintain.activity.home;

import static com.quaranix.android.car.maintain.AppTestSupport.texts;
import static com.quaranix.android.car.maintain.activity.home.FormFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.activity.user.MyConsultationActivity;
import com.quaranix.android.car.maintain.activity.user.MyOrderActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 装潢改装：首页询价（zhform_create）与厂商页预约（zhform_create_1），询价项目的规则 */
@RunWith(RobolectricTestRunner.class)
public class DecorationTest {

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
		Activity form = fromHome(R.id.mIco_LinearLayou_03);
		// Saving before anything is filled shows that the car check comes first.
		form.findViewById(R.id.mSaveButton).performClick();
		assertEquals("请选择车牌号", prompt(form));
		choose(form, R.id.mLinearLayout_001, 0, R.id.mListLinearLayout, 1);
		// Tab 0 means no tab click, so rows 0 and 2 are taken from the default list
		// mListLinearLayout01.
		choose(form, R.id.mLinearLayout_003, 0, R.id.mListLinearLayout01, 0, 2);
		// The form shows each chosen item as its own row in mAddSelectLinearLayout.
		assertEquals("全车镀晶\n内饰清洗\n", texts(form.findViewById(R.id.mAddSelectLinearLayout)));
		photos(form, R.id.mLinearLayout_006, 2);
		((EditText) form.findViewById(R.id.mEditText_001)).setText("12000");
		pickShop(form, R.id.mLinearLayout_007, "浦东安途汽车服务中心");
		form.findViewById(R.id.mSaveButton).performClick();

		Activity list = submitted(form, 1);
		assertTrue(list instanceof MyConsultationActivity);
		JSONObject f = lastForm();
		// isYY is 0 for an inquiry from home, while the shop-page booking below stores 1.
		assertEquals("沪B20002 12000 全车镀晶,内饰清洗 1 0", f.getString("CarNum") + " " + f.getString("KmNum") + " "
				+ f.getString("ItemList") + " " + f.getJSONArray("Companies").getJSONObject(0).getString("CompanyId") + " " + f.getString("isYY"));
		assertEquals(2, f.getString("PicUrl").split(",").length);
		assertTrue(texts(list.findViewById(R.id.mListLinearLayout)).contains("全车镀晶,内饰清洗"));
	}

	@Test
	public void bookingFromShopPageMakesAnOrder() throws Exception {
		Activity form = fromShop("5", R.id.mNearby_Layout02);
		choose(form, R.id.mLinearLayout_001, 0, R.id.mListLinearLayout, 0);
		// Here the tab button mButton_02 is clicked first, so row 1 comes from mListLinearLayout02
		// instead of the default tab.
		choose(form, R.id.mLinearLayout_003, R.id.mButton_02, R.id.mListLinearLayout02, 1);
		((EditText) form.findViewById(R.id.mEditText_001)).setText("800");
		book(form);

		assertTrue(submitted(form, 1) instanceof MyOrderActivity);
		JSONObject f = lastForm();
		assertEquals("1 贴太阳膜 5", f.getString("isYY") + " " + f.getString("ItemList") + " "
				+ f.getJSONArray("Companies").getJSONObject(0).getString("CompanyId"));
		assertEquals(f.getString("OrderId"), server.table("orders").getJSONObject(0).getString("OrderId"));
	}

	@Test
	public void itemsAreRequiredAndComeFromOneTab() throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_03);
		choose(form, R.id.mLinearLayout_001, 0, R.id.mListLinearLayout, 0);
		((EditText) form.findViewById(R.id.mEditText_001)).setText("500");
		pickShop(form, R.id.mLinearLayout_007, "黄浦车之家快修店");
		form.findViewById(R.id.mSaveButton).performClick();
		// Car, mileage and shop are all set, so the prompt comes from the item check alone.
		assertEquals("请选择询价项目", prompt(form));

		// 在“改装”页勾一项即清掉“美容”页的勾，确定只读显示着的那一页
		Activity items = open(form, R.id.mLinearLayout_003);
		row(items, R.id.mListLinearLayout01, 0);
		items.findViewById(R.id.mButton_03).performClick();
		row(items, R.id.mListLinearLayout03, 1);
		// Switching back to the first tab, whose tick was cleared by ticking on the third tab,
		// leaves the shown page empty, so confirm refuses even though a row on another tab is
		// still ticked.
		items.findViewById(R.id.mButton_01).performClick();
		confirm(items);
		assertEquals("请选择询价项目", prompt(items));
	}

	@Test
	public void reopenedShopPickerTicksOnlyTheChosenShop() throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_03);
		pickShop(form, R.id.mLinearLayout_007, "西湖恒兴汽车服务");
		// 再开选择厂商页：只有先前选的 10 号打勾（1 号不因 "10" 含 "1" 而打勾），直接确定仍交回 ",10"
		Activity shops = open(form, R.id.mLinearLayout_007);
		ViewGroup list = (ViewGroup) shops.findViewById(R.id.mListLinearLayout);
		// The picker fills its list from a server request, so the test waits for rows before
		// confirming.
		AppTestSupport.waitFor(() -> list.getChildCount() > 0, 10000);
		confirm(shops);
		// An empty prompt means confirm passed its check with the restored choice.
		assertEquals("", prompt(shops));
		// The ids come back with a leading comma, so the single chosen shop 10 reads ",10"; a
		// substring match on "1" would have added shop 1 as well.
		assertEquals(",10", shadowOf(shops).getResultIntent().getStringExtra("ids"));
	}
}
