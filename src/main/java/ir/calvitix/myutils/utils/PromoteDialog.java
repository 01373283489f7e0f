/*
 * Builds and drives a custom Android dialog that shows a question, yes and no buttons and a text
 * field for a typed answer. build creates the dialog, loads its layout, applies the default font
 * and keeps the answer field, so it must run before any other method, which all read the dialog or
 * answerEt fields. The setters return this, so calls can be chained, and getAnswer reads whatever
 * the user has typed.
 */
package ir.calvitix.myutils.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.calvitix.myutils.R;

/**
 * Each instance holds its own dialog, made by build.
 */
public class PromoteDialog {

    Dialog dialog;
    EditText answerEt;

    /**
     * Must be called first on each instance; until it runs, dialog and answerEt are null and every
     * other method would throw a NullPointerException.
     */
    public PromoteDialog build(Context context) {
        dialog = new Dialog(context);
        // Window features have to be requested before content is set, which is why this comes
        // ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(R.layout.utils_promote_dialog_layout);
        dialog.setCancelable(true);
        dialog.setOnShowListener(new DialogInterface
                .OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // Applied when the dialog appears, so the window shrinks to fit the layout instead
                // of keeping the default dialog width.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        TextView tv = (TextView) dialog.findViewById(R.id.question_tv);
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_btn);
        Button noBtn = (Button) dialog.findViewById(R.id.no_btn);
        answerEt = (EditText) dialog.findViewById(R.id.answerEt);

        // Only fonts are set here; question text and button labels come later from setQuestion,
        // setYes and setNo.
        tv.setTypeface(Statics.getDefaultFont(context));
        yesBtn.setTypeface(Statics.getDefaultFont(context));
        noBtn.setTypeface(Statics.getDefaultFont(context));

        return this;
    }

    /**
     * Returns the field's current text, an empty string if nothing has been typed.
     */
    public String getAnswer() {
        return answerEt.getText().toString();
    }

    public PromoteDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public PromoteDialog show() {
        dialog.show();
        return this;
    }

    /**
     * The dialog is kept after hiding, so show can display it again with its text and listeners
     * intact.
     */
    public PromoteDialog hide() {
        dialog.hide();
        return this;
    }

    public PromoteDialog setQuestion(String question) {
        TextView tv = (TextView) dialog.findViewById(R.id.question_tv);
        tv.setText(question);
        return this;
    }

    public PromoteDialog setYes(String yes, View.OnClickListener onClickListener) {
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_btn);
        yesBtn.setText(yes);
        yesBtn.setOnClickListener(onClickListener);
        return this;
    }

    public PromoteDialog setNo(String no, View.OnClickListener onClickListener) {
        Button noBtn = (Button) dialog.findViewById(R.id.no_btn);
        noBtn.setText(no);
        noBtn.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Hides the no button, whatever argument is passed, leaving only the yes button.
     */
    public PromoteDialog setNo(Object show) {
        Button noBtn = (Button) dialog.findViewById(R.id.no_btn);
        noBtn.setVisibility(View.GONE);
        return this;
    }

    public EditText getAnswerEditText() {
        return answerEt;
    }
}
