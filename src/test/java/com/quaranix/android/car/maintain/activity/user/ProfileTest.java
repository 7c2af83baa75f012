/*
 * Runs the profile editor end to end under Robolectric against the local API server. Setup logs
 * in, opens the main tab activity on tab 4, and each test reaches UserInfoActivity through open().
 * The first test fills in the fields and walks the gender, date and three-level area pickers, then
 * saves and checks the server's users row. It then reopens the page to see the stored values and
 * uploads an avatar that must appear on both the profile and the me tab. The second test logs in
 * again so the page's token goes stale, then checks that neither the profile nor the avatar
 * reaches the server.
 */
package com.quaranix.android.car.maintain.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.MainFragmentTabActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.pickaddress.DatePickerDialog;
import com.quaranix.android.car.maintain.server.ApiServer;
import com.quaranix.android.car.maintain.wheel.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** 个人资料：从“我的”打开，改姓名、邮箱、性别、生日、地区并保存，再打开时显示所存；换头像后这里与“我的”都显示服务器上的新图 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * PHONE is both the login name and the value the page must show in mMyTextView_007; open()
	 * waits for that text before returning.
	 */
	private static final String PHONE = "13900139000";
	private ApiServer server;
	private ActivityController<MainFragmentTabActivity> main;

	@Before
	public void start() throws Exception {
		server = AppTestSupport.startServer();
		AppTestSupport.login(server, PHONE, "secret1");
		// Basic.response_id and Basic.msg are static, so they are cleared to keep an earlier
		// test's reply from satisfying a check here.
		Basic.response_id = "";
		Basic.msg = "";
		// setup() creates, starts and resumes the activity; idling after sendTab(4) lets the me
		// tab's views exist before open() clicks mMyLinearLayout_04.
		main = Robolectric.buildActivity(MainFragmentTabActivity.class).setup();
		main.get().sendTab(4);
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void editProfileAndAvatarFromMeTab() throws Exception {
		UserInfoActivity ui = open();
		assertEquals(PHONE, text(ui, R.id.mMyTextView_007));
		text(ui, R.id.mEditText_001, "张三");
		text(ui, R.id.mEditText_002, "漕溪北路88号");
		text(ui, R.id.mEditText_003, "zs.example.com");
		// An address without "@" is refused with the prompt and nothing is sent; the next line
		// corrects it before the real save.
		save(ui);
		assertEquals("请输入正确的邮箱地址!", text(ui, com.example.mmm_android_lib_v1.R.id.mErrorMsgTextView));
		text(ui, R.id.mEditText_003, "zs@example.com");

		// 性别：不选就保存得到提示，选“女”后结果 2 带回
		ui.findViewById(R.id.mUserInfoLinearLayout_003).performClick();
		// getNextStartedActivity removes the recorded intent, and the same object is handed back
		// to receiveResult so the profile page matches the result to its request.
		Intent request = shadowOf(ui).getNextStartedActivity();
		ModfiyGenderActivity gender = Robolectric.buildActivity(ModfiyGenderActivity.class, request).setup().get();
		save(gender);
		assertEquals("请选择性别", text(gender, com.example.mmm_android_lib_v1.R.id.mErrorMsgTextView));
		gender.findViewById(R.id.mGirlRelativeLayout).performClick();
		save(gender);
		// The gender page has finished itself after the second save; its result code and intent
		// are replayed into the profile page, and female is stored later as Sex "2".
		shadowOf(ui).receiveResult(request, shadowOf(gender).getResultCode(), shadowOf(gender).getResultIntent());
		assertEquals("女", text(ui, R.id.mMyTextView_003));

		// 生日：对话框的三个滚轮
		date(ui.findViewById(R.id.mUserInfoLinearLayout_004), 1990, 5, 9);
		assertEquals("1990-05-09", text(ui, R.id.mMyTextView_004));

		// 地区：省、市、区三级，最后一级由广播交回
		ui.findViewById(R.id.mUserInfoLinearLayout_005).performClick();
		// Holds the last area level opened, so the test can check afterwards that it closed
		// itself.
		Activity area = null;
		Intent next = shadowOf(ui).getNextStartedActivity();
		// Each pass opens one level with the intent the previous click started: province, city,
		// district; Shanghai appears twice because it is both province and city.
		for (String name : new String[] { "上海市", "上海市", "徐汇区" }) {
			area = Robolectric.buildActivity(ChoiceAreaActivity.class, next).setup().get();
			final LinearLayout rows = (LinearLayout) area.findViewById(R.id.mListLinearLayout);
			// Rows are filled from the server asynchronously, so the test polls for up to 5000 ms
			// before searching them.
			AppTestSupport.waitFor(() -> rows.getChildCount() > 0, 5000);
			row(rows, R.id.mNameTextView, name).performClick();
			next = shadowOf(area).getNextStartedActivity();
		}
		// The district choice comes back by broadcast rather than a result, so the looper must run
		// before the joined area text can be checked.
		ShadowLooper.idleMainLooper();
		assertEquals("上海市-上海市-徐汇区", text(ui, R.id.mMyTextView_005));
		assertTrue(area.isFinishing());

		save(ui);
		// Saving is asynchronous; the page finishes only once the server has accepted the update.
		AppTestSupport.waitFor(ui::isFinishing, 5000);
		JSONObject u = ApiServer.find(server.table("users"), "UserName", PHONE);
		// All fields are joined into one string so a single failure message shows every stored
		// value at once.
		assertEquals("张三 2 1990-05-09 310104 徐汇区 zs@example.com 漕溪北路88号", u.getString("TrueName") + " " + u.getString("Sex") + " "
				+ u.getString("Birthday") + " " + u.getString("AreaId") + " " + u.getString("AreaName") + " " + u.getString("Email") + " "
				+ u.getString("Address"));

		// 再打开显示所存；头像选一张图，裁成正方形上传
		ui = open();
		assertEquals("张三|女|1990-05-09|上海市-上海市-徐汇区|zs@example.com|漕溪北路88号", text(ui, R.id.mEditText_001) + "|"
				+ text(ui, R.id.mMyTextView_003) + "|" + text(ui, R.id.mMyTextView_004) + "|" + text(ui, R.id.mMyTextView_005) + "|"
				+ text(ui, R.id.mEditText_003) + "|" + text(ui, R.id.mEditText_002));
		Gallery.photos(Color.RED, Color.BLUE);
		Gallery.pick(ui, ui.findViewById(R.id.mUserInfoLinearLayout_001), 1);
		// Waits until the server's users row names an uploaded head picture.
		AppTestSupport.waitFor(() -> !u.optString("HeadPic").isEmpty(), 5000);
		AppTestSupport.assertNoCleartextApiCall();
		// server.files maps the stored picture name to the uploaded bytes; equal width and height
		// proves the crop was square.
		Bitmap head = BitmapFactory.decodeByteArray(server.files.get(u.getString("HeadPic")), 0, server.files.get(u.getString("HeadPic")).length);
		assertEquals(head.getWidth(), head.getHeight());
		// The app keeps the avatar address in the USERINFO preferences under head_pic, and it must
		// end with "/" and the server's file name.
		AppTestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
				.getString("head_pic", "").endsWith("/" + u.optString("HeadPic")), 5000);
		final ImageView photo = (ImageView) ui.findViewById(R.id.mPhotoImageView);
		AppTestSupport.waitFor(() -> loaded(photo), 5000);

		// “我的”回到前台时头像取自服务器
		ui.finish();
		// Pausing and resuming the main activity makes the me tab refresh, and loaded() rules out
		// the default head photo.
		main.pause().resume();
		final ImageView me = (ImageView) main.get().findViewById(R.id.mPhotoImageView);
		AppTestSupport.waitFor(() -> loaded(me), 5000);
		assertEquals("张三", text(main.get(), R.id.mNameTextView));
	}

	@Test
	public void expiredLoginKeepsProfileAndAvatarUnsaved() throws Exception {
		UserInfoActivity ui = open();
		// A second login with the same credentials gets a new token, so the page's later requests
		// carry an expired one.
		new JSONObject(com.quaranix.android.car.maintain.database.DataBase.Login(PHONE, "secret1", ""));
		text(ui, R.id.mEditText_001, "李四");
		save(ui);
		AppTestSupport.waitFor(() -> text(ui, com.example.mmm_android_lib_v1.R.id.mErrorMsgTextView).equals("用户信息修改失败"), 5000);
		// A failed save leaves the page open, so the user's edits are not lost.
		assertTrue(!ui.isFinishing());
		Gallery.photos(Color.RED);
		Gallery.pick(ui, ui.findViewById(R.id.mUserInfoLinearLayout_001), 0);
		AppTestSupport.waitFor(() -> text(ui, com.example.mmm_android_lib_v1.R.id.mErrorMsgTextView).equals("头像上传失败"), 5000);
		JSONObject u = ApiServer.find(server.table("users"), "UserName", PHONE);
		// "PHONE|" means TrueName still holds the phone number and HeadPic is empty.
		assertEquals(PHONE + "|", u.getString("TrueName") + "|" + u.getString("HeadPic"));
	}

	/** 图片视图显示的是载入的图，不是布局或出错时的默认头像 */
	static boolean loaded(ImageView v) {
		// Both a missing drawable and the default head photo count as not loaded.
		return v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() != R.drawable.default_head_photo;
	}

	/** 在“我的”点个人信息，打开资料页并等资料载入 */
	private UserInfoActivity open() {
		main.get().findViewById(R.id.mMyLinearLayout_04).performClick();
		UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		// The phone field is filled only once the profile has loaded, so it serves as the ready
		// signal.
		AppTestSupport.waitFor(() -> text(ui, R.id.mMyTextView_007).length() > 0, 5000);
		return ui;
	}

	/** 列表中文字（textId）为 name 的那一行 */
	static View row(View list, int textId, String name) {
		LinearLayout rows = (LinearLayout) list;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i).findViewById(textId)).getText().toString().equals(name)) {
				return rows.getChildAt(i);
			}
		}
		// A missing row fails the test with the name that was sought, not with a null pointer
		// error.
		throw new AssertionError("没有 " + name);
	}

	/** 点 open 弹出日期对话框，转动三个滚轮到 year-month-day 后点确定 */
	static void date(View open, int year, int month, int day) {
		open.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The year wheel starts 70 years before the current year, so for example 1990 sits at
		// index 1990 - minYear.
		int minYear = Calendar.getInstance().get(Calendar.YEAR) - 70;
		((WheelView) dialog.findViewById(R.id.mWheelYear)).setCurrentItem(year - minYear, true);
		((WheelView) dialog.findViewById(R.id.mWheelMonth)).setCurrentItem(month - 1, true);
		((WheelView) dialog.findViewById(R.id.mWheelDay)).setCurrentItem(day - 1, true);
		dialog.findViewById(R.id.btn_dialog_sure).performClick();
	}

	/** 点标题栏右边的文字（保存、确认、修改） */
	static void save(Activity a) {
		a.findViewById(com.example.mmm_android_lib_v1.R.id.mRightTextView).performClick();
		// Idling runs the work the click posted, such as finish() or a result, before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}
}
