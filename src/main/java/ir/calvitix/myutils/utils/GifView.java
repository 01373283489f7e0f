package ir.calvitix.myutils.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;

/**
 * Custom view that plays an animated image decoded with `android.graphics.Movie`, from a raw
 * resource or a file. Once a movie is set, the view measures itself as a fixed 70dp square. Each
 * draw scales the movie to that square and picks the frame from elapsed uptime. It then
 * invalidates itself, so playback loops for as long as the view is drawn.
 */
public class GifView extends View {
    private static final int DEFAULT_MOVIEW_DURATION = 1000;
    private int mMovieResourceId;
    private Movie mMovie;
    private long mMovieStart = 0;
    private int mCurrentAnimationTime = 0;
    /**
     * Target edge length in pixels; `getContext()` already works here because field initializers
     * run after the `View` constructor has stored the context.
     */
    private float gifSize = Float.parseFloat("" + Statics.DPtoPX(getContext(), 70));

    @SuppressWarnings("deprecation")
    public GifView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Puts the view on a software layer, which `Movie` drawing relies on; below Honeycomb
            // there is no hardware layer to switch off.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    public void setImageResource(int movId) {
        Log.d("mvId", movId + ".");
        mMovieResourceId = movId;
        mMovie = Movie.decodeStream(getResources().openRawResource(
                mMovieResourceId));
        requestLayout();
    }

    public void setImageResource(File file) {
        Log.d("file", file.getAbsolutePath());
        mMovie = Movie.decodeFile(file.getAbsolutePath());
        requestLayout();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {


            setMeasuredDimension(Statics.DPtoPX(getContext(), 70), Statics.DPtoPX(getContext(), 70));
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(),
                    getSuggestedMinimumHeight());
        }
    }

    protected void onDraw(Canvas canvas) {
        if (this.mMovie != null) {
            canvas.save();
            // Scales each axis on its own to fill the square, so the aspect ratio is not kept; for
            // example with `gifSize` 210 and a movie 140 px wide the x scale is 1.5.
            canvas.scale(gifSize / this.mMovie.width(), gifSize / this.mMovie.height());
            updateAnimtionTime();
            drawGif(canvas);
            invalidate();
        } else {
            drawGif(canvas);
        }
    }

    /**
     * The first call fixes the start time, and later calls take elapsed time modulo the duration;
     * with a duration of 1500 and 3200 ms elapsed, the frame time is 200. A zero duration falls
     * back to 1000 ms to avoid division by zero.
     */
    private void updateAnimtionTime() {
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int dur = mMovie.duration();
        if (dur == 0) {
            dur = DEFAULT_MOVIEW_DURATION;
        }
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    private void drawGif(Canvas canvas) {
        if (mMovie == null)
            return;
        mMovie.setTime(mCurrentAnimationTime);
        mMovie.draw(canvas, 0, 0);
        // Pairs with the `canvas.save()` in `onDraw`; when there is no movie the method returns
        // before this line, matching the branch that skipped the save.
        canvas.restore();


    }


}
