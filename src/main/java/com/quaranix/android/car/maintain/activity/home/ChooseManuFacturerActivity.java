/*
 * Shows a pageable list of companies fetched through DataBase.SearchCompanyList, lets the user
 * tick rows and returns at most one ticked company to the caller. A background thread fetches one
 * page from the current sort, area and filter fields. MyHandler brings control back to the main
 * thread, closes the loading prompt, clears the thread reference and binds the page as inflated
 * row views. Sort tabs, pull-to-refresh, load-more and the filter dialog all change these shared
 * fields and then call initLoadData, which starts nothing while a fetch is still running. The
 * filter dialog keeps one code per button and joins them into the query fields only on confirm,
 * and the navigation bar's right text reads the check marks back out of the row views to build the
 * result.
 */
package com.quaranix.android.car.maintain.activity.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.activity.user.ChoiceAreaActivity;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择厂商
 */
public class ChooseManuFacturerActivity extends BasicActivity implements View.OnClickListener, CustomNavigation.ICustomNavigation, PullToRefreshRelativeLayout.OnRefreshListener,
MyBaseAdapter.IConvertView{
	private CustomNavigation mCustomNavigation;
	/**
	 * Holds only the most recently fetched page; each fetch replaces it, while row views built
	 * from earlier pages stay in mListLinearLayout.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	/**
	 * Non-null while a fetch is in flight; initLoadData starts nothing until MyHandler calls
	 * stopThread and sets it back to null.
	 */
	private Thread thread;
	private Context context;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	/**
	 * Created during field initialization with the no-argument Handler constructor, so its
	 * messages run on the thread that constructs the activity, where views may be touched.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Sent with each query; the first tab sets "1", the second "2", and it starts empty.
	 */
	private String listType = "";//排序类型
	/**
	 * Preselected ids from the caller with a trailing comma, such as "5,8,", so BindCarList can
	 * match whole ids by a comma-wrapped search.
	 */
	private String id="";
	private String cityName="";
	private String city="";
	/**
	 * Passed back unchanged as the result code in mRightTextView.
	 */
	private int state=0;
	private LinearLayout mListLinearLayout;
	private PromptMessage mPromptMessage;
	private String TradingStatus="";
	private String  ComTypeId="";//类别
	private String BussinessTypeId="";//业务类型
	/**
	 * Zero-based page number; zero makes BindCarList rebuild the list, any higher value appends
	 * rows.
	 */
	private int pageIndex = 0;
	/**
	 * A fetch that returns fewer than this many rows turns load-more off.
	 */
	private int pageSize = 20;
	private double latitude = 0.0;
	private double longitude = 0.0;
	/**
	 * Built up in mRightTextView as a leading-comma list such as ",5".
	 */
	private String ids="";
	private String names = "";
	private String IsVisitGet="";
	private boolean filtersApplied = false;
	private String ProvinceId="";
	private String CityId="";
	private String ComName="";
	private PullToRefreshScrollView mRefreshScrollView;
	/**
	 * Underline views of the three tabs in tab order, so index k in change(k) matches tab k.
	 */
	private List<View> list_view = new ArrayList<View>();
	private TextView mNear_Text01,mNear_Text02,mNear_Text03;
	private View view;
	private Dialog dialog;
	private Button mButton_near;
	private Button pop_button1,pop_button2,pop_button3,pop_button4,pop_button5,pop_button6,pop_button7,pop_button8,pop_button9,
		pop_button10,pop_button11,pop_button12,pop_button13,pop_button14,pop_button15,pop_button16,pop_button_again,pop_button_cance;
	/**
	 * Index equals the TradingStatus value: index 0 is pop_button2 for "0" and index 1 is
	 * pop_button1 for "1"; changeColor1 depends on this order.
	 */
	private int[] button1 = {R.id.pop_button2,R.id.pop_button1};
	/**
	 * Index is the company-type code minus one, so code "1" maps to pop_button3 and code "7" to
	 * pop_button9; init_popuview restores highlights by that rule.
	 */
	private int[] button2 = {R.id.pop_button3,R.id.pop_button4,R.id.pop_button5,R.id.pop_button6,R.id.pop_button7,R.id.pop_button8,R.id.pop_button9};
	/**
	 * Index is the business-type code minus one, from code "1" at pop_button10 to code "7" at
	 * pop_button16.
	 */
	private int[] button3 = {R.id.pop_button10,R.id.pop_button11,R.id.pop_button12,R.id.pop_button13,R.id.pop_button14,R.id.pop_button15,R.id.pop_button16};
	 /**
	  * Each comTypeChoiceN is empty while its button is off and holds the code N+1 while on; they
	  * are joined into ComTypeId only when the filter is confirmed.
	  */
	 private String comTypeChoice0 = "";  
	 private String comTypeChoice1 = "";
	 private String comTypeChoice2 = "";
	 private String comTypeChoice3 = "";
	 private String comTypeChoice4 = "";
	 private String comTypeChoice5 = "";  
	 private String comTypeChoice6 = "";
	 /**
	  * Same scheme as the company-type choices, joined into BussinessTypeId on confirm.
	  */
	 private String businessTypeChoice0 = "";  
	 private String businessTypeChoice1 = "";
	 private String businessTypeChoice2 = "";
	 private String businessTypeChoice3 = "";
	 private String businessTypeChoice4 = "";
	 private String businessTypeChoice5 = "";  
	 private String businessTypeChoice6 = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature can't be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_manu_facturer);
		initCustomNavigation();
		init();
	}
	private void init(){
		context=this;
		// With no extras every field keeps its default, such as coordinates 0.0 and an empty id,
		// and the first query runs with those.
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null){
			// The appended comma keeps the last id matchable, as in "5,8" becoming "5,8,".
			id = bundle.getString("ids")+",";
			state = bundle.getInt("state");
			cityName = bundle.getString("cityName");
			latitude = bundle.getDouble("latitude");
			longitude = bundle.getDouble("longitude");
		}
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
		LinearLayout mLinearLayout_01 = (LinearLayout) findViewById(R.id.mLinearLayout_01);
		mLinearLayout_01.setOnClickListener(this);
		LinearLayout mLinearLayout_02 = (LinearLayout) findViewById(R.id.mLinearLayout_02);
		mLinearLayout_02.setOnClickListener(this);
		LinearLayout mLinearLayout_03 = (LinearLayout) findViewById(R.id.mLinearLayout_03);
		mLinearLayout_03.setOnClickListener(this);
		View mLineView_01 = (View) findViewById(R.id.mLineView_01);
		View mLineView_02 = (View) findViewById(R.id.mLineView_02);
		View mLineView_03 = (View) findViewById(R.id.mLineView_03);
		list_view.add(mLineView_01);
		list_view.add(mLineView_02);
		list_view.add(mLineView_03);
		mNear_Text01 = (TextView) findViewById(R.id.mNear_Text01);
		mNear_Text02 = (TextView) findViewById(R.id.mNear_Text02);
		mNear_Text03 = (TextView) findViewById(R.id.mNear_Text03);
		// The first page loads with an empty sort code and no filters.
		initLoadData();
	}
	private void initLoadData(){
		// A running fetch makes this call do nothing, so a tap or pull during loading doesn't
		// start a second request; field changes the caller already made stay and apply to the next
		// fetch.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false,"正在加载");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Runs off the main thread and reads the filter fields as they are at that
						// moment; the returned page replaces list.
						list = DataBase.SearchCompanyList(ProvinceId,CityId,cityName, longitude, latitude, ComTypeId,BussinessTypeId,TradingStatus, listType, pageIndex, pageSize,ComName);
						// A short page means no more data: with pageSize 20, a page of 13 rows
						// turns load-more off, while exactly 20 rows keeps it on.
						if (list != null && list.size() < pageSize)
							mRefreshScrollView.setLoadMore(false);
						else
							mRefreshScrollView.setLoadMore(true);
					} catch (Exception e) {
						// A failed fetch is only logged, and list keeps its previous contents.
						Log.i("mlog","异常:"+ e.getMessage());
					}
					// Sent after a failure too, so the loading prompt is closed either way.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()){
				thread.start();
			}
		}
	}
	
	/**
	 * Holds the activity weakly so a pending message doesn't keep it reachable; once the reference
	 * is cleared the message is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<ChooseManuFacturerActivity> mActivity;
		public MyHandler(ChooseManuFacturerActivity activity) {
			mActivity = new WeakReference<ChooseManuFacturerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChooseManuFacturerActivity activity = mActivity.get();
			if (activity == null) return;
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Clearing the thread here is what lets the next initLoadData start a new fetch.
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					// Rows are bound only while the shared Basic.msg is empty; otherwise the
					// prompt closes and the screen stays as it was.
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

	
	/**
	 * 绑定记录
	 */
	private void BindCarList() {
		// Page zero replaces all rows; later pages are added below the existing ones, which works
		// because list holds just the new page.
		if (pageIndex == 0)
			mListLinearLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			final ListItemModel model = list.get(i);
			View view = inflater.inflate(R.layout.item_manu_facturer, null);
			ImageView mItem_near_image = (ImageView) view.findViewById(R.id.mItem_near_image);
			// Images load only for a path that is neither empty nor the literal text "null"; the
			// path is appended to the service base address, and a load error shows the default
			// company icon.
			if (!model.getImgUrl().equals("") && !model.getImgUrl().equals("null")) {
				Glide.with(getBaseContext()).load("http://api.carservice.example/"+model.getImgUrl()).error(R.drawable.home_icon_changshang).into(mItem_near_image);
			}
			TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
			textView.setText(model.getName());
			// The tag packs id and visit flag as "id,flag", which mRightTextView splits back
			// apart.
			textView.setTag(model.getId()+","+model.getIsVisitGet());
			RatingBar mRatingBar = (RatingBar) view.findViewById(R.id.mRatingBar);// 设置评星级别
			LayerDrawable ld_stars = (LayerDrawable) mRatingBar.getProgressDrawable();
			// Index 2 of a RatingBar's layered progress drawable is its star progress layer, which
			// is tinted here.
			ld_stars.getDrawable(2).setColorFilter(0xFFFFFFFF,PorterDuff.Mode.DST_ATOP);
			// Avg_Score is read as a decimal number, such as "4" or "4.5". Empty or "null" shows zero stars.
			if (!model.getAvg_Score().equals("") && !model.getAvg_Score().equals("null")) 
				mRatingBar.setRating(Float.parseFloat(model.getAvg_Score()));
			else 
				mRatingBar.setRating(0);
			TextView mDistanceTextView = (TextView) view.findViewById(R.id.mDistanceTextView);// 显示距离
			
			// An empty distance counts as 0; any other text that isn't a number throws
			// NumberFormatException out of this method.
			Double b = Double.parseDouble(model.getDistance().equals("") ? "0": model.getDistance());
			// Above 1 the value is shown in km with two decimals, e.g. 2.3456 becomes "2.35km".
			if (b>1) {
				DecimalFormat df = new DecimalFormat(".00");
				String s=df.format(b); 
				mDistanceTextView.setText(s+"km");
			}else if(b==1){
				// Exactly 1 is shown as metres.
				mDistanceTextView.setText("1000m");
			}else{
				// Below 1 the value is rounded to three decimals with a US-locale dot so
				// parseDouble can read it back, then scaled to metres: 0.1234 gives ".123", then
				// 0.123, then 123, shown as "123.0m" because the rounded value is cast to double.
				DecimalFormat df = new DecimalFormat( ".000", new DecimalFormatSymbols(Locale.US));
				Double b2 = Double.parseDouble(df.format(b));
				mDistanceTextView.setText((double) Math.round(b2*1000)+"m");
			}
			TextView mAddressTextView = (TextView) view.findViewById(R.id.mAddressTextView);// 显示地址
			mAddressTextView.setText(model.getAddress());
			final ImageView mOkImageView = (ImageView) view.findViewById(R.id.mOkImageView);// 对钩
			final ImageView mNOImageView = (ImageView) view.findViewById(R.id.mNOImageView);// 未选中
			LinearLayout mOkOrNoLinearLayout = (LinearLayout) view.findViewById(R.id.mOkOrNoLinearLayout);//点击选择厂商事件
			// Wrapping both sides in commas matches whole ids only: with id "5,8," the text
			// ",5,8," contains ",5," but not ",58,".
			if (("," + id).contains("," + model.getId() + ",")) {
				mOkImageView.setVisibility(View.VISIBLE);
				mNOImageView.setVisibility(View.GONE);
		 	}
			// A tap only flips the two icons; the choice lives in their visibility and is read
			// back by mRightTextView.
			mOkOrNoLinearLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (mOkImageView.getVisibility() == View.VISIBLE) {
						mOkImageView.setVisibility(View.GONE);
						mNOImageView.setVisibility(View.VISIBLE);
					}else {
						mOkImageView.setVisibility(View.VISIBLE);
						mNOImageView.setVisibility(View.GONE);
					}
				}
			});
			mListLinearLayout.addView(view);
		}
	}

	/**
	 * 关闭线程
	 */
	private void stopThread() {
		// A second call finds thread null and does nothing; it runs both from MyHandler after each
		// fetch and from onDestroy.
		if (thread != null) {
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	@Override
	protected void onDestroy() {
		// Drops the reference to a fetch still in flight as the screen closes.
		stopThread();
		super.onDestroy();
	}
	@Override
	public void ConvertView(int position, View convertView, ListItemModel itemModel) {
	}

    private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		// Tapping this right-hand text calls mRightTextView, which returns the selection.
		mCustomNavigation.setRightTextView("确定", 0xffffffff, 14.0F,0);
		mCustomNavigation.setCustomNavTitleTextView("选择厂商", 0xffffffff, 16.0F);
	}
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// The page is reset only when no fetch is running; otherwise initLoadData ignores the call
		// and pageIndex is left as it was.
		if (thread == null) pageIndex = 0;
		initLoadData();
		// The pull indicator is told to finish right away, before the background fetch returns.
		pullToRefreshLayout.refreshFinish(0);
	}
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Advances one page only when idle, so repeated pulls during a load don't skip pages.
		if (thread == null) pageIndex++;	
		initLoadData();
		pullToRefreshLayout.loadmoreFinish(0);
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
		// Scans every row view built so far, across all loaded pages, and collects the ones whose
		// check icon is visible.
		for (int i = 0; i < mListLinearLayout.getChildCount(); i++) {
			View _view = mListLinearLayout.getChildAt(i);
			ImageView mOkImageView = (ImageView) _view.findViewById(R.id.mOkImageView);
			TextView textView = (TextView) _view.findViewById(R.id.mNameTextView);
			if (mOkImageView.getVisibility() ==  View.VISIBLE) {
				// Both names and ids gain a leading comma per checked row, e.g. one checked row
				// with id 5 makes ids ",5".
				names = names +","+textView.getText().toString();
				if (textView.getTag()!=null){
					String[] sp =textView.getTag().toString().split(",");
					ids=ids + ","+ sp[0];
					// IsVisitGet ends up with the flag of the last checked row scanned.
					IsVisitGet=sp[1];
					System.out.println("--------------ids="+ids);
					System.out.println("--------------IsVisitGet="+IsVisitGet);
				}
			}
		}
		// Nothing checked leaves ids empty. Because of the leading comma, one choice ",5" splits
		// into two parts and two choices ",5,8" into three, so more than two parts means more than
		// one company; ids and names are then reset so the next confirm starts over.
		if (ids.equals("")) {
			mPromptMessage.ErrorPrompt("请选择厂商");
		}else if(ids.split(",").length>2){
			mPromptMessage.ErrorPrompt("最多只能选择1个厂商!");
			ids="";
			names="";
		}else{
			System.out.println("--------------ids.length="+ids.split(",").length);
			if (ids.split(",").length>2) IsVisitGet="";
			Intent intent = new Intent();
			intent.putExtra("ids", ids); // 厂商ID
			intent.putExtra("names",names); // 名字
			intent.putExtra("IsVisitGet",IsVisitGet); // 是否上门
			// The result code is the state extra received from the caller.
			setResult(state, intent);
			this.finish();
		}
	}
	
	/**
	 * Shows the underline of tab k and hides the other two; INVISIBLE keeps their space so the tab
	 * row doesn't shift.
	 */
	private void change(int k){
		for(int i=0;i<list_view.size();i++){
			if (i==k) {
				list_view.get(i).setVisibility(View.VISIBLE);
			}else{
				list_view.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * A new popup view and dialog are made each time it opens and stored in the fields that the
	 * filter cases of onClick use.
	 */
	private void showDialog(){
		view = LayoutInflater.from(context).inflate(R.layout.popup_nearby_right, null);
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle2);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Window window= dialog.getWindow();
		window.setWindowAnimations(R.style.popwin_anim_style_right);
		WindowManager.LayoutParams wl = window.getAttributes();
		// Position and size go through the window attributes: width wraps the content and height
		// fills the screen.
		wl.x = 100;
		wl.y = AndroidCommonHelper.getScreenWidthPixels(this);
		wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Buttons are wired after show, and the restored or cleared filter state is applied at
		// that point.
		init_popuview(view);
	}
	
	/**
	 * filtersApplied is true only after the filter was confirmed with pop_button_cance. In that case the
	 * saved city, trading status and type codes are shown highlighted again; otherwise all filter
	 * choices are cleared.
	 */
	private void init_popuview(View view){
		pop_button1= (Button) view.findViewById(R.id.pop_button1);
		pop_button2= (Button) view.findViewById(R.id.pop_button2);
		pop_button3= (Button) view.findViewById(R.id.pop_button3);
		pop_button4= (Button) view.findViewById(R.id.pop_button4);
		pop_button5= (Button) view.findViewById(R.id.pop_button5);
		pop_button6= (Button) view.findViewById(R.id.pop_button6);
		pop_button7= (Button) view.findViewById(R.id.pop_button7);
		pop_button8= (Button) view.findViewById(R.id.pop_button8);
		pop_button9= (Button) view.findViewById(R.id.pop_button9);
		pop_button10= (Button) view.findViewById(R.id.pop_button10);
		pop_button11= (Button) view.findViewById(R.id.pop_button11);
		pop_button12= (Button) view.findViewById(R.id.pop_button12);
		pop_button13= (Button) view.findViewById(R.id.pop_button13);
		pop_button14= (Button) view.findViewById(R.id.pop_button14);
		pop_button15= (Button) view.findViewById(R.id.pop_button15);
		pop_button16= (Button) view.findViewById(R.id.pop_button16);
		pop_button_again= (Button) view.findViewById(R.id.pop_button_again);
		pop_button_again.setOnClickListener(this);
		pop_button_cance= (Button) view.findViewById(R.id.pop_button_cance);
		pop_button_cance.setOnClickListener(this);
		mButton_near= (Button) view.findViewById(R.id.mButton_near);
		mButton_near.setOnClickListener(this);
		// Each filter button routes to this activity's onClick, where the view id selects the
		// action.
		for(int i=0;i<button1.length;i++){
			 view.findViewById(button1[i]).setOnClickListener(this); 
		}
		for(int i=0;i<button2.length;i++){
			 view.findViewById(button2[i]).setOnClickListener(this); 
		}
		for(int i=0;i<button3.length;i++){
			 view.findViewById(button3[i]).setOnClickListener(this); 
		}
		if (filtersApplied) {
			mButton_near.setText(city);
			changeColor1(view);
			if (!ComTypeId.isEmpty()) {
				String[] st2 = ComTypeId.split(",");
				for (int i=0;i<st2.length;i++) {
					 // Stored codes map back to buttons by code minus one, e.g. ComTypeId "2,5,"
					 // splits to 2 and 5 and highlights pop_button4 and pop_button7; split drops
					 // the trailing empty part, so the final comma adds nothing.
					 Button button = (Button) (view.findViewById(button2[Integer.parseInt(st2[i])-1]));  
					 button.setTextColor(Color.parseColor("#ffffff")); 
					 view.findViewById(button2[Integer.parseInt(st2[i])-1]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
				}
			}
			if (!BussinessTypeId.isEmpty()) {
				String[] st3 = BussinessTypeId.split(",");
				for (int i=0;i<st3.length;i++) {
					 // Business-type codes use the same code-minus-one mapping into button3.
					 Button button = (Button) (view.findViewById(button3[Integer.parseInt(st3[i])-1]));  
					 button.setTextColor(Color.parseColor("#ffffff")); 
					 view.findViewById(button3[Integer.parseInt(st3[i])-1]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
				}
			}
		}
		else{
			// Query fields are cleared along with the per-button codes, so the next dialog and the
			// next query start from no filter.
			TradingStatus = "";
			ComTypeId = "";
			BussinessTypeId="";
			comTypeChoice0 = ""; 
			comTypeChoice1 = "";
			comTypeChoice2 = "";
			comTypeChoice3 = ""; 
			comTypeChoice4 = "";
			comTypeChoice5 = ""; 
			comTypeChoice6 = "";
			businessTypeChoice0 = ""; 
			businessTypeChoice1 = "";
			businessTypeChoice2 = "";
			businessTypeChoice3 = ""; 
			businessTypeChoice4 = "";
			businessTypeChoice5 = ""; 
			businessTypeChoice6 = "";
		} 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the area picker started from mButton_near, and result code 3 is the
		// one this screen accepts.
		if (requestCode == 1 && resultCode == 3) {
			System.out.println("--------------------names="+data.getStringExtra("names"));
			// Both extras are split on "-" into province and city parts: ids "10-105" gives
			// ProvinceId "10" and CityId "105", and the city name labels the button and is kept in
			// city for the next dialog; a value without "-" throws ArrayIndexOutOfBoundsException.
			String[] str2 =data.getStringExtra("names").split("-");
			String[] str = data.getStringExtra("ids").split("-");
			ProvinceId = str[0];
			CityId=str[1];
			city=str2[1];
			mButton_near.setText(str2[1]);
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mLinearLayout_01:
			// Tabs 1 and 2 highlight their label, move the underline, set the sort code and reload
			// from page zero; tab 3 only opens the filter dialog.
			mNear_Text01.setTextColor(Color.parseColor("#23446d"));
			mNear_Text02.setTextColor(Color.parseColor("#999999"));
			mNear_Text03.setTextColor(Color.parseColor("#999999"));
			change(0);
			listType = "1";
			pageIndex = 0;
			initLoadData();
			break;
		case R.id.mLinearLayout_02:
			mNear_Text01.setTextColor(Color.parseColor("#999999"));
			mNear_Text02.setTextColor(Color.parseColor("#23446d"));
			mNear_Text03.setTextColor(Color.parseColor("#999999"));
			change(1);
			listType = "2";
			pageIndex = 0;
			initLoadData();
			break;
		case R.id.mLinearLayout_03:
			mNear_Text01.setTextColor(Color.parseColor("#999999"));
			mNear_Text02.setTextColor(Color.parseColor("#999999"));
			mNear_Text03.setTextColor(Color.parseColor("#23446d"));
			change(2);
			showDialog();
			break;
		case R.id.pop_button1:
				// pop_button1 stores "1" and pop_button2 stores "0"; changeColor1 then highlights
				// the matching button through button1 and resets the other.
				TradingStatus = "1";
			    changeColor1(view);
			break;	
		case R.id.pop_button2:
				TradingStatus = "0";
			    changeColor1(view);
			break;	
		case R.id.pop_button3:
			// Each company-type button toggles: the first tap stores its code, here "1", and shows
			// white text on the highlighted background; the next tap clears the code and restores
			// dark text and the plain background. The same pattern runs through pop_button9 with
			// codes up to "7".
			if (comTypeChoice0.equals("")) {  
				comTypeChoice0 = "1";
				 Button button = (Button) (view.findViewById(button2[0]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button2[0]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				comTypeChoice0 = "";
				Button button = (Button) (view.findViewById(button2[0]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button2[0]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.pop_button4:
			if (comTypeChoice1.equals("")) {  
				comTypeChoice1 = "2";
				 Button button = (Button) (view.findViewById(button2[1]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button2[1]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				comTypeChoice1 = "";
				Button button = (Button) (view.findViewById(button2[1]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button2[1]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.pop_button5:
			if (comTypeChoice2.equals("")) {  
				comTypeChoice2 = "3";
				 Button button = (Button) (view.findViewById(button2[2]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button2[2]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				comTypeChoice2 = "";
				Button button = (Button) (view.findViewById(button2[2]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button2[2]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.pop_button6:
			if (comTypeChoice3.equals("")) {  
				comTypeChoice3 = "4";
				 Button button = (Button) (view.findViewById(button2[3]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button2[3]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				comTypeChoice3 = "";
				Button button = (Button) (view.findViewById(button2[3]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button2[3]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.pop_button7:
			if (comTypeChoice4.equals("")) {  
				comTypeChoice4 = "5";
				 Button button = (Button) (view.findViewById(button2[4]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button2[4]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				comTypeChoice4 = "";
				Button button = (Button) (view.findViewById(button2[4]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button2[4]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.pop_button8:
			if (comTypeChoice5.equals("")) {  
				comTypeChoice5 = "6";
				 Button button = (Button) (view.findViewById(button2[5]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button2[5]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				comTypeChoice5 = "";
				Button button = (Button) (view.findViewById(button2[5]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button2[5]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.pop_button9:
			if (comTypeChoice6.equals("")) {  
				comTypeChoice6 = "7";
				 Button button = (Button) (view.findViewById(button2[6]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button2[6]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				comTypeChoice6 = "";
				Button button = (Button) (view.findViewById(button2[6]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button2[6]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.pop_button10:
			// Business-type buttons toggle the same way, storing codes "1" through "7" in
			// businessTypeChoice0 to businessTypeChoice6.
			if (businessTypeChoice0.equals("")) {  
				businessTypeChoice0 = "1";
				 Button button = (Button) (view.findViewById(button3[0]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button3[0]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				businessTypeChoice0 = "";
				Button button = (Button) (view.findViewById(button3[0]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button3[0]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.pop_button11:
			if (businessTypeChoice1.equals("")) {  
				businessTypeChoice1 = "2";
				 Button button = (Button) (view.findViewById(button3[1]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button3[1]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				businessTypeChoice1 = "";
				Button button = (Button) (view.findViewById(button3[1]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button3[1]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.pop_button12:
			if (businessTypeChoice2.equals("")) {  
				businessTypeChoice2 = "3";
				 Button button = (Button) (view.findViewById(button3[2]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button3[2]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				businessTypeChoice2 = "";
				Button button = (Button) (view.findViewById(button3[2]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button3[2]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.pop_button13:
			if (businessTypeChoice3.equals("")) {  
				businessTypeChoice3 = "4";
				 Button button = (Button) (view.findViewById(button3[3]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button3[3]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				businessTypeChoice3 = "";
				Button button = (Button) (view.findViewById(button3[3]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button3[3]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.pop_button14:
			if (businessTypeChoice4.equals("")) {  
				businessTypeChoice4 = "5";
				 Button button = (Button) (view.findViewById(button3[4]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button3[4]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				businessTypeChoice4 = "";
				Button button = (Button) (view.findViewById(button3[4]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button3[4]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.pop_button15:
			if (businessTypeChoice5.equals("")) {  
				businessTypeChoice5 = "6";
				 Button button = (Button) (view.findViewById(button3[5]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button3[5]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				businessTypeChoice5 = "";
				Button button = (Button) (view.findViewById(button3[5]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button3[5]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.pop_button16:
			if (businessTypeChoice6.equals("")) {  
				businessTypeChoice6 = "7";
				 Button button = (Button) (view.findViewById(button3[6]));  
				 button.setTextColor(Color.parseColor("#ffffff")); 
				 view.findViewById(button3[6]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
			}else{  
				businessTypeChoice6 = "";
				Button button = (Button) (view.findViewById(button3[6]));  
			    button.setTextColor(Color.parseColor("#363636")); 
				view.findViewById(button3[6]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
			} 
			break;
		case R.id.mButton_near:
			// Opens the area picker with request code 1; its answer arrives in onActivityResult
			// and updates the area fields and this button's label.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("ParentId", 0);
			bundle.putString("ids","");
			bundle.putString("names","");
			bundle.putString("nearby","1");
			bundle.putString("back","near");
			intent.putExtras(bundle);
			intent.setClass(this, ChoiceAreaActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.pop_button_again:
			// This clears the area and all filters, then reloads. filtersApplied is cleared so that the next
			// dialog starts with no choices, because init_popuview then resets the per-button
			// codes.
			ProvinceId="";
			CityId="";
			TradingStatus = "";
			ComTypeId = "";
			BussinessTypeId="";
			pageIndex = 0;
			initLoadData();
			filtersApplied = false;
			this.dialog.dismiss(); 
			break;
		case R.id.pop_button_cance:
			// Joins the selected codes in button order, e.g. company types 2 and 5 give "2,5,";
			// every code gets a trailing comma except the seventh company type.
			ComTypeId = "";
			BussinessTypeId="";
			if (!comTypeChoice0.isEmpty()) ComTypeId =ComTypeId + comTypeChoice0+",";
			if (!comTypeChoice1.isEmpty()) ComTypeId =ComTypeId + comTypeChoice1+",";
			if (!comTypeChoice2.isEmpty()) ComTypeId =ComTypeId + comTypeChoice2+",";
			if (!comTypeChoice3.isEmpty()) ComTypeId =ComTypeId + comTypeChoice3+",";
			if (!comTypeChoice4.isEmpty()) ComTypeId =ComTypeId + comTypeChoice4+",";
			if (!comTypeChoice5.isEmpty()) ComTypeId =ComTypeId + comTypeChoice5+",";
			if (!comTypeChoice6.isEmpty()) ComTypeId =ComTypeId + comTypeChoice6;
			
			if (!businessTypeChoice0.isEmpty()) BussinessTypeId =BussinessTypeId + businessTypeChoice0+",";
			if (!businessTypeChoice1.isEmpty()) BussinessTypeId =BussinessTypeId + businessTypeChoice1+",";
			if (!businessTypeChoice2.isEmpty()) BussinessTypeId =BussinessTypeId + businessTypeChoice2+",";
			if (!businessTypeChoice3.isEmpty()) BussinessTypeId =BussinessTypeId + businessTypeChoice3+",";
			if (!businessTypeChoice4.isEmpty()) BussinessTypeId =BussinessTypeId + businessTypeChoice4+",";
			if (!businessTypeChoice5.isEmpty()) BussinessTypeId =BussinessTypeId + businessTypeChoice5+",";
			if (!businessTypeChoice6.isEmpty()) BussinessTypeId =BussinessTypeId + businessTypeChoice6+",";
			// The reload starts from page zero, so the list is replaced rather than appended.
			pageIndex = 0;
			initLoadData();
			this.dialog.dismiss();
			// Setting filtersApplied makes the next opening of the dialog restore these choices instead of
			// clearing them.
			if (!filtersApplied) filtersApplied = true;
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Does nothing while TradingStatus is empty; otherwise the value is parsed as an index into
	 * button1, that button is highlighted and the other gets the plain style. Example: "0"
	 * highlights pop_button2 and resets pop_button1.
	 */
	private void changeColor1(View view){
		if (!TradingStatus.isEmpty()) {
			int j=Integer.parseInt(TradingStatus);
			for(int i=0;i<button1.length;i++){
				if(i==j){
					 Button button = (Button) (view.findViewById(button1[j]));  
		             button.setTextColor(Color.parseColor("#ffffff")); 
					 view.findViewById(button1[j]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button4); 
				}
				else{
					 Button button = (Button) (view.findViewById(button1[i]));  
					 button.setTextColor(Color.parseColor("#363636")); 
					 view.findViewById(button1[i]).setBackgroundResource(R.drawable.border_radius_normal_to_custom_button3); 
				 }
			}
		}
	 }
}
