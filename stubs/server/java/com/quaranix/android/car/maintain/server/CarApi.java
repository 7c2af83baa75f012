/*
 * 替身服务器（见 ApiServer）的车辆部分：我的车辆列表、车辆详情与选项、车型四级选择、添加与修改车辆（连同照片）。
 * 集合 cars：每辆车一项，CarId、UserId、CreateTime、CarModel（品牌+车系+配置，列表与各表单显示）以及应用发来的
 * car_info 各键（字符串）；五组照片 PicUrl、CarContract、DriverCard、PropertyCard、Nameplate 为相对路径的逗号列表。
 * 车型取自种子数据 car_models，选项（动力、变速、驱动、环保）取自 car_options。
 */
package com.quaranix.android.car.maintain.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CarApi {

	/** 五组照片：car_info 的键，也是上传文件段名的前缀（键 + "_" + 序号） */
	static final String[] PHOTOS = { "PicUrl", "CarContract", "DriverCard", "PropertyCard", "Nameplate" };

	/** caredit_init 的 CarDetail 中除 CarId、F1（车主）外应用读取的键 */
	static final String[] DETAIL = { "CarNo", "CarModelType", "CardDate", "EngineModel", "EngineNum", "CarVin", "MakeDate",
			"PowerType", "PowerTypeName", "AirCapacity", "RatedPower", "djModel", "ryPower", "djPower", "djLJ", "ryLJ",
			"ChageSpeedType", "ChageSpeedTypeName", "DriverType", "DriverTypeName", "EnvironmentStd", "EnvironmentStdName",
			"TheoryYH", "AudioPwd", "KeyPwd", "Nameplate", "PicUrl", "CarContract", "DriverCard", "PropertyCard", "SeatNum",
			"BrandName", "SeqName", "VersionName", "CmbName", "ModelName", "CmbId", "BrandId", "SeqId", "ModelId", "VersionId" };

	public static void register(final ApiServer s) {
		s.on("car_list", q -> {
			String userId = q.user().getString("UserID");
			JSONArray list = new JSONArray();
			JSONArray cars = s.table("cars");
			for (int i = 0; i < cars.length(); i++) {
				JSONObject c = cars.getJSONObject(i);
				if (c.getString("UserId").equals(userId)) {
					list.put(ApiServer.pick(c, "CarId", "CarNo", "CarModel", "CarVin", "CardDate")
							.put("PicUrl", c.optString("PicUrl").split(",")[0]));
				}
			}
			return ApiServer.ok("").put("car_list", list);
		});

		s.on("caredit_init", q -> {
			String userId = q.user().getString("UserID");
			JSONObject r = ApiServer.ok("");
			JSONObject options = s.db.getJSONObject("car_options");
			for (Iterator<String> it = options.keys(); it.hasNext(); ) {
				String k = it.next();
				r.put(k, options.get(k));
			}
			JSONArray detail = new JSONArray();
			if (!q.str("carId").equals("0")) {
				JSONObject c = car(s, userId, q.str("carId"));
				detail.put(ApiServer.pick(c, DETAIL).put("CarId", Integer.parseInt(c.getString("CarId")))
						.put("F1", c.getString("CarOwner")));
			}
			return r.put("CarDetail", detail);
		});

		s.on("carmodel_list", q -> {
			q.user();
			JSONObject m = s.db.getJSONObject("car_models");
			JSONObject r = ApiServer.ok("");
			if (q.str("pId").equals("1")) {
				return r.put("ManufacturerBrand", ApiServer.pickAll(m.getJSONArray("ManufacturerBrand"), "CMBID", "Name", "CmbPic"));
			} else if (!q.str("cmbId").equals("0") && !q.str("cmbId").isEmpty()) {
				return r.put("CarBrand", level(m, "CarBrand", "CMBID", q.str("cmbId"), "BrandId", "BrandName", "BrandPic"));
			} else if (!q.str("brandId").equals("0") && !q.str("brandId").isEmpty()) {
				return r.put("Seq", level(m, "Seq", "BrandId", q.str("brandId"), "SeqId", "SeqName", "SeqInfo"));
			} else if (q.str("modelId").equals("0") || q.str("modelId").isEmpty()) {
				return r.put("CarModel", level(m, "CarModel", "SeqId", q.str("seqId"), "ModelId", "CarModel"));
			}
			return r.put("VersionType", level(m, "VersionType", "ModelId", q.str("modelId"), "VersionId", "VersionName", "VersionType"));
		});

		s.on("car_add", q -> {
			JSONObject u = q.user();
			JSONObject c = ApiServer.obj("CarId", s.newId(), "UserId", u.getString("UserID"), "CreateTime", ApiServer.now());
			for (String k : PHOTOS) {
				c.put(k, "");
			}
			save(q, c);
			s.table("cars").put(c);
			return ApiServer.ok("添加成功");
		});

		s.on("car_update", q -> {
			JSONObject c = car(s, q.user().getString("UserID"), q.str("CarId"));
			save(q, c);
			return ApiServer.ok("修改成功");
		});
	}

	/** 当前用户的一辆车；不是他的或没有时失败 */
	static JSONObject car(ApiServer s, String userId, String carId) {
		JSONObject c = ApiServer.find(s.table("cars"), "CarId", carId);
		if (c == null || !c.optString("UserId").equals(userId)) {
			throw ApiServer.fail("车辆不存在");
		}
		return c;
	}

	/** 车型的一级：key 等于 value 的各项，只取应用读取的键 */
	private static JSONArray level(JSONObject m, String name, String key, String value, String... keys) throws Exception {
		JSONArray all = m.getJSONArray(name), a = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString(key).equals(value)) {
				a.put(all.getJSONObject(i));
			}
		}
		return ApiServer.pickAll(a, keys);
	}

	/** 把 car_info 存入车辆：各键转为字符串，每组照片 = 发来的保留路径 + 新上传的文件 */
	private static void save(Req q, JSONObject c) throws Exception {
		JSONObject in = q.obj("car_info");
		if (in.optString("CarNo").trim().isEmpty()) {
			throw ApiServer.fail("请输入车牌号码");
		}
		for (Iterator<String> it = in.keys(); it.hasNext(); ) {
			String k = it.next();
			if (!k.equals("CarId") && !k.equals("UserId")) {
				c.put(k, in.isNull(k) ? "" : String.valueOf(in.get(k)));
			}
		}
		for (String k : PHOTOS) {
			List<String> paths = new ArrayList<String>();
			for (String p : in.optString(k).split(",")) {
				if (!p.isEmpty()) {
					paths.add(p);
				}
			}
			paths.addAll(q.saveFiles(k + "_", "car"));
			c.put(k, String.join(",", paths));
		}
		c.put("CarModel", c.optString("BrandName") + c.optString("SeqName") + c.optString("VersionName"));
	}
}
