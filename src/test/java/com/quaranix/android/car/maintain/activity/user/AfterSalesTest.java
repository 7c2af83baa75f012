/*
 * Robolectric tests of after-sales service requests and ownership-transfer applications, run
 * against a local ApiServer logged in as one user whose users row is kept in user. apply() opens
 * PayServiseActivity with a company and order id, checks the prompt for submitting without a type,
 * then picks a type button, writes a note and submits. transfer() fills owner, plate and VIN,
 * checks the no-photo prompt, picks photos and submits. Tests then change rows through
 * server.admin (a shop reply, a review) and check that the list screens show the results. Another
 * test seeds eleven rows into each list to check paging and a refused request.
 */
package com.quaranix.android.car.maintain.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lzy.imagepicker.ImagePicker;
import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.server.ApiServer;
import com.quaranix.android.car.maintain.server.OrderApi;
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

import java.time.Duration;
import java.util.Arrays;

/** 售后服务申请与列表，过户申请（行驶证照片）与列表 */
@RunWith(RobolectricTestRunner.class)
public class AfterSalesTest {

	private ApiServer server;
	/**
	 * Supplies the UserID for seeded rows and the customer for OrderApi.create.
	 */
	private JSONObject user;

	@Before
	public void start() throws Exception {
		server = AppTestSupport.startServer();
		AppTestSupport.login(server, "13900000023", "secret23");
		user = server.table("users").getJSONObject(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void applyForAfterSalesTwiceAndSeeTheShopsReply() throws Exception {
		// Car 501 belongs to this user, so the order created next can refer to it.
		server.table("cars").put(ApiServer.obj("CarId", "501", "UserId", user.getString("UserID"), "CarNo", "沪A12345",
				"CarModel", "大众朗逸"));
		// The order is created on the server, and its ComId and OrderId become the extras of the
		// first request.
		JSONObject order = OrderApi.create(server, user, ApiServer.obj("FormTypeName", "常规保养", "CarId", "501",
				"CarNum", "沪A12345"), "1", "2030-01-02 10:00:00", "", null);
		// Type 1 is shown as 返修服务 and type 2 as 投诉建议 in the list assertions below.
		apply(order.getString("ComId"), order.getString("OrderId"), 1, "保养后发动机异响");
		// Company 4 with an empty order id still produces a stored request, because a shop is
		// given.
		apply("4", "", 2, "前台态度不好");
		JSONArray all = server.table("aftersales");
		// Only the first stored request (row 0) gets a reply; the second keeps showing 厂商回复: 无.
		server.admin(ApiServer.obj("action", "aftersales_reply", "Id", all.getJSONObject(0).getString("Id"),
				"FeedbackName", "同意返修", "ComNote", "请明天上午到店"));

		Activity list = Screens.fromTab(4, R.id.mMyLinearLayout_08);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.mListLinearLayout);
		AppTestSupport.waitFor(() -> rows.getChildCount() == 2, 5000);
		// The last expected text is the first ten characters of the server's current timestamp,
		// which is its date part.
		assertTrue(Screens.texts(list).containsAll(Arrays.asList("静安名车美容会所", "服务类型:  投诉建议", "前台态度不好",
				"厂商回复:  无", "浦东安途汽车服务中心", "业务类型:  常规保养", "服务类型:  返修服务", "保养后发动机异响",
				"厂商回复:  同意返修", "请明天上午到店", ApiServer.now().substring(0, 10))));
	}

	@Test
	public void applyForOwnershipTransferTwice() throws Exception {
		Gallery.photos(Color.RED, Color.GREEN, Color.BLUE);
		ImagePicker.getInstance().clear(); // 选图库是单例：别的测试选过的图不算
		// Entry 09 on tab 4 opens settings, and its first preference row opens the transfer form.
		Activity settings = Screens.fromTab(4, R.id.mMyLinearLayout_09);
		settings.findViewById(R.id.mPreference_LinearLayout00).performClick();
		Activity form = AppTestSupport.next(settings);
		// The VIN is typed in lower case; the stored CarVin below must be upper case. Photos 0 and
		// 2 give two DriverCard entries.
		transfer(form, "张三", "沪C11111", "lsvab1234567890ab", 0, 2);
		settings.findViewById(R.id.mPreference_LinearLayout00).performClick();
		// The second application is made on a new form opened from settings again, with one photo.
		transfer(AppTestSupport.next(settings), "李四", "沪D22222", "LSVCD0987654321CD", 1);
		JSONObject first = server.table("ownerships").getJSONObject(0);
		assertEquals("LSVAB1234567890AB", first.getString("CarVin"));
		assertEquals(2, first.getString("DriverCard").split(",").length);
		// Only the first application passes review; the second still shows 审核中.
		server.admin(ApiServer.obj("action", "ownership_review", "Id", first.getString("Id"), "pass", true));

		// The title-bar text of the first form opens the application list.
		form.findViewById(R.id.mRightTextView).performClick();
		Activity list = AppTestSupport.next(form);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.mListLinearLayout);
		AppTestSupport.waitFor(() -> rows.getChildCount() == 2, 5000);
		assertTrue(Screens.texts(list).containsAll(Arrays.asList("李四", "车牌号:  沪D22222", "审核中", "张三",
				"车架号:  LSVAB1234567890AB", "车牌号:  沪C11111", "审核通过")));
	}

	@Test
	public void plateTypedOnWithin300msIsKeptWhenUpperCased() throws Exception {
		// A single photo is enough for the photo check in transfer().
		Gallery.photos(Color.RED);
		ImagePicker.getInstance().clear();
		Activity settings = Screens.fromTab(4, R.id.mMyLinearLayout_09);
		settings.findViewById(R.id.mPreference_LinearLayout00).performClick();
		Activity form = AppTestSupport.next(settings);
		// 先打“沪c”，300 毫秒内接着打完：转大写不能丢掉后打的字
		((EditText) form.findViewById(R.id.mEditText_002)).setText("沪c");
		// transfer() overwrites the field with the full plate, so the upper-casing must use the
		// latest text, not the 沪c it saw first.
		transfer(form, "王五", "沪c11111", "LSVEF1122334455EF", 0);
		assertEquals("沪C11111", Screens.text(form, R.id.mEditText_002));
		// The stored CarNo matches the upper-cased field, which shows the conversion happens
		// before the form is submitted.
		assertEquals("沪C11111", server.table("ownerships").getJSONObject(0).getString("CarNo"));
	}

	@Test
	public void listsPageFromTheirFirstPageAndAnApplyWithoutOrderIsRefused() throws Exception {
		// Eleven rows are seeded for each list: one more than a first page of ten.
		for (int i = 1; i <= 11; i++) {
			server.table("aftersales").put(ApiServer.obj("Id", server.newId(), "UserId", user.getString("UserID"),
					"CompanyName", "商家" + i, "FormTypeName", "", "CarModel", "", "ServiceTypeName", "退换服务", "Note", "",
					"FeedbackName", "", "FeedbackTime", "", "ComNote", ""));
			server.table("ownerships").put(ApiServer.obj("Id", server.newId(), "UserId", user.getString("UserID"),
					"CarOwner", "车主" + i, "DriverCard", "", "CarNo", "", "CarVin", "", "Note", "", "StatusName", "审核中"));
		}
		// 售后列表从第 0 页数起，过户列表从第 1 页数起：上拉都接上第 11 条
		for (Activity list : new Activity[] { Screens.fromTab(4, R.id.mMyLinearLayout_08),
				Robolectric.buildActivity(GFApplyListActivity.class).setup().get() }) {
			LinearLayout rows = (LinearLayout) list.findViewById(R.id.mListLinearLayout);
			AppTestSupport.waitFor(() -> rows.getChildCount() == 10, 5000);
			((PullToRefreshRelativeLayout.OnRefreshListener) list)
					.onLoadMore((PullToRefreshRelativeLayout) list.findViewById(R.id.mRefreshRelativeLayout));
			AppTestSupport.waitFor(() -> rows.getChildCount() == 11, 5000);
			// 车主1 and 商家1 were inserted first and show only after load-more, so each list puts its
			// newest rows first.
			assertTrue(Screens.texts(list).contains(list instanceof GFApplyListActivity ? "车主1" : "商家1"));
		}

		// 没带商家和订单打开售后页：服务器的提示，什么也没存
		Activity a = Robolectric.buildActivity(PayServiseActivity.class).setup().get();
		// Even without extras the page loads its service-type buttons, so 退换服务 appears.
		Screens.waitText(a, "退换服务");
		((LinearLayout) ((LinearLayout) a.findViewById(R.id.mAdd_linear)).getChildAt(0)).getChildAt(0).performClick();
		// The first type button was picked just before this; the submit has neither a company nor
		// an order.
		a.findViewById(R.id.mServise_Button).performClick();
		Screens.waitText(a, "请选择需要售后的订单");
		// Still only the eleven seeded rows: the refused request stored nothing.
		assertEquals(11, server.table("aftersales").length());
	}

	/** 打开售后服务页（带商家与订单），没选类型先提交得到提示，再选第 type 个类型、写说明提交 */
	private void apply(String comId, String orderId, int type, String note) {
		// CompanyId and OrderId are the extras the page sends along with the request.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayServiseActivity.class)
				.putExtra("CompanyId", comId).putExtra("OrderId", orderId);
		Activity a = Robolectric.buildActivity(PayServiseActivity.class, intent).setup().get();
		// Waits for the type buttons to load before the first submit.
		Screens.waitText(a, "返修服务");
		a.findViewById(R.id.mServise_Button).performClick();
		Screens.waitText(a, "请选择服务类型!");
		// The type buttons are the children of the first row inside mAdd_linear, and type indexes
		// them.
		LinearLayout buttons = (LinearLayout) ((LinearLayout) a.findViewById(R.id.mAdd_linear)).getChildAt(0);
		buttons.getChildAt(type).performClick();
		((EditText) a.findViewById(R.id.mEditText)).setText(note);
		a.findViewById(R.id.mServise_Button).performClick();
		Screens.waitText(a, "售后服务申请已提交!");
	}

	/** 填过户申请：没照片先提交得到提示，再选这几张照片提交 */
	private void transfer(Activity form, String owner, String plate, String vin, int... photos) {
		((EditText) form.findViewById(R.id.mEditText_001)).setText(owner);
		((EditText) form.findViewById(R.id.mEditText_002)).setText(plate);
		((EditText) form.findViewById(R.id.mEditText_003)).setText(vin);
		// Submitting before any photo is picked must give the upload prompt.
		form.findViewById(R.id.mApplyButton).performClick();
		Screens.waitText(form, "请上传图片");
		Gallery.pick(form, form.findViewById(R.id.mGf_apply_add_image01), photos);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // 车牌、车架号 300 毫秒后转大写
		// After the 300 ms idle, the VIN field must already be upper case on screen.
		assertEquals(vin.toUpperCase(), Screens.text(form, R.id.mEditText_003));
		form.findViewById(R.id.mApplyButton).performClick();
		Screens.waitText(form, "过户申请已提交");
	}
}
