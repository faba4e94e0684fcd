/*
 * Supplies WheelView items as TextViews: subclasses provide only getItemText, and getItem and
 * getEmptyItem both go through getTextView, which reuses a cached TextView, inflates itemResource
 * when set, or builds a centered 20sp view. Empty items are the same kind of view with empty text,
 * so padding rows are styled like real ones.
 */
package com.ixdarel.paizhao;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are text views showing getItemText
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    // item layout resource, 0 for a plain text view
    protected int itemResource;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this.context = context;
        this.itemResource = itemResource;
    }

    /**
     * Returns the text of the item at index
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView view = getTextView(cachedView, parent);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView view = getTextView(cachedView, parent);
        view.setText("");
        return view;
    }

    private TextView getTextView(View cachedView, ViewGroup parent) {
        // Any other cachedView, including null, is replaced; WheelView passes null, so a new view
        // is made each time.
        if (cachedView instanceof TextView) {
            return (TextView) cachedView;
        }
        if (itemResource != 0) {
            // The layout's root must be a TextView, or this cast fails.
            return (TextView) LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(20);
        // 8dp of vertical padding in pixels; at density 2.0 it is 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    // the items are fixed, so no observer is ever notified
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
