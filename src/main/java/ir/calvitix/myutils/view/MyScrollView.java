package ir.calvitix.myutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView only can get one child, and many children
 * should be packed inside FrameLayout,
 * android.support.v7.widget.LinearLayoutCompat, android.widget.LinearLayout,
 * RelativeLayout and etc.
 */

public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Intercepting never happens, so children receive every move. The scroll view only scrolls
     * through onTouchEvent when no child consumes the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // feed down and cancel to the scroll handling but never intercept, so children still get touches
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(ev);
                return false;
            default:
                // do nothing
                break;
        }
        return false;
    }

    /**
     * Returning true claims the whole gesture after ACTION_DOWN, so later moves keep coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return true;
    }
}
