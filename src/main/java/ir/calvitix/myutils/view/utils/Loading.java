/*
 * Shows the animated utils_loading_drawable as an ImageView background, either added to a parent
 * layout by the constructor or returned as a 20 dp square view by getLoadingDrawable.
 */
package ir.calvitix.myutils.view.utils;

import ir.calvitix.myutils.utils.Statics;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.calvitix.myutils.R;

public class Loading {
    ImageView iv;

    public Loading(Context c, ViewGroup parent) {
        iv = new ImageView(c);
        setLoadingDrawable(iv);
        parent.addView(iv);
    }

    public void deleteLoadingIv() {
        // Hides the view with GONE but leaves it in the parent.
        iv.setVisibility(View.GONE);
    }

    public static void setLoadingDrawable(ImageView im) {
        // The cast assumes the background resource inflates to an AnimationDrawable; start()
        // begins the animation at once.
        im.setBackgroundResource(R.drawable.utils_loading_drawable);
        ((AnimationDrawable) im.getBackground()).start();
    }

    public static ImageView getLoadingDrawable(Context c) {
        ImageView im = new ImageView(c);
        setLoadingDrawable(im);
        ViewGroup.LayoutParams lptv;
        lptv = new ViewGroup.LayoutParams(Statics.DPtoPX(c, 20), Statics.DPtoPX(c, 20));
        im.setLayoutParams(lptv);
        return im;
    }
}
