/*
 * Shows a waiting dialog with a looping gif and a line of text, which callers can later update and
 * hide from any thread. build must run first. It creates the Dialog from the layout and picks the
 * gif: a file on external storage if it holds at least 1 KB, otherwise the bundled drawable. It
 * also sets the message in the default font and wires the back key and show listeners. show, hide,
 * setCancelable and setWaitingText post their work to the build context's UI thread and do nothing
 * before build, while the hide callback in onDialogHide is run by hide() and by the dismiss
 * listener set in setOnDialogHide.
 */
package ir.calvitix.myutils.utils;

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
     * The context given to build; the posting methods cast it to Activity, so it must be one.
     */
    Context context;
    /**
     * Null until setOnDialogHide; hide() skips the callback while it is null.
     */
    onDialogHideinterface onDialogHide;
    /**
     * Null until build; the posting methods check it before use.
     */
    Dialog dialog;
    TextView waitingTv;


    public WaitingDialog() {
        onDialogHide = null;
    }

    public interface onDialogHideinterface {
        public void onDialogHide();
    }

    public WaitingDialog build(Context context, String s) {
        this.context = context;
        dialog = new Dialog(context);
        // Lets the anonymous listeners below reach this instance rather than the listener object
        // itself.
        WaitingDialog dl = this;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(R.layout.utils_waiting_dialog_layout);

        final GifView simpleGifView = (GifView) dialog.findViewById(R.id.gifView);

        // a downloaded loading gif is preferred over the bundled one
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/loading_gif.gif");
        // File length in bytes, cut down to whole kilobytes. A missing file gives 0, and so does
        // any file under 1024 bytes (800 / 1024 = 0), which falls back to the bundled gif; a 5000
        // byte file gives 4 and is loaded.
        int size = Integer.parseInt(String.valueOf(f.length() / 1024));
        if (f.isFile() && size > 0) {
            Log.d("loading ..", String.valueOf(size) + "..");
            simpleGifView.setImageResource(f);
        } else {
            Log.d("loading ..", "locaaal");
            simpleGifView.setImageResource(R.drawable.default_loading);

        }


        // Back cannot cancel the dialog; the key listener below turns it into hide() instead.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, android.view.KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // hide() keeps the dialog and does not dismiss it; it runs the setOnDialogHide
                    // callback itself.
                    dl.hide();
                }
                // Returning false leaves the key to the dialog's own handling. onKey runs for both
                // the press and the release, and the isShowing check in hide() lets only the first
                // of them fire the callback.
                return false;
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                // Runs on every show, sizing the window to its content.
                dl.dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        waitingTv = (TextView) dialog.findViewById(R.id.waiting_layout_tv);
        waitingTv.setText(s);
        waitingTv.setTypeface(Statics.getDefaultFont(context));

        return this;
    }

    /**
     * Same gif choice as build, for any GifView outside this dialog.
     */
    public static void setLoading(final GifView simpleGifView) {
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/loading_gif.gif");
        int size = Integer.parseInt(String.valueOf(f.length() / 1024));
        if (f.isFile() && size > 0)
            simpleGifView.setImageResource(f);
        else
            simpleGifView.setImageResource(R.drawable.default_loading);
    }

    /**
     * Posting through runOnUiThread lets background work update the text; a call made on the UI
     * thread runs at once.
     */
    public WaitingDialog setWaitingText(final String s) {
        if (dialog != null && context != null)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitingTv.setText(s);
                }
            });
        return this;
    }

    public WaitingDialog show() {
        if (dialog != null && context != null)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        return this;
    }

    public WaitingDialog setCancelable(final boolean f) {
        if (dialog != null && context != null)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setCancelable(f);
                }
            });
        return this;
    }


    /**
     * The dialog is only hidden, so show() can bring it back with its text intact; the callback
     * fires only if it was showing.
     */
    public WaitingDialog hide() {
        if (dialog != null && context != null)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean shown = dialog.isShowing();
                    dialog.hide();
                    if (shown && onDialogHide != null)
                        onDialogHide.onDialogHide();
                }
            });
        return this;
    }

    /**
     * Call this only after build, since it uses dialog. It fires when hide() or the back key hides
     * the shown dialog, and on dismiss.
     */
    public WaitingDialog setOnDialogHide(final onDialogHideinterface onDialogHide) {
        this.onDialogHide = onDialogHide;
        // Calling this again replaces both the field and this dismiss listener with the new
        // callback.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDialogHide.onDialogHide();
            }
        });
        return this;
    }

}
