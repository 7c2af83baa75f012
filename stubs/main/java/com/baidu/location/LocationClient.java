/*
 * 替身：百度定位 SDK（com.baidu.location）的 LocationClient，手机的定位服务。
 * start() 后在主线程把一次定位结果交给已注册的监听：位置取自设备最后已知位置
 * （android.location.LocationManager 的 GPS 或网络提供者），城市与地址取自
 * android.location.Geocoder（有回答时）；没有位置时给出 TypeCriteriaException。
 * 只含本应用调用的成员。
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started = false;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** 开始定位：稍后在主线程回调一次结果 */
	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// stop() 之后不再回调
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	/**
	 * The stub never calls a positioning service. It uses only the device's last known fixes and
	 * the platform Geocoder, so without a cached fix it reports TypeCriteriaException, whereas the
	 * Baidu SDK runs its own network positioning.
	 */
	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			if (option.openGps) {
				last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (last == null) {
				last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			last = null;
		}
		if (last == null) {
			result.locType = BDLocation.TypeCriteriaException;
			return result;
		}
		result.locType = LocationManager.GPS_PROVIDER.equals(last.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		result.latitude = last.getLatitude();
		result.longitude = last.getLongitude();
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(context, Locale.CHINA)
						.getFromLocation(result.latitude, result.longitude, 1);
				if (list != null && !list.isEmpty()) {
					Address address = list.get(0);
					// 直辖市的 locality 可能为空，用省级名称
					result.city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
					result.addrStr = address.getAddressLine(0);
				}
			} catch (Exception e) {
				// 地址查询失败时只给坐标
			}
		}
		return result;
	}
}
