/*
 * 替身服务器（见 ApiServer）的账号部分：短信验证码、注册、登录、找回与修改密码、个人资料、头像、推送标识。
 * 集合 users：UserID、UserName（手机号）、Pwd、token、ClientID、AToken、PushToken 与资料各键（见 PROFILE）；
 * db 下的对象 sms：手机号 → 最近一次发出的验证码。
 */
package com.quaranix.android.car.maintain.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

public class AccountApi {

	/** get_userinfo 回复、update_user 保存的资料键 */
	static final String[] PROFILE = { "HeadPic", "TrueName", "Sex", "Birthday", "ProvinceId", "CityId", "AreaId",
			"ProvinceName", "CityName", "AreaName", "Email", "Mobile", "Address" };

	private static final Random RANDOM = new Random();

	public static void register(final ApiServer s) {
		s.on("sms_service", q -> {
			String phone = q.str("phone");
			if (!phone.matches("1\\d{10}")) {
				throw ApiServer.fail("请输入正确的手机号码");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			sms(s).put(phone, code);
			// The code is only written to the log, not texted to the phone, so tests read it back
			// through the sms_code admin action or smsCode.
			ApiServer.log("[短信] 发往 " + phone + "：您的验证码是 " + code);
			return ApiServer.ok("验证码已发送");
		});
		s.onAdmin("sms_code", q -> ApiServer.ok("").put("code", smsCode(s, q.str("phone"))));

		s.on("register", q -> {
			String phone = q.str("userName");
			checkCode(s, phone, q.str("code"));
			if (ApiServer.find(s.table("users"), "UserName", phone) != null) {
				throw ApiServer.fail("该手机号已注册");
			}
			if (q.str("pwd").length() < 6) {
				throw ApiServer.fail("请设置6位以上密码!");
			}
			JSONObject u = ApiServer.obj("UserID", s.newId(), "UserName", phone, "Pwd", q.str("pwd"), "token", "",
					"ClientID", q.str("ClientID"), "AToken", q.str("AToken"), "PushToken", "", "CreateTime", ApiServer.now(),
					"HeadPic", "", "TrueName", phone, "Sex", "", "Birthday", "", "Email", "", "Mobile", phone, "Address", "");
			clearArea(u);
			s.table("users").put(u);
			sms(s).remove(phone);
			return ApiServer.ok("注册成功");
		});

		s.on("login", q -> {
			JSONObject u = ApiServer.find(s.table("users"), "UserName", q.str("userName"));
			if (u == null || !u.optString("Pwd").equals(q.str("pwd"))) {
				throw ApiServer.fail("用户名或密码错误");
			}
			u.put("token", ApiServer.token()).put("ClientID", q.str("ClientID"));
			return ApiServer.ok("登录成功").put("token", u.getString("token"))
					.put("user_info", new JSONArray().put(ApiServer.pick(u, "UserID", "UserName", "TrueName", "HeadPic")));
		});

		s.on("forget_pwd", q -> {
			JSONObject u = ApiServer.find(s.table("users"), "UserName", q.str("phone"));
			if (u == null) {
				throw ApiServer.fail("该手机号尚未注册");
			}
			return newPassword(s, u, q);
		});

		s.on("pwd_update", q -> {
			JSONObject u = q.user();
			if (!u.optString("UserName").equals(q.str("phone"))) {
				throw ApiServer.fail("手机号与当前账号不符");
			}
			return newPassword(s, u, q);
		});

		s.on("get_userinfo", q -> {
			JSONObject u = q.user();
			return ApiServer.ok("").put("user_info", new JSONArray().put(ApiServer.pick(u, PROFILE)));
		});

		s.on("update_user", q -> {
			JSONObject u = q.user();
			JSONObject in = q.obj("user_info");
			for (String k : PROFILE) {
				if (!k.equals("HeadPic") && in.has(k)) {
					u.put(k, in.get(k));
				}
			}
			// 没选地区时应用发 0 与 ""，存为 null（应用把 "null-null-null" 当作未设）
			if (in.optInt("ProvinceId") == 0) {
				clearArea(u);
			}
			return ApiServer.ok("修改成功");
		});

		s.on("update_user_head", q -> {
			JSONObject u = q.user();
			if (q.files.get("HeadPic") == null) {
				throw ApiServer.fail("没有收到头像图片");
			}
			u.put("HeadPic", q.saveFiles("HeadPic", "head").get(0));
			return ApiServer.ok("头像已更新").put("HeadPic", u.getString("HeadPic"));
		});

		s.on("update_push_token", q -> {
			q.user().put("PushToken", q.str("pushToken"));
			return ApiServer.ok("");
		});
	}

	/** 测试读验证码：最近一次发给该手机号的验证码（没有则 null） */
	public static String smsCode(ApiServer s, String phone) {
		return sms(s).optString(phone, null);
	}

	private static JSONObject sms(ApiServer s) {
		JSONObject o = s.db.optJSONObject("sms");
		if (o == null) {
			o = new JSONObject();
			try {
				s.db.put("sms", o);
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return o;
	}

	private static void checkCode(ApiServer s, String phone, String code) {
		if (code.isEmpty() || !code.equals(smsCode(s, phone))) {
			throw ApiServer.fail("验证码错误");
		}
	}

	private static JSONObject newPassword(ApiServer s, JSONObject u, Req q) throws Exception {
		checkCode(s, q.str("phone"), q.str("code"));
		if (q.str("new_pwd").length() < 6) {
			throw ApiServer.fail("请设置6位以上密码!");
		}
		u.put("Pwd", q.str("new_pwd"));
		sms(s).remove(q.str("phone"));
		return ApiServer.ok("密码修改成功");
	}

	private static void clearArea(JSONObject u) throws org.json.JSONException {
		for (String k : new String[] { "ProvinceId", "CityId", "AreaId", "ProvinceName", "CityName", "AreaName" }) {
			u.put(k, JSONObject.NULL);
		}
	}
}
