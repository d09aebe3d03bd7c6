package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.File;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The big image: the PhotoView library's zoomable view, which can also show an image file and
 * turn double-tap zoom off.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void isCanDoubleTap(boolean canDoubleTap) {
        setOnDoubleTapListener(canDoubleTap ? new DefaultOnDoubleTapListener((PhotoViewAttacher) getIPhotoViewImplementation())
                : new DefaultOnDoubleTapListener((PhotoViewAttacher) getIPhotoViewImplementation()) {
            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                return true;
            }
        });
    }

    /**
     * Shows the image file (a GIF by its first frame).
     */
    public void setFile(File file) {
        setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }

    public void clear() {
        setImageDrawable(null);
    }
}
