/*
 * Shows three tabs of selectable items loaded by a background request, lets the user mark up to
 * three items in one tab, and returns the chosen ids and names to the calling screen. initLoadData
 * starts a worker thread that calls DataBase.SearchConfigList001 and posts the raw text to
 * MyHandler. On the main thread, MyHandler closes the loading prompt, clears the thread field and
 * passes the text to Result. Result parses three arrays into list01 to list03, and BindCarList
 * inflates one row per model into the matching layout, with TM naming the layout being filled. Row
 * clicks toggle a mark image and keep per-tab counters, and mRightTextView reads the marks of the
 * tab named by JL to build the result.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiseDecorationActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, PullToRefreshRelativeLayout.OnRefreshListener, MyBaseAdapter.IConvertView, View.OnClickListener {
    /**
     * Receives the worker thread's reply on the thread that created it; holding the activity
     * through a WeakReference keeps a queued message from keeping a finished activity alive.
     */
    static class MyHandler extends Handler {
        WeakReference<ChoiseDecorationActivity> mActivity;

        public MyHandler(ChoiseDecorationActivity activity) {
            mActivity = new WeakReference<ChoiseDecorationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChoiseDecorationActivity activity = mActivity.get();
            // If the activity has already been collected, the message is dropped without touching
            // any view.
            if (activity == null) {
                return;
            }
            activity.mPromptMessage.CloseLoadingRelativeLayout();
            // Clearing the thread field here lets a later initLoadData or pull-to-refresh start a
            // new request; it runs before Result, so the request counts as done even when parsing
            // fails.
            activity.stopThread();
            // Only what == 0 is ever sent, by initLoadData; any other code would just close the
            // prompt.
            switch (msg.what) {
                case 0: {
                    try {
                        if (msg.obj != null) {
                            // Exceptions from Result are caught and printed, so a bad reply leaves
                            // the screen open with whatever rows were already bound.
                            activity.Result(msg.obj.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity,
     * the main thread, and handleMessage runs there.
     */
    private MyHandler mHandler = new MyHandler(this);

    private CustomNavigation mCustomNavigation;

    private PromptMessage mPromptMessage;
    private PullToRefreshRelativeLayout mRefreshRelativeLayout;
    private PullToRefreshScrollView mRefreshScrollView;
    private LinearLayout mListLinearLayout01, mListLinearLayout02, mListLinearLayout03;
    private Button mButton_01, mButton_02, mButton_03;

    /**
     * Non-null while a request is in flight; initLoadData does nothing while it is set, so
     * overlapping refreshes start no second request.
     */
    private Thread thread;
    private Context context;
    private String id = "";
    /**
     * Read from the intent extras in init and passed back as the result code in mRightTextView; it
     * stays 0 when the intent has no extras.
     */
    private int state = 0;
    /**
     * JL is the tab chosen by the buttons (0, 1 or 2) and decides which tab row clicks and the
     * confirm action use; TM is the tab Result is currently filling, read by BindCarList.
     */
    private int TM = 0, JL = 0;

    /**
     * Parsed models for each tab; index i of a list matches child i of the layout with the same
     * number, which mRightTextView relies on to map marked rows back to ids.
     */
    private ArrayList<ListItemModel> list01 = new ArrayList<ListItemModel>();
    private ArrayList<ListItemModel> list02 = new ArrayList<ListItemModel>();
    private ArrayList<ListItemModel> list03 = new ArrayList<ListItemModel>();

    /**
     * Count of marked rows per tab, kept between 0 and 3 by the row click handler; BindCarList
     * resets a tab's count to 0 when it rebuilds that tab.
     */
    private int num01 = 0, num02 = 0, num03 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before the content view is set, so it precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xunjia);

        // The navigation bar is wired before init, and init creates mPromptMessage before
        // initLoadData calls LoadingPrompt on it.
        initCustomNavigation();
        init();
    }

    private void init() {
        context = this;
        // 得到上个页面传过来的数据
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // If a key is absent, getString gives null and getInt gives 0.
            id = bundle.getString("id");
            state = bundle.getInt("state");
        }

        mPromptMessage = new PromptMessage(this.findViewById(R.id.mPromptMessage));

        mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
        mRefreshRelativeLayout.setOnRefreshListener(this);
        mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
        mRefreshScrollView.setLoadMore(false);//设置是否可上拉加载
        mListLinearLayout01 = (LinearLayout) findViewById(R.id.mListLinearLayout01);
        mListLinearLayout02 = (LinearLayout) findViewById(R.id.mListLinearLayout02);
        mListLinearLayout03 = (LinearLayout) findViewById(R.id.mListLinearLayout03);

        mButton_01 = (Button) findViewById(R.id.mButton_01);
        mButton_01.setOnClickListener(this);
        mButton_02 = (Button) findViewById(R.id.mButton_02);
        mButton_02.setOnClickListener(this);
        mButton_03 = (Button) findViewById(R.id.mButton_03);
        mButton_03.setOnClickListener(this);

        initLoadData();
    }

    @Override
    public void onClick(View v) {
        // Each button shows only its own layout, sets JL to its index, and gives itself white text
        // and the others grey; marks in hidden tabs are not cleared, so switching back shows
        // earlier choices.
        switch (v.getId()) {
            case R.id.mButton_01: {
                JL = 0;
                mListLinearLayout01.setVisibility(View.VISIBLE);
                mListLinearLayout02.setVisibility(View.GONE);
                mListLinearLayout03.setVisibility(View.GONE);
                mButton_01.setTextColor(Color.parseColor("#ffffff"));
                mButton_02.setTextColor(Color.parseColor("#c3c3c3"));
                mButton_03.setTextColor(Color.parseColor("#c3c3c3"));
                mButton_01.setBackgroundResource(R.drawable.border_radius_normal_to_custom_003);
                mButton_02.setBackgroundResource(R.drawable.border_radius_normal_to_custom_005);
                mButton_03.setBackgroundResource(R.drawable.border_radius_normal_to_custom_004);
                break;
            }
            case R.id.mButton_02: {
                JL = 1;
                mListLinearLayout01.setVisibility(View.GONE);
                mListLinearLayout02.setVisibility(View.VISIBLE);
                mListLinearLayout03.setVisibility(View.GONE);
                mButton_01.setTextColor(Color.parseColor("#c3c3c3"));
                mButton_02.setTextColor(Color.parseColor("#ffffff"));
                mButton_03.setTextColor(Color.parseColor("#c3c3c3"));
                mButton_01.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0031);
                mButton_02.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0051);
                mButton_03.setBackgroundResource(R.drawable.border_radius_normal_to_custom_004);
                break;
            }
            case R.id.mButton_03: {
                JL = 2;
                mListLinearLayout01.setVisibility(View.GONE);
                mListLinearLayout02.setVisibility(View.GONE);
                mListLinearLayout03.setVisibility(View.VISIBLE);
                mButton_01.setTextColor(Color.parseColor("#c3c3c3"));
                mButton_02.setTextColor(Color.parseColor("#c3c3c3"));
                mButton_03.setTextColor(Color.parseColor("#ffffff"));
                mButton_01.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0031);
                mButton_02.setBackgroundResource(R.drawable.border_radius_normal_to_custom_005);
                mButton_03.setBackgroundResource(R.drawable.border_radius_normal_to_custom_0041);
                break;
            }
        }
    }

    private void initLoadData() {
        // While a request is pending, calls from onCreate and pull-to-refresh are ignored.
        if (thread == null) {
            mPromptMessage.LoadingPrompt(false, "正在加载");
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // If the call throws, result stays empty and is still sent; Result then fails
                    // in the JSONObject constructor after clearing the lists and layouts, so the
                    // screen shows no rows.
                    String result = "";
                    try {
                        result = DataBase.SearchConfigList001("zhform_init", UserId, token);
                    } catch (Exception e) {
                        Log.i("mlog", "异常:" + e.getMessage());
                    }
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = 0;
                    // The reply is queued for handleMessage on the main thread, so views are never
                    // touched from this worker thread.
                    mHandler.sendMessage(msg);
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    /**
     * Rebuilds all three tabs from the reply. The reply must be an object with keys ZhType1,
     * ZhType2 and ZhType3, each holding an array or the text of one, whose items carry ConfigId,
     * ConfigName and an optional PicUrl.
     */
    public void Result(String result) {
        try {
            // Everything is cleared first, so a refresh replaces the rows rather than appending to
            // them.
            list01.clear();
            list02.clear();
            list03.clear();
            mListLinearLayout01.removeAllViews();
            mListLinearLayout02.removeAllViews();
            mListLinearLayout03.removeAllViews();

            // A missing key or unparsable text throws JSONException, which ends the loop; tabs
            // already bound keep their new rows and the later ones are left empty.
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray;
            for(int i=0; i<3; i++){
                // TM must be set before BindCarList, which picks the target layout from TM and not
                // from its argument.
                TM = i;
                if(i == 0){
                    jsonArray = new JSONArray(jsonObject.getString("ZhType1"));
                }else if(i == 1) {
                    jsonArray = new JSONArray(jsonObject.getString("ZhType2"));
                }else{
                    jsonArray = new JSONArray(jsonObject.getString("ZhType3"));
                }
                if (jsonArray != null && jsonArray instanceof JSONArray) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject object = jsonArray.getJSONObject(j);
                        ListItemModel model = new ListItemModel();
                        // getString throws on a missing ConfigId or ConfigName; the exception
                        // leaves the whole method, so models already added for the current tab are
                        // never bound, because binding runs after the inner loop.
                        model.setId(object.getString("ConfigId"));
                        model.setName(object.getString("ConfigName"));
                        if (object.isNull("PicUrl")) {
                            model.setImgUrl("");
                        } else {
                            model.setImgUrl("http://api.maintain.example/" + object.getString("PicUrl"));
                        }

                        if(i == 0){
                            list01.add(model);
                        }else if(i == 1) {
                            list02.add(model);
                        }else{
                            list03.add(model);
                        }
                    }
                }

                // Each tab is bound right after its array is read, so a failure in ZhType2 still
                // leaves tab 0 filled.
                if(i == 0){
                    BindCarList(list01);
                }else if(i == 1) {
                    BindCarList(list02);
                }else{
                    BindCarList(list03);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one row per model, in list order, into the layout chosen by TM, after clearing that
     * layout and its counter; the row count then equals the list size, which keeps indexes
     * aligned.
     */
    private void BindCarList(ArrayList<ListItemModel> list) {
        if(TM == 0){
            mListLinearLayout01.removeAllViews();
            num01 = 0;
        }else if(TM == 1) {
            mListLinearLayout02.removeAllViews();
            num02 = 0;
        }else if(TM == 2) {
            mListLinearLayout03.removeAllViews();
            num03 = 0;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < list.size(); i++) {
            ListItemModel model = list.get(i);
            // Inflating with a null parent returns an unattached row; addView below attaches it.
            final View view = inflater.inflate(R.layout.item_car_version, null);
            TextView textView = (TextView) view.findViewById(R.id.mNameTextView);
            textView.setText(model.getName());

            // The row's mark: visible means selected, and nothing else stores the selection.
            final ImageView mImageView = (ImageView) view.findViewById(R.id.mImageView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch uses JL at click time, the tab last picked with a button, not the
                    // tab the row was built in.
                    if(JL == 0){
                        if (mImageView.getVisibility() == View.VISIBLE) {
                            mImageView.setVisibility(View.GONE);
                            num01 --;
                        } else {
                            // With three marked, a fourth tap shows an error and changes nothing,
                            // while tapping a marked row always unmarks it. For example, with
                            // num01 = 3, tapping an unmarked row keeps 3, and tapping a marked one
                            // drops it to 2.
                            if(num01 >= 3){
                                mPromptMessage.ErrorPrompt("本项最多只能选3个!");
                            }else{
                                mImageView.setVisibility(View.VISIBLE);
                                num01 ++;
                            }
                        }

                        // When the count reaches 1, every mark in the other two tabs is hidden and
                        // their counters are zeroed, so marks live in one tab at a time. For
                        // example, with two rows marked in tab 0, the user switches to tab 1 and
                        // marks one: num02 becomes 1, tabs 0 and 2 are cleared, and num01 becomes
                        // 0. This also runs when a count drops from 2 to 1.
                        if(num01 == 1){
                            Visible(mListLinearLayout02);
                            Visible(mListLinearLayout03);
                            num02 = 0;
                            num03 = 0;
                        }
                    }else if(JL == 1){
                        if (mImageView.getVisibility() == View.VISIBLE) {
                            mImageView.setVisibility(View.GONE);
                            num02 --;
                        } else {
                            if(num02 >= 3){
                                mPromptMessage.ErrorPrompt("本项最多只能选3个!");
                            }else{
                                mImageView.setVisibility(View.VISIBLE);
                                num02 ++;
                            }
                        }

                        if(num02 == 1){
                            Visible(mListLinearLayout01);
                            Visible(mListLinearLayout03);
                            num01 = 0;
                            num03 = 0;
                        }
                    }else{
                        if (mImageView.getVisibility() == View.VISIBLE) {
                            mImageView.setVisibility(View.GONE);
                            num03 --;
                        } else {
                            if(num03 >= 3){
                                mPromptMessage.ErrorPrompt("本项最多只能选3个!");
                            }else{
                                mImageView.setVisibility(View.VISIBLE);
                                num03 ++;
                            }
                        }

                        if(num03 == 1){
                            Visible(mListLinearLayout01);
                            Visible(mListLinearLayout02);
                            num01 = 0;
                            num02 = 0;
                        }
                    }
                }
            });

            if(TM == 0){
                mListLinearLayout01.addView(view);
            }else if(TM == 1) {
                mListLinearLayout02.addView(view);
            }else if(TM == 2) {
                mListLinearLayout03.addView(view);
            }
        }
    }

    /**
     * Hides the mark on every row of the given layout; it expects each child to contain
     * mImageView, as rows from BindCarList do. It leaves the counters alone, so callers reset
     * them.
     */
    private void Visible(LinearLayout mListLinearLayout){
        for(int i =0; i<mListLinearLayout.getChildCount(); i++){
            View mView = mListLinearLayout.getChildAt(i);
            ImageView mImageView = (ImageView) mView.findViewById(R.id.mImageView);
            mImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Interrupts the worker and drops the reference; it is called from handleMessage and
     * onDestroy, and once thread is null, initLoadData may start a new request.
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
        // Stops any pending request before the activity is torn down.
        stopThread();
        super.onDestroy();
    }

    private void initCustomNavigation() {
        mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
        mCustomNavigation.setICustomNavigation(this);
        // Clicks on the back image arrive in mLeftImageViewClick and clicks on the right text
        // arrive in mRightTextView, through the ICustomNavigation callbacks.
        mCustomNavigation.setLeftImageView(R.drawable.back, 0);
        mCustomNavigation.setRightTextView("确定", -1, 14.0f, 0);
        mCustomNavigation.setCustomNavTitleTextView("询价项目", -1, 16.0f);
    }

    @Override
    public void ConvertView(int position, View convertView, ListItemModel itemModel) {
    }

    @Override
    public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
        initLoadData();//刷新数据
        // The refresh is marked finished straight away, not when the data arrives; the loading
        // prompt from initLoadData covers the wait.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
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
        // Builds comma-terminated lists from the marked rows of tab JL, in row order. For example,
        // marked rows with ids 7 and 9 give "7,9,", and the names follow the same pattern.
        String ids = "";
        String names = "";
        if(JL == 0){
            for(int i =0; i<mListLinearLayout01.getChildCount(); i++){
                View _view = mListLinearLayout01.getChildAt(i);
                ImageView mImageView = (ImageView) _view.findViewById(R.id.mImageView);
                if (mImageView.getVisibility() == View.VISIBLE) {
                    // Index i reaches into list01 because BindCarList added the rows in list
                    // order; this holds only while every child comes from the last bind.
                    ids += list01.get(i).getId() + ",";
                    names += list01.get(i).getName() + ",";
                }
            }
        }else if(JL == 1){
            for(int i =0; i<mListLinearLayout02.getChildCount(); i++){
                View _view = mListLinearLayout02.getChildAt(i);
                ImageView mImageView = (ImageView) _view.findViewById(R.id.mImageView);
                if (mImageView.getVisibility() == View.VISIBLE) {
                    ids += list02.get(i).getId() + ",";
                    names += list02.get(i).getName() + ",";
                }
            }
        }else{
            for(int i =0; i<mListLinearLayout03.getChildCount(); i++){
                View _view = mListLinearLayout03.getChildAt(i);
                ImageView mImageView = (ImageView) _view.findViewById(R.id.mImageView);
                if (mImageView.getVisibility() == View.VISIBLE) {
                    ids += list03.get(i).getId() + ",";
                    names += list03.get(i).getName() + ",";
                }
            }
        }
        // With nothing marked in the active tab, the screen stays open and shows a prompt;
        // otherwise both strings go back with state as the result code and the activity closes.
        if(ids.equals("")){
            mPromptMessage.ErrorPrompt("请选择询价项目");
        }else{
            Intent intent = new Intent();
            intent.putExtra("ids", ids);
            intent.putExtra("names", names);
            setResult(state, intent);
            finish();
        }
    }
}
