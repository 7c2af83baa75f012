/*
 * Shared setup and helpers for the app's Robolectric tests: a fresh fake API server and routes, a
 * fixed device location, a user logged in through the data layer, and waits that drive the main
 * looper. next and giveBack follow activity launches and results, and texts gathers visible text
 * for assertions. startServer is meant to run first in each test, since it also resets the Basic
 * reply fields and the property that assertNoCleartextApiCall later checks.
 */
package com.quaranix.android.car.maintain;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.server.AccountApi;
import com.quaranix.android.car.maintain.server.ApiServer;
import com.quaranix.android.car.maintain.server.Route;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * 测试公用：替身服务器与路由、设备定位、登录用户、等待后台线程、跟着页面跳转、读屏幕上的文字。
 */
public final class AppTestSupport {

	/** 设备所在位置：上海市人民广场（种子数据里的上海市） */
	public static final double LAT = 31.2304, LON = 121.4737;

	/**
	 * Only static helpers; no instances.
	 */
	private AppTestSupport() {
	}

	/** 启动一个状态全新的替身服务器（停掉之前的），装好路由，给设备一个位置，清掉上个测试留下的回复状态；返回服务器，测试可直接查它的状态或调 admin */
	public static ApiServer startServer() throws Exception {
		ApiServer server = ApiServer.start();
		Route.install();
		// assertNoCleartextApiCall checks this same property for null, so clearing it here starts
		// that check anew for each test.
		System.clearProperty(Route.CLEARTEXT);
		locate();
		Basic.response_id = "";
		Basic.msg = "";
		return server;
	}

	/** 自 startServer 起，应用没有经明文 http 调过接口（用户、token 与表单不外露） */
	public static void assertNoCleartextApiCall() {
		assertNull("接口经明文 http 调用", System.getProperty(Route.CLEARTEXT));
	}

	/** 给设备一个位置：授予定位权限，打开位置服务，GPS 与网络提供者的最后位置都在 LAT/LON */
	public static void locate() {
		Application app = RuntimeEnvironment.getApplication();
		// Both the fine and the coarse permission are granted, so code that checks for either one
		// passes.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setLocationEnabled(true);
		// Each provider gets its own Location with the same fix, so either provider the app asks
		// for returns LAT/LON.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(LAT);
			l.setLongitude(LON);
			l.setAccuracy(10);
			l.setTime(System.currentTimeMillis());
			lm.setProviderEnabled(provider, true);
			lm.setLastKnownLocation(provider, l);
		}
	}

	/** 经 DataBase 注册（验证码取自服务器）并登录 phone/pwd，像 LoginActivity 那样写入 USERINFO；返回登录回复 */
	public static JSONObject login(ApiServer server, String phone, String pwd) throws Exception {
		// Asking for a code first makes the server issue one for this phone, which smsCode then
		// reads back for Register.
		DataBase.getCode("", "", phone, "android-id");
		DataBase.Register(phone, pwd, AccountApi.smsCode(server, phone), "", "", "android-id");
		JSONObject r = new JSONObject(DataBase.Login(phone, pwd, ""));
		// If login failed and the reply has no user_info, this throws a JSONException and the test
		// fails here.
		JSONObject u = r.getJSONArray("user_info").getJSONObject(0);
		// commit writes synchronously, so activities started right after this call read the stored
		// values.
		RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
				.putString("USERID", u.getString("UserID"))
				.putString("USERNAME", u.getString("UserName"))
				.putString("USERPWD", pwd)
				.putString("TRUENAME", u.getString("TrueName"))
				.putString("HeadPic", u.getString("HeadPic"))
				.putString("token", r.getString("token"))
				.putString("head_pic", "http://api.autoservice.example/" + u.getString("HeadPic"))
				.commit();
		return r;
	}

	/** 反复空转主线程 Looper 并稍等，直到条件成立；超时则测试失败 */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		// The condition is checked before the deadline, so a condition that is already true
		// returns even with a timeout of 0; the looper is idled at least once.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Runs the work posted to the main thread so far, such as handlers of background
			// replies; the 20 ms sleep below gives background threads time to post more.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时（" + timeoutMs + " ms）");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** 建起 from 最近启动的那一页（按 startActivity 的 Intent） */
	public static Activity next(Activity from) {
		// Takes the launch off the shadow's queue, so the next call sees the launch after it; from
		// must have started an activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup runs the new activity through create, start, resume and visible.
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** child 已 setResult 并结束：把它的结果交给打开它的 parent 的 onActivityResult */
	public static void giveBack(Activity parent, Activity child) {
		// The child's own starting intent lets the shadow match the parent's pending request for a
		// result.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** 视图树中可见的文字，逐行 */
	public static String texts(View v) {
		// isShown is false when the view or any of its ancestors is hidden, so a hidden subtree
		// adds nothing.
		if (!v.isShown()) {
			return "";
		}
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			// A visible TextView showing " Hi " gives "Hi\n", and one with only spaces gives
			// nothing.
			return t.isEmpty() ? "" : t + "\n";
		}
		StringBuilder b = new StringBuilder();
		// Views that are neither text nor groups skip the loop and give "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}
}
