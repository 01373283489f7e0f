/*
 * A switch that applies the shared Statics default typeface from each constructor. Unlike MyButton
 * and MyTextView, it has no isInEditMode check, so it calls Statics in the layout editor too.
 */
package ir.calvitix.myutils.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import androidx.annotation.Nullable;

import ir.calvitix.myutils.utils.Statics;

public class MySwitch extends Switch {
    public MySwitch(Context context) {
        super(context);
        init();
    }

    public MySwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setTypeface(Statics.getDefaultFont(getContext()));
    }
}
