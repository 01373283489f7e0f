package ir.calvitix.myutils.utils;

import android.view.View;

/**
 * These are callbacks for the start and end of showing a view.
 */
interface onShowEndInterface {
    void onShowStart(View v);
    // called at the end of showing view
    void onShowEnd(View v);
}
