/*
 * Calls the app's static DataBase methods directly against the local ApiServer to check an
 * account's life. It requests an SMS code, then registers, first with a wrong code and then with
 * the code AccountApi.smsCode reads back from the server. Login then refuses a wrong password and
 * accepts the right one, returning user_info and a token that getUserInfo accepts. A second login
 * issues a new token, after which a request with the old one leaves "2" in the static
 * Basic.response_id.
 */
package com.quaranix.android.car.maintain.database;

import static org.junit.Assert.assertEquals;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.server.AccountApi;
import com.quaranix.android.car.maintain.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 账号请求经应用自己的 DataBase 方法、路由到替身服务器：注册、错密码被拒、登录 */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

	private static final String PHONE = "13800138000";
	private ApiServer server;

	@Before
	public void start() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void registerWithSmsCodeThenWrongPasswordIsRefusedAndLoginWorks() throws Exception {
		assertEquals("1", new JSONObject(DataBase.getCode("", "", PHONE, "dev")).getString("response_id"));
		// "000000" only needs to differ from the code the server issued.
		JSONObject r = new JSONObject(DataBase.Register(PHONE, "secret1", "000000", "cid", "", "dev"));
		assertEquals("验证码错误", r.getString("response_msg"));
		r = new JSONObject(DataBase.Register(PHONE, "secret1", AccountApi.smsCode(server, PHONE), "cid", "", "dev"));
		assertEquals("1", r.getString("response_id"));

		r = new JSONObject(DataBase.Login(PHONE, "secret2", "cid"));
		assertEquals("0", r.getString("response_id"));
		assertEquals("用户名或密码错误", r.getString("response_msg"));

		r = new JSONObject(DataBase.Login(PHONE, "secret1", "cid"));
		assertEquals("1", r.getString("response_id"));
		JSONObject user = r.getJSONArray("user_info").getJSONObject(0);
		assertEquals(PHONE, user.getString("UserName"));
		String userId = user.getString("UserID");
		String token = r.getString("token");
		assertEquals(PHONE, DataBase.getUserInfo(userId, token, PHONE).getMoblie());

		// 再次登录换了 token：旧 token 的请求得到 "2"（登录超时）
		DataBase.Login(PHONE, "secret1", "cid");
		// The return value is ignored; only the reply code that the call records in
		// Basic.response_id is checked.
		DataBase.getUserInfo(userId, token, PHONE);
		assertEquals("2", Basic.response_id);
	}
}
