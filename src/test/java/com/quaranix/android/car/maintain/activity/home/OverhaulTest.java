/*
 * Checks the deep-overhaul forms through FormFlow against a fresh local ApiServer per test: an
 * inquiry with self-chosen projects from home, a technician-suggestion inquiry from home, and a
 * technician-suggestion booking from a shop page. projects renders the latest form's
 * Configs.InquireProject list as id:name pairs, so each test compares a single string.
 */
package com.quaranix.android.car.maintain.activity.home;

import static com.quaranix.android.car.maintain.AppTestSupport.giveBack;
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

/** 深度大修：首页自选检修项目询价（deeprepair_form_create），“技师建议”的询价与厂商页预约（_1） */
@RunWith(RobolectricTestRunner.class)
public class OverhaulTest {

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
		choose(form, R.id.mLinearLayout_001, 0, R.id.mListLinearLayout, 0);
		((EditText) form.findViewById(R.id.mEditText_001)).setText("88000");
	}

	/** 服务器存下的检修项目：ConfigId:ConfigName 以逗号相连 */
	private static String projects() throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lastForm().getJSONObject("Configs").getJSONArray("InquireProject").length(); i++) {
			JSONObject p = lastForm().getJSONObject("Configs").getJSONArray("InquireProject").getJSONObject(i);
			// A comma goes before every entry except the first, so the entries {1, 发动机} and {2,
			// 变速箱} give 1:发动机,2:变速箱.
			b.append(i == 0 ? "" : ",").append(p.getString("ConfigId")).append(':').append(p.getString("ConfigName"));
		}
		return b.toString();
	}

	@Test
	public void chosenProjectsFromHomeAreStoredAndListed() throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_06);
		carAndKm(form);
		Activity prj = open(form, R.id.mRadio_button_diy);
		row(prj, R.id.mListLinearLayout01, 0);
		row(prj, R.id.mListLinearLayout01, 1);
		// mButton_04 shows the list mListLinearLayout04; the ticks on mListLinearLayout01 are
		// kept, as the stored projects show.
		prj.findViewById(R.id.mButton_04).performClick();
		row(prj, R.id.mListLinearLayout04, 1);
		confirm(prj);
		giveBack(form, prj);
		// The form shows one line per group with the chosen parts in brackets, while the server
		// keeps each part as its own entry.
		assertEquals("电力动力(发动机、变速箱)\n乘坐环境(座椅)\n", texts(form.findViewById(R.id.mAddSelectLinearLayout)));
		photos(form, R.id.mLinearLayout_006, 2);
		pickShop(form, R.id.mLinearLayout_007, "浦东安途汽车服务中心");
		form.findViewById(R.id.mSaveButton).performClick();

		Activity list = submitted(form, 1);
		assertTrue(list instanceof MyConsultationActivity);
		// ConfigId is not unique across parts: 2 appears for both 变速箱 and 座椅.
		assertEquals("1:发动机,2:变速箱,2:座椅", projects());
		assertEquals("2", String.valueOf(lastForm().getString("PicUrl").split(",").length));
		assertTrue(texts(list.findViewById(R.id.mListLinearLayout)).contains("发动机,变速箱,座椅"));
	}

	@Test
	public void technicianSuggestionIsSentFromHome() throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_06);
		carAndKm(form);
		pickShop(form, R.id.mLinearLayout_007, "黄浦车之家快修店");
		form.findViewById(R.id.mSaveButton).performClick();
		// Without a project choice the inquiry is refused even though car, mileage and shop are
		// set.
		assertEquals("请选择检修项目", prompt(form));
		// The technician-suggestion radio alone satisfies the project check and is stored as the
		// single project 1:技师建议.
		form.findViewById(R.id.mRadio_button_ad).performClick();
		form.findViewById(R.id.mSaveButton).performClick();
		submitted(form, 1);
		assertEquals("1:技师建议", projects());
	}

	@Test
	public void technicianSuggestionIsBookedFromShopPage() throws Exception {
		Activity form = fromShop("5", R.id.mNearby_Layout05);
		carAndKm(form);
		form.findViewById(R.id.mRadio_button_ad).performClick();
		book(form);

		assertTrue(submitted(form, 1) instanceof MyOrderActivity);
		assertEquals("1:技师建议", projects());
		// The booking stores isYY 1 and the id of the shop page it came from.
		assertEquals("1 5", lastForm().getString("isYY") + " " + lastForm().getJSONArray("Companies").getJSONObject(0).getString("CompanyId"));
		assertEquals(1, server.table("orders").length());
	}
}
