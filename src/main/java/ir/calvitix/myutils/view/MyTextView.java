/*
 * Text view that takes the default font outside the editor preview and, always, a looser line
 * spacing without font padding.
 */
package ir.calvitix.myutils.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ir.calvitix.myutils.utils.Statics;

public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context) {
        super(context);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            this.setTypeface(Statics.getDefaultFont(getContext()));
        }
        // Multiplier 1.3 with no extra space, so a 20 px line becomes 26 px.
        setLineSpacing(0.0f, 1.3f);
        // Drops the extra top and bottom padding the font would add around the text.
        setIncludeFontPadding(false);
    }
}
