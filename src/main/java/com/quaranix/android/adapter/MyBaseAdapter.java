package com.quaranix.android.adapter;

import android.view.View;

import com.quaranix.android.model.ListItemModel;

/**
 * 列表适配
 */
public class MyBaseAdapter {

	/**
	 * 列表项视图绑定回调
	 */
	public interface IConvertView {
		/**
		 * @param position     位置
		 * @param convertView  列表项视图
		 * @param itemModel    列表项数据
		 */
		void ConvertView(int position, View convertView, ListItemModel itemModel);
	}
}
