/*
 * Builds a two-button question dialog from a layout and lets callers set its question, button
 * labels, click listeners, icons, colors and backgrounds in a chain. build makes the Dialog, sizes
 * its window to its content on each show, and sets the default font on the question and both
 * buttons. Every setter then looks its view up by id in that dialog. setQuestion also watches
 * layout and, once the question grows too tall, moves the buttons to the bottom and makes the
 * question scroll above them. Calls run straight on the calling thread, without the UI-thread
 * posting that WaitingDialog uses.
 */
package ir.calvitix.myutils.utils;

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
 * Each instance holds its own dialog, made by build. Call the setters only after build.
 */
public class YesNoDialog {
    Dialog dialog;
    /**
     * Kept only for the screen-height lookup in setQuestion.
     */
    private Context context;


    public YesNoDialog build(Context context) {
        dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(R.layout.utils_yesno_dialog_layout);
        this.context = context;
        // Starts cancelable, so the back key can close it until setCancelable(false).
        dialog.setCancelable(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        final TextView question_tv = (TextView) dialog.findViewById(R.id.question_tv);
        final Button yes_tv = (Button) dialog.findViewById(R.id.yes_btn);
        final Button no_tv = (Button) dialog.findViewById(R.id.no_btn);
        question_tv.setTypeface(Statics.getDefaultFont(context));
        yes_tv.setTypeface(Statics.getDefaultFont(context));
        no_tv.setTypeface(Statics.getDefaultFont(context));

        return this;
    }

    /**
     * The drawable goes on the right side at its intrinsic size; the left, top and bottom slots
     * are set to null, clearing any drawables there.
     */
    public void setYesBtnDrawable(Drawable d) {
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        yes_btn.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    }

    /**
     * Same as setYesBtnDrawable, for the no button.
     */
    public void setNoBtnDrawable(Drawable d) {
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        no_btn.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    }

    /**
     * This returns null until this instance has called build.
     */
    public Dialog getDialog() {
        if (dialog != null)
            return dialog;
        return null;
    }

    public YesNoDialog setCancelable(boolean f) {
        dialog.setCancelable(f);
        return this;
    }

    public YesNoDialog show() {
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        dialog.show();
        return this;
    }

    /**
     * Hides without dismissing, so a later show() brings back the same question, labels and
     * listeners.
     */
    public YesNoDialog hide() {
        dialog.hide();
        return this;
    }

    /**
     * Takes a drawable resource id, not a Drawable.
     */
    public void setYesBtnBackgroundDrawable(int backgroundDr) {
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        yes_btn.setBackgroundResource(backgroundDr);
    }

    /**
     * Takes a color value such as 0xFF000000, not a color resource id.
     */
    public void setYesBtnTextColor(int color) {
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        yes_btn.setTextColor(color);
    }

    /**
     * Takes a drawable resource id, as for the yes button.
     */
    public void setNoBtnBackgroundDrawable(int backgroundDr) {
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        no_btn.setBackgroundResource(backgroundDr);
    }

    public void setNoBtnTextColor(int color) {
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        no_btn.setTextColor(color);
    }

    /**
     * The listener checks on every layout pass until the question is too tall; then it moves the
     * views once and removes itself, since moving them brings another layout pass.
     */
    public YesNoDialog setQuestion(String s) {
        // Each call adds one more layout listener to the question.
        final TextView question_tv = (TextView) dialog.findViewById(R.id.question_tv);
        question_tv.setText(s);
        question_tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // too tall for the screen: pin the buttons to the bottom and let the question scroll above them
                if (question_tv.getMeasuredHeight() > (Statics.getScreen(context, "height") - 150)) {
                    Log.d("dial", question_tv.getMeasuredHeight() + ":" + Statics.getScreen(context, "height"));
                    question_tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final LinearLayout btnsContainer = (LinearLayout) dialog.findViewById(R.id.btnsContainer);
                    final RelativeLayout yesNoMainRel = (RelativeLayout) dialog.findViewById(R.id.yesNoMainRel);

                    // Both views are taken out and put back, with the buttons at index 0 and the
                    // question at index 1, before their rules are rewritten below.
                    yesNoMainRel.removeView(question_tv);
                    yesNoMainRel.removeView(btnsContainer);

                    yesNoMainRel.addView(btnsContainer, 0);
                    yesNoMainRel.addView(question_tv, 1);

                    // Lets the question scroll its own text once the rules below cap its height.
                    question_tv.setMovementMethod(new ScrollingMovementMethod());


                    ((RelativeLayout.LayoutParams) btnsContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) btnsContainer.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
                    // Anchor 0 removes any BELOW rule, so the buttons rest only on the bottom
                    // edge; setLayoutParams applies the changed rules.
                    btnsContainer.setLayoutParams(btnsContainer.getLayoutParams());

                    ((RelativeLayout.LayoutParams) question_tv.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.btnsContainer);
                    // The question now ends at the buttons' top, which limits it to the space
                    // above them.
                    question_tv.setLayoutParams(question_tv.getLayoutParams());

                }
            }
        });
        return this;
    }

    /**
     * Replaces the label and click listener. Nothing here hides the dialog on a click, so the
     * listener must call hide() if the dialog should close.
     */
    public YesNoDialog setYes(String s, View.OnClickListener onClickListener) {
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        yes_btn.setText(s);
        yes_btn.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Same for the no button; it does not make a button hidden by setNo(Object) visible again.
     */
    public YesNoDialog setNo(String s, View.OnClickListener onClickListener) {
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        no_btn.setText(s);
        no_btn.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * The argument is ignored; GONE also removes the button's space from the layout.
     */
    public YesNoDialog setNo(Object object) {
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        no_btn.setVisibility(View.GONE);
        return this;
    }
}
