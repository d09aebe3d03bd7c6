package com.velrinex.teacher;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.fromstudent.ExerciseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
    private ExerciseActivity activity;

    private String page() {
        return ((TextView) activity.findViewById(R.id.text_page_num)).getText().toString();
    }

    private String url() {
        return shadowOf((WebView) activity.findViewById(R.id.web_course_content)).getLastLoadedUrl();
    }

    private void swipe(float fromX, float toX) {
        View layout = activity.findViewById(R.id.layout);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0);
        MotionEvent move = MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, toX, 200, 0);
        layout.dispatchTouchEvent(down);
        layout.dispatchTouchEvent(move);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theCoursesTopLevelPagesTurnByButtonAndSwipe() throws Exception {
        TestHost.reset();
        TestHost.logIn();
        Course course = Course.parseCourse(TestHost.get("/api/course/101/all").getJSONObject("data"));
        Intent intent = new Intent().putExtra("course", course).putExtra("albumId", 1L);
        activity = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("- 1 -", page());
        assertTrue(url(), url().startsWith(System.getProperty("school.server") + "/static/web/index.html#!/teacher/albums/1/lessons/101/main/0?token="));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.last).getVisibility());

        activity.findViewById(R.id.next).performClick();
        assertEquals("- 2 -", page());
        swipe(300, 50);
        assertEquals("- 3 -", page());
        assertTrue(url().contains("/main/2?"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
        swipe(50, 300);
        assertEquals("- 2 -", page());
    }
}
