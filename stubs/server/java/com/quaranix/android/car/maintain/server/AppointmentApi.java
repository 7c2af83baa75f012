/*
 * 替身服务器（见 ApiServer）的建议预约时间部分：商家对待接收的订单建议另一个时间（后台操作 order_suggest，订单进入
 * 6 商家建议改约），用户查看建议（get_com_suginfo）并同意或不同意（user_yy_confirm）。
 * 读写集合 orders（见 OrderApi），加字段 SugDate（建议日期）、SugNote（商家备注）。
 */
package com.quaranix.android.car.maintain.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentApi {

	public static void register(final ApiServer s) {
		s.on("get_com_suginfo", q -> {
			JSONObject o = OrderApi.order(q, q.user(), "orderId");
			if (!o.has("SugDate")) {
				throw ApiServer.fail("商家没有建议预约时间");
			}
			JSONObject ds = ApiServer.obj("SugDate", o.getString("SugDate"), "Note", o.getString("SugNote"));
			return ApiServer.ok("").put("company_suginfo", ApiServer.obj("ds", new JSONArray().put(ds)));
		});

		// 03 同意建议时间：按建议时间待执行；04 不同意：订单取消，另选厂商
		s.on("user_yy_confirm", q -> {
			JSONObject o = OrderApi.order(q, q.user(), "orderId");
			String status = q.str("orderStatus");
			if (!status.equals("03") && !status.equals("04")) {
				throw ApiServer.fail("请选择是否同意");
			}
			OrderApi.expect(o, "6");
			if (status.equals("03")) {
				o.put("Appointment", o.getString("SugDate"));
				OrderApi.state(o, "2");
				return ApiServer.ok("已同意建议时间");
			}
			OrderApi.state(o, "10");
			return ApiServer.ok("订单已取消，请另选厂商");
		});

		// 商家一侧：对待接收的订单建议另一个时间 {OrderId, SugDate, Note}
		s.onAdmin("order_suggest", q -> {
			JSONObject o = ApiServer.find(s.table("orders"), "OrderId", q.str("OrderId"));
			if (o == null) {
				throw ApiServer.fail("订单不存在");
			}
			OrderApi.expect(o, "1");
			if (q.str("SugDate").isEmpty()) {
				throw ApiServer.fail("请填写建议日期");
			}
			o.put("SugDate", q.str("SugDate")).put("SugNote", q.str("Note"));
			OrderApi.state(o, "6");
			o.put("NoReadNum", String.valueOf(o.optInt("NoReadNum") + 1));
			s.message(o.optString("UserId"), 3, o.optString("FormId"), o.optString("OrderId"), "商家建议改约",
					o.optString("ComName") + "：建议您的订单 " + o.optString("OrderCode") + " 改约到 " + q.str("SugDate"));
			return ApiServer.ok("");
		});
	}
}
