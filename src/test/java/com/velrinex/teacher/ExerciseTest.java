/*
 * Tests the two page-by-page viewers that show lessons in a WebView. ExerciseActivity shows a
 * course inside an album, and LessonsExerciseActivity shows one lesson of a new course. The tests
 * work out which page is showing from the page label, the URL last loaded into the WebView, and
 * which buttons are visible. They turn pages with the next and last buttons and with horizontal
 * swipes. They also check that turning pages and exiting are blocked while a take records, and
 * that leaving a lesson asks first.
 */
package com.velrinex.teacher;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.fromstudent.ExerciseActivity;
import com.velrinex.teacher.fromstudent.LessonsExerciseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
    private ExerciseActivity activity;

    private String page() {
        // The label reads "- n -", with n counted from 1.
        return ((TextView) activity.findViewById(R.id.text_page_num)).getText().toString();
    }

    private String url() {
        // The shadow reports only the URL last passed to the WebView's load call.
        return shadowOf((WebView) activity.findViewById(R.id.web_course_content)).getLastLoadedUrl();
    }

    /**
     * Sends a down and then, 50 ms later, a move along y = 200 from fromX to toX. It then runs the
     * main looper 100 ms ahead so that any posted page change takes effect. In the test below, 300
     * to 50 turns forward and 50 to 300 turns back.
     */
    private void swipe(float fromX, float toX) {
        View layout = activity.findViewById(R.id.layout);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0);
        MotionEvent move = MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, toX, 200, 0);
        layout.dispatchTouchEvent(down);
        layout.dispatchTouchEvent(move);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theCoursesTopLevelPagesTurnByButtonAndSwipeButNotWhileRecording() throws Exception {
        Application app = TestHost.reset();
        TestHost.logIn();
        Course course = Course.parseCourse(TestHost.get("/api/course/101/all").getJSONObject("data"));
        Intent intent = new Intent().putExtra("course", course).putExtra("albumId", 1L);
        activity = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
        // Runs the looper a second ahead so the first page has loaded before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("- 1 -", page());
        // The first page is index 0 in the URL even though its label reads "- 1 -". The URL
        // carries album 1, course 101 and a token parameter, and the message argument prints the
        // actual URL if the check fails.
        assertTrue(url(), url().startsWith(System.getProperty("school.server") + "/static/web/index.html#!/teacher/albums/1/lessons/101/main/0?token="));
        // On the first page the back button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.last).getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) activity.findViewById(R.id.web_course_content)).getSettings().getMixedContentMode());

        activity.findViewById(R.id.next).performClick();
        assertEquals("- 2 -", page());
        swipe(300, 50);
        assertEquals("- 3 -", page());
        // The third page is index 2 in the URL and is the last page, so next is hidden there.
        assertTrue(url().contains("/main/2?"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
        swipe(50, 300);
        assertEquals("- 2 -", page());

        // recordingHost(app, 0) followed by the iv_record tap starts a take. From then on, next, a
        // swipe and exit are all expected to leave the label at "- 2 -". Exit only shows
        // toast_record_ing and opens no dialog.
        TestHost.recordingHost(app, 0);
        activity.findViewById(R.id.iv_record).performClick();
        activity.findViewById(R.id.next).performClick();
        swipe(300, 50);
        activity.findViewById(R.id.exit).performClick();
        assertEquals(app.getString(R.string.toast_record_ing), ShadowToast.getTextOfLatestToast());
        assertEquals("- 2 -", page());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theLessonsPagesTurnAndExitAsksFirst() throws Exception {
        TestHost.reset();
        TestHost.logIn();
        LessonsExerciseActivity lessons = Robolectric.buildActivity(LessonsExerciseActivity.class, new Intent()
                .putExtra("courseId", "201").putExtra("lessonId", "301").putExtra("lessonPages", TestHost.lessonPages("301"))).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WebView web = lessons.findViewById(R.id.web_course_content);
        // The lesson viewer loads a v2 preview path instead, with the ids and a zero-based pageNo
        // as query parameters.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(System.getProperty("school.server") + "/v2/preview?token="));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&courseId=201&lessonId=301&pageNo=0&"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        lessons.findViewById(R.id.next).performClick();
        assertEquals("- 2 -", ((TextView) lessons.findViewById(R.id.text_page_num)).getText().toString());
        // Lesson 301 has two pages, so on the second page next is hidden and last is shown.
        assertEquals(View.INVISIBLE, lessons.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, lessons.findViewById(R.id.last).getVisibility());

        // Back and the exit button both raise the exit_hint dialog: cancle keeps the screen open
        // and sure finishes it.
        lessons.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(lessons.getString(R.string.exit_hint), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.cancle).performClick();
        assertFalse(lessons.isFinishing());
        lessons.findViewById(R.id.exit).performClick();
        // The second exit request shows the same dialog object again, so the earlier reference is
        // still valid for the sure tap.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.sure).performClick();
        assertTrue(lessons.isFinishing());
    }
}
