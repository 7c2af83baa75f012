/*
 * Provides the shared steps for the service-form tests in this package, run under Robolectric
 * against a local ApiServer. login must run first: it stores the server in the static field that
 * every other helper and every test uses, and each test's stop shuts that server down. Forms are
 * opened from a home tile or a shop page. Pickers are opened with open, filled with row and
 * confirm, and their results are handed back to the form with giveBack, while settle waits for
 * each page's loading overlay to go away. submitted then waits for the server to store a form and
 * for the form to move on to its next page.
 */
package com.quaranix.android.car.maintain.activity.home;

import static com.quaranix.android.car.maintain.AppTestSupport.giveBack;
import static com.quaranix.android.car.maintain.AppTestSupport.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.MainFragmentTabActivity;
import com.quaranix.android.car.maintain.activity.NearbyInfoActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.server.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * 各服务单表单（救援、保养、装潢、故障、事故、大修）的测试共用：登录并带两辆车，从首页图块或厂商页打开表单，
 * 打开选择页并把结果交回表单，读提示，给表单选两张照片。
 */
final class FormFlow {

	/**
	 * There is one server per test, replaced on every login; it is static so that the test classes
	 * can reach it through the wildcard import.
	 */
	static ApiServer server;

	private FormFlow() {
	}

	/** 新服务器（带定位），登录一个有两辆车的用户 */
	static void login() throws Exception {
		server = AppTestSupport.startServer();
		AppTestSupport.login(server, "13900139000", "secret1");
		String userId = server.table("users").getJSONObject(0).getString("UserID");
		// Two cars are written straight into the cars table, and the tests rely on 沪B20002
		// appearing at picker row 1. CarVin drops the first two characters of the plate, so
		// 沪A10001 gives VIN10001.
		for (String no : new String[] { "沪A10001", "沪B20002" }) {
			server.table("cars").put(ApiServer.obj("CarId", server.newId(), "UserId", userId, "CarNo", no,
					"CarModel", "大众朗逸", "CarVin", "VIN" + no.substring(2), "CardDate", "2020-01-01", "PicUrl", ""));
		}
	}

	/** 打开启动页，点首页的图块 tile，建起它打开的表单并等车辆载入 */
	static Activity fromHome(int tile) {
		// setup takes the activity through create, start and resume, so its views exist before the
		// tile is clicked.
		MainFragmentTabActivity main = Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
		main.findViewById(tile).performClick();
		return settle(next(main));
	}

	/** 打开厂商 comId 的页面，等它载入后点服务图块 tile，建起它打开的表单 */
	static Activity fromShop(String comId, int tile) {
		final Activity shop = Robolectric.buildActivity(NearbyInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NearbyInfoActivity.class).putExtra("CompanyId", comId)).setup().get();
		// The tile is clicked again on each poll because the shop page may not respond until its
		// data has loaded. peekNextStartedActivity does not consume the pending start, so next can
		// still take it.
		AppTestSupport.waitFor(() -> {
			shop.findViewById(tile).performClick();
			return shadowOf(shop).peekNextStartedActivity() != null;
		}, 10000);
		return settle(next(shop));
	}

	/** 等页面的“正在加载”遮罩消失（后台请求已答复） */
	static Activity settle(Activity a) {
		View loading = a.findViewById(R.id.mPromptMessageLoadingRelativeLayout);
		// Either the overlay is gone or an error text has appeared, so a failed request also ends
		// the wait.
		AppTestSupport.waitFor(() -> loading.getVisibility() != View.VISIBLE
				|| ((TextView) a.findViewById(R.id.mErrorMsgTextView)).getText().length() > 0, 10000);
		return a;
	}

	/** 在 parent 上点 view，跟进打开的子页并等它载入 */
	static Activity open(Activity parent, int view) {
		parent.findViewById(view).performClick();
		return settle(next(parent));
	}

	/** 点列表容器的第 i 行 */
	static void row(Activity a, int list, int i) {
		((ViewGroup) a.findViewById(list)).getChildAt(i).performClick();
	}

	/** 点导航条右侧的“确定” */
	static void confirm(Activity a) {
		a.findViewById(R.id.mRightTextView).performClick();
	}

	/** 在 form 上点 view 打开选择页，先点标签 tab（0 为不点），在列表 list 中点 rows，（点行未关页时）确定，结果交回 form；返回选择页 */
	static Activity choose(Activity form, int view, int tab, int list, int... rows) {
		Activity picker = open(form, view);
		// Generated resource ids are nonzero, so 0 can mean "no tab".
		if (tab != 0) {
			picker.findViewById(tab).performClick();
		}
		for (int r : rows) {
			row(picker, list, r);
		}
		// Some pickers finish as soon as a row is clicked; confirming only while the picker is
		// still open lets one helper serve both kinds.
		if (!picker.isFinishing()) {
			confirm(picker);
		}
		// The picker's result is handed to the form only after confirm, so the form receives the
		// final selection.
		giveBack(form, picker);
		return picker;
	}

	/** 页面最近一次提示的文字 */
	static String prompt(Activity a) {
		return ((TextView) a.findViewById(R.id.mErrorMsgTextView)).getText().toString();
	}

	/** 在表单上点“添加照片”，由相册页返回 n 张真实的图片文件 */
	static void photos(Activity form, int row, int n) throws Exception {
		form.findViewById(row).performClick();
		// The album intent is consumed here so that receiveResult can answer that exact request.
		Intent pick = shadowOf(form).getNextStartedActivity();
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for (int i = 0; i < n; i++) {
			File f = File.createTempFile("photo", ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Each photo is a real 8x8 PNG written to a temp file, so code that reads the file
				// finds image data.
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			items.add(new ImageItem(f.getPath()));
		}
		// The answer uses the picker library's result code and item extra, as the album page
		// would.
		shadowOf(form).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
	}

	/** 选厂商页：勾 comName 那一行并确定 */
	static void pickShop(Activity form, int row, String comName) {
		Activity shops = open(form, row);
		ViewGroup list = (ViewGroup) shops.findViewById(R.id.mListLinearLayout);
		AppTestSupport.waitFor(() -> list.getChildCount() > 0, 10000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			// Every row whose name matches is ticked; confirm runs even if no row matched.
			if (((TextView) r.findViewById(R.id.mNameTextView)).getText().toString().equals(comName)) {
				r.findViewById(R.id.mOkOrNoLinearLayout).performClick();
			}
		}
		confirm(shops);
		giveBack(form, shops);
	}

	/** 点“立即预约”，在预约时间页取当前整点并确定，结果交回表单（表单随即发出预约单） */
	static void book(Activity form) {
		Activity time = open(form, R.id.mSaveButton2);
		time.findViewById(R.id.mCurrent_time_button).performClick();
		time.findViewById(R.id.mButton).performClick();
		giveBack(form, time);
	}

	/** 等服务器存下第 count 张单子、表单在 1 秒后打开下一页；建起那页，等它载入，返回它 */
	static Activity submitted(Activity form, int count) {
		// count is the total number of forms expected, not the number of new ones: the rescue test
		// passes 2 for its second submission.
		AppTestSupport.waitFor(() -> server.table("forms").length() >= count, 10000);
		AppTestSupport.assertNoCleartextApiCall();
		AppTestSupport.waitFor(() -> {
			// Advancing the main looper by one second on each poll lets the form's delayed move to
			// the next page run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return shadowOf(form).peekNextStartedActivity() != null;
		}, 10000);
		return settle(next(form));
	}

	/** 服务器存下的最后一张单子 */
	static JSONObject lastForm() throws Exception {
		JSONArray forms = server.table("forms");
		// The last entry is the newest form; on an empty table the index -1 makes getJSONObject
		// throw.
		return forms.getJSONObject(forms.length() - 1);
	}
}
