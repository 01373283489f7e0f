/*
 * Stand-in for the Persian date picker library's DatePickerDialog
 * (com.mohamadamin.persianmaterialdatetimepicker.date): a plain dialog with three NumberPickers,
 * in this order: Jalali year, month (0-based, shown by name) and day. Its OK button reports the
 * picked date to the listener.
 */
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private OnDateSetListener mCallBack;
    private int mYear, mMonth, mDay;

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mCallBack = callBack;
        dialog.mYear = year;
        dialog.mMonth = monthOfYear;
        dialog.mDay = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        final NumberPicker year = addPicker(layout, 1300, 1499, mYear);
        final NumberPicker month = addPicker(layout, 0, 11, mMonth);
        month.setDisplayedValues(MONTHS);
        final NumberPicker day = addPicker(layout, 1, monthLength(mYear, mMonth), mDay);
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day.setMaxValue(monthLength(year.getValue(), month.getValue()));
            }
        };
        year.setOnValueChangedListener(fitDays);
        month.setOnValueChangedListener(fitDays);

        // Only an OK button, where the library's dialog also has a cancel button; closing with
        // back or a tap outside reports nothing.
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        mCallBack.onDateSet(DatePickerDialog.this, year.getValue(), month.getValue(), day.getValue());
                    }
                })
                .create();
    }

    private NumberPicker addPicker(LinearLayout layout, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** 31 days for the first six months, 30 for the next five, Esfand 29 or 30 in leap years. */
    private static int monthLength(int year, int month) {
        if (month < 6) return 31;
        if (month < 11) return 30;
        return PersianCalendar.isLeapYear(year) ? 30 : 29;
    }
}
