/*
 * 替身：个推推送 SDK（com.igexin.sdk）的 PushManager，手机上的推送服务。
 * initialize 启动应用自己的推送服务类；registerPushIntentService 记下应用的消息服务
 * （GTIntentService 的子类），并把本机的客户端 id（首次生成后存于本机）交给它；
 * 推来的透传消息也交给同一个消息服务。只含本应用调用的成员，另加供测试推送消息的 sendPayload。
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static PushManager instance;

	private Class<?> intentService;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** 启动应用的推送服务 */
	public void initialize(Context context, Class<?> userPushService) {
		context.startService(new Intent(context, userPushService));
	}

	/** 记下应用的消息服务，并把客户端 id 交给它 */
	public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
		intentService = service;
		context.startService(new Intent(context, service)
				.putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(context)));
	}

	/** 本机的客户端 id：首次生成，之后不变 */
	private String getClientid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
		String cid = sp.getString("cid", "");
		if (cid.equals("")) {
			// A random UUID kept on the device serves as the client id here, while Getui assigns
			// the id from its servers.
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("cid", cid).commit();
		}
		return cid;
	}

	/** 推送一条透传消息给已登记的消息服务（供测试使用）；未登记时返回 false */
	public boolean sendPayload(Context context, String payload) {
		if (intentService == null) {
			return false;
		}
		context.startService(new Intent(context, intentService)
				.putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
		return true;
	}
}
