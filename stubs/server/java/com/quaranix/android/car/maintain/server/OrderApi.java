/*
 * 替身服务器（见 ApiServer）的订单部分：预约下单、订单列表与明细、确认与改约、取消、付款（到店付款；在线支付的替身
 * 回答"尚未付款"）、评价；以及询价单详情里的商家答复与再次询价（表单本身在 FormApi）。
 * 集合 orders（字段见 create）、ratings（评价：Id、UserId、OrderId、ComId、OrderType、Grade1-3、Remark、Stage、CreateTime）。
 * 订单状态 OrderState（阶段 OrderStage 与名称见 STATES）：1 待接收 → 2 待执行（商家确认）→ 3 施工中 → 4 待验收 → 16 待支付
 * → 18 待评价 → 19 已完成；6 商家建议改约（从 1）、11 待确认增项（从 3）、10 已取消。商家一侧由后台操作 order_next 推进。
 */
package com.quaranix.android.car.maintain.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OrderApi {

	/** 订单状态 → {阶段 OrderStage, 阶段名称 OrderStageName, 进度 Progress} */
	static final Map<String, String[]> STATES = new HashMap<String, String[]>();
	static {
		STATES.put("1", new String[] { "1", "待接收", "0" });
		STATES.put("6", new String[] { "1", "商家建议改约", "0" });
		STATES.put("2", new String[] { "23", "待执行", "20" });
		STATES.put("3", new String[] { "3", "施工中", "50" });
		STATES.put("11", new String[] { "3", "待确认增项", "50" });
		STATES.put("4", new String[] { "4", "待验收", "80" });
		STATES.put("16", new String[] { "5", "待支付", "90" });
		STATES.put("18", new String[] { "08", "待评价", "100" });
		STATES.put("19", new String[] { "09", "已完成", "100" });
		STATES.put("10", new String[] { "10", "已取消", "0" });
	}

	/** 商家一侧 order_next 不带 OrderState 时的下一状态 */
	static final Map<String, String> NEXT = new HashMap<String, String>();
	static {
		NEXT.put("1", "2");
		NEXT.put("2", "3");
		NEXT.put("3", "4");
		NEXT.put("4", "16");
	}

	/** userorder_list 各项的键 */
	static final String[] LIST_KEYS = { "OrderId", "OrderCode", "FormType", "FormTypeName", "FormId", "ComName", "ComId",
			"OrderState", "Appointment", "ItemList", "OrderStage", "CarNo", "IsPJ", "BalanceType", "NoReadNum",
			"OrderStageName" };

	/**
	 * 建一张订单（状态 1 待接收）存入 orders 并返回。form 是 FormApi 的表单（读 FormId、FormType、FormTypeName、CarId、
	 * CarNum、KmNum、ItemList、Remark、PicUrl），comId 是商家（seed 的 shops），appointment 是预约时间，mode 是服务方式
	 * （LastYY 的 f2/f4），quote 是该商家对表单的报价（键同 applyform_detail 的 DtReply[0]，另有 DtReplyRef 配件工时
	 * 列表；直接预约没有报价时为 null）。
	 */
	public static JSONObject create(ApiServer s, JSONObject user, JSONObject form, String comId, String appointment,
			String mode, JSONObject quote) throws Exception {
		JSONObject shop = ApiServer.find(s.db.optJSONArray("shops"), "ComId", comId);
		if (shop == null) {
			throw ApiServer.fail("请选择商家");
		}
		JSONObject q = quote == null ? new JSONObject() : quote;
		JSONArray parts = new JSONArray();
		JSONArray ref = q.has("Refs") ? q.optJSONArray("Refs") : q.optJSONArray("DtReplyRef");
		for (int i = 0; ref != null && i < ref.length(); i++) {
			JSONObject r = ref.getJSONObject(i);
			parts.put(ApiServer.obj("PartsRef", 1, "PartsName", r.optString("PartsName"), "TechName",
					r.optString("TechnologyName"), "Num", r.optString("Num"), "Cost", r.optString("Cost")));
		}
		String id = s.newId();
		JSONObject o = ApiServer.obj("OrderId", id, "OrderCode", "DD" + ApiServer.now().replaceAll("\\D", "") + id,
				"UserId", user.getString("UserID"), "FormId", form.optString("FormId"), "FormType", form.optString("FormType"),
				"FormTypeName", form.optString("FormTypeName"), "ComId", comId, "ComName", shop.optString("ComName"),
				"CarId", form.optString("CarId"), "CarNo", form.optString("CarNum"), "KmNo", form.optString("KmNum"),
				"ItemList", form.optString("ItemList"), "UserRemark", form.optString("Remark"), "PicUrl",
				form.optString("PicUrl"), "Appointment", appointment, "ServiceMode", mode, "IsPJ", "0", "BalanceType", "0",
				"NoReadNum", "0", "discountInfo", "", "SundryCost", "", "TotalCostActual", "",
				"Total_TimeLimit_Money", q.optString("Total_TimeLimit_Money"), "Total_Material_Money",
				q.optString("Total_Material_Money"), "Total_Money", q.optString("Total_Money"), "OrderRemark",
				q.optString("Remark"), "QualityName", q.optString("WarrantyName"), "Parts", parts, "CreateTime",
				ApiServer.now());
		state(o, "1");
		s.table("orders").put(o);
		return o;
	}

	/** 改订单状态，带上阶段、阶段名与进度 */
	static void state(JSONObject o, String state) throws Exception {
		String[] st = STATES.get(state);
		o.put("OrderState", state).put("OrderStage", st[0]).put("OrderStageName", st[1])
				.put("Progress", Double.parseDouble(st[2]));
	}

	/** 当前用户的订单（键 key 的值为订单号），没有则失败 */
	static JSONObject order(Req q, JSONObject u, String key) {
		JSONObject o = ApiServer.find(q.s.table("orders"), "OrderId", q.str(key));
		if (o == null || !o.optString("UserId").equals(u.optString("UserID"))) {
			throw ApiServer.fail("订单不存在");
		}
		return o;
	}

	/** 订单须处于这些状态之一，否则失败 */
	static void expect(JSONObject o, String... states) {
		for (String st : states) {
			if (o.optString("OrderState").equals(st)) {
				return;
			}
		}
		throw ApiServer.fail("订单状态已变更，请刷新");
	}

	public static void register(final ApiServer s) {
		// 询价明细里选定一家回复了的厂商预约（它最近的回复即报价，随之进订单），单子记为已预约
		s.on("userorder_create", q -> {
			JSONObject u = q.user();
			JSONObject f = ApiServer.find(s.table("forms"), "FormId", q.str("FormId"));
			if (f == null || !f.optString("UserId").equals(u.optString("UserID"))) {
				throw ApiServer.fail("没有此申请单");
			}
			if (f.optInt("Step") != 2) {
				throw ApiServer.fail("您已预约！");
			}
			JSONObject reply = null;
			JSONArray replies = f.getJSONArray("Replies");
			for (int i = 0; i < replies.length(); i++) {
				if (replies.getJSONObject(i).optString("CompanyId").equals(q.str("CompanyId"))) {
					reply = replies.getJSONObject(i);
				}
			}
			if (reply == null) {
				throw ApiServer.fail("请选择回复了的厂商");
			}
			if (q.str("Appointment").isEmpty()) {
				throw ApiServer.fail("请选择预约时间");
			}
			JSONObject o = FormApi.book(s, u, f, q.str("CompanyId"), q.str("Appointment"), q.str("f4"), reply);
			return ApiServer.ok("预约成功").put("OrderId", o.getString("OrderId"));
		});

		// 问题单（故障维修）的详情与厂商的诊断回复，键同 applyform_detail
		s.on("applyformzx_detail", q -> FormApi.detail(FormApi.form(q)));

		// 申请单发给了哪些厂商：msgType 1 为问题单发往的厂商，2 为询价的厂商（问题单转询价后是询价所选的那些）
		s.on("form_com_detail", q -> {
			JSONObject f = FormApi.form(q);
			JSONArray ref = q.str("msgType").equals("2") && f.has("XJCompanies") ? f.getJSONArray("XJCompanies")
					: f.getJSONArray("Companies");
			JSONArray list = new JSONArray();
			for (int i = 0; i < ref.length(); i++) {
				JSONObject shop = ApiServer.find(s.db.getJSONArray("shops"), "ComId", ref.getJSONObject(i).optString("CompanyId"));
				if (shop != null) {
					list.put(ApiServer.obj("CompanyId", shop.getString("ComId"), "CompanyName", shop.getString("ComName")));
				}
			}
			return ApiServer.ok("").put("company_list", list);
		});

		// 问题单转询价：向所选的回复厂商询价，单子记为已询价（isXJ），此后也列在询价单子里
		s.on("breakdown_form_enquiry_create", q -> {
			JSONObject f = FormApi.form(q);
			if (!f.optString("isXJ").isEmpty()) {
				throw ApiServer.fail("已询价");
			}
			JSONArray ref = q.p.optJSONArray("form_breakdown_reply");
			if (ref == null || ref.length() == 0) {
				throw ApiServer.fail("请至少选择一家厂商");
			}
			for (int i = 0; i < ref.length(); i++) {
				if (ApiServer.find(f.getJSONArray("Replies"), "CompanyId", ref.getJSONObject(i).optString("CompanyId")) == null) {
					throw ApiServer.fail("请选择回复了的厂商");
				}
			}
			f.put("XJCompanies", ref).put("isXJ", "1");
			return ApiServer.ok("询价成功");
		});

		s.on("userorder_list", q -> {
			JSONObject u = q.user();
			JSONArray orders = s.table("orders"), mine = new JSONArray();
			String formType = q.str("formType"), stage = q.str("orderStage");
			for (int i = orders.length() - 1; i >= 0; i--) {
				JSONObject o = orders.getJSONObject(i);
				if (o.optString("UserId").equals(u.optString("UserID"))
						&& (formType.isEmpty() || o.optString("FormType").equals(formType))
						&& (stage.isEmpty() || Integer.parseInt(stage) == Integer.parseInt(o.optString("OrderStage")))) {
					mine.put(o);
				}
			}
			return ApiServer.ok("").put("order_list", ApiServer.pickAll(q.page(mine, 0), LIST_KEYS));
		});

		s.on("userorder_detail", q -> {
			JSONObject o = order(q, q.user(), "orderId");
			o.put("NoReadNum", "0");
			JSONObject apply = ApiServer.pick(o, "CarNo", "KmNo", "UserRemark", "Appointment", "FormTypeName", "PicUrl")
					.put("partsItems", o.optString("ItemList"));
			return ApiServer.ok("").put("user_applyinfo", new JSONArray().put(apply))
					.put("order_detail", new JSONArray().put(ApiServer.pick(o, "OrderState", "Progress", "ComName",
							"discountInfo", "TotalCostActual", "Total_TimeLimit_Money", "SundryCost", "Total_Money",
							"OrderRemark", "QualityName", "Total_Material_Money")))
					.put("order_detail_ref", o.getJSONArray("Parts"));
		});

		// 商家建议改约（6）时：同意 → 待执行，另选厂商 → 取消；待确认增项（11）时：同意或拒绝后继续施工
		s.on("user_order_confirm", q -> {
			JSONObject o = order(q, q.user(), "orderId");
			boolean agree = q.str("flag").equals("1");
			if (q.str("confirmType").equals("3")) {
				expect(o, "6");
				state(o, agree ? "2" : "10");
			} else {
				expect(o, "11");
				state(o, "3");
				o.put("OrderRemark", agree ? "用户同意增项" : "用户拒绝增项");
			}
			return ApiServer.ok(agree ? "已同意" : (q.str("confirmType").equals("3") ? "订单已取消，请另选厂商" : "已拒绝"));
		});

		// 用户验收（待验收 → 待支付）
		s.on("userorder_confirm", q -> {
			JSONObject o = order(q, q.user(), "orderId");
			expect(o, "4");
			state(o, "16");
			return ApiServer.ok("验收成功");
		});

		s.on("user_appointment_again", q -> {
			JSONObject o = order(q, q.user(), "orderId");
			expect(o, "1", "6");
			if (q.str("AppointmentTime").isEmpty()) {
				throw ApiServer.fail("请选择预约时间");
			}
			o.put("Appointment", q.str("AppointmentTime")).put("UserRemark", q.str("Remark"));
			state(o, "1");
			return ApiServer.ok("重新预约成功");
		});

		s.on("cancel_order", q -> {
			JSONObject o = order(q, q.user(), "OrderID");
			expect(o, "1", "6", "2");
			state(o, "10");
			return ApiServer.ok("取消成功");
		});

		s.on("user_cash_pay", q -> {
			JSONObject o = order(q, q.user(), "orderId");
			expect(o, "16");
			o.put("BalanceType", "1").put("TotalCostActual", o.optString("Total_Money"));
			state(o, "18");
			return ApiServer.ok("付款成功");
		});

		// 在线支付：替身支付平台只下单，不会有人付款，所以回答"尚未付款"，订单不变
		s.on("wx_unifiedorder", q -> {
			JSONObject o = order(q, q.user(), "out_trade_no");
			expect(o, "16");
			return ApiServer.ok("订单尚未付款").put("out_trade_no", o.optString("OrderId"))
					.put("prepay_id", "wx" + s.newId()).put("trade_state", "NOTPAY");
		});

		// 首次评价（IsPJ 0 → 1，Stage 1）后还可追评（IsPJ 2，Stage 2，订单完成）
		s.on("order_grade", q -> {
			JSONObject u = q.user();
			JSONObject o = order(q, u, "OrderId");
			expect(o, "18");
			String stage = o.optString("IsPJ").equals("0") ? "1" : "2";
			JSONObject r = ApiServer.obj("Id", s.newId(), "UserId", u.optString("UserID"), "OrderId", o.optString("OrderId"),
					"ComId", o.optString("ComId"), "OrderType", o.optString("FormType"), "Stage", stage, "Remark",
					q.str("Remark"), "CreateTime", ApiServer.now());
			for (int i = 1; i <= 3; i++) {
				int g = q.num("Grade" + i, -1);
				if (g < 0 || g > 5) {
					throw ApiServer.fail("请完成评分");
				}
				r.put("Grade" + i, g);
			}
			s.table("ratings").put(r);
			o.put("IsPJ", stage);
			if (stage.equals("2")) {
				state(o, "19");
			}
			return ApiServer.ok("评价成功");
		});

		s.on("service_rating_list", q -> {
			JSONObject u = q.user();
			JSONArray all = s.table("ratings"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject r = all.getJSONObject(i);
				if (r.optString("UserId").equals(u.optString("UserID"))
						&& (q.str("OrderId").isEmpty() || r.optString("OrderId").equals(q.str("OrderId")))) {
					list.put(ApiServer.pick(r, "OrderType", "Grade1", "Grade2", "Grade3", "Remark", "Stage"));
				}
			}
			return ApiServer.ok("").put("service_rating_list", list);
		});

		// 商家一侧：推进订单（1→2→3→4→16），或给出 OrderState 6（建议改约）/ 11（增项待确认）
		s.onAdmin("order_next", q -> {
			JSONObject o = ApiServer.find(s.table("orders"), "OrderId", q.str("OrderId"));
			if (o == null) {
				throw ApiServer.fail("订单不存在");
			}
			String from = o.optString("OrderState"), to = q.str("OrderState");
			if (to.isEmpty() ? !NEXT.containsKey(from) : !(to.equals("6") && from.equals("1") || to.equals("11") && from.equals("3"))) {
				throw ApiServer.fail("订单状态已变更，请刷新");
			}
			state(o, to.isEmpty() ? NEXT.get(from) : to);
			o.put("NoReadNum", String.valueOf(o.optInt("NoReadNum") + 1));
			s.message(o.optString("UserId"), 3, o.optString("FormId"), o.optString("OrderId"), "订单" + o.optString("OrderStageName"),
					o.optString("ComName") + "：您的订单 " + o.optString("OrderCode") + " " + o.optString("OrderStageName"));
			return ApiServer.ok("").put("OrderState", o.optString("OrderState"));
		});
	}
}
