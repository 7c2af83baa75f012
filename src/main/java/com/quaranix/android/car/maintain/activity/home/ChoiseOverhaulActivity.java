/*
 * Lets the user tick up to three items from a fixed query ("deeprepair_form_init" with key
 * "InquireProject") and returns them to the caller. init reads a comma-separated preselection "id"
 * and a result code "state", then starts a worker thread. The thread posts 0 when the query
 * succeeds and 1 when it throws. A weakly held handler closes the loading prompt, clears the
 * thread field, and then either draws the rows or shows a load failure message. Tapping the right
 * navigation text returns comma-terminated "ids" and "names" under the "state" result code.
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

public class ChoiseOverhaulActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, PullToRefreshRelativeLayout.OnRefreshListener, MyBaseAdapter.IConvertView{

	private Context context;
	
	/**
	 * Child i of mListLinearLayout is drawn from item i, and mRightTextView reads the selection by
	 * that index.
	 */
	private ArrayList<ListItemModel> list=new ArrayList<ListItemModel>();
	private MyHandler mHandler=new MyHandler(this);
	//被选中的ids，以逗号隔开
	private String id="";
	/**
	 * num counts ticked rows and is capped at 3 by the click handler; state is returned as the
	 * result code.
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
			id=bundle.getString("id");
			state=bundle.getInt("state");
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
		// A second load is refused while one is pending; the field is cleared only by stopThread.
		if(thread==null){
			//弹出等待提示
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					// 0 tells the handler to bind the list, and 1 tells it to show the failure
					// prompt.
					int what=0;
					try {
						// On failure, list keeps its old items because the assignment never
						// happens.
						list=DataBase.SearchConfigList("deeprepair_form_init", UserId, token,"InquireProject");
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:"+e.getMessage());
						what=1;
					}
					mHandler.sendEmptyMessage(what);
				}
			});
			//开启线程
			if(!thread.isAlive())
				thread.start();
		}
	}
	
	private void BindCarList(){
		mListLinearLayout.removeAllViews();
		num=0;
		
		LayoutInflater inflater=LayoutInflater.from(context);
		View view;
		for (int i = 0; i < list.size(); i++) {
			final ListItemModel model=list.get(i);
			
			view=inflater.inflate(R.layout.item_car_version, new LinearLayout(context),false);
			
			TextView textView=(TextView) view.findViewById(R.id.mNameTextView);
			textView.setText(model.getName());
			
			final ImageView mImageView=(ImageView) view.findViewById(R.id.mImageView);
			
			// Wrapping both sides in commas matches whole ids only. With id "12,3", item id "2" is
			// not ticked, because ",12,3," does not contain ",2,", although "12,3" contains "2".
			if((","+id+",").contains(","+model.getId()+",")){
				mImageView.setVisibility(View.VISIBLE);
				num++;
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A ticked row always unticks. A fourth tick is refused with a message and num
					// is left unchanged.
					if(mImageView.getVisibility()==View.VISIBLE){
						mImageView.setVisibility(View.GONE);
						num--;
					}
					else{
						if(num>=3){
							mPromptMessage.ErrorPrompt("本选项最多只能选3个!");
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
			mHandler.removeCallbacks(thread);
			// Clearing the field lets the next refresh start a new load.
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
		
		WeakReference<ChoiseOverhaulActivity> mActivity;
		
		public MyHandler(ChoiseOverhaulActivity activity) {
			mActivity=new WeakReference<ChoiseOverhaulActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ChoiseOverhaulActivity activity=mActivity.get();
			// Unlike the fault-picking screen, this screen does not check isFinishing, so a late
			// result can still bind to a finishing activity.
			if(activity==null)
				return;
			activity.mPromptMessage.CloseLoadingRelativeLayout();//关闭等待提示
			//关闭线程
			activity.stopThread();

			switch (msg.what) {
			case 0:
				try {
					// Rows are drawn only when Basic.msg is empty, and the catch also covers a
					// null Basic.msg.
					if(Basic.msg.equals("")){
						//绑定界面
						activity.BindCarList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 1:
				// After a failed load, the rows already on screen stay as they were.
				activity.mPromptMessage.ErrorPrompt("加载失败");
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
		mCustomNavigation.setICustomNavigation(ChoiseOverhaulActivity.this);
		
		mCustomNavigation.setLeftImageView(R.drawable.back,0);

		mCustomNavigation.setRightTextView("确定", 0xffffffff, 14, 0);
		
		mCustomNavigation.setCustomNavTitleTextView("选择大修项目", 0xffffffff, 16);
	}

	@Override
	public void ConvertView(int position, View convertView, ListItemModel itemModel) {

		
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		initLoadData();
		
		// The refresh indicator closes straight away, before the background load has finished.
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
		// These locals hide the id field. For example, ticking ids 4 and 9 gives "4,9,".
		String id="",name="";
		for (int i = 0; i < mListLinearLayout.getChildCount(); i++) {
			ImageView mImageView=(ImageView) mListLinearLayout.getChildAt(i).findViewById(R.id.mImageView);
			
			if(mImageView.getVisibility()==View.VISIBLE){
				id+=list.get(i).getId()+",";
				name+=list.get(i).getName()+",";
			}
		}
		
		// With nothing ticked, a prompt asks for a selection and the screen stays open.
		if(id.equals("")){
			mPromptMessage.ErrorPrompt("请选择大修项目");
		}else{
			Intent intent=new Intent();
			intent.putExtra("ids", id);
			intent.putExtra("names", name);
			setResult(state, intent);
			finish();
		}
	}

}
