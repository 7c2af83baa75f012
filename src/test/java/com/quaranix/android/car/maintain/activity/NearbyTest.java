package com.quaranix.android.car.maintain.activity;

import static com.quaranix.android.car.maintain.activity.HomeTest.click;
import static com.quaranix.android.car.maintain.activity.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.home.AccidentActivity2;
import com.quaranix.android.car.maintain.activity.home.DecorationActivity2;
import com.quaranix.android.car.maintain.activity.home.FaultActivity2;
import com.quaranix.android.car.maintain.activity.home.OverhaulActivity2;
import com.quaranix.android.car.maintain.activity.home.RoutineMaintenanceActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** 附近：厂商列表的两个排序页签、上拉翻页、按名称搜索、筛选（地区、营业状态、业务类型）与重置；厂商详情、打电话、五项服务 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.CityGeocoder.class)
public class NearbyTest {

	/**
	 * Each test calls StartApp.launch, which leaves a running server in StartApp.server.
	 */
	@After
	public void stop() {
		StartApp.server.stop();
	}

	/**
	 * Waits for both the row count and the first name, so a reload that keeps the same count still
	 * counts as finished. When count is 0 the name is not checked, because there is no first row
	 * to read.
	 */
	private static void waitRows(final LinearLayout rows, final int count, final String first) {
		AppTestSupport.waitFor(() -> rows.getChildCount() == count
				&& (count == 0 || text(rows.getChildAt(0), R.id.mNameTextView).equals(first)), 5000);
	}

	/**
	 * Returns whatever dialog was shown last, which assumes that clicking mLinearLayout_03 shows
	 * the filter dialog right away.
	 */
	private static Dialog filter(View nearby) {
		nearby.findViewById(R.id.mLinearLayout_03).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void shopsSortPageSearchFilterAndOpen() throws Exception {
		MainFragmentTabActivity main = StartApp.launch();
		main.sendTab(1);
		ShadowLooper.idleMainLooper();
		View nearby = main.getSupportFragmentManager().findFragmentByTag("附近").getView();
		LinearLayout rows = (LinearLayout) nearby.findViewById(R.id.mListLinearLayout);
		waitRows(rows, 10, "黄浦车之家快修店");
		// Row 2 of the default order is a shop marked as closed ("停止营业").
		assertEquals("停止营业", text(rows.getChildAt(2), R.id.mItem_near_text));

		// 上拉加载第二页，接在后面；换到"好评优先"是新的查询，从第一页起替换列表
		MessagesTest.pull(nearby.findViewById(R.id.mRefreshRelativeLayout), -600);
		// The second page is appended, so the first row stays the same and the total becomes 12.
		waitRows(rows, 12, "黄浦车之家快修店");
		assertEquals("朝阳京通汽车维修厂", text(rows.getChildAt(11), R.id.mNameTextView));
		nearby.findViewById(R.id.mLinearLayout_02).performClick();
		// Changing the sort starts again from page one and replaces the list instead of appending
		// to it.
		waitRows(rows, 10, "陆家嘴捷诚汽车维修");

		// 按名称搜索，再清空搜索
		EditText search = (EditText) nearby.findViewById(R.id.mAlone_search_edit);
		search.setText("汽修");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Only two shop names contain "汽修".
		waitRows(rows, 2, "徐汇恒通汽修厂");
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty search goes back to the full list, still in the "好评优先" order chosen earlier.
		waitRows(rows, 10, "陆家嘴捷诚汽车维修");

		// 筛选：地区选江苏省-南京市，业务类型 5，确定
		Dialog dialog = filter(nearby);
		dialog.findViewById(R.id.mButton_near).performClick();
		// The area picker is started from the activity, so main receives the result, and the
		// dialog's button then shows the chosen city.
		HomeTest.pickArea(main, "江苏省", "南京市");
		assertEquals("南京市", text(dialog.getWindow().getDecorView(), R.id.mButton_near));
		dialog.findViewById(R.id.pop_button14).performClick();
		dialog.findViewById(R.id.pop_button_cance).performClick();
		// Area and business type together leave one shop.
		waitRows(rows, 1, "秦淮顺达汽修");

		// 重置后只看停止营业的
		filter(nearby).findViewById(R.id.pop_button_again).performClick();
		// Reset brings back the unfiltered first page in the current sort order.
		waitRows(rows, 10, "陆家嘴捷诚汽车维修");
		dialog = filter(nearby);
		dialog.findViewById(R.id.pop_button2).performClick();
		dialog.findViewById(R.id.pop_button_cance).performClick();
		// Only the status filter is set after the reset, and two shops are closed.
		waitRows(rows, 2, "静安名车美容会所");

		// 厂商详情：联系人、电话、地址、介绍、五项评分与总评
		click(rows, R.id.mNameTextView, "静安名车美容会所");
		Intent open = shadowOf(main).getNextStartedActivity();
		final NearbyInfoActivity info = Robolectric.buildActivity(NearbyInfoActivity.class, open).setup().get();
		final View page = info.getWindow().getDecorView();
		AppTestSupport.waitFor(() -> text(page, R.id.mNearby_company_text).equals("静安名车美容会所"), 5000);
		assertEquals("021-62553344", text(page, R.id.mNearby_phone_num));
		assertEquals("上海市静安区延平路135号", text(page, R.id.mNearby_address));
		// mNearby_star06 is the overall rating; the fixture gives this shop 3.
		assertEquals(3f, ((RatingBar) page.findViewById(R.id.mNearby_star06)).getRating(), 0);

		info.findViewById(R.id.mNearby_phone).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		// The phone row places a direct call to the shop number, not a dial.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-62553344", call.getDataString());
	}

	@Test
	public void shopServicesNeedLoginAndCarryTheShop() throws Exception {
		// Launched only to start the server and set the location; the detail page below is built
		// on its own.
		StartApp.launch();
		final NearbyInfoActivity info = Robolectric.buildActivity(NearbyInfoActivity.class,
				new Intent().putExtra("CompanyId", "5")).setup().get();
		final View page = info.getWindow().getDecorView();
		AppTestSupport.waitFor(() -> text(page, R.id.mNearby_company_text).equals("陆家嘴捷诚汽车维修"), 5000);
		info.findViewById(R.id.mNearby_Layout01).performClick();
		// Logged out, the tile shows an inline error and starts no activity.
		assertEquals("请先登录!", text(page, R.id.mErrorMsgTextView));
		assertEquals(null, shadowOf(info).getNextStartedActivity());

		AppTestSupport.login(StartApp.server, "13900000007", "secret1");
		int[] tiles = { R.id.mNearby_Layout01, R.id.mNearby_Layout02, R.id.mNearby_Layout03, R.id.mNearby_Layout04,
				R.id.mNearby_Layout05 };
		Class<?>[] forms = { RoutineMaintenanceActivity2.class, DecorationActivity2.class, FaultActivity2.class,
				AccidentActivity2.class, OverhaulActivity2.class };
		for (int i = 0; i < tiles.length; i++) {
			info.findViewById(tiles[i]).performClick();
			// Each form receives the shop as lowercase "companyId", not the "CompanyId" extra the
			// detail page read, together with the shop name and IsVisitGet "1".
			Intent form = shadowOf(info).getNextStartedActivity();
			assertEquals(forms[i].getName(), form.getComponent().getClassName());
			assertEquals("5", form.getStringExtra("companyId"));
			assertEquals("陆家嘴捷诚汽车维修", form.getStringExtra("companyName"));
			assertEquals("1", form.getStringExtra("IsVisitGet"));
		}
	}
}
