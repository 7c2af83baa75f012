/*
 * Static helpers for this package's screen tests. fromTab builds a fresh main tab activity, waits
 * for the given view to appear, clicks it and returns the activity AppTestSupport.next reports.
 * texts walks the window's view tree depth-first and collects the non-empty text of visible
 * TextViews; waitText joins these with "|" and polls for a match.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.MainFragmentTabActivity;
import com.quaranix.android.car.maintain.activity.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** 本包测试公用：从启动页进入、读屏幕上的文字 */
final class Screens {

	private Screens() {
	}

	/** 从启动页切到第 tab 个标签，点那一页上的 id，返回打开的页面 */
	static Activity fromTab(int tab, int id) {
		MainFragmentTabActivity main = Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
		main.sendTab(tab);
		// A tab's views may be inflated after sendTab returns, so the view is polled for rather
		// than looked up once.
		AppTestSupport.waitFor(() -> main.findViewById(id) != null, 5000);
		main.findViewById(id).performClick();
		return AppTestSupport.next(main);
	}

	/** 页面上所有可见文字 */
	static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	/** 等到页面上出现含 text 的文字 */
	static void waitText(Activity a, String text) {
		AppTestSupport.waitFor(() -> String.join("|", texts(a)).contains(text), 5000);
	}

	/** 等到加载提示关闭 */
	static void waitLoaded(Activity a) {
		View loading = a.findViewById(R.id.mPromptMessageLoadingRelativeLayout);
		AppTestSupport.waitFor(() -> loading.getVisibility() != View.VISIBLE, 5000);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void collect(View v, List<String> out) {
		// A view that is not visible ends the walk for its whole subtree, so text inside a hidden
		// parent is never collected.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
