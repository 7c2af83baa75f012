/*
 * Drives the account screens end to end against the fake server: registration and login from the
 * "me" tab, a forgotten password, and a password change with cache clearing from settings. Each
 * test starts a fresh server and main activity. Helpers type into fields, tap and wait for the
 * prompt bar, and follow each launch by building the activity from its recorded intent. Since
 * activities are built by hand, a finished child does not hand control back by itself, so tests go
 * on using the earlier activity objects, such as the login screen after registration.
 */
package com.quaranix.android.car.maintain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.user.AlterPassword;
import com.quaranix.android.car.maintain.activity.user.GFApplyActivity;
import com.quaranix.android.car.maintain.activity.user.LoginActivity;
import com.quaranix.android.car.maintain.activity.user.MyCarListActivity;
import com.quaranix.android.car.maintain.activity.user.PreferenceActivity;
import com.quaranix.android.car.maintain.activity.user.RegisterActivity;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.server.AccountApi;
import com.quaranix.android.car.maintain.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** “我的”页签与账号：注册、登录（错密码被拒）、找回与修改密码、设置里清缓存与退出登录 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Every test can register this same number because startServer gives each test a server with
	 * fresh state.
	 */
	private static final String PHONE = "13700000007";
	private ApiServer server;
	private ActivityController<MainFragmentTabActivity> controller;
	private MainFragmentTabActivity main;

	@Before
	public void start() throws Exception {
		server = AppTestSupport.startServer();
		// setup runs the main activity through create, start and resume.
		controller = Robolectric.buildActivity(MainFragmentTabActivity.class).setup();
		main = controller.get();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		EditText e = (EditText) a.findViewById(id);
		// Focus is requested before focus(a), so findFocus finds this field when it is reported as
		// the current focus.
		e.requestFocus();
		focus(a);
		e.setText(s);
	}

	/** Robolectric 的 getCurrentFocus 不看窗口：告诉它窗口里得到焦点的那个视图 */
	private static void focus(Activity a) {
		shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
	}

	/** 点一下，等服务器的回复（或代码自己的提示）出现在提示条上 */
	private static String tap(Activity a, int id) {
		final TextView prompt = (TextView) a.findViewById(R.id.mErrorMsgTextView);
		// Cleared first so the wait can tell a new message from an old one; the wait also ends if
		// the activity finishes without a message, and then "" is returned.
		prompt.setText("");
		a.findViewById(id).performClick();
		AppTestSupport.waitFor(() -> prompt.getText().length() > 0 || a.isFinishing(), 5000);
		return prompt.getText().toString();
	}

	/** 等界面上的加载提示关掉（请求的回复已处理） */
	private static void settle(Activity a) {
		final View overlay = a.findViewById(R.id.mPromptMessageLoadingRelativeLayout);
		final View loading = a.findViewById(R.id.mPromptMessageRelativeLayout);
		// The wait ends as soon as either view stops being visible.
		AppTestSupport.waitFor(() -> overlay.getVisibility() != View.VISIBLE || loading.getVisibility() != View.VISIBLE, 5000);
	}

	/** 跟随 from 启动的下一个界面 */
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if some other activity was launched; focus is set so later typing happens
		// in a focused window.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, intent).setup().get();
		focus(a);
		return a;
	}

	/** 回到启动页的“我的”页签 */
	private View me() {
		// Pause and resume run the activity's resume path again before the tab is selected, so the
		// tab is shown after any work the activity does on resume.
		controller.pause().resume();
		main.sendTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag("我的").getView();
	}

	private static void later(long ms) {
		// Advances the looper's clock, so delayed posts that fall within ms run, such as a finish
		// scheduled after a success message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private SharedPreferences prefs() {
		return Basic.getUserInfo(main);
	}

	@Test
	public void registerLogInSeeTheNameAndLogOut() throws Exception {
		View me = me();
		assertEquals("点击登录", ((TextView) me.findViewById(R.id.mNameTextView)).getText().toString());
		// 未登录时每一项都去登录
		me.findViewById(R.id.mMyLinearLayout_05).performClick();
		LoginActivity login = next(main, LoginActivity.class);

		login.findViewById(R.id.mRegisterTextView).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		// An empty phone field gives a message in the app without waiting on a request.
		assertEquals("您还没有输入手机号", tap(reg, R.id.mCodeButton));
		type(reg, R.id.mUserNameEditText, PHONE);
		// tap is not used here, so settle waits for the loading overlay to close instead.
		reg.findViewById(R.id.mCodeButton).performClick();
		settle(reg);
		type(reg, R.id.mUserPwdEditText, "secret1");
		type(reg, R.id.mCodeEditText, "123");
		assertEquals("请输入正确的验证码!", tap(reg, R.id.mRegisterButton));
		// The real code is read from the fake server's state.
		type(reg, R.id.mCodeEditText, AccountApi.smsCode(server, PHONE));
		assertEquals("注册成功", tap(reg, R.id.mRegisterButton));
		// Advances 1.6 seconds of looper time so the delayed finish after success can run.
		later(1600);
		assertTrue(reg.isFinishing());

		// The same login screen object is reused, since the registration screen was built as a
		// separate activity.
		type(login, R.id.mUserNameEditText, PHONE);
		type(login, R.id.mUserPwdEditText, "secret2");
		assertEquals("用户名或密码错误", tap(login, R.id.mLoginButton));
		assertFalse(Basic.IsLogin(login));
		type(login, R.id.mUserPwdEditText, "secret1");
		login.findViewById(R.id.mLoginButton).performClick();
		AppTestSupport.waitFor(login::isFinishing, 5000);
		JSONObject user = ApiServer.find(server.table("users"), "UserName", PHONE);
		// The stored token must equal the server's token, which shows login saved the server's
		// reply.
		assertEquals(user.getString("token"), prefs().getString("token", ""));
		assertEquals(user.getString("UserID"), prefs().getString("USERID", ""));

		// 登录后“我的”显示名字，各项打开自己的界面
		me = me();
		assertEquals(PHONE, ((TextView) me.findViewById(R.id.mNameTextView)).getText().toString());
		// When logged in, this item opens the car list instead of the login screen.
		me.findViewById(R.id.mMyLinearLayout_05).performClick();
		assertEquals(MyCarListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// 设置：过户申请入口；退出登录 → 确定
		me.findViewById(R.id.mMyLinearLayout_09).performClick();
		PreferenceActivity pref = next(main, PreferenceActivity.class);
		pref.findViewById(R.id.mPreference_LinearLayout00).performClick();
		assertEquals(GFApplyActivity.class.getName(), shadowOf(pref).getNextStartedActivity().getComponent().getClassName());
		pref.findViewById(R.id.mPreference_LinearLayout04).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure).performClick();
		// With "x" as the default, only a key that is present and empty gives "", so a missing key
		// would fail this check.
		assertEquals("", prefs().getString("token", "x"));
		assertTrue(pref.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(pref).getNextStartedActivity().getComponent().getClassName());
		me = me();
		assertEquals("点击登录", ((TextView) me.findViewById(R.id.mNameTextView)).getText().toString());
		// When logged out, this item also leads to the login screen.
		me.findViewById(R.id.mMyLinearLayout_03).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordNeedsTheRightCodeAndReplacesThePassword() throws Exception {
		AppTestSupport.login(server, PHONE, "secret1");
		// The account exists on the server, but with an empty stored token the avatar tap is
		// expected to open the login screen.
		prefs().edit().putString("token", "").commit();
		me().findViewById(R.id.mPhotoImageView).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		login.findViewById(R.id.mForgetPassword).performClick();
		AlterPassword alter = next(login, AlterPassword.class);
		assertEquals("忘记密码", text(alter, R.id.mCustomNavTitleTextView));

		type(alter, R.id.mUserNameEditText, PHONE);
		assertEquals("验证码已发送", tap(alter, R.id.mCodeButton));
		String code = AccountApi.smsCode(server, PHONE);
		// Picks a code that differs from the real one: if the server issued 000000, 111111 is
		// typed.
		type(alter, R.id.mCodeEditText, code.equals("000000") ? "111111" : "000000");
		type(alter, R.id.mUserPwdEditText, "secret9");
		assertEquals("验证码错误", tap(alter, R.id.mRightTextView));
		type(alter, R.id.mCodeEditText, code);
		assertEquals("密码修改成功", tap(alter, R.id.mRightTextView));
		later(2100);
		assertTrue(alter.isFinishing());

		// The server itself now rejects the old password.
		assertEquals("用户名或密码错误", new JSONObject(DataBase.Login(PHONE, "secret1", "")).getString("response_msg"));
		type(login, R.id.mUserPwdEditText, "secret9");
		login.findViewById(R.id.mLoginButton).performClick();
		AppTestSupport.waitFor(login::isFinishing, 5000);
		assertTrue(Basic.IsLogin(login));
	}

	@Test
	public void changePasswordFromSettingsLogsOutAndClearCacheEmptiesIt() throws Exception {
		AppTestSupport.login(server, PHONE, "secret1");
		View me = me();
		// 这里只为登录后有缓存可清：再造一个 2KB 的缓存文件
		File f = new File(main.getCacheDir(), "img.cache");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[2048]);
		}
		me.findViewById(R.id.mMyLinearLayout_09).performClick();
		PreferenceActivity pref = next(main, PreferenceActivity.class);
		// The 2048-byte file is shown as "2.00KB".
		assertEquals("2.00KB", text(pref, R.id.mPreference_canche_text));
		pref.findViewById(R.id.mPreference_LinearLayout03).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure).performClick();
		// After clearing, the size text reads "0K" and the file is gone.
		assertEquals("0K", text(pref, R.id.mPreference_canche_text));
		assertFalse(f.exists());

		pref.findViewById(R.id.mPreference_LinearLayout02).performClick();
		AlterPassword alter = next(pref, AlterPassword.class);
		assertEquals("修改密码", text(alter, R.id.mCustomNavTitleTextView));
		type(alter, R.id.mUserNameEditText, PHONE);
		assertEquals("验证码已发送", tap(alter, R.id.mCodeButton));
		type(alter, R.id.mCodeEditText, AccountApi.smsCode(server, PHONE));
		type(alter, R.id.mUserPwdEditText, "secret3");
		assertEquals("密码修改成功", tap(alter, R.id.mRightTextView));
		later(2100);
		// 改密码后清掉登录、转去登录页
		assertEquals(LoginActivity.class.getName(), shadowOf(alter).getNextStartedActivity().getComponent().getClassName());
		assertFalse(Basic.IsLogin(main));
		// The server now holds the new password for the account.
		assertEquals("secret3", ApiServer.find(server.table("users"), "UserName", PHONE).getString("Pwd"));
	}
}
