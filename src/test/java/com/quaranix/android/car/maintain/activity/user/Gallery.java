/*
 * Fakes a device photo gallery for Robolectric tests. photos() writes one solid-colour PNG per
 * colour into the app cache directory, records the paths in the shared PATHS list and registers
 * Media under the "media" authority, whose query lists those paths newest first. pick() then
 * drives a screen's image-picker button through ImageGridActivity and hands the picker's result
 * back to that screen, so photos() has to run before pick() for the grid to have images.
 */
package com.quaranix.android.car.maintain.activity.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.quaranix.android.car.maintain.activity.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** 测试用的相册：设备上的几张图片（由一个只答查询的 MediaStore 提供者列出），经选图替身 ImageGridActivity 选图 */
final class Gallery {

	/**
	 * Static and shared: photos() fills it in creation order and Media.query reads it back
	 * reversed.
	 */
	static final List<String> PATHS = new ArrayList<String>();

	/** MediaStore 的图片表：只有 _data 一列，新放的在前 */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The single "_data" column carries each file's absolute path, the column MediaStore
			// image queries read for the file location.
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			// Walking from the last index down puts the newest file first: with paths A, B, C
			// added in that order the cursor rows are C, B, A. Projection, selection and sort
			// arguments are ignored.
			for (int i = PATHS.size() - 1; i >= 0; i--) {
				c.addRow(new Object[] { PATHS.get(i) });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Gallery() {
	}

	/** 在设备上放这些颜色的图片各一张（之前的清掉） */
	static void photos(int... colors) throws Exception {
		PATHS.clear();
		for (int color : colors) {
			// Each photo is 80x60 and filled with one colour; the quality value 100 has no effect
			// for lossless PNG.
			Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
			b.eraseColor(color);
			File f = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			PATHS.add(f.getAbsolutePath());
		}
		// Registering after the loop means the provider answers for the "media" authority with the
		// full, fresh list.
		Robolectric.buildContentProvider(Media.class).create("media");
	}

	/** 在 screen 上点 open 打开选图页，依次点列表里的第 items 张（多选时再点“完成”），把结果交回 screen */
	static void pick(Activity screen, View open, int... items) {
		open.performClick();
		// The click has to start an activity for result; its intent is used both to build the
		// picker and to route the result back.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, request.intent).setup().get();
		GridView view = (GridView) grid.findViewById(R.id.gridview);
		for (int i : items) {
			// A null view is passed, and the item's position doubles as its id.
			view.performItemClick(null, i, i);
		}
		// If the clicks already finished the picker, OK is not pressed; otherwise OK confirms the
		// selection.
		if (!grid.isFinishing()) {
			grid.findViewById(R.id.btn_ok).performClick();
		}
		// Hands the grid's result code and intent to screen as the answer to the original request.
		shadowOf(screen).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
	}
}
