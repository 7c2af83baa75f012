/*
 * Lists product categories, with each row showing a category name and its product titles joined
 * into one line. getView reuses row views, so it rewrites both texts every time.
 */
package com.quaranix.android.car.maintain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.model.ProductTypeModel.CateDataBean;
import com.quaranix.android.car.maintain.model.ProductTypeModel.CateDataBean.ProMainRowsBean;

import java.util.List;

/**
 * 产品类别列表：每行一个类别（行的根视图 id 为 mlinear_more01），下面列出该类别的产品名称
 */
public class ProductTypeAdapter extends BaseAdapter {

	private List<CateDataBean> list;
	private Context context;

	public ProductTypeAdapter(List<CateDataBean> list, Context context) {
		// The list is kept by reference, and edits to it show after notifyDataSetChanged.
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CateDataBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the list adds the row itself; the parent only supplies
			// layout parameters.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_type, parent, false);
		}
		CateDataBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.mItem_text_type)).setText(bean.getCategoryName());
		// Titles are joined with "、" and no leading separator, e.g. three products give "A、B、C". A
		// null or empty row list gives "", which also clears text left in a recycled view.
		StringBuilder products = new StringBuilder();
		if (bean.getProMainRows() != null) {
			for (ProMainRowsBean row : bean.getProMainRows()) {
				if (products.length() > 0) {
					products.append("、");
				}
				products.append(row.getProductTitle());
			}
		}
		((TextView) convertView.findViewById(R.id.mPro_type)).setText(products);
		return convertView;
	}
}
