/*
 * Clips the ImageView's normal drawing to an ellipse that fills the view bounds, so a square view
 * shows a circle. The path and rect are reused on each draw instead of being allocated there.
 */
package com.quaranix.android.car.maintain.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按控件大小裁成椭圆，宽高相等时为圆
 */
public class RoundedImageView extends ImageView {

	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addOval(mRect, Path.Direction.CW);
		// save and restoreToCount limit the oval clip to this draw, so later drawing on the same
		// canvas is not clipped.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
