/*
 * Shows the user's submitted forms as a paged list of rows. A worker thread fetches the rows and
 * MyHandler binds them on the UI thread. initLoadData runs DataBase.Searchapplyform_list with the
 * current pageIndex and pageSize and posts message 0, which clears the thread and calls
 * BindCarList to inflate one row per item. The paging callbacks, row clicks and the handler all
 * share pageIndex, pageSize, isRefrashflag and number. A row click saves the paging state and
 * narrows the next query to that single row, so onResume can redraw it in place. Long-pressing a
 * row that has an inquiry mark opens a confirm dialog, and its delete runs on another thread and
 * reports back as message 1.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.app.AlertDialog;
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
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are built by hand in BindCarList, so the adapter callback ConvertView has no body.
 */
public class MyQuestionActivity extends BasicActivity implements
		CustomNavigation.ICustomNavigation, PullToRefreshRelativeLayout.OnRefreshListener,// 刷新组建
		MyBaseAdapter.IConvertView {

	private Context context;
	private CustomNavigation mCustomNavigation;// 导航菜单
	private LinearLayout mListLinearLayout;
	private ImageView mDefault_image;// 无数据时的默认图片

	private PromptMessage mPromptMessage;
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	/**
	 * Non-null while a load or delete runs; initLoadData, onLoadMore and del start nothing while
	 * it is set, and the handler clears it through stopThread when a result arrives.
	 */
	private Thread thread;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs where
	 * views may be touched.
	 */
	private MyHandler mHandler = new MyHandler(this);

	private PullToRefreshRelativeLayout mRefreshRelativeLayout;// 刷新主要布局
	private PullToRefreshScrollView mRefreshScrollView;

	private boolean First = true;

	/**
	 * Zero-based page sent to the query; BindCarList treats 0 as a fresh first page.
	 */
	private int pageIndex = 0;// 开始页
	private int currentPage = 0;
	private int pageSize = 10;// 每页显示多少数据
	private String formType = "";// 表单类型筛选
	private String msgType = "";
	private String del_formid = "";
	/**
	 * While true, pageIndex and pageSize are borrowed to fetch only the clicked row, and
	 * pageIndex01 and pageSize01 hold the values to restore.
	 */
	private boolean isRefrashflag = false;// 是否只刷新单个条目
	/**
	 * One-based position of the clicked row in mListLinearLayout, read from its view tag.
	 */
	private int number = 0;// 待刷新条目的位置
	private int pageIndex01 = 1;//页数保存
	private int pageSize01 = 10;
	
	private AlertDialog dialog;
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		initCustomNavigation();
		init();
		initLoadData();
	}

	private void init() {
		context = this;
		mDefault_image = (ImageView) findViewById(R.id.mDefault_image);

		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);

		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
		
	}

	private void initLoadData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						
						// Replaces list with just this page; BindCarList appends these rows to
						// those already shown rather than merging lists.
						list = DataBase.Searchapplyform_list(UserId, token,
								formType, "1", pageIndex, pageSize);
						// A short page means the end was reached, so pull-up loading is switched
						// off; e.g. 7 rows with pageSize 10 disables it, 10 rows keeps it on.
						if (list.size() < pageSize) {
							mRefreshScrollView.setLoadMore(false);
						} else {
							mRefreshScrollView.setLoadMore(true);
						}
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					// Sent even after an exception so the handler still closes the loading prompt;
					// list then keeps its previous contents.
					mHandler.sendEmptyMessage(0);
				}
			});

			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	

	@Override
	protected void onResume() {
		// Reloads only on return after a row click, when paging is set to one row, so only that
		// row is fetched.
		if (isRefrashflag) {
			initLoadData();// 重新加载
		}
		System.out.println("---------------------First=" + First);
		super.onResume();
	}

	@Override
	protected void onRestart() {
		System.out.println("---------------------onRestart=");
		super.onRestart();
	}

	

	// 绑定列表数据
	private void BindCarList() {
		// Only a full first-page load clears the rows; later pages append, and a single-row
		// refresh replaces one row in place.
		if(pageIndex == 0&&!isRefrashflag){
			mListLinearLayout.removeAllViews();
		}
		
		// The empty-state image shows only when the first page comes back empty; 0 and 8 are
		// View.VISIBLE and View.GONE.
		if (pageIndex == 0 && (list == null || list.size() == 0)) {
			mDefault_image.setVisibility(0);
		} else {
			mDefault_image.setVisibility(8);
		}
		

		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			final ListItemModel model = list.get(i);
			String str = "";

			// 配置itemview
			final View view = inflater.inflate(R.layout.item_order_list, null);
			// 记录条目位置
			if(isRefrashflag){// 刷新单个条目时沿用原位置
				view.setTag(number);
			}else if (pageIndex == 0) {
				view.setTag(i + 1);
			} else {
				// Tags hold the row's one-based position in the whole list; on a later page the
				// third item of page 2 gets 2 * 10 + 2 + 1 = 23.
				view.setTag(pageIndex * 10 + i + 1);
			}
			
			TextView mMsgTypeTextView = (TextView) view
					.findViewById(R.id.mMsgTypeTextView);

			ImageView mItem_hongdian = (ImageView) view
					.findViewById(R.id.mItem_hongdian);
			ImageView mItem_order_list = (ImageView) view
					.findViewById(R.id.mItem_order_list);

			// Form type picks the label prefix and icon; a type outside "1" to "6" leaves str
			// empty and the layout's icon.
			if (model.getFormType().equals("1")) {
				str = "车损状态";
				mItem_order_list.setImageResource(R.drawable.my_shiguweixiu);
			} else if (model.getFormType().equals("2")) {
				str = "大修项目";
				mItem_order_list.setImageResource(R.drawable.my_shendudaxiu);
			} else if (model.getFormType().equals("3")) {
				str = "急救种类";
				mItem_order_list.setImageResource(R.drawable.my_jinjijiuyuan);
			} else if (model.getFormType().equals("4")) {
				str = "询价项目";
				mItem_order_list
						.setImageResource(R.drawable.my_zhuanghuanggaizhuang);
			} else if (model.getFormType().equals("5")) {
				str = "养护选项";
				mItem_order_list.setImageResource(R.drawable.my_changguiyanghu);
			} else if (model.getFormType().equals("6")) { // 6 为咨询明细,跳转至咨询详细
				str = "主要故障";
				mItem_order_list.setImageResource(R.drawable.my_guzhangweixiu);
			}
			
			//根据消息类型来选择显示
			if (model.getNoreadNum().equals("0")
					&& model.getReadNum().equals("0")) {// 无回复
				mMsgTypeTextView.setText("无回复");
			} else if ((Integer.parseInt(model.getNoreadNum())) >= 1) { // 有消息
				mMsgTypeTextView.setText("请查看");
			} else if ((Integer.parseInt(model.getReadNum())) >= 1
					&& model.getNoreadNum().equals("0")) { // 已查看&&无消息（恢复前）
				mMsgTypeTextView.setText("立即询价");
			}
			// A non-empty isXJ other than the text "null" overrides whichever status was chosen
			// above.
			if (!model.getIsXJ().equals("") && !model.getIsXJ().equals("null")) {// 已询价时显示已询价
				mMsgTypeTextView.setText("已询价");
			}
			if((Integer.parseInt(model.getNoreadNum())) >= 1){
				mItem_hongdian.setVisibility(View.VISIBLE);//显示红点
			}else{
				mItem_hongdian.setVisibility(View.INVISIBLE);
			}
			
			TextView mCarNumTextView = (TextView) view
					.findViewById(R.id.mCarNumTextView);
			mCarNumTextView.setText("车牌号码:" + model.getCardId());

			TextView mNameTextView = (TextView) view
					.findViewById(R.id.mNameTextView);
			mNameTextView.setText(str + ":" + model.getName());

			TextView mCreateTimeTextView = (TextView) view
					.findViewById(R.id.mCreateTimeTextView);
			mCreateTimeTextView.setText(model.getCreatedt());
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("--------------------------");
					// With pageSize 1 the zero-based pageIndex equals the row's position, so tag
					// 23 gives pageIndex 22 and the reload in onResume fetches only this row.
					number = Integer.parseInt(view.getTag().toString());
					isRefrashflag = true;
					pageIndex01 = pageIndex;
					pageSize01 = pageSize;
					pageIndex = number - 1;
					pageSize = 1;
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("id", Integer.parseInt(model.getFormId()));
					bundle.putString("FormType", model.getFormType());// 传递FormType
					bundle.putString("FormId", model.getFormId());// 传递表单ID
					bundle.putString("NoReanNum", model.getNoreadNum());
					// Type 6 opens the consultation detail screen with the isXJ flag; every other
					// type opens the inquiry detail screen.
					if (model.getFormType().equals("6")) { // 6 为咨询明细,跳转至咨询详细
						First = false;
						bundle.putString("title", "咨询明细");
						bundle.putString("isXJ", model.getIsXJ());// 传递是否询价
						intent.putExtras(bundle);
						intent.setClass(MyQuestionActivity.this,
								MyConsultationInfoActivity.class);
					} else {
						bundle.putString("title", "询价明细");
						intent.putExtras(bundle);
						intent.setClass(MyQuestionActivity.this,
								MyInquiryInfoActivity.class);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					
				}
			});

			if(isRefrashflag){//判断刷新条目
				// number - 1 turns the one-based tag into a child index; the old row is removed
				// and the new one inserted at the same index so the order is kept.
				mListLinearLayout.removeViewAt(number-1);
				mListLinearLayout.addView(view,number-1);
				
				//重置状态
				isRefrashflag = false;
				// Restores the saved paging right after the swap so the next pull-up continues
				// from the page the user had reached.
				pageIndex = pageIndex01;
				pageSize = pageSize01;
				mRefreshScrollView.setLoadMore(true);//刷新后继续加载
			}else{
				mListLinearLayout.addView(view);
			}
			
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!model.getIsXJ().equals("")
							&& !model.getIsXJ().equals("null")) {// 已询价的条目才可删除
						DYdialog(model.getFormId());// 长按删除
						return true;
					}
					// A long press on a row that cannot be deleted is left unconsumed, so the row's
					// click handler can still run on release.
					return false;
				}
			});

		}

	}

	/**
	 * Called by the handler once a result arrives and from onDestroy; setting thread to null is
	 * what reopens the guards in initLoadData, onLoadMore and del.
	 */
	private void stopThread() {
		if (null != thread) {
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

	/******************************** 初始化导航 ******************************************/
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("我的问题", Color.WHITE, 16);
	}

	// 重写左侧图标菜单点击监听
	@Override
	public void mLeftImageViewClick() {
		finish();
	}

	// 重写右侧图标监听
	@Override
	public void mRightImageViewClick() {
	}

	// 重写右侧文字菜单点击监听
	@Override
	public void mRightTextView() {

	}

	@Override
	public void ConvertView(int position, View convertView,
			ListItemModel itemModel) {

	}

	/******************************** 下拉刷新 ******************************************/
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		mRefreshScrollView.setLoadMore(true);
		// Returns to the first page of 10 rows and drops any pending single-row refresh; if a load
		// is already running, initLoadData does nothing.
		pageIndex = 0;
		pageSize = 10;
		isRefrashflag = false;
		initLoadData();
		// Ends the pull gesture at once, before the data arrives.
		pullToRefreshLayout.refreshFinish(0);
	}

	/******************************** 上拉加载更多 ******************************************/
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Advances the page only when no load is running, so a pull-up during a load does not skip
		// a page.
		if (thread == null) {
			pageIndex++;//查询请求增加
			pageSize = 10;//每页10条
			isRefrashflag = false;
			initLoadData();//查询
		}
		pullToRefreshLayout
				.loadmoreFinish(0);
	}

	/**
	 * Holds the activity weakly so a queued message does not keep a finished activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<MyQuestionActivity> mActivity;

		public MyHandler(MyQuestionActivity activity) {
			mActivity = new WeakReference<MyQuestionActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyQuestionActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();// 关闭加载提示
			// Frees the thread guard before binding, so a bind that throws still lets the next
			// load start.
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					// When Basic.msg is not empty, the fetched page is dropped and the view keeps
					// its current rows.
					if (Basic.msg.equals("")) {
						activity.BindCarList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Restores paging here too, which covers a single-row reload that bound no row,
				// for example an empty fetch.
				if (activity.isRefrashflag) {
					activity.isRefrashflag = false;
					activity.pageIndex = activity.pageIndex01;
					activity.pageSize = activity.pageSize01;
					activity.mRefreshScrollView.setLoadMore(true);
				}
				break;
			case 1:
				// If the delete call threw, result is the empty string; new JSONObject("") then
				// throws JSONException and no toast is shown.
				if (msg.obj != null) {
					String result = msg.obj.toString(); // 获取返回数据
					try {
						JSONObject json = new JSONObject(result);// 返回json格式
						String response_id = json.getString("response_id");// result
						String response_msg = json.getString("response_msg");// msg
						// A response_id of "1" means the delete succeeded, and the list is
						// reloaded from the first page.
						if (response_id.equals("1")) {// 删除成功后重新加载
							Toast.makeText(activity, response_msg,
									Toast.LENGTH_SHORT).show();
							activity.onRefresh(activity.mRefreshRelativeLayout);

						} else {
							Toast.makeText(activity, response_msg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * The dialog cannot be cancelled with back or an outside tap, so only its two buttons close
	 * it; confirm starts the delete before dismissing.
	 */
	private void DYdialog(final String formid) {

		View vi = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.dialog_clear, null);

		TextView imageView1 = (TextView) vi.findViewById(R.id.imageView1);
		LinearLayout mDialog_linear = (LinearLayout) vi
				.findViewById(R.id.mDialog_linear);
		mDialog_linear.setVisibility(View.VISIBLE);
		imageView1.setText("确认删除?");

		TextView cancel = (TextView) vi.findViewById(R.id.dialog_cancel);
		TextView confirm = (TextView) vi.findViewById(R.id.dialog_sure);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(vi);
		dialog = builder.create();
		dialog.setCancelable(false);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				del_formid = formid;
				del(formid);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Shares the thread guard with loading, so a delete confirmed while a page loads is ignored;
	 * the raw response goes to the handler as message 1.
	 */
	private void del(final String formid) {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				public void run() {
					String result = "";
					try {
						result = DataBase.applyform_del(UserId, token, formid);
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					Message msg = new Message();
					msg.obj = result;
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			});

			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

}
