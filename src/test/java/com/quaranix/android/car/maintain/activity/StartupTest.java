/*
 * Tests the main activity's startup behaviour. It checks the five tabs and switching them through
 * the action.index broadcast, the double back press that quits, and the app's reaction when a
 * request with a stale token gets the reply "2". Each test launches through StartApp.launch and
 * stops StartApp.server afterwards. The quit test replaces the security manager for a moment so
 * that System.exit is caught instead of ending the test JVM.
 */
package com.quaranix.android.car.maintain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.user.LoginActivity;
import com.quaranix.android.car.maintain.database.DataBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** 应用的启动：五个页签、切换页签（广播 action.index）、返回键按两次退出、"2" 的回复送去登录 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.CityGeocoder.class)
public class StartupTest {

	/**
	 * Tag order matches the tab index used by the index extra and by sendTab: for example, index 2
	 * is "消息".
	 */
	private static final String[] TABS = { "主页", "附近", "消息", "播报", "我的" };

	@After
	public void stop() {
		StartApp.server.stop();
	}

	@Test
	public void fiveTabsOpenAndSwitchByBroadcast() throws Exception {
		MainFragmentTabActivity main = StartApp.launch();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals("主页", host.getCurrentTabTag());
		// The area label shows the city from the shadowed Geocoder.
		assertEquals("上海市", ((TextView) main.findViewById(R.id.mFirstPage_Area)).getText().toString());

		// 别处发来 action.index：切到该页签；每个页签的页面都能打开，附近页签载入了厂商
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			main.sendBroadcast(new Intent("action.index").putExtra("index", i));
			// Lets the broadcast receiver run and the fragment switch commit before the current
			// tab is checked.
			ShadowLooper.idleMainLooper();
			assertEquals(TABS[i], host.getCurrentTabTag());
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(TABS[i]);
			assertNotNull(TABS[i], f.getView());
			assertTrue(f.isVisible());
			if (i == 1) {
				final LinearLayout shops = (LinearLayout) f.getView().findViewById(R.id.mListLinearLayout);
				AppTestSupport.waitFor(() -> shops.getChildCount() == 10, 5000);
			}
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsQuits() throws Exception {
		MainFragmentTabActivity main = StartApp.launch();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// 隔了两秒多再按：仍只提示
		ShadowToast.reset();
		// Sleeps in real time, long enough that the earlier press no longer counts and this press
		// only shows the prompt again.
		Thread.sleep(2100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// 两秒内再按：结束并退出进程（这里拦下 System.exit）
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Turns System.exit into an exception whose message carries the status; the test
				// expects 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if the press did not call System.exit.
			throw new AssertionError("没有退出");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		// The activity was told to finish before the process exit was attempted.
		assertTrue(main.isFinishing());
	}

	@Test
	public void aReplyOfTwoSendsToLogin() throws Exception {
		MainFragmentTabActivity main = StartApp.launch();
		AppTestSupport.login(StartApp.server, "13900000009", "secret1");
		// 同一账号在别处登录，本机的 token 失效；消息页签用旧 token 请求，得到 "2"
		DataBase.Login("13900000009", "secret1", "");
		main.sendTab(2);
		// Peeks without consuming, so the following get still returns the started Intent.
		AppTestSupport.waitFor(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null, 5000);
		Intent again = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(MainFragmentTabActivity.class.getName(), again.getComponent().getClassName());

		// The restarted main activity built from that Intent shows the timeout toast and starts
		// LoginActivity.
		MainFragmentTabActivity second = Robolectric.buildActivity(MainFragmentTabActivity.class, again).setup().get();
		assertEquals("登录超时,请重新登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}
}
