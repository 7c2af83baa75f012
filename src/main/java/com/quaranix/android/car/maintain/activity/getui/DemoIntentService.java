/*
 * Receives the push SDK's client id and its pass-through messages. The id goes into MyApplication
 * and, for a logged-in user, to the server. Each message is added to MyApplication and flagged for
 * the message list, and then the tab badge is shown on the main thread.
 */
package com.quaranix.android.car.maintain.activity.getui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.GTIntentService;
import com.quaranix.android.car.maintain.activity.MainFragmentTabActivity;
import com.quaranix.android.car.maintain.activity.MyApplication;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;

/**
 * 接收推送 SDK 的客户端 id 与透传消息（在工作线程回调）
 */
public class DemoIntentService extends GTIntentService {

	/**
	 * 保存客户端 id（登录、注册时提交）；已登录时提交给服务器
	 */
	@Override
	public void onReceiveClientId(Context context, String clientid) {
		MyApplication.Cid = clientid;
		// Without a saved token the server call is skipped, and the id only waits in
		// MyApplication.Cid.
		if (Basic.IsLogin(context)) {
			SharedPreferences sp = Basic.getUserInfo(context);
			// The call runs on the SDK callback thread, and a failure is only printed.
			try {
				DataBase.update_push_token(sp.getString("USERID", ""), sp.getString("token", ""), clientid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 记下消息内容，标记消息列表需要刷新，并显示消息页签的红点
	 */
	@Override
	public void onReceiveMessageData(Context context, String payload) {
		MyApplication.payloadData.append(payload);
		MyApplication.isRefreshMessage = true;
		// The badge is a view update, so it is posted to the main looper and not run on the SDK's
		// worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MainFragmentTabActivity.message(true);
			}
		});
	}
}
