/*
 * Shows the user's rescue requests as a paged list that supports pull-to-refresh, load-more and
 * in-place refresh of a single row. initLoadData fetches one page, given by pageIndex and
 * pageSize, on a single worker thread. MyHandler receives its completion on the UI thread and
 * calls BindCarList, which clears or appends rows. Clicking a row saves the paging, narrows it to
 * that one row and opens the detail screen. onResume then reloads just that row, and BindCarList
 * swaps it into place and restores the saved paging; thread, list, pageIndex, pageSize,
 * isRefrashflag and number are the state these steps share.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * 紧急救援
 */
public class Rescue extends BasicActivity implements
		CustomNavigation.ICustomNavigation, PullToRefreshRelativeLayout.OnRefreshListener, View.OnClickListener,MyBaseAdapter.IConvertView {

	private Context context;
	private CustomNavigation mCustomNavigation;
	private ImageView mDefault_image;
	private RelativeLayout layout;
	
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mListLinearLayout,mConsultion_info_linear;
	/**
	 * Non-null while a fetch runs; initLoadData starts nothing until MyHandler or onDestroy clears
	 * it through stopThread.
	 */
	private Thread thread;
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * pageIndex counts pages from 0. pageSize is 10 except during a single-row reload, when it is
	 * 1.
	 */
	private int pageIndex = 0, pageSize = 10;
	private String formType="",msgType="";
	static class MyHandler extends Handler {
		WeakReference<Rescue> mActivity;

		public MyHandler(Rescue activity) {
			mActivity = new WeakReference<Rescue>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			Rescue activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Clears the thread guard so the next fetch may start.
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					// Rows are bound only while Basic.msg is empty.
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
	
	private int [] popuButtonIds=new int[]{R.id.mpopu_button01,R.id.mpopu_button02,R.id.mpopu_button03,
			R.id.mpopu_button04,R.id.mpopu_button05,R.id.mpopu_button06,R.id.mpopu_button07};
	private int buttonIndex=0;
	/**
	 * True between a row click and the reload that replaces that row.
	 */
	private boolean isRefrashflag=false;
	/**
	 * 1-based position of the clicked row in mListLinearLayout.
	 */
	private int number=0;
	private ImageView mImage_consultion;
	private Button mpopu_button01,mpopu_button02;
	/**
	 * Paging saved on a row click and restored once the single-row reload is bound.
	 */
	private int pageIndex01 = 1, pageSize01 = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rescue);
		this.initCustomNavigation();
		this.init();
	}

	/** 初始化 */
	private void init() {
		this.context = this;
		mDefault_image = (ImageView) findViewById(R.id.mDefault_image);
		this.mPromptMessage = new PromptMessage(
				findViewById(R.id.mPromptMessage));
		
		//列表
		this.mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		this.mRefreshRelativeLayout.setOnRefreshListener(this);

		this.mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		this.mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
		layout = (RelativeLayout) findViewById(R.id.mCustomRelativeLayout);
	}

	/** 加载救援列表 */
	private void initLoadData() {
		if (this.thread == null) {
			this.mPromptMessage.LoadingPrompt(false, "正在加载");
			this.thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Fewer rows than pageSize marks the last page, so load-more is turned
						// off.
						list = DataBase.Searchapplyform_list(UserId, token, "3", "2", pageIndex, pageSize);
						if (list.size() < pageSize) {
							 mRefreshScrollView.setLoadMore(false);
						} else {
							 mRefreshScrollView.setLoadMore(true);
						}
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					// Sent even when the fetch throws, so the loading prompt is closed either way.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/** 绑定列表 */
	private void BindCarList() {
		// A first page replaces all rows, except in a single-row reload, which keeps the others.
		if (pageIndex == 0) {
			if(!isRefrashflag){
				 mListLinearLayout.removeAllViews();
			}
		}
		if (pageIndex == 0 && (list == null || list.size() == 0)){
			mDefault_image.setVisibility(View.VISIBLE);
		}else{
			mDefault_image.setVisibility(View.GONE);
		}
		// If a single-row reload returns nothing, the saved paging is restored so the next
		// load-more continues where it left off.
		if (isRefrashflag && list.size() == 0) {
			isRefrashflag=false;
			pageIndex=pageIndex01;
			pageSize=pageSize01;
			mRefreshScrollView.setLoadMore(true);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			final ListItemModel model = list.get(i);
			String typeName ="";
			final View view = inflater.inflate(R.layout.item_order_list, null);
			// Tags hold each row's 1-based position: on page 0 it is i+1, on later pages
			// pageIndex*10+i+1, so page 2 with i 3 gives 24. A reloaded row keeps its old number,
			// and the 10 matches the normal pageSize.
			if(isRefrashflag){
				view.setTag(number);
			}else{
				if(pageIndex==0){
					view.setTag(i+1);
				}else{
					view.setTag((pageIndex*10)+i+1);
				}
			}
			TextView mMsgTypeTextView = (TextView) view.findViewById(R.id.mMsgTypeTextView);
			ImageView mItem_hongdian=(ImageView) view.findViewById(R.id.mItem_hongdian);
			ImageView mItem_order_list=(ImageView) view.findViewById(R.id.mItem_order_list);
			mItem_order_list.setImageResource(R.drawable.my_jinjijiuyuan);
			if(model.getFormType().equals("1")){
				typeName="车损状态";
			}else if(model.getFormType().equals("2")){
				typeName="大修项目";
			}else if(model.getFormType().equals("3")){
				typeName="急救种类";
			}else if(model.getFormType().equals("4")){
				typeName="询价项目";
			}else if(model.getFormType().equals("5")){
				typeName="养护选项";
			}else if(model.getFormType().equals("6")){
				typeName="主要故障";
				mMsgTypeTextView.setText("我的咨询");
			
			}
			// Text set later overrides earlier text: the read counts override the form-type text,
			// and the reply status overrides both.
			if(model.getNoreadNum().equals("0")&&model.getReadNum().equals("0")){
				mMsgTypeTextView.setText("");
			}else if(model.getNoreadNum().equals("1")&&model.getReadNum().equals("0")){
				mMsgTypeTextView.setText("有未读消息");
			}else if(model.getNoreadNum().equals("0")&&model.getReadNum().equals("1")){
				if(model.getIsYY().equals("1")){
					mMsgTypeTextView.setText("已预约");
				}else{
					mMsgTypeTextView.setText("立即预约");
				}
			}
			if(model.getReplyStatus().equals("1")){
				mMsgTypeTextView.setText("已抢单");
			}else if(model.getReplyStatus().equals("2")){
				mMsgTypeTextView.setText("已确认");
			}else if(model.getReplyStatus().equals("3")){
				mMsgTypeTextView.setText("已作废");
			}else if(model.getReplyStatus().equals("null")){
				mMsgTypeTextView.setText("无回复");
			}
			// The red dot shows whenever there is at least one unread message.
			if(Integer.parseInt(model.getNoreadNum())>=1){
				mItem_hongdian.setVisibility(View.VISIBLE);
			}else{
				mItem_hongdian.setVisibility(View.INVISIBLE);
			}
			TextView mCarNumTextView = (TextView) view.findViewById(R.id.mCarNumTextView);
			mCarNumTextView.setText("车牌号码:" + model.getCardId());
			TextView mNameTextView = (TextView) view.findViewById(R.id.mNameTextView);
			mNameTextView.setText(typeName+":" + model.getName());
			TextView mCreateTimeTextView = (TextView) view.findViewById(R.id.mCreateTimeTextView);
			mCreateTimeTextView.setText(model.getCreatedt());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Turns the next load into a fetch of this row alone: tag 24 gives pageIndex
					// 23 and pageSize 1. The previous paging is kept in pageIndex01 and
					// pageSize01.
					number=Integer.parseInt(view.getTag().toString());
					isRefrashflag=true;
					pageIndex01=pageIndex;
					pageSize01=pageSize;
					pageIndex = number - 1;
					pageSize = 1;
					Intent intent=new Intent(Rescue.this,RescueDetial.class);
					intent.putExtra("id", Integer.parseInt(model.getFormId()));
					intent.putExtra("FormType", model.getFormType());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			// Replaces the row at its old position, then leaves reload mode and restores the saved
			// paging.
			if(isRefrashflag){
				mListLinearLayout.removeViewAt(number-1);
				mListLinearLayout.addView(view, number-1);
				isRefrashflag=false;
				pageIndex=pageIndex01;
				pageSize=pageSize01;
				mRefreshScrollView.setLoadMore(true);
			}else{
				mListLinearLayout.addView(view);
			}
			
		}
	}

	@Override
	protected void onResume() {
		// 加载数据
		if (pageIndex == 0 || isRefrashflag) {
			this.initLoadData();
		}
		super.onResume();
	}

	private void stopThread() {
		if (this.thread != null) {
			this.thread.interrupt();
			this.mHandler.removeCallbacks(this.thread);
			this.thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		this.stopThread();
		super.onDestroy();
	}

	/** 初始化自定义导航 */
	private void initCustomNavigation() {
		this.mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		this.mCustomNavigation.setICustomNavigation(this);
		this.mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		this.mCustomNavigation.setCustomNavTitleTextView("紧急救援",
				Color.WHITE, 16);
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
	public void ConvertView(int position, View convertView,
			ListItemModel itemModel) {

	}

	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		mRefreshScrollView.setLoadMore(true);
		pageIndex = 0;
		pageSize = 10;
		isRefrashflag=false;
		initLoadData();
		// The refresh indicator is finished at once, while the fetch still runs in the background.
		pullToRefreshLayout.refreshFinish(0);
		
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// A load-more request that arrives while a fetch is running is dropped, so pageIndex is
		// not advanced twice.
		if (this.thread != null) {
			pullToRefreshLayout.loadmoreFinish(0);
			return;
		}
		pageIndex++;
		pageSize = 10;
		isRefrashflag=false;
		initLoadData();
		pullToRefreshLayout.loadmoreFinish(0);
	}
}
