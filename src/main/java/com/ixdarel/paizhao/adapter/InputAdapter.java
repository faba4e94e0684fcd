/*
 * A list adapter that does nothing yet: its click listener and onPaint are empty, and getView
 * returns the recycled view it was given, which may be null.
 */
package com.ixdarel.paizhao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class InputAdapter extends ListAdapter
{
	public View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		}
	};

	public InputAdapter(Context context, int resource)
	{
		super(context, resource);
	}

	@Override
	protected void onPaint(View parent, Object data, int position)
	{
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		return convertView;
	}
}
