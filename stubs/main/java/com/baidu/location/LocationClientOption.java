/*
 * 替身：百度定位 SDK（com.baidu.location）的 LocationClientOption，定位参数。
 * 替身只用到“是否使用 GPS”和“是否需要地址”两项；其余设置照收，不影响结果。
 * 只含本应用调用的成员。
 */
package com.baidu.location;

public class LocationClientOption {

	/** 定位模式：高精度、低功耗、仅设备 */
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	boolean openGps = false;
	boolean isNeedAddress = false;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/**
	 * Ignored here, while the Baidu SDK relocates at this interval once it is at least 1000 ms.
	 */
	public void setScanSpan(int span) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setEnableSimulateGps(boolean enable) {
	}
}
