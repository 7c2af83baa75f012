/*
 * Lists a user's accident records page by page in a pull-to-refresh scroll view, with a navigation
 * bar whose right text opens the record-adding screen. Each load runs DataBase.accident_list on
 * one background thread and posts message 0 to a weakly held handler, which closes the loading
 * prompt, clears the thread and binds the rows on the UI thread. pageIndex, pageSize and
 * isRefrashflag are shared state: pull-down resets to page 0, pull-up advances one page, and
 * tapping a row switches them to a one-row reload that onRestart runs on return.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Context;
import android.content.Intent;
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

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AccidentListActivity extends BasicActivity implements CustomNavigation.ICustomNavigation,PullToRefreshRelativeLayout.OnRefreshListener{
	private Context context;
	private CustomNavigation mCustomNavigation;
	
	private ImageView mDefault_image;
	private LinearLayout mListLinearLayout;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	
	private PromptMessage mPromptMessage;
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	/**
	 * Holds the activity weakly, so a result arriving after destruction is dropped instead of
	 * touching dead views.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Non-null while a load is in progress; it blocks overlapping loads and is cleared by
	 * stopThread once the handler gets the result.
	 */
	private Thread thread;
	
	private int pageIndex = 0;//页索引
	private int pageSize = 10;//页长
	private boolean isRefrashflag = false;//标记：true表示刷新单个item，false表示加载MORE
	
	/**
	 * 1-based position of the last tapped row; during a one-row reload it becomes the new view's
	 * tag and the index plus one of the view replaced.
	 */
	private int number = 0;
	/**
	 * Saved paging values, restored after a one-row reload; e.g. on page 2 these hold 2 and 10
	 * while pageIndex and pageSize become number-1 and 1.
	 */
	private int pageIndex01 = 1;//页索引
	private int pageSize01 = 10;//页长
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_list);
		context=getApplicationContext();
		initCustomNavigation();
		initView();
		initLoadData();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads only after a row was tapped, so returning from the detail screen refreshes just
		// that row.
		if(isRefrashflag){
			initLoadData();
		}
	}
	private void initView(){
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView= (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mDefault_image = (ImageView) findViewById(R.id.mDefault_image);
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);		
	}
	/**
	 *  自定义导航
	 */
	private void initCustomNavigation(){
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back,0);
		mCustomNavigation.setRightTextView("添加记录",0xFFFFFFFF,14.0f,0);
		mCustomNavigation.setCustomNavTitleTextView("事故记录",0xFFFFFFFF,16.0f);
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
		Intent intent = new Intent(context, AccidentRecordActivity.class);
		startActivityForResult(intent, 100);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On result 200 for request 100, the list restarts from page 0 and is rebuilt from
		// scratch.
		if(requestCode==100&&resultCode==200){
			pageIndex=0;
			pageSize=10;
			isRefrashflag=false;
			initLoadData();
		}
	}
	/**
	 * 下拉刷新...
	 */
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// A load is already running, so the gesture is finished at once without starting another.
		if(thread!=null){
			pullToRefreshLayout.refreshFinish(0);
			return;
		}
		mRefreshScrollView.setLoadMore(true);
		pageIndex=0;
		pageSize=10;
		isRefrashflag=false;
		initLoadData();
		// The gesture ends right away; rows arrive later through the handler.
		pullToRefreshLayout.refreshFinish(0);
	}
	/**
	 * 上拉加载更多...
	 */
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		if(thread!=null){
			pullToRefreshLayout.loadmoreFinish(0);
			return;
		}
    	// Rows of later pages are appended, because BindCarList clears the container only for page
    	// 0.
    	pageIndex++;
        pageSize = 10;
        isRefrashflag=false;
        initLoadData();
		pullToRefreshLayout.loadmoreFinish(0);
	}
	
	
	/**
	 * 在后台线程中加载一页数据，完成后通知 mHandler
	 */
	private void initLoadData(){
		System.out.println("-------1-------pageIndex="+pageIndex+"------pageSize="+pageSize);
		// Ignored while an earlier load has not yet been handed back to the handler.
		if(thread == null){
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The list field is replaced on the worker thread and only read by
						// BindCarList after the message arrives.
						list = DataBase.accident_list(UserId,token,pageIndex,pageSize);
						// A short page means no further records, so pull-up loading is switched
						// off; e.g. 7 rows for pageSize 10.
						if(list.size()<pageSize){
							mRefreshScrollView.setLoadMore(false);
						}else{
							mRefreshScrollView.setLoadMore(true);
						}
					} catch (Exception e) {
						Log.i("mlog", "加载异常:" + e.getMessage());
						list = null;
					}
					// Sent even after an exception so the prompt closes and thread is cleared;
					// list is then null and nothing is bound.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	} 
	
	
	private void BindCarList(){
		// A one-row reload of the first row also has pageIndex 0, so the flag check keeps the
		// other rows from being cleared.
		if(pageIndex==0&&!isRefrashflag){
			mListLinearLayout.removeAllViews();
		}
		// The placeholder shows only when the first page is empty; an empty later page leaves it
		// hidden.
		if(pageIndex==0&&(list==null||list.size()==0)){
			mDefault_image.setVisibility(View.VISIBLE);
		}else{
			mDefault_image.setVisibility(View.GONE);
		}
		LayoutInflater inflater=LayoutInflater.from(context);
		for(int i=0;i<list.size();i++){
			final ListItemModel model=list.get(i);
			final View view=inflater.inflate(R.layout.item_accident, null);
				if(isRefrashflag){
					//由于刷新单个列表项时，pageIndex、pageSize已经被赋予临时值，所以下面代码不使用他们
					view.setTag(number);
				}else{
					// Tags hold the 1-based overall position: page 0, i=2 gives 3; page 2, i=3
					// gives 2*10+4 = 24, which assumes pages of 10.
					if(pageIndex==0){
						view.setTag(i+1);
					}else{
						view.setTag((pageIndex)*10+(i+1));
					}
				}
				TextView mItem_text01 = (TextView) view.findViewById(R.id.mItem_text01);
				TextView mItem_text02 = (TextView) view.findViewById(R.id.mItem_text02);
				TextView mItem_text03 = (TextView) view.findViewById(R.id.mItem_text03);
				mItem_text01.setText("事故性质:  "+model.getAccidentTypeName());
				mItem_text02.setText("事故地点:  "+model.getAccidentAddress());
				// When createdt is the text "null", the time view keeps its layout default.
				if(!model.getCreatedt().equals("null")){
					mItem_text03.setText("创建时间:  "+model.getCreatedt());
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//列表项位置，从1开始
						number=Integer.parseInt(view.getTag().toString());
						isRefrashflag=true;
						//记录加载更多时的值
						pageIndex01=pageIndex;
						pageSize01=pageSize;
						//下次加载只取被点选的这一项
						pageIndex=number-1;
						pageSize=1;
						System.out.println("---------------number="+number);
						// No reload starts here; onRestart triggers it when this list returns to
						// the front.
						Intent intent=new Intent(context,CheckAccidentActivity.class);
						intent.putExtra("ID", model.getId());
						startActivity(intent);
					}
				});
				// Replaces the view at position number-1 in place so surrounding rows keep their
				// order; number must not exceed the current child count.
				if(isRefrashflag){
					mListLinearLayout.removeViewAt(number-1);
					mListLinearLayout.addView(view, number-1);
					//加载完后置标记为初始值
					isRefrashflag=false;
					//重新赋予加载更多时的值，使得上拉加载正常加载
					pageIndex=pageIndex01;
					pageSize=pageSize01;
					mRefreshScrollView.setLoadMore(true);
				}else{
					mListLinearLayout.addView(view);
				}
			System.out.println("-----0------pageIndex="+pageIndex+"---------pageSize="+pageSize);
		}
	}
	
	/**
	 * Runs on the thread that created the activity, so all view updates after a load happen there.
	 */
	static class MyHandler extends Handler{
		WeakReference<AccidentListActivity> mActivity;  
		  
		public MyHandler(AccidentListActivity activity){  
            mActivity = new WeakReference<AccidentListActivity>(activity);  
        }
		
		 @Override  
		    public void handleMessage(Message msg) {  
			AccidentListActivity activity=mActivity.get();
			if(activity==null){
				return;
			}
			// Done for every message, including after a failed load, so the next refresh is not
			// blocked.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch(msg.what){
			case 0:
				// A null list marks a failed load; the rows already shown stay as they are.
				if(activity.list!=null)activity.BindCarList();
				break;
			}
		        super.handleMessage(msg);  
		    }  
	}
	
	/**
	 * Clearing the reference is what lets initLoadData start a new thread.
	 */
	private void stopThread(){
        if(thread!=null){
            thread.interrupt();
            mHandler.removeCallbacks(thread);
            thread=null;
        }
    }
	@Override
	protected void onDestroy() {
		// Drops the running load's reference; a result that still arrives is discarded by the
		// handler's weak reference.
		stopThread();
		super.onDestroy();
	}
}
