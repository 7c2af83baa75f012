/*
 * Shows product categories in three tabs. On creation it fetches category JSON on a background
 * thread and hands the raw string to the main thread through a handler. The main thread parses it
 * into a full list of categories, each with its product rows. Each tab filters that full list by
 * parent id into a second list, which the list view shows; tapping a tab also recolours its label
 * and shows its underline. The worker thread field doubles as a busy flag: it is set while a load
 * runs and cleared by the handler before parsing, and again on destroy.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.adapter.ProductTypeAdapter;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.model.ProductTypeModel.CateDataBean;
import com.quaranix.android.car.maintain.model.ProductTypeModel.CateDataBean.ProMainRowsBean;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品类别
 * 
 */
public class ProductTypeActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener {
	/**
	 * Non-null while a load is running; pro_main_index starts nothing while it is set, and
	 * stopThread resets it to null.
	 */
	private Thread thread;
	/**
	 * Built during field initialisation with the activity, so its messages are handled on the
	 * looper of the thread that creates the activity.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private CustomNavigation mCustomNavigation;
	// 消息提示
	private PromptMessage mPromptMessage;
	private LinearLayout mlinear_more01, mlinear_more02, mlinear_more03;
	private View mLineView_01, mLineView_02, mLineView_03;
	/**
	 * Underline views in tab order; change() toggles them by their 0-based index.
	 */
	private List<View> list_view = new ArrayList<View>();
	private TextView mNear_Text01, mNear_Text02, mNear_Text03;
	private ListView mlist_v;

	// 适配器
	private ProductTypeAdapter adapter;
	// 总数据
	private List<CateDataBean> all_list = new ArrayList<CateDataBean>();
	// 筛选后数据
	private List<CateDataBean> type_list = new ArrayList<CateDataBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detial);

		initCustomNavigation();
		initView();
		// Must follow initView, because the load immediately uses mPromptMessage to show the
		// loading prompt.
		pro_main_index();
	}

	private void initView() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

		mlinear_more01 = (LinearLayout) findViewById(R.id.mLinearLayout_01);
		mlinear_more01.setOnClickListener(this);
		mlinear_more02 = (LinearLayout) findViewById(R.id.mLinearLayout_02);
		mlinear_more02.setOnClickListener(this);
		mlinear_more03 = (LinearLayout) findViewById(R.id.mLinearLayout_03);
		mlinear_more03.setOnClickListener(this);

		mLineView_01 = findViewById(R.id.mLineView_01);
		mLineView_02 = findViewById(R.id.mLineView_02);
		mLineView_03 = findViewById(R.id.mLineView_03);
		list_view.add(mLineView_01);
		list_view.add(mLineView_02);
		list_view.add(mLineView_03);

		mNear_Text01 = (TextView) findViewById(R.id.mNear_Text01);
		mNear_Text02 = (TextView) findViewById(R.id.mNear_Text02);
		mNear_Text03 = (TextView) findViewById(R.id.mNear_Text03);

		mlist_v = (ListView) findViewById(R.id.mlist_v);
		mlist_v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows hold items of the filtered type_list; the ProductList screen receives the
				// row's parent id as typeId and the row's own id as type2Id.
				CateDataBean bean = (CateDataBean) ((Adapter) parent.getAdapter()).getItem(position);
				// Only a clicked row view whose id is mlinear_more01 launches the screen; any
				// other id does nothing.
				switch (view.getId()) {
				case R.id.mlinear_more01:
					int TypeId = bean.getParentId();
					int Type2Id = bean.getId();

					startActivity(new Intent(ProductTypeActivity.this, ProductList.class).putExtra("typeId", TypeId)
							.putExtra("type2Id", Type2Id));
					break;
				default:
					break;
				}
			}
		});
	}

	/** 初始化导航栏 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("产品类别", Color.WHITE, 16);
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

	/** 产品分类 */
	private void pro_main_index() {
		// Prevents a second concurrent load while one is still pending.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "加载中...");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Stays empty if the call throws, so the handler still gets a message, closes
					// the prompt and clears the thread; parsing the empty string then fails inside
					// parseJson's catch.
					String result = "";
					try {
						result = DataBase.pro_main_index(UserId, token);
					} catch (Exception e) {
						Log.i("mlog", "异常信息:" + e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					message.what = 0;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * 解析json
	 * 
	 * @param result
	 */
	public void parseJson(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String response_id = object.getString("response_id");
			// Any other response_id leaves all_list and the list view as they were.
			if (response_id.equals("1")) {
				// Cleared first so a repeated load replaces the categories instead of appending
				// duplicates.
				all_list.clear();
				JSONArray array = object.getJSONArray("cateData");
				for (int i = 0; i < array.length(); i++) {
					CateDataBean model = new CateDataBean();
					JSONObject jsonObject01 = array.getJSONObject(i);
					model.setId(jsonObject01.getInt("Id"));
					model.setParentId(jsonObject01.getInt("ParentId"));
					model.setCategoryName(jsonObject01.getString("CategoryName"));
					model.setParentName(jsonObject01.getString("ParentName"));

					// 产品展示集合
					JSONArray array2 = jsonObject01.getJSONArray("ProMainRows");
					List<ProMainRowsBean> bean_list = new ArrayList<ProMainRowsBean>();
					for (int j = 0; j < array2.length(); j++) {
						JSONObject object2 = array2.getJSONObject(j);
						ProMainRowsBean bean = new ProMainRowsBean();
						bean.setId(object2.getInt("Id"));
						bean.setTypeId(object2.getInt("TypeId"));
						bean.setType2Id(object2.getInt("Type2Id"));
						bean.setTypeName(object2.getString("TypeName"));
						bean.setType2Name(object2.getString("Type2Name"));
						bean.setImageSrc(object2.getString("ImageSrc"));
						bean.setComId(object2.getInt("ComId"));
						bean.setComName(object2.getString("ComName"));
						bean.setProductTitle(object2.getString("ProductTitle"));
						bean.setPrice(object2.getDouble("Price"));
						bean.setActualPrice(object2.getDouble("ActualPrice"));
						bean.setGrade(object2.getDouble("Grade"));
						bean_list.add(bean);
					}
					model.setProMainRows(bean_list);
					all_list.add(model);
				}
				// Defaults to the first tab (parent id 1). On the first parse adapter is still
				// null, so selectList skips its notify, and the adapter is then built over
				// type_list.
				selectList(1);
				adapter = new ProductTypeAdapter(type_list, ProductTypeActivity.this);
				mlist_v.setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 筛选集合 */
	private void selectList(int type) {
		// type_list is emptied and refilled in place rather than replaced, then the adapter is
		// notified so the list redraws. Example: categories with parent ids 1, 2, 1 give two rows
		// for selectList(1) and one for selectList(2).
		type_list.clear();
		for (int i = 0; i < all_list.size(); i++) {
			CateDataBean bean = all_list.get(i);
			if (bean.getParentId() == type) {
				type_list.add(bean);
			}
		}
		System.out.println("---------type_list.size=" + type_list.size());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** 停止线程 */
	private void stopThread() {
		if (thread != null) {
			thread.interrupt();
			// Thread is a Runnable, so this drops any pending post of it from the handler; nulling
			// the field lets a later pro_main_index start again.
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stopped before super.onDestroy so the thread field is cleared while the activity is torn
		// down.
		stopThread();
		super.onDestroy();
	}

	static class MyHandler extends Handler {
		WeakReference<ProductTypeActivity> mActivity;

		public MyHandler(ProductTypeActivity activity) {
			mActivity = new WeakReference<ProductTypeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ProductTypeActivity activity = mActivity.get();
			// the activity may already have been collected
			if (activity == null) {
				super.handleMessage(msg);
				return;
			}
			// For every message that reaches a live activity, the loading prompt is closed and the
			// thread cleared before the result is parsed.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				// The worker always sends a String, empty on failure, so this check passes for its
				// messages.
				if (msg.obj != null) {
					String result = msg.obj.toString();
					activity.parseJson(result);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.mLinearLayout_01:
			mNear_Text01.setTextColor(Color.parseColor("#23446d"));
			mNear_Text02.setTextColor(Color.parseColor("#999999"));
			mNear_Text03.setTextColor(Color.parseColor("#999999"));
			// The tab index is 0-based for change but the parent id is 1-based for selectList:
			// tapping the second tab shows mLineView_02 and keeps categories whose parent id is 2.
			change(0);
			selectList(1);
			break;
		case R.id.mLinearLayout_02:
			mNear_Text01.setTextColor(Color.parseColor("#999999"));
			mNear_Text02.setTextColor(Color.parseColor("#23446d"));
			mNear_Text03.setTextColor(Color.parseColor("#999999"));
			change(1);
			selectList(2);
			break;
		case R.id.mLinearLayout_03:
			mNear_Text01.setTextColor(Color.parseColor("#999999"));
			mNear_Text02.setTextColor(Color.parseColor("#999999"));
			mNear_Text03.setTextColor(Color.parseColor("#23446d"));
			change(2);
			selectList(3);
			break;
		}
	}

	/**
	 * 选择状态
	 * 
	 * @param selected
	 */
	private void change(int selected) {
		// Exactly one underline ends up visible for a selected index of 0 to 2; INVISIBLE rather
		// than GONE keeps each hidden line's layout space, so the tabs do not shift.
		for (int i = 0; i < list_view.size(); i++) {
			if (i == selected) {
				list_view.get(i).setVisibility(View.VISIBLE);
			} else {
				list_view.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}
}
