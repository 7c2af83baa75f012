/*
 * 替身服务器（见 ApiServer）的一次请求：参数、上传的文件段、当前用户、分页。
 */
package com.quaranix.android.car.maintain.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Req {

	public final ApiServer s;
	/** 请求的 JSON（admin 时为请求体） */
	public final JSONObject p;
	/** multipart 的文件段：段名（如 PicUrl_1、HeadPic）→ 内容，按发来的顺序 */
	public final Map<String, byte[]> files;

	Req(ApiServer s, JSONObject p, Map<String, byte[]> files) {
		this.s = s;
		this.p = p;
		this.files = files;
	}

	/** 参数的字符串值：先查顶层，再查下一层的对象（queryParams、user_info、apply_info ...）；没有或 null 为 "" */
	public String str(String key) {
		Object v = p.opt(key);
		for (Iterator<String> it = p.keys(); v == null && it.hasNext(); ) {
			Object inner = p.opt(it.next());
			if (inner instanceof JSONObject) {
				v = ((JSONObject) inner).opt(key);
			}
		}
		return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
	}

	/** 参数的整数值（数字或数字串都行），没有或不是数时为 def */
	public int num(String key, int def) {
		try {
			return (int) Double.parseDouble(str(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 参数里的对象（如 user_info），没有时为空对象 */
	public JSONObject obj(String key) {
		JSONObject o = p.optJSONObject(key);
		return o == null ? new JSONObject() : o;
	}

	/** 当前用户：按 userId / UserId / UserID 找到，token 不符（或没有此人）时以 response_id "2" 作答 */
	public JSONObject user() {
		String id = str("userId");
		if (id.isEmpty()) {
			id = str("UserId").isEmpty() ? str("UserID") : str("UserId");
		}
		JSONObject u = ApiServer.find(s.table("users"), "UserID", id);
		if (u == null || u.optString("token").isEmpty() || !u.optString("token").equals(str("token"))) {
			throw new ApiServer.Fail(ApiServer.obj("response_id", "2", "response_msg", "登录已超时,请重新登录"));
		}
		return u;
	}

	/** 一页：pageIndex、pageSize 取自参数，first 为第一页的 pageIndex（0 或 1），按偏移 (pageIndex-first)*pageSize 取 */
	public JSONArray page(JSONArray all, int first) {
		int size = num("pageSize", 10);
		int from = Math.max(0, (num("pageIndex", first) - first) * size);
		JSONArray a = new JSONArray();
		for (int i = from; i < all.length() && i < from + size; i++) {
			a.put(all.opt(i));
		}
		return a;
	}

	/** 存下段名以 prefix 开头的文件（放在 upload/dir/ 下），返回各自的相对路径 */
	public List<String> saveFiles(String prefix, String dir) {
		List<String> paths = new ArrayList<String>();
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			if (f.getKey().startsWith(prefix)) {
				paths.add(s.saveFile(dir, f.getValue(), "jpg"));
			}
		}
		return paths;
	}
}
