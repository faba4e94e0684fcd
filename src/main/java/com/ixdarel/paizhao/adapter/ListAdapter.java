/*
 * Base ArrayAdapter that reuses or inflates a row view from one layout and hands it, with the item
 * and its position, to the subclass's onPaint.
 */
package com.ixdarel.paizhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * 列表适配器：每一项用 resource 布局显示，由子类在 onPaint 中填充
 */
public abstract class ListAdapter<T> extends ArrayAdapter<T> {

	private final int mResource;

	public ListAdapter(Context context, int resource) {
		super(context, resource);
		mResource = resource;
	}

	protected abstract void onPaint(View view, T data, int position);

	/**
	 * 复用 convertView，没有时加载 resource 布局
	 */
	protected View inflateView(View convertView) {
		if (convertView != null)
			return convertView;
		// Inflating without a parent means the root's layout_ attributes are not applied.
		return LayoutInflater.from(getContext()).inflate(mResource, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflateView(convertView);
		onPaint(view, getItem(position), position);
		return view;
	}
}
