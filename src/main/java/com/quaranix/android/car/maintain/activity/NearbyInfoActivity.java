/*
 * Shows one nearby company's details. On create it builds the views, then a worker thread fetches
 * the rows for the "CompanyId" intent extra through DataBase.companyInfo and posts message 0 to
 * MyHandler. MyHandler runs on the main thread: it hides the loading prompt, clears the thread and
 * calls bindcontent. bindcontent copies the rows into the text views and six rating bars and keeps
 * the company id, name and IsVisitGet in fields. Those fields gate the five service rows in
 * onClick, which open a service screen only for a logged-in user once the id and name are known;
 * the phone icon calls the shown number.
 */
package com.quaranix.android.car.maintain.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.home.AccidentActivity2;
import com.quaranix.android.car.maintain.activity.home.DecorationActivity2;
import com.quaranix.android.car.maintain.activity.home.FaultActivity2;
import com.quaranix.android.car.maintain.activity.home.OverhaulActivity2;
import com.quaranix.android.car.maintain.activity.home.RoutineMaintenanceActivity2;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.helper.DensityUtils;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/*
* 附近详情 
 */
public class NearbyInfoActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener {
	private CustomNavigation mCustomNavigation;
	private ImageView mbanner_by;
	private PromptMessage mPromptMessage;
	private Button mNearby_company;
	private RatingBar mNearby_star01;
	private RatingBar mNearby_star02;
	private RatingBar mNearby_star03;
	private RatingBar mNearby_star04;
	private RatingBar mNearby_star05;
	private RatingBar mNearby_star06;
	private TextView mNearby_person;
	private TextView mNearby_phone_num;
	private TextView mNearby_address;
	private TextView mNearby_company_info;
	private TextView mNearby_company_text;
	private ImageView mNearby_phone;
	private Thread thread;
	/**
	 * Rows from DataBase.companyInfo. The worker thread writes this field, and the main thread
	 * reads it only after message 0 arrives. It stays null if the first query throws.
	 */
	private ArrayList<ListItemModel> list;
	/**
	 * Created together with the activity, so the no-argument Handler constructor binds it to the
	 * main thread's looper; it holds the activity only weakly.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * companyName and companyId keep the last value bindcontent found that was neither empty nor
	 * "null". While either is empty, the service rows do nothing.
	 */
	private String companyName="";
	private String companyId="";
	private String IsVisitGet="";
	/**
	 * Each score string starts empty and is set only from a row that has that score, so
	 * bindcontent can tell whether any row so far supplied it.
	 */
	private String AccidentRepair_Score = "";
	private String DeepRepair_Score = "";
	private String Decoration_Score = "";
	private String Maintenance_Score = "";
	private String BreakDown_Score = "";
	private String Avg_Score = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window feature 1 is FEATURE_NO_TITLE, and Android requires it to be requested before
		// setContentView.
		this.requestWindowFeature(1);
		 super.onCreate(savedInstanceState);
		 this.setContentView(R.layout.activity_nearby_info);
		 
		 // Order matters here: initLoadData shows mPromptMessage, and its reply writes to views,
		 // so both must be set up by init first.
		 this.initCustomNavigation();
		 this.init();
		 this.initLoadData();
	}
	/*绑定信息*/
	private void bindcontent()
	{		
		
		// Each row overwrites the text views, so with several rows the last row is what shows, and
		// an empty list leaves the layout's defaults. A null list throws here, and MyHandler turns
		// that into the error prompt.
		for (int i = 0; i < list.size(); i++) {
			ListItemModel listItemModel=list.get(i);
            System.out.println("----------BreakDown_Score="+listItemModel.getBreakDown_Score()+"----"+list.size());
            // Copied without the empty/"null" check, so this ends as the last row's raw value.
            IsVisitGet=listItemModel.getIsVisitGet();
			
			
			// A missing value may come as "" or as the literal text "null"; either one blanks the
			// view.
			if (!listItemModel.getCompany().isEmpty()&&!listItemModel.getCompany().equals("null")) {
				mNearby_company_text.setText(listItemModel.getCompany());			
			}
			else {
				mNearby_company_text.setText("");
			}
			
			if (!listItemModel.getName().isEmpty()&&!listItemModel.getName().equals("null")) {
				mNearby_person.setText(listItemModel.getName());			
			}
			else {
				mNearby_person.setText("");
			}
			
			// The phone number shown on screen comes from the row's EngineNum field.
			if (!listItemModel.getEngineNum().isEmpty()&&!listItemModel.getEngineNum().equals("null")) {
				mNearby_phone_num.setText(listItemModel.getEngineNum());			
			}
			else {
				mNearby_phone_num.setText("");
			}
			
			if (!listItemModel.getAddress().isEmpty()&&!listItemModel.getAddress().equals("null")) {
				mNearby_address.setText(listItemModel.getAddress());			
			}
			else {
				mNearby_address.setText("");
			}
			// Unlike the text views, companyName and companyId are not cleared by a missing value,
			// so an earlier row's value survives a later blank one.
			if (!listItemModel.getCompany().isEmpty()&&!listItemModel.getCompany().equals("null")) {
				companyName = listItemModel.getCompany();				
			}
			if (!listItemModel.getId().isEmpty()&&!listItemModel.getId().equals("null")) {
				companyId = listItemModel.getId();				
			}
			
			// A score sets its bar. A missing score resets the bar to 0 only on the last row, and
			// only if no earlier row gave that score. Example: AccidentRepair_Score "4" then
			// "null" leaves the bar at 4, while "null" then "null" ends at 0.
			if (!listItemModel.getAccidentRepair_Score().isEmpty()&&!listItemModel.getAccidentRepair_Score().equals("null")) {
				AccidentRepair_Score = listItemModel.getAccidentRepair_Score();
				mNearby_star04.setNumStars(5);
				// Scores are read as decimal number strings, such as "4" or "3.5".
				mNearby_star04.setRating(Float.parseFloat(AccidentRepair_Score));
			}
			else {
				if (i == (list.size()-1) && AccidentRepair_Score.isEmpty()) {
					mNearby_star04.setRating(0);
				}
			}
			
			if (!listItemModel.getDeepRepair_Score().isEmpty()&&!listItemModel.getDeepRepair_Score().equals("null")) {
				DeepRepair_Score = listItemModel.getDeepRepair_Score();	
				mNearby_star05.setNumStars(5);
				// Text that is not a number makes parseFloat throw, which stops the loop here.
				// Bars and fields not reached yet keep their earlier content, and MyHandler shows
				// the error prompt.
				mNearby_star05.setRating(Float.parseFloat(DeepRepair_Score));
			}
			else {
				if (i == (list.size()-1) && DeepRepair_Score.isEmpty()) {
					mNearby_star05.setRating(0);
				}
			}
			
			if (!listItemModel.getDecoration_Score().isEmpty()&&!listItemModel.getDecoration_Score().equals("null")) {
				Decoration_Score = listItemModel.getDecoration_Score();				
				mNearby_star02.setNumStars(5);
				mNearby_star02.setRating(Float.parseFloat(Decoration_Score));
			}
			else {
				if (i == (list.size()-1) && Decoration_Score.isEmpty()) {
					mNearby_star02.setRating(0);
				}
			}
			
			if (!listItemModel.getMaintenance_Score().isEmpty()&&!listItemModel.getMaintenance_Score().equals("null")) {
				Maintenance_Score = listItemModel.getMaintenance_Score();				
				mNearby_star01.setNumStars(5);
				mNearby_star01.setRating(Float.parseFloat(Maintenance_Score));
			}
			else {
				if (i == (list.size()-1) && Maintenance_Score.isEmpty()) {
					mNearby_star01.setRating(0);
				}
			}
			if (!listItemModel.getBreakDown_Score().isEmpty()&&!listItemModel.getBreakDown_Score().equals("null")) {
				BreakDown_Score = listItemModel.getBreakDown_Score();
				mNearby_star03.setNumStars(5);
				mNearby_star03.setRating(Float.parseFloat(BreakDown_Score));
			}
			
			else {
				if (i == (list.size()-1) && BreakDown_Score.isEmpty()) {
					mNearby_star03.setRating(0);
				}
			}
			
			if (!listItemModel.getAvg_Score().isEmpty()&&!listItemModel.getAvg_Score().equals("null")) {
				Avg_Score = listItemModel.getAvg_Score();
				mNearby_star06.setNumStars(5);
				mNearby_star06.setRating(Float.parseFloat(Avg_Score));
			}
			else {
				if (i == (list.size()-1) && Avg_Score.isEmpty()) {
					mNearby_star06.setRating(0);
				}
			}
			
			// The remark is indented with two spaces and set only when present, so a blank remark
			// leaves the earlier text in place.
			if (!listItemModel.getRemark().isEmpty()&&!listItemModel.getRemark().equals("null")) {
				mNearby_company_info.setText("  "+listItemModel.getRemark());			
			}
		}
	}
	/*初始化控件*/
	private void init()
	{
		// Must exist before initLoadData, which shows its loading prompt.
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mbanner_by = (ImageView) findViewById(R.id.mbanner_by);
		DensityUtils.SetViewHight(mbanner_by, this.getWindowManager(),2.6785714285714284);
		
		// The five service rows and the phone icon share onClick, which tells them apart by view
		// id.
		LinearLayout mNearby_Layout01 = (LinearLayout) findViewById(R.id.mNearby_Layout01);
		mNearby_Layout01.setOnClickListener(this);
		LinearLayout mNearby_Layout02 = (LinearLayout) findViewById(R.id.mNearby_Layout02);
		mNearby_Layout02.setOnClickListener(this);
		LinearLayout mNearby_Layout03 = (LinearLayout) findViewById(R.id.mNearby_Layout03);
		mNearby_Layout03.setOnClickListener(this);
		LinearLayout mNearby_Layout04 = (LinearLayout) findViewById(R.id.mNearby_Layout04);
		mNearby_Layout04.setOnClickListener(this);
		LinearLayout mNearby_Layout05 = (LinearLayout) findViewById(R.id.mNearby_Layout05);
		mNearby_Layout05.setOnClickListener(this);
		mNearby_company = (Button) findViewById(R.id.mNearby_company);
		mNearby_star01 = (RatingBar) findViewById(R.id.mNearby_star01);
		// In a RatingBar's LayerDrawable, index 2 is the progress (filled) layer, after the
		// background and secondary progress layers; the cast and index depend on the bars keeping
		// that drawable. Bar 01 shows maintenance, 02 decoration, 03 breakdown, 04 accident
		// repair, 05 deep repair and 06 the average.
		LayerDrawable stars = (LayerDrawable) mNearby_star01.getProgressDrawable(); 
		Drawable drawable = stars.getDrawable(2);
		drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.DST_ATOP);
		mNearby_star02 = (RatingBar) findViewById(R.id.mNearby_star02);
		stars = (LayerDrawable) mNearby_star02.getProgressDrawable(); 
		drawable = stars.getDrawable(2);
		drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.DST_ATOP);
		mNearby_star03 = (RatingBar) findViewById(R.id.mNearby_star03);
		stars = (LayerDrawable) mNearby_star03.getProgressDrawable(); 
		drawable = stars.getDrawable(2);
		drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.DST_ATOP);
		mNearby_star04 = (RatingBar) findViewById(R.id.mNearby_star04);
		stars = (LayerDrawable) mNearby_star04.getProgressDrawable(); 
		drawable = stars.getDrawable(2);
		drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.DST_ATOP);
		mNearby_star05 = (RatingBar) findViewById(R.id.mNearby_star05);
		stars = (LayerDrawable) mNearby_star05.getProgressDrawable(); 
		drawable = stars.getDrawable(2);
		drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.DST_ATOP);
		mNearby_star06 = (RatingBar) findViewById(R.id.mNearby_star06);
		stars = (LayerDrawable) mNearby_star06.getProgressDrawable(); 
		drawable = stars.getDrawable(2);
		drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.DST_ATOP);
		
		mNearby_person = (TextView) findViewById(R.id.mNearby_person);
		mNearby_phone_num = (TextView) findViewById(R.id.mNearby_phone_num);
		mNearby_address = (TextView) findViewById(R.id.mNearby_address);
		
		mNearby_company_info = (TextView) findViewById(R.id.mNearby_company_info);
		mNearby_phone = (ImageView) findViewById(R.id.mNearby_phone);
		mNearby_phone.setOnClickListener(this);
		mNearby_company_text = (TextView) findViewById(R.id.mNearby_company_text);
		
	}
	/** 加载信息 **/
	private void initLoadData() {
		// Lets only one load run at a time; stopThread clears the field once MyHandler gets the
		// reply.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A failed query is only logged, and list keeps its previous value.
						list = DataBase.companyInfo(getIntent().getStringExtra("CompanyId"));						
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:"+e.getMessage());
					}					
					// Sent even after a failure, so the loading prompt is still closed.
					mHandler.sendEmptyMessage(0);
				}
			});
			// A thread that was just built is never alive, so this always starts it.
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/**
	 * Dropping the reference is what lets the null checks in initLoadData pass again.
	 */
	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			this.mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	public void onDestroy() {
		this.stopThread();
		super.onDestroy();
	}
	/**
	 * Static, so it holds no implicit reference to the activity. Through the weak reference, a
	 * finished activity can be collected while a reply is pending, and a reply that arrives after
	 * that is dropped.
	 */
	static class MyHandler extends Handler { 
  		WeakReference<NearbyInfoActivity> mActivity; 
	    public MyHandler(NearbyInfoActivity activity) {
	    	mActivity = new WeakReference<NearbyInfoActivity>(activity); 
		} 
	    @Override 
	    public void handleMessage(Message msg) { 
	        NearbyInfoActivity theActivity = mActivity.get();
	        if (theActivity == null) {
	        	return;
	        }
	        // The prompt is closed and the thread cleared before binding, so the screen is left
	        // usable even if binding throws.
	        theActivity.mPromptMessage.CloseLoadingRelativeLayout();
	        theActivity.stopThread(); 	        
	        switch (msg.what) {
				case 0:
					try {	
						// The catch covers a null list as well as scores that cannot be parsed.
						theActivity.bindcontent();
					} catch (Exception e) {
						e.printStackTrace();
						theActivity.mPromptMessage.ErrorPrompt("加载失败");
					}
					break;
				default:
					break;
			} 	 
		super.handleMessage(msg); 
	    }
	}
	/**初始化导航头部控件*/
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(this.findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("厂商详情", Color.WHITE, 16);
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
	/* 点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mNearby_phone:
			// Checks the displayed number and the first row's EngineNum. ACTION_CALL dials
			// straight away, which Android permits only when CALL_PHONE is granted.
			if (!mNearby_phone_num.getText().toString().isEmpty()&&!list.get(0).getEngineNum().isEmpty()&&!list.get(0).getEngineNum().equals("null")) {
				Intent phoneIntent = new Intent("android.intent.action.CALL", 
			    Uri.parse("tel:"+mNearby_phone_num.getText()));  
			    //启动  
			    startActivity(phoneIntent);  
			}
			break;
		// Every service row follows the same pattern: a login check, then a silent no-op until
		// bindcontent has set companyId and companyName. It then opens the row's screen with the
		// extras companyId, companyName and IsVisitGet.
		case R.id.mNearby_Layout01:			/*常规保养*/
			if (Basic.IsLogin(getBaseContext())) {
				if (!companyId.isEmpty()&&!companyName.isEmpty()) {
					Intent intent =new Intent();
					intent.putExtra("companyId", companyId);
					intent.putExtra("companyName", companyName);
					intent.putExtra("IsVisitGet",IsVisitGet);		
					intent.setClass(getBaseContext(),RoutineMaintenanceActivity2.class);
					startActivity(intent);
				}			
			}
			else {
				mPromptMessage.ErrorPrompt("请先登录!");
			}
			
				
			break;
		case R.id.mNearby_Layout02:			/*改装升级*/		
			if (Basic.IsLogin(getBaseContext())) {
				if (!companyId.isEmpty()&&!companyName.isEmpty()) {
					Intent intent =new Intent();
					intent.putExtra("companyId", companyId);
					intent.putExtra("companyName", companyName);
					intent.putExtra("IsVisitGet",IsVisitGet);		
					intent.setClass(getBaseContext(),DecorationActivity2.class);
					startActivity(intent);
				}			
			}
			else {
				mPromptMessage.ErrorPrompt("请先登录!");
			}
			
			break;
		case R.id.mNearby_Layout03:			/*故障维修*/
			if (Basic.IsLogin(getBaseContext())) {
				if (!companyId.isEmpty()&&!companyName.isEmpty()) {
					Intent intent =new Intent();
					intent.putExtra("companyId", companyId);
					intent.putExtra("companyName", companyName);
					intent.putExtra("IsVisitGet",IsVisitGet);		
					intent.setClass(getBaseContext(),FaultActivity2.class);
					startActivity(intent);
				}			
			}
			else {
				mPromptMessage.ErrorPrompt("请先登录!");
			}
			
			break;
		case R.id.mNearby_Layout04:			/*事故维修*/
			if (Basic.IsLogin(getBaseContext())) {
				if (!companyId.isEmpty()&&!companyName.isEmpty()) {
					Intent intent =new Intent();
					intent.putExtra("companyId", companyId);
					intent.putExtra("companyName", companyName);
					intent.putExtra("IsVisitGet",IsVisitGet);		
					intent.setClass(getBaseContext(),AccidentActivity2.class);
					startActivity(intent);
				}			
			}
			else {
				mPromptMessage.ErrorPrompt("请先登录!");
			}		
			break;
		case R.id.mNearby_Layout05:			/*年检大修*/			
			if (Basic.IsLogin(getBaseContext())) {
				if (!companyId.isEmpty()&&!companyName.isEmpty()) {
					Intent intent =new Intent();
					intent.putExtra("companyId", companyId);
					intent.putExtra("companyName", companyName);
					intent.putExtra("IsVisitGet",IsVisitGet);		
					intent.setClass(getBaseContext(),OverhaulActivity2.class);
					startActivity(intent);
				}			
			}
			else {
				mPromptMessage.ErrorPrompt("请先登录!");
			}		
			break;

		default:
			break;
		}
	}  
}
