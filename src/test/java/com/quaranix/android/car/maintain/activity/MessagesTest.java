package com.quaranix.android.car.maintain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import com.quaranix.android.car.maintain.activity.user.Rescue;
import com.quaranix.android.car.maintain.database.Basic;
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

/** 消息页签：按页列出服务器为本人记下的消息、点开相关记录；推送的客户端 id 上报、透传消息点亮红点并让页签重新载入 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private MainFragmentTabActivity main;
	private ApiServer server;
	private String userId;

	@Before
	public void start() throws Exception {
		MyApplication.isRefreshMessage = false;
		MyApplication.payloadData.setLength(0);
		server = AppTestSupport.startServer();
		main = launch();
		userId = AppTestSupport.login(server, "13900000001", "secret1").getJSONArray("user_info").getJSONObject(0)
				.getString("UserID");
	}

	@After
	public void stop() {
		server.stop();
	}

	/** 打开启动页（不等首页载入） */
	static MainFragmentTabActivity launch() {
		AppTestSupport.locate();
		Basic.response_id = "";
		return Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
	}

	/** 替身推送服务把启动页登记的消息服务启动起来（Robolectric 不自行运行已启动的服务） */
	static void runPushService() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().equals(DemoIntentService.class.getName())) {
				Robolectric.buildService(DemoIntentService.class, i).create().startCommand(0, 1);
			}
		}
	}

	/** 在下拉刷新布局上拖动 dy 像素后松开：正数下拉刷新，负数（滚到底后）上拉加载 */
	static void pull(View layout, int dy) {
		ShadowLooper.idleMainLooper();
		ScrollView scroll = (ScrollView) layout.findViewById(R.id.mRefreshScrollView);
		scroll.scrollTo(0, dy < 0 ? scroll.getChildAt(0).getHeight() : 0);
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 300 + dy * i / 10f, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	private static void collect(View v, int id, ArrayList<View> found) {
		if (v.getId() == id) {
			found.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), id, found);
		}
	}

	private View tab(String tag) {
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
		final JSONObject user = ApiServer.find(server.table("users"), "UserID", userId);
		AppTestSupport.waitFor(() -> !user.optString("PushToken").isEmpty(), 5000);
		assertEquals(MyApplication.Cid, user.getString("PushToken"));

		// 服务器一侧的事件：给本人记 12 条消息（类型 1-5 轮流），另给别人一条
		for (int i = 1; i <= 12; i++) {
			server.message(userId, (i - 1) % 5 + 1, "F" + i, "O" + i, "主题" + i, "消息" + i);
		}
		server.message("99999", 3, "", "O0", "别人的", "别人的消息");

		main.sendTab(2);
		final LinearLayout list = (LinearLayout) tab("消息").findViewById(R.id.mListLinearLayout);
		AppTestSupport.waitFor(() -> list.getChildCount() == 10, 5000);
		assertEquals("消息12", text(list.getChildAt(0), R.id.mMessage_body_text));
		assertEquals("询价消息", text(list.getChildAt(0), R.id.mMessage_type_text));
		assertEquals("救援消息", text(list.getChildAt(2), R.id.mMessage_type_text));

		// 上拉加载第二页：再来 2 条，别人的消息不在其中
		pull(tab("消息").findViewById(R.id.mRefreshRelativeLayout), -600);
		AppTestSupport.waitFor(() -> list.getChildCount() == 12, 5000);
		assertEquals("消息1", text(list.getChildAt(11), R.id.mMessage_body_text));

		// 点一条消息打开它所属的记录
		list.getChildAt(2).performClick();
		assertEquals(Rescue.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		list.getChildAt(0).performClick();
		assertEquals(MyConsultationActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// 订单有了进展：服务器记下消息并推送，红点亮起，回到消息页签时重新载入第一页
		server.message(userId, 3, "F1", "O1", "订单完成", "您的订单已完成");
		// 五个页签各有一个红点视图，消息页签是第三个
		ArrayList<View> badges = new ArrayList<View>();
		collect(main.getWindow().getDecorView(), R.id.mPromptTextView, badges);
		final View badge = badges.get(2);
		assertFalse(badge.isShown());
		assertTrue(PushManager.getInstance().sendPayload(main, "{\"MsgType\":3}"));
		runPushService();
		AppTestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000);
		assertTrue(MyApplication.isRefreshMessage);
		main.sendTab(4);
		main.sendTab(2);
		AppTestSupport.waitFor(() -> list.getChildCount() == 10
				&& text(list.getChildAt(0), R.id.mMessage_body_text).equals("您的订单已完成"), 5000);
		assertEquals("订单消息", text(list.getChildAt(0), R.id.mMessage_type_text));
		assertFalse(MyApplication.isRefreshMessage);
	}

	@Test
	public void loggedOutTabAsksToLogInAndListsNothing() {
		server.message(userId, 3, "F1", "O1", "订单", "订单消息");
		Basic.getUserInfo(main).edit().putString("token", "").commit();
		main.sendTab(2);
		View messages = tab("消息");
		assertTrue(messages.findViewById(R.id.mLoginImageView).isShown());
		assertEquals(0, ((LinearLayout) messages.findViewById(R.id.mListLinearLayout)).getChildCount());
	}
}
