package com.quaranix.android.car.maintain.activity;

import android.location.Address;
import android.location.Geocoder;
import android.widget.LinearLayout;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 应用的启动（README 的启动命令 mvn -q -B test -Dtest=StartApp）：启动替身服务器并装好路由，给设备一个位置，
 * 由 Robolectric 建 MyApplication 并打开启动页 MainFragmentTabActivity，等首页载入轮播与推荐厂商后打印首屏可见的文字。
 * 名字不以 Test 结尾，平常的测试不跑它；各页的测试也由 launch() 启动应用。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.CityGeocoder.class)
public class StartApp {

	/** 设备的 Geocoder：Robolectric 自带的不给地址，这里答出设备所在（AppTestSupport.locate 的坐标）的城市 */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Reports a geocoder as available, so that code checking Geocoder.isPresent goes on to
		 * call getFromLocation.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("上海市");
			a.setAddressLine(0, "上海市黄浦区人民大道200号");
			return Collections.singletonList(a);
		}
	}

	static ApiServer server;

	/** 启动服务器与路由，设备定位在上海市（坐标与 Geocoder 给的城市），打开启动页并等首页载入厂商 */
	static MainFragmentTabActivity launch() throws Exception {
		server = AppTestSupport.startServer();
		MainFragmentTabActivity main = Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
		final LinearLayout shops = (LinearLayout) main.findViewById(R.id.mListLinearLayout);
		// Waits up to ten seconds for the first shop row, which means the home page has finished
		// loading.
		AppTestSupport.waitFor(() -> shops.getChildCount() > 0, 10000);
		return main;
	}

	@Test
	public void start() throws Exception {
		PrintStream out = System.out;
		// Silences System.out while the app runs. The original stream, kept in out, prints only
		// the on-screen text.
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			MainFragmentTabActivity main = launch();
			out.print(AppTestSupport.texts(main.getWindow().getDecorView()));
		} finally {
			// Restores the stream and stops the server even when launch or printing throws.
			System.setOut(out);
			server.stop();
		}
	}
}
