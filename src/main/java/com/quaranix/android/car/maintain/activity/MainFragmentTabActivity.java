/*
 * Hosts the app's five-tab home screen on a FragmentTabHost. Each tab's icon and label come from
 * parallel arrays indexed 0 to 4, and setTabBackgroundResource restyles them whenever the
 * selection changes through a touch, a sendTab callback from MainIndexActivity, or an
 * "action.index" broadcast carrying a tab index. onCreate builds the arrays, registers the
 * receiver that onDestroy removes, builds the tabs and starts the push SDK. onResume may open
 * MyOrderActivity or LoginActivity, depending on shared MyApplication and Basic state and on a
 * "CONTENT" bundle in the launching intent. Back must be pressed twice within two seconds to exit.
 */
package com.quaranix.android.car.maintain.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.quaranix.android.car.maintain.activity.getui.DemoIntentService;
import com.quaranix.android.car.maintain.activity.getui.DemoPushService;
import com.quaranix.android.car.maintain.activity.user.LoginActivity;
import com.quaranix.android.car.maintain.activity.user.MyOrderActivity;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.helper.SystemStatusManager;
import com.quaranix.android.lib.AndroidCommonHelper;

public class MainFragmentTabActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener, MainIndexActivity.MainIndexActivityCallback {
	
	private static final int REQUEST_PERMISSION = 0;
	private FragmentTabHost mFragmentTabHost;
	private LayoutInflater mLayoutInflater;
	private Class<?> fragmentArray[];
	/**
	 * Static so message() can toggle it without an instance; getTabItemView assigns it from the
	 * third tab's item view.
	 */
	private static TextView mPromptTextView;
	private int mImageViewArray[];
	private int mImageViewPressedArray[];
	private String mTextviewArray[];
	public Context context = null;
	private int DEFAULT_TAB = 0;
	/**
	 * Once this becomes nonzero, onResume stops rereading the intent, so the type-1 redirect to
	 * MyOrderActivity fires only once per activity instance.
	 */
	private int type = 0;

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			//拦截跳转
			if (intent.getAction().equals("action.index")) {
				if (mFragmentTabHost!=null) {
					// A missing extra selects the first tab; for example, extra index 3 switches
					// to and highlights the fourth tab.
					int index = intent.getIntExtra("index", 0);
					mFragmentTabHost.setCurrentTab(index);
					// Restyled explicitly because TabHost does not notify onTabChanged when the
					// requested tab is already current.
					setTabBackgroundResource(index);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);// 隐藏标题栏
		//透明状态栏
		setTranslucentStatus();
		
		setContentView(R.layout.activity_main_fragment_tab);
		
		// Position i in this array and the three below all describe tab i, so they must keep the
		// same length and order; onTabChanged and senders of "action.index" rely on this
		// numbering.
		fragmentArray = new Class<?>[] { 
				MainIndexActivity.class, 
				MainNearbyActivity.class,
				MainMessageActivity.class, 
				MainNewsActivity.class, 
				MainMyActivity.class };
		mImageViewArray = new int[] { 
				R.drawable.tab_index, 
				R.drawable.tab_nearby,
				R.drawable.tab_message, 
				R.drawable.tab_broadcast, 
				R.drawable.tab_my };
		mImageViewPressedArray = new int[] { 
				R.drawable.tab_index_pressed, 
				R.drawable.tab_nearby_pressed,
				R.drawable.tab_message_pressed, 
				R.drawable.tab_broadcast_pressed, 
				R.drawable.tab_my_pressed };
		// These labels double as tab tags, which onTabChanged compares against the main_* string
		// resources, so each must match its resource text.
		mTextviewArray = new String[] { "主页", "附近", "消息", "播报", "我的" };

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.index");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);

		context = this;
		initView();
		push();
	}
	
	private Class userPushService = DemoPushService.class;
	// 注册推送SDK服务
	private void push(){
		PackageManager pkgManager = getPackageManager();
		boolean sdCardWritePermission = pkgManager.checkPermission(
				"android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED;
		boolean phoneSatePermission = pkgManager.checkPermission(
				"android.permission.READ_PHONE_STATE", getPackageName()) == PackageManager.PERMISSION_GRANTED;
		
		// READ_PHONE_STATE is required on every API level, storage write permission only from API
		// 23; on API 22 with phone state granted, initialization runs regardless of storage.
		if ((Build.VERSION.SDK_INT < 23 || sdCardWritePermission)  && phoneSatePermission) {
			PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
		}

		// Registered even when initialize above was skipped.
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
		if (MyApplication.payloadData != null) {
			System.out.println("------------------payloadData="+MyApplication.payloadData);
		}
	}

	@Override
	protected void onResume() {
		// The shared index is reset before opening MyOrderActivity, so this redirect happens once.
		if (MyApplication.index == 2) {
			MyApplication.index = 0;
			Intent intent = new Intent(context,MyOrderActivity.class);
			startActivity(intent);
		}
		
		if (type == 0) {
			Bundle bundle = getIntent().getBundleExtra("CONTENT");		
			if (bundle != null) {
				type = bundle.getInt("type", 0);
				// Cleared so a later resume does not also act on the shared index.
				MyApplication.index = 0;
			} else {
				type = 0;
			}
			System.out.println("---------------type="+type);
			// Only type 1 has an action; any other nonzero value is kept but does nothing.
			if (type != 0) {
				switch (type) {
				case 1:
					Intent intent = new Intent(context,MyOrderActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
		
		// response_id is not reset here, so every resume repeats the toast and login screen while
		// it stays "2".
		if (Basic.response_id.equals("2")) {
			Toast.makeText(getBaseContext(), "登录超时,请重新登录!",
					 Toast.LENGTH_LONG).show();
			Intent intent = new Intent(getBaseContext(), LoginActivity.class);
			startActivity(intent);
		}
		super.onResume();
	}

	@Override
	public void sendTab(int tab) {
		// Ignores callbacks that arrive before initView has created the tab host.
		if (mFragmentTabHost!=null) {
			mFragmentTabHost.setCurrentTab(tab);
			setTabBackgroundResource(tab);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

	private void initView() {
		mLayoutInflater = LayoutInflater.from(this);

		// The layout must contain android.R.id.tabhost, and R.id.realtabcontent is the container
		// the tab fragments are placed in.
		mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mFragmentTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			// Each tab is tagged with its label and gets its fragment class with no arguments.
			mFragmentTabHost.addTab(tabSpec, fragmentArray[i], null);

			if (AndroidCommonHelper.getSDKVersion() > 10) {
				mFragmentTabHost.getTabWidget().setDividerDrawable(
						android.R.color.transparent);
			}
		}

		mFragmentTabHost.setOnTabChangedListener(this);
		mFragmentTabHost.setCurrentTab(DEFAULT_TAB);
		// Same reason as in the receiver: the host already starts on tab 0, so no change callback
		// would style it.
		setTabBackgroundResource(DEFAULT_TAB);
	}

	/**
	 * Must only be called after initView, since mPromptTextView is assigned there.
	 */
	public static void message(boolean bool) {
	    if (bool) {
	    	mPromptTextView.setVisibility(View.VISIBLE);
		} else {
			mPromptTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * For tabId 2, tab 2 gets its pressed icon and the highlight colour while tabs 0, 1, 3 and 4
	 * get normal icons and grey; an id outside 0 to 4 leaves every tab normal.
	 */
	private void setTabBackgroundResource(int tabId) {
		int count = mFragmentTabHost.getTabWidget().getChildCount();
		for (int i = 0; i < count; i++) {
			TextView textView = (TextView) mFragmentTabHost.getTabWidget()
					.getChildAt(i).findViewById(R.id.mTabbarTextView);
			if (i == tabId) {
				if (textView != null) {
					Drawable drawable = getResources().getDrawable(
							mImageViewPressedArray[i]);
					drawable.setBounds(0, 0, drawable.getIntrinsicHeight(),
							drawable.getIntrinsicWidth());
					textView.setCompoundDrawables(null, drawable, null, null);
					textView.setTextColor(0xFF6AD2ED);
				}
			} else {
				if (textView != null) {
					Drawable drawable = getResources().getDrawable(
							mImageViewArray[i]);
					drawable.setBounds(0, 0, drawable.getIntrinsicHeight(),
							drawable.getIntrinsicWidth());
					textView.setCompoundDrawables(null, drawable, null, null);
					textView.setTextColor(0xFF424242);
				}
			}
		}
	}

	private View getTabItemView(int index) {
		// With attachToRoot true, the returned view is the new LinearLayout wrapping the inflated
		// item.
		View view = mLayoutInflater.inflate(R.layout.tab_item_view,
				new LinearLayout(context), true);

		TextView textView = (TextView) view.findViewById(R.id.mTabbarTextView);
		// The third tab's item carries the prompt view that message() shows or hides.
		if (index == 2) {
			mPromptTextView = (TextView) view.findViewById(R.id.mPromptTextView);			
		}

		textView.setText(mTextviewArray[index]);

		Drawable drawable = getResources().getDrawable(mImageViewArray[index]);
		drawable.setBounds(0, 0, drawable.getIntrinsicHeight(),
				drawable.getIntrinsicWidth());
		// Only the top compound drawable is set, which places the icon above the label.
		textView.setCompoundDrawables(null, drawable, null, null);

		return view;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Maps the tag back to its index; a tag matching no resource leaves the styling unchanged.
		if (tabId.equalsIgnoreCase(getResources().getString(R.string.main_index))) {
			setTabBackgroundResource(0);
		} else if (tabId.equalsIgnoreCase(getResources().getString(
				R.string.main_nearby))) {
			setTabBackgroundResource(1);
		} else if (tabId.equalsIgnoreCase(getResources().getString(
				R.string.main_message))) {
			setTabBackgroundResource(2);
		} else if (tabId.equalsIgnoreCase(getResources().getString(
				R.string.main_broadcast))) {
			setTabBackgroundResource(3);
		} else if (tabId.equalsIgnoreCase(getResources().getString(
				R.string.main_my))) {
			setTabBackgroundResource(4);
		}
	}

	// 捕获back键，退出应用程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		// Back is routed to exit() instead of the superclass, so the default finish does not run
		// on the first press.
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			exit();
			r = false;
		}else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	/**
	 * Time of the last back press that showed the toast; 0 means no press yet.
	 */
	private long exitTime = 0L;
	
	// 退出程序
	public void exit() {
		// If the first press at time t shows the toast, a press at t+1500 ms exits, while one at
		// t+2500 ms shows the toast again and restarts the window.
		if (System.currentTimeMillis() - exitTime > 2000L) {
			Toast.makeText(getApplicationContext(), ("再按一次退出程序"),
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	// 透明状态栏
	private void setTranslucentStatus() {
		// Same steps as BasicActivity.setTranslucentStatus; it is repeated here because this class
		// extends FragmentActivity.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			SystemStatusManager tintManager = new SystemStatusManager(this);
			tintManager.setStatusBarTintEnabled(true);

			tintManager.setStatusBarTintResource(R.color.navbg);

			// Keeps the layout from drawing under the now translucent status bar.
			getWindow().getDecorView().setFitsSystemWindows(true);

		}
	}
}
