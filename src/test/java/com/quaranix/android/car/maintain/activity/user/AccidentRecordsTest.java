/*
 * Robolectric tests of the accident-record screens, run against a local ApiServer that is started
 * and logged into before each test and stopped after it. The first test uses record() to drive the
 * add form through each of its validation prompts. It then checks the list rows, the detail
 * screen, the full-screen photo pager and the photo files the server stored. The other two tests
 * put eleven accident rows straight into the server table and check that the list shows ten. They
 * then check that a load-more adds only the eleventh, including after the list has been restarted
 * on return from a detail screen.
 */
package com.quaranix.android.car.maintain.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lzy.imagepicker.ImagePicker;
import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.server.ApiServer;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** 事故记录：记一条（性质、地点、现场照片），列表里看到，查看详情与全屏照片 */
@RunWith(RobolectricTestRunner.class)
public class AccidentRecordsTest {

	private ApiServer server;

	@Before
	public void start() throws Exception {
		server = AppTestSupport.startServer();
		AppTestSupport.login(server, "13900000024", "secret24");
		// record() picks photos by index into these three colours, so its photo arguments must
		// stay in the range 0 to 2.
		Gallery.photos(Color.RED, Color.GREEN, Color.BLUE);
		// The image picker is a singleton, so selections left from another test would otherwise be
		// counted as picked.
		ImagePicker.getInstance().clear();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void recordTwoAccidentsAndViewOne() throws Exception {
		// Tab 4 opens the section that holds the accident list entry.
		Activity list = Screens.fromTab(4, R.id.mMyLinearLayout_07);
		Screens.waitLoaded(list);
		// With no records yet, the placeholder image is visible.
		assertEquals(View.VISIBLE, list.findViewById(R.id.mDefault_image).getVisibility());

		// The text checks below show how type indexes map to names: index 1 becomes 刮擦 and index 0
		// becomes 追尾.
		record(list, 1, "浦东新区张杨路与福山路口", 0, 1); // 刮擦，两张照片
		record(list, 0, "徐汇区漕溪北路", 2); // 追尾，一张
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.mListLinearLayout);
		// Both saved records must appear as rows before the texts are checked.
		AppTestSupport.waitFor(() -> rows.getChildCount() == 2, 5000);
		assertTrue(Screens.texts(list).containsAll(java.util.Arrays.asList("事故性质:  追尾", "事故地点:  徐汇区漕溪北路",
				"事故性质:  刮擦", "事故地点:  浦东新区张杨路与福山路口")));
		// Once rows exist, the placeholder is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.mDefault_image).getVisibility());

		// Child 1 opens the 刮擦 record, which was saved first, so the list puts the newer record on
		// top.
		rows.getChildAt(1).performClick();
		Activity check = AppTestSupport.next(list);
		Screens.waitText(check, "事故性质:  刮擦");
		assertTrue(Screens.texts(check).contains("事故地点:  浦东新区张杨路与福山路口"));
		LinearLayout pics = (LinearLayout) check.findViewById(R.id.mAddImageLinearLayout);
		// Two photos were picked for this record, so there are two thumbnails; clicking the second
		// one opens the pager on item 1 of 2.
		assertEquals(2, pics.getChildCount());
		pics.getChildAt(1).performClick();
		Activity full = AppTestSupport.next(check);
		ViewPager pager = (ViewPager) full.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// 照片从服务器取回：地址去掉主机就是存下的文件
		String[] scene = ApiServer.find(server.table("accidents"), "AccidentTypeName", "刮擦").getString("ScenePic").split(",");
		assertEquals(2, scene.length);
		// ScenePic holds the comma-joined photo names, and each name is a key in the server's
		// stored files.
		assertNotNull(server.files.get(scene[1]));
	}

	@Test
	public void listPagesFromZero() throws Exception {
		// Row 0 of the users table is the account that logged in during setup.
		String userId = server.table("users").getJSONObject(0).getString("UserID");
		// Eleven rows is one more than the ten the list loads first, so exactly one row is left
		// for load-more.
		for (int i = 1; i <= 11; i++) {
			server.table("accidents").put(ApiServer.obj("ID", server.newId(), "UserId", userId, "AccidentAddress", "地点" + i,
					"AccidentType", "2", "AccidentTypeName", "刮擦", "ScenePic", "", "CreateTime", ApiServer.now()));
		}
		AccidentListActivity list = (AccidentListActivity) Screens.fromTab(4, R.id.mMyLinearLayout_07);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.mListLinearLayout);
		AppTestSupport.waitFor(() -> rows.getChildCount() == 10, 5000);
		// The last inserted row (地点11) is shown first.
		assertEquals("事故地点:  地点11", Screens.text(rows.getChildAt(0), R.id.mItem_text02));
		// onLoadMore is called directly in place of a pull gesture; it must append only the one
		// remaining row.
		list.onLoadMore((PullToRefreshRelativeLayout) list.findViewById(R.id.mRefreshRelativeLayout));
		AppTestSupport.waitFor(() -> rows.getChildCount() == 11, 5000);
		// The oldest row, 地点1, ends up last, at index 10.
		assertEquals("事故地点:  地点1", Screens.text(rows.getChildAt(10), R.id.mItem_text02));
	}

	@Test
	public void loadMoreAfterViewingARecord() throws Exception {
		String userId = server.table("users").getJSONObject(0).getString("UserID");
		for (int i = 1; i <= 11; i++) {
			server.table("accidents").put(ApiServer.obj("ID", server.newId(), "UserId", userId, "AccidentAddress", "地点" + i,
					"AccidentType", "2", "AccidentTypeName", "刮擦", "ScenePic", "", "CreateTime", ApiServer.now()));
		}
		// The controller is kept so the test can drive the lifecycle when it returns from the
		// detail screen.
		ActivityController<AccidentListActivity> controller = Robolectric.buildActivity(AccidentListActivity.class).setup();
		AccidentListActivity list = controller.get();
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.mListLinearLayout);
		AppTestSupport.waitFor(() -> rows.getChildCount() == 10, 5000);
		// 点第二行去看详情，再回到列表：重载这一行并恢复分页，上拉仍取第二页
		rows.getChildAt(1).performClick();
		// The click starts the detail screen; the test only checks that an intent was sent and
		// never builds that screen.
		assertNotNull(shadowOf(list).getNextStartedActivity());
		// This runs the full leave-and-return sequence the list goes through when the detail
		// screen closes.
		controller.pause().stop().restart().start().resume();
		Screens.waitLoaded(list);
		assertEquals("事故地点:  地点10", Screens.text(rows.getChildAt(1), R.id.mItem_text02));
		list.onLoadMore((PullToRefreshRelativeLayout) list.findViewById(R.id.mRefreshRelativeLayout));
		// Exactly 11 rows after load-more shows that reloading the clicked row did not reset or
		// skip the page counter.
		AppTestSupport.waitFor(() -> rows.getChildCount() == 11, 5000);
		assertEquals("事故地点:  地点1", Screens.text(rows.getChildAt(10), R.id.mItem_text02));
	}

	/** 在列表页点“添加记录”，选第 type 个事故性质、填地点、选这几张照片，保存后回到列表 */
	private void record(Activity list, int type, String address, int... photos) {
		// The text in the title bar opens the add form.
		list.findViewById(R.id.mRightTextView).performClick();
		Activity add = AppTestSupport.next(list);
		// Saving an empty form must first complain about the type, then about photos; the address
		// is never prompted for.
		add.findViewById(R.id.mSaveButton).performClick();
		Screens.waitText(add, "请选择事故性质");

		add.findViewById(R.id.mLinearLayout_001).performClick();
		Activity types = AppTestSupport.next(add);
		LinearLayout typeRows = (LinearLayout) types.findViewById(R.id.mListLinearLayout);
		// Four types are listed, so the type argument must be 0 to 3.
		AppTestSupport.waitFor(() -> typeRows.getChildCount() == 4, 5000);
		typeRows.getChildAt(type).performClick();
		// Hands the type picker's result back to the add form.
		AppTestSupport.giveBack(add, types);
		add.findViewById(R.id.mSaveButton).performClick();
		Screens.waitText(add, "请选择现场图片");

		// The photos are picked through the scene-photo area of the form.
		Gallery.pick(add, add.findViewById(R.id.mLinearLayout_002), photos);
		((EditText) add.findViewById(R.id.mEditText_001)).setText(address);
		add.findViewById(R.id.mSaveButton).performClick();
		Screens.waitText(add, "保存成功");
		AppTestSupport.assertNoCleartextApiCall();
		// The form closes one second after showing the success message, so the looper is idled
		// past that delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(add.isFinishing());
		// The form finishes with result code 200; handing it back to the list makes the new
		// address appear there.
		assertEquals(200, shadowOf(add).getResultCode());
		AppTestSupport.giveBack(list, add);
		Screens.waitText(list, address);
	}
}
