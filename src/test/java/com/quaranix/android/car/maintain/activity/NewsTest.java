/*
 * Tests the news tab: type labels along the top, a list paged ten at a time per type, and the
 * article page with its like toggle. start() opens the main activity without waiting for the home
 * page, switches to tab 3 and waits for the first page. The type, more and open helpers each
 * perform one user action and then wait for the list or page it should produce. The like tests
 * check both the number on screen and PraiseNum in the server's news table, so that the two stay
 * in step.
 */
package com.quaranix.android.car.maintain.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** 播报页签：资讯类型作页签、按类型分页的列表；文章详情、点赞与取消点赞 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private MainFragmentTabActivity main;
	private ApiServer server;
	/**
	 * types holds one child per news type, and list holds the article rows of the selected type.
	 */
	private LinearLayout types, list;

	@Before
	public void start() throws Exception {
		server = AppTestSupport.startServer();
		main = MessagesTest.launch();
		main.sendTab(3);
		ShadowLooper.idleMainLooper();
		View tab = main.getSupportFragmentManager().findFragmentByTag("播报").getView();
		types = (LinearLayout) tab.findViewById(R.id.mNewsTypeLinearLayout);
		list = (LinearLayout) tab.findViewById(R.id.mListItemLinearLayout);
		// The first page of the "全部" type holds ten articles.
		AppTestSupport.waitFor(() -> list.getChildCount() == 10, 5000);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reads from the whole window, because an activity has no single root view given here.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** 点一个类型页签 */
	private void type(int i, int rows) {
		types.getChildAt(i).findViewById(R.id.mNewsTextView).performClick();
		// Waits for the exact row count, so a type with fewer articles than a page still settles.
		AppTestSupport.waitFor(() -> list.getChildCount() == rows, 5000);
	}

	/** 上拉加载下一页 */
	private void more(int rows) {
		MessagesTest.pull(main.getSupportFragmentManager().findFragmentByTag("播报").getView()
				.findViewById(R.id.mRefreshRelativeLayout), -600);
		AppTestSupport.waitFor(() -> list.getChildCount() == rows, 5000);
	}

	/** 点列表第 row 条，打开启动的文章页并等正文载入 */
	private NewsInfoActivity open(int row) {
		list.getChildAt(row).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		final NewsInfoActivity info = Robolectric.buildActivity(NewsInfoActivity.class, intent).setup().get();
		// The article body loads asynchronously; open returns only after it is non-empty.
		AppTestSupport.waitFor(() -> !text(info, R.id.mtext_news_info).isEmpty(), 5000);
		return info;
	}

	@Test
	public void newsByTypeWithPagingOpensTheArticle() throws Exception {
		assertEquals(4, types.getChildCount());
		assertEquals("全部", text(types.getChildAt(0), R.id.mNewsTextView));
		assertEquals("优惠活动", text(types.getChildAt(3), R.id.mNewsTextView));
		// 全部：新的在前，一页 10 条，上拉再来 2 条
		assertEquals("冬季电瓶保养", text(list.getChildAt(0), R.id.mTitleTextView));
		assertEquals("养车知识", text(list.getChildAt(0), R.id.mTypeNameTextView));
		assertEquals("2024-12-21", text(list.getChildAt(0), R.id.mCreateTimeTextView));
		// Page two appends two more, for twelve articles in all.
		more(12);
		assertEquals("新能源汽车保养要点", text(list.getChildAt(11), R.id.mTitleTextView));

		// 一个类型只有它的 3 条
		type(3, 3);
		for (int i = 0; i < 3; i++) {
			assertEquals("优惠活动", text(list.getChildAt(i), R.id.mTypeNameTextView));
		}

		NewsInfoActivity info = open(0);
		assertEquals("新用户首单立减", text(info, R.id.mCustomNavTitleTextView));
		assertEquals("首次预约立减三十元。详情请咨询附近的服务门店。", text(info, R.id.mtext_news_info));
		// The article page shows a click count of "1" for this article.
		assertEquals("1", text(info, R.id.mClickCountTextView));
	}

	@Test
	public void shortTypePageLeavesPagingOnForTheNextType() {
		type(3, 3);
		type(0, 10);
		more(12);
	}

	@Test
	public void likeTogglesAndTheCountShowsAgain() throws Exception {
		NewsInfoActivity info = open(1);
		final TextView likes = (TextView) info.findViewById(R.id.mGoodCountTextView);
		assertEquals("0", likes.getText().toString());
		// news is a live row from the server's data, so PraiseNum can be read after each click
		// without fetching it again.
		JSONObject news = ApiServer.find(server.db.getJSONObject("news").getJSONArray("news_list"), "NewsTitle",
				text(info, R.id.mCustomNavTitleTextView));

		info.findViewById(R.id.mNews_info_praise).performClick();
		AppTestSupport.waitFor(() -> likes.getText().toString().equals("1"), 5000);
		assertEquals(1, news.getInt("PraiseNum"));
		info.findViewById(R.id.mNews_info_praise).performClick();
		AppTestSupport.waitFor(() -> likes.getText().toString().equals("0"), 5000);
		assertEquals(0, news.getInt("PraiseNum"));
		info.findViewById(R.id.mNews_info_praise).performClick();
		AppTestSupport.waitFor(() -> likes.getText().toString().equals("1"), 5000);
		// Finishing and reopening shows that the count comes back from the server, not from the
		// old page.
		info.finish();

		// 再打开同一篇：赞数还在
		assertEquals("1", text(open(1), R.id.mGoodCountTextView));
	}

	@Test
	public void doubleTapOnLikeStaysInStepWithTheServer() throws Exception {
		NewsInfoActivity info = open(1);
		final TextView likes = (TextView) info.findViewById(R.id.mGoodCountTextView);
		JSONObject news = ApiServer.find(server.db.getJSONObject("news").getJSONArray("news_list"), "NewsTitle",
				text(info, R.id.mCustomNavTitleTextView));

		// 连点两下：第二下在请求进行中，不算数
		info.findViewById(R.id.mNews_info_praise).performClick();
		// The second click comes while the first request is in flight and is ignored. Otherwise it
		// would undo the like, leaving 0 and PraiseNum 0.
		info.findViewById(R.id.mNews_info_praise).performClick();
		AppTestSupport.waitFor(() -> likes.getText().toString().equals("1"), 5000);
		assertEquals(1, news.getInt("PraiseNum"));
		// 再点一下是取消点赞
		info.findViewById(R.id.mNews_info_praise).performClick();
		// Waits for any change from "1" and then asserts "0", so a wrong value fails at once
		// instead of timing out.
		AppTestSupport.waitFor(() -> !likes.getText().toString().equals("1"), 5000);
		assertEquals("0", likes.getText().toString());
		assertEquals(0, news.getInt("PraiseNum"));
	}
}
