/*
 * Stand-in for the GIF view library (com.felipecsl.gifimageview, not served by any registry here):
 * an ImageView that shows a GIF file and plays its frames (android.graphics.Movie) while animated.
 */
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

public class GifImageView extends ImageView implements Runnable {
    /** time between two frames shown, in ms */
    private static final int FRAME_DELAY = 100;

    private Movie mMovie;
    private Bitmap mFrame;
    private long mStart;
    private boolean mAnimating;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the file's first frame. */
    public void setFile(File file) {
        stopAnimation();
        mMovie = Movie.decodeFile(file.getPath());
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            mMovie = null;
            setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            return;
        }
        mFrame = Bitmap.createBitmap(mMovie.width(), mMovie.height(), Bitmap.Config.ARGB_8888);
        showFrame(0);
    }

    public void startAnimation() {
        if (mMovie != null && !mAnimating) {
            mAnimating = true;
            mStart = SystemClock.uptimeMillis();
            // This stub draws frames with android.graphics.Movie, posted on the view's UI thread
            // every 100 ms; the library decodes GIF bytes itself and plays them on a thread of its
            // own.
            post(this);
        }
    }

    public void stopAnimation() {
        mAnimating = false;
        removeCallbacks(this);
    }


    @Override
    public void run() {
        if (mAnimating) {
            int duration = mMovie.duration();
            showFrame(duration > 0 ? (int) ((SystemClock.uptimeMillis() - mStart) % duration) : 0);
            postDelayed(this, FRAME_DELAY);
        }
    }

    private void showFrame(int time) {
        mMovie.setTime(time);
        mFrame.eraseColor(0);
        mMovie.draw(new Canvas(mFrame), 0, 0);
        setImageBitmap(mFrame);
    }
}
