/*
 * Shows the signed-in user's orders as a paged list of inflated rows, filtered by appointment kind
 * (formType) and order status (msgType) chosen in a drop-down popup. Each network call runs on one
 * background Thread stored in the thread field, and a non-null thread blocks every other request
 * from starting. Results come back as Messages to MyHandler, which clears the thread and then
 * rebinds rows or parses a confirm reply. A row action first switches to single-row mode:
 * pageIndex becomes the row number minus one and pageSize becomes 1, so the next load fetches just
 * that order and BindCarList swaps it in place. Rebooking goes from a dialog to a date picker to
 * an hour wheel, and back to the dialog.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.quaranix.android.car.maintain.database.MyDialog;
import com.quaranix.android.car.maintain.database.UserUtil;
import com.quaranix.android.car.maintain.pickaddress.DatePickerDialog;
import com.quaranix.android.car.maintain.wheel.ArrayWheelAdapter;
import com.quaranix.android.car.maintain.wheel.OnWheelChangedListener;
import com.quaranix.android.car.maintain.wheel.WheelView;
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
 *个人中心-订单
 *
 */
public class MyOrderActivity extends BasicActivity implements CustomNavigation.ICustomNavigation,PullToRefreshRelativeLayout.OnRefreshListener,
MyBaseAdapter.IConvertView,View.OnClickListener,OnWheelChangedListener{
	private Context context;
	private LinearLayout mListLinearLayout;
	private ImageView morder_info_back,mImage_order;
	private TextView morder_info_title;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private ImageView mDefault_image;
	/**
	 * The one request in flight. null means idle; each request method starts work only while it is
	 * null, and MyHandler clears it through stopThread before acting on a reply.
	 */
	private Thread thread;
	private PromptMessage mPromptMessage;
	/**
	 * Rows from the most recent fetch. The background thread replaces it, and BindCarList reads it
	 * after message 0.
	 */
	private ArrayList<ListItemModel>list= new ArrayList<ListItemModel>();
	private RelativeLayout layout;
	private PopupWindow popPic;
	private View popupWindowView_type;
	private PopupWindow popupWindow_type;
	private TextView mPopupwindow_cancel_type1,mPopupwindow_sure_type1;
	private WheelView id_type;	
	/**
	 * Runs on the main thread, so each reply is handled after the click handler that started the
	 * request has returned.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private boolean flag = false;
	/**
	 * Zero-based page sent to the server. Together with pageSize it also holds the single-row
	 * request while isRefrashflag is set.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Empty string means no filter. Otherwise it is the server code picked in onClick, such as "5"
	 * for 常规维护.
	 */
	private String formType = "";
	private String msgType = "";
	/**
	 * Order matches formTypeIndex, so changeColor can highlight entry formTypeIndex.
	 */
	private int []formTypeButtonIds = new int[]{
			R.id.mpopu_button01,//全部预约
			R.id.mpopu_button02,//常规维护
			R.id.mpopu_button03,//装潢改装
			R.id.mpopu_button04,//故障维修
			R.id.mpopu_button05,//事故维修
			R.id.mpopu_button06,//深度大修
			R.id.mpopu_button07 };//	紧急救援  
	
	/**
	 * Order matches msgTypeIndex, which changeColor2 highlights. The comments give the status each
	 * button filters on.
	 */
	private int [] msgTypeButtonIds = new int[]{
			R.id.mpopu_button010,//	全部订单
			R.id.mpopu_button001,//待接收   1
			R.id.mpopu_button002,//待执行   2 3
			R.id.mpopu_button003,// 施工中 3
			R.id.mpopu_button004,//	待验收   4
			R.id.mpopu_button005,//	待支付   5
			R.id.mpopu_button006,//	待评价   8
			R.id.mpopu_button007,//	已完成   9
			R.id.mpopu_button008,//	已取消   10
			R.id.mpopu_button009,//	质保中   11
			R.id.mpopu_button0010,//退单审核 12
			R.id.mpopu_button0011  };//退单中    13

	private int formTypeIndex = 0;//formType下标
	private int msgTypeIndex = 0;//msgType 下标
	
	
	private int defaultSelection=1;// 默认选择类型
	private String orderId = "";
	/**
	 * True while a single row is being refreshed. BindCarList then replaces one view instead of
	 * appending, and onResume reloads even past the first page.
	 */
	private boolean isRefrashflag = false;
	/**
	 * One-based position of the row being refreshed, taken from that row's view tag.
	 */
	private int number = 0;
	/**
	 * Saved pageIndex and pageSize for the time single-row mode is active. restorePaging and
	 * BindCarList copy them back.
	 */
	private int pageIndex01=1;
	private int pageSize01=10;
	/**
	 * Opening hour for the slot wheel. The literal 07 is octal in Java and equals 7. With endTime
	 * 21, slots run from 07:00 to 20:30.
	 */
	private int startTime = 07;
	private int endTime = 21;
	/**
	 * Date chosen in the picker, as zero-padded year-month-day.
	 */
	private String time = "";
	/**
	 * Chosen date plus slot plus ":00". The rebooking dialog shows it and mButton sends it.
	 */
	private String appion_time = "";
	/**
	 * Remark saved while the dialog closes for the picker and wheel, so the reopened dialog shows
	 * it again.
	 */
	private String rem_x = "";
	/**
	 * requestWindowFeature must run before setContentView, because window features cannot be
	 * requested once content is set. No load starts here: onResume sees pageIndex 0 and starts the
	 * first fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_info);
		init();
	}
	/**
	 * Finds the views and wires the listeners. context is set first because later code inflates
	 * views and shows toasts through it.
	 */
	private void init() {
		// 上下文初始化完成必须放在最开始
		context = this;
		mDefault_image= (ImageView) findViewById(R.id.mDefault_image);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mListLinearLayout = (LinearLayout)findViewById(R.id.mListLinearLayout);// 内容列表
		morder_info_back=(ImageView) findViewById(R.id.morder_info_back);
		morder_info_back.setOnClickListener(this);
		morder_info_title=(TextView) findViewById(R.id.morder_info_title);
		morder_info_title.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.mCustomRelativeLayout);
		mImage_order=(ImageView) findViewById(R.id.mImage_order);
		mImage_order.setImageResource(R.drawable.img_albumdetail_arrow);
		mImage_order.setOnClickListener(this);
	}

	/**
	 * Starts a page fetch with the current filters and paging. While another request runs it does
	 * nothing, so a filter picked then is not fetched until a later load.
	 */
	private void initLoadData() {
		if (thread == null) {
			System.out.println("----------------pageIndex"+pageIndex+"------pageSize="+pageSize);
			mPromptMessage.LoadingPrompt(flag, "正在加载");
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// On an exception list keeps its previous rows. Message 0 is sent anyway,
						// so the loading prompt always closes.
						list = DataBase.Searchuserorder_list(UserId,token,formType,"",msgType,"",
								pageIndex,pageSize);
						// A short page means the server has no more rows. Example: 7 rows with
						// pageSize 10 turns load-more off.
						if (list.size()<pageSize) {// 如果不到一页，就不执行下一个执行
							mRefreshScrollView.setLoadMore(false);
						} else {
							mRefreshScrollView.setLoadMore(true);
						}
					} catch (Exception e) {
						Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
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
	 * 订单确认结果
	 * @param result
	 */
	private void Result(String result){
		// Handles the reply to a confirm or rebook request. The reply must be JSON with
		// response_id and response_msg. An empty reply, which a failed request leaves behind,
		// fails to parse, shows 操作失败 and leaves single-row mode.
		System.out.println("----------------result="+result);
		JSONObject object;
		try {
			object = new JSONObject(result);
			String response_id=object.getString("response_id");
			String response_msg=object.getString("response_msg");
			mPromptMessage.PromptTextView(response_msg);
			// Still in single-row mode here, so the reload fetches only the acted-on order.
			// MyHandler has already cleared thread, so initLoadData can start.
			if (response_id.equals("1")) {
				initLoadData();
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			mPromptMessage.PromptTextView("操作失败");
			restorePaging();
		}
		
	}
	/**
	 * 绑定数据
	 */
	private void BindCarList() {
		// A fresh first page clears the old rows. The isRefrashflag check stops this in single-row
		// mode, where pageIndex is also 0 when the first row is refreshed.
		if (pageIndex == 0) {
			if (!isRefrashflag) {
			mListLinearLayout.removeAllViews();}
		}
		
		if (pageIndex == 0&&(list == null || list.size() == 0)) {// 第一页
			mDefault_image.setVisibility(View.VISIBLE);
		}else{
			mDefault_image.setVisibility(View.GONE);
		}
		
		// No row came back in single-row mode, so the saved paging is restored here.
		if (isRefrashflag && (list == null || list.size() == 0)) {
			restorePaging();
			mRefreshScrollView.setLoadMore(true);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			final ListItemModel model = list.get(i);
			String str ="";
			final View view = inflater.inflate(R.layout.item_order_list_01,
					new LinearLayout(context), false);
			// The tag is the row's one-based position in mListLinearLayout. The later pages assume
			// 10 rows each. Example: pageIndex 2, i 3 gives tag 24. A single-row refresh then asks
			// for page 23 with size 1.
			if (isRefrashflag) {
				view.setTag(number);
			}else{
				if (pageIndex==0) {
					view.setTag(i+1);
				}else{
					view.setTag((pageIndex)*10+i+1);
				}
			}
			/**消息类别*/
			TextView mMsgTypeTextView=(TextView) view.findViewById(R.id.mMsgTypeTextView);
			ImageView mitem_order_image01=(ImageView) view.findViewById(R.id.mitem_order_image01);
			mMsgTypeTextView.setText("");
			// Each formType code picks the label for the name line and an icon. Any other code
			// leaves the label empty and the layout's own image.
			if (model.getFormType().equals("1")) {
				str = "事故性质";
				mitem_order_image01.setImageResource(R.drawable.my_shiguweixiu);
			}else if (model.getFormType().equals("2")) {
				str = "检修项目";
				mitem_order_image01.setImageResource(R.drawable.my_shendudaxiu);
			}else if (model.getFormType().equals("3")) {
				str = "急救种类";
				mitem_order_image01.setImageResource(R.drawable.my_jinjijiuyuan);
			}else if (model.getFormType().equals("4")) {
				str = "询价项目";
				mitem_order_image01.setImageResource(R.drawable.my_zhuanghuanggaizhuang);
			}else if (model.getFormType().equals("5")) {
				str = "养护选项";
				mitem_order_image01.setImageResource(R.drawable.my_changguiyanghu);
			}else if (model.getFormType().equals("6")) {
				str = "主要故障";
				mitem_order_image01.setImageResource(R.drawable.my_guzhangweixiu);
			}
			/**未读消息数量*/
			ImageView mItem_hongdian = (ImageView) view.findViewById(R.id.mItem_hongdian);
			// noreadNum must be numeric. A parse failure throws out of BindCarList into the
			// handler's catch, and the rows after this one are not added.
			if (Integer.parseInt(model.getNoreadNum())>0) {
				mItem_hongdian.setVisibility(View.VISIBLE);
			}else{
				mItem_hongdian.setVisibility(View.INVISIBLE);
			}
			TextView mOrderCode_text = (TextView) view.findViewById(R.id.mOrderCode_text);
			mOrderCode_text.setVisibility(View.VISIBLE);
			mOrderCode_text.setText("订单编号："+model.getCardId());
			/** 车牌号码 */
			TextView mCarNumTextView = (TextView) view.findViewById(R.id.mCarNumTextView);
			mCarNumTextView.setText("车牌号码："+model.getCarNum());
			/** 预约时间*/
			TextView mTimeTextView = (TextView) view.findViewById(R.id.mTimeTextView);
			// Treats the text "null" the same as empty and shows the label alone.
			if (!model.getCreatedt().equals("null")&&!model.getCreatedt().equals("")) {
				mTimeTextView.setText("预约时间："+model.getCreatedt());
			}else{
				mTimeTextView.setText("预约时间：");
			}
			/** 业务名称*/
			TextView mNameTextView = (TextView) view.findViewById(R.id.mNameTextView);
			mNameTextView.setText(str+"："+model.getName());
			/** 厂商名称*/
			TextView mCreateTimeTextView = (TextView) view.findViewById(R.id.mCreateTimeTextView);
			mCreateTimeTextView.setText(model.getTitle());
			// The order state picks which action buttons the row shows. States 6, 11, 16 (unless
			// balance type is "2") and 18 get actions; any other state shows its stage name as
			// plain text.
			int orderstate = Integer.parseInt(model.getOrderState());
			Button morder_item_button1 = (Button)view.findViewById(R.id.morder_item_button1);
			Button morder_item_button2 = (Button)view.findViewById(R.id.morder_item_button2);
			Button morder_item_button3 = (Button)view.findViewById(R.id.morder_item_button3);
			if (orderstate == 6) {
				morder_item_button1.setText("另选厂商");
				morder_item_button1.setBackgroundResource(R.drawable.broder_radius_normal_to_custom_pay_button);
				morder_item_button1.setTextColor(Color.parseColor("#ffffff"));
				morder_item_button1.setVisibility(View.VISIBLE);
				morder_item_button1.setEnabled(true);
				morder_item_button2.setText("重新预约");
				morder_item_button2.setBackgroundResource(R.drawable.broder_radius_normal_to_custom_pay_button);
				morder_item_button2.setTextColor(Color.parseColor("#ffffff"));
				morder_item_button2.setVisibility(View.VISIBLE);
				morder_item_button2.setEnabled(true);
				morder_item_button3.setText("同意");
				morder_item_button3.setBackgroundResource(R.drawable.broder_radius_normal_to_custom_pay_button);
				morder_item_button3.setTextColor(Color.parseColor("#ffffff"));
				morder_item_button3.setVisibility(View.VISIBLE);
				morder_item_button3.setEnabled(true);

				// Declines through confirm type "3" with flag "0". The single-row fields below are
				// set after the request starts, but the reply is handled on the main thread only
				// after this click returns, so Result sees them.
				morder_item_button1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (isBusy()) return;
						user_order_confirm("3","0",model.getId());
						number = Integer.parseInt(view.getTag().toString());
						isRefrashflag = true;
						pageIndex01 = pageIndex;
						pageSize01 = pageSize;
						pageIndex = number-1;
						pageSize =1;
						
					}
				});
				// Rebooking opens the dialog instead of sending a request, so it has no busy
				// check. Clearing appion_time and rem_x starts the dialog empty.
				morder_item_button2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						appion_time = "";
						rem_x = "";
						Dialog(model.getId());
						number = Integer.parseInt(view.getTag().toString());
						isRefrashflag = true;
						pageIndex01 = pageIndex;
						pageSize01 = pageSize;
						pageIndex = number-1;
						pageSize =1;
					}
				});
				// Accepts through confirm type "3" with flag "1", then refreshes only this row
				// once the reply arrives.
				morder_item_button3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (isBusy()) return;
						user_order_confirm("3","1",model.getId());
						number = Integer.parseInt(view.getTag().toString());
						isRefrashflag = true;
						pageIndex01 = pageIndex;
						pageSize01 = pageSize;
						pageIndex = number-1;
						pageSize =1;
					}
				});
			}else if (orderstate == 11) {// 拒绝或同意
				morder_item_button1.setText("拒绝");
				morder_item_button1.setBackgroundResource(R.drawable.broder_radius_normal_to_custom_pay_button);
				morder_item_button1.setTextColor(Color.parseColor("#ffffff"));
				morder_item_button1.setVisibility(View.VISIBLE);
				morder_item_button1.setEnabled(true);
				morder_item_button2.setText("同意");
				morder_item_button2.setBackgroundResource(R.drawable.broder_radius_normal_to_custom_pay_button);
				morder_item_button2.setTextColor(Color.parseColor("#ffffff"));
				morder_item_button2.setVisibility(View.VISIBLE);
				morder_item_button2.setEnabled(true);

				// In state 11, "拒绝" and "同意" send confirm type "2" with flag "0" or "1".
				morder_item_button1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (isBusy()) return;
						user_order_confirm("2","0",model.getId());
						number = Integer.parseInt(view.getTag().toString());
						isRefrashflag = true;
						pageIndex01 = pageIndex;
						pageSize01 = pageSize;
						pageIndex = number-1;
						pageSize =1;
						
					}
				});
				morder_item_button2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (isBusy()) return;
						user_order_confirm("2","1",model.getId());
						number = Integer.parseInt(view.getTag().toString());
						isRefrashflag = true;
						pageIndex01 = pageIndex;
						pageSize01 = pageSize;
						pageIndex = number-1;
						pageSize =1;
					}
				});
			}else if(orderstate == 16 && !model.getBalanceType().equals("2")){// 待支付 
				morder_item_button1.setText("付款");
				morder_item_button1.setBackgroundResource(R.drawable.broder_radius_normal_to_custom_pay_button);
				morder_item_button1.setTextColor(Color.parseColor("#ffffff"));
				morder_item_button2.setText(model.getOrderStageName());
				morder_item_button2.setTextColor(Color.parseColor("#51AE9B"));
				morder_item_button2.setBackgroundColor(Color.parseColor("#ffffff"));
				morder_item_button2.setVisibility(View.VISIBLE);
				// Sets single-row mode before opening the payment screen, so onResume refreshes
				// just this row on return. The id goes both as an int and as a string.
				morder_item_button1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						number = Integer.parseInt(view.getTag().toString());
						isRefrashflag = true;
						pageIndex01 = pageIndex;
						pageSize01 = pageSize;
						pageIndex = number-1;
						pageSize =1;
				    Intent intent = new Intent(getBaseContext(), PayActivity.class);
					intent.putExtra("id", Integer.parseInt(model.getId()));
					intent.putExtra("OrderId", model.getId());
				    startActivity(intent);
					}
				});
			}else if(orderstate == 18){// 待评价 
				morder_item_button1.setText("评价");
				morder_item_button1.setBackgroundResource(R.drawable.broder_radius_normal_to_custom_pay_button);
				morder_item_button1.setTextColor(Color.parseColor("#ffffff"));
				morder_item_button1.setVisibility(View.VISIBLE);
				morder_item_button1.setEnabled(true);
				
				morder_item_button2.setText("查看评价");
				morder_item_button2.setBackgroundResource(R.drawable.broder_radius_normal_to_custom_pay_button);
				morder_item_button2.setTextColor(Color.parseColor("#ffffff"));
				// The view-evaluation button shows only when IsPJ is not "0".
				if (model.getIsPJ().equals("0")) {
					morder_item_button2.setVisibility(View.GONE);
				}else{
					morder_item_button2.setVisibility(View.VISIBLE);
				}
				morder_item_button2.setEnabled(true);
				// Both evaluation buttons pass the same extras to different screens. Single-row
				// mode makes onResume refresh this row on return.
				morder_item_button1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						number = Integer.parseInt(view.getTag().toString());
						isRefrashflag = true;
						pageIndex01 = pageIndex;
						pageSize01 = pageSize;
						pageIndex = number-1;
						pageSize =1;
						Intent intent = new Intent(context,MyServiceEvaluateDetial.class);
						intent.putExtra("IsPJ", model.getIsPJ());
						intent.putExtra("OrderId", model.getId());
						intent.putExtra("ComId", model.getCompany());
						intent.putExtra("ComName", model.getTitle());
						intent.putExtra("OrderCode", model.getCardId());
						intent.putExtra("OrderType", model.getFormType());
						intent.putExtra("FormType", model.getFormType());
						startActivity(intent);
					}
				});
				morder_item_button2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						number = Integer.parseInt(view.getTag().toString());
						isRefrashflag = true;
						pageIndex01 = pageIndex;
						pageSize01 = pageSize;
						pageIndex = number-1;
						pageSize =1;
						Intent intent = new Intent(context,MyServiceEvaluate.class);
						intent.putExtra("IsPJ", model.getIsPJ());
						intent.putExtra("OrderId", model.getId());
						intent.putExtra("ComId", model.getCompany());
						intent.putExtra("ComName", model.getTitle());
						intent.putExtra("OrderCode", model.getCardId());
						intent.putExtra("OrderType", model.getFormType());
						intent.putExtra("FormType", model.getFormType());
						startActivity(intent);
					}
				});
			}else{
				morder_item_button1.setText(model.getOrderStageName());
				morder_item_button1.setBackgroundColor(Color.parseColor("#ffffff"));
				morder_item_button1.setTextColor(Color.parseColor("#51AE9B"));
				morder_item_button2.setVisibility(View.GONE);
			}
			
			
			// Tapping the row opens the order detail and sets single-row mode, so only this row is
			// reloaded on return.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					number = Integer.parseInt(view.getTag().toString());
					isRefrashflag = true;
					pageIndex01 = pageIndex;
					pageSize01 = pageSize;
					pageIndex = number-1;
					pageSize =1;
					System.out.println("---------------number="+number);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("id", Integer.parseInt(model.getId())); 
					bundle.putString("title", "订单明细");
					bundle.putString("OrderId", model.getId());
					bundle.putString("orderstate", model.getOrderState());
					bundle.putString("OrderStage", model.getAge());
					intent.putExtras(bundle);
					intent.setClass( MyOrderActivity.this, MyOrderInfoActivity.class );
					startActivity( intent );
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
			
			// Replaces the old view at the tagged position, then leaves single-row mode and
			// restores the saved paging. Clearing the flag inside the loop means any further rows
			// in the same list would be appended.
			if (isRefrashflag) {
				mListLinearLayout.removeViewAt(number-1);
				mListLinearLayout.addView(view, number-1);
				isRefrashflag = false;
				pageIndex = pageIndex01;
				pageSize = pageSize01;
				mRefreshScrollView.setLoadMore(true);
			}else{
				mListLinearLayout.addView(view);
			}
			
		}
	}
	
	/**
	 * 用户订单确认/拒绝操作
	 */
	private void user_order_confirm(final String confirmType,final String flag,final String orderId){
		// The parameter flag hides the field of the same name, so this.flag is what goes to the
		// loading prompt. The reply comes back as message 2 and is parsed by Result.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(this.flag,"正在加载");
				thread=new Thread(new Runnable() {					
					@Override
					public void run() {
						String result = "";
						try {
							result = DataBase.user_order_confirm(UserId,token,orderId,Basic.getUserInfo(context).getString("TRUENAME", "")
									,confirmType,flag);
						} catch (Exception e) {
							Log.i("mlog", "异常:" + e.getMessage());
						}
						Message msg = new Message();
						msg.obj = result;
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
			});
			
			if (!thread.isAlive()) {
				thread.start();}
			}
	}
	/**
	 * 重新预约
	 */
	private void user_appointment_again(final String AppointmentTime,final String Remark,final String orderId){
		// Sends the new time and remark. Like the confirm call, the reply goes to Result through
		// message 2. While another request runs, nothing is sent.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(flag,"正在加载");
				thread=new Thread(new Runnable() {					
					@Override
					public void run() {
						String result = "";
						try {
							result = DataBase.user_appointment_again(UserId,token,orderId,AppointmentTime,Remark);
						} catch (Exception e) {
							Log.i("mlog", "异常:" + e.getMessage());
						}
						Message msg = new Message();
						msg.obj = result;
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
			});
			
			if (!thread.isAlive()) {
				thread.start();}
			}
	}
	
	private MyDialog builder;
	private TextView mText_time;
	/**
	 * 重新选择时间弹出框
	 * @param orderId
	 */
	private void Dialog(final String orderId){
		// Builds a fresh dialog on each call. The picker and wheel close it, and the wheel's
		// dismiss listener calls this again, which refills the remark and time from rem_x and
		// appion_time.
		System.out.println("----------Dialog01-----------");
		View view=getLayoutInflater().inflate(R.layout.dialog_order, null);
		LinearLayout mLinear_select = (LinearLayout)view.findViewById(R.id.mLinear_select);
		mText_time = (TextView)view.findViewById(R.id.mText_time);
		final EditText mEditText = (EditText)view.findViewById(R.id.mEditText);
		final Button mButton = (Button)view.findViewById(R.id.mButton);
		final Button mButton_cancel = (Button)view.findViewById(R.id.mButton_cancel);
		mEditText.setText(rem_x);
		mText_time.setText(appion_time);
		builder = new MyDialog(MyOrderActivity.this, 20,0,view, R.style.DialogTheme);
		builder.setCancelable(false);
		builder.show();
		mLinear_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Basic.date() is split on "-" into year, month and day to preset the picker, so
				// it must give three numeric parts.
				String[] date = Basic.date().split("-");
				DatePickerDialog mChangeBirthDialog = new DatePickerDialog(MyOrderActivity.this);
				mChangeBirthDialog.setDate(Integer.parseInt(date[0]),Integer.parseInt(date[1]),Integer.parseInt(date[2]));
				mChangeBirthDialog.setDialogMode(1);
				mChangeBirthDialog.strTitle = "请选择预约日期";
				mChangeBirthDialog.show();
				mChangeBirthDialog.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
					
					@Override
					public void onClick(String year, String month, String day) {
						// 月、日补零
						if (month.length()==1) {
							month = "0"+month;
						}
						if (day.length()==1) {
							day = "0"+day;
						}
						time = year+"-"+month+"-"+day;
						// UserUtil.times() is read as a date and a time separated by a space, with
						// "-" and ":" separators. Only today's date and current hour are used.
						String[] time = UserUtil.times().split(" ")[0].split("-");
						String[] thm = UserUtil.times().split(" ")[1].split(":");
						int mhour = Integer.parseInt(thm[0]);
						// Compares year, then month, then day with today. An earlier date only
						// shows a toast and keeps the dialog open. A later date offers the full
						// day of slots (mode 0).
						if (Integer.parseInt(year)<Integer.parseInt(time[0])) {
							Toast.makeText(MyOrderActivity.this, "选择的年月日已为过去的时间", Toast.LENGTH_LONG).show();
							
						}else if (Integer.parseInt(year)==Integer.parseInt(time[0])){
							if (Integer.parseInt(month)<Integer.parseInt(time[1])) {
								Toast.makeText(MyOrderActivity.this, "选择的年月日已为过去的时间", Toast.LENGTH_LONG).show();
							}else if(Integer.parseInt(month)==Integer.parseInt(time[1])){
								if (Integer.parseInt(day)<Integer.parseInt(time[2])) {
									Toast.makeText(MyOrderActivity.this, "选择的年月日已为过去的时间", Toast.LENGTH_LONG).show();
								}else if (Integer.parseInt(day)==Integer.parseInt(time[2])) {
									// For today, an hour from closing on (21 to 23 with endTime 21)
									// is refused.
									if (endTime<=mhour&&mhour<24) {
										Toast.makeText(MyOrderActivity.this, "今天该店已打烊，请另选时间", Toast.LENGTH_LONG).show();
									}else if (mhour>0&&mhour<startTime) {
										rem_x = mEditText.getText().toString();
										builder.cancel();
										GetHourTime(0,orderId);
									}else{
										rem_x = mEditText.getText().toString();
										builder.cancel();
										GetHourTime(1,orderId);
									}
								}else{
									rem_x = mEditText.getText().toString();
									builder.cancel();
									GetHourTime(0,orderId);
								}
							}else{
								rem_x = mEditText.getText().toString();
								builder.cancel();
								GetHourTime(0,orderId);
							}
						}else{
							
							rem_x = mEditText.getText().toString();
							builder.cancel();
							GetHourTime(0,orderId);
						}
					}
				});
				
			}
		});
		// Needs both a chosen time and a non-empty remark before sending the rebooking.
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mText_time.getText().toString().equals("")) {
					Toast.makeText(context, "请选择预约时间", Toast.LENGTH_LONG).show();
				}else if (mEditText.getText().toString().equals("")) {
					Toast.makeText(context, "请输入备注", Toast.LENGTH_LONG).show();
				}else{
					user_appointment_again(mText_time.getText().toString(),mEditText.getText().toString(),orderId);
					builder.cancel();
				}
			}
		});
		// Cancel leaves single-row mode, since no request will refresh the row.
		mButton_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			restorePaging();
			builder.cancel();
			}
		});
	}
	/**
	 * Shows a full-screen popup (-1 is MATCH_PARENT) with a wheel of time slots. T is 0 for every
	 * slot of the day or 1 for what is left of today. Confirm and cancel both dismiss it, and
	 * dismissal reopens the rebooking dialog. Only confirm writes appion_time, for example the
	 * date plus " 09:30:00" for slot 09:30.
	 */
	private void GetHourTime(int T, final String orderId){
		popupWindowView_type = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_type, null);
		popupWindow_type = new PopupWindow(popupWindowView_type, -1, -1, true);
		popupWindow_type.setAnimationStyle(R.style.popupAnimation);// 动画效果
		popupWindow_type.setTouchable(true);
		popupWindow_type.setFocusable(true);
		popupWindow_type.setBackgroundDrawable(new BitmapDrawable());// 如果没有这个click不会消失
		// 设置点击窗口外边窗口消失
		popupWindow_type.setOutsideTouchable(true);
		id_type = (WheelView) popupWindowView_type.findViewById(R.id.id_type);
		id_type.addChangingListener(this);
		mPopupwindow_cancel_type1 = (TextView) popupWindowView_type.findViewById(R.id.mPopupwindow_cancel_type1);
		mPopupwindow_cancel_type1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭弹出框
				popupWindow_type.dismiss();
			}
		});
		
		mPopupwindow_sure_type1 = (TextView) popupWindowView_type.findViewById(R.id.mPopupwindow_sure_type1);
		mPopupwindow_sure_type1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appion_time = time+" "+mCurrentType1+":00";
				// 关闭弹出框
				popupWindow_type.dismiss();
			}
		});
		
		popupWindow_type.setOnDismissListener(new PopupWindow.OnDismissListener() { 
		    @Override
		    public void onDismiss() {
		    	Dialog(orderId);
		    }
		});
		
		TextView mPopupwindow_text = (TextView) popupWindowView_type.findViewById(R.id.mPopupwindow_text);
		mPopupwindow_text.setVisibility(View.VISIBLE);
		// 设置popupWindow 显示
		popupWindow_type.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// The adapter is filled after the popup is shown. The first slot becomes the default
		// choice until the wheel moves.
		initTypeData(T);
	}
	

	
	private String[]mType1 = null;
	/**
	 * Builds half-hour slots ending at 20:30. Mode 0 gives 28 slots from 07:00. Mode 1 starts
	 * after the current time. Example: 14:10 gives 13 slots from 14:30, and 14:40 gives 12 from
	 * 15:00.
	 */
	private void initTypeData(int T) {

		int t = 0;
		mType1 = null;
		if (T==0) {
			mType1 = new String[(endTime-startTime)*2];
			for (int i=startTime;i<endTime;i++) {

				mType1[t] = i < 10 ? "0"+i+":00" : i+":00";
				mType1[t+1] = i < 10 ? "0"+i+":30" : i+":30";
				t = t+2;
			}
		}else if (T==1) {
			String[] time2 = UserUtil.times().split(" ")[1].split(":");
			int hour =Integer.parseInt(time2[0]);
			int min = Integer.parseInt(time2[1]);
			int leng = endTime-hour;
			if (min>=0&&min<30) {
				mType1 = new String[leng*2-1];
				for (int i=hour ;i<endTime;i++) {
					if (i==hour) {
						mType1[t] = i < 10 ? "0"+i+":30" : i+":30";
						t++;
					}else{
						mType1[t] = i < 10 ? "0"+i+":00" : i+":00";
						mType1[t+1] = i < 10 ? "0"+i+":30" : i+":30";
						t = t+2;
					}
				}
			}else if (min>=30&&min<60) {
				// Math.max keeps at least one slot. At 20:30 or later, leng is 1 and the only slot
				// is "21:00", from the branch below.
				mType1 = new String[Math.max(leng*2-2,1)];
				hour = hour+1;
				if (hour>=endTime) {
					mType1[0] =hour+":00";
					t++;
				}else{
					for (int i=hour;i<endTime;i++) {
						mType1[t] = i < 10 ? "0"+i+":00" : i+":00";
						mType1[t+1] = i < 10 ? "0"+i+":30" : i+":30";
						t = t+2;
					}
				}
			}
			
		}
		mCurrentType1=mType1[0];
		id_type.setViewAdapter(new ArrayWheelAdapter<String>(this,mType1));
		id_type.setVisibleItems(7);
	}
	private String mCurrentType1 = "";
	/**
	 * Keeps mCurrentType1 on the slot under the wheel, so confirm reads the current choice.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == id_type) {
			mCurrentType1=mType1[id_type.getCurrentItem()];
		}
	}
	
/**
 * 订单取消
 */
	private void CancleOrder() {
		
		// Sends a cancel for the orderId field. The reply goes back as message 1, where "1" means
		// success.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(flag,"正在加载");
				thread=new Thread(new Runnable() {					
					@Override
					public void run() {
						String response_id = "";
						try {
							response_id = DataBase.cancleOrder(UserId,token,orderId);
						} catch (Exception e) {
							Log.i("mlog", "加载用户车牌异常:" + e.getMessage());
						}
						Message msg = new Message();
						msg.obj = response_id;
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
			});
			
			if (!thread.isAlive()) {
				thread.start();}
			}
		
	};

	
	@Override
	protected void onStart() {
		System.out.println("------------onStart");
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		System.out.println("------------onRestart");
		super.onRestart();
	}
	
	/**
	 * Reloads when returning from a row action (single-row mode) or when on the first page, which
	 * includes the first start. After paging past page 0 with no row action, the loaded rows stay
	 * as they are.
	 */
	@Override
	protected void onResume() {
		if (isRefrashflag || pageIndex == 0) {
			initLoadData();
		}
		System.out.println("------------onResume");
		super.onResume();
	}
	
	/**
	 * Leaves single-row mode and brings back the saved list paging.
	 */
	private void restorePaging() {
		// Does nothing outside single-row mode, so error paths can call it without checking.
		if (isRefrashflag) {
			isRefrashflag = false;
			pageIndex = pageIndex01;
			pageSize = pageSize01;
		}
	}

	/**
	 * Tells the user that a request is still running. Returns true while one is.
	 */
	private boolean isBusy() {
		// Row buttons that send a request call this first, so a second tap during a request shows
		// a toast instead of being dropped silently.
		if (thread != null) {
			Toast.makeText(context, "正在加载，请稍后", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * Clearing thread is what frees the single request slot. The handler calls this on every
	 * reply, before any follow-up load.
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

	/**
	 * Holds the activity weakly, so a reply that arrives after the activity is collected is
	 * ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<MyOrderActivity> mActivity;

		public MyHandler(MyOrderActivity activity) {
			mActivity = new WeakReference<MyOrderActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			MyOrderActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// The loading prompt closes and the thread is cleared before the switch, so each case
			// may start a new request.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {		
					// Rows are bound only when Basic.msg is empty. A bind exception is caught
					// here, so rows after the failing one are left out.
					if (Basic.msg.equals("")) {
						activity.BindCarList();}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1://取消订单
				if (msg.obj!=null) {
					if (msg.obj.toString().equals("1")) {
						Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show();
						// The reload starts in the background, and BindCarList here redraws from
						// the rows already held.
						activity.initLoadData();
						activity.BindCarList();
					}else {
						activity.mPromptMessage.ErrorPrompt(Basic.msg);
					}
				}
				break;
			case 2:
				if (msg.obj!=null) {
					activity.Result(msg.obj.toString());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 接口ICustomNavigation实现如下方法
	 */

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

	/**
	 * 接口OnRefreshListener实现如下方法
	 */

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Goes back to page 0 with 10 rows and leaves single-row mode. refreshFinish is called
		// right away, without waiting for the fetch.
		mRefreshScrollView.setLoadMore(true);
		pageIndex = 0;
		pageSize = 10;
		isRefrashflag = false;
		initLoadData();
		pullToRefreshLayout.refreshFinish(0);
	}

	/**
	 * While a request runs, the gesture is closed without moving the page, so pageIndex does not
	 * skip ahead.
	 */
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		if (thread != null) {
			pullToRefreshLayout.loadmoreFinish(0);
			return;
		}
		pageIndex++;
		pageSize = 10;
		isRefrashflag = false;
		initLoadData();
		pullToRefreshLayout.loadmoreFinish(0);
	}

	@Override
	public void ConvertView(int position, View convertView,
			ListItemModel itemModel) {

	}
	
	
	/**
	 * Shows the filter popup under the title bar. Dismissing it turns the arrow back down. Every
	 * filter button and the mView_order area send clicks to onClick, and the current choices are
	 * highlighted.
	 */
	@SuppressLint("NewApi")
	private void popuwindow(){
		final View view = LayoutInflater.from(context).inflate(R.layout.activity_popu_window, null);
		popPic = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popPic.setTouchable(true);
		popPic.setFocusable(true);
		popPic.setBackgroundDrawable(new BitmapDrawable());// 如果没有这个click不会消失
		// 设置点击窗口外边窗口消失
		popPic.setOutsideTouchable(true);

		popPic.showAsDropDown(layout, 0, 0, Gravity.TOP);
		popPic.setOnDismissListener(new PopupWindow.OnDismissListener() { 
		    @Override
		    public void onDismiss() {
		    	mImage_order.setImageResource(R.drawable.img_albumdetail_arrow);
		    }
		});

		view.findViewById(R.id.mView_order).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button01).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button02).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button03).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button04).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button05).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button06).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button07).setOnClickListener(this);
		
		view.findViewById(R.id.mpopu_button001).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button002).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button003).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button004).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button005).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button006).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button007).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button008).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button010).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button009).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button0010).setOnClickListener(this);
		view.findViewById(R.id.mpopu_button0011).setOnClickListener(this);
		changeColor(view);
		changeColor2(view);
	}
	
	/**
	 * Colours the status button at msgTypeIndex as selected and every other one as plain.
	 */
	private void changeColor2(View view) {
		for (int i = 0; i < msgTypeButtonIds.length; i++) {
			if (i==msgTypeIndex) {
				Button button = (Button)view.findViewById(msgTypeButtonIds[msgTypeIndex]);
				button.setTextColor(Color.parseColor("#31a6cb"));
				view.findViewById(msgTypeButtonIds[msgTypeIndex]).setBackgroundResource(R.drawable.broder_radius_normal_to_custom_button2);
			}else {
				Button button = (Button)view.findViewById(msgTypeButtonIds[i]);
				button.setTextColor(Color.parseColor("#828282"));
				view.findViewById(msgTypeButtonIds[i]).setBackgroundResource(R.drawable.broder_radius_normal_to_custom_button);
			}
		}
	}
	
	/**
	 * Same as changeColor2, for the appointment-kind buttons and formTypeIndex.
	 */
	private void changeColor(View view) {
		for (int i = 0; i < formTypeButtonIds.length; i++) {
			if (i==formTypeIndex) {
				Button button = (Button)view.findViewById(formTypeButtonIds[formTypeIndex]);
				button.setTextColor(Color.parseColor("#31a6cb"));
				view.findViewById(formTypeButtonIds[formTypeIndex]).setBackgroundResource(R.drawable.broder_radius_normal_to_custom_button2);
			}else {
				Button button = (Button)view.findViewById(formTypeButtonIds[i]);
				button.setTextColor(Color.parseColor("#828282"));
				view.findViewById(formTypeButtonIds[i]).setBackgroundResource(R.drawable.broder_radius_normal_to_custom_button);
			}
		}
	}
	/**
	 * The title text and the arrow both toggle the filter popup. The filter buttons set a server
	 * code, reset to page 0, close the popup and reload.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.morder_info_back:
			MyOrderActivity.this.finish();
			break;
		case R.id.morder_info_title:
			if (popPic != null && popPic.isShowing()) {
				popPic.dismiss();
			} else {
				mImage_order.setImageResource(R.drawable.img_albumdetail_arrow_up);
				popuwindow();
			}
			break;
		case R.id.mImage_order:
			if (popPic != null && popPic.isShowing()) {
				popPic.dismiss();
			} else {
				mImage_order.setImageResource(R.drawable.img_albumdetail_arrow_up);
				popuwindow();
			}
			break;
		// Appointment-kind filters also reset pageSize to 10 and set the title. The codes match
		// BindCarList's labels, for example 常规维护 sends "5", which BindCarList shows as 养护选项.
		case R.id.mpopu_button01:
			formTypeIndex = 0;
			formType = "";
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			morder_info_title.setText("全部预约");
			initLoadData();
			break;
		case R.id.mpopu_button02:
			formTypeIndex = 1;
			formType = "5";
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			morder_info_title.setText("常规维护");
			initLoadData();
			break;
		case R.id.mpopu_button03:
			formTypeIndex = 2;
			formType = "4";
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			morder_info_title.setText("装潢改装");
			initLoadData();
			break;
		case R.id.mpopu_button04:
			formTypeIndex = 3;
			formType = "6";
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			morder_info_title.setText("故障维修");
			initLoadData();
			break;
		case R.id.mpopu_button05:
			formTypeIndex = 4;
			formType = "1";
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			morder_info_title.setText("事故维修");
			initLoadData();
			break;
		case R.id.mpopu_button06:
			formTypeIndex = 5;
			formType = "2";
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			morder_info_title.setText("深度大修");
			initLoadData();
			break;
		case R.id.mpopu_button07:
			formTypeIndex = 6;
			formType = "3";
			pageIndex = 0;
			pageSize = 10;
			popPic.dismiss();
			morder_info_title.setText("紧急救援");
			initLoadData();
			break;
			
		// Status filters reset only pageIndex and keep pageSize and the title. Some codes are
		// combined or zero-padded, such as "23", "08" and "09".
		case R.id.mpopu_button010://全部订单
			pageIndex = 0;
			msgTypeIndex = 0;
			msgType = "";
			popPic.dismiss();
			initLoadData();
			break;
		case R.id.mpopu_button001://待接收   1
			pageIndex = 0;
			msgTypeIndex = 1;
			msgType = "1";
			popPic.dismiss();
			initLoadData();
			break;
		case R.id.mpopu_button002://待执行   2 3
			pageIndex = 0;
			msgTypeIndex = 2;
			msgType = "23";
			popPic.dismiss();
			initLoadData();
			break;
		case R.id.mpopu_button003:// 施工中 3
			pageIndex = 0;
			msgTypeIndex = 3;
			msgType = "3";
			popPic.dismiss();
			initLoadData();
			break;
		case R.id.mpopu_button004:// 待验收   4
			pageIndex = 0;
			msgTypeIndex = 4;
			msgType = "4";
			popPic.dismiss();
			initLoadData();
			break;
		case R.id.mpopu_button005:// 待支付   5
			pageIndex = 0;
			msgTypeIndex = 5;
			msgType = "5";
			popPic.dismiss();
			initLoadData();
			break;
		case R.id.mpopu_button006:// 待评价   8
			pageIndex = 0;
			msgTypeIndex = 6;
			msgType = "08";
			popPic.dismiss();
			initLoadData();
			break;
		case R.id.mpopu_button007:// 已完成   9
			pageIndex = 0;
			msgTypeIndex = 7;
			msgType = "09";
			popPic.dismiss();
			initLoadData();
			break;
		case R.id.mpopu_button008:// 已取消   10
			pageIndex = 0;
			msgTypeIndex = 8;
			msgType = "10";
			popPic.dismiss();
			initLoadData();
			break;
		case R.id.mpopu_button009:// 质保中   11
			pageIndex = 0;
			msgTypeIndex = 9;
			msgType = "11";
			popPic.dismiss();
			initLoadData();
			break;
		case R.id.mpopu_button0010:// 退单审核 12
			pageIndex = 0;
			msgTypeIndex = 10;
			msgType = "12";
			popPic.dismiss();
			initLoadData();
			break;
		case R.id.mpopu_button0011:// 退单中    13
			pageIndex = 0;
			msgTypeIndex = 11;
			msgType = "13";
			popPic.dismiss();
			initLoadData();
			break;
		// A tap on this view closes the popup without changing any filter.
		case R.id.mView_order:
			popPic.dismiss();
			break;
		}
	}


}
