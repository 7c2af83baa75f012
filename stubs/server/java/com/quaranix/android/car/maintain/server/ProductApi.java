/*
 * 替身服务器（见 ApiServer）的洗车补胎美容产品区：产品类别与列表、产品详情、预约下单、
 * 产品订单（集合 pro_orders）的列表、取消、详情、到店付款与评价；后台一侧由商家推进订单状态。
 * 产品与类别取自种子数据 products，商家名称、地址、电话、坐标取自 shops。
 */
package com.quaranix.android.car.maintain.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProductApi {

	/** 订单状态：1 预约中，2 已预约，3 预约失效，4 已完成，5 已支付 */
	private static final String[] STATE_NAMES = { "", "预约中", "已预约", "预约失效", "已完成", "已支付" };

	public static void register(final ApiServer s) {
		s.on("pro_main_index", q -> {
			JSONObject r = ApiServer.ok("");
			JSONArray cates = s.db.getJSONObject("products").getJSONArray("categories");
			JSONArray cateData = new JSONArray();
			for (int i = 0; i < cates.length(); i++) {
				JSONObject c = cates.getJSONObject(i);
				if (c.getInt("ParentId") == 0) {
					continue;
				}
				JSONArray rows = new JSONArray();
				JSONArray dt = new JSONArray();
				for (JSONObject p : products(s)) {
					if (p.getInt("Type2Id") == c.getInt("Id")) {
						rows.put(ApiServer.pick(p, "Id", "TypeId", "TypeName", "Type2Id", "Type2Name", "ImageSrc", "ComId",
								"ComName", "ProductTitle", "Price", "ActualPrice", "Grade"));
						dt.put(ApiServer.pick(p, "Id", "Grade", "ImageSrc", "ActualPrice", "ProductTitle", "ComName", "TypeId",
								"Type2Id"));
					}
				}
				JSONObject cate = ApiServer.pick(c, "Id", "ParentId", "CategoryName");
				cate.put("ParentName", category(s, c.getInt("ParentId")).getString("CategoryName"));
				cateData.put(cate.put("ProMainRows", rows));
				// 另一种首页（ProductDetail）按类别键取数组：dtPuXi、dtJingXi ... dtMROther
				r.put(c.getString("Key"), dt);
			}
			return r.put("cateData", cateData);
		});
		s.on("pro_main_list", q -> {
			double lon = parse(q.str("Lon")), lat = parse(q.str("Lat"));
			// 有定位时只列定位城市的商家的产品
			String cityId = lon == 0 && lat == 0 ? "" : s.city("", lon, lat).optString("ID");
			final List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject p : products(s)) {
				if ((q.str("typeId").isEmpty() || q.str("typeId").equals(p.getString("TypeId")))
						&& (q.str("type2Id").isEmpty() || q.str("type2Id").equals(p.getString("Type2Id")))
						&& p.getString("ProductTitle").contains(q.str("ProductTitle"))
						&& (cityId.isEmpty() || cityId.equals(p.getString("CityId")))) {
					p.put("Distance", ApiServer.km(lon, lat, p.getDouble("Lon"), p.getDouble("Lat")));
					list.add(p);
				}
			}
			final String field = q.str("SortField").equals("price") ? "ActualPrice"
					: q.str("SortField").equals("distance") ? "Distance" : q.str("SortField").equals("grade") ? "Grade" : "Id";
			// SortType "0" 从小到大，"1" 从大到小；默认按编号
			final int dir = field.equals("Id") || q.str("SortType").equals("0") ? 1 : -1;
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return dir * Double.compare(a.optDouble(field), b.optDouble(field));
				}
			});
			return ApiServer.ok("").put("dtMainList", ApiServer.pickAll(q.page(new JSONArray(list), 0), "Id", "ImageSrc",
					"ProductTitle", "ActualPrice", "Grade", "ComName", "Address", "Distance"));
		});
		s.on("pro_main_detail", q -> ApiServer.ok("").put("pro_detail", ApiServer.pick(product(s, q.str("proId")), "Id",
				"ImageSrc", "ComId", "ComName", "ProductTitle", "Contact", "Address", "Tel", "ActualPrice", "ProductDesc")));
		s.on("pro_user_appointment", q -> {
			JSONObject u = q.user();
			JSONObject p = product(s, q.str("ProductId"));
			if (q.str("CarNo").isEmpty()) {
				throw ApiServer.fail("请选择牌号码");
			}
			if (q.str("Appointment").isEmpty()) {
				throw ApiServer.fail("请选择预约时间");
			}
			String id = s.newId();
			s.table("pro_orders").put(ApiServer.obj("Id", id, "OrderCode", "XC" + ApiServer.now().replaceAll("\\D", "") + id,
					"UserId", u.getString("UserID"), "ProductId", p.getString("Id"), "ProductTitle", p.getString("ProductTitle"),
					"Type2Name", p.getString("Type2Name"), "ComId", p.getString("ComId"), "ComName", p.getString("ComName"),
					"CarId", q.str("CarId"), "CarNo", q.str("CarNo"), "CarModel", q.str("CarModel"),
					"Appointment", q.str("Appointment"), "Remark", q.str("Remark"), "Num", "1",
					"PurchasePrice", p.getString("ActualPrice"), "ActualTotalAmount", "", "OrderState", "1",
					"IsGrade", "0", "CreateTime", ApiServer.now()));
			return ApiServer.ok("预约成功，请等待商家确认");
		});
		s.on("pro_order_list", q -> {
			JSONObject u = q.user();
			JSONArray all = s.table("pro_orders"), mine = new JSONArray();
			String state = q.str("OrderState");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject o = all.getJSONObject(i);
				if (o.getString("UserId").equals(u.getString("UserID"))
						&& (state.isEmpty() || state.equals("0") || state.equals(o.getString("OrderState")))) {
					mine.put(o);
				}
			}
			return ApiServer.ok("").put("order_list", ApiServer.pickAll(q.page(mine, 1), "Id", "PurchasePrice",
					"ActualTotalAmount", "Appointment", "Remark", "OrderState", "ComId", "ComName", "CarId", "CarNo",
					"CreateTime", "Num", "Type2Name", "OrderCode", "IsGrade"));
		});
		s.on("pro_appointment_cancel", q -> {
			JSONObject o = order(q, q.str("orderId"));
			if (!o.getString("OrderState").equals("1")) {
				throw ApiServer.fail("商家已确认预约，不能取消");
			}
			o.put("OrderState", "3");
			return ApiServer.ok("取消预约成功");
		});
		s.on("pro_order_detail", q -> {
			JSONObject o = order(q, q.str("orderId"));
			JSONObject d = ApiServer.pick(o, "Id", "OrderCode", "ComName", "CarNo", "Appointment", "PurchasePrice",
					"ActualTotalAmount", "Remark", "OrderState", "Type2Name", "ProductTitle");
			return ApiServer.ok("").put("order", d.put("OrderStateName", STATE_NAMES[o.getInt("OrderState")]));
		});
		s.on("pro_cashpay", q -> {
			JSONObject o = order(q, q.str("OrderId"));
			if (!o.getString("OrderState").equals("4")) {
				throw ApiServer.fail("订单未完成，不能付款");
			}
			o.put("OrderState", "5").put("ActualTotalAmount", o.getString("PurchasePrice")).put("PayTime", ApiServer.now());
			return ApiServer.ok("付款成功");
		});
		s.on("pro_order_grade_1", q -> {
			JSONObject o = order(q, q.str("OrderId"));
			if (!o.getString("OrderState").equals("5")) {
				throw ApiServer.fail("订单未支付，不能评价");
			}
			if (o.getString("IsGrade").equals("1")) {
				throw ApiServer.fail("该订单已评价");
			}
			for (String k : new String[] { "Grade1", "Grade2", "Grade3" }) {
				int g = q.num(k, 0);
				if (g < 1 || g > 5) {
					throw ApiServer.fail("请为三项全部评价");
				}
				o.put(k, g);
			}
			o.put("IsGrade", "1").put("GradeRemark", q.str("Remark")).put("GradeTime", ApiServer.now());
			return ApiServer.ok("评价成功");
		});
		// 商家推进订单：{OrderId, OrderState}，1→2 确认预约，2→4 服务完成，1/2→3 预约失效
		s.onAdmin("pro_order_state", q -> {
			JSONObject o = ApiServer.find(s.table("pro_orders"), "Id", q.str("OrderId"));
			String from = o == null ? "" : o.getString("OrderState"), to = q.str("OrderState");
			if (!((from + to).equals("12") || (from + to).equals("24") || (to.equals("3") && (from.equals("1") || from.equals("2"))))) {
				throw ApiServer.fail("订单状态不能从 " + from + " 改为 " + to);
			}
			o.put("OrderState", to);
			return ApiServer.ok(STATE_NAMES[Integer.parseInt(to)]);
		});
	}

	/** 全部产品，带上类别名称与商家信息；评过分的订单的平均分取代种子里的评分 */
	private static List<JSONObject> products(ApiServer s) throws Exception {
		JSONArray seed = s.db.getJSONObject("products").getJSONArray("products");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < seed.length(); i++) {
			JSONObject p = new JSONObject(seed.getJSONObject(i).toString());
			JSONObject c2 = category(s, p.getInt("Type2Id"));
			JSONObject c1 = category(s, c2.getInt("ParentId"));
			JSONObject shop = ApiServer.find(s.db.getJSONArray("shops"), "ComId", p.getString("ComId"));
			p.put("TypeId", c1.getInt("Id")).put("TypeName", c1.getString("CategoryName"))
					.put("Type2Name", c2.getString("CategoryName"));
			for (String k : new String[] { "ComName", "Address", "Tel", "Contact", "CityId", "Lon", "Lat" }) {
				p.put(k, shop.get(k));
			}
			double sum = 0;
			int n = 0;
			JSONArray orders = s.table("pro_orders");
			for (int j = 0; j < orders.length(); j++) {
				JSONObject o = orders.getJSONObject(j);
				if (o.getString("ProductId").equals(p.getString("Id")) && o.getString("IsGrade").equals("1")) {
					sum += (o.getInt("Grade1") + o.getInt("Grade2") + o.getInt("Grade3")) / 3.0;
					n++;
				}
			}
			if (n > 0) {
				p.put("Grade", Math.round(sum / n * 10) / 10.0);
			}
			list.add(p);
		}
		return list;
	}

	private static JSONObject category(ApiServer s, int id) throws Exception {
		return ApiServer.find(s.db.getJSONObject("products").getJSONArray("categories"), "Id", id);
	}

	private static JSONObject product(ApiServer s, String id) throws Exception {
		for (JSONObject p : products(s)) {
			if (p.getString("Id").equals(id)) {
				return p;
			}
		}
		throw ApiServer.fail("该产品不存在");
	}

	/** 当前用户的产品订单 */
	private static JSONObject order(Req q, String id) throws Exception {
		JSONObject u = q.user();
		JSONObject o = ApiServer.find(q.s.table("pro_orders"), "Id", id);
		if (o == null || !o.getString("UserId").equals(u.getString("UserID"))) {
			throw ApiServer.fail("订单不存在");
		}
		return o;
	}

	private static double parse(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
