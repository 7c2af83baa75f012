/*
 * Shows one news article and lets the user like or unlike it. The "title" and "id" extras set the
 * title bar text and pick the article. loadData fetches the detail on a worker thread and posts it
 * as message 0; a tap on the praise row sends praise type "1" or "0" through loadParise, posted as
 * message 1. MyHandler clears the thread, closes the prompt and parses the reply as JSON; it then
 * fills the content and counts, or reloads the detail after a praise reply. The shared thread
 * field lets only one request run at a time.
 */
package com.quaranix.android.car.maintain.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/*新闻*/
public class NewsInfoActivity  extends BasicActivity implements CustomNavigation.ICustomNavigation ,View.OnClickListener{

	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private Thread thread;
	private String title="";
	private String id="";
	private MyHandler mHandler=new MyHandler(this);
	private LinearLayout mNews_info_praise;
	private String praiseType="";
	/**
	 * These fields point at the views of this instance. brandData writes through them.
	 */
	private TextView mGoodCountTextView;
	private TextView mClickCountTextView;
	private TextView mtext_news_info;
	/**
	 * This flag toggles on every tap that sends a request; taps while a request is running are ignored. The
	 * first tap sends praiseType "1", the next "0". It resets whenever the activity is recreated.
	 */
	private boolean liked=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(1);
		 super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_news_info);
		this.initview();
		// Extras are read after initview but before loadData and initCustomNavigation, which use
		// id and title. Without extras, both stay "" and the title bar is blank.
		Bundle bundle   =   getIntent().getExtras();
		 if   (bundle   !=   null)   {
		     title=   bundle.getString("title");
		     id=   bundle.getString("id");
		 }	
		this.loadData();
		 this.initCustomNavigation();
	}
	private void initview()
	{
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mNews_info_praise = (LinearLayout) findViewById(R.id.mNews_info_praise);
		mNews_info_praise.setOnClickListener(this);
		
		mGoodCountTextView=(TextView) findViewById(R.id.mGoodCountTextView);
		mClickCountTextView=(TextView) findViewById(R.id.mClickCountTextView);
		mtext_news_info=(TextView) findViewById(R.id.mtext_news_info);
		
	
	}
	/**
	 * 这里是网络请求
	 */
	private void loadData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Stays "" if the request throws; JSONObject rejects "", so the handler shows
					// the 加载失败 toast.
					String result = "";
					try {
						result = DataBase.NewDetial(id);
					} catch (Exception e) {
						Log.i("mlog", "捕获异常："+e.getMessage());
					}					
					Message message=new Message();
					message.what=0;
					message.obj=result;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	/**
	 * 提交点赞后重新加载详情
	 */
	private void loadParise() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						result = DataBase.praise(id,praiseType);
					} catch (Exception e) {
						Log.i("mlog", "捕获异常："+e.getMessage());
					}					
					Message message=new Message();
					// The praise reply goes to the same handler, told apart by what = 1.
					message.what=1;
					message.obj=result;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	private void brandData(String  Content){		
		mtext_news_info.setText(Content);
	}
	
	
	/**
	 * Clearing the field re-enables the praise row and lets loadData start the reload in handler
	 * case 1.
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
		// Removes any reply still queued, so handleMessage does not run after destroy.
		this.mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	static class MyHandler extends Handler {
		WeakReference<NewsInfoActivity> mActivity; 
	    public MyHandler(NewsInfoActivity activity) {
	    	mActivity = new WeakReference<NewsInfoActivity>(activity); 
		} 
	    @Override 
	    public   void  handleMessage(Message  msg) { 
	        NewsInfoActivity theActivity = mActivity.get();
	        if (theActivity == null) {
	        	return;
	        }
	        // stopThread runs before the switch, so case 1 finds thread null and loadData is able
	        // to start.
	        theActivity.stopThread();
	        theActivity.mPromptMessage.CloseLoadingRelativeLayout(); 	        
	        String json=msg.obj.toString();	
	        try {
				JSONObject jsonObject=new JSONObject(json);
				// Only the detail reply (what 0) changes the screen. The praise reply (what 1)
				// reloads the detail, which carries the new like count.
				switch (msg.what) {
				case 0:
					// Each element of new_detail overwrites the three views, so the last element
					// wins. A missing key throws and shows the toast.
					JSONArray jsonArray = jsonObject.getJSONArray("new_detail");							
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);							
						String Content = jsonData.getString("Content");
						theActivity.brandData(Content);
						theActivity.mGoodCountTextView.setText(jsonData.getString("PraiseNum"));
						theActivity.mClickCountTextView.setText(jsonData.getString("ClickNum"));
					}
					
					break;
				case 1:
					// The praise reply's fields are never read; any valid JSON object leads to
					// this reload.
					theActivity.loadData();
					break;
				default:
					break;
				}
			} catch (Exception e) {				
				e.printStackTrace();
				Toast.makeText(theActivity, "加载失败", Toast.LENGTH_SHORT).show();
			}
	        super.handleMessage(msg); 
	    }
	}
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(this.findViewById(R.id.mCustomNavigation));
		// The back arrow calls mLeftImageViewClick, which finishes the activity.
		mCustomNavigation.setLeftImageView(R.drawable.back,0);
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setCustomNavTitleTextView(title,Color.WHITE,16);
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mNews_info_praise://添加点赞			
			if (thread != null) {
				break;
			}
			if (!liked) {
				liked=true;
				praiseType="1";
			}else {
				liked=false;
				praiseType="0";
			}			
			loadParise();  
			break;
		default:
			break;
		}
	}
}
