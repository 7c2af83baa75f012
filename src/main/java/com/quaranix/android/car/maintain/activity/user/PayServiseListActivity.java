/*
 * Shows the signed-in user's after-sales applications as a paged list of inflated rows.
 * ownership_list fetches page pageIndex of pageSize records on a worker thread. It posts message 0
 * on success or 1 on failure to MyHandler, which closes the loading prompt, clears the thread
 * field, and then renders the page or shows a failure toast. Pull-to-refresh restarts at page 0
 * and replaces the rows, while load-more advances the page and appends. The thread field keeps at
 * most one fetch running, and gestures made while it is set start nothing.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.database.MessageModel;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.CustomNavigation.ICustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshRelativeLayout.OnRefreshListener;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PayServiseListActivity extends BasicActivity implements ICustomNavigation, OnRefreshListener{
	private Context								context;
	private MyHandler							mHandler = new MyHandler(this);
	/**
	 * Set while a fetch runs; MyHandler resets it to null when the result is posted back.
	 */
	private Thread								thread;
	private PromptMessage					    mPromptMessage;
	private CustomNavigation					mCustomNavigation;
	private PullToRefreshRelativeLayout		 	mRefreshRelativeLayout;
	private PullToRefreshScrollView				mRefreshScrollView;
	private LinearLayout						mListLinearLayout;
	private ImageView							mDefault_image; 

	private ArrayList<MessageModel>				list     = new ArrayList<MessageModel>();
	/**
	 * Zero-based page number sent to the server; 0 also tells Result to clear the existing rows.
	 */
	private int									pageIndex= 0;
	private int									pageSize = 10;
	private String 								userId   = "";
	private String 								token    = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gf_apply_list);

		initCustomNavigation();
		initView();
		ownership_list();
	};
	
	private void initView(){
		context 				= getBaseContext();
		mPromptMessage 			= new PromptMessage(findViewById(R.id.mPromptMessage));
		mDefault_image 			= (ImageView) findViewById(R.id.mDefault_image);
		mRefreshRelativeLayout 	= (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView 		= (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mListLinearLayout 		= (LinearLayout) findViewById(R.id.mListLinearLayout);
		
		SharedPreferences sp = Basic.getUserInfo(context);
		userId  = sp.getString("USERID", "");
		token   = sp.getString("token", "");
	}
	
	private void initCustomNavigation(){
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("售后服务列表", Color.WHITE, 16);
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
	
	private void ownership_list() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载...");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						list = DataBase.aftersales_list(userId, token, pageIndex, pageSize);
						// A short page means there are no more records: with pageSize 10, a reply
						// of 7 turns load-more off, while exactly 10 leaves it on.
						if (list.size() < pageSize){
							mRefreshScrollView.setLoadMore(false);
						}
						else{
							mRefreshScrollView.setLoadMore(true);
						}
					} catch (Exception e) {
						Log.i("mlog", "异常信息:" + e.getMessage());
						// The failure path returns early, so message 0 is not sent and the current
						// rows stay as they are.
						mHandler.sendEmptyMessage(1);
						return;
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
	 * Runs on the main thread for message 0. For page 0 it empties the container and shows the
	 * placeholder image only when the page has no records; later pages leave the existing rows and
	 * the image alone.
	 */
	public void Result() {
		if (pageIndex==0){
			mListLinearLayout.removeAllViews();
			
			if(list.size()>0){
				mDefault_image.setVisibility(View.GONE);
			}
			else{
				mDefault_image.setVisibility(View.VISIBLE);
			}
		}
		
		System.out.println("-----------1-------list.size="+list.size());
		if(list.size()>0){
			
			LayoutInflater inflater = LayoutInflater.from(context);
			for (int i = 0; i < list.size(); i++) {
				View view 						  = inflater.inflate(R.layout.item_pay_servise_list,null);
				TextView mItem_pay_servise_text01 = (TextView) view.findViewById(R.id.mItem_pay_servise_text01);
				TextView mItem_pay_servise_text02 = (TextView) view.findViewById(R.id.mItem_pay_servise_text02);
				TextView mItem_pay_servise_text03 = (TextView) view.findViewById(R.id.mItem_pay_servise_text03);
				TextView mItem_pay_servise_text04 = (TextView) view.findViewById(R.id.mItem_pay_servise_text04);
				TextView mItem_pay_servise_text05 = (TextView) view.findViewById(R.id.mItem_pay_servise_text05);
				TextView mItem_pay_servise_text06 = (TextView) view.findViewById(R.id.mItem_pay_servise_text06);
				TextView mItem_pay_servise_text07 = (TextView) view.findViewById(R.id.mItem_pay_servise_text07);
				
				MessageModel model = list.get(i);
				mItem_pay_servise_text01.setText(model.getCompanyName());
				
				// Blank values and the literal text "null" both count as missing; a present
				// feedback time is cut to its first 10 characters.
				if(!model.getFeedbackTime ().equals("")&&!model.getFeedbackTime ().equals("null"))
					mItem_pay_servise_text02.setText(model.getFeedbackTime ().subSequence(0, 10));
				else
					mItem_pay_servise_text02.setText("");
				
				mItem_pay_servise_text03.setText("业务类型:  "+model.getFormTypeName());
				mItem_pay_servise_text04.setText("服务类型:  "+model.getServiceTypeName());
				
				// Missing notes show the placeholder text instead.
				if(!model.getNote().equals("")&&!model.getNote().equals("null"))
					mItem_pay_servise_text05.setText(model.getNote());
				else
					mItem_pay_servise_text05.setText("无");
				
				if(!model.getFeedbackName().equals("")&&!model.getFeedbackName().equals("null"))
					mItem_pay_servise_text06.setText("厂商回复:  "+model.getFeedbackName());
				else
					mItem_pay_servise_text06.setText("厂商回复:  无");
				
				if(!model.getComNote().equals("")&&!model.getComNote().equals("null"))
					mItem_pay_servise_text07.setText(model.getComNote());
				else
					mItem_pay_servise_text07.setText("无");
				
				System.out.println("----------2--------list.size="+list.size());
				mListLinearLayout.addView(view);
			}
		}
		
		// The rows now hold the page's text; the next fetch assigns a fresh list.
		list.clear();
	}
	
	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		if (thread == null) {
			// Load-more is re-enabled before fetching page 0; ownership_list turns it off again if
			// that page is short.
			mRefreshScrollView.setLoadMore(true);
			pageIndex    = 0;
			ownership_list();
		}
		// The gesture is ended at once whether or not a fetch started; the loading prompt shows
		// progress instead.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		if (thread == null) {
			// pageIndex moves on only when a fetch can start, so an ignored gesture does not skip
			// a page.
			pageIndex ++;
			ownership_list();
		}
		pullToRefreshLayout.loadmoreFinish(0);
	}

	/**
	 * Keeps only a weak reference to the activity so queued messages do not keep it alive;
	 * messages arriving after it is collected are ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<PayServiseListActivity> mActivity;

		public MyHandler(PayServiseListActivity activity) {
			mActivity = new WeakReference<PayServiseListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PayServiseListActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}

			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Clearing the thread field here, before rendering, is what lets the next refresh or
			// load-more start.
			activity.stopThread();

			switch (msg.what) {
				case 0:
					if (activity.list != null) {
						activity.Result();
					}
					break;
				case 1:
					Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

}
