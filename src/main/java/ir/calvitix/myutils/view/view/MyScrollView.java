/*
 * A scroll view that never takes touches away from its children but still scrolls with them.
 * onInterceptTouchEvent passes down and cancel events to the scroll handling while returning
 * false, so children receive every event. onTouchEvent always reports the event as consumed.
 */
package ir.calvitix.myutils.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Down and cancel reach the scroll logic so it can start and reset its tracking;
                // other actions are not passed here.
                super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                break;
            default:
                break;
        }
        // never intercept, so touch events propagate to children
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Always true, so once the gesture reaches this handler, this view keeps it.
        return true;
    }
}
