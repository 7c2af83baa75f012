/*
 * Runs the emergency-rescue flow through FormFlow against a fresh local ApiServer per test:
 * sending rescue forms, the rescue list, a shop grabbing a rescue through server.admin, and the
 * customer confirming or voiding it from the detail page. Further tests cover the shop picker's
 * paging, sorting, filtering and one-shop limit, and deleting a photo so that the picker library's
 * selection stays in step with Bimp.mDrr. fill builds a complete form, rows reads a list page
 * without timestamps, and done waits for the detail page's success message.
 */
package com.quaranix.android.car.maintain.activity.home;

import static com.quaranix.android.car.maintain.AppTestSupport.giveBack;
import static com.quaranix.android.car.maintain.AppTestSupport.next;
import static com.quaranix.android.car.maintain.AppTestSupport.texts;
import static com.quaranix.android.car.maintain.activity.home.FormFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.Bimp;
import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.activity.user.Rescue;
import com.quaranix.android.car.maintain.server.ApiServer;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** 紧急救援：首页发出救援（rescueform_create），救援列表，商家抢单后确认或作废（rescueform_confirm），照片的删除 */
@RunWith(RobolectricTestRunner.class)
public class RescueTest {

	@Before
	public void start() throws Exception {
		login();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** 首页打开救援单，选车、急救种类（第 type 行）、自定义开价 price、两张照片、里程、厂商 */
	private static Activity fill(int car, int type, String price) throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_01);
		// The car and type pickers close when a row is clicked, so giveBack follows without a
		// confirm.
		Activity cars = open(form, R.id.mLinearLayout_001);
		row(cars, R.id.mListLinearLayout, car);
		giveBack(form, cars);
		Activity types = open(form, R.id.mLinearLayout_003);
		row(types, R.id.mListLinearLayout, type);
		giveBack(form, types);
		// 出场开价页的“自定义”打开输入页，输入页以广播 emergency.area 把金额交给救援单
		Activity makePrice = open(form, R.id.mLinearLayout_005);
		makePrice.findViewById(R.id.mMakePrice05).performClick();
		Activity input = next(makePrice);
		((EditText) input.findViewById(R.id.mStringEditText)).setText(price);
		confirm(input);
		// The amount arrives by broadcast rather than as a result, so the test polls the form's
		// price text until it matches.
		AppTestSupport.waitFor(() -> ((TextView) form.findViewById(R.id.mRescueTextView_005)).getText().toString().equals(price), 5000);
		photos(form, R.id.mLinearLayout_006, 2);
		((EditText) form.findViewById(R.id.mEditText_001)).setText("12000");
		pickShop(form, R.id.mLinearLayout_007, "浦东安途汽车服务中心");
		return form;
	}

	/** 救援列表页（list 为空时新开一个）各行的文字，去掉时间 */
	private static String rows(Activity list) {
		// A null argument builds a fresh Rescue page, so the rows reflect the server's current
		// state.
		Activity a = list != null ? list : settle(Robolectric.buildActivity(Rescue.class).setup().get());
		// Timestamp lines differ on every run, so removing each one together with its newline
		// keeps the expected strings fixed.
		return texts(a.findViewById(R.id.mListLinearLayout)).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n", "");
	}

	/** 等详情页收到确认或作废的答复（服务器这时已存完整张单子） */
	private static void done(Activity detail) {
		AppTestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.mPromptMessageTextView)).getText().toString().equals("操作成功"), 10000);
	}

	@Test
	public void rescueIsSentGrabbedAndConfirmed() throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_01);
		// Saving an empty form stops at the car check.
		form.findViewById(R.id.mSaveButton).performClick();
		assertEquals("请选择车牌号", prompt(form));

		Activity form1 = fill(0, 0, "80");
		form1.findViewById(R.id.mSaveButton).performClick();
		submitted(form1, 1);
		Activity form2 = fill(1, 1, "150");
		form2.findViewById(R.id.mSaveButton).performClick();
		// count is 2 because the table already holds the first rescue.
		Activity list = submitted(form2, 2);
		assertTrue(list instanceof Rescue);
		// The newer rescue is listed first, and neither rescue has a reply yet.
		assertEquals("车牌号码:沪B20002\n急救种类:搭电\n无回复\n车牌号码:沪A10001\n急救种类:拖车\n无回复\n", rows(list));
		JSONObject f = lastForm();
		// 150 is the custom price typed in fill; it is stored as AppearancePrice under
		// form_rescue.
		assertEquals("沪B20002 12000 搭电 150 1", f.getString("CarNum") + " " + f.getString("KmNum") + " " + f.getString("ItemList")
				+ " " + f.getJSONObject("form_rescue").getString("AppearancePrice") + " "
				+ f.getJSONArray("Companies").getJSONObject(0).getString("CompanyId"));
		assertEquals(2, f.getString("PicUrl").split(",").length);

		// 商家抢单，列表显示“已抢单”；详情里确认“问题解决”
		server.admin(ApiServer.obj("action", "form_reply", "FormId", f.getString("FormId"), "CompanyId", "1", "Remark", "20分钟到达"));
		// A new list page is built to read the state after the grab.
		list = settle(Robolectric.buildActivity(Rescue.class).setup().get());
		assertTrue(rows(list).startsWith("车牌号码:沪B20002\n急救种类:搭电\n已抢单\n车牌号码:沪A10001"));
		row(list, R.id.mListLinearLayout, 0);
		Activity detail = settle(next(list));
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("急救种类\n搭电") && shown.contains("浦东安途汽车服务中心") && shown.contains("20分钟到达"));
		// Pressing confirm before choosing an option, even twice, only raises the prompt.
		detail.findViewById(R.id.mMy_order_info_button02).performClick();
		detail.findViewById(R.id.mMy_order_info_button02).performClick();
		assertEquals("请选择确认选项", prompt(detail));
		// This option is the one stored below as ConfirmOption 问题解决.
		detail.findViewById(R.id.mRescue_detial_linear02).performClick();
		detail.findViewById(R.id.mMy_order_info_button02).performClick();
		done(detail);
		// After a confirm, ReplyState is 2; the voiding test expects 3.
		assertEquals("2", f.getString("ReplyState"));
		assertEquals("问题解决", f.getString("ConfirmOption"));
		assertTrue(rows(null).startsWith("车牌号码:沪B20002\n急救种类:搭电\n已确认"));
	}

	@Test
	public void voidingNeedsAnOutcomeAndAReason() throws Exception {
		Activity form = fill(0, 2, "60");
		form.findViewById(R.id.mSaveButton).performClick();
		submitted(form, 1);
		JSONObject f = lastForm();
		// This grab carries no Remark.
		server.admin(ApiServer.obj("action", "form_reply", "FormId", f.getString("FormId"), "CompanyId", "2"));
		Activity list = settle(Robolectric.buildActivity(Rescue.class).setup().get());
		row(list, R.id.mListLinearLayout, 0);
		Activity detail = settle(next(list));
		detail.findViewById(R.id.mMy_order_info_button01).performClick();
		// With this outcome chosen but no reason typed, pressing void again asks for a reason by
		// toast instead of on the prompt view.
		detail.findViewById(R.id.mRescue_detial_linear03).performClick();
		detail.findViewById(R.id.mMy_order_info_button01).performClick();
		assertEquals("请输入作废的原因", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.mBeizhu_edit)).setText("等不到");
		// Once a reason is typed the void goes through, and the reason is stored as ConfirmRemark.
		detail.findViewById(R.id.mMy_order_info_button01).performClick();
		done(detail);
		assertEquals("3", f.getString("ReplyState"));
		assertEquals("没有解决 等不到", f.getString("ConfirmOption") + " " + f.getString("ConfirmRemark"));
		assertTrue(rows(null).contains("已作废"));
	}

	/** 选厂商页：看过下一页后换排序、筛选都从第一页重新列出；只能选一个厂商 */
	@Test
	public void shopPickerResortsFiltersAndTakesOneShop() throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_01);
		ChooseManuFacturerActivity shops = (ChooseManuFacturerActivity) open(form, R.id.mLinearLayout_007);
		ViewGroup list = (ViewGroup) shops.findViewById(R.id.mListLinearLayout);
		// The first page lists 12 shops.
		AppTestSupport.waitFor(() -> list.getChildCount() == 12, 10000);
		// onLoadMore is called directly, standing in for the pull gesture, so a second page is
		// loaded before the sort is changed.
		shops.onLoadMore((PullToRefreshRelativeLayout) shops.findViewById(R.id.mRefreshRelativeLayout));
		settle(shops);
		shops.findViewById(R.id.mLinearLayout_02).performClick();
		// After the new sort the list holds 12 rows again, that is, it restarts at the first page,
		// led by 陆家嘴捷诚汽车维修.
		AppTestSupport.waitFor(() -> list.getChildCount() == 12 && texts(list).startsWith("陆家嘴捷诚汽车维修"), 10000);
		shops.findViewById(R.id.mLinearLayout_03).performClick();
		// Each getLatestDialog call returns the dialog the filter opened: one option is picked and
		// the dialog is closed, leaving two shops.
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_button2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_button_cance).performClick();
		AppTestSupport.waitFor(() -> list.getChildCount() == 2, 10000);
		assertTrue(texts(list).matches("(?s)静安名车美容会所.*滨江快捷车修.*"));
		// Both rows can be ticked; the one-shop limit is only checked on confirm, which refuses
		// with a prompt.
		list.getChildAt(0).findViewById(R.id.mOkOrNoLinearLayout).performClick();
		list.getChildAt(1).findViewById(R.id.mOkOrNoLinearLayout).performClick();
		confirm(shops);
		assertEquals("最多只能选择1个厂商!", prompt(shops));
	}

	/** 删第二行的照片时，相册的选中项去掉的是同一张（removeImageItem 传照片的位置） */
	@Test
	public void deletingAPhotoRemovesTheSamePickerItem() throws Exception {
		Activity form = fromHome(R.id.mIco_LinearLayou_01);
		// photos fills Bimp.mDrr with the paths of the six temp files.
		photos(form, R.id.mLinearLayout_006, 6);
		ArrayList<ImageItem> chosen = new ArrayList<ImageItem>();
		for (String p : Bimp.mDrr) {
			chosen.add(new ImageItem(p));
		}
		// The picker library's selection is seeded with the same paths in the same order.
		ImagePicker.getInstance().Set_mSelectedImages(chosen);
		// The test expects the delete icon in the second row to remove the photo at index 5.
		String gone = Bimp.mDrr.get(5);
		((ViewGroup) form.findViewById(R.id.mAddImageLinearLayout)).getChildAt(1).findViewById(R.id.mDelImageView_02).performClick();
		ArrayList<String> left = new ArrayList<String>();
		for (ImageItem i : ImagePicker.getInstance().getSelectedImages()) {
			left.add(i.path);
		}
		assertEquals(5, Bimp.mDrr.size());
		assertTrue(!Bimp.mDrr.contains(gone));
		// Both lists must hold the same paths in the same order, so removing the picker item at a
		// different position fails here.
		assertEquals(Bimp.mDrr, left);
	}
}
