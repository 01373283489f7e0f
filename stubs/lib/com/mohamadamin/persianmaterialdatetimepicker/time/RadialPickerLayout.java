/*
 * Stand-in for the Persian date picker library's RadialPickerLayout
 * (com.mohamadamin.persianmaterialdatetimepicker.time): here a plain row that holds the
 * TimePickerDialog's hour and minute pickers; it is the view handed to onTimeSet.
 */
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.widget.LinearLayout;

public class RadialPickerLayout extends LinearLayout {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}
