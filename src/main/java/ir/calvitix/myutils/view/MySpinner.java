/*
 * After the normal click opens the spinner's popup, reaches by reflection into private framework
 * fields to swap the popup list's vertical scrollbar thumb for R.drawable.scroll_thumb and put the
 * scrollbar on the right. The chain runs on every click: popup field, its ListView, the view's
 * scroll cache, its scrollbar, then the thumb setter. Any failure along it, including a popup that
 * is not a ListPopupWindow, is caught and printed. The click result is returned as super gave it.
 */
package ir.calvitix.myutils.view;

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

    public MySpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean performClick() {
        // super runs first so the popup is open and getListView has a list to return.
        boolean affectedValue = super.performClick();
        try {
            Field fPopup = Spinner.class.getDeclaredField("mPopup");
            fPopup.setAccessible(true);
            ListPopupWindow lpw = (ListPopupWindow) fPopup.get(this);
            ListView listView = lpw.getListView();
            Field f = View.class.getDeclaredField("mScrollCache"); //Scrollbar is contributed by scrollcache
            f.setAccessible(true);
            Object scrollabilityCache = f.get(listView); //Get the field mScrollCache
            Field fScrollBar = scrollabilityCache.getClass().getDeclaredField("scrollBar");//Get the ScrollBar object
            fScrollBar.setAccessible(true);
            Object scrollBarObject = fScrollBar.get(scrollabilityCache);
            Method setVS = scrollBarObject.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            setVS.setAccessible(true);
            setVS.invoke(scrollBarObject, getResources().getDrawable(R.drawable.scroll_thumb));
            // The position field and SCROLLBAR_POSITION_RIGHT are used only from Honeycomb on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Field f2 = View.class.getDeclaredField("mVerticalScrollbarPosition");
                f2.setAccessible(true);
                f2.set(listView, View.SCROLLBAR_POSITION_RIGHT); //set scrollbar position
            }
        } catch (Exception e) {
            // On any failure the list keeps its default scrollbar, and the click is still handled.
            e.printStackTrace();
        }
        return affectedValue;
    }

}
