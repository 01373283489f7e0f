/*
 * A Scroller that multiplies the duration of each startScroll call by a factor, ten by default, so
 * a scroll asked to take 250 ms runs for 2500 ms. Call setScrollDurationFactor before a scroll
 * starts to change the factor.
 */
package ir.calvitix.pezikato.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollerCustomDuration extends Scroller {

    /**
     * A factor of 1 leaves durations unchanged, and values below 1 shorten them.
     */
    private double mScrollFactor = 10;

    public ScrollerCustomDuration(Context context) {
        super(context);
    }

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public ScrollerCustomDuration(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        mScrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated to an int: 333 ms at a factor of 0.5 gives 166.
        super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
    }
}
