/*
 * Shows one accident record. onCreate sets up the navigation bar and views, then starts a worker
 * thread that fetches the record by the "ID" intent extra. The thread hands the raw JSON string to
 * MyHandler on the main thread. The handler closes the loading prompt, clears the thread reference
 * and calls CheckResult, which fills the text views and builds a row of scene photos loaded with
 * Picasso. Tapping a photo opens ViewPagerActivity at that photo's index, and onDestroy interrupts
 * the worker through the same stopThread the handler uses.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.widget.ViewPagerActivity;
import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAccidentActivity extends BasicActivity implements CustomNavigation.ICustomNavigation {

	private PromptMessage mPromptMessage;
	private CustomNavigation mCustomNavigation;
	private TextView mCheck_text01, mCheck_text02, mCheck_text03,mCheck_text04;
	private LinearLayout mAddImageLinearLayout;
	/**
	 * Overwritten for each photo as CheckResult loops, so only the current iteration's value means
	 * anything.
	 */
	private String picPath;
	private Thread thread;
	private Context context;

	/**
	 * Built during construction on the main thread, so it posts to the main looper and
	 * handleMessage may touch views; the weak reference inside lets a finished activity be
	 * collected while a message is pending.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_accident);
		context = getApplicationContext();
		initCustomNavigation();
		initview();
		// Must come after initview, because it uses mPromptMessage.
		initLoadData();

	}

	private void initview() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mCheck_text01 = (TextView) this.findViewById(R.id.mCheck_text01);
		mCheck_text02 = (TextView) this.findViewById(R.id.mCheck_text02);
		mCheck_text03 = (TextView) this.findViewById(R.id.mCheck_text03);
		mCheck_text04 = (TextView) this.findViewById(R.id.mCheck_text04);
		mAddImageLinearLayout = (LinearLayout) this
				.findViewById(R.id.mAddImageLinearLayout);
	}

	private void initCustomNavigation() {
		// 设置自定义导航栏
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("查看事故记录", Color.WHITE, 16);
	}

	@Override
	public void mLeftImageViewClick() {
		this.finish();
	}

	@Override
	public void mRightImageViewClick() {

	}

	@Override
	public void mRightTextView() {

	}

	private void initLoadData() {
		// Only one load runs at a time; when the result arrives stopThread sets the field back to
		// null, so a later call would start a fresh thread.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Stays empty if the fetch throws; CheckResult then fails to parse "" and
					// shows the failure toast, so fetch errors and bad data end in the same place.
					String result = "";
					try {

						// 获取事故记录详情
						result = DataBase.accident_view(UserId, token,
								getIntent().getStringExtra("ID"));

					} catch (Exception e) {
						Log.i("mlog", "加载异常:" + e.getMessage());
					}
					System.out.println("-----------------result=" + result);
					Message msg = new Message();
					msg.obj = result;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * @Title: CheckResult
	 * @Description: 解析json数据
	 * @param msg
	 */
	public void CheckResult(String msg) {
		// json数据解析操作
		try {
			JSONObject jsonObject = new JSONObject(msg);
			// Only response_id "1" fills the screen; any other value leaves the views at their
			// layout defaults with no message.
			String res = jsonObject.getString("response_id");
			if (res.equals("1")) {
				JSONObject jb = jsonObject.getJSONObject("AccidentInfo");
				mCheck_text01.setText("事故性质:  " + jb.getString("AccidentTypeName"));
				mCheck_text02.setText("事故地点:  " + jb.getString("AccidentAddress"));
				// The server may send the literal text "null", in which case the creation-time
				// line keeps its layout default.
				if (!jb.getString("CreateTime").equals("null"))
					mCheck_text03.setText("创建时间:  " + jb.getString("CreateTime"));
				final String ScenePic = jb.getString("ScenePic");
				
				// For example "a.jpg,b.jpg" gives two photos tagged 0 and 1, while an empty
				// ScenePic splits into one empty string and takes the else branch.
				final String[] array = ScenePic.split(",");// 将获取的图片数据用“,”进行分割分为n个数组
				float scale = context.getResources().getDisplayMetrics().density;
				// Each photo is a quarter of the screen wide and 80 dp tall; a 1080 px wide screen
				// with density 3 gives 270 x 240 px.
				int hang = AndroidCommonHelper.getScreenWidthPixels(this) / 4;// 用于动态根据屏幕宽度设置参考图片显示数量,此处是4张
				/* 本地循环参考图片数据生成图片列表，图片加载借助于Picasso开源代码进行 */
				for (int i = 0; i < array.length; i++) {
					picPath = array[i];
					if(!picPath.equals("")){
						ImageView imageView_01 = new ImageView(context);
						// The loop index is stored in the tag so the click handler can tell the
						// viewer which photo to open first.
						imageView_01.setTag(i);
						String path = "http://api.app.example/";
						Picasso.with(this.getBaseContext()).load(path + picPath)
								.into(imageView_01);
						
						LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(hang,
								(int) (80 * scale));
						imageView_01.setLayoutParams(para);
						imageView_01.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								/* 将用户点击的图片在查看器中显示 */
								Intent intent = new Intent(context,
										ViewPagerActivity.class);
								// The viewer gets the whole comma-separated list and the base
								// address, and picks the starting photo from "num".
								intent.putExtra("pic", ScenePic);
								intent.putExtra("pic_url",
										"http://api.app.example/");
								intent.putExtra("num",
										((Integer) imageView_01.getTag()).intValue());
								startActivity(intent);
							}
						});
						// 将ImageView动态添加进横向布局
						mAddImageLinearLayout.addView(imageView_01);
					}else{
						// 8 is View.GONE, so any empty entry hides the whole row, including photos
						// added before it.
						mAddImageLinearLayout.setVisibility(8);
					}
				}
			}
		} catch (JSONException e) {
			// Also reached when the fetch failed and the result is an empty string.
			e.printStackTrace();
			Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopThread() {
		if (thread != null) {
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

	static class MyHandler extends Handler {
		WeakReference<CheckAccidentActivity> mActivity;

		public MyHandler(CheckAccidentActivity activity) {
			mActivity = new WeakReference<CheckAccidentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CheckAccidentActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// These two calls come before the switch, so the prompt closes and the thread slot is
			// freed for every message, not only what 0.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			// 加载完成
			case 0:
				// Never null here, because the worker always sends a string, at least "".
				if (msg.obj != null) {
					activity.CheckResult(msg.obj.toString());
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
