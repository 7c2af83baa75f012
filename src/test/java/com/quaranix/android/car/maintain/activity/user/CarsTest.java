/*
 * Robolectric tests of the my-cars screens (car list, AddCarActivity, CarAlterActivity), run
 * against a local ApiServer with a fixed login. Robolectric does not launch the activities a click
 * starts, so each step reads the intent the click started from the shadow and builds the target
 * activity with it. chooseModel walks the four model screens, and choose opens an option picker
 * and feeds its result back through receiveResult. ready() waits until the form has finished
 * loading its options before anything is tapped. saved() checks the success prompt, the close one
 * second later and the stored row.
 */
package com.quaranix.android.car.maintain.activity.user;

import static com.quaranix.android.car.maintain.activity.user.ProfileTest.date;
import static com.quaranix.android.car.maintain.activity.user.ProfileTest.row;
import static com.quaranix.android.car.maintain.activity.user.ProfileTest.save;
import static com.quaranix.android.car.maintain.activity.user.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.MainFragmentTabActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.server.ApiServer;
import com.quaranix.android.car.maintain.widget.ViewPagerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** 我的车辆：从“我的”打开列表，添加两辆车（车型四级、选项、日期、五组照片），看车辆信息与全屏照片，修改后保存 */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {

	/**
	 * The same account logs in again in the expired-login test.
	 */
	private static final String PHONE = "13700137000";
	private ApiServer server;
	private MainFragmentTabActivity main;

	@Before
	public void start() throws Exception {
		server = AppTestSupport.startServer();
		AppTestSupport.login(server, PHONE, "secret1");
		// Basic holds static response fields, so values set by another test, such as the
		// response_id set in the expired-login test, are cleared first.
		Basic.response_id = "";
		Basic.msg = "";
		main = Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
		// Shows the my-tab, whose entries the first test clicks; idling runs the work it posted.
		main.sendTab(4);
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void addCarsViewPhotosAndEdit() throws Exception {
		main.findViewById(R.id.mMyLinearLayout_05).performClick();
		// Builds the car list from the intent that the entry click started, keeping the controller
		// so the list can later be paused and resumed to reload.
		ActivityController<MyCarListActivity> list = Robolectric.buildActivity(MyCarListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		final View empty = list.get().findViewById(R.id.mCar_list_addCar_linear);
		// An empty list shows the add-car area, which is also the button used to add the first
		// car.
		AppTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000);

		AddCarActivity add = add(list, R.id.mCar_list_addCar_linear);
		tap(add, R.id.mAddButton);
		// With nothing filled in, the plate is the first field checked.
		assertEquals("请输入车牌号码", error(add));
		chooseModel(add, "一汽-大众", "大众", "速腾", "2019款", "1.4T 自动舒适型");
		// The model field shows all five picked levels joined by commas.
		assertEquals("一汽-大众,大众,速腾,2019款,1.4T 自动舒适型", text(add, R.id.mTextView_005));
		// The stored codes checked below map the choices: 混合动力 becomes 8, 自动 becomes 2, 前驱 becomes
		// 1 and 国六 becomes 3.
		choose(add, R.id.mTextView_006, PowerType.class, "混合动力");
		choose(add, R.id.mTextView_009, ChageSpeedTypeActivity.class, "自动");
		choose(add, R.id.mTextView_016, DriverTypeActivity.class, "前驱");
		choose(add, R.id.mTextView_017, EnvironmentStdActivity.class, "国六");
		// The make date is stored with year and month only (2019-06), while the registration date
		// keeps the day.
		date(add.findViewById(R.id.mTextView_010), 2019, 6, 1);
		date(add.findViewById(R.id.mTextView_012), 2020, 3, 15);
		text(add, R.id.mEditText_00, "张三");
		text(add, R.id.mEditText_001, "沪A12345");
		text(add, R.id.mEditText_002, "LSVNV2182E2100001");
		text(add, R.id.mEditText_011, "EA211");
		text(add, R.id.mEditText_0003, "TZ200");
		// Shows the extra photo groups so that their pick areas can be reached.
		add.findViewById(R.id.mSeeAllLinearLayout).performClick();
		Gallery.photos(Color.RED, Color.GREEN, Color.BLUE);
		// Photos 0 and 1 go to the love-car group, giving two thumbnails and two PicUrl entries.
		Gallery.pick(add, add.findViewById(R.id.mTextView_011), 0, 1);
		// Each of these four groups gets photo 2; each of the four stored keys checked below must
		// name a file the server holds.
		int[] groups = { R.id.mTextView_020, R.id.mTextView_021, R.id.mTextView_022, R.id.mTextView_0001 };
		for (int g : groups) {
			Gallery.pick(add, add.findViewById(g), 2);
		}
		assertEquals(2, ((LinearLayout) add.findViewById(R.id.mAddImageLinearLayout_LoveCar)).getChildCount());
		saved(add, R.id.mAddButton);
		JSONObject car = server.table("cars").getJSONObject(0);
		// VersionId is the picked version's id, and CarModel joins brand, series and version name.
		assertEquals("沪A12345 张三 8 2 1 3 2019-06 2020-03-15 11111 大众速腾1.4T 自动舒适型", car.getString("CarNo") + " "
				+ car.getString("CarOwner") + " " + car.getString("PowerType") + " " + car.getString("ChageSpeedType") + " "
				+ car.getString("DriverType") + " " + car.getString("EnvironmentStd") + " " + car.getString("MakeDate") + " "
				+ car.getString("CardDate") + " " + car.getString("VersionId") + " " + car.getString("CarModel"));
		for (String k : new String[] { "CarContract", "DriverCard", "PropertyCard", "Nameplate" }) {
			assertTrue(k, server.files.containsKey(car.getString(k)));
		}
		List<String> photos = Arrays.asList(car.getString("PicUrl").split(","));
		assertEquals(2, photos.size());

		// 第二辆：只填车牌
		list.pause().resume();
		// The second car is added from the title-bar icon, since the list is no longer empty.
		add = add(list, R.id.mCar_bar_image02);
		text(add, R.id.mEditText_001, "沪C88888");
		saved(add, R.id.mAddButton);
		list.pause().resume();
		final LinearLayout rows = (LinearLayout) list.get().findViewById(R.id.mListLinearLayout);
		AppTestSupport.waitFor(() -> rows.getChildCount() == 2, 5000);
		// Rows are joined as title|name|date; the first car keeps its model and registration date.
		assertEquals("车牌号码:沪A12345|车型:大众速腾1.4T 自动舒适型|上牌日期:2020-03-15",
				rowText(rows.getChildAt(0)));
		// A car saved with only a plate has an empty model and date.
		assertEquals("车牌号码:沪C88888|车型:|上牌日期:", rowText(rows.getChildAt(1)));

		// 车辆信息：所存的各项与照片；点第二张照片全屏看
		rows.getChildAt(0).performClick();
		// Detail opens from the intent the row click started.
		CarAlterActivity alter = Robolectric.buildActivity(CarAlterActivity.class, shadowOf(list.get()).getNextStartedActivity())
				.setup().get();
		AppTestSupport.waitFor(() -> text(alter, R.id.mEditText_001).equals("沪A12345"), 5000);
		assertEquals("张三|大众速腾1.4T 自动舒适型|混合动力|自动|2019-06|2020-03-15|TZ200", text(alter, R.id.mEditText_00) + "|"
				+ text(alter, R.id.mTextView_005) + "|" + text(alter, R.id.mTextView_006) + "|" + text(alter, R.id.mTextView_009)
				+ "|" + text(alter, R.id.mTextView_010) + "|" + text(alter, R.id.mTextView_012) + "|" + text(alter, R.id.mEditText_0003));
		LinearLayout loveCar = (LinearLayout) alter.findViewById(R.id.mAddImageLinearLayout_LoveCar);
		assertEquals(2, loveCar.getChildCount());
		// The delete and image views sit in each thumbnail; tapping image 1 opens the pager on
		// item 1 of 2.
		loveCar.getChildAt(1).findViewById(R.id.mImageView_01).performClick();
		ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, shadowOf(alter).getNextStartedActivity())
				.setup().get();
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.viewpager);
		assertEquals(2, viewPager.getAdapter().getCount());
		assertEquals(1, viewPager.getCurrentItem());
		final ImageView big = (ImageView) viewPager.getChildAt(viewPager.getChildCount() - 1);
		// The current page is the last child of the pager; its image loads with a delay.
		AppTestSupport.waitFor(() -> big.getDrawable() != null, 5000);

		// 修改：换车牌与动力，删掉第一张爱车照片，购车发票加一张
		save(alter);
		// After save(alter) the title-bar text reads 预览, and the fields are then edited.
		assertEquals("预览", text(alter, com.example.mmm_android_lib_v1.R.id.mRightTextView));
		text(alter, R.id.mEditText_001, "沪B54321");
		choose(alter, R.id.mTextView_006, PowerType.class, "纯电动");
		// Choosing 纯电动 hides this power-type row.
		assertEquals(View.GONE, alter.findViewById(R.id.mPw_relative02).getVisibility());
		// Deleting the first love-car photo must leave only the second one in PicUrl.
		loveCar.getChildAt(0).findViewById(R.id.mDelImageView_01).performClick();
		Gallery.pick(alter, alter.findViewById(R.id.mTextView_020), 0);
		// One existing invoice photo plus the new pick makes two, which matches the two
		// CarContract entries checked below.
		assertEquals(2, ((LinearLayout) alter.findViewById(R.id.mAddImageLinearLayout_BuyCar)).getChildCount());
		saved(alter, R.id.mAddButton);
		AppTestSupport.assertNoCleartextApiCall();
		// The car object read earlier reflects the edit, so the server updates the same row in
		// place; 纯电动 is stored as 9.
		assertEquals("沪B54321 9 纯电动 张三 11111", car.getString("CarNo") + " " + car.getString("PowerType") + " "
				+ car.getString("PowerTypeName") + " " + car.getString("CarOwner") + " " + car.getString("VersionId"));
		assertEquals(photos.get(1), car.getString("PicUrl"));
		assertEquals(2, car.getString("CarContract").split(",").length);
		list.pause().resume();
		// After a reload the first row shows the new plate.
		AppTestSupport.waitFor(() -> rowText(rows.getChildAt(0)).startsWith("车牌号码:沪B54321|"), 5000);
	}

	@Test
	public void addCarChecksPlateAndVinAndKeepsOnlyThePowerTypesFields() throws Exception {
		AddCarActivity add = ready(Robolectric.buildActivity(AddCarActivity.class).setup().get());
		// A six-character plate is rejected as malformed.
		text(add, R.id.mEditText_001, "沪A1234");
		tap(add, R.id.mAddButton);
		assertEquals("请输入正确的车牌号码", error(add));
		text(add, R.id.mEditText_001, "沪A12345");
		// A 13-character VIN is rejected; the form asks for 17 characters, and nothing is stored.
		text(add, R.id.mEditText_002, "LSVNV2182E210");
		tap(add, R.id.mAddButton);
		assertEquals("请输入17位车架号(VIN)", error(add));
		assertEquals(0, server.table("cars").length());

		// 纯电动：只显示电机一栏，燃油喷油器型号即使填了也不发
		text(add, R.id.mEditText_002, "");
		// The VIN has just been cleared; an empty VIN passes, so the save below succeeds.
		choose(add, R.id.mTextView_006, PowerType.class, "纯电动");
		assertEquals(View.GONE, add.findViewById(R.id.mPw_relative07).getVisibility());
		assertEquals(View.VISIBLE, add.findViewById(R.id.mPw_relative03).getVisibility());
		text(add, R.id.mEditText_011, "EA211");
		text(add, R.id.mEditText_0003, "TZ200");
		saved(add, R.id.mAddButton);
		JSONObject car = server.table("cars").getJSONObject(0);
		// EngineModel is sent empty even though EA211 was typed, and only the motor model
		// (djModel) is kept.
		assertEquals("9 纯电动||TZ200", car.getString("PowerType") + " " + car.getString("PowerTypeName") + "|"
				+ car.getString("EngineModel") + "|" + car.getString("djModel"));
	}

	@Test
	public void openingAnotherModelGroupSavesOnlyThePickedVersion() throws Exception {
		AddCarActivity add = ready(Robolectric.buildActivity(AddCarActivity.class).setup().get());
		// The model levels are walked by hand here because the group is toggled before picking,
		// which chooseModel does not do.
		add.findViewById(R.id.mTextView_005).performClick();
		Intent next = shadowOf(add).getNextStartedActivity();
		List<Class<? extends Activity>> steps = Arrays.asList(CarMarketActivity.class, CarBrandActivity.class,
				CarModelActivity.class);
		String[] names = { "一汽-大众", "大众", "速腾" };
		for (int i = 0; i < steps.size(); i++) {
			Activity a = Robolectric.buildActivity(steps.get(i), next).setup().get();
			final LinearLayout r = (LinearLayout) a.findViewById(R.id.mListLinearLayout);
			AppTestSupport.waitFor(() -> r.getChildCount() > 0, 5000);
			row(r, R.id.mNameTextView, names[i]).performClick();
			next = shadowOf(a).getNextStartedActivity();
		}
		CarVersionTypeActivity types = Robolectric.buildActivity(CarVersionTypeActivity.class, next).setup().get();
		final LinearLayout groups = (LinearLayout) types.findViewById(R.id.mListLinearLayout);
		// Two year groups are listed for this series.
		AppTestSupport.waitFor(() -> groups.getChildCount() == 2, 5000);
		// 先展开 2019款 看看再收起，然后展开 2021款 选配置
		for (String group : new String[] { "2019款", "2019款", "2021款" }) {
			View g = row(groups, R.id.mItem_version_type_text, group);
			g.findViewById(R.id.mItem_version_type_linear_01).performClick();
			final LinearLayout versions = (LinearLayout) g.findViewById(R.id.mItem_version_type_linear);
			// A collapsed group is GONE; an expanded one is ready once its versions have loaded.
			AppTestSupport.waitFor(() -> versions.getVisibility() == View.GONE || versions.getChildCount() > 0, 5000);
		}
		View versions = row(groups, R.id.mItem_version_type_text, "2021款").findViewById(R.id.mItem_version_type_linear);
		row(versions, R.id.mitem_text_view, "1.4T 自动豪华型").findViewById(R.id.mitem_text_view).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("一汽-大众,大众,速腾,2021款,1.4T 自动豪华型", text(add, R.id.mTextView_005));
		text(add, R.id.mEditText_001, "沪A12345");
		saved(add, R.id.mAddButton);
		JSONObject car = server.table("cars").getJSONObject(0);
		// The saved ids are those of the 2021 version, not of the 2019 group that was opened
		// earlier.
		assertEquals("1112 11122 大众速腾1.4T 自动豪华型",
				car.getString("ModelId") + " " + car.getString("VersionId") + " " + car.getString("CarModel"));
	}

	@Test
	public void editingACarWithOnlyANameplatePhotoKeepsIt() throws Exception {
		AddCarActivity add = ready(Robolectric.buildActivity(AddCarActivity.class).setup().get());
		text(add, R.id.mEditText_001, "沪A12345");
		add.findViewById(R.id.mSeeAllLinearLayout).performClick();
		Gallery.photos(Color.RED);
		// Only the nameplate group gets a photo.
		Gallery.pick(add, add.findViewById(R.id.mTextView_0001), 0);
		saved(add, R.id.mAddButton);
		JSONObject car = server.table("cars").getJSONObject(0);
		String nameplate = car.getString("Nameplate");
		assertTrue(nameplate, server.files.containsKey(nameplate));

		// 打开车辆信息：铭牌照片要显示，改车主后保存，铭牌照片仍在
		CarAlterActivity alter = Robolectric.buildActivity(CarAlterActivity.class,
				new Intent().putExtra("carId", car.getString("CarId"))).setup().get();
		AppTestSupport.waitFor(() -> text(alter, R.id.mEditText_001).equals("沪A12345"), 5000);
		// The nameplate photo is shown in the CarCard area of the detail screen.
		assertEquals(1, ((LinearLayout) alter.findViewById(R.id.mAddImageLinearLayout_CarCard)).getChildCount());
		save(alter);
		text(alter, R.id.mEditText_00, "张三");
		saved(alter, R.id.mAddButton);
		// After an edit that does not touch photos, Nameplate keeps the same file name.
		assertEquals("张三 " + nameplate, car.getString("CarOwner") + " " + car.getString("Nameplate"));
	}

	@Test
	public void expiredLoginSendsAddAndViewToLogin() throws Exception {
		AddCarActivity add = ready(Robolectric.buildActivity(AddCarActivity.class).setup().get());
		text(add, R.id.mEditText_001, "沪A12345");
		// Sets the static response id by hand, then logs in again through DataBase.Login; the save
		// that follows must send the user to LoginActivity and store nothing.
		Basic.response_id = "1";
		new JSONObject(com.quaranix.android.car.maintain.database.DataBase.Login(PHONE, "secret1", ""));
		tap(add, R.id.mAddButton);
		// peek leaves the intent in place; the next line consumes it with get.
		AppTestSupport.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null, 5000);
		assertEquals(LoginActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, server.table("cars").length());

		// Opening car details in the same state redirects to login too.
		CarAlterActivity alter = Robolectric.buildActivity(CarAlterActivity.class,
				new Intent().putExtra("carId", "1001")).setup().get();
		AppTestSupport.waitFor(() -> shadowOf(alter).peekNextStartedActivity() != null, 5000);
		assertEquals(LoginActivity.class.getName(), shadowOf(alter).getNextStartedActivity().getComponent().getClassName());
	}

	/** 在车辆列表点 open 打开添加车辆 */
	private static AddCarActivity add(ActivityController<MyCarListActivity> list, int open) {
		list.get().findViewById(open).performClick();
		// Builds the add form from the started intent and waits until it is ready.
		return ready(Robolectric.buildActivity(AddCarActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get());
	}

	/** 等添加车辆页的选项（caredit_init）载入完：之前页面不理保存键 */
	private static AddCarActivity ready(AddCarActivity add) {
		// Reads the private field thread by reflection; null means option loading has finished,
		// and a renamed field fails the test instead of hanging it.
		AppTestSupport.waitFor(() -> {
			try {
				Field thread = AddCarActivity.class.getDeclaredField("thread");
				thread.setAccessible(true);
				return thread.get(add) == null;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}, 5000);
		return add;
	}

	/**
	 * Clicks the view, then runs the tasks it posted to the main looper, so prompts appear before
	 * the next check.
	 */
	private static void tap(Activity a, int button) {
		a.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** 点保存，等服务器答复后页面一秒后关闭 */
	private void saved(Activity a, int button) {
		// The plate is read before the tap so the stored row can be found by CarNo afterwards; the
		// wait for the server reply allows 10000.
		String plate = text(a, R.id.mEditText_001);
		tap(a, button);
		AppTestSupport.waitFor(() -> "保存完成".equals(text(a, com.example.mmm_android_lib_v1.R.id.mPromptMessageTextView)), 10000);
		// The form closes one second after 保存完成, so the looper is idled past that delay.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.isFinishing());
		assertTrue(ApiServer.find(server.table("cars"), "CarNo", plate) != null);
	}

	private static String error(Activity a) {
		// Reads the error text from the library's prompt view, where the validation messages
		// appear.
		return text(a, com.example.mmm_android_lib_v1.R.id.mErrorMsgTextView);
	}

	/**
	 * Joins title, name and create-time texts with |, so one assertion checks a whole row.
	 */
	private static String rowText(View row) {
		return ((android.widget.TextView) row.findViewById(R.id.mTitleTextView)).getText() + "|"
				+ ((android.widget.TextView) row.findViewById(R.id.mNameTextView)).getText() + "|"
				+ ((android.widget.TextView) row.findViewById(R.id.mCreateTimeTextView)).getText();
	}

	/** 点车型：厂商、品牌、车系三级列表，最后一级展开车型点配置，结果由广播交回 */
	static void chooseModel(Activity screen, String... names) {
		// names holds five entries: market, brand and series are clicked on the first three
		// screens, then names[3] picks the year group and names[4] the version.
		screen.findViewById(R.id.mTextView_005).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		List<Class<? extends Activity>> steps = Arrays.asList(CarMarketActivity.class, CarBrandActivity.class,
				CarModelActivity.class, CarVersionTypeActivity.class);
		Activity a = null;
		LinearLayout rows = null;
		for (int i = 0; i < steps.size(); i++) {
			a = Robolectric.buildActivity(steps.get(i), next).setup().get();
			final LinearLayout r = rows = (LinearLayout) a.findViewById(R.id.mListLinearLayout);
			AppTestSupport.waitFor(() -> r.getChildCount() > 0, 5000);
			// Only the first three screens start another screen; the fourth lists the year groups.
			if (i < 3) {
				row(rows, R.id.mNameTextView, names[i]).performClick();
				next = shadowOf(a).getNextStartedActivity();
			}
		}
		View group = row(rows, R.id.mItem_version_type_text, names[3]);
		group.findViewById(R.id.mItem_version_type_linear_01).performClick();
		final LinearLayout versions = (LinearLayout) group.findViewById(R.id.mItem_version_type_linear);
		AppTestSupport.waitFor(() -> versions.getChildCount() > 0, 5000);
		row(versions, R.id.mitem_text_view, names[4]).findViewById(R.id.mitem_text_view).performClick();
		ShadowLooper.idleMainLooper();
		// a is the version screen, which closes after the pick.
		assertTrue(a.isFinishing());
	}

	/** 点 open 打开选项页（选项随 caredit_init 载入，未载入时再点），点 name 后确认，结果交回 screen */
	static void choose(Activity screen, int open, Class<? extends Activity> picker, String name) {
		// A one-element array lets the lambda store the intent it reads.
		final Intent[] request = new Intent[1];
		// The click is repeated until the started intent carries a non-empty value extra, that is,
		// until the options have loaded.
		AppTestSupport.waitFor(() -> {
			screen.findViewById(open).performClick();
			request[0] = shadowOf(screen).getNextStartedActivity();
			return !request[0].getStringExtra("value").isEmpty();
		}, 5000);
		Activity p = Robolectric.buildActivity(picker, request[0]).setup().get();
		// Clicks the row whose power-type text equals name.
		row(p.findViewById(R.id.mPower_LinearLayout), R.id.mPower_Type_text, name).performClick();
		ShadowLooper.idleMainLooper();
		save(p);
		// Delivers the picker's result code and intent to screen, as the framework would on
		// return.
		shadowOf(screen).receiveResult(request[0], shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}
}
