/*
 * Shows the signed-in user's push messages as a paged list with pull-down refresh and pull-up
 * load-more inside a tab fragment. onResume reads the user id and token from stored user info. On
 * the first logged-in visit, or when MyApplication.isRefreshMessage is set, it resets to page 1
 * and calls get_push_list. That method fetches one page on a background thread into list and posts
 * message 0 to MyHandler. On the main thread the handler closes the loading prompt, frees the
 * thread through stopThread, and then either calls Result to inflate rows or shows a prompt.
 */
package com.quaranix.android.car.maintain.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.user.LoginActivity;
import com.quaranix.android.car.maintain.activity.user.MyConsultationActivity;
import com.quaranix.android.car.maintain.activity.user.MyOrderActivity;
import com.quaranix.android.car.maintain.activity.user.MyQuestionActivity;
import com.quaranix.android.car.maintain.activity.user.Rescue;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.database.GetIpUtils;
import com.quaranix.android.car.maintain.database.MessageModel;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class MainMessageActivity extends Fragment implements PullToRefreshRelativeLayout.OnRefreshListener
{
	/**
	 * Root view is inflated once and cached, so its rows survive when the fragment's view is
	 * recreated.
	 */
	private View view;	
	
	private PromptMessage mPromptMessage;
	private CustomNavigation mCustomNavigation;
	private ImageView mDefault_image;
	private ImageView mLoginImageView;
	private LinearLayout mListLinearLayout;
	
	
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	
	/**
	 * MyHandler is a static nested class that reaches the fragment only through a WeakReference,
	 * so a pending message does not keep the fragment alive.
	 */
	private MyHandler mHandler = new MyHandler(this);
	static class MyHandler extends Handler
	{
		WeakReference<MainMessageActivity> mActivity;
		public MyHandler(MainMessageActivity activity) 
		{
			mActivity = new WeakReference<MainMessageActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) 
		{
			// The reference is cleared once the fragment is collected, and getActivity is null
			// once it is detached; in both cases the result is dropped without touching any views.
			final MainMessageActivity activity = mActivity.get();
			if (activity == null || activity.getActivity() == null)
			{
				return;
			}
			// Every message closes the loading prompt and nulls thread first, which is what lets
			// get_push_list and onLoadMore start another fetch.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what)
			{
				case 0:
					// A null list means the fetch threw. A page advanced by onLoadMore is stepped
					// back so the next pull-up asks for it again: a failed page 3 leaves pageIndex
					// at 2, and the next load-more requests 3.
					if (activity.list == null && activity.pageIndex > 1)
					{
						activity.pageIndex--;
					}
					// The network check comes before the null check, so a failure while offline
					// shows the no-network prompt rather than the load-failure one.
					if(!GetIpUtils.isNetworkAvailable(activity.getActivity()))
					{
						activity.mPromptMessage.PromptTextView("当前无可用网络");
					}
					else
					{
						if (activity.list != null)
						{
							activity.Result();
						}
						else
						{
							activity.mPromptMessage.PromptTextView("加载失败");
						}
					}
					break;
				case 1:
					activity.startActivity(new Intent(activity.getActivity(),LoginActivity.class));
					break;
			}
			super.handleMessage(msg);
		}
	 
	}
	/**
	 * Non-null only while a fetch is pending; get_push_list and onLoadMore use it as the busy
	 * flag.
	 */
	private Thread thread;	
	/**
	 * Holds only the latest page. Each fetch replaces it, a failed fetch sets it to null, and
	 * Result empties it after adding its rows.
	 */
	private ArrayList<MessageModel> list = new ArrayList<MessageModel>();
	/**
	 * This 1-based page is sent to DataBase.get_push_list; on page 1 Result replaces the shown
	 * rows instead of appending.
	 */
	private int pageIndex = 1; 
	private int pageSize = 10; 
	/**
	 * Empty until onResume copies them from stored user info; get_push_list sends both with each
	 * request.
	 */
	private String userId = "";
	private String token = "";
	
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        if (view == null) {  
            view = inflater.inflate(R.layout.activity_main_message, container, false);  
            init();  
            initCustomNavigation();
        }  
        // A cached view may still be attached to the parent it had last time, so it is detached
        // before being returned for reattachment.
        ViewGroup parent = (ViewGroup) view.getParent();  
        if (parent != null) {  
            parent.removeView(view);  
        }  
        return view;  
    } 
	
	private void init()
	{
		mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
		mDefault_image = (ImageView) view.findViewById(R.id.mDefault_image);
		mLoginImageView = (ImageView) view.findViewById(R.id.mLoginImageView);
		
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.mRefreshScrollView);
		mListLinearLayout = (LinearLayout) view.findViewById(R.id.mListLinearLayout);
	}
	@Override  
    public void onResume() {  
		SharedPreferences sp = Basic.getUserInfo(getActivity());
		userId = sp.getString("USERID", "");
		token = sp.getString("token", "");
		if (Basic.IsLogin(getActivity()))
		{
			mLoginImageView.setVisibility(View.GONE);
			// The person is looking at the list now, so the tab's badge goes.
			MainFragmentTabActivity.message(false);
			// The first logged-in resume always loads page 1. Later resumes reload only when
			// MyApplication.isRefreshMessage is set, and the flag is reset so that it triggers one
			// reload.
			if (isFirst)
			{
				isFirst = false;
				pageIndex = 1;
				get_push_list();
			}
			else
			{
				if (MyApplication.isRefreshMessage)
				{
					MyApplication.isRefreshMessage = false;
					pageIndex = 1;
					get_push_list();
				}
			}
		}
		else
		{
			// Logged out, the old rows are removed and the login image is shown instead.
			mListLinearLayout.removeAllViews();
			mLoginImageView.setVisibility(View.VISIBLE);
		}
		super.onResume();  
    } 
    private void initCustomNavigation()
	{
		mCustomNavigation = new CustomNavigation(view.findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setCustomNavTitleTextView("消息", -1, 16.0F);
	}
    
	private void get_push_list() {    	
		// A call made while a fetch is pending does nothing, so a page change made meanwhile is
		// not fetched.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "加载中...");
			thread = new Thread(new Runnable()
			{
				@Override
				public void run() {
					try {  
						list = DataBase.get_push_list(userId, token, pageIndex, pageSize); 
						System.out.println("-----------------------list.size()"+list.size());
						// A short page ends paging: with pageSize 10, 7 rows turn load-more off
						// and 10 rows leave it on.
						if(list.size() < pageSize)
						{
							mRefreshScrollView.setLoadMore(false);
						}
						else
						{
							mRefreshScrollView.setLoadMore(true);
						}
	    			} catch (Exception e) {
	    			// Any exception, including list.size() on a null result, leaves list null,
	    			// which the handler reports as a load failure.
	    			Log.i("mlog", "异常信息:" + e.getMessage());
	    			list = null;
	    			}
	    			// Sent in both outcomes, so the prompt is always closed and thread always
	    			// freed.
	    			mHandler.sendEmptyMessage(0);		
				}				
			});
			 if (!thread.isAlive())
			 {				  
			  thread.start();
			 }
		}
	}
    /**
     * Called from the handler on the main thread with list holding one page. Page 1 clears the old
     * rows and shows the empty image only when the page has no items; later pages are appended
     * below the existing rows.
     */
    public void Result() {  	
    	if(pageIndex == 1)
    	{
    		mListLinearLayout.removeAllViews();
    		if (list.size() > 0)
    		{
    			mDefault_image.setVisibility(View.GONE);
    		}
    		else
    		{
    			mDefault_image.setVisibility(View.VISIBLE);
    		}
    	}
 		if (list.size() > 0) {
 			LayoutInflater inflater = LayoutInflater.from(getActivity()); 
 			for (int i = 0; i < list.size(); i ++) {
 				
 				View m_view = inflater.inflate(R.layout.item_message, null);
 				ImageView mMessage_type_image = (ImageView) m_view.findViewById(R.id.mMessage_type_image);
 				TextView mMessage_type_text = (TextView) m_view.findViewById(R.id.mMessage_type_text);
 				TextView mMessage_time_text = (TextView) m_view.findViewById(R.id.mMessage_time_text);
 				TextView mMessage_body_text = (TextView) m_view.findViewById(R.id.mMessage_body_text);
 				
 				MessageModel model = list.get(i);
 				final int MsgType = model.getMsgType();
 				// Each known type sets an icon and a label; any other value keeps the item
 				// layout's defaults.
 				switch (MsgType) {
				case 1://1：咨询消息
					mMessage_type_image.setImageResource(R.drawable.zixun);
					mMessage_type_text.setText("咨询消息");
					break;
				case 2://2：询价消息
					mMessage_type_image.setImageResource(R.drawable.xunjia);
					mMessage_type_text.setText("询价消息");
					break;
				case 3://3：订单消息
					mMessage_type_image.setImageResource(R.drawable.msg_order);
					mMessage_type_text.setText("订单消息");
					break;
				case 4://4：配件消息
					mMessage_type_image.setImageResource(R.drawable.msg_parts);
					mMessage_type_text.setText("配件消息");
					break;
				case 5://5：救援消息
					mMessage_type_image.setImageResource(R.drawable.rescue);
					mMessage_type_text.setText("救援消息");
					break;
				}
 				mMessage_time_text.setText(model.getCreateTime());
 				mMessage_body_text.setText(model.getBody());
 				mListLinearLayout.addView(m_view);
 				// MsgType is captured per row, so every row opens the screen for its own type;
 				// types 3 and 4 share the order list.
 				m_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						if (MsgType == 1)
						{
							intent.setClass(getActivity(), MyQuestionActivity.class);
						}
						else if (MsgType == 2)
						{
							intent.setClass(getActivity(), MyConsultationActivity.class);
						}
						else if (MsgType == 3 || MsgType == 4)
						{
							intent.setClass(getActivity(), MyOrderActivity.class);
						}
						else if (MsgType == 5)
						{
							intent.setClass(getActivity(), Rescue.class);
						}
						startActivity(intent);
					}
				});
 			}
 		}
 		// The rows now live in mListLinearLayout, so the page data is emptied until the next fetch
 		// refills it.
 		list.clear();
    }
    private boolean isFirst = true;
    /**
     * Runs from the handler once the fetch has posted its result, and from onDestroy; nulling
     * thread re-enables fetching.
     */
    private void stopThread()
	{
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	@Override
	public void onDestroy() {
		stopThread();
		super.onDestroy();
	}
	@Override
	public void onRefresh(
			PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Pull-down turns load-more back on before reloading page 1; refreshFinish is called at
		// once rather than when the data arrives.
		mRefreshScrollView.setLoadMore(true);
		pageIndex = 1;
		get_push_list();
		pullToRefreshLayout.refreshFinish(0);
	}
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// The page is advanced only when no fetch is running, so pulling up repeatedly during a
		// load does not skip pages; loadmoreFinish is called either way.
		if (thread == null)
		{
			pageIndex ++;
			get_push_list();
		}
		pullToRefreshLayout.loadmoreFinish(0);
	}
}
