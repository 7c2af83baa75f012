/*
 * 替身服务器（见 ApiServer）的申请单业务区：六类申请单（紧急救援、常规维护、装潢改装、故障维修、事故维修、深度大修）
 * 的选项、创建（带图片）、列表、明细、删除，救援的确认，以及商家对申请单的回复（报价 / 抢单，后台操作 form_reply）。
 * 集合 forms 的字段见 create。
 */
package com.quaranix.android.car.maintain.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class FormApi {

	/**
	 * 申请单类别：{请求名前缀, FormType, 类别名, msgType（列在哪里：1 我的问题，2 询价单子）, 回复消息的 MsgType}。
	 * 创建请求为 前缀_create（询价）与 前缀_create_1（直接预约，同时生成订单）；选项请求为 前缀_init。
	 */
	static final String[][] TYPES = {
		{ "accidentform", "1", "事故维修", "2", "2" },
		{ "deeprepair_form", "2", "深度大修", "2", "2" },
		{ "rescueform", "3", "紧急救援", "2", "5" },
		{ "zhform", "4", "装潢改装", "2", "2" },
		{ "maintenance_form", "5", "常规维护", "2", "2" },
		{ "breakdown_form", "6", "故障维修", "1", "1" },
	};

	/** 应用读取的申请单明细键（apply_detail 的一项） */
	static final String[] DETAIL_KEYS = { "FormId", "FormType", "FormTypeName", "CarId", "CarNum", "BrandName", "SeqName",
			"KmNum", "ItemList", "CarDamagePart", "Remark", "Step", "PicUrl", "ScenePic", "CreateDate", "Appointment" };
	/** 商家回复的键（dtReply 的一项，reply[].DtReply 的一项） */
	static final String[] REPLY_KEYS = { "CompanyId", "CompanyName", "Tel", "IsVisitGet", "CreateDate", "Remark",
			"WarrantyName", "ReplyState", "IssueScope", "IssueCause", "TimeLimit_Day", "TimeLimit_Hour",
			"Total_TimeLimit_Money", "Total_Money", "Total_Material_Money" };

	public static void register(final ApiServer s) {
		for (final String[] t : TYPES) {
			s.on(t[0] + "_init", q -> init(q, t[0] + "_init"));
			s.on(t[0] + "_create", q -> create(q, t, false));
			if (!t[1].equals("3")) {
				s.on(t[0] + "_create_1", q -> create(q, t, true));
			}
		}
		s.on("applyform_list", q -> list(q));
		s.on("applyform_del", q -> {
			JSONObject f = form(q);
			JSONArray forms = s.table("forms");
			for (int i = 0; i < forms.length(); i++) {
				if (forms.optJSONObject(i) == f) {
					forms.remove(i);
					break;
				}
			}
			return ApiServer.ok("删除成功");
		});
		s.on("applyform_detail", q -> detail(form(q)));
		s.on("rescueform_detail", q -> detail(form(q)));
		s.on("rescueform_confirm", q -> confirm(q));
		s.onAdmin("form_reply", q -> reply(q));
	}

	// ---- 选项 ----

	/** 选项：种子 form_options 中该请求的各个数组原样给出 */
	static JSONObject init(Req q, String requestId) throws JSONException {
		q.user();
		JSONObject r = ApiServer.ok("");
		JSONObject opts = q.s.db.getJSONObject("form_options").optJSONObject(requestId);
		for (Iterator<String> it = opts.keys(); it.hasNext(); ) {
			String k = it.next();
			r.put(k, opts.get(k));
		}
		return r;
	}

	// ---- 创建 ----

	/**
	 * 存一张申请单：form_apply 的各项，config_* 的各个项目数组，form_company_ref（故障单为 form_breakdown_reply）
	 * 的厂商，其余 form_*（form_rescue、form_accident ...）原样，图片 PicUrl_n 存下后以逗号连成 PicUrl。
	 * booked（_create_1）时同时按 Appointment、YYType 生成订单。
	 */
	static JSONObject create(Req q, String[] t, boolean booked) throws Exception {
		ApiServer s = q.s;
		JSONObject u = q.user();
		JSONObject a = q.obj("form_apply");
		JSONObject f = new JSONObject();
		f.put("FormId", s.newId());
		f.put("UserId", u.getString("UserID"));
		f.put("FormType", t[1]);
		f.put("FormTypeName", t[2]);
		f.put("MsgType", t[3]);
		f.put("CarId", a.optString("CarId"));
		f.put("CarNum", a.optString("CarNo"));
		f.put("CarVin", a.optString("CarVin"));
		f.put("CarModel", a.optString("CarModel"));
		JSONObject car = ApiServer.find(s.table("cars"), "CarId", a.optString("CarId"));
		f.put("BrandName", car == null || car.optString("BrandName").isEmpty() ? a.optString("CarModel") : car.optString("BrandName"));
		f.put("SeqName", car == null ? "" : car.optString("SeqName"));
		f.put("KmNum", a.has("KmNo") ? a.optString("KmNo") : a.optString("KmNum"));
		f.put("Remark", a.optString("Remark"));
		f.put("Appointment", a.optString("Appointment"));
		f.put("YYType", a.optString("YYType"));
		f.put("PicUrl", join(q.saveFiles("PicUrl_", "form")));
		f.put("ScenePic", "");
		f.put("CarDamagePart", "");
		JSONObject configs = new JSONObject();
		StringBuilder items = new StringBuilder();
		JSONArray companies = new JSONArray();
		for (Iterator<String> it = q.p.keys(); it.hasNext(); ) {
			String k = it.next();
			Object v = q.p.get(k);
			if (k.startsWith("config_")) {
				JSONArray arr = v instanceof JSONArray ? (JSONArray) v : new JSONArray();
				configs.put(k.substring(7), arr);
				for (int i = 0; i < arr.length(); i++) {
					items.append(items.length() == 0 ? "" : ",").append(arr.getJSONObject(i).optString("ConfigName"));
				}
			} else if (k.equals("form_company_ref") || k.equals("form_breakdown_reply")) {
				companies = (JSONArray) v;
			} else if (k.startsWith("form_") && !k.equals("form_apply")) {
				f.put(k, v);
			}
		}
		f.put("Configs", configs);
		f.put("Companies", companies);
		JSONObject accident = f.optJSONObject("form_accident");
		if (accident != null) {
			f.put("CarDamagePart", accident.optString("CarDamagePart"));
			// 单子的项目为所选事故性质的名称（accidentform_init 的 AccidentType 选项）
			JSONObject type = ApiServer.find(s.db.getJSONObject("form_options").getJSONObject("accidentform_init")
					.getJSONArray("AccidentType"), "ConfigId", accident.optString("AccidentType"));
			if (items.length() == 0 && type != null) {
				items.append(type.getString("ConfigName"));
			}
		}
		f.put("ItemList", items.toString());
		f.put("CreateDate", ApiServer.now());
		f.put("Step", booked ? 3 : 2);
		f.put("isYY", booked ? "1" : "0");
		f.put("isXJ", "");
		f.put("ReplyState", JSONObject.NULL);
		f.put("Replies", new JSONArray());
		if (booked) {
			if (companies.length() == 0) {
				throw ApiServer.fail("请选择厂商");
			}
			book(s, u, f, companies.getJSONObject(0).optString("CompanyId"), a.optString("Appointment"), a.optString("YYType"), null);
		}
		s.table("forms").put(f);
		return ApiServer.ok(booked ? "预约成功" : "提交成功").put("FormId", f.getString("FormId"));
	}

	/** 由申请单生成订单（OrderApi.create，状态 1 待接收），并把单子记为已预约（Step 3、isYY 1、OrderId）；询价明细里预约回复厂商也可用 */
	public static JSONObject book(ApiServer s, JSONObject user, JSONObject f, String comId, String appointment, String mode,
			JSONObject quote) throws Exception {
		JSONObject o = OrderApi.create(s, user, f, comId, appointment, mode, quote);
		f.put("Step", 3);
		f.put("isYY", "1");
		f.put("OrderId", o.getString("OrderId"));
		return o;
	}

	// ---- 列表、明细 ----

	/** 本人的申请单，新的在前：formType 为空时不限类别；msgType 1 为“我的问题”，2 为询价单（含已询价的问题单） */
	static JSONObject list(Req q) throws JSONException {
		JSONObject u = q.user();
		String formType = q.str("formType"), msgType = q.str("msgType");
		JSONArray forms = q.s.table("forms"), all = new JSONArray();
		for (int i = forms.length() - 1; i >= 0; i--) {
			JSONObject f = forms.getJSONObject(i);
			if (!f.getString("UserId").equals(u.getString("UserID"))
					|| !formType.isEmpty() && !formType.equals(f.getString("FormType"))
					|| !msgType.isEmpty() && !msgType.equals(f.getString("MsgType"))
							&& !(msgType.equals("2") && !f.getString("isXJ").isEmpty())) {
				continue;
			}
			int unread = 0;
			JSONArray replies = f.getJSONArray("Replies");
			for (int j = 0; j < replies.length(); j++) {
				unread += replies.getJSONObject(j).optBoolean("Read") ? 0 : 1;
			}
			all.put(ApiServer.obj("CarId", f.getString("CarId"), "CarNum", f.getString("CarNum"),
					"ItemList", f.getString("ItemList"), "Remark", f.getString("Remark"), "CreateDate", f.getString("CreateDate"),
					"msgType", f.getString("MsgType"), "FormId", f.getString("FormId"), "FormType", f.getString("FormType"),
					"NoReadNum", String.valueOf(unread), "ReadNum", String.valueOf(replies.length() - unread),
					"isYY", f.getString("isYY"), "ReplyState", f.get("ReplyState"),
					"isXJ", f.getString("isXJ").isEmpty() ? JSONObject.NULL : f.getString("isXJ")));
		}
		JSONArray page = q.page(all, 0);
		for (int i = 0; i < page.length(); i++) {
			page.getJSONObject(i).put("TOTAL_COUNT", String.valueOf(all.length()));
		}
		return ApiServer.ok("").put("apply_list", page);
	}

	/** 本人的申请单 formId（字符串或数都行），没有时失败 */
	public static JSONObject form(Req q) {
		JSONObject u = q.user();
		JSONObject f = ApiServer.find(q.s.table("forms"), "FormId", q.str("formId"));
		if (f == null || !f.optString("UserId").equals(u.optString("UserID"))) {
			throw ApiServer.fail("没有此申请单");
		}
		return f;
	}

	/**
	 * 明细：apply_detail [单子]，商家回复既是 dtReply（救援详情读平的）又是 reply[].DtReply / DtReplyRef（询价明细读的）；
	 * 看过即把回复记为已读。
	 */
	public static JSONObject detail(JSONObject f) throws JSONException {
		JSONArray replies = f.getJSONArray("Replies"), flat = new JSONArray(), nested = new JSONArray();
		for (int i = 0; i < replies.length(); i++) {
			JSONObject r = replies.getJSONObject(i);
			r.put("Read", true);
			JSONObject one = ApiServer.pick(r, REPLY_KEYS);
			flat.put(one);
			JSONObject n = ApiServer.pick(r, REPLY_KEYS);
			n.put("DtReply", new JSONArray().put(one));
			n.put("DtReplyRef", r.optJSONArray("Refs") == null ? new JSONArray() : r.getJSONArray("Refs"));
			nested.put(n);
		}
		return ApiServer.ok("").put("apply_detail", new JSONArray().put(ApiServer.pick(f, DETAIL_KEYS)))
				.put("dtReply", flat).put("reply", nested);
	}

	// ---- 救援确认 ----

	/** 对已抢单的救援确认（replyStatus 2）或作废（3，须有原因）；确认结果 confirmOption 与说明记在单子上 */
	static JSONObject confirm(Req q) throws JSONException {
		JSONObject f = form(q);
		String status = q.str("replyStatus");
		if (!"1".equals(f.optString("ReplyState"))) {
			throw ApiServer.fail("该救援尚未被抢单");
		}
		if (!status.equals("2") && !status.equals("3")) {
			throw ApiServer.fail("请选择确认或作废");
		}
		if (status.equals("3") && q.str("Remark").isEmpty()) {
			throw ApiServer.fail("请填写作废原因");
		}
		JSONArray replies = f.getJSONArray("Replies");
		replies.getJSONObject(replies.length() - 1).put("ReplyState", status);
		f.put("ReplyState", status);
		f.put("ConfirmOption", q.str("confirmOption"));
		f.put("ConfirmRemark", q.str("Remark"));
		return ApiServer.ok(status.equals("2") ? "确认成功" : "作废成功");
	}

	// ---- 商家一侧（后台操作） ----

	/**
	 * form_reply {FormId, CompanyId, 可选：Remark, WarrantyName, IssueScope, IssueCause, TimeLimit_Day, TimeLimit_Hour,
	 * Total_TimeLimit_Money, Total_Money, Total_Material_Money, Refs [{PartsName, TechnologyName, Num, Cost}]}：
	 * 厂商回复申请单（报价 / 诊断）；救援单即抢单（ReplyState 1）。给用户记一条消息。
	 */
	static JSONObject reply(Req q) throws JSONException {
		ApiServer s = q.s;
		JSONObject f = ApiServer.find(s.table("forms"), "FormId", q.str("FormId"));
		JSONObject shop = ApiServer.find(s.db.getJSONArray("shops"), "ComId", q.str("CompanyId"));
		if (f == null || shop == null) {
			throw ApiServer.fail("没有此申请单或厂商");
		}
		boolean rescue = f.getString("FormType").equals("3");
		if (rescue && !f.isNull("ReplyState")) {
			throw ApiServer.fail("该救援已被抢单");
		}
		JSONObject r = ApiServer.obj("CompanyId", shop.getString("ComId"), "CompanyName", shop.getString("ComName"),
				"Tel", shop.optString("Tel"), "IsVisitGet", shop.optString("IsGetCarSelf"), "CreateDate", ApiServer.now(),
				"ReplyState", rescue ? "1" : "", "Read", false);
		for (String k : REPLY_KEYS) {
			if (!r.has(k)) {
				r.put(k, q.str(k));
			}
		}
		r.put("Refs", q.p.optJSONArray("Refs") == null ? new JSONArray() : q.p.getJSONArray("Refs"));
		f.getJSONArray("Replies").put(r);
		if (rescue) {
			f.put("ReplyState", "1");
		}
		String[] t = type(f.getString("FormType"));
		s.message(f.getString("UserId"), Integer.parseInt(t[4]), f.getString("FormId"), "", t[2] + "回复",
				shop.getString("ComName") + (rescue ? "已抢单，" : "回复了您的") + t[2] + "申请");
		return ApiServer.ok("回复成功");
	}

	static String[] type(String formType) {
		for (String[] t : TYPES) {
			if (t[1].equals(formType)) {
				return t;
			}
		}
		throw ApiServer.fail("未知的申请单类别");
	}

	static String join(java.util.List<String> paths) {
		StringBuilder b = new StringBuilder();
		for (String p : paths) {
			b.append(b.length() == 0 ? "" : ",").append(p);
		}
		return b.toString();
	}
}
