package com.quaranix.android.car.maintain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.getui.DemoIntentService;
import com.quaranix.android.car.maintain.activity.user.MyConsultationActivity;
import com.quaranix.android.car.maintain.activity.user.MyOrderActivity;
import com.quaranix.android.car.maintain.activity.user.MyQuestionActivity;
import com.quaranix.android.car.maintain.activity.user.Rescue;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** 消息页签：按页列出服务器在本人的单子、订单有了动静时记下的消息、点开相关记录；推送的客户端 id 上报、透传消息点亮红点并让页签重新载入 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Built in start() before any login, so it shows the startup state; tests drive it later
	 * through sendTab.
	 */
	private MainFragmentTabActivity main;
	private ApiServer server;
	/**
	 * Id of the account logged in last in start(), read from the login reply's user_info array.
	 */
	private String userId;

	@Before
	public void start() throws Exception {
		// These static fields are set by the push path during a test. Clearing them here means the
		// refresh flag and payload buffer start empty for each test.
		MyApplication.isRefreshMessage = false;
		MyApplication.payloadData.setLength(0);
		server = AppTestSupport.startServer();
		main = launch();
		// 别人的询价单得到厂商回复：这条消息只属于别人
		AppTestSupport.login(server, "13900000002", "secret2");
		reply(form("maintenance_form_create"), "5");
		userId = AppTestSupport.login(server, "13900000001", "secret1").getJSONArray("user_info").getJSONObject(0)
				.getString("UserID");
	}

	@After
	public void stop() {
		server.stop();
	}

	/** 打开启动页（不等首页载入） */
	static MainFragmentTabActivity launch() {
		return Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
	}

	/** 替身推送服务把启动页登记的消息服务启动起来（Robolectric 不自行运行已启动的服务） */
	static void runPushService() {
		Application app = RuntimeEnvironment.getApplication();
		// Drains every started service, but only DemoIntentService is actually run. Any other
		// recorded service Intent is thrown away.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().equals(DemoIntentService.class.getName())) {
				// Runs the service's create and start-command steps with no flags and a start id
				// of 1, as the system would for a first start.
				Robolectric.buildService(DemoIntentService.class, i).create().startCommand(0, 1);
			}
		}
	}

	/** 在下拉刷新布局上拖动 dy 像素后松开：正数下拉刷新，负数（滚到底后）上拉加载 */
	static void pull(View layout, int dy) {
		// Runs pending main-thread work first, so the list is laid out and the scroll position
		// below uses real heights.
		ShadowLooper.idleMainLooper();
		ScrollView scroll = (ScrollView) layout.findViewById(R.id.mRefreshScrollView);
		// Pull-up only triggers at the bottom and pull-down at the top. Example: for dy = -600 the
		// scroll moves to the content child's height.
		scroll.scrollTo(0, dy < 0 ? scroll.getChildAt(0).getHeight() : 0);
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		// Ten moves split the drag evenly, ten milliseconds apart. For dy = -600 the y values go
		// 240, 180, …, down to -300, and the up event follows at t + 200.
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 300 + dy * i / 10f, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	/**
	 * Pre-order, depth-first walk: a matching view is added before its children. The list order
	 * therefore follows the view tree, which is what badges.get(2) relies on.
	 */
	private static void collect(View v, int id, ArrayList<View> found) {
		if (v.getId() == id) {
			found.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), id, found);
		}
	}

	/** 像申请单页面那样经申请单请求为当前登录的人建一张单子，返回 FormId */
	private String form(String requestId) throws Exception {
		SharedPreferences u = Basic.getUserInfo(main);
		return new JSONObject(DataBase.Save_maintenance_form_create(ApiServer.obj("request_id", requestId, "userId",
				u.getString("USERID", ""), "token", u.getString("token", ""), "mobileType", "3", "form_apply",
				ApiServer.obj("CarNo", "沪A12345", "KmNo", "32000")))).getString("FormId");
	}

	/** 商家一侧：厂商 shop 回复申请单（救援即抢单） */
	private void reply(String formId, String shop) {
		// Goes through the server's admin channel directly, not through the app.
		server.admin(ApiServer.obj("action", "form_reply", "FormId", formId, "CompanyId", shop));
	}

	/** 商家一侧：订单推进一步 */
	private void next(String orderId) {
		server.admin(ApiServer.obj("action", "order_next", "OrderId", orderId));
	}

	private View tab(String tag) {
		// Lets any pending fragment transaction from sendTab commit, so findFragmentByTag can find
		// the tab's fragment.
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void messagesPageOpenTheirRecordsAndAPushReloadsTheTab() throws Exception {
		// 启动页登记推送：消息服务拿到客户端 id，已登录就报给服务器
		runPushService();
		// user is a live object from the server's users table, so later reads see fields the
		// server fills in afterwards.
		final JSONObject user = ApiServer.find(server.table("users"), "UserID", userId);
		// The client id is uploaded asynchronously once the push service has it, so the test waits
		// for PushToken to become non-empty.
		AppTestSupport.waitFor(() -> !user.optString("PushToken").isEmpty(), 5000);
		assertEquals(MyApplication.Cid, user.getString("PushToken"));

		// 服务器一侧的事件：厂商答复本人的故障问题，7 家回复询价单，预约其一成订单，救援被抢单，订单推进三步，共 12 条消息
		reply(form("breakdown_form_create"), "1");
		String inquiry = form("maintenance_form_create");
		for (int shop = 1; shop <= 7; shop++) {
			reply(inquiry, String.valueOf(shop));
		}
		// Books the inquiry with shop 5 as the same user. The returned OrderId is the order that
		// next() advances below.
		String order = new JSONObject(DataBase.SaveOrder(userId, user.getString("token"), Integer.parseInt(inquiry), "5",
				"2030-01-02 10:00:00", "1", "", "1")).getString("OrderId");
		reply(form("rescueform_create"), "2");
		for (int i = 0; i < 3; i++) {
			next(order);
		}

		main.sendTab(2);
		final LinearLayout list = (LinearLayout) tab("消息").findViewById(R.id.mListLinearLayout);
		// The first page holds ten rows; the newest is the third order step, whose text ends in
		// "待验收".
		AppTestSupport.waitFor(() -> list.getChildCount() == 10, 5000);
		assertTrue(text(list.getChildAt(0), R.id.mMessage_body_text).endsWith("待验收"));

		// 上拉加载第二页：再来 2 条，别人的消息不在其中
		pull(tab("消息").findViewById(R.id.mRefreshRelativeLayout), -600);
		// Paging appends to the list. Twelve rows in all means the other account's message from
		// start() is not included.
		AppTestSupport.waitFor(() -> list.getChildCount() == 12, 5000);

		// 各类消息的标签随事件而定，点一条打开它所属的记录
		int[] rows = { 0, 3, 4, 11 };
		String[] labels = { "订单消息", "救援消息", "询价消息", "咨询消息" };
		Class<?>[] opens = { MyOrderActivity.class, Rescue.class, MyConsultationActivity.class, MyQuestionActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(labels[i], text(list.getChildAt(rows[i]), R.id.mMessage_type_text));
			list.getChildAt(rows[i]).performClick();
			assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// 订单推进到待支付：服务器记下消息并推送，红点亮起，回到消息页签时重新载入第一页
		next(order);
		// 五个页签各有一个红点视图，消息页签是第三个
		ArrayList<View> badges = new ArrayList<View>();
		collect(main.getWindow().getDecorView(), R.id.mPromptTextView, badges);
		// Index 2 is the third tab's badge, given the tree order that collect produces.
		final View badge = badges.get(2);
		assertFalse(badge.isShown());
		// The push SDK accepts the payload here; runPushService then runs the message service so
		// that it handles the payload.
		assertTrue(PushManager.getInstance().sendPayload(main, "{\"MsgType\":3}"));
		runPushService();
		AppTestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000);
		assertTrue(MyApplication.isRefreshMessage);
		// Switching away and back makes the message tab notice the refresh flag and reload from
		// page one. After that only ten rows show, with the new "待支付" step first.
		main.sendTab(4);
		main.sendTab(2);
		AppTestSupport.waitFor(() -> list.getChildCount() == 10
				&& text(list.getChildAt(0), R.id.mMessage_body_text).endsWith("待支付"), 5000);
		assertEquals("订单消息", text(list.getChildAt(0), R.id.mMessage_type_text));
		assertFalse(MyApplication.isRefreshMessage);
		// 看过消息列表，红点熄灭
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void loggedOutTabAsksToLogInAndListsNothing() throws Exception {
		reply(form("maintenance_form_create"), "1");
		// The message for account ...01 exists on the server, but with an empty stored token the
		// tab shows the login prompt and requests nothing.
		Basic.getUserInfo(main).edit().putString("token", "").commit();
		main.sendTab(2);
		View messages = tab("消息");
		assertTrue(messages.findViewById(R.id.mLoginImageView).isShown());
		assertEquals(0, ((LinearLayout) messages.findViewById(R.id.mListLinearLayout)).getChildCount());
	}
}
