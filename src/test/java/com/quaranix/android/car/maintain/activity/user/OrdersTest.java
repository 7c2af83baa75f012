/*
 * Robolectric tests for the "my orders" flow against a fresh ApiServer per test, logged in as its
 * own user. book() creates a maintenance form for one shop, has that shop quote through
 * server.admin and books it with DataBase.SaveOrder, returning the OrderId; admin() then moves
 * that order to a given state, or one step on when the state is empty. Tests open MyOrderActivity
 * and related screens from the "my" tab through InquiryTest's helpers, press state-dependent
 * buttons and check labels, prompts, toasts and the server's stored orders; one test shifts the
 * default time zone to control the hour of day.
 */
package com.quaranix.android.car.maintain.activity.user;

import static com.quaranix.android.car.maintain.activity.user.InquiryTest.form;
import static com.quaranix.android.car.maintain.activity.user.InquiryTest.fromMyTab;
import static com.quaranix.android.car.maintain.activity.user.InquiryTest.loading;
import static com.quaranix.android.car.maintain.activity.user.InquiryTest.prompt;
import static com.quaranix.android.car.maintain.activity.user.InquiryTest.rows;
import static com.quaranix.android.car.maintain.activity.user.InquiryTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.server.ApiServer;
import com.quaranix.android.car.maintain.wheel.WheelView;
import com.quaranix.android.car.maintain.widget.ViewPagerActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** 我的订单：按状态的操作（同意改约、重新预约、付款、评价），订单明细，评价列表 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	ApiServer server;
	JSONObject user;

	@Before
	public void start() throws Exception {
		server = AppTestSupport.startServer();
		user = AppTestSupport.login(server, "13700137000", "secret1").getJSONArray("user_info").getJSONObject(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** 常规维护询价，厂商 shop 报价 money（机油一项）后预约它，返回订单号 */
	String book(String shop, String money) throws Exception {
		// The form goes to the single shop, which then replies, so that shop is bookable.
		String f = form(user, "maintenance_form_create", "form_company_ref", "更换机油", shop);
		server.admin(ApiServer.obj("action", "form_reply", "FormId", f, "CompanyId", shop, "Total_Money", money, "Refs",
				new JSONArray().put(ApiServer.obj("PartsName", "机油", "TechnologyName", "更换", "Num", "4", "Cost", "200"))));
		// Books the replying shop for a fixed time, 2030-01-02 10:00:00.
		return new JSONObject(DataBase.SaveOrder(user.getString("UserID"), token(), Integer.parseInt(f), "5",
				"2030-01-02 10:00:00", shop, "", "1")).getString("OrderId");
	}

	JSONObject admin(String orderId, String state) {
		// With an empty state the server steps the order on; successive calls in
		// ordersMoveOnlyInTheirOrder return 2, 3, 4 and 16, and a refused move answers response_id
		// "0".
		return server.admin(ApiServer.obj("action", "order_next", "OrderId", orderId, "OrderState", state));
	}

	static String button(View row, int id) {
		return ((Button) row.findViewById(id)).getText().toString();
	}

	static void refresh(MyOrderActivity a) {
		// Calls the pull-to-refresh callback directly to reload the list from the server.
		a.onRefresh((PullToRefreshRelativeLayout) a.findViewById(R.id.mRefreshRelativeLayout));
	}

	@Test
	public void shopsProposalIsAgreedThenOrderIsPaidAndRated() throws Exception {
		// Shop 3's order is moved to state 6, the shop's proposal, while shop 1's newer order
		// stays as booked and lists first.
		String first = book("3", "320");
		book("1", "150");
		admin(first, "6");

		MyOrderActivity orders = fromMyTab(R.id.mMyLinearLayout_03, MyOrderActivity.class);
		LinearLayout list = rows(orders, R.id.mListLinearLayout, 2);
		assertEquals("浦东安途汽车服务中心", ((TextView) list.getChildAt(0).findViewById(R.id.mCreateTimeTextView)).getText());
		// Row 0 is shop 1's order awaiting acceptance; row 1 is the proposal, whose first button
		// offers another shop.
		assertEquals("待接收", button(list.getChildAt(0), R.id.morder_item_button1));
		assertEquals("另选厂商", button(list.getChildAt(1), R.id.morder_item_button1));
		// button3 agrees to the proposal; the row is updated in place, so the same list child is
		// polled for its new label.
		list.getChildAt(1).findViewById(R.id.morder_item_button3).performClick();
		AppTestSupport.waitFor(() -> button(list.getChildAt(1), R.id.morder_item_button1).equals("待执行"), 5000);
		assertEquals("已同意", prompt(orders));

		// 商家开工、完工、验收后待支付：在线支付的替身不会收到付款，页面如实说；到店付款后待评价
		for (int i = 0; i < 3; i++) {
			// Three empty-state advances take the agreed order through start, finish and
			// acceptance to awaiting payment; only a refresh makes the list show it.
			admin(first, "");
		}
		refresh(orders);
		AppTestSupport.waitFor(() -> button(list.getChildAt(1), R.id.morder_item_button1).equals("付款"), 5000);
		list.getChildAt(1).findViewById(R.id.morder_item_button1).performClick();
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
		TextView result = (TextView) pay.findViewById(R.id.mPay_result_text);
		// Online payment does not finish, so the page reports the order unpaid; the cash button
		// then completes payment.
		pay.findViewById(R.id.mPay_online_button).performClick();
		AppTestSupport.waitFor(() -> result.getText().toString().equals("在线支付未完成，订单尚未付款"), 5000);
		pay.findViewById(R.id.mPay_cash_button).performClick();
		AppTestSupport.waitFor(() -> result.getText().toString().equals("付款成功"), 5000);

		// 评价：少评一项得到页面的提示；评完后评价列表里有这条
		refresh(orders);
		AppTestSupport.waitFor(() -> button(list.getChildAt(1), R.id.morder_item_button1).equals("评价"), 5000);
		list.getChildAt(1).findViewById(R.id.morder_item_button1).performClick();
		MyServiceEvaluateDetial rate = Robolectric
				.buildActivity(MyServiceEvaluateDetial.class, shadowOf(orders).getNextStartedActivity()).setup().get();
		((RatingBar) rate.findViewById(R.id.mRatingBar_MO)).setRating(4);
		// Only one of the two ratings is set, so submitting is refused with a page prompt.
		rate.findViewById(R.id.mRightTextView).performClick();
		assertEquals("请完成两项评分", prompt(rate));
		((RatingBar) rate.findViewById(R.id.mRatingBar_KAP)).setRating(4.5f);
		((EditText) rate.findViewById(R.id.mBeizhu_edit)).setText("师傅很细心");
		rate.findViewById(R.id.mRightTextView).performClick();
		// A successful submit closes the rating page.
		AppTestSupport.waitFor(rate::isFinishing, 5000);

		MyServiceEvaluate ratings = fromMyTab(R.id.mMyLinearLayout_06, MyServiceEvaluate.class);
		View row = rows(ratings, R.id.mListLinearLayout, 1).getChildAt(0);
		assertEquals("维修操作：", ((TextView) row.findViewById(R.id.mEvaluateTextView_2)).getText());
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.mRatingBar_3)).getRating(), 0);
		refresh(orders);
		// Once rated, button2 on the row becomes visible; its text is read only after it appears.
		AppTestSupport.waitFor(() -> list.getChildAt(1).findViewById(R.id.morder_item_button2).getVisibility() == View.VISIBLE, 5000);
		assertEquals("查看评价", button(list.getChildAt(1), R.id.morder_item_button2));
	}

	/** 订单明细带报价、配件与单子的照片；商家建议改约时经日期与时段的滚轮重新预约，备注为空时页面提示，订单回到待接收 */
	@Test
	public void detailShowsTheQuoteAndRebookingGoesThroughTheWheels() throws Exception {
		String id = book("3", "320");
		admin(id, "6");
		// Two picture paths are written straight into the stored order before the list is opened,
		// so the detail page loads them.
		ApiServer.find(server.db.getJSONArray("orders"), "OrderId", id).put("PicUrl", "upload/form/1.jpg,upload/form/2.jpg");
		MyOrderActivity orders = fromMyTab(R.id.mMyLinearLayout_03, MyOrderActivity.class);
		rows(orders, R.id.mListLinearLayout, 1).getChildAt(0).performClick();
		MyOrderInfoActivity info = Robolectric
				.buildActivity(MyOrderInfoActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
		// One quote row, the single 机油 part from book().
		LinearLayout quote = rows(info, R.id.mOrderLinearLayout, 1);
		assertEquals("维修清单(徐汇恒通汽修厂)", ((TextView) info.findViewById(R.id.mCom_title)).getText());
		assertEquals("机油", ((TextView) quote.findViewById(R.id.mTextView_0009)).getText());
		assertEquals("重新预约", ((Button) info.findViewById(R.id.mMy_order_info_button02)).getText());
		((LinearLayout) info.findViewById(R.id.mOrderinfo_linear_image_add)).getChildAt(0)
				.findViewById(R.id.mitem_Update_order__add_image02).performClick();
		// Tapping the image in the first photo row opens ViewPagerActivity with a "num" extra of
		// 1.
		Intent photos = shadowOf(info).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(1, photos.getIntExtra("num", -1));

		// In state 6 the second detail button rebooks; its dialog's mLinear_select opens the date
		// wheels.
		info.findViewById(R.id.mMy_order_info_button02).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mLinear_select).performClick();
		WheelView year = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.mWheelYear);
		// Moves the year wheel one item on without animation, so the date is not today and the
		// evening cut-off tested below does not apply.
		year.setCurrentItem(year.getCurrentItem() + 1, false);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_sure).performClick();
		// Confirms the time-slot popup; a dialog then shows the chosen date and time.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.mPopupwindow_sure_type1).performClick();
		android.app.Dialog again = ShadowDialog.getLatestDialog();
		String time = ((TextView) again.findViewById(R.id.mText_time)).getText().toString();
		// The chosen time has the form yyyy-MM-dd HH:mm:00.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));
		again.findViewById(R.id.mButton).performClick();
		// An empty remark is refused with a toast, not a page prompt.
		assertEquals("请输入备注", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) again.findViewById(R.id.mEditText)).setText("改到明年");
		again.findViewById(R.id.mButton).performClick();
		AppTestSupport.waitFor(() -> prompt(info).equals("重新预约成功"), 5000);
		JSONObject order = ApiServer.find(server.db.getJSONArray("orders"), "OrderId", id);
		// The rebooked order goes back to state "1" with Appointment equal to the time shown in
		// the dialog.
		assertEquals("1", order.getString("OrderState"));
		assertEquals(time, order.getString("Appointment"));
	}

	/** 傍晚在订单列表里改约到今天：20:30 以后只剩 21:00 一个时段，21 点起今天已打烊 */
	@Test
	public void rebookingForTodayInTheEveningOffersTheLastSlotThenRefuses() throws Exception {
		// The proposal state gives the row its rebooking button.
		admin(book("3", "320"), "6");
		MyOrderActivity orders = fromMyTab(R.id.mMyLinearLayout_03, MyOrderActivity.class);
		View row = rows(orders, R.id.mListLinearLayout, 1).getChildAt(0);
		// The real default zone is saved and restored in finally, so a failed assertion cannot
		// leave the shifted zone for later tests.
		TimeZone zone = TimeZone.getDefault();
		try {
			// At 20:45 local time only the 21:00 slot is left.
			rebookTodayAt(row, 20 * 60 + 45);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.mPopupwindow_sure_type1).performClick();
			String time = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mText_time)).getText().toString();
			assertTrue(time, time.endsWith(" 21:00:00"));
			// At 21:15 no slot is left today, so the date is refused with a toast.
			rebookTodayAt(row, 21 * 60 + 15);
			assertEquals("今天该店已打烊，请另选时间", ShadowToast.getTextOfLatestToast());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** 换一个时区让设备的钟此刻走到当天第 minutes 分钟，在订单行上重新预约并选今天 */
	static void rebookTodayAt(View row, int minutes) {
		// The current UTC minute of day u comes from epoch millis; minutes − u is wrapped into
		// −720…719 so the offset stays within ±12 hours. Example: u = 600 (10:00 UTC), minutes =
		// 1245 (20:45): floorMod(1245 − 600 + 720, 1440) − 720 = 645, so UTC+10:45 and local 600 +
		// 645 = 1245. With u = 1320 the result is −75, UTC−1:15, again 1245.
		int offset = Math.floorMod(minutes - (int) (System.currentTimeMillis() / 60000 % 1440) + 720, 1440) - 720;
		// SimpleTimeZone takes the offset in milliseconds and has no daylight rules; the id is
		// only a label.
		TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "evening"));
		// button2 on the row starts rebooking; the date dialog is confirmed without moving the
		// wheels, so today is chosen.
		row.findViewById(R.id.morder_item_button2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mLinear_select).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_sure).performClick();
	}

	/** 状态的规则：不到待支付不能付款，在线支付只下单不付款，状态不能越级；首评后追评即完成 */
	@Test
	public void ordersMoveOnlyInTheirOrder() throws Exception {
		String uid = user.getString("UserID");
		String id = book("1", "150");
		int n = Integer.parseInt(id);
		// Cash payment before the order awaits payment is refused.
		assertEquals("订单状态已变更，请刷新", new JSONObject(DataBase.user_cash_pay(uid, token(), n)).getString("response_msg"));
		// A jump straight to state 11 is refused.
		assertEquals("0", admin(id, "11").getString("response_id"));
		// Each empty advance returns the order's new state.
		for (String next : new String[] { "2", "3", "4", "16" }) {
			assertEquals(next, admin(id, "").getString("OrderState"));
		}
		// After 16 the order cannot move on until it is paid.
		assertEquals("0", admin(id, "").getString("response_id"));
		// Creating the online payment order leaves trade_state NOTPAY, so nothing is paid yet.
		JSONObject wx = new JSONObject(DataBase.wx_unifiedorder(uid, token(), id, "订单支付", ""));
		assertEquals("NOTPAY", wx.getString("trade_state"));
		assertEquals(1, DataBase.Searchuserorder_list(uid, token(), "", "", "5", "", 0, 10).size());
		// Cash payment is now accepted.
		assertEquals("1", new JSONObject(DataBase.user_cash_pay(uid, token(), n)).getString("response_id"));

		// The first grading, with an empty remark, marks the order rated (IsPJ "1") in the list
		// filtered by "08".
		DataBase.order_grade(uid, token(), id, "1", "", "", "5", "0", "4", "5", "");
		assertEquals("1", DataBase.Searchuserorder_list(uid, token(), "", "", "08", "", 0, 10).get(0).getIsPJ());
		// The follow-up grading with a remark moves the order to 已完成 under "09", two ratings are
		// listed, and a third grading is refused.
		DataBase.order_grade(uid, token(), id, "1", "", "", "5", "5", "5", "4", "追评");
		assertEquals("已完成", DataBase.Searchuserorder_list(uid, token(), "", "", "09", "", 0, 10).get(0).getOrderStageName());
		assertEquals(2, DataBase.service_rating_list(uid, token(), "5", id).size());
		assertEquals("0", new JSONObject(DataBase.order_grade(uid, token(), id, "1", "", "", "5", "5", "5", "5", ""))
				.getString("response_id"));
	}
}
