/*
 * Robolectric tests of wash, tyre and beauty products, run against a local ApiServer. They cover
 * the path from category list to product list, product detail, booking form and order list, plus
 * cancelling, paying and rating orders. Setup logs in, keeps userId and token from the login
 * response, and gives the user two cars, 沪A12345 and 沪B67890. book() creates an order directly
 * through the app's DataBase call with those credentials, so later tests can start from existing
 * orders. server.admin then moves orders between states.
 */
package com.quaranix.android.car.maintain.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.server.ApiServer;
import com.quaranix.android.car.maintain.wheel.WheelView;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** 洗车补胎美容：选类别、产品列表、详情、预约，订单的取消、付款与评价 */
@RunWith(RobolectricTestRunner.class)
public class CarWashTest {

	private ApiServer server;
	/**
	 * Both come from the login response; book() needs them to call DataBase directly.
	 */
	private String userId, token;

	@Before
	public void start() throws Exception {
		server = AppTestSupport.startServer();
		JSONObject r = AppTestSupport.login(server, "13900000025", "secret25");
		userId = r.getJSONArray("user_info").getJSONObject(0).getString("UserID");
		token = r.getString("token");
		for (String no : new String[] { "沪A12345", "沪B67890" }) {
			// The VIN is LSVAB plus the plate from its third character on; for 沪A12345 that gives
			// LSVAB12345.
			server.table("cars").put(ApiServer.obj("CarId", server.newId(), "UserId", userId, "CarNo", no,
					"CarModel", "大众朗逸", "CarVin", "LSVAB" + no.substring(2), "CardDate", "", "PicUrl", ""));
		}
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void browseAProductAndBookIt() throws Exception {
		// Tab 0, icon 07 opens the wash category list.
		Activity types = Screens.fromTab(0, R.id.mIco_LinearLayou_07);
		ListView cates = (ListView) types.findViewById(R.id.mlist_v);
		AppTestSupport.waitFor(() -> cates.getAdapter() != null, 5000);
		assertEquals(4, cates.getAdapter().getCount()); // 洗车：普洗、精洗、内饰、洗车其它
		// Clicking position 0 opens the product list for 普洗.
		cates.performItemClick(cates.getAdapter().getView(0, null, cates), 0, 0);

		// 普洗在定位的上海有两家
		Activity list = AppTestSupport.next(types);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.mListLinearLayout);
		AppTestSupport.waitFor(() -> rows.getChildCount() == 2, 5000);
		list.findViewById(R.id.mLinearLayout_02).performClick(); // 价格从低到高
		// Sorting by price must put 快速洗车 ahead of 标准洗车 in the screen's text order.
		AppTestSupport.waitFor(() -> Screens.texts(list).indexOf("快速洗车") < Screens.texts(list).indexOf("标准洗车"), 5000);
		// 上拉加载一页（已无更多）之后搜索：结果从第一页起，替换原来的行
		((ProductList) list).onLoadMore((PullToRefreshRelativeLayout) list.findViewById(R.id.mRefreshRelativeLayout));
		// The load-more must finish before searching, so that the search is seen to restart from
		// the first page.
		Screens.waitLoaded(list);
		EditText search = (EditText) list.findViewById(R.id.mAlone_search_edit);
		search.setText("标准");
		// Fires the keyboard's search action, as pressing the search key would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The single match replaces the two earlier rows, not adds to them.
		AppTestSupport.waitFor(() -> rows.getChildCount() == 1, 5000);
		rows.getChildAt(0).performClick();

		Activity product = AppTestSupport.next(list);
		Screens.waitText(product, "浦东安途汽车服务中心");
		assertTrue(Screens.texts(product).contains("标准洗车"));
		// The phone button starts a dial intent whose data is the shop's tel: number.
		product.findViewById(R.id.mPro_phone).performClick();
		Intent call = shadowOf(product).getNextStartedActivity();
		assertEquals("tel:021-58801234", call.getDataString());

		product.findViewById(R.id.mPro_button).performClick();
		Activity yy = AppTestSupport.next(product);
		Screens.waitLoaded(yy);
		// Submitting before a car is chosen gives the plate prompt.
		yy.findViewById(R.id.mButton).performClick();
		Screens.waitText(yy, "请选择牌号码");

		yy.findViewById(R.id.mRelative_00).performClick();
		Activity cars = AppTestSupport.next(yy);
		LinearLayout carRows = (LinearLayout) cars.findViewById(R.id.mListLinearLayout);
		AppTestSupport.waitFor(() -> carRows.getChildCount() == 2, 5000);
		// Child 1 is the second car, 沪B67890; giveBack returns it to the booking form.
		carRows.getChildAt(1).performClick();
		AppTestSupport.giveBack(yy, cars);
		assertEquals("沪B67890", Screens.text(yy, R.id.mTextView_car_num));

		// 日期选明年今天（全天时段），时段转到第 6 个 09:30
		yy.findViewById(R.id.mRelative_01).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		WheelView years = (WheelView) date.findViewById(R.id.mWheelYear);
		// Moves the year wheel up by one, to next year.
		years.setCurrentItem(years.getCurrentItem() + 1, true);
		date.findViewById(R.id.btn_dialog_sure).performClick();
		// Confirming the date opens a popup holding the time wheel.
		PopupWindow slots = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) slots.getContentView().findViewById(R.id.id_type)).setCurrentItem(5, true);
		slots.getContentView().findViewById(R.id.mPopupwindow_sure_type1).performClick();
		// The expected text is built from today's date with the year plus one; Calendar.MONTH
		// starts at 0, so month index 2 is written as 03.
		Calendar c = Calendar.getInstance();
		String day = String.format("%d-%02d-%02d 09:30:00", c.get(Calendar.YEAR) + 1, c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
		assertEquals(day, Screens.text(yy, R.id.mTextView_01));
		((EditText) yy.findViewById(R.id.mEditText_Re)).setText("顺便吸尘");
		yy.findViewById(R.id.mButton).performClick();
		// Submitting closes the booking form; its result is handed back to the product screen,
		// which then sends the booking.
		assertTrue(yy.isFinishing());
		AppTestSupport.giveBack(product, yy);

		AppTestSupport.waitFor(() -> Screens.text(product, R.id.mPromptMessageTextView).equals("预约成功，请等待商家确认"), 5000);
		assertEquals(1, server.table("pro_orders").length());
		JSONObject order = server.table("pro_orders").getJSONObject(0);
		assertEquals("标准洗车", order.getString("ProductTitle"));
		// The stored price of 标准洗车 is 30, which the pay screen later shows as 30元.
		assertEquals("30", order.getString("PurchasePrice"));
		assertEquals("沪B67890", order.getString("CarNo"));
		assertEquals(day, order.getString("Appointment"));
		// The order list opens about two seconds after the success message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Activity orders = AppTestSupport.next(product);
		Screens.waitText(orders, "车牌号码：沪B67890");
		assertTrue(Screens.texts(orders).contains("预约时间：" + day));
		// The order type shown is the category the product was browsed from.
		assertTrue(Screens.texts(orders).contains("订单类型：普洗"));
	}

	@Test
	public void cancelPayAndRateOrders() throws Exception {
		// Two orders are made: one for product 1, one for product 8; the first is moved to state 2
		// and then state 4.
		String paid = book("1"), cancelled = book("8");
		server.admin(ApiServer.obj("action", "pro_order_state", "OrderId", paid, "OrderState", "2"));
		server.admin(ApiServer.obj("action", "pro_order_state", "OrderId", paid, "OrderState", "4"));

		// 新的在前：手工打蜡预约中可取消，标准洗车已完成可付款
		Activity orders = Screens.fromTab(4, R.id.mMyLinearLayout_car_wash);
		LinearLayout rows = (LinearLayout) orders.findViewById(R.id.mListLinearLayout);
		AppTestSupport.waitFor(() -> rows.getChildCount() == 2, 5000);
		// Row 0 is the newer order (product 8), which can still be cancelled.
		rows.getChildAt(0).findViewById(R.id.mOrder_cancel_button).performClick();
		AppTestSupport.waitFor(() -> Screens.text(orders, R.id.mErrorMsgTextView).equals("取消预约成功"), 5000);
		// After cancelling, the same row stays in the list with status 预约失效.
		AppTestSupport.waitFor(() -> Screens.text(rows.getChildAt(0), R.id.mMsgType_textView).equals("预约失效"), 5000);
		// On the server the cancelled order's state becomes 3.
		assertEquals("3", ApiServer.find(server.table("pro_orders"), "Id", cancelled).getString("OrderState"));

		// Row 1 is the first order, now in state 4, which the pay screen shows as 已完成.
		rows.getChildAt(1).findViewById(R.id.mOrder_button_pay).performClick();
		Activity pay = AppTestSupport.next(orders);
		Screens.waitText(pay, "已完成");
		assertTrue(Screens.texts(pay).containsAll(Arrays.asList("订单支付", "浦东安途汽车服务中心", "30元", "普洗")));
		pay.findViewById(R.id.mDetail_pay_button).performClick();
		Screens.waitText(pay, "已支付");
		// After payment the pay button is hidden and ActualTotalAmount is set to the price.
		assertEquals(View.GONE, pay.findViewById(R.id.mDetail_pay_button).getVisibility());
		assertEquals("30", ApiServer.find(server.table("pro_orders"), "Id", paid).getString("ActualTotalAmount"));

		Activity rate = Screens.fromTab(4, R.id.mMyLinearLayout_car_wash_PJ);
		Screens.waitText(rate, "未评分");
		((LinearLayout) rate.findViewById(R.id.mListLinearLayout)).getChildAt(0).findViewById(R.id.mOrder_cancel_button)
				.performClick();
		// The button on the first row of the rating list opens the grading screen.
		Activity grade = AppTestSupport.next(rate);
		grade.findViewById(R.id.mButton_PJ).performClick();
		// Submitting with no stars set gives the prompt that all three must be rated.
		Screens.waitText(grade, "请为三项全部评价");
		((RatingBar) grade.findViewById(R.id.mRatingBar_MO)).setRating(5);
		((RatingBar) grade.findViewById(R.id.mRatingBar_KAP)).setRating(3.5f);
		((RatingBar) grade.findViewById(R.id.mRatingBar_SV)).setRating(4);
		grade.findViewById(R.id.mButton_PJ).performClick();
		Screens.waitText(grade, "评价成功");
		JSONObject order = ApiServer.find(server.table("pro_orders"), "Id", paid);
		assertEquals("1", order.getString("IsGrade"));
		// The 3.5 rating is stored as 4, so the stored grades read 5,4,4.
		assertEquals("5,4,4", order.getInt("Grade1") + "," + order.getInt("Grade2") + "," + order.getInt("Grade3"));
		// Runs the rating list's onResume so it reloads and shows the order as rated.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(rate);
		Screens.waitText(rate, "已评分");
	}

	@Test
	public void listFromStringExtrasPayTooEarlyAndNoCar() throws Exception {
		// ProductDetail 的“更多”以字符串传类别：同样只列该类别
		Intent more = new Intent(RuntimeEnvironment.getApplication(), ProductList.class).putExtra("typeId", "2")
				.putExtra("type2Id", "22");
		// Built directly with string extras, as the detail screen's "more" link does.
		Activity list = Robolectric.buildActivity(ProductList.class, more).setup().get();
		Screens.waitText(list, "蘑菇钉补胎");
		// Only one product falls in type 2 / sub-type 22.
		assertEquals(1, ((LinearLayout) list.findViewById(R.id.mListLinearLayout)).getChildCount());

		// 商家还没完成服务时付款：显示服务器的提示，订单不变
		String id = book("5");
		// Opens the order detail in pay mode; Type2Name and title are only display extras.
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), CarWashOrderDetail.class).putExtra("OrderId", id)
				.putExtra("Type2Name", "胶片").putExtra("isPay", true).putExtra("title", "订单支付");
		Activity pay = Robolectric.buildActivity(CarWashOrderDetail.class, detail).setup().get();
		Screens.waitText(pay, "预约中");
		pay.findViewById(R.id.mDetail_pay_button).performClick();
		Screens.waitText(pay, "订单未完成，不能付款");
		// The refused payment leaves the order in state 1.
		assertEquals("1", ApiServer.find(server.table("pro_orders"), "Id", id).getString("OrderState"));

		// 没有车辆时选车牌得到提示
		server.db.put("cars", new JSONArray());
		// With the cars table replaced by an empty array, the plate picker has nothing to list.
		Activity yy = Robolectric.buildActivity(ProductYYActivity.class).setup().get();
		Screens.waitLoaded(yy);
		yy.findViewById(R.id.mRelative_00).performClick();
		Screens.waitText(yy, "请先添加车辆!");
		// The prompt replaces navigation: no car-list screen is started.
		assertFalse(shadowOf(yy).getNextStartedActivity() != null);
	}

	@Test
	public void cancelInPendingTabDropsTheRow() throws Exception {
		// Products 5 and 8 are both left pending; the pending tab below must list them both.
		book("5");
		book("8");
		Activity orders = Screens.fromTab(4, R.id.mMyLinearLayout_car_wash);
		LinearLayout rows = (LinearLayout) orders.findViewById(R.id.mListLinearLayout);
		AppTestSupport.waitFor(() -> rows.getChildCount() == 2, 5000);
		orders.findViewById(R.id.mLinearLayout_02).performClick(); // 预约中
		Screens.waitLoaded(orders);
		AppTestSupport.waitFor(() -> rows.getChildCount() == 2, 5000);
		rows.getChildAt(0).findViewById(R.id.mOrder_cancel_button).performClick(); // 手工蜡
		AppTestSupport.waitFor(() -> Screens.text(orders, R.id.mErrorMsgTextView).equals("取消预约成功"), 5000);
		// In the pending tab a cancelled order is removed from the list, leaving only the 胶片
		// order.
		AppTestSupport.waitFor(() -> rows.getChildCount() == 1, 5000);
		assertEquals("订单类型：胶片", Screens.text(rows.getChildAt(0), R.id.mTypeName_textView));
	}

	/** 经应用的 DataBase 预约一个产品，返回订单编号 */
	private String book(String productId) throws Exception {
		// The appointment time and car are fixed; the empty strings fill the optional fields of
		// the call.
		JSONObject r = new JSONObject(DataBase.pro_user_appointment(userId, token, "2030-01-02 10:00:00", "", "", "", "",
				productId, "", "", "", "", "沪A12345", "大众朗逸"));
		// A response_id of "1" is what this helper takes as a successful booking.
		assertEquals("1", r.getString("response_id"));
		JSONArray all = server.table("pro_orders");
		// A new order is appended to the end of the table, so the last row is the one just booked.
		return all.getJSONObject(all.length() - 1).getString("Id");
	}
}
