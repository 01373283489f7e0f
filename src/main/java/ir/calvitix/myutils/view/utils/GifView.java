/*
 * Plays an animated GIF by decoding it into an android.graphics.Movie, from a raw resource or a
 * file, and redrawing it continuously. Each onDraw scales the canvas so the movie fills a 70 dp
 * square, works out the frame time from the first draw's uptime, draws that frame and calls
 * invalidate() to schedule the next pass. Once a movie is set, onMeasure reports the same 70 dp
 * square.
 */
package ir.calvitix.myutils.view.utils;

import ir.calvitix.myutils.utils.Statics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;

/*
* View that shows a .gif file
* */

public class GifView extends View {

    /**
     * Default movie duration : used if the duration is invalid <br/>
     * value : {@value}
     */
    @SuppressWarnings("WeakerAccess")
    private static final int DEFAULT_MOVIEW_DURATION = 1000;

    /**
     * the movie resource ID
     */
    private int mMovieResourceId;

    /**
     * the movie object corresponding to the movie resourceID {@link #mMovieResourceId}
     */
    private Movie mMovie;

    /**
     * movie start time : used to know when the movie has started
     */
    private long mMovieStart = 0;

    /**
     * the current position in the movie
     */
    private int mCurrentAnimationTime = 0;

    /**
     * Target edge length in pixels, from Statics.DPtoPX for 70 dp; it is the numerator of the draw
     * scale.
     */
    private float gifSize = 0;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gifSize = Float.parseFloat(Statics.DPtoPX(getContext(), 70) + "");
        // Movie drawing needs a software layer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Set a movie resource to this view
     *
     * @param movieResId
     *            resource Id
     */
    public void setImageResource(int movieResId) {
        Log.d("mvId", movieResId + ".");
        mMovieResourceId = movieResId;
        mMovie = Movie.decodeStream(getResources().openRawResource(mMovieResourceId));

        // Triggers a new layout so onMeasure switches from the minimum size to the 70 dp square.
        requestLayout();
    }

    /**
     * Set a movie file to this view
     *
     * @param file
     *            gif file
     */
    public void setImageResource(File file) {

        Log.d("file", file.getAbsolutePath());
        mMovie = Movie.decodeFile(file.getAbsolutePath());

        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            setMeasuredDimension(Statics.DPtoPX(getContext(), 70), Statics.DPtoPX(getContext(), 70));
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            canvas.save();
            // Scales each axis separately: a 140x70 px movie with gifSize 140 is scaled by 1.0
            // horizontally and 2.0 vertically, so the aspect ratio is not kept.
            canvas.scale(gifSize / mMovie.width(), gifSize / mMovie.height());
            updateAnimtionTime();
            drawGif(canvas);
            // Invalidating on every draw keeps the animation running for as long as the view is
            // drawn.
            invalidate();
        } else {
            drawGif(canvas);
        }
    }

    /**
     * Calculate current animation time
     */
    private void updateAnimtionTime() {
        long now = SystemClock.uptimeMillis();

        if (mMovieStart == 0) { // first time
            mMovieStart = now;
        }

        int dur = mMovie.duration();

        // A movie that reports zero duration loops over 1000 ms instead, which also avoids a
        // modulo by zero.
        if (dur == 0) {
            dur = DEFAULT_MOVIEW_DURATION;
        }

        // Elapsed time wraps at the duration: with dur 800 and 2000 ms elapsed, the frame time is
        // 400.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    /**
     * Draw current GIF frame
     *
     * @param canvas
     *            Canvas object to draw into
     */
    private void drawGif(Canvas canvas) {
        if (mMovie == null) {
            return;
        }
        mMovie.setTime(mCurrentAnimationTime);
        mMovie.draw(canvas, 0, 0);
        // Matches the canvas.save() in onDraw and undoes the scale.
        canvas.restore();
    }
}
