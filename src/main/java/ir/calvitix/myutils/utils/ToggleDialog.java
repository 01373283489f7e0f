/*
 * Wraps a title-less, transparent-background dialog holding a question, yes and no buttons, and a
 * ViewFlipper used as an on/off switch. build must run first, because it creates the dialog and
 * finds the flipper, and every other method reads them. Tapping the flipper swaps between child 0
 * and child 1, and the displayed child index is the answer: 0 means false, anything else means
 * true. Setters return the same instance, so calls can be chained after build.
 */
package ir.calvitix.myutils.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ir.calvitix.myutils.R;

public class ToggleDialog {
    /**
     * Each instance has its own, made by build.
     */
    Dialog dialog;
    /**
     * Found in build; its displayed child holds the toggle state that getAnswer reads and
     * setAnswer writes.
     */
    ViewFlipper toggleFlipper;
    /**
     * Sets up the dialog, applies the default font to the question and both buttons, and wires the
     * flipper to switch between its first two children on each tap. The window wraps its content
     * when shown.
     */
    public ToggleDialog build(Context ctx) {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(R.layout.utils_toggle_dialog_layout);
        dialog.setCancelable(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        TextView questionTV = (TextView)dialog.findViewById(R.id.question_tv);
        Button yesTV = (Button)dialog.findViewById(R.id.yes_btn);
        Button noTV = (Button)dialog.findViewById(R.id.no_btn);
        toggleFlipper = (ViewFlipper)dialog.findViewById(R.id.toggleFlipper);

        questionTV.setTypeface(Statics.getDefaultFont(ctx));
        yesTV.setTypeface(Statics.getDefaultFont(ctx));
        noTV.setTypeface(Statics.getDefaultFont(ctx));

        toggleFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(toggleFlipper.getDisplayedChild() == 0) {
                    toggleFlipper.setDisplayedChild(1);
                } else {
                    toggleFlipper.setDisplayedChild(0);
                }
            }
        });
                return this;
    }

    public boolean getAnswer() {
        // Returns true when any child other than the first is showing.
        return toggleFlipper.getDisplayedChild() != 0;
    }

    public void setAnswer(boolean answer) {
        if(answer) {
            toggleFlipper.setDisplayedChild(1);
        } else {
            toggleFlipper.setDisplayedChild(0);
        }
    }

    public ToggleDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ToggleDialog show() {
        dialog.show();
        return this;
    }

    public ToggleDialog hide() {
        dialog.hide();
        return this;
    }

    /**
     * Views are looked up again on each setter call instead of being kept as fields.
     */
    public ToggleDialog setQuestion(String question) {
        TextView questionTV = (TextView)dialog.findViewById(R.id.question_tv);
        questionTV.setText(question);
        return this;
    }

    public ToggleDialog setYes(String txt, View.OnClickListener onClick) {
        Button yesTV = (Button)dialog.findViewById(R.id.yes_btn);
        yesTV.setText(txt);
        yesTV.setOnClickListener(onClick);
        return this;
    }

    public ToggleDialog setNo(String txt, View.OnClickListener onClick) {
        Button noTV = (Button)dialog.findViewById(R.id.no_btn);
        noTV.setText(txt);
        noTV.setOnClickListener(onClick);
        return this;
    }

    /**
     * The argument is ignored; this overload only hides the no button.
     */
    public ToggleDialog setNo(Object onClick) {
        Button noTV = (Button)dialog.findViewById(R.id.no_btn);
        noTV.setVisibility(View.GONE);
        return this;
    }
}
