/*
 * Button that, in each constructor, sets its typeface to Statics.getDefaultFont for its context.
 */
package ir.calvitix.myutils.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import ir.calvitix.myutils.utils.Statics;

public class MyButton extends AppCompatButton {


    public MyButton(Context context) {
        super(context);
        init();
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Skipped in the layout editor preview, which keeps the platform typeface there.
        if (!isInEditMode()) {
            setTypeface(Statics.getDefaultFont(getContext()));

        }
    }

}
