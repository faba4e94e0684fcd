/*
 * Shows five rows as child views: the current item in the middle with the wheel_val background,
 * and empty rows where the window runs past either end of the list. showItems rebuilds every child
 * on each change, and setCurrentItem clamps drag results so the wheel stops at the first and last
 * item.
 */
package com.ixdarel.paizhao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows the items of a WheelViewAdapter around the current item, which is marked. A vertical drag
 * moves the current item by one row for each row height dragged.
 */
public class WheelView extends LinearLayout {

    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // A new adapter always starts at item 0.
        currentItem = 0;
        showItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Indexes outside the items are moved to the nearest item
     */
    public void setCurrentItem(int index) {
        // With no adapter or no items the call is ignored and currentItem keeps its value.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Example: with 10 items, index 12 gives 9 and index -3 gives 0.
        currentItem = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        showItems();
    }

    private void showItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // VISIBLE_ITEMS / 2 is 2, so current item 0 shows indexes -2 to 2, with two empty rows on
        // top.
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            View item = i >= 0 && i < viewAdapter.getItemsCount()
                    ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
            if (i == currentItem) {
                item.setBackgroundResource(R.drawable.wheel_val);
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private float rowHeight() {
        View row = getChildAt(0);
        if (row != null && row.getHeight() > 0) {
            return row.getHeight();
        }
        // Before layout the first row has no height, so 40dp is assumed.
        return 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // A finger moving up increases the index; with 40 px rows a 100 px upward drag gives 2
            // rows.
            int rows = (int) ((lastY - event.getY()) / rowHeight());
            if (rows != 0) {
                setCurrentItem(currentItem + rows);
                // Only the distance used is subtracted, so the 20 px remainder carries into the
                // next move.
                lastY -= rows * rowHeight();
            }
            break;
        }
        // Returning true claims the whole gesture so the move events keep arriving.
        return true;
    }
}
