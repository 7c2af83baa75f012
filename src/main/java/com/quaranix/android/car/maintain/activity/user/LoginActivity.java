/*
 * Signs the user in: the form is checked on the main thread, the credentials are sent from a
 * worker thread, and MyHandler parses the JSON reply on the main thread. On response_id "1", the
 * first user_info entry, the token and the typed password are written to the USERINFO preferences
 * and the screen closes. Any other id shows response_msg. The same preferences fill in the name
 * and password fields on the next visit. onClick must set UserName and UserPwd before ValiLogin
 * and Login read them, and thread guards against overlapping requests.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.MyApplication;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: (登录)
 */
public class LoginActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener {

	private CustomNavigation mCustomNavigation;
	private EditText mUserNameEditText;// 用户名
	private EditText mUserPwdEditText;// 密码
	private TextView mRegisterTextView;// 注册帐号
	private TextView mForgetPassword; // 忘记密码
	private Button mLoginButton;// 登录按钮
	private PromptMessage mPromptMessage; // 提示信息Layout

	/**
	 * Holds the activity only weakly. It is created with the activity on the main thread, so
	 * handleMessage runs there and may update the prompt and preferences.
	 */
	private MyHandler mHandler = new MyHandler(this); // 异步线程
	/**
	 * Non-null while a login request is running. Login does nothing while it is set, and
	 * stopThread clears it.
	 */
	private Thread thread; // 子线程

	/**
	 * Private USERINFO preferences: initView reads them to fill in the form, and MyHandler writes
	 * them after a successful login.
	 */
	private SharedPreferences sharedPreferences;// 记住密码所用
	/**
	 * Captured from the form in onClick before validation; the worker thread and the handler read
	 * these copies, not the EditTexts.
	 */
	private String UserName;// 用户名
	private String UserPwd;// 密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉应用程序的标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initCustomNavigation();
		initView();
	}

	private void initView() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));// 加载进度条

		mRegisterTextView = (TextView) findViewById(R.id.mRegisterTextView);
		mRegisterTextView.setOnClickListener(this);

		mForgetPassword = (TextView) findViewById(R.id.mForgetPassword);
		mForgetPassword.setOnClickListener(this);

		mLoginButton = (Button) findViewById(R.id.mLoginButton);
		mLoginButton.setOnClickListener(this);

		mUserNameEditText = (EditText) findViewById(R.id.mUserNameEditText);
		mUserPwdEditText = (EditText) findViewById(R.id.mUserPwdEditText);

		sharedPreferences = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		// Missing keys give empty strings, so the fields start blank until a first successful
		// login.
		mUserNameEditText.setText(sharedPreferences.getString("USERNAME", "")); // 记住用户名
		mUserPwdEditText.setText(sharedPreferences.getString("USERPWD", "")); // 记住密码
	}

	/**
	 * @Description: 初始化自定义的导航条
	 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView(getString(R.string.login_001), Color.WHITE, 16);
	}

	@Override
	public void mLeftImageViewClick() { // 左边返回按钮

		// A response_id of "2" in Basic is set back to "1" when leaving by the back arrow;
		// onBackPressed does the same for the system back key.
		if (Basic.response_id.equals("2")) {
			Basic.response_id = "1";
		}

		finish();
	}

	@Override
	public void mRightImageViewClick() { // 右边按钮

	}

	@Override
	public void mRightTextView() {

	}

	@Override
	public void onClick(View v) { // 事件监听
		Intent intent;

		switch (v.getId()) {
		case R.id.mLoginButton: // 登录事件
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the keyboard using the focused view's window token before reading the fields.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			UserName = mUserNameEditText.getText().toString();// 用户名
			UserPwd = mUserPwdEditText.getText().toString();// 密码

			ValiLogin();

			break;

		case R.id.mRegisterTextView:// 注册帐号
			intent = new Intent().setClass(this, RegisterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.mForgetPassword:// 忘记密码
			intent = new Intent(this, AlterPassword.class);
			intent.putExtra("state", "1");
			intent.putExtra("title", "忘记密码");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;

		default:
			break;
		}
	}

	/**
	 * @Description: (验证登录信息)
	 */
	private void ValiLogin() {

		// Checks run in order and stop at the first failure: empty name, empty password, then a
		// name length other than exactly 11 characters. For example, "1380013" (7 characters) with
		// a password gets the reg_007 message, and no request is sent.
		if (UserName.equals("")) {
			mPromptMessage.ErrorPrompt(getString(R.string.login_003));
		} else if (UserPwd.equals("")) {
			mPromptMessage.ErrorPrompt(getString(R.string.login_005));
		} else if (UserName.length() != 11) {
			mPromptMessage.ErrorPrompt(getString(R.string.reg_007));
		} else {
			Login();
		}
	}

	/**
	 * @Description: (开始登录...)
	 */
	private void Login() {
		// Ignored while a previous request is still running.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.login_008));
			thread = new Thread(new Runnable() {
				public void run() {
					// If the call throws, result stays empty. The handler then fails to parse ""
					// as a JSONObject and falls into its catch, which shows the generic failure
					// prompt.
					String result = "";
					try {
						result = DataBase.Login(UserName, UserPwd, MyApplication.Cid);
					} catch (Exception e) {
						Log.i("mlog", "登录异常信息:" + e.getMessage());
					}

					Message message = new Message();
					message.obj = result;
					// Success and failure both use what=0; the handler tells them apart only by
					// the content of obj.
					message.what = 0;
					mHandler.sendMessage(message);
				}

			});

			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * @Description: (中止线程)
	 */
	private void stopThread() {
		if (thread != null) {
			// interrupt only signals the worker; clearing thread is what lets a new login start.
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (Basic.response_id.equals("2")) {
			Basic.response_id = "1";
		}
		
		super.onBackPressed();
	}

	/**
	 * @Description: (异步线程处理ui刷新)
	 */
	static class MyHandler extends Handler {
		WeakReference<LoginActivity> mActivity;

		public MyHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();

			switch (msg.what) {
			case 0:
				String result = msg.obj.toString();

				try {
					JSONObject jsonObject = new JSONObject(result);
					String response_id = jsonObject.getString("response_id");
					String response_msg = jsonObject.getString("response_msg");

					// Only "1" counts as success; any other value shows the server's response_msg
					// as an error.
					if (response_id.equals("1")) {
						String token = jsonObject.getString("token");// 校验

						// user_info is read as a string and parsed again as an array. An empty
						// array leaves the preferences unchanged and the screen open, with no
						// message.
						JSONArray jsonArray = new JSONArray(jsonObject.getString("user_info"));
						if (jsonArray.length() > 0) {
							JSONObject jsonArray_2 = jsonArray.getJSONObject(0);

							SharedPreferences.Editor editor = activity.sharedPreferences.edit();

							editor.putString("USERID", jsonArray_2.getString("UserID")); // userid
							editor.putString("USERNAME", jsonArray_2.getString("UserName")); // 记录用户账号
							// Stores the password exactly as typed, which is what initView puts
							// back into the field next time.
							editor.putString("USERPWD", activity.UserPwd); // 记录用户密码
							editor.putString("TRUENAME", jsonArray_2.getString("TrueName")); // 记录昵称
							editor.putString("HeadPic", jsonArray_2.getString("HeadPic")); // 记录头像地址
							editor.putString("token", token); // 校验
							// head_pic is the HeadPic path with a fixed base address in front of
							// it.
							editor.putString("head_pic", "http://api.autoservice.example/" + jsonArray_2.getString("HeadPic")); // 头像
							
							// commit writes synchronously, so the keys are saved before finish
							// closes the screen.
							editor.commit();

							activity.finish();
						}
					} else {
						activity.mPromptMessage.ErrorPrompt(response_msg);
					}

				} catch (Exception e) {
					// Reached on any missing key or malformed JSON, including the empty result
					// from a failed request.
					Log.i("mlog", "登录结果异常信息:" + e.getMessage());
					activity.mPromptMessage.ErrorPrompt("登录失败，请稍后重试");
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
