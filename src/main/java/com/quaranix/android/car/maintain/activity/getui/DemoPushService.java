/*
 * Empty service that the push SDK runs inside; it only tells the system how to treat it.
 */
package com.quaranix.android.car.maintain.activity.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送服务：PushManager.initialize 启动它，推送 SDK 在其中常驻运行
 */
public class DemoPushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null means no client can bind; it is only started.
		return null;
	}
}
