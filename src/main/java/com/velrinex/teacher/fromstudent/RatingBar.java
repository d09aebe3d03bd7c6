package com.velrinex.teacher.fromstudent;

import android.content.Context;

/**
 * The star item of a page: a row of five stars with the given number lit.
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context) {
        super(context, null, android.R.attr.ratingBarStyleSmall);
        setNumStars(5);
        setStepSize(1);
    }

    /**
     * Lights level stars; the reader can change them only when editable.
     */
    public void setStar(int level, boolean editable) {
        setRating(level);
        setIsIndicator(!editable);
    }
}
