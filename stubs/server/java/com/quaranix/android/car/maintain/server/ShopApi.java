/*
 * 替身服务器（见 ApiServer）的商家与首页部分：轮播图、首页推荐厂商、厂商列表（搜索、筛选、排序、分页）、厂商详情、区域列表。
 * 读种子数据 shops（厂商）、areas（省/市/区）、banners（轮播）；不写集合。
 */
package com.quaranix.android.car.maintain.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ShopApi {

	/** 列表一行的键（company_list 读全部，hp_comlist 读其中的一部分） */
	private static final String[] ROW = { "ComId", "ComName", "Address", "Logo", "Tel", "TradingStatus", "AvgScore",
			"Distance", "IsGetCarSelf" };

	public static void register(final ApiServer s) {
		s.on("focus_news_list", q -> {
			JSONArray list = ApiServer.pickAll(s.table("banners"), "NewsId", "Title", "Pic");
			for (int i = 0; i < list.length(); i++) {
				JSONObject b = list.getJSONObject(i);
				b.put("Pic", relative(b.getString("Pic")));
			}
			return ApiServer.ok("").put("news_focus_list", list);
		});

		// 首页：定位（或选定）城市的厂商，由近到远
		s.on("hp_comlist", q -> {
			JSONObject city = s.city(q.str("cityName"), dbl(q, "Lon"), dbl(q, "Lat"));
			List<JSONObject> shops = new ArrayList<JSONObject>();
			for (JSONObject c : shops(s)) {
				if (city != null && c.optString("CityId").equals(city.optString("ID"))) {
					shops.add(c);
				}
			}
			return ApiServer.ok("").put("company_list", rows(shops, q, "1"));
		});

		// 附近与选择厂商：按名称、省市、营业状态、厂商类型、业务类型筛选，listType 1 由近到远、2 好评优先，分页
		s.on("company_list", q -> {
			List<JSONObject> shops = new ArrayList<JSONObject>();
			for (JSONObject c : shops(s)) {
				if (c.optString("ComName").contains(q.str("ComName"))
						&& match(q.str("ProvinceId"), c.optString("ProvinceId"))
						&& match(q.str("CityId"), c.optString("CityId"))
						&& match(q.str("TradingStatus"), c.optString("TradingStatus"))
						&& match(q.str("ComTypeId"), c.optString("ComTypeId"))
						&& match(q.str("BussinessTypeId"), c.optString("BussinessTypeId"))) {
					shops.add(c);
				}
			}
			return ApiServer.ok("").put("company_list", q.page(rows(shops, q, q.str("listType")), 0));
		});

		s.on("company_detail", q -> {
			JSONObject c = ApiServer.find(s.table("shops"), "ComId", q.str("CompanyId"));
			if (c == null) {
				throw ApiServer.fail("该厂商不存在");
			}
			JSONObject d = ApiServer.pick(c, "ComName", "Address", "Contact", "Tel", "Remark", "AccidentRepair_Score",
					"DeepRepair_Score", "Decoration_Score", "Maintenance_Score", "BreakDown_Score", "IsGetCarSelf");
			return ApiServer.ok("").put("company_detail", new JSONArray().put(d.put("Avg_Score", c.optString("AvgScore"))));
		});

		s.on("area_list", q -> {
			JSONArray list = new JSONArray();
			JSONArray areas = s.table("areas");
			for (int i = 0; i < areas.length(); i++) {
				JSONObject a = areas.getJSONObject(i);
				if (a.optString("ParentId").equals(String.valueOf(q.num("ParentId", 0)))) {
					list.put(ApiServer.pick(a, "ID", "AreaName", "Flag"));
				}
			}
			return ApiServer.ok("").put("AreaList", list);
		});
	}

	private static List<JSONObject> shops(ApiServer s) {
		JSONArray a = s.table("shops");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	/** 筛选值为空时不限；否则两边的逗号列表（如 "1,3," 与 "2,3,"）有共同项即符合 */
	private static boolean match(String wanted, String value) {
		if (wanted.replace(",", "").isEmpty()) {
			return true;
		}
		List<String> have = Arrays.asList(value.split(","));
		for (String w : wanted.split(",")) {
			if (!w.isEmpty() && have.contains(w)) {
				return true;
			}
		}
		return false;
	}

	/** 列表行：距请求坐标的公里数（没有坐标时为 null），Logo 为相对路径；listType "2" 按评分高到低，否则由近到远 */
	private static JSONArray rows(List<JSONObject> shops, Req q, String listType) throws Exception {
		final double lon = dbl(q, "Lon"), lat = dbl(q, "Lat");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : shops) {
			JSONObject r = ApiServer.pick(c, ROW);
			r.put("Logo", relative(c.optString("Logo")));
			r.put("Distance", Double.isNaN(lon) || Double.isNaN(lat) ? JSONObject.NULL
					: String.format(Locale.US, "%.3f", ApiServer.km(lon, lat, c.optDouble("Lon"), c.optDouble("Lat"))));
			rows.add(r);
		}
		Comparator<JSONObject> near = Comparator.comparingDouble(r -> r.optDouble("Distance", 0));
		Collections.sort(rows, listType.equals("2")
				? Comparator.<JSONObject>comparingInt(r -> -r.optInt("AvgScore", 0)).thenComparing(near) : near);
		return new JSONArray(rows);
	}

	/** 坐标参数（数或数字串），没有时为 NaN */
	private static double dbl(Req q, String key) {
		try {
			return Double.parseDouble(q.str(key));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** 去掉完整地址的主机部分：应用自己在前面加主机 */
	private static String relative(String url) {
		return url.replaceFirst("^https?://[^/]+/", "");
	}
}
