/*
 * Shows a screen where the user picks project items from server-supplied lists and returns the
 * picks to the screen that opened it. initLoadData starts a background thread that fetches the
 * configuration JSON, and MyHandler passes the result back to the main thread. There, Result
 * parses it into the per-panel lists, and the BindCarList methods build one tappable row per item.
 * Each row toggles the age field of its ListItemModel between "1" and "0", so the lists themselves
 * hold the selection state that selectedIds, refreshes and the confirm action read. Four buttons
 * switch which panel is visible, and the confirm action joins the selected ids and names into
 * strings and returns them with the state extra as the result code.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the listener for the tab buttons, the navigation bar and the
 * pull-to-refresh layout.
 */
public class OverhaulProjectActivity extends BasicActivity implements View.OnClickListener, CustomNavigation.ICustomNavigation, PullToRefreshRelativeLayout.OnRefreshListener, MyBaseAdapter.IConvertView
{
	/**
	 * Created during construction on the main thread, so result messages posted from the loader
	 * thread are handled on the main thread, where views may be touched.
	 */
	private MyHandler mHandler = new MyHandler(this);

	private Context context;
	private CustomNavigation mCustomNavigation;
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;

	private LinearLayout mListLinearLayout01;
	private LinearLayout mListLinearLayout02;
	private LinearLayout mListLinearLayout03;
	private LinearLayout mListLinearLayout04;

	private Button mButton_01;
	private Button mButton_02;
	private Button mButton_03;
	private Button mButton_04;

	/**
	 * Non-null while a load is in progress; initLoadData starts nothing while it is set, and
	 * stopThread clears it once the result arrives.
	 */
	private Thread thread;
	/**
	 * Taken from the "state" extra and passed back unchanged as the result code of setResult.
	 */
	private int state = 0;
	/**
	 * Preselection string from the "id" extra, in the form that Result splits; it is emptied after
	 * the first successful parse.
	 */
	private String id = "";

	/**
	 * Each list backs the panel with the same number, and its items are shared with the row click
	 * handlers that toggle them.
	 */
	private ArrayList<ListItemModel> list01 = new ArrayList<ListItemModel>();
	private ArrayList<ListItemModel> list02 = new ArrayList<ListItemModel>();
	private ArrayList<ListItemModel> list03 = new ArrayList<ListItemModel>();
	private ArrayList<ListItemModel> list04 = new ArrayList<ListItemModel>();

	/**
	 * Used as a set: each preselected id maps to itself so that Result can test membership by key.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must run before setContentView, since a window feature cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overhaul_project);

		initCustomNavigation();

		init();
	}

	private void init()
	{
		context = this;

		// Both extras are optional; without them nothing is preselected and the result code is 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			state = bundle.getInt("state", 0);
			id = bundle.getString("id", "");
		}

		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);

		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		// Only pull-down refresh is used here; load-more at the bottom is turned off.
		mRefreshScrollView.setLoadMore(false);

		mListLinearLayout01 = (LinearLayout) findViewById(R.id.mListLinearLayout01);
		mListLinearLayout02 = (LinearLayout) findViewById(R.id.mListLinearLayout02);
		mListLinearLayout03 = (LinearLayout) findViewById(R.id.mListLinearLayout03);
		mListLinearLayout04 = (LinearLayout) findViewById(R.id.mListLinearLayout04);

		mButton_01 = (Button) findViewById(R.id.mButton_01);
		mButton_02 = (Button) findViewById(R.id.mButton_02);
		mButton_03 = (Button) findViewById(R.id.mButton_03);
		mButton_04 = (Button) findViewById(R.id.mButton_04);

		mButton_01.setOnClickListener(this);
		mButton_02.setOnClickListener(this);
		mButton_03.setOnClickListener(this);
		mButton_04.setOnClickListener(this);

		// Must come after mPromptMessage and the four panels are set up, because the result
		// handler uses both.
		initLoadData();
	}

	@Override
	public void onClick(View v)
	{
		// Shows only the chosen panel and highlights its button with white text, greying the rest;
		// the two outer buttons use their own backgrounds for both states, and the inner ones
		// share another pair.
		switch (v.getId())
		{
		case R.id.mButton_01:
			mListLinearLayout01.setVisibility(View.VISIBLE);
			mListLinearLayout02.setVisibility(View.GONE);
			mListLinearLayout03.setVisibility(View.GONE);
			mListLinearLayout04.setVisibility(View.GONE);

			mButton_01.setTextColor(Color.parseColor("#ffffff"));
			mButton_02.setTextColor(Color.parseColor("#c3c3c3"));
			mButton_03.setTextColor(Color.parseColor("#c3c3c3"));
			mButton_04.setTextColor(Color.parseColor("#c3c3c3"));

			mButton_01.setBackgroundResource(R.drawable.border_radius_normal_to_custom_003);
			mButton_02.setBackgroundResource(R.drawable.border_radius_normal_to_custom_005);
			mButton_03.setBackgroundResource(R.drawable.border_radius_normal_to_custom_005);
			mButton_04.setBackgroundResource(R.drawable.border_radius_normal_to_custom_004);

			break;

		case R.id.mButton_02:
			mListLinearLayout01.setVisibility(View.GONE);
			mListLinearLayout02.setVisibility(View.VISIBLE);
			mListLinearLayout03.setVisibility(View.GONE);
			mListLinearLayout04.setVisibility(View.GONE);

			mButton_01.setTextColor(Color.parseColor("#c3c3c3"));
			mButton_02.setTextColor(Color.parseColor("#ffffff"));
			mButton_03.setTextColor(Color.parseColor("#c3c3c3"));
			mButton_04.setTextColor(Color.parseColor("#c3c3c3"));

			mButton_01.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0031);
			mButton_02.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0051);
			mButton_03.setBackgroundResource(R.drawable.border_radius_normal_to_custom_005);
			mButton_04.setBackgroundResource(R.drawable.border_radius_normal_to_custom_004);

			break;

		case R.id.mButton_03:
			mListLinearLayout01.setVisibility(View.GONE);
			mListLinearLayout02.setVisibility(View.GONE);
			mListLinearLayout03.setVisibility(View.VISIBLE);
			mListLinearLayout04.setVisibility(View.GONE);

			mButton_01.setTextColor(Color.parseColor("#c3c3c3"));
			mButton_02.setTextColor(Color.parseColor("#c3c3c3"));
			mButton_03.setTextColor(Color.parseColor("#ffffff"));
			mButton_04.setTextColor(Color.parseColor("#c3c3c3"));

			mButton_01.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0031);
			mButton_02.setBackgroundResource(R.drawable.border_radius_normal_to_custom_005);
			mButton_03.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0051);
			mButton_04.setBackgroundResource(R.drawable.border_radius_normal_to_custom_004);

			break;

		case R.id.mButton_04:
			mListLinearLayout01.setVisibility(View.GONE);
			mListLinearLayout02.setVisibility(View.GONE);
			mListLinearLayout03.setVisibility(View.GONE);
			mListLinearLayout04.setVisibility(View.VISIBLE);

			mButton_01.setTextColor(Color.parseColor("#c3c3c3"));
			mButton_02.setTextColor(Color.parseColor("#c3c3c3"));
			mButton_03.setTextColor(Color.parseColor("#c3c3c3"));
			mButton_04.setTextColor(Color.parseColor("#ffffff"));

			mButton_01.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0031);
			mButton_02.setBackgroundResource(R.drawable.border_radius_normal_to_custom_005);
			mButton_03.setBackgroundResource(R.drawable.border_radius_normal_to_custom_005);
			mButton_04.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0041);

			break;

		default:
			break;
		}
	}

	private void initLoadData()
	{
		// A load already running is not restarted, so repeated refresh gestures during a fetch do
		// nothing beyond the first.
		if (thread == null)
		{
			mPromptMessage.LoadingPrompt(false, "正在加载");

			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// If the query throws, the empty string is still sent; Result then fails to
					// parse it and shows empty panels.
					String result = "";

					try
					{
						result = DataBase.SearchConfigList_overhaul("deeprepair_form_init", UserId, token, "InquireProject");
					}
					catch (Exception e)
					{
						Log.i("mlog", "异常:" + e.getMessage());
					}

					// what 0 is the only code MyHandler acts on, and the one stopThread removes
					// from the queue.
					Message msg = new Message();
					msg.obj = result;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}

			});

			if (!thread.isAlive())
			{
				thread.start();
			}
		}
	}

	/**
	 * Rebuilds all four lists from the server JSON and marks items whose ConfigId appears in the
	 * incoming id string. The lists are cleared first, so if parsing throws they stay empty and
	 * the views are rebuilt empty.
	 */
	private void Result(String result)
	{
		// On a refresh the current choices become the preselection for the rebuilt items
		if (!list01.isEmpty() || !list02.isEmpty() || !list03.isEmpty() || !list04.isEmpty())
		{
			id = selectedIds();
		}

		list01.clear();
		list02.clear();
		list03.clear();
		list04.clear();

		// Preselected ids arrive grouped by "," and separated by "、" inside a group
		if (!id.equals(""))
		{

			// Refilled from scratch so that ids from an earlier preselection do not carry over.
			map.clear();

			// Example: "12、15,30" yields the keys 12, 15 and 30.
			String[] strId = id.split(",");

			for (int i = 0; i < strId.length; i++)
			{
				String[] striid = strId[i].split("、");

				for (int j = 0; j < striid.length; j++)
				{
					map.put(striid[j], striid[j]);
				}
			}
		}

		try
		{
			JSONObject json = new JSONObject(result);

			// A missing key or a non-array value throws JSONException, which lands in the catch
			// below and leaves every panel empty.
			JSONArray ja01 = json.getJSONArray("DR_DL");
			JSONArray ja03 = json.getJSONArray("DR_Operate");
			JSONArray ja04 = json.getJSONArray("DR_Other");

			// The age field holds the selection state: "1" selected, "0" not selected
			for (int i = 0; i < ja01.length(); i++)
			{
				JSONObject object = ja01.getJSONObject(i);

				ListItemModel model = new ListItemModel();
				model.setId(object.getString("ConfigId"));
				model.setName(object.getString("ConfigName"));

				if (!id.equals(""))
				{
					if (map.containsKey(object.getString("ConfigId")))
					{
						model.setAge("1");
					}
					else
					{
						model.setAge("0");
					}
				}
				else
				{
					model.setAge("0");
				}

				list01.add(model);
			}

			for (int i = 0; i < ja03.length(); i++)
			{
				JSONObject object = ja03.getJSONObject(i);

				ListItemModel model = new ListItemModel();
				model.setId(object.getString("ConfigId"));
				model.setName(object.getString("ConfigName"));

				if (!id.equals(""))
				{
					if (map.containsKey(object.getString("ConfigId")))
					{
						model.setAge("1");
					}
					else
					{
						model.setAge("0");
					}
				}
				else
				{
					model.setAge("0");
				}

				list03.add(model);
			}

			for (int i = 0; i < ja04.length(); i++)
			{
				JSONObject object = ja04.getJSONObject(i);

				ListItemModel model = new ListItemModel();
				model.setId(object.getString("ConfigId"));
				model.setName(object.getString("ConfigName"));

				if (!id.equals(""))
				{
					if (map.containsKey(object.getString("ConfigId")))
					{
						model.setAge("1");
					}
					else
					{
						model.setAge("0");
					}
				}
				else
				{
					model.setAge("0");
				}

				list04.add(model);
			}

			// Rebinding replaces all rows, so the views always match the freshly built models.
			BindCarList01(list01);
			BindCarList02(list02);
			BindCarList03(list03);
			BindCarList04(list04);

			// The preselection is applied only to the first successful load. After this, a refresh
			// takes the preselection from the choices made so far.
			if (!id.equals(""))
			{
				id = "";
			}
		}
		catch (JSONException e)
		{
			// The lists may already hold the items parsed before the failure; clearing them again
			// makes every panel empty instead of partly filled.
			e.printStackTrace();

			list01.clear();
			list02.clear();
			list03.clear();
			list04.clear();

			BindCarList01(list01);
			BindCarList02(list02);
			BindCarList03(list03);
			BindCarList04(list04);
		}
	}

	/**
	 * Joins the ids of every item marked "1" across all lists with "、" only, in list order; for
	 * example, selected ids 12 and 30 give "12、30". Result's split on "," then yields a single
	 * group, which is enough for its membership test.
	 */
	private String selectedIds()
	{
		String ids = "";
		List<ListItemModel> all = new ArrayList<ListItemModel>();
		all.addAll(list01);
		all.addAll(list02);
		all.addAll(list03);
		all.addAll(list04);

		for (ListItemModel item : all)
		{
			if (item.getAge().equals("1"))
			{
				ids += (ids.equals("") ? "" : "、") + item.getId();
			}
		}

		return ids;
	}

	/**
	 * Replaces the rows of panel one with one inflated row per model. The icon reflects the
	 * model's age value, and a tap flips that value on the same model object, so the list held by
	 * the activity always carries the current choices.
	 */
	private void BindCarList01(List<ListItemModel> list)
	{
		mListLinearLayout01.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(context);

		for (int i = 0; i < list.size(); i++)
		{
			final ListItemModel model = list.get(i);
			// The throwaway LinearLayout lets the inflater build LinearLayout params from the
			// row's root attributes without attaching it; the row is added to the panel below.
			View view = inflater.inflate(R.layout.item_overhaul_prj, new LinearLayout(context), false);

			TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
			textView.setText(model.getName());

			final ImageView mImageView = (ImageView) view.findViewById(R.id.mImageView);

			if (model.getAge().equals("1"))
			{
				mImageView.setImageResource(R.drawable.selected2);
			}
			else
			{
				mImageView.setImageResource(R.drawable.no_selected2);
			}

			// The listener captures this row's model and icon, so each tap changes only its own
			// item.
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (model.getAge().equals("1"))
					{
						model.setAge("0");
						mImageView.setImageResource(R.drawable.no_selected2);
					}
					else
					{
						model.setAge("1");
						mImageView.setImageResource(R.drawable.selected2);
					}
				}

			});

			mListLinearLayout01.addView(view);
		}
	}

	/**
	 * Builds panel two the same way as BindCarList01; its rows toggle the items of the list passed
	 * in, which Result passes as list02.
	 */
	private void BindCarList02(List<ListItemModel> list)
	{
		mListLinearLayout02.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(context);

		for (int i = 0; i < list.size(); i++)
		{
			final ListItemModel model = list.get(i);
			View view = inflater.inflate(R.layout.item_overhaul_prj, new LinearLayout(context), false);

			TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
			textView.setText(model.getName());

			final ImageView mImageView = (ImageView) view.findViewById(R.id.mImageView);

			if (model.getAge().equals("1"))
			{
				mImageView.setImageResource(R.drawable.selected2);
			}
			else
			{
				mImageView.setImageResource(R.drawable.no_selected2);
			}

			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (model.getAge().equals("1"))
					{
						model.setAge("0");
						mImageView.setImageResource(R.drawable.no_selected2);
					}
					else
					{
						model.setAge("1");
						mImageView.setImageResource(R.drawable.selected2);
					}
				}

			});

			mListLinearLayout02.addView(view);
		}
	}

	/**
	 * Builds panel three the same way; rows toggle the models of list03 in place.
	 */
	private void BindCarList03(List<ListItemModel> list)
	{
		mListLinearLayout03.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(context);

		for (int i = 0; i < list.size(); i++)
		{
			final ListItemModel model = list.get(i);
			View view = inflater.inflate(R.layout.item_overhaul_prj, new LinearLayout(context), false);

			TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
			textView.setText(model.getName());

			final ImageView mImageView = (ImageView) view.findViewById(R.id.mImageView);

			if (model.getAge().equals("1"))
			{
				mImageView.setImageResource(R.drawable.selected2);
			}
			else
			{
				mImageView.setImageResource(R.drawable.no_selected2);
			}

			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (model.getAge().equals("1"))
					{
						model.setAge("0");
						mImageView.setImageResource(R.drawable.no_selected2);
					}
					else
					{
						model.setAge("1");
						mImageView.setImageResource(R.drawable.selected2);
					}
				}

			});

			mListLinearLayout03.addView(view);
		}
	}

	/**
	 * Builds panel four the same way; rows toggle the models of list04 in place.
	 */
	private void BindCarList04(List<ListItemModel> list)
	{
		mListLinearLayout04.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(context);

		for (int i = 0; i < list.size(); i++)
		{
			final ListItemModel model = list.get(i);
			View view = inflater.inflate(R.layout.item_overhaul_prj, new LinearLayout(context), false);

			TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
			textView.setText(model.getName());

			final ImageView mImageView = (ImageView) view.findViewById(R.id.mImageView);

			if (model.getAge().equals("1"))
			{
				mImageView.setImageResource(R.drawable.selected2);
			}
			else
			{
				mImageView.setImageResource(R.drawable.no_selected2);
			}

			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (model.getAge().equals("1"))
					{
						model.setAge("0");
						mImageView.setImageResource(R.drawable.no_selected2);
					}
					else
					{
						model.setAge("1");
						mImageView.setImageResource(R.drawable.selected2);
					}
				}

			});

			mListLinearLayout04.addView(view);
		}
	}

	/**
	 * Clearing thread lets the next initLoadData start a fresh load, and removing what-0 messages
	 * drops a result that is queued but not yet handled.
	 */
	private void stopThread()
	{
		if (thread != null)
		{
			thread.interrupt();

			mHandler.removeMessages(0);
			thread = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Stops the load before teardown so that a queued result is not handled after the activity
		// is destroyed.
		stopThread();

		super.onDestroy();
	}

	private void initCustomNavigation()
	{
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		// The right-hand text acts as the confirm button; its click arrives in mRightTextView.
		mCustomNavigation.setRightTextView("确定", Color.WHITE, 14, 0);
		mCustomNavigation.setCustomNavTitleTextView("选择检修项目", Color.WHITE, 16);
	}

	@Override
	public void ConvertView(int position, View convertView, ListItemModel itemModel)
	{
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout)
	{
		initLoadData();

		// The pull indicator is closed straight away; the fetch itself is shown by the loading
		// prompt from initLoadData.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout)
	{
	}

	@Override
	public void mLeftImageViewClick()
	{
		finish();
	}

	@Override
	public void mRightImageViewClick()
	{

	}

	/**
	 * Collects, per panel, the ids and names of items marked "1", each joined with "、", then joins
	 * the non-empty groups with ",". For example, ids "12、15" in panel one and "30" in panel four
	 * give "12、15,30". With nothing selected it shows an error prompt and the screen stays open.
	 */
	@Override
	public void mRightTextView()
	{
		String id01 = "";
		String id02 = "";
		String id03 = "";
		String id04 = "";

		String idName01 = "";
		String idName02 = "";
		String idName03 = "";
		String idName04 = "";

		for (int i = 0; i < list01.size(); i++)
		{
			ListItemModel itemModel = list01.get(i);

			if (itemModel.getAge().equals("1"))
			{
				if (id01.equals(""))
				{
					id01 += itemModel.getId();
					idName01 += itemModel.getName();
				}
				else
				{
					id01 += "、" + itemModel.getId();
					idName01 += "、" + itemModel.getName();
				}
			}
		}

		for (int i = 0; i < list02.size(); i++)
		{
			ListItemModel itemModel = list02.get(i);

			if (itemModel.getAge().equals("1"))
			{
				if (id02.equals(""))
				{
					id02 += itemModel.getId();
					idName02 += itemModel.getName();
				}
				else
				{
					id02 += "、" + itemModel.getId();
					idName02 += "、" + itemModel.getName();
				}
			}
		}

		for (int i = 0; i < list03.size(); i++)
		{
			ListItemModel itemModel = list03.get(i);

			if (itemModel.getAge().equals("1"))
			{
				if (id03.equals(""))
				{
					id03 += itemModel.getId();
					idName03 += itemModel.getName();
				}
				else
				{
					id03 += "、" + itemModel.getId();
					idName03 += "、" + itemModel.getName();
				}
			}
		}

		for (int i = 0; i < list04.size(); i++)
		{
			ListItemModel itemModel = list04.get(i);

			if (itemModel.getAge().equals("1"))
			{
				if (id04.equals(""))
				{
					id04 += itemModel.getId();
					idName04 += itemModel.getName();
				}
				else
				{
					id04 += "、" + itemModel.getId();
					idName04 += "、" + itemModel.getName();
				}
			}
		}

		String names = "";
		// Each non-empty name group gets its fixed label with the names in parentheses; a comma
		// goes before a later group only when an earlier group already produced text.
		names = (idName01.equals("") ? "" : "电力动力(" + idName01 + ")") + (idName03.equals("") ? "" : ((idName01.equals("") && idName02.equals("")) ? "行走操控(" + idName03 + ")" : (",行走操控(" + idName03 + ")"))) + (idName04.equals("") ? "" : ((idName01.equals("") && idName02.equals("") && idName03.equals("")) ? "乘坐环境(" + idName04 + ")" : (",乘坐环境(" + idName04 + ")")));

		String ids = "";
		// Example: id01 empty, id03 "30" and id04 "41" give "30,41". This is the same "," and "、"
		// grouping that Result splits the id extra on.
		ids = (id01.equals("") ? "" : id01) + (id03.equals("") ? "" : (id01.equals("") && id02.equals("") ? id03 : ("," + id03))) + (id04.equals("") ? "" : (id01.equals("") && id02.equals("") && id03.equals("") ? id04 : ("," + id04)));

		if (id01.equals("") && id02.equals("") && id03.equals("") && id04.equals(""))
		{
			mPromptMessage.ErrorPrompt("请选择检修项目");
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("ids", ids);
			intent.putExtra("names", names);
			// state from the launching intent becomes the result code, so the caller receives it
			// back in onActivityResult together with the two extras.
			setResult(state, intent);
			finish();
		}
	}

	/**
	 * Static, with only a weak reference to the activity, so queued messages do not keep a
	 * finished activity reachable.
	 */
	static class MyHandler extends Handler
	{
		WeakReference<OverhaulProjectActivity> mActivity;

		public MyHandler(OverhaulProjectActivity activity)
		{
			mActivity = new WeakReference<OverhaulProjectActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			OverhaulProjectActivity activity = mActivity.get();

			// The activity has been collected, so the result is dropped.
			if (activity == null)
			{
				return;
			}

			activity.mPromptMessage.CloseLoadingRelativeLayout();

			// Clears thread so that a later refresh can start a new load.
			activity.stopThread();

			switch (msg.what)
			{
			case 0:
				// Result itself only catches JSONException; any other exception thrown while
				// building the views is logged here and swallowed, so it does not propagate out of
				// the main-thread message loop.
				try
				{
					if (msg.obj != null)
					{
						activity.Result(msg.obj.toString());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}

			super.handleMessage(msg);
		}
	}
}
