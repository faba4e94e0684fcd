package com.ixdarel.paizhao;

import android.content.Context;

/**
 * The simple Array wheel adapter
 * 
 * @param <T>
 *            the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items
    private T items[];
    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {//构造函数
        super(context);
        
        //Contains the items
        this.items = items;//items赋值
    }

    /**
     * Constructor
     * @param context the current context
     * @param itemResource the item layout resource
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, int itemResource, T items[]) {
        super(context, itemResource);
        this.items = items;
    }
    
    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index yields null rather than an exception, so callers must allow for
        // null text.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {//instanceof关键字 ， return如果是的话
                return (CharSequence) item;
            }
            // Other types are shown through toString(); a null element throws NullPointerException
            // here.
            return item.toString();//调用item的tostring方法
        }
        return null;
    }

    @Override
    public int getItemsCount() {//数量
        // The array is kept by reference, not copied, so later changes to it show up in the count
        // and the text.
        return items.length;
    }
}
