/*
 * 替身：个推推送 SDK（com.igexin.sdk）的消息服务基类。PushManager 通过 Intent 启动
 * 应用的子类，这里在工作线程把客户端 id 或透传消息分派给子类的回调。
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GTIntentService extends IntentService {

	static final String EXTRA_CLIENT_ID = "igexin.clientid";
	static final String EXTRA_PAYLOAD = "igexin.payload";

	public GTIntentService() {
		super("GTIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.hasExtra(EXTRA_CLIENT_ID)) {
			onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
		}
		if (intent.hasExtra(EXTRA_PAYLOAD)) {
			// Getui passes a GTTransmitMessage to this callback, while this stub passes the raw
			// payload string.
			onReceiveMessageData(this, intent.getStringExtra(EXTRA_PAYLOAD));
		}
	}

	/** 收到本机的客户端 id */
	public abstract void onReceiveClientId(Context context, String clientid);

	/** 收到一条透传消息 */
	public abstract void onReceiveMessageData(Context context, String payload);
}
