/*
 * 替身：应用的服务器（真实服务器无法获得）。只供测试与运行使用，不属于应用本身。
 * 用 JDK 的 com.sun.net.httpserver 在 127.0.0.1 上提供应用调用的接口，状态全在内存中，
 * 启动时读入种子数据 seed.json（stubs/server/data）：
 * - POST /UserApi/InterfaceService：请求体是 JSON 原文，或 multipart（JSON 在 form_main 段，其余段是图片，存下），
 *   按 request_id 分派给各业务区登记的处理器；
 * - GET /路径：返回上传的图片或种子数据中的图片；
 * - POST /admin：商家与后台一侧的操作（回复报价、推进订单等），按 action 分派。
 */
package com.quaranix.android.car.maintain.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

	/** 应用原样使用的图片地址以此开头（路由把任何主机都转到本服务器） */
	public static final String HOST = "http://api.carservice.example/";

	/** 一个 request_id（或 admin 的 action）的处理：返回回复，缺 response_id 时补 "1" */
	public interface Handler {
		JSONObject handle(Req q) throws Exception;
	}

	/** 处理中抛出即以该回复作答（见 fail、Req.user） */
	public static class Fail extends RuntimeException {
		final JSONObject reply;

		Fail(JSONObject reply) {
			super(reply.optString("response_msg"));
			this.reply = reply;
		}
	}

	/**
	 * 业务区：每区一个类（各自一个文件），带静态方法 register(ApiServer)，在其中用 on(request_id, 处理)
	 * 与 onAdmin(action, 处理) 登记；新增业务区只需在下面加一行。
	 */
	private void registerAreas() {
		AccountApi.register(this);
		CarApi.register(this);
		FormApi.register(this);
		OrderApi.register(this);
		MessageApi.register(this);
		NewsApi.register(this);
		ShopApi.register(this);
		AfterSalesApi.register(this);
		AccidentApi.register(this);
		ProductApi.register(this);
		AppointmentApi.register(this);
	}

	/** 全部状态：种子数据的各顶层键，加上运行中建立的集合（users、messages ...，见 table） */
	public final JSONObject db;
	/** 上传与种子图片：路径（不带开头的 /）→ 内容 */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Handler> api = new HashMap<String, Handler>();
	private final Map<String, Handler> admin = new HashMap<String, Handler>();
	private HttpServer http;
	private int lastId = 1000;
	private final Runnable stopper = () -> stop();

	private ApiServer() throws Exception {
		InputStream in = ApiServer.class.getResourceAsStream("/seed.json");
		db = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		seedImages(db);
		registerAreas();
	}

	/**
	 * 启动一个状态全新的服务器（端口取系统属性 server.port，0 为任一空闲端口），并停掉本 JVM 里之前的那个；
	 * 实际端口写入系统属性 Route.PORT，路由每次连接时读取。
	 */
	public static ApiServer start() throws Exception {
		Object old = System.getProperties().get("api.stop");
		if (old instanceof Runnable) {
			((Runnable) old).run();
		}
		final ApiServer s = new ApiServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("server.port", 0)), 0);
		s.http.createContext("/", ex -> s.exchange(ex));
		s.http.start();
		System.getProperties().put("api.stop", s.stopper);
		System.setProperty(Route.PORT, String.valueOf(s.port()));
		log("启动于 127.0.0.1:" + s.port());
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		System.getProperties().remove("api.stop", stopper);
		http.stop(0);
	}

	/** 登记应用请求 request_id 的处理 */
	public void on(String requestId, Handler h) {
		api.put(requestId, h);
	}

	/** 登记后台操作 action 的处理（POST /admin，或测试里直接调用 admin） */
	public void onAdmin(String action, Handler h) {
		admin.put(action, h);
	}

	/** 直接执行一个后台操作：参数是 {"action": ..., 其余键} */
	public JSONObject admin(JSONObject body) {
		return dispatch(admin, body.optString("action"), new Req(this, body, new LinkedHashMap<String, byte[]>()));
	}

	// ---- 给各业务区的积木 ----

	/** 成功回复 {"response_id":"1","response_msg":msg} */
	public static JSONObject ok(String msg) {
		return obj("response_id", "1", "response_msg", msg);
	}

	/** 失败：抛出后回复 {"response_id":"0","response_msg":msg} */
	public static Fail fail(String msg) {
		return new Fail(obj("response_id", "0", "response_msg", msg));
	}

	/** 由键值对建 JSONObject：obj("k1", v1, "k2", v2 ...)；值为 null 时存 JSON null */
	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** 只取 src 的这些键（缺的给 ""），回复里按应用读取的键出数据 */
	public static JSONObject pick(JSONObject src, String... keys) {
		JSONObject o = new JSONObject();
		try {
			for (String k : keys) {
				o.put(k, src.has(k) ? src.get(k) : "");
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** 对数组的每项 pick */
	public static JSONArray pickAll(JSONArray src, String... keys) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < src.length(); i++) {
			a.put(pick(src.optJSONObject(i), keys));
		}
		return a;
	}

	/** 顶层集合（没有就建一个空的） */
	public synchronized JSONArray table(String name) {
		JSONArray a = db.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			try {
				db.put(name, a);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return a;
	}

	/** 数组中 key 等于 value（按字符串比）的第一项，没有则 null */
	public static JSONObject find(JSONArray a, String key, Object value) {
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optString(key).equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	/** 新编号（全服务器唯一的整数串） */
	public synchronized String newId() {
		return String.valueOf(++lastId);
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** 存一个文件，返回其相对路径 upload/dir/编号.ext（GET 可取回；给应用原样用的字段前面加 HOST） */
	public String saveFile(String dir, byte[] data, String ext) {
		String path = "upload/" + dir + "/" + newId() + "." + ext;
		files.put(path, data);
		return path;
	}

	/** 给用户记一条消息（消息页 get_push_list 列出）；msgType 1-5 */
	public void message(String userId, int msgType, String formId, String orderId, String subject, String body) {
		synchronized (this) {
			table("messages").put(obj("Id", newId(), "UserId", userId, "MsgType", msgType, "FormId", formId,
					"OrderId", orderId, "Subject", subject, "Body", body, "CreateTime", now()));
		}
	}

	/** 城市（areas 中 Flag 为 "2" 的项）：名称相符的那个，名称为空或不符时取离坐标最近的那个 */
	public JSONObject city(String name, double lon, double lat) {
		JSONArray areas = db.optJSONArray("areas");
		JSONObject best = null;
		double bestKm = Double.MAX_VALUE;
		for (int i = 0; i < areas.length(); i++) {
			JSONObject a = areas.optJSONObject(i);
			if (!a.optString("Flag").equals("2")) {
				continue;
			}
			if (name != null && !name.isEmpty() && a.optString("AreaName").startsWith(name.replace("市", ""))) {
				return a;
			}
			double d = km(lon, lat, a.optDouble("Lon"), a.optDouble("Lat"));
			if (d < bestKm) {
				bestKm = d;
				best = a;
			}
		}
		return best;
	}

	/** 两点间的球面距离（公里） */
	public static double km(double lon1, double lat1, double lon2, double lat2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** 新 token */
	public static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static void log(String s) {
		System.out.println("[ApiServer] " + s);
	}

	// ---- HTTP ----

	private void exchange(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] out;
			int status = 200;
			String type = "application/json;charset=utf-8";
			if (ex.getRequestMethod().equals("GET")) {
				out = files.get(path.substring(1));
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
			} else if (path.equals("/admin")) {
				out = admin(new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)))
						.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/InterfaceService")) {
				out = request(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()))
						.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				out = new byte[0];
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			if (out.length > 0) {
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** 应用的请求：JSON 原文，或 multipart（boundary 在 Content-Type 里，或正文以 -- 开头） */
	private JSONObject request(String contentType, byte[] body) throws JSONException {
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		String json = null;
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b >= 0 || raw.startsWith("--")) {
			String delim = b >= 0 ? "--" + contentType.substring(b + 9).trim() : raw.substring(0, raw.indexOf("\r\n"));
			for (String part : raw.split(Pattern.quote(delim))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head);
				String content = part.substring(head + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				Matcher name = NAME.matcher(headers);
				String n = name.find() ? name.group(1) : "";
				if (!FILENAME.matcher(headers).find() && n.equals("form_main")) {
					json = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				} else {
					parts.put(n, content.getBytes(StandardCharsets.ISO_8859_1));
				}
			}
		} else {
			json = new String(body, StandardCharsets.UTF_8);
		}
		JSONObject p = new JSONObject(json == null ? "{}" : json);
		log(p.optString("request_id") + (parts.isEmpty() ? "" : " 文件 " + parts.keySet()));
		return dispatch(api, p.optString("request_id"), new Req(this, p, parts));
	}

	private synchronized JSONObject dispatch(Map<String, Handler> handlers, String id, Req q) {
		Handler h = handlers.get(id);
		if (h == null) {
			return obj("response_id", "0", "response_msg", "未知的请求: " + id);
		}
		try {
			JSONObject r = h.handle(q);
			if (!r.has("response_id")) {
				r.put("response_id", "1");
			}
			return r;
		} catch (Fail f) {
			return f.reply;
		} catch (Exception e) {
			e.printStackTrace();
			return obj("response_id", "0", "response_msg", "服务器错误: " + e);
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// ---- 种子图片：种子数据里每个以 .png/.jpg 结尾的值都是服务器上的一张图，在此生成 ----

	private void seedImages(Object v) {
		if (v instanceof JSONObject) {
			for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
				seedImages(((JSONObject) v).opt(it.next()));
			}
		} else if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++) {
				seedImages(((JSONArray) v).opt(i));
			}
		} else if (v instanceof String && ((String) v).matches("(?i).+\\.(png|jpg)")) {
			String path = ((String) v).replaceFirst("^https?://[^/]+/", "");
			// Each seeded picture is served as a plain 48 by 48 one-colour PNG with a colour taken
			// from the path's hash, not the real image at that address.
			files.put(path, png(48, 48, 0x404040 | (path.hashCode() & 0xBFBFBF)));
		}
	}

	/** 单色 PNG（RGB 8 位，不压缩滤波），Glide/Picasso 可解 */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(pixels);
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
