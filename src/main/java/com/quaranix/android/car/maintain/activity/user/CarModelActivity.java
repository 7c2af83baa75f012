/*
 * Loads the car models under the parent key passed in the "id" extra on a background thread, then
 * renders one tappable row per model. The worker thread fills list and posts message 0, and
 * MyHandler on the main thread closes the loading prompt, clears thread and either calls BindList
 * or sends the user to LoginActivity. Tapping a row opens CarVersionTypeActivity, passing the
 * row's id and remark and the ids/names chains extended with this choice. A "finish.car.model"
 * broadcast closes the screen.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

import org.json.JSONObject;

/***
 * 
 * 车型
 *
 */
public class CarModelActivity extends BasicActivity implements 
CustomNavigation.ICustomNavigation,PullToRefreshRelativeLayout.OnRefreshListener,MyBaseAdapter.IConvertView {
	private CustomNavigation mCustomNavigation;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mListLinearLayout;
	private PromptMessage mPromptMessage;
	/**
	 * id is the parent key passed to the model query; title is shown in the navigation bar.
	 */
	private String id,title;
	private Context context;
	private ArrayList<ListItemModel> list=new ArrayList<ListItemModel>();
	/**
	 * Holds the activity only through a weak reference, so messages still queued do not keep a
	 * destroyed activity alive.
	 */
	private MyHandler mHandler=new MyHandler(this);
	/**
	 * Non-null while a load is in flight; initLoadData starts nothing while it is set, and the
	 * handler clears it through stopThread once the result arrives.
	 */
	private Thread thread;
	/**
	 * Comma-joined ids and names of the selections made so far; each row tap appends one entry, so
	 * ids "5" plus model id "12" is passed on as "5,12".
	 */
	private String ids="",names="";
	/**
	 * Lets a screen started from here close this one by broadcasting "finish.car.model".
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {  
        @Override
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if(action.equals("finish.car.model")){ 
            	finish();
            } 
        }  
    };	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_market);
		
		IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("finish.car.model");
    	// Registered for the whole activity lifetime; onDestroy unregisters it.
    	registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		
		init();
		initCustomNavigation();
	}
	
	private void init(){
		context=this;
		
		this.mPromptMessage=new PromptMessage(findViewById(R.id.mPromptMessage));
		
		// Extras are read before initLoadData and initCustomNavigation because the query needs id
		// and the title bar needs title.
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			id=bundle.getString("id");
			title=bundle.getString("title");
			ids=bundle.getString("ids");
			names=bundle.getString("names");
			Log.i("mlog","CarModelActivity:ids="+ids+"----names:"+names);
		}
		
		mListLinearLayout=(LinearLayout) this.findViewById(R.id.mListLinearLayout);
		
		mRefreshRelativeLayout=(PullToRefreshRelativeLayout) this.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		
		mRefreshScrollView=(PullToRefreshScrollView) this.findViewById(R.id.mRefreshScrollView);
		mRefreshScrollView.setLoadMore(false);
		
		initLoadData();
	}
	
	private void initLoadData() {
		if(thread==null){
			this.mPromptMessage.LoadingPrompt(false, "正在加载");
			thread=new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						// Replaces list as a whole; if the call throws, list keeps its previous
						// rows.
						list=DataBase.SearchCarModel(3, UserId, token, "0", "0", id, "0", "0");
					}catch(Exception e){
						Log.i("mlog","加载用户车牌异常:"+e.getMessage());
					}
					// Sent on success and on failure alike, so the loading prompt is closed and
					// thread is cleared in every case.
					mHandler.sendEmptyMessage(0);
				}});
			if(!thread.isAlive())
			thread.start();
		}
	}
	
	static class MyHandler extends Handler {
		  WeakReference<CarModelActivity> mActivity;

		  public MyHandler(CarModelActivity activity) {
			  mActivity = new WeakReference<CarModelActivity>(activity);
		  }

		  @Override
		  public void handleMessage(Message msg) {
			  CarModelActivity activity = mActivity.get();
			  // Clearing thread here is what allows a later pull-to-refresh to start a new load.
			  activity.mPromptMessage.CloseLoadingRelativeLayout();
			  activity.stopThread();
			  switch (msg.what) {
			  case 0:
				  try {
					  // An empty Basic.msg is taken as success and the rows are rendered;
					  // otherwise it is parsed as JSON, and only response_id "2" closes this
					  // screen and opens the login screen.
					  if(Basic.msg.equals("")){
						  activity.BindList();
					  }else{
						JSONObject json=new JSONObject(Basic.msg);
						if(json!=null){
							if(json.getString("response_id").equals("2")){
							  activity.finish();
						      activity.startActivity(new Intent().setClass(activity, LoginActivity.class));
						      activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}  
					  }
				  } catch (Exception e) {
				    e.printStackTrace();
				  }
				  break;
			  }
			  super.handleMessage(msg);
		  }
	}
	
	private void BindList(){
		// Old rows are removed first so that a refresh does not append duplicates.
		this.mListLinearLayout.removeAllViews();
		LayoutInflater layoutInflater=LayoutInflater.from(this.context);
		Log.i("mlog", "list.size():"+list.size());
		for(final ListItemModel model:list){
			// A throwaway parent with attachToRoot false supplies layout params for the row root
			// without attaching it; addView below attaches it.
			final View view=layoutInflater.inflate(R.layout.item_model, new LinearLayout(this.context),false);
			TextView mNameTextView=(TextView) view.findViewById(R.id.mNameTextView);
			mNameTextView.setText(model.getName());
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("id", model.getId());
					bundle.putString("title", model.getRemark());
					bundle.putString("ids", ids+","+model.getId());
					bundle.putString("names", names+","+model.getName());
					System.out.println("-------第三级---------"+model.getName()+"----"+model.getId());
					intent.putExtras(bundle);
					intent.setClass(CarModelActivity.this, CarVersionTypeActivity.class);
					CarModelActivity.this.startActivity(intent);
				}});
			this.mListLinearLayout.addView(view);
		}
	}
	
	private void stopThread(){
		if(thread!=null){
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread=null;
		}
	}

	@Override
	protected void onDestroy() {		
		// Stops any pending load before teardown.
		stopThread();
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
	
	private void initCustomNavigation(){
		mCustomNavigation=new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView(title, -1, 16);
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
	public void ConvertView(int position, View convertView, ListItemModel itemModel) {
		
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// refreshFinish runs at once while the load continues in the background; if a load is
		// already running, initLoadData does nothing.
		this.initLoadData();
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		
	}

}
