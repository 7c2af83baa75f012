package com.quaranix.android.car.maintain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.home.AccidentActivity;
import com.quaranix.android.car.maintain.activity.home.DecorationActivity;
import com.quaranix.android.car.maintain.activity.home.EmergencyRescueActivity;
import com.quaranix.android.car.maintain.activity.home.FaultActivity;
import com.quaranix.android.car.maintain.activity.home.OverhaulActivity;
import com.quaranix.android.car.maintain.activity.home.RoutineMaintenanceActivity;
import com.quaranix.android.car.maintain.activity.user.ChoiceAreaActivity;
import com.quaranix.android.car.maintain.activity.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** 首页：轮播、定位城市的推荐厂商、换城市、打开厂商、"我的"图标、要登录的服务入口 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.CityGeocoder.class)
public class HomeTest {

	/**
	 * StartApp.launch puts a new server into the static StartApp.server on each call, so every
	 * test here must stop it. Otherwise the next launch would find it still running.
	 */
	@After
	public void stop() {
		StartApp.server.stop();
	}

	/**
	 * Assumes the view with this id exists and is a TextView; otherwise this throws a
	 * NullPointerException or a ClassCastException.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 点名称所在的行 */
	static void click(LinearLayout rows, int id, String name) {
		// Scans the rows in order and clicks only the first row whose name matches. A duplicate
		// name further down is never reached.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (text(rows.getChildAt(i), id).equals(name)) {
				rows.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("没有 " + name);
	}

	/** 在 from 刚打开的区域选择里逐级点 names，第一级把结果交回 from（各级的 Intent 相同，所以按请求码交回） */
	static void pickArea(Activity from, String... names) {
		// Only peeks at the pending request, so the same Intent is still there for the first
		// getNextStartedActivity call in the loop. The request code is kept for delivering the
		// result back at the end.
		int requestCode = shadowOf(from).peekNextStartedActivityForResult().requestCode;
		ChoiceAreaActivity first = null;
		Activity at = from;
		for (String name : names) {
			// Each level is built from the Intent that the previous level (or from, on the first
			// pass) started. The pickers therefore run as a real chain, one level per name.
			ChoiceAreaActivity level = Robolectric.buildActivity(ChoiceAreaActivity.class,
					shadowOf(at).getNextStartedActivity()).setup().get();
			final LinearLayout rows = (LinearLayout) level.findViewById(R.id.mListLinearLayout);
			// The area rows load asynchronously. Clicking before they appear would make click
			// throw its "no such name" AssertionError.
			AppTestSupport.waitFor(() -> rows.getChildCount() > 0, 5000);
			click(rows, R.id.mNameTextView, name);
			// first keeps the top-level picker, whose result goes back to from. at moves down so
			// that the next pass reads what this level started.
			first = first == null ? level : first;
			at = level;
		}
		// Runs the queued main-thread work, letting the finishes and results between levels settle
		// before the top level is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(first.isFinishing());
		// Robolectric does not route the result on its own, so it is delivered by hand with the
		// code peeked at the start. Example from the first test: picking 江苏省, 南京市, 玄武区 ends with
		// main receiving the first level's result intent.
		shadowOf(from).callOnActivityResult(requestCode, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
	}

	@Test
	public void bannersCityShopsChangeCityAndOpenAShop() throws Exception {
		MainFragmentTabActivity main = StartApp.launch();
		ViewPager banners = (ViewPager) main.findViewById(com.example.mmm_android_lib_v1.R.id.horizontalslide_viewpager);
		// The fixture serves three banners. The six shop rows that follow are the recommended
		// shops for 上海市, the city the shadowed Geocoder reports.
		assertEquals(3, banners.getAdapter().getCount());
		final LinearLayout shops = (LinearLayout) main.findViewById(R.id.mListLinearLayout);
		assertEquals(6, shops.getChildCount());
		assertEquals("黄浦车之家快修店", text(shops.getChildAt(0), R.id.mNameTextView));
		assertEquals("1.15km", text(shops.getChildAt(0), R.id.mDistanceTextView));
		assertEquals("联系电话:021-63205678", text(shops.getChildAt(0), R.id.mPhoneTextView));
		assertEquals(4f, ((RatingBar) shops.getChildAt(0).findViewById(R.id.mRatingBar)).getRating(), 0);
		assertEquals("徐汇恒通汽修厂", text(shops.getChildAt(5), R.id.mNameTextView));

		// 换城市：江苏省 → 南京市 → 玄武区，首页换成南京市的厂商
		main.findViewById(R.id.mhome_area).performClick();
		pickArea(main, "江苏省", "南京市", "玄武区");
		// Changing the city reloads the list asynchronously; the Nanjing fixture has exactly two
		// recommended shops.
		AppTestSupport.waitFor(() -> shops.getChildCount() == 2, 5000);
		assertEquals("南京市", text(main.getWindow().getDecorView(), R.id.mFirstPage_Area));
		assertEquals("秦淮顺达汽修", text(shops.getChildAt(0), R.id.mNameTextView));
		assertEquals("南京玄武汽车维修中心", text(shops.getChildAt(1), R.id.mNameTextView));

		// 点厂商打开厂商详情
		shops.getChildAt(1).performClick();
		// The shop row passes its id as the "CompanyId" extra. Building NearbyInfoActivity from
		// that same Intent shows that the detail page loads this shop.
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals("7", shop.getStringExtra("CompanyId"));
		final NearbyInfoActivity info = Robolectric.buildActivity(NearbyInfoActivity.class, shop).setup().get();
		AppTestSupport.waitFor(() -> text(info.getWindow().getDecorView(), R.id.mNearby_company_text).equals("南京玄武汽车维修中心"), 5000);

		// "我的"图标切到第 5 个页签
		main.findViewById(R.id.mhome_my).performClick();
		// Tab indexes start at 0, so 4 is the fifth tab, "我的".
		assertEquals(4, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void serviceTilesOpenTheirFormsOnlyWhenLoggedIn() throws Exception {
		MainFragmentTabActivity main = StartApp.launch();
		main.findViewById(R.id.mIco_LinearLayou_02).performClick();
		// Logged out, the second tile starts LoginActivity instead of its form.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		AppTestSupport.login(StartApp.server, "13900000008", "secret1");
		// tiles and forms are parallel arrays: tile i must start forms[i]. Reordering one without
		// the other breaks the test.
		int[] tiles = { R.id.mIco_LinearLayou_01, R.id.mIco_LinearLayou_02, R.id.mIco_LinearLayou_03,
				R.id.mIco_LinearLayou_04, R.id.mIco_LinearLayou_05, R.id.mIco_LinearLayou_06 };
		Class<?>[] forms = { EmergencyRescueActivity.class, RoutineMaintenanceActivity.class, DecorationActivity.class,
				FaultActivity.class, AccidentActivity.class, OverhaulActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			assertEquals(forms[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
