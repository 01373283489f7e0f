/*
 * Shows a modal loading dialog with an animation and a line of text. build() creates the Dialog
 * and picks the animation: a GIF file under external storage when that file exists and is at least
 * 1 KB, otherwise a bundled drawable. build() also stores the dialog, context and text view in
 * fields that the other methods read. setWaitingText, show, hide and setCancelable do nothing
 * until build() has run, and they post their work to the UI thread through the context cast to
 * Activity. hide() calls the registered hide callback only when it actually hid a visible dialog.
 */
package ir.calvitix.myutils.view.utils;

import ir.calvitix.myutils.utils.Statics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ir.calvitix.myutils.R;

import java.io.File;

public class WaitingDialog {
    /**
     * Set by build(); before that it is null, and the guards in setWaitingText, show, hide and
     * setCancelable return early.
     */
    Dialog dialog;
    Context context;
    TextView waitingTv;

    public WaitingDialog build(final Context context, final String waitingText) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(R.layout.utils_waiting_dialog_layout);
        GifView gifView = ((GifView) dialog.findViewById(R.id.gifView));
        // Same path as in setLoading, so both places must be changed together.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/loading_gif.gif");
        // Integer division truncates, so a missing file (length 0) or one under 1024 bytes gives 0
        // and takes the bundled drawable; a 2500-byte file gives 2 and is used.
        int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
        if (!file.isFile() || !(file_size > 0)) {
            Log.d("loading ..", "locaaal");
            gifView.setImageResource(R.drawable.default_loading);
        } else {
            Log.d("loading ..", file_size + "..");
            gifView.setImageResource(file);
        }
        // Back cannot dismiss the dialog; instead the key listener below hides it when back is
        // pressed.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Back reaches this listener on key down and key up. The second hide() finds the
                // dialog not showing, so the hide callback fires once.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    WaitingDialog.this.hide();
                }
                // False leaves the key event unconsumed, so the dialog's normal key handling still
                // runs after this.
                return false;
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Done on show so the window wraps the layout's own size instead of the default
                // dialog width.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        waitingTv = (TextView) dialog.findViewById(R.id.waiting_layout_tv);
        waitingTv.setText(waitingText);
        // Same Statics default typeface that the My* views apply.
        waitingTv.setTypeface(Statics.getDefaultFont(context));

        return this;
    }

    /**
     * Same file-or-drawable choice as build(), for a GifView that is not inside this dialog.
     */
    public static void setLoading(GifView view) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/loading_gif.gif");
        int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
        if (!file.isFile() || !(file_size > 0)) {
            view.setImageResource(R.drawable.default_loading);
        } else {
            view.setImageResource(file);
        }
    }

    public WaitingDialog setWaitingText(final String waitingText) {
        // Besides the null guard, context must be an Activity, or the cast below throws
        // ClassCastException.
        if (dialog == null || context == null)
            return this;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitingTv.setText(waitingText);
            }
        });
        return this;
    }

    public WaitingDialog show() {
        if (dialog == null || context == null)
            return this;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
        return this;
    }

    public WaitingDialog hide() {
        if (dialog == null || context == null)
            return this;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read before hiding, so a second hide() on an already hidden dialog does not
                // report again.
                boolean shown = dialog.isShowing();
                dialog.hide();
                if (shown && onDialogHide != null)
                    onDialogHide.onDialogHide();
            }
        });
        return this;
    }

    public WaitingDialog setCancelable(final boolean isCancelable) {
        if (dialog == null || context == null)
            return this;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setCancelable(isCancelable);
            }
        });
        return this;
    }

    public interface onDialogHideinterface {
        void onDialogHide();
    }

    /**
     * Null until setOnDialogHide, so hide() checks it before calling.
     */
    onDialogHideinterface onDialogHide = null;

    public WaitingDialog setOnDialogHide(final onDialogHideinterface onDialogHide) {
        this.onDialogHide = onDialogHide;
        // Must follow build(), or dialog is null. hide() and the back key run it when they hide
        // the shown dialog; the listener below runs it on dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Fires only on dismiss, because Dialog.hide() does not dismiss; hide() reports
                // through its own call instead.
                onDialogHide.onDialogHide();
            }
        });
        return this;
    }
}
