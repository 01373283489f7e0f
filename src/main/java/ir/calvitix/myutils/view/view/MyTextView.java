/*
 * A text view that applies the shared Statics typeface outside the layout editor, and in every
 * mode sets wider line spacing with font padding off.
 */
package ir.calvitix.myutils.view.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import ir.calvitix.myutils.utils.Statics;

public class MyTextView extends AppCompatTextView {
    public MyTextView(Context context) {
        super(context);
        init();
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            this.setTypeface(Statics.getDefaultFont(getContext()));
        }
        // Adds 0 and multiplies by 1.3, so lines with a natural height of 20 pixels sit 26 pixels
        // apart.
        this.setLineSpacing(0, 1.3f);
        // Removes the extra top and bottom font padding, so the text sits closer to the view's
        // bounds.
        this.setIncludeFontPadding(false);
    }
}
