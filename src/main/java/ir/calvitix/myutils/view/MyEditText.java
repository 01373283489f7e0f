/*
 * Edit text that takes the default font in each constructor, outside the editor preview, and adds
 * two text helpers.
 */
package ir.calvitix.myutils.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ir.calvitix.myutils.utils.Statics;

public class MyEditText extends AppCompatEditText {
    private TextWatcher mobileTw;

    public MyEditText(Context context) {
        super(context);
        init();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            this.setTypeface(Statics.getDefaultFont(getContext()));

        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        if (mobileTw != null) removeTextChangedListener(mobileTw);
        super.addTextChangedListener(watcher);

    }

    /**
     * Returns the current text passed through Statics.getLatinNumber; the text in the field stays
     * as typed.
     */
    public String getTextLatin() {
        return Statics.getLatinNumber(this.getText().toString());
    }

    public boolean isEmpty() {
        // Only zero length counts, so a single space gives false.
        if (this.getText().length() == 0) return true;
        else return false;
    }
}
