/*
 * Lets the user drill down a region hierarchy, one level per activity instance. Each instance
 * loads the children of ParentId on a worker thread. MyHandler then binds them as tappable rows
 * when Basic.msg is empty, or sends the user to LoginActivity when it reports response_id "2".
 * Tapping a non-final row starts another ChoiceAreaActivity that carries the ids and names
 * collected so far, joined by "-". Tapping a final row sends a "finish.area" broadcast; every
 * instance registers for it in onCreate, so all open levels set a result according to "back" and
 * finish together.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

/**
 * @Title: ChoiceAreaActivity.java
 * @Description:选择区域类
 * 
 */
public class ChoiceAreaActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, 
																PullToRefreshRelativeLayout.OnRefreshListener, MyBaseAdapter.IConvertView {
	private Context context;
	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;// 下拉刷新模块
	private PullToRefreshScrollView mRefreshScrollView;// 滚动模块
	private LinearLayout mListLinearLayout;
	/**
	 * Replaced as a whole by the worker thread and read by BindList on the main thread once the
	 * handler message arrives.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private Thread thread;

	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Region whose children are listed; stays 0 when the intent has no extras.
	 */
	private int ParentId=0;
	/**
	 * Names along the chosen path, e.g. "A-B" after two levels; empty at the top level.
	 */
	private String names="";
	/**
	 * Ids along the same path, e.g. "1-5"; empty at the top level.
	 */
	private String ids="";
	/**
	 * Identifies the caller: "index" and "near" pick the result code on finish, and "userinfo"
	 * also triggers a "userinfo.area" broadcast.
	 */
	private String back="";
	private String nearby="";
	//广播接收
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// 区域选择完成广播
			if (intent.getAction().equals("finish.area")) {
				 // "index" returns result code 2 with names, "near" returns 3 with names and ids,
				 // and any other value finishes without setting a result.
				 if(!back.isEmpty()&&back.equals("index"))
				 {
					 intent(intent.getStringExtra("names"));
				 }else if(!back.isEmpty()&&back.equals("near"))
				 {
					 intent2(intent.getStringExtra("names"),intent.getStringExtra("ids"));
				 }
				 // Runs in every instance that receives the broadcast, which closes the whole
				 // drill-down stack at once.
				 finish();
				}
			}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_area);
		//注册广播对象
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("finish.area");
		   // Registered before init, so a broadcast from any deeper level reaches this instance.
		   registerReceiver(mRefreshBroadcastReceiver,  
				   localIntentFilter);
		init();
		initCustomNavigation();		
	}

	/**
	 * 初始化其他内容
	 */
	private void init() {
		context = this;
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ParentId = extras.getInt("ParentId");
		    ids=extras.getString("ids");
			names=extras.getString("names");
			back=extras.getString("back");//返回页面
			nearby=extras.getString("nearby");//附近调用
			System.out.println("--------------nearby="+nearby);
		}
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
		// 初始化下拉刷新模块
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mRefreshScrollView.setLoadMore(false);// 只进行下拉刷新
		initLoadData();
	}

	/**
	 * 加载区域列表
	 */
	private void initLoadData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");// 正在加载
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
			 //-----获取区域列表
		             		try {
						// If the call throws, list keeps its previous contents and the handler
						// message is still sent.
						list = DataBase.getAreaList(ParentId);
					} catch (Exception e) {
						Log.i("mlog", "加载异常:" + e.getMessage());
					}
		             mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * @Title: BindList
	 * @Description: 绑定列表
	 */
	private void BindList() {
		// Cleared first so that a pull-to-refresh does not add the same rows twice.
		mListLinearLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		Log.i("mlog", "list.size():" + list.size());

		for (final ListItemModel model : list) {
			View view = inflater.inflate(R.layout.item_area,
					new LinearLayout(context), false); // 绑定布局
			TextView textView = (TextView) view
					.findViewById(R.id.mNameTextView);
			textView.setText(model.getName());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("---nearby="+nearby+"------model.getFlag()="+model.getFlag());
					// Flag "3" marks a final level; if back is neither "userinfo" nor "index",
					// tapping such a row does nothing.
					if(model.getFlag().equals("3")){
						if(!back.isEmpty()&&back.equals("userinfo")){
							//userinfo选择区域
							Log.i("mlog", "names:"+names+"---ids:"+ids);
							//返回广播
							Intent intent2 = new Intent(
									"userinfo.area");
							// Example: ids "1-5" and a row with id 9 give "1-5-9".
							intent2.putExtra("ids", ids+"-"+model.getId());//id
							intent2.putExtra("names", names+"-"+model.getName());//值
							context.sendBroadcast(intent2);
							Intent intent3 = new Intent(
									"finish.area");
							// This second broadcast closes every open level through
							// mRefreshBroadcastReceiver.
							context.sendBroadcast(intent3);
						}else if(!back.isEmpty()&&back.equals("index")){
							Intent intent2 = new Intent(
									"finish.area");
							// Only names are sent, which matches the "index" branch of the
							// receiver, since it reads nothing else.
							intent2.putExtra("names", names+"-"+model.getName());//值
							context.sendBroadcast(intent2);
						}
				    }
					//附近——选择期望区域
					else if(model.getFlag().equals("2")&&
							nearby!=null&&nearby.equals("1"))
					{
						//返回广播
						Intent intent2 = new Intent(
		 						"finish.area");
			            intent2.putExtra("names", names+"-"+model.getName());//值
			            intent2.putExtra("ids", ids+"-"+model.getId());//id
					    context.sendBroadcast(intent2);
					}else{
						//	----参数设置
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The row id must be numeric, or parseInt throws inside the click handler.
						bundle.putInt("ParentId",Integer.parseInt(model.getId()));
						bundle.putString("AreeName", model.getName());
						// Passed on as "" when absent, so the next level always gets a non-null
						// value.
						bundle.putString("nearby", nearby==null?"":nearby);
						
					// At the top level ids is empty, so the path starts with this row alone
					// instead of a leading "-".
					if(!ids.equals("")){
						bundle.putString("ids", ids+"-"+model.getId());
						bundle.putString("names", names+"-"+model.getName());
						bundle.putString("back", back);
					}else{
						bundle.putString("ids",model.getId());
						bundle.putString("names", model.getName());
						bundle.putString("back", back);
					}
						
						intent.putExtras(bundle);
						intent.setClass(ChoiceAreaActivity.this, ChoiceAreaActivity.class);
						startActivity(intent);
					}
				}
			});// 绑定事件
			mListLinearLayout.addView(view);
		}
	}
	
	private void intent(String value ){

		// Reuses the launching intent, so its original extras go back with the result together
		// with the new "names".
		Intent revicerData = getIntent();
		revicerData.putExtra("names",value);
		setResult(2,revicerData);
		
	}
	
	private void intent2(String value,String ids){

		Intent revicerData = getIntent();
		revicerData.putExtra("names",value);
		revicerData.putExtra("ids",ids);
		setResult(3,revicerData);
	}

	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			// Freeing the slot lets a later pull-to-refresh start another load.
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {

		stopThread();
		super.onDestroy();
		//取消注册
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

	private void initCustomNavigation() {
		// 设置自定义导航栏
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("区域选择", Color.WHITE, 16);
	}

	@Override
	public void mLeftImageViewClick() {
		// 关闭当前页面
		this.finish();
		
	}

	@Override
	public void mRightImageViewClick() {

	}

	@Override
	public void mRightTextView() {
	}

	static class MyHandler extends Handler {
		WeakReference<ChoiceAreaActivity> mActivity;

		public MyHandler(ChoiceAreaActivity activity) {
			mActivity = new WeakReference<ChoiceAreaActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChoiceAreaActivity activity = mActivity.get();
			// The prompt closes and the thread slot is freed before the result is examined.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			// 绑定数据
			case 0:
				try {
					// Basic.msg is shared state outside this class. An empty value binds the list,
					// and any non-empty value skips binding; only response_id "2" leads to the
					// login page.
					if (!Basic.msg.equals("")) {
						JSONObject jsonobject = new JSONObject(Basic.msg);
						if (null != jsonobject&& jsonobject.getString(
								"response_id").equals("2"))// 未登录
						{
							activity.finish();
							activity.startActivity(new Intent().setClass(
									activity, LoginActivity.class)); // 切换至登录页
							activity.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					} else {
						activity.BindList();// 绑定列表
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	}
	

	@Override
	public void ConvertView(int position, View ConvertView,
			final ListItemModel itemModel) {
	}
	//顶部刷新
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		initLoadData();
		// Reports success at once, without waiting for the load; if a load is still running,
		// initLoadData does nothing.
		pullToRefreshLayout.refreshFinish(0);//刷新成功
	}
	//没有底部刷新
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// 没有底部刷新
		
	}
	
}
