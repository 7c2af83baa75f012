/*
 * 替身服务器（见 ApiServer）的事故记录区：事故性质（种子 form_options.accident_init）、
 * 事故记录（集合 accidents，现场照片存为上传文件）的保存、列表与查看。
 */
package com.quaranix.android.car.maintain.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccidentApi {

	public static void register(final ApiServer s) {
		s.on("accident_init", q -> {
			q.user();
			return ApiServer.ok("").put("AccidentType", types(s));
		});
		s.on("accident_edit", q -> {
			JSONObject u = q.user();
			JSONObject type = ApiServer.find(types(s), "ItemKey", q.str("AccidentType"));
			if (type == null) {
				throw ApiServer.fail("请选择事故性质");
			}
			if (q.files.isEmpty()) {
				throw ApiServer.fail("请选择现场图片");
			}
			StringBuilder pics = new StringBuilder();
			for (String path : q.saveFiles("ScenePic_", "accident")) {
				pics.append(pics.length() == 0 ? "" : ",").append(path);
			}
			s.table("accidents").put(ApiServer.obj("ID", s.newId(), "UserId", u.getString("UserID"),
					"AccidentAddress", q.str("AccidentAddress"), "AccidentType", type.getString("ItemKey"),
					"AccidentTypeName", type.getString("ConfigName"), "ScenePic", pics.toString(), "CreateTime", ApiServer.now()));
			return ApiServer.ok("保存成功");
		});
		s.on("accident_list", q -> ApiServer.ok("").put("ARList", ApiServer.pickAll(
				q.page(AfterSalesApi.mine(q, "accidents"), 0),
				"ID", "AccidentAddress", "AccidentType", "AccidentTypeName", "ScenePic", "CreateTime")));
		s.on("accident_view", q -> {
			JSONObject u = q.user();
			JSONObject a = ApiServer.find(s.table("accidents"), "ID", q.str("ID"));
			if (a == null || !a.getString("UserId").equals(u.getString("UserID"))) {
				throw ApiServer.fail("事故记录不存在");
			}
			return ApiServer.ok("").put("AccidentInfo",
					ApiServer.pick(a, "ID", "AccidentTypeName", "AccidentAddress", "CreateTime", "ScenePic"));
		});
	}

	private static JSONArray types(ApiServer s) throws Exception {
		return s.db.getJSONObject("form_options").getJSONObject("accident_init").getJSONArray("AccidentType");
	}
}
