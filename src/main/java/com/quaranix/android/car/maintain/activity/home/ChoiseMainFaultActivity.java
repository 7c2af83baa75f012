/*
 * Lets the user tick up to three entries from a list loaded in the background and hands the ticked
 * ones back to the calling screen. init reads the extras: a comma-separated preselection "ids", a
 * result code "state", and the "methodName" and "jsonKey" passed to DataBase.SearchConfigList. A
 * worker thread runs that query and posts message 0 to a handler that holds the activity only
 * weakly. The handler closes the loading prompt, clears the thread field and draws one row per
 * item. Tapping the right navigation text returns comma-terminated ids, names and image URLs under
 * the "state" result code.
 */
package com.quaranix.android.car.maintain.activity.home;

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

import com.bumptech.glide.Glide;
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
import java.util.List;

public class ChoiseMainFaultActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, PullToRefreshRelativeLayout.OnRefreshListener, MyBaseAdapter.IConvertView{

	private Context context;
	
	/**
	 * Replaced as a whole by the worker thread; item i is drawn as child i of mListLinearLayout,
	 * and mRightTextView depends on that index match.
	 */
	private ArrayList<ListItemModel> list=new ArrayList<ListItemModel>();
	/**
	 * Preselected ids from the extras, with empty pieces left out.
	 */
	private List<String> id_list=new ArrayList<String>();
	private MyHandler mHandler=new MyHandler(this);
	//被选中的ids，以逗号隔开
	private String ids="",names="";
	private String methodName="",jsonKey="";
	/**
	 * num is the count of rows whose check image is visible; click handlers keep it at 3 or less.
	 */
	private int state=0,num=0;
	
	//自定义标题栏
	private CustomNavigation mCustomNavigation;
	//UI
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mListLinearLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_car_number);
		
		//自定义导航栏
		initCustomNavigation();
		init();
	}
	
	private void init(){
		context=this;
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			ids=bundle.getString("ids");
			state=bundle.getInt("state");
			methodName=bundle.getString("methodName");
			jsonKey=bundle.getString("jsonKey");
			// For example "3,7," splits into "3" and "7", because split drops trailing empty
			// strings; an empty ids gives one empty piece, which the check below skips, so num
			// stays 0.
			String str[]=ids.split(",");
			for (int i = 0; i < str.length; i++) {
				if(!str[i].equals(""))
					id_list.add(str[i]);
			}
			
			num=id_list.size();
		}
		
		//初始化UI
		mPromptMessage=new PromptMessage(findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout=(PullToRefreshRelativeLayout)findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		
		mRefreshScrollView=(PullToRefreshScrollView)findViewById(R.id.mRefreshScrollView);
		mRefreshScrollView.setLoadMore(false);
		
		mListLinearLayout=(LinearLayout)findViewById(R.id.mListLinearLayout);
		
		initLoadData();
	}
	
	private Thread thread;
	private void initLoadData(){
		// Only one load runs at a time: a refresh during a load does nothing until the handler
		// clears the field through stopThread.
		if(thread==null){
			//弹出等待提示
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// If the query throws, list keeps its previous contents. Message 0 is
						// still sent, so the prompt closes and the old list is drawn again.
						list=DataBase.SearchConfigList(methodName, UserId, token,jsonKey);
					} catch (Exception e) {
						Log.i("mlog", "加载异常:"+e.getMessage());
					}
					mHandler.sendEmptyMessage(0);
				}
			});
			//开启线程
			if(!thread.isAlive())
				thread.start();
		}
	}
	
	private void BindCarList(){
		mListLinearLayout.removeAllViews();
		
		LayoutInflater inflater=LayoutInflater.from(context);
		View view;
		num=0;
		for (int i = 0; i < list.size(); i++) {
			final ListItemModel model=list.get(i);
			
			view=inflater.inflate(R.layout.item_car_version, null);
			
			// For the "AlarmLight" key, the row inflated above is replaced by a layout with an
			// icon, and the icon is shown only when the image URL is not empty.
			if(jsonKey.equals("AlarmLight")){
				view=inflater.inflate(R.layout.item, new LinearLayout(context),false);
				ImageView mIconImageView=(ImageView) view.findViewById(R.id.mIconImageView);
				if(!model.getImgUrl().equals("")){
					mIconImageView.setVisibility(View.VISIBLE);
					Glide.with(context).load(model.getImgUrl()).into(mIconImageView);
				}
			}
			
			TextView textView=(TextView) view.findViewById(R.id.mNameTextView);
			textView.setText(model.getName());
			
			final ImageView mImageView=(ImageView) view.findViewById(R.id.mImageView);
			
			System.out.println("---------------id_list="+model.getId());
			
			// The match is exact: id_list must contain the same id string as the model.
			if(id_list.contains(model.getId())){
				mImageView.setVisibility(View.VISIBLE);
				num++;
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A ticked row always unticks. With num at 3, tapping an unticked row shows
					// the limit message and leaves the row unticked.
					if(mImageView.getVisibility()==View.VISIBLE){
						mImageView.setVisibility(View.GONE);
						num--;
					}
					else{
						if(num>=3){
							mPromptMessage.ErrorPrompt("本项最多只能选3个!");
						}else{
							mImageView.setVisibility(View.VISIBLE);
							num++;
						}
					}
				}
			});
			
			mListLinearLayout.addView(view);
		}
	}
	
	/**
	 * 关闭线程
	 */
	private void stopThread(){
		if (thread != null) {
			thread.interrupt();// 中断线程
			// Drops a result message that has been posted but not yet handled, so a closed screen
			// is not bound.
			mHandler.removeMessages(0);
			thread = null;//清空线程
		}
	}
	
	@Override
	protected void onDestroy() {
		//关闭线程
		stopThread();
		super.onDestroy();
	}
	
	static class MyHandler extends Handler{
		
		WeakReference<ChoiseMainFaultActivity> mActivity;
		
		public MyHandler(ChoiseMainFaultActivity activity) {
			mActivity=new WeakReference<ChoiseMainFaultActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ChoiseMainFaultActivity activity=mActivity.get();
			// Nothing is touched once the activity is gone or finishing.
			if(activity==null || activity.isFinishing())
				return;
			activity.mPromptMessage.CloseLoadingRelativeLayout();//关闭等待提示
			//关闭线程
			activity.stopThread();

			switch (msg.what) {
			case 0:
				try {
					// Rows are drawn only when Basic.msg is empty; otherwise the list keeps its
					// previous rows. The catch also absorbs a null Basic.msg.
					if(Basic.msg.equals("")){
						//绑定界面
						activity.BindCarList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		}
		
	}
	
	/**
	 * 初始化自定义导航栏
	 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		//this 实现接口 ICustomNavigation
		mCustomNavigation.setICustomNavigation(ChoiseMainFaultActivity.this);
		
		mCustomNavigation.setLeftImageView(R.drawable.back,0);

		mCustomNavigation.setRightTextView("确定", 0xffffffff, 14, 0);
		
		// The title comes from the "title" extra.
		mCustomNavigation.setCustomNavTitleTextView(getIntent().getStringExtra("title"), 0xffffffff, 16);
	}

	@Override
	public void ConvertView(int position, View convertView, ListItemModel itemModel) {

		
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		initLoadData();
		
		// The pull indicator is closed at once; it does not wait for the background load.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		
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
		// Rebuilds the result from the visible check images. Picking ids 3 and 7 gives ids "3,7,"
		// with a trailing comma, and names and imgs follow the same pattern.
		ids="";
		names="";
		String imgs="";
		for (int i = 0; i < mListLinearLayout.getChildCount(); i++) {
			ImageView mImageView=(ImageView) mListLinearLayout.getChildAt(i).findViewById(R.id.mImageView);
			
			if(mImageView.getVisibility()==View.VISIBLE){
				ids+=list.get(i).getId()+",";
				names+=list.get(i).getName()+",";
				imgs+=list.get(i).getImgUrl()+",";
			}
		}
		
		// With nothing ticked, an error is shown and the screen stays open.
		if(ids.equals("")){
			mPromptMessage.ErrorPrompt("请至少选择一个项目");
		}else{
			Intent intent=new Intent();
			intent.putExtra("ids", ids);
			intent.putExtra("names", names);
			intent.putExtra("imgs", imgs);
			setResult(state, intent);
			finish();
		}
	}

}
