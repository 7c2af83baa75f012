/*
 * Opens activities that no screen starts by building explicit intents that carry the extras each
 * one reads, then checks their prompts, results and server effects. Most checks follow one
 * pattern: save() presses the nav bar's right button, prompt() reads the error text, and
 * assertResult() checks that the page finished with a given result code and string extra. Each
 * test logs in 13800138016 against a server started in setup and stopped afterwards. The order and
 * product tests also read the data the server seeds or creates.
 */
package com.quaranix.android.car.maintain.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.activity.home.ChoiseOverhaulActivity;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.model.CarWashModel;
import com.quaranix.android.car.maintain.server.ApiServer;
import com.quaranix.android.car.maintain.server.OrderApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** 代码里没有入口的页面：按显式 Intent 带上它们读的附加数据打开，做它们的事 */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

	private ApiServer server;

	@Before
	public void start() throws Exception {
		server = AppTestSupport.startServer();
		AppTestSupport.login(server, "13800138016", "secret1");
		// Basic.msg is static and is cleared so an earlier test's message cannot leak into a
		// prompt check.
		Basic.msg = "";
	}

	@After
	public void stop() {
		server.stop();
	}

	private static <T extends Activity> T open(Class<T> c, Intent extras) {
		// setClass sets the component on the caller's intent, so that intent, with its extras,
		// becomes the launch intent.
		return Robolectric.buildActivity(c, extras.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static String prompt(Activity a) {
		return ((TextView) a.findViewById(com.example.mmm_android_lib_v1.R.id.mErrorMsgTextView)).getText().toString();
	}

	/** 点导航栏右边的"保存"/"确定" */
	private static void save(Activity a) {
		a.findViewById(com.example.mmm_android_lib_v1.R.id.mRightTextView).performClick();
		// Running the main looper lets the click's posted work, including finish(), happen before
		// the test asserts.
		ShadowLooper.idleMainLooper();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void assertResult(Activity a, int code, String key, String value) {
		ShadowActivity s = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(code, s.getResultCode());
		assertEquals(value, s.getResultIntent().getStringExtra(key));
	}

	@Test
	public void appointmentTimeShowsTheShopsSuggestionAndAcceptingItReschedulesTheOrder() throws Exception {
		JSONObject user = ApiServer.find(server.table("users"), "UserName", "13800138016");
		// OrderApi.create adds an order for this user, and the admin order_suggest action attaches
		// a suggested date and note, as a shop would.
		JSONObject order = OrderApi.create(server, user, ApiServer.obj("FormType", "5", "FormTypeName", "常规维护", "CarNum", "沪A12345"),
				"1", "2030-05-01 09:00:00", "1", null);
		String id = order.getString("OrderId");
		server.admin(ApiServer.obj("action", "order_suggest", "OrderId", id, "SugDate", "2030-05-03", "Note", "1日工位已满"));

		final AppointmentTimeActivity a = open(AppointmentTimeActivity.class, new Intent().putExtra("OrderID", id));
		final TextView date = (TextView) a.findViewById(R.id.mDate_time_text);
		// The page loads the order from the server, so the test polls until the suggested date is
		// shown.
		AppTestSupport.waitFor(() -> date.getText().toString().contains("2030-05-03"), 5000);
		assertEquals("1日工位已满", ((EditText) a.findViewById(R.id.mDate_edit)).getText().toString());
		// Button 1 accepts the suggestion: the server sets OrderState to "2" and moves Appointment
		// to the suggested day.
		a.findViewById(R.id.mTime_button1).performClick();
		AppTestSupport.waitFor(() -> prompt(a).equals("已同意建议时间"), 5000);
		assertEquals("2", order.getString("OrderState"));
		assertEquals("2030-05-03", order.getString("Appointment"));
		// The page closes only after a delay, so the looper is advanced two seconds before
		// checking.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(a.isFinishing());

		// 已确认的订单再点"不同意"：显示服务器的提示，页面留着，订单不变
		final AppointmentTimeActivity again = open(AppointmentTimeActivity.class, new Intent().putExtra("OrderID", id));
		AppTestSupport.waitFor(() -> ((TextView) again.findViewById(R.id.mDate_time_text)).getText().toString().contains("2030-05-03"), 5000);
		// Button 2 on an order that is already confirmed is refused; the page shows the server's
		// message and stays open.
		again.findViewById(R.id.mTime_button2).performClick();
		AppTestSupport.waitFor(() -> prompt(again).equals("订单状态已变更，请刷新"), 5000);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(again.isFinishing());
		assertEquals("2", order.getString("OrderState"));
	}

	@Test
	public void profileAndCarFieldEditorsReturnTheirValueOrPromptWhenEmpty() {
		// Each editor sends back its own result code: email 6, phone 7, name 1. The remark editor
		// uses whatever state it was given, 8 here.
		ModfiyEmailActivity email = open(ModfiyEmailActivity.class, new Intent().putExtra("email", ""));
		save(email);
		assertEquals("请输入邮箱", prompt(email));
		type(email, R.id.mEmailEditText, "zhang.example.cn");
		save(email);
		assertEquals("请输入正确的邮箱地址", prompt(email));
		type(email, R.id.mEmailEditText, "zhang@example.cn");
		save(email);
		assertResult(email, 6, "email", "zhang@example.cn");

		ModfiyPhoneActivity phone = open(ModfiyPhoneActivity.class, new Intent().putExtra("phone", ""));
		save(phone);
		assertEquals("请输入手机号码", prompt(phone));
		type(phone, R.id.mPhoneEditText, "13900001111");
		save(phone);
		assertResult(phone, 7, "phone", "13900001111");

		ModfiyUserNameActivity name = open(ModfiyUserNameActivity.class, new Intent().putExtra("name", ""));
		save(name);
		assertEquals("请输入姓名", prompt(name));
		type(name, R.id.mUserNameEditText, "张三");
		save(name);
		assertResult(name, 1, "name", "张三");

		// 状态 8 用多行备注框
		ModfiyRemarkCarActivity remark = open(ModfiyRemarkCarActivity.class,
				new Intent().putExtra("title", "备注").putExtra("state", 8).putExtra("value", ""));
		assertEquals(View.GONE, remark.findViewById(R.id.mStringEditText).getVisibility());
		save(remark);
		assertEquals("请输入备注", prompt(remark));
		type(remark, R.id.mBeizhu_edit, "左前门有划痕\n需补漆");
		save(remark);
		assertResult(remark, 8, "value", "左前门有划痕\n需补漆");
	}

	@Test
	public void datePickersReturnTheChosenDayUnderTheCallersState() {
		CarTimeActivity car = open(CarTimeActivity.class,
				new Intent().putExtra("title", "购车时间").putExtra("birthday", "2015-01-31").putExtra("state", 12));
		assertEquals("购车时间", ((TextView) car.findViewById(com.example.mmm_android_lib_v1.R.id.mCustomNavTitleTextView)).getText().toString());
		// 月份轮轻点中线下一格：一月 → 二月，31 日落到 28 日
		View month = car.findViewById(R.id.mWheelMonth);
		// Tapping 40 px below the wheel's centre moves the month one step, January to February.
		// The day 31 is then clamped to 28 for 2015, and the result has no zero padding,
		// "2015-2-28".
		float y = month.getHeight() / 2f + 40;
		long t = SystemClock.uptimeMillis();
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		save(car);
		assertResult(car, 12, "birthday", "2015-2-28");

		// Saving without a change returns the given date reformatted without zero padding, under
		// result code 3.
		ModfiyBirthdayActivity birthday = open(ModfiyBirthdayActivity.class, new Intent().putExtra("birthday", "1990-03-07").putExtra("state", 3));
		save(birthday);
		assertResult(birthday, 3, "birthday", "1990-3-7");
	}

	@Test
	public void productDetailLoadsTheCategoriesAndMoreOpensThatCategorysList() {
		final ProductDetail a = open(ProductDetail.class, new Intent());
		// The first tab's first category is 普洗, and its "more" carries typeId 1 and type2Id 11.
		assertMoreOpens(a, R.id.mLinearLayout_01, "普洗", "1", "11");
		// 第二个标签的“更多”打开它自己的分类
		assertMoreOpens(a, R.id.mLinearLayout_02, "胶片", "2", "21");
	}

	private static void assertMoreOpens(final ProductDetail a, int tab, String firstCategory, String typeId, String type2Id) {
		a.findViewById(tab).performClick();
		assertEquals(firstCategory, ((TextView) a.findViewById(R.id.mProdect_detail_text_01)).getText().toString());
		// "More" starts the list only once the categories have loaded, so the test clicks until a
		// start is recorded. peek leaves the intent in place for getNextStartedActivity.
		AppTestSupport.waitFor(() -> {
			a.findViewById(R.id.mlinear_more01).performClick();
			return shadowOf(a).peekNextStartedActivity() != null;
		}, 5000);
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductList.class.getName(), list.getComponent().getClassName());
		assertEquals(typeId, list.getStringExtra("typeId"));
		assertEquals(type2Id, list.getStringExtra("type2Id"));
		// 该分类的产品显示在表格里，点开的是它的详情
		GridView grid = (GridView) a.findViewById(R.id.mGridview_01);
		assertTrue(grid.getAdapter().getCount() > 0);
		CarWashModel first = (CarWashModel) grid.getAdapter().getItem(0);
		assertEquals(type2Id, first.getType2Id());
		// A null convertView makes the adapter build a new cell, whose title must match the first
		// item's.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(first.getProductTitle(), ((TextView) cell.findViewById(R.id.mItem_name_text)).getText().toString());
		grid.performItemClick(cell, 0, 0);
		// Clicking a cell starts the product's detail page with the item's Id as an extra.
		assertEquals(first.getId(), shadowOf(a).getNextStartedActivity().getStringExtra("Id"));
	}

	@Test
	public void choiseOverhaulReturnsTheTickedItemsOrPromptsWhenNone() {
		// The "2," id preselects the second item, shown by its visible check image; ids are
		// comma-terminated.
		ChoiseOverhaulActivity a = open(ChoiseOverhaulActivity.class, new Intent().putExtra("id", "2,").putExtra("state", 6));
		final LinearLayout rows = (LinearLayout) a.findViewById(R.id.mListLinearLayout);
		AppTestSupport.waitFor(() -> rows.getChildCount() == 3, 5000);
		assertEquals("发动机大修", ((TextView) rows.getChildAt(0).findViewById(R.id.mNameTextView)).getText().toString());
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.mImageView).getVisibility());
		// Clicking the preselected row unticks it, leaving nothing chosen, so the save below gives
		// the prompt.
		rows.getChildAt(1).performClick();
		save(a);
		assertEquals("请选择大修项目", prompt(a));
		rows.getChildAt(0).performClick();
		rows.getChildAt(2).performClick();
		save(a);
		// Ticking rows 0 and 2 gives "1,3,", with a comma after each id, and the names come back
		// in the same order.
		assertResult(a, 6, "ids", "1,3,");
		assertEquals("发动机大修,底盘大修,", shadowOf(a).getResultIntent().getStringExtra("names"));
	}
}
