/*
 * A button that applies the shared Statics default typeface from each constructor, except inside
 * the layout editor.
 */
package ir.calvitix.myutils.view.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import ir.calvitix.myutils.utils.Statics;

public class MyButton extends AppCompatButton {
    public MyButton(Context context) {
        super(context);
        init();
    }

    public MyButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here, so buttons inflated from XML and buttons made in code get
     * the same font.
     */
    private void init() {
        if (!isInEditMode()) {
            this.setTypeface(Statics.getDefaultFont(getContext()));
        }
    }
}
