/*
 * Shows the user's consultation forms as a pull-to-refresh list, loading pages on a worker thread
 * and binding rows on the main thread through a handler that holds the activity weakly. The single
 * `thread` field acts as a busy flag: initLoadData and del start work only while it is null, and
 * the handler clears it through stopThread before acting on a result. A popup of seven filter
 * buttons sets formType and restarts at page 0. Tapping a row opens the detail screen and arms a
 * one-row reload, so that onResume later fetches just that row and BindCarList swaps it into
 * place. Long-pressing a booked row offers deletion, and a successful reply triggers a full
 * refresh.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

public class MyConsultationActivity extends BasicActivity implements
		CustomNavigation.ICustomNavigation, PullToRefreshRelativeLayout.OnRefreshListener, View.OnClickListener,
		MyBaseAdapter.IConvertView {
	private Context context;
	private ImageView mDefault_image;
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mListLinearLayout;
	/**
	 * Replaced wholesale by each fetch, so it holds only the latest page or single row, never the
	 * whole list shown on screen.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Zero-based page number sent with pageSize; page 0 means a fresh list. During a one-row
	 * reload it holds the row position minus one, with pageSize 1.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Non-null while a fetch or delete runs; any request made meanwhile is dropped, not queued.
	 */
	private Thread thread;
	private Button mpopu_button01, mpopu_button02;
	private CustomNavigation mCustomNavigation;
	private RelativeLayout layout;
	private ImageView mImage_consultion;
	private LinearLayout mConsultion_info_linear;
	private PopupWindow popPic;
	private ImageView mConsultion_info_back;
	private TextView mConsultion_info_title;
	/**
	 * Category code sent to the server; empty selects every category.
	 */
	private String formType = "";
	private String msgType = "";
	private String del_formid = "";
	private AlertDialog dialog;
	/**
	 * Order matches the selectedIndex values 0 to 6 that onClick assigns, which changeColor relies
	 * on to highlight the right button.
	 */
	private int[] buttonIds = new int[] { R.id.mpopu_button01,
			R.id.mpopu_button02, R.id.mpopu_button03, R.id.mpopu_button04,
			R.id.mpopu_button05, R.id.mpopu_button06, R.id.mpopu_button07 };
	private int selectedIndex = 0; // 记录当前选择的下标
	/**
	 * True from a row tap until the returned single row has been swapped in, or found missing, in
	 * BindCarList.
	 */
	private boolean isRefrashflag = false;
	private int number = 0;// 记录点击的Item的位置
	private int pageIndex01 = 1;// 用于记录跳转时的页码数
	private int pageSize01 = 10;// 用于记录跳转时的页条数

	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consultation);
		init();
	}

	private void init() {
		context = MyConsultationActivity.this;
		mDefault_image = (ImageView) this.findViewById(R.id.mDefault_image);
		mPromptMessage = new PromptMessage(
				this.findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
		mConsultion_info_back = (ImageView) findViewById(R.id.mConsultion_info_back);
		mConsultion_info_back.setOnClickListener(this);
		mConsultion_info_title = (TextView) findViewById(R.id.mConsultion_info_title);
		mConsultion_info_title.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.mCustomRelativeLayout);
		mImage_consultion = (ImageView) findViewById(R.id.mImage_consultion);
		mImage_consultion
				.setImageResource(R.drawable.img_albumdetail_arrow);
		mImage_consultion.setOnClickListener(this);
		mConsultion_info_linear = (LinearLayout) findViewById(R.id.mConsultion_info_linear);
		mConsultion_info_linear.setOnClickListener(this);
	}

	/**
	 * Does nothing while thread is non-null, so a filter change or refresh made during another
	 * request is lost, although the paging fields are already changed. Load-more is turned off
	 * when the server returns fewer rows than asked for, e.g. 7 rows with pageSize 10.
	 */
	private void initLoadData() {
		System.out.println("-------1-------pageIndex=" + pageIndex
				+ "------pageSize=" + pageSize);
		if (thread == null) {

			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						list = DataBase.Searchapplyform_list(UserId, token,
								formType, "2", pageIndex, pageSize);
						if (list.size() < pageSize) {
							mRefreshScrollView.setLoadMore(false);
						} else {
							mRefreshScrollView.setLoadMore(true);
						}
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
					}
					// Sent even when the query throws, so the handler always closes the prompt and
					// clears thread; list then keeps its previous contents.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Appends the rows in list to mListLinearLayout, or in one-row mode replaces the single view
	 * at position number - 1.
	 */
	private void BindCarList() {
		// Only a fresh first page clears the layout; a one-row reload of row 1 also has pageIndex
		// 0 but must keep the other rows.
		if (pageIndex == 0 && !isRefrashflag) {
			mListLinearLayout.removeAllViews();
		}
		if (pageIndex == 0 && (list == null || list.size() == 0)) {
			mDefault_image.setVisibility(View.VISIBLE);
		} else {
			mDefault_image.setVisibility(View.GONE);
		}
		// The tapped row came back empty, so paging is restored and the flag cleared, and the loop
		// below then adds nothing.
		if (isRefrashflag && list.size() == 0) {
			isRefrashflag = false;
			pageIndex = pageIndex01;
			pageSize = pageSize01;
			mRefreshScrollView.setLoadMore(true);
		}

		final LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			final ListItemModel model = list.get(i);

			final View view = inflater.inflate(R.layout.item_order_list, null);
			// Tags hold the row's 1-based position in the whole list, assuming pages of 10 as
			// every paging path sets. For example, pageIndex 2 and i = 2 give 2 * 10 + 3 = 23. A
			// replacement row reuses the tapped row's number.
			if (isRefrashflag) {
				view.setTag(number);// 给Item设置一个tag
			} else {
				if (pageIndex == 0) {
					view.setTag((i + 1));
				} else {
					view.setTag((pageIndex * 10 + (i + 1)));
				}
			}
			TextView mMsgTypeTextView = (TextView) view
					.findViewById(R.id.mMsgTypeTextView);
			ImageView mItem_hongdian = (ImageView) view.findViewById(R.id.mItem_hongdian);
			ImageView mItem_order_list = (ImageView) view.findViewById(R.id.mItem_order_list);
			mMsgTypeTextView.setText("无回复");
			String fromType = "";
			// Category code picks the label and icon; an unknown code leaves the label empty and
			// the layout's default icon.
			if (model.getFormType().equals("1")) {
				fromType = "事故性质";
				mItem_order_list.setImageResource(R.drawable.my_shiguweixiu);
			} else if (model.getFormType().equals("2")) {
				fromType = "大修项目";
				mItem_order_list.setImageResource(R.drawable.my_shendudaxiu);
			} else if (model.getFormType().equals("3")) {
				fromType = "急救种类";
				mItem_order_list.setImageResource(R.drawable.my_jinjijiuyuan);
			} else if (model.getFormType().equals("4")) {
				fromType = "询价项目";
				mItem_order_list.setImageResource(R.drawable.my_zhuanghuanggaizhuang);
			} else if (model.getFormType().equals("5")) {
				fromType = "养护选项";
				mItem_order_list.setImageResource(R.drawable.my_changguiyanghu);
			} else if (model.getFormType().equals("6")) {
				fromType = "主要故障";
				mItem_order_list.setImageResource(R.drawable.my_guzhangweixiu);
			}
			// Status text by priority: any unread reply gives 请查看, else booked gives 已预约, else
			// unbooked with no unread and at least one read gives 立即预约, otherwise 无回复 stays. A
			// non-numeric count throws here, and the handler's catch then stops binding the rest
			// of the page.
			if (Integer.parseInt(model.getNoreadNum()) >= 1) {
				mMsgTypeTextView.setText("请查看");
			} else if (model.getIsYY().equals("1")) {
				mMsgTypeTextView.setText("已预约");
			} else if (model.getIsYY().equals("0")
					&& model.getNoreadNum().equals("0")
					&& Integer.parseInt(model.getReadNum()) >= 1) {
				mMsgTypeTextView.setText("立即预约");
			}
			if (Integer.parseInt(model.getNoreadNum()) >= 1) {
				mItem_hongdian.setVisibility(View.VISIBLE);
			} else {
				mItem_hongdian.setVisibility(View.INVISIBLE);
			}
			TextView mCarNumTextView = (TextView) view
					.findViewById(R.id.mCarNumTextView);
			mCarNumTextView.setText("车牌号码:" + model.getCardId());
			TextView mNameTextView = (TextView) view
					.findViewById(R.id.mNameTextView);
			mNameTextView.setText(fromType + ":" + model.getName());
			TextView mCreateTimeTextView = (TextView) view
					.findViewById(R.id.mCreateTimeTextView);
			mCreateTimeTextView.setText(model.getCreatedt());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves the current paging and switches to a one-row query: page number - 1 of
					// size 1 is exactly this row. For example, tag 23 gives pageIndex 22 and
					// pageSize 1, which onResume fetches on return.
					number = Integer.parseInt(view.getTag().toString());
					isRefrashflag = true;
					pageIndex01 = pageIndex;
					pageSize01 = pageSize;
					pageIndex = number - 1;
					pageSize = 1;
					System.out
							.println("---------------number=" + number);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// A non-numeric form id throws here before the detail screen starts.
					bundle.putInt("id", Integer.parseInt(model.getFormId()));
					bundle.putString("FormType", model.getFormType());
					bundle.putString("CarId", model.getCarNum());
					bundle.putString("FormId", model.getFormId());
					bundle.putString("NoReanNum", model.getNoreadNum());
					bundle.putString("title", "询价明细");
					intent.putExtras(bundle);
					intent.setClass(MyConsultationActivity.this,
							MyInquiryInfoActivity.class);
					MyConsultationActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
			// One-row mode ends after the first row is placed: the view at the tapped position is
			// replaced and normal paging restored, so a second returned row would be appended.
			if (isRefrashflag) {
				mListLinearLayout.removeViewAt(number - 1);
				mListLinearLayout.addView(view, number - 1);
				isRefrashflag = false;
				pageIndex = pageIndex01;
				pageSize = pageSize01;
				mRefreshScrollView.setLoadMore(true);
			} else {
				mListLinearLayout.addView(view);
			}
			System.out.println("-----0------pageIndex=" + pageIndex
					+ "---------pageSize=" + pageSize);

			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Delete is offered only for booked items, and then the long click is consumed
					// so the tap listener does not fire on release.
					if (model.getIsYY().equals("1")) {
						DYdialog(model.getFormId(), model.getFormType());
						return true;
					}
					return false;
				}
			});
		}
	}

	@Override
	protected void onResume() {
		// Runs on first display and again on return from the detail screen, where it picks up the
		// single-row settings made by the item click. A later page already shown is not fetched
		// again.
		if (isRefrashflag || pageIndex == 0) {
			initLoadData();
		}
		super.onResume();
	}

	/**
	 * Clearing thread is what allows the next initLoadData or del to start; interrupt does not
	 * undo a request already sent.
	 */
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
	public void mLeftImageViewClick() {
		finish();
	}

	@Override
	public void mRightImageViewClick() {
	}

	@Override
	public void mRightTextView() {

	}

	/**
	 * Resets to the first page of 10 and leaves one-row mode. The refresh indicator is finished at
	 * once, not when data arrives, and the request is ignored if another is running.
	 */
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		mRefreshScrollView.setLoadMore(true);// 刷新时可以加载更多
		pageIndex = 0;
		pageSize = 10;
		isRefrashflag = false;
		initLoadData();
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Returns without moving pageIndex while busy, so no page is skipped.
		if (thread != null) {
			pullToRefreshLayout.loadmoreFinish(0);
			return;
		}
		// The next page is appended by BindCarList because pageIndex is no longer 0.
		pageIndex++;
		pageSize = 10;
		isRefrashflag = false;
		initLoadData();
		pullToRefreshLayout.loadmoreFinish(0);
	}

	/**
	 * Static and weakly referencing the activity, so a queued message does not keep a finished
	 * activity alive; if it has been collected the message is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<MyConsultationActivity> mActivity;

		public MyHandler(MyConsultationActivity activity) {
			mActivity = new WeakReference<MyConsultationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MyConsultationActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// Runs for both message kinds, so the loading prompt closes and thread is cleared even
			// when the result is unusable.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					// Rows are bound only when Basic.msg is empty; otherwise the fetched page is
					// discarded.
					if (Basic.msg.equals("")) {
						activity.BindCarList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Delete result. An empty string, produced when the request threw, fails JSON parsing
			// and is only printed.
			case 1: {
				if (msg.obj != null) {
					String result = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(result);
						String response_id = json
								.getString("response_id");
						String response_msg = json
								.getString("response_msg");
						// Only response_id "1" reloads the list from the first page;
						// other replies just show the message.
						if (response_id.equals("1")) {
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
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Builds a new popup on each opening; the non-null background lets outside touches dismiss it
	 * on older platform versions, and dismissal restores the down arrow.
	 */
	@SuppressLint("NewApi")
	private void popuwindow() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_popu_window_consultion, null);
		popPic = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popPic.setTouchable(true);
		popPic.setFocusable(true);
		popPic.setBackgroundDrawable(new BitmapDrawable());
		popPic.setOutsideTouchable(true);
		popPic.showAsDropDown(layout, 0, 0, Gravity.TOP);
		mpopu_button01 = (Button) view.findViewById(R.id.mpopu_button01);
		mpopu_button01.setOnClickListener(this);
		mpopu_button02 = (Button) view.findViewById(R.id.mpopu_button02);
		mpopu_button02.setOnClickListener(this);
		view.findViewById(R.id.mpopu_button03).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button04).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button05).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button06).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button07).setOnClickListener(this);
		// The area outside the buttons closes the popup without changing the filter.
		view.findViewById(R.id.mView_v).setOnClickListener(this);
		popPic.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mImage_consultion
						.setImageResource(R.drawable.img_albumdetail_arrow);
			}
		});
		changeColor(view);
	}

	/**
	 * 改变背景色
	 */
	private void changeColor(View view) {
		// Exactly one button, the one at selectedIndex, gets the blue text and highlighted
		// background; the other six are reset to gray.
		for (int i = 0; i < buttonIds.length; i++) {
			if (i == selectedIndex) { // 选中项字体颜色变成蓝色
				Button button = (Button) view.findViewById(buttonIds[selectedIndex]);
				button.setTextColor(Color.parseColor("#31a6cb"));
				view.findViewById(buttonIds[selectedIndex]).setBackgroundResource(
						R.drawable.broder_radius_normal_to_custom_button2);
			} else {
				Button button = (Button) view.findViewById(buttonIds[i]);
				button.setTextColor(Color.parseColor("#828282"));
				view.findViewById(buttonIds[i]).setBackgroundResource(
						R.drawable.broder_radius_normal_to_custom_button);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Title text and arrow both toggle the popup, swapping the arrow icon on open.
		switch (v.getId()) {
		case R.id.mConsultion_info_back:
			finish();
			break;
		case R.id.mConsultion_info_title:
			if (popPic != null && popPic.isShowing()) {
				popPic.dismiss();
			} else {
				mImage_consultion
						.setImageResource(R.drawable.img_albumdetail_arrow_up);
				popuwindow();
			}
			break;
		case R.id.mImage_consultion:
			if (popPic != null && popPic.isShowing()) {
				popPic.dismiss();
			} else {
				mImage_consultion
						.setImageResource(R.drawable.img_albumdetail_arrow_up);
				popuwindow();
			}
			break;
		// Each filter button stores its position for highlighting, sets its category code,
		// restarts at page 0 and renames the title. The popup's dismiss listener resets the arrow.
		case R.id.mpopu_button01:
			selectedIndex = 0;
			formType = "";// 全部
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			mConsultion_info_title.setText("全部咨询");
			initLoadData();
			break;
		case R.id.mpopu_button02:
			selectedIndex = 1;
			formType = "5";// 常规维护
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			mConsultion_info_title.setText("常规维护");
			initLoadData();
			break;
		case R.id.mpopu_button03:
			selectedIndex = 2;
			formType = "4";// 装潢改装
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			mConsultion_info_title.setText("装潢改装");
			initLoadData();
			break;
		case R.id.mpopu_button04:
			selectedIndex = 3;
			formType = "6";// 故障维修
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			mConsultion_info_title.setText("故障维修");
			initLoadData();
			break;
		case R.id.mpopu_button05:
			selectedIndex = 4;
			formType = "1";// 事故维修
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			mConsultion_info_title.setText("事故维修");
			initLoadData();
			break;
		case R.id.mpopu_button06:
			selectedIndex = 5;
			formType = "2";// 深度大修
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			mConsultion_info_title.setText("深度大修");
			initLoadData();
			break;
		case R.id.mpopu_button07:
			selectedIndex = 6;
			formType = "3";// 紧急救援
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			mConsultion_info_title.setText("紧急救援");
			initLoadData();
			break;
		case R.id.mView_v:
			popPic.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void ConvertView(int type, View view, ListItemModel model) {

	}

	/**
	 * Non-cancelable, so only the cancel or confirm view closes it. The extra section in the
	 * layout is shown only for category 6.
	 */
	private void DYdialog(final String formId, String formtype) {
		View vi = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.dialog_clear, null);
		TextView imageView1 = (TextView) vi.findViewById(R.id.imageView1);
		
		LinearLayout mDialog_linear = (LinearLayout) vi.findViewById(R.id.mDialog_linear);
		if(formtype.equals("6")){
			mDialog_linear.setVisibility(View.VISIBLE);
		}

		TextView tvTitle = (TextView) vi.findViewById(R.id.mDialog_text);
		tvTitle.setText("温馨提示:对应的咨询单也将被删除!");
		imageView1.setText("确认删除该项?");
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
				// 确认删除
				del(formId);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Uses the same busy guard as initLoadData, so a delete confirmed during a list fetch is
	 * silently dropped. The result goes to the handler as message 1, empty if the request threw.
	 */
	private void del(final String formid) {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(new Runnable() {
				@Override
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
