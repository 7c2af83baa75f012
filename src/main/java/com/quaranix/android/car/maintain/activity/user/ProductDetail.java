/*
 * Shows car-wash products in three tabs, each with four category grids, all filled from one
 * download. onCreate starts a background thread that calls DataBase.pro_main_index and posts the
 * result string to MyHandler. The handler closes the loading prompt, clears the thread and passes
 * the JSON to parseJson, which tags every product with a flag from 1 to 12 by its source array and
 * collects them in list_all. setTabData then filters list_all into list01 to list04 by flags
 * derived from tab and binds each list to a grid. Tab clicks change tab and refilter, item clicks
 * open ProductActivity with the product Id, and "more" clicks open ProductList.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.model.CarWashModel;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//产品详情
public class ProductDetail extends BasicActivity implements CustomNavigation.ICustomNavigation,View.OnClickListener{
	private CustomNavigation mCustomNavigation;
	/**
	 * The handler is created when the activity is constructed, so it posts to the main thread, and
	 * it holds the activity only weakly.
	 */
	private MyHandler mHandler=new MyHandler(this);
	private PromptMessage mPromptMessage;
	/**
	 * Non-null while a download is in progress, which pro_main_index checks so a second load is
	 * not started; stopThread sets it back to null.
	 */
	private Thread thread;
	private LinearLayout mProduct_linear_other;
	/**
	 * Underline views in tab order, so change(k) expects k to equal tab minus one.
	 */
	private List<View> list_view=new ArrayList<View>();
	private View mLineView_01,mLineView_02,mLineView_03;
	private TextView mNear_Text01,mNear_Text02,mNear_Text03;
	/**
	 * Current tab, 1 to 3; setTabData derives the four flags it shows from this value.
	 */
	private int tab=1;
	private GridView mGridview_01,mGridview_02,mGridview_03,mGridview_04;
	/**
	 * Every parsed product with its flag; list01 to list04 are rebuilt from it on each tab change.
	 */
	private List<CarWashModel> list_all=new ArrayList<CarWashModel>();
	/**
	 * list01 to list04 feed mGridview_01 to mGridview_04 in that order, and the matching "more"
	 * buttons read their first element.
	 */
	private List<CarWashModel> list01=new ArrayList<CarWashModel>();
	private List<CarWashModel> list02=new ArrayList<CarWashModel>();
	private List<CarWashModel> list03=new ArrayList<CarWashModel>();
	private List<CarWashModel> list04=new ArrayList<CarWashModel>();
	private TextView mProdect_detail_text_01,mProdect_detail_text_02,
	mProdect_detail_text_03,mProdect_detail_text_04;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detial);
		// The views and prompt must exist before pro_main_index runs, because it shows the loading
		// prompt immediately.
		initCustomNavigation();
		initView();
		pro_main_index();
	}
	//初始化View
	private void initView(){
		mPromptMessage=new PromptMessage(findViewById(R.id.mPromptMessage));
		LinearLayout mLinearLayout_01=(LinearLayout) findViewById(R.id.mLinearLayout_01);
		mLinearLayout_01.setOnClickListener(this);
		LinearLayout mLinearLayout_02=(LinearLayout) findViewById(R.id.mLinearLayout_02);
		mLinearLayout_02.setOnClickListener(this);
		LinearLayout mLinearLayout_03=(LinearLayout) findViewById(R.id.mLinearLayout_03);
		mLinearLayout_03.setOnClickListener(this);
		mLineView_01=findViewById(R.id.mLineView_01);
		mLineView_02=findViewById(R.id.mLineView_02);
		mLineView_03=findViewById(R.id.mLineView_03);
		list_view.add(mLineView_01);
		list_view.add(mLineView_02);
		list_view.add(mLineView_03);
		mNear_Text01=(TextView) findViewById(R.id.mNear_Text01);
		mNear_Text02=(TextView) findViewById(R.id.mNear_Text02);
		mNear_Text03=(TextView) findViewById(R.id.mNear_Text03);
		mGridview_01=(GridView) findViewById(R.id.mGridview_01);
		mGridview_02=(GridView) findViewById(R.id.mGridview_02);
		mGridview_03=(GridView) findViewById(R.id.mGridview_03);
		mGridview_04=(GridView) findViewById(R.id.mGridview_04);
		LinearLayout mlinear_more01=(LinearLayout) findViewById(R.id.mlinear_more01);
		LinearLayout mlinear_more02=(LinearLayout) findViewById(R.id.mlinear_more02);
		LinearLayout mlinear_more03=(LinearLayout) findViewById(R.id.mlinear_more03);
		LinearLayout mlinear_more04=(LinearLayout) findViewById(R.id.mlinear_more04);
		mlinear_more01.setOnClickListener(this);
		mlinear_more02.setOnClickListener(this);
		mlinear_more03.setOnClickListener(this);
		mlinear_more04.setOnClickListener(this);
		mProduct_linear_other=(LinearLayout) findViewById(R.id.mProduct_linear_other);
		mProdect_detail_text_01=(TextView) findViewById(R.id.mProdect_detail_text_01);
		mProdect_detail_text_02=(TextView) findViewById(R.id.mProdect_detail_text_02);
		mProdect_detail_text_03=(TextView) findViewById(R.id.mProdect_detail_text_03);
		mProdect_detail_text_04=(TextView) findViewById(R.id.mProdect_detail_text_04);
		// These headers match tab 1, which is the default value of tab.
		mProdect_detail_text_01.setText("普洗");
		mProdect_detail_text_02.setText("精洗");
		mProdect_detail_text_03.setText("内饰");
		mProdect_detail_text_04.setText("其它");
		mGridview_01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The model comes from the adapter currently bound by showGrid, so the click opens
				// whichever product the visible tab shows at that position.
				CarWashModel model=(CarWashModel) parent.getAdapter().getItem(position);
				startActivity(new Intent(ProductDetail.this,ProductActivity.class).putExtra("Id", model.getId()));
			}
		});
		mGridview_02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CarWashModel model=(CarWashModel) parent.getAdapter().getItem(position);
				startActivity(new Intent(ProductDetail.this,ProductActivity.class).putExtra("Id", model.getId()));
			}
		});
		mGridview_03.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CarWashModel model=(CarWashModel) parent.getAdapter().getItem(position);
				startActivity(new Intent(ProductDetail.this,ProductActivity.class).putExtra("Id", model.getId()));
			}
		});
		mGridview_04.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CarWashModel model=(CarWashModel) parent.getAdapter().getItem(position);
				startActivity(new Intent(ProductDetail.this,ProductActivity.class).putExtra("Id", model.getId()));
			}
		});
	}
	//切换线条
	private void change(int k){
		// k is zero-based; any k outside 0 to 2 hides every line. INVISIBLE rather than GONE keeps
		// the tab row from shifting.
		for (int i = 0; i < list_view.size(); i++) {
			if (i==k) {
				list_view.get(i).setVisibility(View.VISIBLE);
			}else{
				list_view.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}
	//初始化标题栏
	private void initCustomNavigation() {
		mCustomNavigation=new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back,0);
		mCustomNavigation.setCustomNavTitleTextView("产品类别",Color.WHITE, 16f);
	}
	@Override
	public void mLeftImageViewClick() {
		// The back arrow simply closes this screen.
		finish();
	}
	@Override
	public void mRightImageViewClick() {
	}
	@Override
	public void mRightTextView() {
	}
	//下载的结果
	static class MyHandler extends Handler{
		/**
		 * A weak reference lets a destroyed activity be collected even if a message is still
		 * queued; handleMessage then returns early.
		 */
		WeakReference<ProductDetail> mActivity;
		public MyHandler(ProductDetail activity){
			mActivity=new WeakReference<ProductDetail>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ProductDetail activity=mActivity.get();
			if (activity==null) {
				return;
			}
			// The prompt is closed and the thread cleared for every message, before the result is
			// looked at.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				// If the download threw, result is still the empty string, new JSONObject fails on
				// it in parseJson, and the grids stay empty.
				if (msg.obj!=null) {
					String result=msg.obj.toString();
					activity.parseJson(result);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	//下载的方法
	private void pro_main_index(){
		if (thread==null) {
			// Only this method assigns thread, so the null check means a load already running is
			// not repeated.
			mPromptMessage.LoadingPrompt(false, "加载中...");
			thread=new Thread(new Runnable() {
				@Override
				public void run() {
					String result="";
					try {
						// Runs off the main thread; any exception is only logged and the empty
						// string is still sent.
						result=DataBase.pro_main_index(UserId, token);
					} catch (Exception e) {
						Log.i("mlog", "异常信息:"+e.getMessage());
					}
					Message message=new Message();
					message.obj=result;
					message.what=0;
					// Sending through mHandler moves the result back to the main thread, where the
					// views may be touched.
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	//解析json
	private void parseJson(String result){
		try {
			JSONObject object=new JSONObject(result);
			// Only a response_id of "1" is parsed; any other value leaves the grids as they were.
			String RSP=object.getString("response_id");
			if (RSP.equals("1")==true) {
				//1.普洗,2.精洗,3.内饰,4.胶片,5.蘑菇钉,6.货车,7.手工蜡,8.抛光,9.封釉
				addCarWashModel(object,"dtPuXi", 1);
				addCarWashModel(object,"dtJingXi", 2);
				addCarWashModel(object,"dtNeiShi", 3);
				addCarWashModel(object,"dtJiaoPian", 4);
				addCarWashModel(object,"dtMoGuDing", 5);
				addCarWashModel(object,"dtHuoChe", 6);
				addCarWashModel(object,"dtShouGongLa", 7);
				addCarWashModel(object,"dtPaoGuang", 8);
				addCarWashModel(object,"dtFengYou", 9);
				
				//10.洗车其它,11.补胎其它,12.美容其它
				addCarWashModel(object,"dtXCOther", 10);
				addCarWashModel(object,"dtBTOther", 11);
				addCarWashModel(object,"dtMROther", 12);
				// Called once after all twelve arrays are added, so each grid filters over the
				// full list.
				setTabData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//按当前标签填充四个分类
	private void setTabData(){
		// Example: tab 2 gives base 3, so the grids get flags 4, 5, 6 and 9+2=11; tab 1 gives 1,
		// 2, 3, 10 and tab 3 gives 7, 8, 9, 12.
		int base=(tab-1)*3;
		setData(list01, base+1);
		setData(list02, base+2);
		setData(list03, base+3);
		setData(list04, 9+tab);
		// A new adapter is set each time instead of notifying the old one, so each grid redraws
		// from its refilled list.
		showGrid(mGridview_01, list01);
		showGrid(mGridview_02, list02);
		showGrid(mGridview_03, list03);
		showGrid(mGridview_04, list04);
	}
	//在表格中显示一个分类的产品
	private void showGrid(GridView gridView,final List<CarWashModel> list){
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// The adapter reads the list object passed in, which setData refills in place
				// before this adapter is created.
				return list.size();
			}
			@Override
			public Object getItem(int position) {
				return list.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so the layout is inflated only when there is none, and every
				// field below is set again for each position.
				if (convertView==null) {
					convertView=LayoutInflater.from(ProductDetail.this).inflate(R.layout.item_product_list, parent, false);
				}
				CarWashModel model=list.get(position);
				// The image URL is a fixed host followed by ImageSrc, and the drawable is shown if
				// loading fails.
				Glide.with(ProductDetail.this).load("http://api.carservice.example/"+model.getImageSrc()).error(R.drawable.home_icon_changshang).into((ImageView) convertView.findViewById(R.id.mItem_product_image));
				((TextView) convertView.findViewById(R.id.mItem_name_text)).setText(model.getProductTitle());
				((TextView) convertView.findViewById(R.id.mItem_price_text)).setText("¥"+model.getPrice());
				((RatingBar) convertView.findViewById(R.id.mItem_ratingBar)).setRating((float) model.getGrade());
				((TextView) convertView.findViewById(R.id.mItem_ad_text)).setText(model.getComName());
				return convertView;
			}
		});
	}
	//获取解析数据
	private void setData(List<CarWashModel> list,int F){
		// Clearing first means selecting the same tab again does not duplicate items; matches keep
		// their order in list_all.
		list.clear();
		for (int i = 0; i < list_all.size(); i++) {
			CarWashModel model=list_all.get(i);
			if (model.getFlag()==F) {
				list.add(model);
			}
		}
	}
	//解析指定分类的数据并标记分类
	private void addCarWashModel(JSONObject object,String key,int flag){
		try {
			// A missing key or bad field throws here and is caught, so only this category stops:
			// items already added from the array stay, later ones are skipped, and the other keys
			// are still parsed.
			JSONArray array_px=object.getJSONArray(key);
			for (int i = 0; i < array_px.length(); i++) {
				JSONObject jsonObject=array_px.getJSONObject(i);
				CarWashModel model=new CarWashModel();
				model.setId(jsonObject.getString("Id"));
				model.setGrade(jsonObject.getDouble("Grade"));
				model.setImageSrc(jsonObject.getString("ImageSrc"));
				model.setPrice(jsonObject.getString("ActualPrice"));
				model.setProductTitle(jsonObject.getString("ProductTitle"));
				model.setComName(jsonObject.getString("ComName"));
				model.setTypeId(jsonObject.getString("TypeId"));
				model.setType2Id(jsonObject.getString("Type2Id"));
				// The flag is the only link setData uses to route a product to a grid.
				model.setFlag(flag);
				list_all.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//销毁线程
	private void stopThread(){
		if (thread!=null) {
			// Setting thread to null afterwards lets a later pro_main_index start a new download.
			thread.interrupt();
			mHandler.removeCallbacks(thread);
			thread=null;
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the worker before the activity is torn down.
		stopThread();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Each tab case sets the same things: tab, title colours, underline index tab-1,
		// refiltered grids and the four headers in flag order.
		switch (v.getId()) {
		case R.id.mLinearLayout_01:
			// The section holding the grids is shown on any tab click.
			mProduct_linear_other.setVisibility(View.VISIBLE);
			tab=1;
			mNear_Text01.setTextColor(Color.parseColor("#23446d"));
			mNear_Text02.setTextColor(Color.parseColor("#999999"));
			mNear_Text03.setTextColor(Color.parseColor("#999999"));
			change(0);
			setTabData();
			mProdect_detail_text_01.setText("普洗");
			mProdect_detail_text_02.setText("精洗");
			mProdect_detail_text_03.setText("内饰");
			mProdect_detail_text_04.setText("其它");
			break;
		case R.id.mLinearLayout_02:
			mProduct_linear_other.setVisibility(View.VISIBLE);
			tab=2;
			mNear_Text01.setTextColor(Color.parseColor("#999999"));
			mNear_Text02.setTextColor(Color.parseColor("#23446d"));
			mNear_Text03.setTextColor(Color.parseColor("#999999"));
			change(1);
			setTabData();
			mProdect_detail_text_01.setText("胶片");
			mProdect_detail_text_02.setText("蘑菇钉");
			mProdect_detail_text_03.setText("货车");
			mProdect_detail_text_04.setText("其它");
			break;
		case R.id.mLinearLayout_03:
			mProduct_linear_other.setVisibility(View.VISIBLE);
			tab=3;
			mNear_Text01.setTextColor(Color.parseColor("#999999"));
			mNear_Text02.setTextColor(Color.parseColor("#999999"));
			mNear_Text03.setTextColor(Color.parseColor("#23446d"));
			change(2);
			setTabData();
			mProdect_detail_text_01.setText("手工蜡");
			mProdect_detail_text_02.setText("抛光");
			mProdect_detail_text_03.setText("封釉");
			mProdect_detail_text_04.setText("其它");
			break;
		case R.id.mlinear_more01:
			// The first product's TypeId and Type2Id stand for the whole grid; an empty grid makes
			// the button do nothing.
			if (list01.size()>0) {
				CarWashModel model=list01.get(0);
				String TypeId=model.getTypeId();
                String	Type2Id=model.getType2Id();
				startActivity(new Intent(ProductDetail.this,ProductList.class).putExtra("typeId", TypeId).putExtra("type2Id", Type2Id));
			}
			break;
		case R.id.mlinear_more02:
			if (list02.size()>0) {
				CarWashModel model=list02.get(0);
				String TypeId=model.getTypeId();
                String	Type2Id=model.getType2Id();
				startActivity(new Intent(ProductDetail.this,ProductList.class).putExtra("typeId", TypeId).putExtra("type2Id", Type2Id));
			}
			break;
		case R.id.mlinear_more03:
			if (list03.size()>0) {
				CarWashModel model=list03.get(0);
				String TypeId=model.getTypeId();
                String	Type2Id=model.getType2Id();
				startActivity(new Intent(ProductDetail.this,ProductList.class).putExtra("typeId", TypeId).putExtra("type2Id", Type2Id));
			}
			break;
		case R.id.mlinear_more04:
			if (list04.size()>0) {
				CarWashModel model=list04.get(0);
				String TypeId=model.getTypeId();
                String	Type2Id=model.getType2Id();
				startActivity(new Intent(ProductDetail.this,ProductList.class).putExtra("typeId", TypeId).putExtra("type2Id", Type2Id));
			}
			break;
		default:
			break;
		}
	}
	
}
