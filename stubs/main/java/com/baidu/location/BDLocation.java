/*
 * 替身：百度定位 SDK（com.baidu.location）的 BDLocation，一次定位的结果。
 * 由 LocationClient 根据设备最后已知位置（LocationManager）和 Geocoder 的地址填写。
 * 只含本应用调用的成员。
 */
package com.baidu.location;

public class BDLocation {

	/** GPS 定位结果 */
	public static final int TypeGpsLocation = 61;
	/** 无法获取有效定位依据，定位失败 */
	public static final int TypeCriteriaException = 62;
	/** 网络异常，定位失败 */
	public static final int TypeNetWorkException = 63;
	/** 离线定位结果 */
	public static final int TypeOffLineLocation = 66;
	/** 网络定位结果 */
	public static final int TypeNetWorkLocation = 161;
	/** 服务端定位失败 */
	public static final int TypeServerError = 167;

	int locType = TypeCriteriaException;
	double latitude;
	double longitude;
	String city;
	String addrStr;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 城市名，地址未取得时为 null */
	public String getCity() {
		return city;
	}

	/** 详细地址，地址未取得时为 null */
	public String getAddrStr() {
		return addrStr;
	}
}
