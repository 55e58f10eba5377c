/*
 * Stand-in for the NumberPickerView library's wheel picker, written from this project's caller
 * (SleepTimePopupWindows): every member it calls (setDisplayedValues, setMinValue, setMaxValue,
 * setValue, getValue, setWrapSelectorWheel) is android.widget.NumberPicker's own.
 */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
