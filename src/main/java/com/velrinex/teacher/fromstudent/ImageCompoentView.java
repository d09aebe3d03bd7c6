package com.velrinex.teacher.fromstudent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.felipecsl.gifimageview.library.GifImageView;
import com.velrinex.teacher.R;

/**
 * The image item of a page: the preview image (a GIF plays through GifManager), sized from the
 * item's cut_data to fit the screen and placed by the given gravity. A tap opens the big
 * image.
 */
public class ImageCompoentView extends LinearLayout {

    public ImageCompoentView(final Context context, final String preUrl, final String url, int width, int height,
                             int gravity, final long courseId, long coursePageId) {
        super(context);
        setGravity(gravity);
        int screenWidth = Util.getScreenWidthAndSizeInPx()[0];
        if (width > screenWidth) {
            height = height * screenWidth / width;
            width = screenWidth;
        }
        GifImageView image = new GifImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new LayoutParams(width, height));
        try {
            CourseImageManager.getInstance().fetchCourseImage(image, preUrl, width, 0, courseId, coursePageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BigImageActivity.class);
                intent.putExtra("preUrl", preUrl);
                intent.putExtra("url", url);
                intent.putExtra("courseId", courseId);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.anim_no_anim, R.anim.anim_no_anim);
            }
        });
    }
}
