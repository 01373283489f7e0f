/*
 * Stores the Context passed to its constructor; addNotificationAlarm accepts a Reserve.
 */
package ir.calvitix.pezikato.models;

import android.content.Context;

public class ReserveRemindUtils {

    Context context;

    public ReserveRemindUtils(Context context) {
        this.context = context;
    }

    public void addNotificationAlarm(Reserve reserve) {

    }
}
