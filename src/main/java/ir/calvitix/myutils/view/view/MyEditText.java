/*
 * An edit text that uses the shared typeface and, after every change, replaces its content with
 * Statics.getPersianNumber of that content. getTextLatin returns the text passed through
 * Statics.getLatinNumber instead. init() installs a single watcher kept in mobileTw. The
 * overridden addTextChangedListener removes that watcher before adding any other, so a caller who
 * adds a watcher drops the rewriting.
 */
package ir.calvitix.myutils.view.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import ir.calvitix.myutils.utils.Statics;

public class MyEditText extends AppCompatEditText {
    public MyEditText(Context context) {
        super(context);
        init();
    }

    public MyEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            this.setTypeface(Statics.getDefaultFont(getContext()));
        }
        this.addTextChangedListener(mobileTw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Detach while rewriting the digits so the change does not re-trigger this watcher
                removeTextChangedListener(mobileTw);
                if (MyEditText.super.getText() != null) {
                    // Uses super.getText() so the rewrite reads the current buffer; with no text,
                    // nothing is set.
                    setText(Statics.getPersianNumber(MyEditText.super.getText().toString()));
                }
                Log.d("editable", editable.length() + ".");
                // The cursor moves to the end after every rewrite, wherever the edit happened.
                setSelection(editable.length());
                addTextChangedListener(mobileTw);
            }
        });
    }

    private TextWatcher mobileTw;

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // In init, mobileTw is assigned before the call, so this removal finds nothing attached
        // and does nothing.
        if (mobileTw != null)
            removeTextChangedListener(mobileTw);
        super.addTextChangedListener(watcher);
    }

    public String getTextLatin() {
        // Returns the converted text, not the digits shown on screen.
        return Statics.getLatinNumber(this.getText().toString());
    }

    public boolean isEmpty() {
        // Checks only the length, so whitespace alone counts as content.
        return this.getText().length() == 0;
    }


}
