/*
 * 替身服务器（见 ApiServer）的资讯部分：按类型分页的新闻列表、新闻详情（每看一次浏览数加一）、点赞与取消点赞。
 * 数据在种子 news 下：news_type [ID, TypeName]，news_list [ID, TypeID, TypeName, NewsTitle, Abstract, Content, Pic,
 * CreateTime, PraiseNum]，运行中加上 ClickNum。点赞请求只带新闻编号，不带用户，所以按文章计数。
 */
package com.quaranix.android.car.maintain.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NewsApi {

	public static void register(final ApiServer s) {
		s.on("news_list", q -> {
			JSONObject news = s.db.getJSONObject("news");
			JSONArray all = news.getJSONArray("news_list");
			String type = q.str("newsType");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++) {
				JSONObject n = all.getJSONObject(i);
				// "" 与 "0"（全部）不按类型筛选
				if (type.isEmpty() || type.equals("0") || n.optString("TypeID").equals(type)) {
					found.add(n);
				}
			}
			found.sort((a, b) -> b.optString("CreateTime").compareTo(a.optString("CreateTime")));
			return ApiServer.ok("").put("news_type", ApiServer.pickAll(news.getJSONArray("news_type"), "ID", "TypeName"))
					.put("news_list", ApiServer.pickAll(q.page(new JSONArray(found), 0),
							"ID", "NewsTitle", "CreateTime", "TypeName", "Pic", "Abstract"));
		});

		s.on("news_detail", q -> {
			JSONObject n = news(s, q.str("newsId"));
			n.put("ClickNum", n.optInt("ClickNum") + 1);
			return ApiServer.ok("").put("new_detail", new JSONArray().put(ApiServer.pick(n,
					"ID", "NewsTitle", "CreateTime", "Content", "PraiseNum", "ClickNum")));
		});

		// praiseType "1" 点赞，"0" 取消点赞
		s.on("news_praise", q -> {
			JSONObject n = news(s, q.str("newsId"));
			int praise = n.optInt("PraiseNum");
			if (q.str("praiseType").equals("1")) {
				praise++;
			} else if (q.str("praiseType").equals("0")) {
				praise = Math.max(0, praise - 1);
			} else {
				throw ApiServer.fail("点赞类型错误");
			}
			n.put("PraiseNum", praise);
			return ApiServer.ok("操作成功").put("PraiseNum", praise);
		});
	}

	private static JSONObject news(ApiServer s, String id) throws Exception {
		JSONObject n = ApiServer.find(s.db.getJSONObject("news").getJSONArray("news_list"), "ID", id);
		if (n == null) {
			throw ApiServer.fail("该新闻不存在");
		}
		return n;
	}
}
