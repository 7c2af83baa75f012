/*
 * Dialog that shows a caller-supplied view, with its width and vertical position worked out from
 * dp values in the constructor.
 */
package com.quaranix.android.car.maintain.database;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义内容的对话框：显示调用方给出的布局（按钮的点击由调用方设置），
 * 居中，左右各留 margin dp，垂直方向偏移 offsetY dp
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int margin, int offsetY, View layout, int style) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The margin is in dp on each side; e.g. a 1080 px screen at density 3 with margin 20
		// gives 1080 − 120 = 960 px.
		window.setLayout(metrics.widthPixels - (int) (2 * margin * metrics.density),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		// With CENTER gravity, y is an offset from the centre; e.g. offsetY 10 at density 3 gives
		// 30 px.
		params.y = (int) (offsetY * metrics.density);
		window.setAttributes(params);
	}
}
