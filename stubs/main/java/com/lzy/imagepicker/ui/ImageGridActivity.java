/*
 * 替身：图片选择库 com.lzy.imagepicker 的 ImageGridActivity，选图页面。
 * 列出设备上的图片（MediaStore），单选时点一张即返回（设置裁剪时先裁成居中正方形），
 * 多选时勾选到 ImagePicker 的上限后点“完成”返回；返回结果码 1004，
 * 选中的图片在 "extra_result_items"（ArrayList<ImageItem>）中。
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.Bimp;
import com.lzy.imagepicker.FileUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.quaranix.android.car.maintain.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImagePicker imagePicker;
	private List<ImageItem> images = new ArrayList<ImageItem>();
	private ArrayList<ImageItem> selected;
	private Button mOkButton;
	private ImageGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		imagePicker = ImagePicker.getInstance();
		selected = new ArrayList<ImageItem>(imagePicker.getSelectedImages());

		findViewById(R.id.btn_back).setOnClickListener(this);
		mOkButton = (Button) findViewById(R.id.btn_ok);
		mOkButton.setOnClickListener(this);
		mOkButton.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
		updateOkButton();

		loadImages();
		adapter = new ImageGridAdapter();
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/** 读取设备上的图片，新的在前 */
	private void loadImages() {
		// All images are queried at once on the main thread into a single grid, with no folder
		// list or camera cell, while the library loads them through a LoaderManager, groups them
		// by folder and can lead with a camera tile.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null) {
					images.add(new ImageItem(path));
				}
			}
		} finally {
			cursor.close();
		}
	}

	private int indexOfSelected(String path) {
		for (int i = 0; i < selected.size(); i++) {
			if (selected.get(i).path.equals(path)) {
				return i;
			}
		}
		return -1;
	}

	private void updateOkButton() {
		mOkButton.setText(getString(R.string.select_complete, selected.size(), imagePicker.getSelectLimit()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageItem item = images.get(position);
		if (!imagePicker.isMultiMode()) {
			ArrayList<ImageItem> one = new ArrayList<ImageItem>();
			// The crop happens straight away with no crop page, while the library first opens
			// ImageCropActivity.
			one.add(imagePicker.isCrop() ? crop(item) : item);
			finishWith(one);
			return;
		}
		// A tap on the cell toggles selection here, while in the library a tap in multi mode opens
		// the preview page and only the check box selects.
		int index = indexOfSelected(item.path);
		if (index >= 0) {
			selected.remove(index);
		} else if (selected.size() >= imagePicker.getSelectLimit()) {
			Toast.makeText(this, getString(R.string.select_limit, imagePicker.getSelectLimit()), Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(item);
		}
		updateOkButton();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			finishWith(selected);
		} else {
			finish();
		}
	}

	private void finishWith(ArrayList<ImageItem> result) {
		imagePicker.Set_mSelectedImages(result);
		Intent data = new Intent();
		data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<ImageItem>(result));
		setResult(ImagePicker.RESULT_CODE_ITEMS, data);
		finish();
	}

	/** 裁出居中的正方形存为临时文件；失败时用原图 */
	private ImageItem crop(ImageItem item) {
		try {
			Bitmap bitmap = Bimp.revitionImageSize(item.path);
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
			File file = FileUtils.BitmapToFile(square, item.path, 90);
			return file == null ? item : new ImageItem(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			return item;
		}
	}

	private class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_image_list_item, parent, false);
			}
			String path = images.get(position).path;
			Glide.with(ImageGridActivity.this).load(path).into((ImageView) convertView.findViewById(R.id.iv_thumb));
			CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_check);
			check.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
			check.setChecked(indexOfSelected(path) >= 0);
			return convertView;
		}
	}
}
