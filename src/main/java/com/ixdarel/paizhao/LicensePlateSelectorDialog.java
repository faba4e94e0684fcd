/*
 * A dialog for picking a plate prefix: one wheel lists province abbreviations, the other letters,
 * and getLicensePlate joins their current items. The setters select an entry by its text, and the
 * OK and cancel buttons are bound with click handling.
 */
package com.ixdarel.paizhao;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * 车牌前缀选择框：省份简称和字母两个滚轮
 */
public class LicensePlateSelectorDialog extends ETBaseDialog {

    private static final String[] PROVINCES = { "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖",
            "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川",
            "宁", "琼" };

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    // bound by ETBaseDialog's constructor, so the fields take no initializer
    @BindView(id = R.id.provinces)
    private WheelView provinces;
    @BindView(id = R.id.type)
    private WheelView type;
    @BindView(id = R.id.button_ok, click = true)
    private Button button_ok;
    @BindView(id = R.id.button_cancel, click = true)
    private Button button_cancel;

    public LicensePlateSelectorDialog(Context context, View.OnClickListener listener) {
        super(context, R.layout.dialog_license_plate_selector);
        // listener is inherited and is assigned only after super returns.
        this.listener = listener;
        // Setting an adapter resets a wheel to item 0, so both start at 京 and A.
        provinces.setViewAdapter(new ArrayWheelAdapter<String>(context, PROVINCES));
        type.setViewAdapter(new ArrayWheelAdapter<String>(context, LETTERS));
    }

    /**
     * 选中省份简称，不在列表中时保持原选择
     */
    public void setPlateAddress(String address) {
        int index = indexOf(PROVINCES, address);
        if (index >= 0)
            provinces.setCurrentItem(index);
    }

    /**
     * 选中字母，不在列表中时保持原选择
     */
    public void setPlateChar(String letter) {
        int index = indexOf(LETTERS, letter);
        if (index >= 0)
            type.setCurrentItem(index);
    }

    public String getLicensePlate() {
        // Example: the wheels at 0 and 0 give 京A.
        return PROVINCES[provinces.getCurrentItem()] + LETTERS[type.getCurrentItem()];
    }

    /**
     * Linear search; a null item matches nothing and gives -1, since equals is called on the array
     * element.
     */
    private static int indexOf(String[] items, String item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(item))
                return i;
        }
        return -1;
    }
}
