/*
 * Lets the user rate a car-wash order on three scores plus a remark, and submits the rating. The
 * order's identifiers (OrderId, ComId, ComName, OrderCode) arrive as intent extras from the list
 * screen. The submit button reads the three RatingBars, requires all three to be above zero, and
 * pro_order_grade sends them on a background thread. MyHandler receives the JSON on the main
 * thread and shows either success or the server's message. On success it finishes the activity two
 * seconds later through a delayed message.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CarWashEvaluateDetail extends BasicActivity implements
		CustomNavigation.ICustomNavigation, View.OnClickListener {
	/**
	 * Created while the activity is constructed, so the result and the delayed finish both run on
	 * the main thread.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private PromptMessage mPromptMessage;
	/** 自定义标题 **/
	private CustomNavigation mCustomNavigation;

	/**
	 * Non-null while a submission runs; pro_order_grade starts nothing while it is set, which
	 * blocks a second submission.
	 */
	private Thread thread;
	private EditText mBeizhu_edit;

	private RatingBar mRatingBar_MO;
	private RatingBar mRatingBar_KAP;
	private RatingBar mRatingBar_SV;

	/**
	 * Scores read from the RatingBars or set by the star cases in onClick; 0 means not yet rated.
	 */
	private double moRating = 0;
	private double kapRating = 0;
	private double svRating = 0;

	/**
	 * Each of the three arrays lists the five star labels of one score, from one star to five.
	 * Index i pairs with index i of the drawable arrays.
	 */
	private int[] moStarTextIds = { R.id.mMO_oneStart_text,
			R.id.mMO_twoStart_text, R.id.mMO_threeStart_text,
			R.id.mMO_fourStart_text, R.id.mMO_fiveStart_text };

	private int[] kapStarTextIds = { R.id.mKAP_oneStart_text,
			R.id.mKAP_twoStart_text, R.id.mKAP_threeStart_text,
			R.id.mKAP_fourStart_text, R.id.mKAP_fiveStart_text };

	private int[] svStarTextIds = { R.id.mSV_oneStart_text,
			R.id.mSV_twoStart_text, R.id.mSV_threeStart_text,
			R.id.mSV_fourStart_text, R.id.mSV_fiveStart_text };

	/**
	 * Highlighted and grey star images; index 0 to 4 stands for one to five stars.
	 */
	private int[] drawable_yellow = { R.drawable.one_start_yellow,
			R.drawable.two_start_yellow, R.drawable.three_start_yellow,
			R.drawable.four_start_yellow, R.drawable.five_start_yellow };

	private int[] drawable_hui = { R.drawable.one_start_hui,
			R.drawable.two_start_hui, R.drawable.three_start_hui,
			R.drawable.four_start_hui, R.drawable.five_start_hui };
	private Drawable drawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the platform throws; here it also comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_wash_evaluate_detail);

		initCustomNavigation();
		initview();

	}

	private void initview() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mBeizhu_edit = (EditText) findViewById(R.id.mBeizhu_edit);
		// Of the views set up here, only the submit button gets this activity as its click
		// listener.
		Button mButton_PJ = (Button) findViewById(R.id.mButton_PJ);
		mButton_PJ.setOnClickListener(this);

		mRatingBar_MO = (RatingBar) findViewById(R.id.mRatingBar_MO);
		mRatingBar_KAP = (RatingBar) findViewById(R.id.mRatingBar_KAP);
		mRatingBar_SV = (RatingBar) findViewById(R.id.mRatingBar_SV);

	}

	/**
	 * 初始化导航
	 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(CarWashEvaluateDetail.this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		// A confirm text is configured on the right but left hidden.
		mCustomNavigation.setRightTextView("确定", Color.WHITE, 14.0F,
				View.GONE);

		mCustomNavigation.setCustomNavTitleTextView("评价", Color.WHITE, 16.0F);
	}

	static class MyHandler extends Handler {
		WeakReference<CarWashEvaluateDetail> mActivity;

		public MyHandler(CarWashEvaluateDetail activity) {
			mActivity = new WeakReference<CarWashEvaluateDetail>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CarWashEvaluateDetail activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// The loading prompt is closed and thread cleared before handling, so a failed
			// submission can be retried at once.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:// 评分
				if (msg.obj != null) {
					String result = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(result);
						// getString throws if either key is missing; that lands in the catch and
						// shows the connection error.
						String response_id = json.getString("response_id");
						String response_msg = json.getString("response_msg");
						if (response_id.equals("1")) {
							activity.mPromptMessage.LoadingPrompt(true, "评价成功");
							// After the success prompt, message 1 arrives 2000 ms later and
							// finishes the screen. The list screen then reloads the rated row when
							// it resumes.
							activity.mHandler.sendEmptyMessageDelayed(1, 2000);
						} else {
							activity.mPromptMessage.ErrorPrompt(response_msg);
						}

					} catch (JSONException e) {

						// An empty result from a failed request also ends up here, since "" is not
						// valid JSON.
						e.printStackTrace();
						activity.mPromptMessage.ErrorPrompt("服务器链接中断,请稍后再试");
					}
				}

				break;

			case 1:
				activity.finish();
				break;
			}
			super.handleMessage(msg);
		}
	}

	private void pro_order_grade() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					String result = "";
					try {
						// Extras come from the launching intent, and getStringExtra yields null
						// for a missing one. Each score passes through roundRating, and "7" is
						// sent as it stands.
						result = DataBase.pro_order_grade1(UserId, token,
								getIntent().getStringExtra("OrderId"),
								getIntent().getStringExtra("ComId"),
								getIntent().getStringExtra("ComName"),
								getIntent().getStringExtra("OrderCode"), "7",
								roundRating(moRating) + "",
								roundRating(kapRating) + "",
								roundRating(svRating) + "",
								mBeizhu_edit.getText().toString());
					} catch (Exception e) {
						// The exception is only logged; result stays empty and is still posted, so
						// the handler runs and clears thread.
						Log.i("mlog", "加载异常:" + e.getMessage());
					}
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

	@Override
	public void mLeftImageViewClick() {
		finish();
	}

	@Override
	public void mRightImageViewClick() {

	}

	@Override
	public void mRightTextView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mButton_PJ:
			// Scores are taken from the RatingBars at submit time, replacing any value set by the
			// star cases below.
			moRating = mRatingBar_MO.getRating();
			kapRating = mRatingBar_KAP.getRating();
			svRating = mRatingBar_SV.getRating();
			// Submission goes ahead only when all three scores are above zero.
			if (moRating == 0 || kapRating == 0 || svRating == 0) {
				mPromptMessage.ErrorPrompt("请为三项全部评价");
			} else {
				pro_order_grade();
			}
			break;
		case R.id.mSV_oneStart_text:
			// Each star case stores a score from 1 to 5 and highlights the star at index score
			// minus one.
			svRating = 1;
			changeSV(0);
			break;
		case R.id.mSV_twoStart_text:
			svRating = 2;
			changeSV(1);
			break;
		case R.id.mSV_threeStart_text:
			svRating = 3;
			changeSV(2);
			break;
		case R.id.mSV_fourStart_text:
			svRating = 4;
			changeSV(3);
			break;
		case R.id.mSV_fiveStart_text:
			svRating = 5;
			changeSV(4);
			break;
		case R.id.mMO_oneStart_text:
			moRating = 1;
			changeMo(0);
			break;
		case R.id.mMO_twoStart_text:
			moRating = 2;
			changeMo(1);
			break;
		case R.id.mMO_threeStart_text:
			moRating = 3;
			changeMo(2);
			break;
		case R.id.mMO_fourStart_text:
			moRating = 4;
			changeMo(3);
			break;
		case R.id.mMO_fiveStart_text:
			moRating = 5;
			changeMo(4);
			break;
		case R.id.mKAP_oneStart_text:
			kapRating = 1;
			changeKAP(0);
			break;
		case R.id.mKAP_twoStart_text:
			kapRating = 2;
			changeKAP(1);
			break;
		case R.id.mKAP_threeStart_text:
			kapRating = 3;
			changeKAP(2);
			break;
		case R.id.mKAP_fourStart_text:
			kapRating = 4;
			changeKAP(3);
			break;
		case R.id.mKAP_fiveStart_text:
			kapRating = 5;
			changeKAP(4);
			break;
		}

	}

	// 半星向上取整
	private int roundRating(double rating) {
		// Rounds a half star up by checking its text form: 3.5 prints as "3.5" and becomes 4,
		// while 4.0 prints as "4.0" and stays 4.
		if (String.valueOf(rating).contains(".5")) {
			return ((int) rating) + 1;
		}
		return (int) rating;
	}

	private void changeMo(int x) {
		for (int i = 0; i < moStarTextIds.length; i++) {
			// Exactly one label, the chosen one, gets its highlighted image and all others get
			// their grey image, so picking a lower star undoes a higher one.
			if (x == i) {
				drawable = this.getResources().getDrawable(
						drawable_yellow[i]);
				// setCompoundDrawables draws using the drawable's bounds, so they are set to its
				// minimum size first; without them the image would draw at zero size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				((TextView) findViewById(moStarTextIds[i])).setCompoundDrawables(
						null, drawable, null, null);
			} else {
				drawable = this.getResources().getDrawable(
						drawable_hui[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				((TextView) findViewById(moStarTextIds[i])).setCompoundDrawables(
						null, drawable, null, null);
			}
		}
	}

	/**
	 * Same as changeMo, for the second score's labels.
	 */
	private void changeKAP(int x) {
		for (int i = 0; i < kapStarTextIds.length; i++) {
			if (x == i) {
				drawable = this.getResources().getDrawable(
						drawable_yellow[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				((TextView) findViewById(kapStarTextIds[i])).setCompoundDrawables(
						null, drawable, null, null);
			} else {
				drawable = this.getResources().getDrawable(
						drawable_hui[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				((TextView) findViewById(kapStarTextIds[i])).setCompoundDrawables(
						null, drawable, null, null);
			}
		}
	}

	/**
	 * Same as changeMo, for the third score's labels.
	 */
	private void changeSV(int x) {
		for (int i = 0; i < svStarTextIds.length; i++) {
			if (x == i) {
				drawable = this.getResources().getDrawable(
						drawable_yellow[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				((TextView) findViewById(svStarTextIds[i])).setCompoundDrawables(
						null, drawable, null, null);
			} else {
				drawable = this.getResources().getDrawable(
						drawable_hui[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				((TextView) findViewById(svStarTextIds[i])).setCompoundDrawables(
						null, drawable, null, null);
			}
		}
	}

	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			// Clearing thread reopens the guard in pro_order_grade.
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}
}
