package ir.calvitix.myutils.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.calvitix.myutils.R;

/**
 * Shows an animated loading indicator: an `ImageView` whose background is started as a frame
 * animation. It is used either added to a given parent or returned sized at 20dp for the caller to
 * place.
 */
public class Loading {
    ImageView iv;

    public Loading(Context context, ViewGroup vg) {
        iv = new ImageView(context);
        setLoadingDrawable(iv);
        vg.addView(iv);
    }

    public void deleteLoadingIv() {
        // Only hides the view; it stays attached to the parent it was added to.
        iv.setVisibility(View.GONE);
    }

    public static void setLoadingDrawable(ImageView iv) {
        iv.setBackgroundResource(R.drawable.utils_loading_drawable);
        // The cast requires `utils_loading_drawable` to be an animation-list drawable; the
        // animation is started right away.
        AnimationDrawable loadingAnim = (AnimationDrawable) iv.getBackground();
        loadingAnim.start();
    }

    public static ImageView getLoadingDrawable(Context context) {
        ImageView iv = new ImageView(context);
        setLoadingDrawable(iv);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Statics.DPtoPX(context, 20), Statics.DPtoPX(context, 20));
        iv.setLayoutParams(params);
        return iv;
    }
}
