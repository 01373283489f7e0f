/*
 * Builds a question dialog from a layout that holds a question text and yes and no buttons, with
 * chained setters for labels, click handlers, drawables and colors. Every setter looks up its view
 * by id inside the dialog that build() created. Nothing here closes the dialog when a button is
 * clicked, so that is left to the caller's listeners. setQuestion also watches layout; if the
 * question grows taller than the screen allows, it moves the buttons to the bottom and makes the
 * question scroll above them.
 */
package ir.calvitix.myutils.view.utils;

import ir.calvitix.myutils.utils.Statics;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.calvitix.myutils.R;

/**
 * Question dialog with yes and no buttons. Every method uses the dialog that build() makes, so
 * build() must run first.
 */
public class YesNoDialog {
    /**
     * Kept for setQuestion, which needs it for the screen-height limit.
     */
    private Context context;
    /**
     * Each instance has its own, made by build().
     */
    Dialog dialog;

    public YesNoDialog build(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(R.layout.utils_yesno_dialog_layout);
        this.context = context;
        // Cancelable by default, unlike WaitingDialog; setCancelable changes this later.
        dialog.setCancelable(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        TextView question_tv = ((TextView) dialog.findViewById(R.id.question_tv));
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        // All three views use the shared Statics default typeface.
        question_tv.setTypeface(Statics.getDefaultFont(context));
        yes_btn.setTypeface(Statics.getDefaultFont(context));
        no_btn.setTypeface(Statics.getDefaultFont(context));

        return this;
    }

    /**
     * Puts the drawable in the right compound slot and clears the left, top and bottom slots.
     */
    public void setYesBtnDrawable(Drawable drawable) {
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        yes_btn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setNoBtnDrawable(Drawable drawable) {
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        no_btn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Returns the field as it is, so the result is null before build().
     */
    public Dialog getDialog() {
        if (dialog != null)
            return dialog;
        else
            return null;
    }

    public YesNoDialog setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        return this;
    }

    /**
     * Calls Dialog.show on the caller's thread, unlike WaitingDialog, which posts to the UI
     * thread.
     */
    public YesNoDialog show() {
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        dialog.show();
        return this;
    }

    /**
     * Hides without dismissing, so the same dialog and its settings can be shown again.
     */
    public YesNoDialog hide() {
        dialog.hide();
        return this;
    }

    /**
     * Takes a drawable resource id, not a Drawable, unlike setYesBtnDrawable.
     */
    public void setYesBtnBackgroundDrawable(int drawable) {
        ((Button) dialog.findViewById(R.id.yes_btn)).setBackgroundResource(drawable);
    }

    public void setYesBtnTextColor(int color) {
        ((Button) dialog.findViewById(R.id.yes_btn)).setTextColor(color);
    }

    public void setNoBtnBackgroundDrawable(int drawable) {
        ((Button) dialog.findViewById(R.id.no_btn)).setBackgroundResource(drawable);
    }

    public void setNoBtnTextColor(int color) {
        ((Button) dialog.findViewById(R.id.no_btn)).setTextColor(color);
    }

    public YesNoDialog setQuestion(String question) {
        final TextView question_tv = (TextView) dialog.findViewById(R.id.question_tv);
        question_tv.setText(question);
        ViewTreeObserver vto = question_tv.getViewTreeObserver();
        // Runs after every global layout pass until the question is too tall, then moves the views
        // once and removes itself. The limit is Statics.getScreen height minus 150.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Too tall for the screen: pin the buttons to the bottom and let the question scroll above them
                if (question_tv.getMeasuredHeight() > Statics.getScreen(context, "height") - 150) {
                    Log.d("dial", question_tv.getMeasuredHeight() + ":" + Statics.getScreen(context, "height"));
                    // Removed first because the view moves below trigger more layout passes. For
                    // example, if getScreen height returns 1920, the limit is 1770, so a question
                    // measuring 1800 moves the views once.
                    question_tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    LinearLayout btns_ll = (LinearLayout) dialog.findViewById(R.id.btnsContainer);
                    RelativeLayout rtl = (RelativeLayout) dialog.findViewById(R.id.yesNoMainRel);
                    rtl.removeView(question_tv);
                    rtl.removeView(btns_ll);
                    // Re-added so the buttons are the first child and the question is the second.
                    rtl.addView(btns_ll, 0);
                    rtl.addView(question_tv, 1);
                    // Lets the question scroll once its height is bounded by the buttons below it.
                    question_tv.setMovementMethod(new ScrollingMovementMethod());
                    ((RelativeLayout.LayoutParams) btns_ll.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) btns_ll.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
                    // BELOW with anchor 0 removes that rule, so the buttons stop following the
                    // question and sit at the bottom. setLayoutParams makes the change take
                    // effect.
                    btns_ll.setLayoutParams(btns_ll.getLayoutParams());
                    ((RelativeLayout.LayoutParams) question_tv.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.btnsContainer);
                    // The question now ends above the button row, so its height is capped and the
                    // overflow scrolls.
                    question_tv.setLayoutParams(question_tv.getLayoutParams());
                }
            }
        });
        return this;
    }

    /**
     * The listener replaces any earlier one and must hide the dialog itself if it should close.
     */
    public YesNoDialog setYes(String btn_name, View.OnClickListener onClickListener) {
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        yes_btn.setText(btn_name);
        yes_btn.setOnClickListener(onClickListener);
        return this;
    }

    public YesNoDialog setNo(String btn_name, View.OnClickListener onClickListener) {
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        no_btn.setText(btn_name);
        no_btn.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * The argument is ignored; this only hides the no button, and GONE also removes it from
     * layout, leaving a one-button dialog.
     */
    public YesNoDialog setNo(Object object) {
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        no_btn.setVisibility(View.GONE);
        return this;
    }
}
