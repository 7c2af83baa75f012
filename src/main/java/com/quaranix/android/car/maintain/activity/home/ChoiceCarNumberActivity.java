/*
 * Shows the signed-in user's cars as tappable plate numbers and returns the chosen one to the
 * calling screen. onCreate builds the navigation bar. init then reads the preselected id and
 * result code from the intent, wires the pull-to-refresh views and calls initLoadData. That method
 * queries on a worker thread and posts message 0 to MyHandler. On the main thread, MyHandler
 * closes the loading prompt, clears the thread field and rebuilds the rows through BindCarList. A
 * tap returns plate, id, model and VIN, using the incoming state as result code, then finishes.
 */
package com.quaranix.android.car.maintain.activity.home;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.activity.user.AddCarActivity;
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
 * 选择车牌号
 */
public class ChoiceCarNumberActivity extends BasicActivity implements CustomNavigation.ICustomNavigation,
		PullToRefreshRelativeLayout.OnRefreshListener, MyBaseAdapter.IConvertView {
	
	private Context context;
	
	/**自定义导航*/
	private CustomNavigation mCustomNavigation;
	
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mListLinearLayout;

	/**
	 * Non-null only while a load is pending: initLoadData starts nothing while it is set, and
	 * MyHandler clears it through stopThread once the worker reports back.
	 */
	private Thread thread;
	/**
	 * Replaced wholesale by the worker thread's query result and read on the main thread by
	 * BindCarList; if the query throws, the previous contents remain and get rebound.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	/**
	 * Created during construction on the main thread, so its messages run there, where touching
	 * views is allowed.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	/**
	 * Id of the row to pre-mark; stays empty without extras, and Bundle.getString yields null when
	 * the "id" key is missing, so then no row is marked.
	 */
	private String id = "";
	private String name = "";
	/**
	 * Echoed back as the result code, so a caller that passed state 3 gets resultCode 3;
	 * Bundle.getInt gives 0 when the key is absent.
	 */
	private int state = 0;
	
	/**当前Activity渲染运行 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_car_number);
		initCustomNavigation();
		init();
	}
	
	/**Activity初始化*/
	private void init() {
		context = this;
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null) {
			id=bundle.getString("id");
			state=bundle.getInt("state");
		}
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		// Pull-up loading is switched off, matching the empty onLoadMore.
		mRefreshScrollView.setLoadMore(false);
		mListLinearLayout = (LinearLayout)findViewById(R.id.mListLinearLayout);
		
		initLoadData();
	}
	
	/**加载数据*/
	private void initLoadData() {
		// Blocks overlapping loads; a refresh pulled while a query is running is ignored.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				public void run() {
					try {
						// Runs off the main thread; UserId and token are inherited from
						// BasicActivity.
						list = DataBase.SearchUserCarList(UserId, token);
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:"+e.getMessage());
					}
					// Sent after failures too, so the loading prompt always gets closed.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/**绑定用户车牌号*/
	private void BindCarList() {
		// Clears old rows first so a refresh does not append duplicates.
		mListLinearLayout.removeAllViews();
		LayoutInflater inflater=LayoutInflater.from(context);
		for (int i=0;i<list.size();i++) {
			final ListItemModel model=list.get(i);
			// A throwaway parent with attachToRoot false lets the row's layout params resolve
			// without attaching it; addView below does the attaching.
			View view=inflater.inflate(R.layout.item_car_version,new LinearLayout(context),false);
			TextView textView=(TextView)view.findViewById(R.id.mNameTextView);
			textView.setText(model.getCardId());
			
			final ImageView mImageView=(ImageView)view.findViewById(R.id.mImageView);
			// Marks the row whose id matches the one passed in, showing the current choice.
			if (model.getId().equals(id)) {
				mImageView.setVisibility(View.VISIBLE);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hides every row's mark before showing the tapped one, so at most one row
					// looks selected.
					for (int j=0;j<mListLinearLayout.getChildCount();j++) {
						ImageView imageView=(ImageView)mListLinearLayout.getChildAt(j).findViewById(R.id.mImageView);
						imageView.setVisibility(View.GONE);
					}
					mImageView.setVisibility(View.VISIBLE);
					name=model.getCardId();
					Intent intent=new Intent();
					intent.putExtra("value", name);
					intent.putExtra("id", model.getId());
					intent.putExtra("CarModel", model.getName());
					intent.putExtra("CarVin", model.getCarVin());
					// The caller receives the state extra as resultCode, with plate, id, model and
					// VIN as extras.
					setResult(state, intent);
					finish();
				}
			});
			
			mListLinearLayout.addView(view);
		}
	}
	
	/**结束线程*/
	private void stopThread() {
		// Clearing the field lets the next initLoadData start a fresh worker.
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	
	/**当前Activity销毁*/
	@Override
	protected void onDestroy() {
		stopThread();
		// Drops queued messages so none reach a destroyed activity's views.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**自定义导航栏-初始化*/
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("车牌号", Color.WHITE, 16.0F);
		mCustomNavigation.setRightTextView("添加车辆", Color.WHITE, 14.0F, 0);
	}
	
	/**定义:Handler*/
	static class MyHandler extends Handler {
		/**
		 * Weak, so a message still queued after the screen closes does not keep the activity in
		 * memory.
		 */
		WeakReference<ChoiceCarNumberActivity> mActivity;
		public MyHandler(ChoiceCarNumberActivity activity) {
			mActivity = new WeakReference<ChoiceCarNumberActivity>(activity);
		}
		public void handleMessage(Message msg) {
			ChoiceCarNumberActivity activity = mActivity.get();
			// The activity was collected; nothing is left to update.
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0://加载数据
				try {
					// Rows are rebuilt only when the shared Basic.msg is an empty string; an
					// exception while binding is printed and may leave the rows partly built.
					if (Basic.msg.equals("")) {
						activity.BindCarList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	////////////////////////////-------接口事件操作---开始--------///////////////////////////////
	
	@Override
	public void ConvertView(int position, View convertView,ListItemModel itemModel) {
	}
	
	/**下拉刷新*/
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		initLoadData();
		// Ends the pull gesture at once, without waiting for the query to finish.
		pullToRefreshLayout.refreshFinish(0);
	}
	
	/**上拉加载*/
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
	}
	
	/**左导航返回上一个Activity*/
	@Override
	public void mLeftImageViewClick() {
		finish();
	}
	
	/**右导航不触发事件*/
	@Override
	public void mRightImageViewClick() {
	}
	
	/**右导航文字*/
	@Override
	public void mRightTextView() {
		// Opens the add-car screen with a slide-in animation; this list is reloaded here only by
		// pull-to-refresh.
		startActivity(new Intent().setClass(ChoiceCarNumberActivity.this, AddCarActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	////////////////////////////-------接口事件操作---结束--------///////////////////////////////
}
