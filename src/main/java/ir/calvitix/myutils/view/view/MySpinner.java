/*
 * A spinner that restyles its dropdown list each time it opens. performClick first opens the popup
 * through the base class, then uses reflection on private framework fields: the popup, its list
 * view, the list's scroll cache and scrollbar. Through them it sets the vertical thumb to
 * R.drawable.scroll_thumb and puts the scrollbar on the right. Any exception on the way, such as a
 * missing field, a popup that is not a ListPopupWindow or a null list, is caught and printed. The
 * default look then stays, and the click result is returned unchanged.
 */
package ir.calvitix.myutils.view.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import ir.calvitix.myutils.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MySpinner extends Spinner {
    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // Called first so the popup is open before its list is restyled.
        boolean result = super.performClick();
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(this);

            // Read after super.performClick(), because ListPopupWindow has no list view until it
            // is shown.
            ListView listView = popupWindow.getListView();

            // Replace the list's vertical scrollbar thumb via the private scroll cache
            Field mScrollCache = View.class.getDeclaredField("mScrollCache");
            mScrollCache.setAccessible(true);
            // May be null if the list has no scroll cache; the getClass() call below then throws
            // and is caught.
            Object scrollabilityCache = mScrollCache.get(listView);

            Field scrollBar = scrollabilityCache.getClass().getDeclaredField("scrollBar");
            scrollBar.setAccessible(true);
            Object scrollBarInstance = scrollBar.get(scrollabilityCache);

            Method m = scrollBarInstance.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            m.setAccessible(true);
            // Applied on every open, using the theme-less Resources.getDrawable(int).
            m.invoke(scrollBarInstance, getResources().getDrawable(R.drawable.scroll_thumb));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Field mVerticalScrollbarPosition = View.class.getDeclaredField("mVerticalScrollbarPosition");
                mVerticalScrollbarPosition.setAccessible(true);
                // Sets the position by writing the private field directly.
                mVerticalScrollbarPosition.set(listView, View.SCROLLBAR_POSITION_RIGHT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the call we're overriding returned false, we must return false
        return result;
    }
}
