/*
 * Stand-in for the Persian date picker library's TimePickerDialog
 * (com.mohamadamin.persianmaterialdatetimepicker.time): a plain dialog with two NumberPickers,
 * hour (0-23) then minute (0-59), always in 24-hour form. Its OK button reports the picked time
 * to the listener.
 */
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mCallback;
    private int mHour, mMinute;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        // Every caller asks for 24-hour mode, the only one this stand-in has.
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        dialog.mHour = hourOfDay;
        dialog.mMinute = minute;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout layout = new RadialPickerLayout(getActivity());
        final NumberPicker hour = addPicker(layout, 23, mHour);
        final NumberPicker minute = addPicker(layout, 59, mMinute);
        // Only an OK button, where the library's dialog also has a cancel one.
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        mCallback.onTimeSet(layout, hour.getValue(), minute.getValue());
                    }
                })
                .create();
    }

    private NumberPicker addPicker(LinearLayout layout, int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }
}
