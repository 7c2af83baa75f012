/*
 * 替身服务器（见 ApiServer）的消息部分：get_push_list 按页列出当前用户的消息，新的在前。
 * 消息由各业务区在用户的记录有变化时经 ApiServer.message 记入集合 messages。
 */
package com.quaranix.android.car.maintain.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageApi {

	public static void register(final ApiServer s) {
		s.on("get_push_list", q -> {
			String userId = q.user().optString("UserID");
			JSONArray all = s.table("messages");
			JSONArray mine = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject m = all.optJSONObject(i);
				if (m.optString("UserId").equals(userId)) {
					mine.put(m);
				}
			}
			return ApiServer.ok("").put("push_list",
					ApiServer.pickAll(q.page(mine, 1), "MsgType", "FormId", "OrderId", "Subject", "Body", "CreateTime"));
		});
	}
}
