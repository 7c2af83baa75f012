/*
 * Base activity that hides the title bar and tints a translucent status bar on API 19 and later.
 * It also copies the signed-in user's token, id, user name and real name from the preferences
 * returned by Basic.getUserInfo into protected fields for subclasses, along with the device's
 * Android ID.
 */
package com.quaranix.android.car.maintain.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.helper.SystemStatusManager;

public class BasicActivity extends Activity {
	// token
	protected String token = "";
	// 用户id
	protected String UserId = "";
	// 用户名
	protected String UserName = "";
	// 真实名字
	protected String TrueName = "";
	// 手机访问唯一标示
	protected String android_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any subclass calls setContentView, because window features cannot be
		// requested after content is added.
		requestWindowFeature(1);// 隐藏标题栏
		super.onCreate(savedInstanceState);

		setTranslucentStatus();

		SharedPreferences spf = Basic.getUserInfo(BasicActivity.this);
		// When no preferences come back, all five fields stay empty strings, android_id included.
		if (spf != null) {
			token = spf.getString("token", "");
			UserId = spf.getString("USERID", "");
			UserName = spf.getString("USERNAME", "");
			TrueName = spf.getString("TRUENAME", "");
			android_id = Settings.Secure.getString(this.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		}
	}
	
	private void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			SystemStatusManager tintManager = new SystemStatusManager(this);
	
			tintManager.setStatusBarTintEnabled(true);

			tintManager.setStatusBarTintResource(R.color.navbg);

			getWindow().getDecorView().setFitsSystemWindows(true);

		}
	}

}
