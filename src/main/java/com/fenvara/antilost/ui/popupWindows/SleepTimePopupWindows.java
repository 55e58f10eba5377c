/*
 * Shows a sleep-time picker popup with four wheel pickers for start and end hour and minute,
 * preloaded from SettingSP. When the modify button is tapped, it hands the chosen values to a
 * registered ModifySleepTimeOnClick. initView looks up the pickers in the inflated layout and
 * initData configures them, so initView must have run before the constructor calls initData. The
 * popup itself neither saves nor dismisses on modify; the callback decides.
 */
package com.fenvara.antilost.ui.popupWindows;

import android.view.View;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.fenvara.antilost.R;
import com.fenvara.antilost.base.BasePopupWindow;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.ui.activity.MainActivity;

public class SleepTimePopupWindows extends BasePopupWindow {

    /**
     * Labels are indexed by value, so index 7 holds "07"; a picker's value is the index, not the
     * parsed label.
     */
    private String[] hourArray = new String[24];
    private String[] minuteArray = new String[60];


    private NumberPickerView np_start_hour;
    private NumberPickerView np_start_minute;

    private NumberPickerView np_end_hour;
    private NumberPickerView np_end_minute;


    private ModifySleepTimeOnClick onClickListener;


    /**
     * The base class is given the layout id; initData then dereferences the picker fields, which
     * are null unless initView has already assigned them.
     */
    public SleepTimePopupWindows(MainActivity mContext) {
        super(mContext, R.layout.popup_sleep_time);
        initData();
    }

    private void initData() {
        for (int i = 0; i < 24; i++) {
            // Zero-pads single digits: 5 becomes "05", while 15 stays "15".
            hourArray[i] = i < 10 ? "0" + i : "" + i;
        }


        for (int i = 0; i < 60; i++) {
            minuteArray[i] = i < 10 ? "0" + i : "" + i;
        }

        // Displayed values and the min/max range are set before any setValue, so each value is
        // checked against 0..23 (or 0..59) rather than an earlier range.
        np_start_hour.setDisplayedValues(hourArray);
        np_start_hour.setMinValue(0);
        np_start_hour.setMaxValue(hourArray.length - 1);
        np_start_hour.setValue(0);
        // With wrapping off, 23 cannot scroll on to 00.
        np_start_hour.setWrapSelectorWheel(false);

        np_start_minute.setDisplayedValues(minuteArray);
        np_start_minute.setMinValue(0);
        np_start_minute.setMaxValue(minuteArray.length - 1);
        np_start_minute.setValue(0);
        np_start_minute.setWrapSelectorWheel(false);

        np_end_hour.setDisplayedValues(hourArray);
        np_end_hour.setMinValue(0);
        np_end_hour.setMaxValue(hourArray.length - 1);
        np_end_hour.setValue(0);
        np_end_hour.setWrapSelectorWheel(false);

        np_end_minute.setDisplayedValues(minuteArray);
        np_end_minute.setMinValue(0);
        np_end_minute.setMaxValue(minuteArray.length - 1);
        np_end_minute.setValue(0);
        np_end_minute.setWrapSelectorWheel(false);

        // Stored times replace the zero defaults; they must lie within 0..23 and 0..59 to match
        // the picker ranges.
        np_start_hour.setValue(SettingSP.getInstance().getSleepTimeStartHour());
        np_start_minute.setValue(SettingSP.getInstance().getSleepTimeStartMinute());
        np_end_hour.setValue(SettingSP.getInstance().getSleepTimeEndHour());
        np_end_minute.setValue(SettingSP.getInstance().getSleepTimeEndMinute());


        getRootView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Reads the current picker indexes, which equal the hour and minute numbers because labels
        // are indexed by value; with no listener set, the tap does nothing.
        getRootView().findViewById(R.id.tv_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.modifySleepTime(
                            np_start_hour.getValue(),
                            np_start_minute.getValue(),
                            np_end_hour.getValue(),
                            np_end_minute.getValue()
                    );
                }
            }
        });
    }



    /**
     * Can be set after construction because the click handler reads the field at tap time.
     */
    public void setOnClickListener(ModifySleepTimeOnClick onClickListener) {
        this.onClickListener = onClickListener;
    }


    @Override
    protected void initView() {
        np_start_hour = getRootView().findViewById(R.id.np_start_hour);
        np_start_minute = getRootView().findViewById(R.id.np_start_minute);
        np_end_hour = getRootView().findViewById(R.id.np_end_hour);
        np_end_minute = getRootView().findViewById(R.id.np_end_minute);
    }

    /**
     * Callers subclass this to receive the start and end hour and minute when modify is tapped.
     */
    public static abstract class ModifySleepTimeOnClick {
        public abstract void modifySleepTime(int start_hour, int start_minute, int end_hour, int end_minute);
    }

}
