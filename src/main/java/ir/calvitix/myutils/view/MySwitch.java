/*
 * Switch that sets Statics.getDefaultFont as its typeface in each constructor. Unlike the other
 * views here, it does not skip this in the editor preview.
 */
package ir.calvitix.myutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import ir.calvitix.myutils.utils.Statics;

public class MySwitch extends Switch {
    public MySwitch(Context context) {
        super(context);
        init();
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        this.setTypeface(Statics.getDefaultFont(getContext()));

    }
}
