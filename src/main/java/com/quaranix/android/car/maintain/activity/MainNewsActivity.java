/*
 * Shows a news page inside a fragment. It has a row of type tabs, a list of news items that grows
 * page by page, and a pull-to-refresh container. loadData fetches JSON on a background thread and
 * posts it to MyHandler, tagged with a sequence number. MyHandler parses the types and items and
 * rebuilds the views. Tapping a tab, pulling to refresh and loading more each change pageIndex or
 * newsType and then call loadData. thread doubles as a busy flag, so a new request starts only
 * once stopThread has cleared it. Tapping an item opens NewsInfoActivity with its id and title.
 */
package com.quaranix.android.car.maintain.activity;

import android.content.Context;
import android.content.Intent;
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

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.helper.DensityUtils;
import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainNewsActivity extends Fragment implements CustomNavigation.ICustomNavigation,MyBaseAdapter.IConvertView,PullToRefreshRelativeLayout.OnRefreshListener{
	private Context context;
	private View view;
	private CustomNavigation mCustomNavigation;
	private ImageView mSlideDefault;
	private ImageView mDefault_image;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mNewsTypeLinearLayout;
	private View mLineView;
	private LinearLayout mListItemLinearLayout;
	
	private PromptMessage mPromptMessage;
	/**
	 * Non-null while a request is outstanding; loadData starts nothing while it is set, and
	 * MyHandler (through stopThread) or stopThread itself sets it back to null.
	 */
	private Thread thread;
	/**
	 * Raised by every loadData that starts a thread; each response carries the value its request
	 * was given, and only a response matching the current value is applied.
	 */
	private int loadSeq=0;
	/**
	 * True until the first response is applied, and the type tab row is built only while it is
	 * true. onRefresh also clears it, so a refresh never rebuilds the tabs.
	 */
	private boolean flag=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept across calls, so setup and the first load happen once per
		// fragment instance.
		if (view==null) {
			view=inflater.inflate(R.layout.activity_main_news, container, false);
			context=getActivity();
			initCustomNavigation();
			initView();
		}
		// A View can have only one parent; detaching the cached view from its old container keeps
		// the framework from throwing IllegalStateException when it adds the view to the new one.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	
	private void initView(){
		 mSlideDefault=(ImageView) view.findViewById(R.id.mSlideDefault);
		DensityUtils.SetViewHight(mSlideDefault, getActivity().getWindowManager(), 2.0);
		 mDefault_image=(ImageView) view.findViewById(R.id.mDefault_image);
		mPromptMessage=new PromptMessage(view.findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout=(PullToRefreshRelativeLayout) view.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		 mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.mRefreshScrollView);
		 mNewsTypeLinearLayout=(LinearLayout) view.findViewById(R.id.mNewsTypeLinearLayout);
		 mLineView=(View)view.findViewById(R.id.mLineView);
		 mListItemLinearLayout=(LinearLayout) view.findViewById(R.id.mListItemLinearLayout);
		// Runs last because loadData shows the loading prompt through mPromptMessage, and the
		// response handler writes into the layouts found above.
		loadData();
	}
	

	
	private void initCustomNavigation(){
		mCustomNavigation=new CustomNavigation(view.findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setCustomNavTitleTextView(getString(R.string.main_broadcast), -1, 16);
	}
	

	/**
	 * Zero-based page sent with each request; 0 means the list is rebuilt from scratch, and higher
	 * values append below what is shown.
	 */
	private int pageIndex=0;
	private int pageSize=10;
	/**
	 * Type id sent with each request; empty until a tab is tapped, and the "全部" tab sets it to
	 * "0".
	 */
	private String newsType="";
	private int index = 0;
	/**
	 * Created with the fragment, so it is bound to the Looper of the thread that constructs it and
	 * runs handleMessage there, which is where the views are touched.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Holds the fragment weakly so a pending message does not keep a destroyed fragment reachable.
	 */
	static class MyHandler extends Handler {
		WeakReference<MainNewsActivity> mActivity;

		public MyHandler(MainNewsActivity activity) {
			mActivity = new WeakReference<MainNewsActivity>(activity);
		}
		public void handleMessage(Message msg){
			MainNewsActivity activity = mActivity.get();
			// A destroyed fragment, or a response to a superseded request, is dropped.
			if (activity == null || msg.arg1 != activity.loadSeq) {
				return;
			}
			// Clearing thread here lets the next tab tap, refresh or load-more start a request.
			activity.stopThread();
			activity.mPromptMessage.CloseLoadingRelativeLayout();//关闭加载对话框
			// A failed fetch posts an empty string, which makes the JSONObject constructor throw
			// and lands in the catch below.
			String json=msg.obj.toString();
			try {
				JSONObject jsonObject = new JSONObject(json);
				switch (msg.what) {
				case 0://新闻类型和新闻列表
					if (activity.flag) {
						activity.getNewsType(jsonObject);
					}
					// news_list holds only the page just received; earlier pages stay on screen as
					// views because seetingsNews clears the layout only when pageIndex is 0.
					activity.news_list.clear();
					activity.getNewsList(jsonObject);
					activity.flag=false;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed page is not counted, so the next load-more requests it again.
				if (activity.pageIndex>0) {
					activity.pageIndex--;
				}
			}
			super.handleMessage(msg);
		}
	}
	
	private void loadData(){
		if (thread==null) {
			// Captured by the runnable so the response can be matched against loadSeq even after
			// later requests have raised it.
			final int seq=++loadSeq;
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Stays empty if getNewsJson throws, so a message is still posted and the
					// loading prompt still closes.
					String result="";
					try {
						// Reads newsType and pageIndex when the thread runs, not when loadData was
						// called.
						result=DataBase.getNewsJson(newsType,pageIndex,pageSize);
					} catch (Exception e) {
						Log.i("mlog", "捕获异常："+e.getMessage());
					}
					  Message message = new Message();
						message.what = 0;
						message.obj = result;
						message.arg1 = seq;
						mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
		
		
	}
	
	private ArrayList<ListItemModel> banner_list=new ArrayList<ListItemModel>();
	/**
	 * Reads the news_focus_list array into banner_list and then redraws the type tabs; parsing
	 * stops at the first item missing a field, keeping the items already added.
	 */
	private void getBannerNews(JSONObject jsonObject){
		try {
			if (jsonObject != null) {
				JSONArray jsonArray=new JSONArray(jsonObject.getString("news_focus_list"));
				if (jsonArray!=null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json=jsonArray.getJSONObject(i);
						ListItemModel model=new ListItemModel();
						model.setId(json.getString("ID"));
						model.setName(json.getString("TypeName"));
						model.setImgUrl(json.getString("Pic"));
						banner_list.add(model);
					} 
					settingsNewsType();
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ArrayList<ListItemModel> news_type_list=new ArrayList<ListItemModel>();
	/**
	 * Adds a "全部" entry with id "0" first, then each entry of news_type. The list is not cleared
	 * beforehand, so entries from a second call follow the existing ones.
	 */
	private void getNewsType(JSONObject jsonObject){
		try {
			if (jsonObject != null) {
				JSONArray jsonArray=new JSONArray(jsonObject.getString("news_type"));
				if (jsonArray!=null) {
					
					ListItemModel _model=new ListItemModel();
					_model.setId("0");
					_model.setName("全部");
					news_type_list.add(_model);
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json=jsonArray.getJSONObject(i);
						ListItemModel model=new ListItemModel();
						model.setId(json.getString("ID"));
						model.setName(json.getString("TypeName"));
						news_type_list.add(model);
					} 
					settingsNewsType();
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Each tab is as wide as the screen divided by the number of types; a 1080-pixel screen with
	 * four tabs gives 270 pixels each.
	 */
	private void settingsNewsType(){
		try {
			mNewsTypeLinearLayout.removeAllViews();
			LayoutInflater mInflater = LayoutInflater.from(context);
			for (int i = 0; i < news_type_list.size(); i++) {
				View mItemView=mInflater.inflate(R.layout.item_news_type, new LinearLayout(context), false);
				final ListItemModel model=news_type_list.get(i);
				final TextView mNewsTextView=(TextView)mItemView.findViewById(R.id.mNewsTextView);
				// The tag stores the tab's position, which is read back on click to place the
				// underline.
				mNewsTextView.setTag(i);
				mNewsTextView.setText(model.getName());
				final int width=AndroidCommonHelper.getScreenWidthPixels(getActivity())/news_type_list.size();
				mNewsTextView.setWidth(width);
				// Resets the underline to the first tab's position with the shared width; every
				// pass sets the same value.
				mLineView.setLayoutParams(new LinearLayout.LayoutParams(width,2));
				mNewsTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int index=Integer.parseInt(mNewsTextView.getTag().toString());
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,2);
						// With the example above, tapping the tab tagged 2 shifts the underline
						// right by 540 pixels.
						params.setMargins(width*index, 0, 0, 0);
						mLineView.setLayoutParams(params);
						newsType=model.getId();
						mListItemLinearLayout.removeAllViews();
						// Returns to the first page of the chosen type. stopThread must run before
						// loadData, since loadData ignores the call while an earlier request is
						// still held in thread.
						pageIndex=0;
						stopThread();
						loadData();
					}
				});
				mNewsTypeLinearLayout.addView(mItemView);
			}

		} catch (Exception e) {
			Log.i("mlog", "settingsNewsType异常："+e.getMessage());
		}

	}

	private ArrayList<ListItemModel> news_list=new ArrayList<ListItemModel>();
	/**
	 * Adds every entry of the news_list array; a missing field in any item throws and skips both
	 * the load-more update and the redraw.
	 */
	private void getNewsList(JSONObject jsonObject){
		try {
			if (jsonObject != null) {
				JSONArray jsonArray=new JSONArray(jsonObject.getString("news_list"));
				if (jsonArray!=null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json=jsonArray.getJSONObject(i);
						ListItemModel model=new ListItemModel();
						model.setId(json.getString("ID"));
						model.setTitle(json.getString("NewsTitle"));
						model.setCreatedt(json.getString("CreateTime"));
						model.setName(json.getString("TypeName"));
						model.setImgUrl(json.getString("Pic"));
						model.setRemark(json.getString("Abstract"));
						news_list.add(model);
					} 
				}

				// A page shorter than pageSize is treated as the last one, and load-more is turned
				// off; a full page turns it back on.
				mRefreshScrollView.setLoadMore(news_list.size()>=pageSize);
				seetingsNews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws news_list as item rows below those already shown, after clearing them on the first
	 * page. The empty-state image appears only when the first page has no items.
	 */
	private void seetingsNews(){
		try {
			if (pageIndex==0) {
				mListItemLinearLayout.removeAllViews();
			}
			if (pageIndex==0&&(news_list==null||news_list.size()==0)) {
				mDefault_image.setVisibility(View.VISIBLE);
			}else{
				mDefault_image.setVisibility(View.GONE);
			}
			LayoutInflater mInflater = LayoutInflater.from(context);
			for (int i = 0; i < news_list.size(); i++) {
				View mItemView=mInflater.inflate(R.layout.item_news, new LinearLayout(context), false);
				final ListItemModel model=news_list.get(i);
				TextView mTitleTextView=(TextView)mItemView.findViewById(R.id.mTitleTextView);
				mTitleTextView.setText(model.getTitle());
				TextView mTypeNameTextView=(TextView)mItemView.findViewById(R.id.mTypeNameTextView);
				mTypeNameTextView.setText(model.getName());
				TextView mCreateTimeTextView=(TextView)mItemView.findViewById(R.id.mCreateTimeTextView);
				// Shows the first ten characters of CreateTime. A shorter value throws; the catch
				// logs it, and the remaining items on this page are not drawn.
				mCreateTimeTextView.setText(model.getCreatedt().substring(0,10));
				TextView mRemarkTextView=(TextView)mItemView.findViewById(R.id.mRemarkTextView);
				mRemarkTextView.setText(model.getRemark());
				TextView mTOTAL_COUNTTextView=(TextView)mItemView.findViewById(R.id.mTOTAL_COUNTTextView);
				mTOTAL_COUNTTextView.setText(model.getCount());
				mItemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putString("id", model.getId());
						bundle.putString("title", model.getTitle());
						intent.putExtras(bundle);
						intent.setClass(getActivity(),NewsInfoActivity.class);
						startActivity(intent);
						// Swaps in the slide animations for the transition just started, so it has
						// to follow startActivity.
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				mListItemLinearLayout.addView(mItemView);
			}

		} catch (Exception e) {
			Log.i("mlog", "seetingsNews异常："+e.getMessage());
		}

	}
	
	/**
	 * If the old thread still posts a response, the loadSeq check in MyHandler drops it once the
	 * next loadData has raised the sequence.
	 */
	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	
	
	@Override
	public void onDestroy() {
		// Releases any running request thread before the fragment goes away.
		stopThread();
		super.onDestroy();
	}
	
	
	@Override
	public void ConvertView(int position, View mItemView,
			ListItemModel itemModel) {
		
	}
	
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Sets the page to 0 and restarts the load; the layout is told the refresh is finished at
		// once, before the response arrives.
		pageIndex = 0;
		flag=false;
		stopThread();
		loadData();
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Each load-more requests the next page index, unless a load is still pending.
		if (thread==null) {
			++pageIndex;
			loadData();
		}
		// The footer is released right away, whether or not a request was started.
		pullToRefreshLayout.loadmoreFinish(0);
	}
	
	@Override
	public void mLeftImageViewClick() {
		
	}

	@Override
	public void mRightImageViewClick() {
		
	}

	@Override
	public void mRightTextView() {
		
	}
	

	
}
