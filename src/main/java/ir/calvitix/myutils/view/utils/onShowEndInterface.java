/*
 * Callback pair that receives a view when its showing starts and when it ends.
 */
package ir.calvitix.myutils.view.utils;

import android.view.View;

interface onShowEndInterface {
    public void onShowStart(View v);

    public void onShowEnd(View v);
}
