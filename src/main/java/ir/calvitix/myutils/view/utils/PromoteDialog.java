/*
 * Builds a transparent dialog with no title, holding a question, a text answer field and yes and
 * no buttons. Its setters each return this so calls can be chained. build(Context) must run first,
 * because it creates the Dialog that every other method uses. setYes and setNo supply the button
 * texts and click handlers; no shown code closes the dialog on a press, so handlers close it with
 * hide().
 */
package ir.calvitix.myutils.view.utils;

import ir.calvitix.myutils.utils.Statics;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.calvitix.myutils.R;

public class PromoteDialog {
    Dialog dialog;
    EditText answerEt;

    public PromoteDialog build(Context c) {

        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        // The layout goes into the window before the findViewById calls below, which search it.
        dialog.getWindow().setContentView(R.layout.utils_promote_dialog_layout);

        dialog.setCancelable(true);
        // WRAP_CONTENT is applied only once the dialog is shown, so the window then sizes to its
        // content.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getWindow().setLayout(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });
        TextView questionTv = (TextView) dialog.findViewById(R.id.question_tv);
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_btn);
        Button noBtn = (Button) dialog.findViewById(R.id.no_btn);
        // Kept in a field so getAnswer and getAnswerEditText can read it after build returns.
        answerEt = (EditText) dialog.findViewById(R.id.answerEt);

        questionTv.setTypeface(Statics.getDefaultFont(c));
        yesBtn.setTypeface(Statics.getDefaultFont(c));
        noBtn.setTypeface(Statics.getDefaultFont(c));

        return this;
    }

    public String getAnswer() {
        return answerEt.getText().toString();
    }

    public PromoteDialog setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        return this;
    }

    public PromoteDialog show() {
        dialog.show();
        return this;
    }

    public PromoteDialog hide() {
        // Dialog.hide keeps the dialog object, so show() can display it again with the typed
        // answer still there.
        dialog.hide();
        return this;
    }

    public PromoteDialog setQuestion(String question) {
        TextView questionTv = (TextView) dialog.findViewById(R.id.question_tv);
        questionTv.setText(question);

        return this;
    }

    public PromoteDialog setYes(String str, View.OnClickListener listener) {
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_btn);
        yesBtn.setText(str);
        yesBtn.setOnClickListener(listener);
        return this;
    }

    public PromoteDialog setNo(String str, View.OnClickListener listener) {
        Button noBtn = (Button) dialog.findViewById(R.id.no_btn);
        noBtn.setText(str);
        noBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * The argument is ignored: any value, null included, hides the no button.
     */
    public PromoteDialog setNo(Object obj) {
        Button noBtn = (Button) dialog.findViewById(R.id.no_btn);
        noBtn.setVisibility(View.GONE);

        return this;
    }

    public EditText getAnswerEditText() {
        return answerEt;
    }

}
