/*
 * 替身服务器（见 ApiServer）的售后与过户区：系统参数（种子 sys_params）、售后申请（集合 aftersales）
 * 与过户申请（集合 ownerships，行驶证照片存为上传文件）；后台一侧是商家回复售后、审核过户。
 */
package com.quaranix.android.car.maintain.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class AfterSalesApi {

	public static void register(final ApiServer s) {
		s.on("get_sys_params", q -> {
			q.user();
			JSONArray params = s.db.getJSONObject("sys_params").optJSONArray(q.str("typeName"));
			if (params == null) {
				throw ApiServer.fail("没有该参数");
			}
			return ApiServer.ok("").put("sys_params", params);
		});
		s.on("aftersales_apply", q -> {
			JSONObject u = q.user();
			JSONObject type = ApiServer.find(s.db.getJSONObject("sys_params").getJSONArray("ServiceType"), "ItemKey",
					q.str("ServiceType"));
			if (type == null) {
				throw ApiServer.fail("请选择服务类型!");
			}
			// 售后针对一张维修订单（集合 orders）：商家、业务类型与车型取自订单，没有订单时取自商家
			JSONObject order = ApiServer.find(s.table("orders"), "OrderId", q.str("OrderId"));
			if (order != null && !order.optString("UserId").equals(u.getString("UserID"))) {
				order = null;
			}
			JSONObject car = order == null ? null : ApiServer.find(s.table("cars"), "CarId", order.optString("CarId"));
			String comId = order != null && !order.optString("ComId").isEmpty() ? order.optString("ComId") : q.str("ComId");
			JSONObject shop = ApiServer.find(s.db.getJSONArray("shops"), "ComId", comId);
			if (shop == null) {
				throw ApiServer.fail("请选择需要售后的订单");
			}
			s.table("aftersales").put(ApiServer.obj("Id", s.newId(), "UserId", u.getString("UserID"), "ComId", comId,
					"CompanyName", shop.getString("ComName"), "OrderId", q.str("OrderId"),
					"FormTypeName", order == null ? "" : order.optString("FormTypeName"),
					"CarModel", car == null ? "" : car.optString("CarModel"),
					"ServiceType", type.getString("ItemKey"), "ServiceTypeName", type.getString("ConfigName"),
					"Note", q.str("Note"), "CreateTime", ApiServer.now(), "FeedbackName", "", "FeedbackTime", "", "ComNote", ""));
			return ApiServer.ok("售后服务申请已提交");
		});
		s.on("aftersales_list", q -> ApiServer.ok("").put("data_list", ApiServer.pickAll(q.page(mine(q, "aftersales"), 0),
				"ServiceTypeName", "FormTypeName", "CarModel", "CompanyName", "ComNote", "FeedbackTime", "Note", "FeedbackName")));
		// 商家回复售后：{Id, FeedbackName（处理结果）, ComNote（说明）}
		s.onAdmin("aftersales_reply", q -> {
			JSONObject a = ApiServer.find(s.table("aftersales"), "Id", q.str("Id"));
			if (a == null) {
				throw ApiServer.fail("售后申请不存在");
			}
			a.put("FeedbackName", q.str("FeedbackName")).put("ComNote", q.str("ComNote")).put("FeedbackTime", ApiServer.now());
			return ApiServer.ok("已回复");
		});
		s.on("ownership_apply", q -> {
			JSONObject u = q.user();
			if (q.str("CarOwner").isEmpty() || q.str("CarNo").isEmpty() || q.str("CarVin").isEmpty()) {
				throw ApiServer.fail("请填写车辆所有人、车牌号和车架号");
			}
			if (q.files.isEmpty()) {
				throw ApiServer.fail("请上传图片");
			}
			StringBuilder pics = new StringBuilder();
			for (String path : q.saveFiles("DriverCard_", "ownership")) {
				pics.append(pics.length() == 0 ? "" : ",").append(path);
			}
			s.table("ownerships").put(ApiServer.obj("Id", s.newId(), "UserId", u.getString("UserID"),
					"CarOwner", q.str("CarOwner"), "DriverCard", pics.toString(), "CarNo", q.str("CarNo"),
					"CarVin", q.str("CarVin"), "Note", q.str("Note"), "StatusName", "审核中", "CreateTime", ApiServer.now()));
			return ApiServer.ok("过户申请已提交");
		});
		s.on("ownership_list", q -> ApiServer.ok("").put("data_list", ApiServer.pickAll(q.page(mine(q, "ownerships"), 1),
				"CarOwner", "DriverCard", "CarNo", "CarVin", "Note", "StatusName")));
		// 后台审核过户：{Id, pass: true/false}
		s.onAdmin("ownership_review", q -> {
			JSONObject o = ApiServer.find(s.table("ownerships"), "Id", q.str("Id"));
			if (o == null) {
				throw ApiServer.fail("过户申请不存在");
			}
			o.put("StatusName", q.p.optBoolean("pass") ? "审核通过" : "审核未通过");
			return ApiServer.ok(o.getString("StatusName"));
		});
	}

	/** 当前用户在集合中的各项，新的在前 */
	static JSONArray mine(Req q, String table) throws Exception {
		JSONObject u = q.user();
		JSONArray all = q.s.table(table), mine = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).getString("UserId").equals(u.getString("UserID"))) {
				mine.put(all.getJSONObject(i));
			}
		}
		return mine;
	}
}
