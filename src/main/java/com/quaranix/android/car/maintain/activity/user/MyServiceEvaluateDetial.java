/*
 * Lets the user rate a service order and send the scores to the server. The launch intent picks
 * one of two modes. When IsPJ is "0", the first rating section is shown, plus a BK row when
 * FormType is "6". Otherwise the second section is shown and its QC and CS rows are made visible.
 * Tapping the confirm text in the navigation bar reads the rating bars, checks that each required
 * score is nonzero, rounds them and hands three grade strings to commit_pin, which makes the
 * server call on a worker thread. The result returns through MyHandler on the main thread, which
 * clears the worker and either closes the screen or shows an error.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own navigation-bar listener (back and confirm) and star-tap listener. The thread
 * field is shared between the activity and its handler: it is set by commit_pin and stays non-null
 * until the handler or onDestroy clears it.
 */
public class MyServiceEvaluateDetial extends BasicActivity implements CustomNavigation.ICustomNavigation,View.OnClickListener{
	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private EditText mBeizhu_edit;
	/**
	 * Built while the activity is constructed on the main thread, so its messages run there and
	 * the worker's result can touch views.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private Thread thread;
	private LinearLayout mStart_linear,mLast_linear,mLinear_BK,mLinear_MO,mLinear_KAP,mLinear_QC,mLinear_CS,mLinear_SV;
	private RatingBar mRatingBar_BK,mRatingBar_MO,mRatingBar_KAP,mRatingBar_QC,mRatingBar_CS,mRatingBar_SV;
	/**
	 * Latest score per category, where 0 means not rated. mRightTextView overwrites these from the
	 * rating bars before checking them, and onClick sets them to whole values from 1 to 5.
	 */
	private double bk = 0,mo = 0,kap = 0, qc = 0 ,cs = 0, sv = 0;
	private TextView mBK_text,mQC_text,mCs_text;
	private LinearLayout mBK_linear,mQC_linear,mCs_linear;
	/**
	 * Star view ids per category, ordered one to five stars. Index i pairs with entry i of
	 * drawable_yellow and drawable_hui in the change methods.
	 */
	private int[] BK = {R.id.mBK_oneStart_text,R.id.mBK_twoStart_text,R.id.mBK_threeStart_text,R.id.mBK_fourStart_text,R.id.mBK_fiveStart_text};
	private int[] MO = {R.id.mMO_oneStart_text,R.id.mMO_twoStart_text,R.id.mMO_threeStart_text,R.id.mMO_fourStart_text,R.id.mMO_fiveStart_text};
	private int[] KAP = {R.id.mKAP_oneStart_text,R.id.mKAP_twoStart_text,R.id.mKAP_threeStart_text,R.id.mKAP_fourStart_text,R.id.mKAP_fiveStart_text};
	private int[] QC = {R.id.mQC_oneStart_text,R.id.mQC_twoStart_text,R.id.mQC_threeStart_text,R.id.mQC_fourStart_text,R.id.mQC_fiveStart_text};
	private int[] CS = {R.id.mCS_oneStart_text,R.id.mCS_twoStart_text,R.id.mCS_threeStart_text,R.id.mCS_fourStart_text,R.id.mCS_fiveStart_text};
	private int[] SV = {R.id.mSV_oneStart_text,R.id.mSV_twoStart_text,R.id.mSV_threeStart_text,R.id.mSV_fourStart_text,R.id.mSV_fiveStart_text};
	/**
	 * Highlighted and grey images, one per star slot. Both arrays must be as long as the id
	 * arrays, because the change methods index them with the same i.
	 */
	private int[] drawable_yellow = {R.drawable.one_start_yellow,R.drawable.two_start_yellow,R.drawable.three_start_yellow,R.drawable.four_start_yellow,R.drawable.five_start_yellow};
	private int[] drawable_hui = {R.drawable.one_start_hui,R.drawable.two_start_hui,R.drawable.three_start_hui,R.drawable.four_start_hui,R.drawable.five_start_hui};
	/**
	 * Scratch slot reused by every change method; it holds only the last image set.
	 */
	private Drawable drawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_detial);
		initCustomNavigation();
		initNew();
	}

	/**
	 * Binds the prompt, the remark field, both sections and the six rating rows and bars, then
	 * shows the rows that fit the mode. Rows not named here keep the visibility set in the layout.
	 */
	private void initNew() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mBeizhu_edit = (EditText) findViewById(R.id.mBeizhu_edit);
		mStart_linear = (LinearLayout) findViewById(R.id.mStart_linear);
		mLast_linear = (LinearLayout) findViewById(R.id.mLast_linear);
		
		mLinear_BK = (LinearLayout) findViewById(R.id.mLinear_BK);
		mLinear_MO = (LinearLayout) findViewById(R.id.mLinear_MO);
		mLinear_KAP = (LinearLayout) findViewById(R.id.mLinear_KAP);
		mLinear_QC = (LinearLayout) findViewById(R.id.mLinear_QC);
		mLinear_CS = (LinearLayout) findViewById(R.id.mLinear_CS);
		mLinear_SV = (LinearLayout) findViewById(R.id.mLinear_SV);
		
		mRatingBar_BK = (RatingBar) findViewById(R.id.mRatingBar_BK);
		mRatingBar_MO = (RatingBar) findViewById(R.id.mRatingBar_MO);
		mRatingBar_KAP = (RatingBar) findViewById(R.id.mRatingBar_KAP);
		mRatingBar_QC = (RatingBar) findViewById(R.id.mRatingBar_QC);
		mRatingBar_CS = (RatingBar) findViewById(R.id.mRatingBar_CS);
		mRatingBar_SV = (RatingBar) findViewById(R.id.mRatingBar_SV);
		// The intent must carry IsPJ, and in mode 0 also FormType. Calling equals on a missing
		// extra throws NullPointerException.
		if(getIntent().getStringExtra("IsPJ").equals("0")){
			mStart_linear.setVisibility(View.VISIBLE);
			mLast_linear.setVisibility(View.GONE);
			// FormType "6" adds the BK row, which makes mRightTextView require three scores
			// instead of two.
			if(getIntent().getStringExtra("FormType").equals("6")){
				mLinear_BK.setVisibility(View.VISIBLE);
			}
		}else{
			mStart_linear.setVisibility(View.GONE);
			mLast_linear.setVisibility(View.VISIBLE);
			mLinear_QC.setVisibility(View.VISIBLE);
			mLinear_CS.setVisibility(View.VISIBLE);
		}
	}
	@SuppressWarnings("unused")
	private void initview() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mBeizhu_edit = (EditText) findViewById(R.id.mBeizhu_edit);
		mStart_linear = (LinearLayout) findViewById(R.id.mStart_linear);
		mLast_linear = (LinearLayout) findViewById(R.id.mLast_linear);
		
		mBK_text=(TextView) findViewById(R.id.mBK_text);
		mBK_linear=(LinearLayout) findViewById(R.id.mBK_linear);
		mQC_text=(TextView) findViewById(R.id.mQC_text);
		mQC_linear=(LinearLayout) findViewById(R.id.mQC_linear);
		mCs_text=(TextView) findViewById(R.id.mCs_text);
		mCs_linear=(LinearLayout) findViewById(R.id.mCs_linear);
		
		for (int i = 0; i < BK.length; i++) {
			TextView c = (TextView) findViewById(BK[i]);
			c.setOnClickListener(this);
		}
		
		for (int i = 0; i < MO.length; i++) {
			TextView c = (TextView) findViewById(MO[i]);
			c.setOnClickListener(this);
		}
		
		for (int i = 0; i < KAP.length; i++) {
			TextView c = (TextView) findViewById(KAP[i]);
			c.setOnClickListener(this);
		}
		
		for (int i = 0; i < QC.length; i++) {
			TextView c = (TextView) findViewById(QC[i]);
			c.setOnClickListener(this);
		}
		
		for (int i = 0; i < CS.length; i++) {
			TextView c = (TextView) findViewById(CS[i]);
			c.setOnClickListener(this);
		}
		
		for (int i = 0; i < SV.length; i++) {
			TextView c = (TextView) findViewById(SV[i]);
			c.setOnClickListener(this);
		}
		
		if(getIntent().getStringExtra("IsPJ").equals("0")){
			mStart_linear.setVisibility(View.VISIBLE);
			mLast_linear.setVisibility(View.GONE);
			if(getIntent().getStringExtra("FormType").equals("6")){	
				mBK_text.setVisibility(View.VISIBLE);
				mBK_linear.setVisibility(View.VISIBLE);
			}
		}else{
			mStart_linear.setVisibility(View.GONE);
			mLast_linear.setVisibility(View.VISIBLE);
			mQC_text.setVisibility(View.VISIBLE);
			mQC_linear.setVisibility(View.VISIBLE);
			mCs_text.setVisibility(View.VISIBLE);
			mCs_linear.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets a back icon on the left, the confirm text on the right and the title. Taps come back to
	 * this activity through ICustomNavigation.
	 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setRightTextView("确定", Color.WHITE, 14.0F, 0);
		mCustomNavigation.setCustomNavTitleTextView("评价", Color.WHITE, 16.0F);
	}
	/**
	 * Sends the three grades together with order details from the intent and the remark text. Only
	 * one request runs at a time: while thread is non-null, further confirm taps do nothing.
	 */
	private void commit_pin(final String grade1,final String grade2,final String grade3) {
		if (thread == null) {
			// The loading prompt stays up until MyHandler closes it.
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				public void run() {
					// The result starts as an empty string, so after a failed call msg.obj is
					// still non-null. new JSONObject("") then throws JSONException in the handler,
					// which shows an error prompt.
					String result = "";
					try {
						// UserId and token are inherited from BasicActivity. Any exception from
						// this blocking call is only logged.
						result = DataBase.order_grade(
								UserId, 
								token,
								getIntent().getStringExtra("OrderId"),
								getIntent().getStringExtra("ComId"),
								getIntent().getStringExtra("ComName"),
								getIntent().getStringExtra("OrderCode"),
								getIntent().getStringExtra("OrderType"),
								
								
								grade1,
								grade2,
								grade3,
								mBeizhu_edit.getText().toString()
								);
					} catch (Exception e) {
						Log.i("mlog", "加载异常:" + e.getMessage());
					}
					// what 0 is the only case MyHandler handles, and the raw response string
					// travels in obj.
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
	 * Interrupts the worker and drops the reference so that commit_pin can start a new request. It
	 * is called after each result and again on destroy.
	 */
	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops any pending worker before the activity goes away.
		stopThread();
		super.onDestroy();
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
		// Mode 0 reads the BK, MO and KAP bars, while the other mode reads QC, CS and SV. A rating
		// of zero counts as unrated, so every required category must be scored before anything is
		// sent.
		if(getIntent().getStringExtra("IsPJ").equals("0")){
			bk = mRatingBar_BK.getRating();
			mo = mRatingBar_MO.getRating();
			kap = mRatingBar_KAP.getRating();
			if(getIntent().getStringExtra("FormType").equals("6")){
				if(bk!=0.0&&mo!=0.0&&kap!=0.0){
					commit_pin(String.valueOf(roundGrade(bk)),String.valueOf(roundGrade(mo)),String.valueOf(roundGrade(kap)));
				}else{
					mPromptMessage.PromptTextView( "请完成三项评分");
				}
			}else{
				if(mo!=0.0 && kap!=0.0){
					// Without the BK row, the first grade is sent as the literal 0.
					commit_pin(String.valueOf(0),String.valueOf(roundGrade(mo)),String.valueOf(roundGrade(kap)));
				}else{
					mPromptMessage.PromptTextView( "请完成两项评分");
				}
			}
		}else{
			qc = mRatingBar_QC.getRating();
			cs = mRatingBar_CS.getRating();
			sv = mRatingBar_SV.getRating();
			
			if(qc!=0.0&&cs!=0.0&&sv!=0.0){
				commit_pin(String.valueOf(roundGrade(qc)),String.valueOf(roundGrade(cs)),String.valueOf(roundGrade(sv)));
			}else{
				mPromptMessage.PromptTextView( "请完成三项评分");
			}
		}
	}
	// Half stars round up
	private int roundGrade(double grade)
	{
		// Works on the decimal text. For 3.5, the text "3.5" contains ".5", so the result is 3 + 1
		// = 4. For 4.0, the text "4.0" does not, so the value truncates to 4.
		if(String.valueOf(grade).contains(".5")){
			return (int)grade+1;
		}else{
			return (int)grade;
		}
		
	}
	
	/**
	 * Static with a weak reference, so a queued result does not keep a finished activity in
	 * memory. If the activity has already been collected, the message is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<MyServiceEvaluateDetial> mActivity;
		public MyHandler(MyServiceEvaluateDetial activity) {
			mActivity = new WeakReference<MyServiceEvaluateDetial>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			MyServiceEvaluateDetial activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// Closes the loading prompt and resets thread first, so a failed submission can be
			// retried with another confirm tap.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					String result = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(result);
						// getString throws JSONException when a key is missing, which falls
						// through to the generic failure prompt.
						String response_id = json.getString("response_id");
						String response_msg = json.getString("response_msg");
						// A response_id of "1" means success: it shows a toast and closes the
						// screen. Any other id shows the server's response_msg.
						if (response_id.equals("1")) {
							Toast.makeText(activity, "评价成功!", Toast.LENGTH_SHORT).show();
							activity.finish();
							//返回上一个页面
						} else {
							activity.mPromptMessage.ErrorPrompt(response_msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						activity.mPromptMessage.ErrorPrompt("评价失败,请重试");
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	@Override
	public void onClick(View v) {
		// Maps each star view to a whole score from 1 to 5 and highlights it by calling the
		// matching change method with the zero-based index. For example, the third QC star sets qc
		// to 3.0 and calls changeQC(2).
		switch (v.getId()) {
		
		case R.id.mQC_oneStart_text:
			qc=1.0;
			changeQC(0);
			break;
		case R.id.mQC_twoStart_text:
			qc=2.0;
			changeQC(1);
			break;
		case R.id.mQC_threeStart_text:
			qc=3.0;
			changeQC(2);
			break;
		case R.id.mQC_fourStart_text:
			qc=4.0;
			changeQC(3);
			break;
		case R.id.mQC_fiveStart_text:
			qc=5.0;
			changeQC(4);
			break;
			
		case R.id.mCS_oneStart_text:
			cs=1.0;
			changeCS(0);
			break;
		case R.id.mCS_twoStart_text:
			cs=2.0;
			changeCS(1);
			break;
		case R.id.mCS_threeStart_text:
			cs=3.0;
			changeCS(2);
			break;
		case R.id.mCS_fourStart_text:
			cs=4.0;
			changeCS(3);
			break;
		case R.id.mCS_fiveStart_text:
			cs=5.0;
			changeCS(4);
			break;
			
		case R.id.mSV_oneStart_text:
			sv=1.0;
			changeSV(0);
			break;
		case R.id.mSV_twoStart_text:
			sv=2.0;
			changeSV(1);
			break;
		case R.id.mSV_threeStart_text:
			sv=3.0;
			changeSV(2);
			break;
		case R.id.mSV_fourStart_text:
			sv=4.0;
			changeSV(3);
			break;
		case R.id.mSV_fiveStart_text:
			sv=5.0;
			changeSV(4);
			break;
			
		case R.id.mBK_oneStart_text:
			bk=1.0;
			changeBK(0);
			break;
		case R.id.mBK_twoStart_text:
			bk=2.0;
			changeBK(1);
			break;
		case R.id.mBK_threeStart_text:
			bk=3.0;
			changeBK(2);
			break;
		case R.id.mBK_fourStart_text:
			bk=4.0;
			changeBK(3);
			break;
		case R.id.mBK_fiveStart_text:
			bk=5.0;
			changeBK(4);
			break;
			
		case R.id.mMO_oneStart_text:
			mo=1.0;
			changeMo(0);
			break;
		case R.id.mMO_twoStart_text:
			mo=2.0;
			changeMo(1);
			break;
		case R.id.mMO_threeStart_text:
			mo=3.0;
			changeMo(2);
			break;
		case R.id.mMO_fourStart_text:
			mo=4.0;
			changeMo(3);
			break;
		case R.id.mMO_fiveStart_text:
			mo=5.0;
			changeMo(4);
			break;
			
		case R.id.mKAP_oneStart_text:
			kap=1.0;
			changeKAP(0);
			break;
		case R.id.mKAP_twoStart_text:
			kap=2.0;
			changeKAP(1);
			break;
		case R.id.mKAP_threeStart_text:
			kap=3.0;
			changeKAP(2);
			break;
		case R.id.mKAP_fourStart_text:
			kap=4.0;
			changeKAP(3);
			break;
		case R.id.mKAP_fiveStart_text:
			kap=5.0;
			changeKAP(4);
			break;

		default:
			break;
		}
	}
	/**
	 * Gives slot j its yellow image and every other slot its grey one, so only the tapped star is
	 * highlighted. Each slot has its own pair of images.
	 */
	private void changeBK(int j){
		for (int i = 0; i < BK.length; i++) {
			if(j==i){
				drawable= getResources().getDrawable(drawable_yellow[i]);
				// setCompoundDrawables draws using the drawable's own bounds, so these are set to
				// its minimum size first; without them the image would have empty bounds.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(BK[i])).setCompoundDrawables(null, drawable, null, null);
			}else{
				drawable= getResources().getDrawable(drawable_hui[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(BK[i])).setCompoundDrawables(null, drawable, null, null);
			}
		}
	}
	/**
	 * Same scheme as changeBK, applied to the MO stars.
	 */
	private void changeMo(int j){
		for (int i = 0; i < MO.length; i++) {
			if(j==i){
				drawable= getResources().getDrawable(drawable_yellow[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(MO[i])).setCompoundDrawables(null, drawable, null, null);
			}else{
				drawable= getResources().getDrawable(drawable_hui[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(MO[i])).setCompoundDrawables(null, drawable, null, null);
			}
		}
	}
	/**
	 * Same scheme as changeBK, applied to the KAP stars.
	 */
	private void changeKAP(int j){
		for (int i = 0; i < KAP.length; i++) {
			if(j==i){
				drawable= getResources().getDrawable(drawable_yellow[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(KAP[i])).setCompoundDrawables(null, drawable, null, null);
			}else{
				drawable= getResources().getDrawable(drawable_hui[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(KAP[i])).setCompoundDrawables(null, drawable, null, null);
			}
		}
	}
	/**
	 * Same scheme as changeBK, applied to the QC stars.
	 */
	private void changeQC(int j){
		for (int i = 0; i < QC.length; i++) {
			if(j==i){
				drawable= getResources().getDrawable(drawable_yellow[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(QC[i])).setCompoundDrawables(null, drawable, null, null);
			}else{
				drawable= getResources().getDrawable(drawable_hui[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(QC[i])).setCompoundDrawables(null, drawable, null, null);
			}
		}
	}
	/**
	 * Same scheme as changeBK, applied to the CS stars; the loop bound comes from QC, which has
	 * the same five entries.
	 */
	private void changeCS(int j){
		for (int i = 0; i < QC.length; i++) {
			if(j==i){
				drawable= getResources().getDrawable(drawable_yellow[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(CS[i])).setCompoundDrawables(null, drawable, null, null);
			}else{
				drawable= getResources().getDrawable(drawable_hui[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(CS[i])).setCompoundDrawables(null, drawable, null, null);
			}
		}
	}
	/**
	 * Same scheme as changeBK, applied to the SV stars.
	 */
	private void changeSV(int j){
		for (int i = 0; i < SV.length; i++) {
			if(j==i){
				drawable= getResources().getDrawable(drawable_yellow[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(SV[i])).setCompoundDrawables(null, drawable, null, null);
			}else{
				drawable= getResources().getDrawable(drawable_hui[i]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(SV[i])).setCompoundDrawables(null, drawable, null, null);
			}
		}
	}
}
