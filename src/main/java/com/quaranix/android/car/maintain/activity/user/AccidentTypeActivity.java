/*
 * Loads accident types on a background thread and then builds one clickable row for each item in a
 * linear layout. The row whose id matches the "id" extra is marked when the list is built. Tapping
 * a row returns its name and id to the caller and closes the screen; the result code is taken from
 * the "state" extra. The thread field works as a busy flag: initLoadData starts work only while it
 * is null, and the handler clears it through stopThread when the load message arrives.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 事故车类型
 */
public class AccidentTypeActivity extends BasicActivity implements CustomNavigation.ICustomNavigation,PullToRefreshRelativeLayout.OnRefreshListener,MyBaseAdapter.IConvertView {
	private PullToRefreshRelativeLayout mRefreshRelativeLayout; 
	private PullToRefreshScrollView mRefreshScrollView;
	
	private  LinearLayout mListLinearLayout;
	private PromptMessage mPromptMessage;
	private Thread thread;
	private Context context;
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	/**
	 * Holds the activity through a weak reference, so a queued load message does not keep a
	 * destroyed screen in memory.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	private CustomNavigation mCustomNavigation;
	
	/**
	 * Preselected item id from the extras; each model id is compared with it to decide which row
	 * shows its image at first.
	 */
	private String id = "";
	private String name = "";
	
	/**
	 * Used as the result code in setResult; it stays 0 when there are no extras, and getInt also
	 * yields 0 when the key is absent.
	 */
	private int state = 0;
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_car_number);
		initCustomNavigation();
		init();
	}
	
	private void init(){
		context = this;
		Bundle bundle = this.getIntent().getExtras();
		
		if(bundle !=null){
			id = bundle.getString("id");
			state = bundle.getInt("state");
		}
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);	
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		// Load-more is turned off, so pull-down refresh is the only way to reload.
		mRefreshScrollView.setLoadMore(false);
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
		initLoadData();
	}
 
	
	/**加载数据*/
	private void  initLoadData(){		
		// A non-null thread means a load is in flight, so a refresh made during loading starts
		// nothing.
		if(thread==null){		
			mPromptMessage.LoadingPrompt(false, "\u6b63\u5728\u52a0\u8f7d");		
			thread = new Thread(new Runnable() {					
				@Override
				public void run() {
					try {
						// If this call throws, list keeps its earlier contents, and message 0 is
						// still sent so the loading prompt closes.
						list = DataBase.AccidentType(UserId,token,"AccidentType");
					}catch (Exception e) {
						Log.i("mlog","\u52a0\u8f7d\u5f02\u5e38:"+e.getMessage()); 
					}
					mHandler.sendEmptyMessage(0);
				}
			});
			if(!thread.isAlive()){
				thread.start();
			}
		}
	}
	
	private void  BindCarList(){
		// Clears old rows first, so binding again after a refresh does not add duplicates.
		mListLinearLayout.removeAllViews();
		LayoutInflater inflater =  LayoutInflater.from(context);	
		for(int i=0; i<list.size(); i++){
			final ListItemModel model = list.get(i);
			// Inflating against a throwaway parent with attachToRoot false gives the row layout
			// params without attaching it.
			View  view = inflater.inflate(R.layout.item_car_version,new LinearLayout(context),false);
			TextView   textview = (TextView) view.findViewById(R.id.mNameTextView);
			textview.setText(model.getName());
 			final ImageView	mImageView = (ImageView) view.findViewById(R.id.mImageView);
 			if(model.getId().equals(id)){
 				mImageView.setVisibility(View.VISIBLE);
 			}
				
			view.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// Hides the marker on every row before showing it on the tapped one, so at
					// most one row is marked.
					for(int j=0; j<mListLinearLayout.getChildCount(); j++){
						View view = mListLinearLayout.getChildAt(j);
						ImageView	mImageView = (ImageView) view.findViewById(R.id.mImageView);
						mImageView.setVisibility(View.GONE);
					}
					mImageView.setVisibility(View.VISIBLE);	
					name = model.getName();
					Intent intent = new Intent();
					intent.putExtra("value", name);
					intent.putExtra("id", model.getId());
					// The caller gets the "state" extra as its result code, not RESULT_OK; for
					// example, state 3 arrives as resultCode 3 with extras "value" and "id".
					setResult(state, intent);
					finish();			
				}
			});
			mListLinearLayout.addView(view);
		}
	}
	
	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			// Dropping a queued message 0 keeps a late result from binding rows after the screen
			// is gone.
			mHandler.removeMessages(0);
			// Clearing the field lets the next initLoadData start a new load.
			thread = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}
	
	static class MyHandler extends Handler{
		WeakReference<AccidentTypeActivity> mActivity;
		public MyHandler(AccidentTypeActivity activity){
			mActivity = new WeakReference<AccidentTypeActivity>(activity);
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			AccidentTypeActivity activity = mActivity.get();
			// Messages that arrive after the activity is collected or finishing are ignored.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					// Rows are rebuilt only when Basic.msg is empty; otherwise the current rows
					// stay as they are.
					if(Basic.msg.equals("")){
						activity.BindCarList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		} 
	}
	
	private void initCustomNavigation(){
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back,0);
		mCustomNavigation.setCustomNavTitleTextView("\u9009\u62e9\u4e8b\u6545\u6027\u8d28", Color.WHITE, 16f);
	 
	}

	@Override
	public void mLeftImageViewClick() {
		finish();
	}
 
	@Override
	public void mRightImageViewClick() {
		 
	}

	@Override
	public void ConvertView(int position, View convertView,
			ListItemModel itemModel) {
 
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		initLoadData();
		// Refresh is marked finished at once, before the background load ends; the loading prompt
		// shows progress in its place.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		 
	}

	@Override
	public void mRightTextView() {
		 
		
	}
}
