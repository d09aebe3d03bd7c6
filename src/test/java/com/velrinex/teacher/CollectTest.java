/*
 * Tests collecting a course or an album from the exercise screen, a login that ends during such a
 * request, and the one-time guide popup, all run under Robolectric against the test host. Each
 * test starts from TestHost.reset(). setUp also logs in and builds an ExerciseActivity from course
 * 101 as the host returns it. The collect tests read each outcome from the message of the latest
 * AlertDialog. The guide test drives its popup with hand-built two-finger touch events.
 */
package com.velrinex.teacher;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrinex.teacher.activity.LogInActivity;
import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.fromstudent.AppConfig;
import com.velrinex.teacher.fromstudent.CourseLinkDialog;
import com.velrinex.teacher.fromstudent.ExerciseActivity;
import com.velrinex.teacher.fromstudent.net.CollectCourseToAlbumRequest;
import com.velrinex.teacher.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    private Application app;
    private ExerciseActivity activity;

    @Before
    public void setUp() throws Exception {
        app = TestHost.reset();
        TestHost.logIn();
        // The course in the intent is parsed from the host's JSON for course 101, so the screen
        // opens with the data the host serves.
        Course course = Course.parseCourse(TestHost.get("/api/course/101/all").getJSONObject("data"));
        activity = Robolectric.buildActivity(ExerciseActivity.class, new Intent().putExtra("course", course)).setup().get();
    }

    /**
     * Recorded alert dialogs are cleared first, so the wait below ends only on a dialog raised by
     * this request and not on one left from an earlier call in the same test.
     */
    private String collected(Runnable request) throws Exception {
        ShadowAlertDialog.reset();
        request.run();
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The returned text is the result as the request shows it: "ok" on success, or the host's
        // refusal text otherwise.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aCourseIsCollectedAndAnAlbumCopiedAtTheServerAndTheResultShows() throws Exception {
        assertTrue(AppConfig.getInstance().hasUserLogin());
        assertEquals(System.getProperty("school.server"), AppConfig.REQUEST_URL);
        CollectCourseToAlbumRequest request = new CollectCourseToAlbumRequest(activity);
        boolean[] succeeded = new boolean[1];
        request.setOnCollectSuccessListener(() -> succeeded[0] = true);
        // The loading dialog is opened before the request, so the test can check afterwards that
        // the request closed it.
        request.showLoading();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        assertEquals("ok", collected(() -> request.addCourseToAlbum(102)));
        assertTrue(succeeded[0]);
        // The loading dialog was the first dialog shown in this test, so index 0 still picks it
        // out after the result AlertDialog has been added.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        // lastSent reads the body the host last received on the named endpoint; the course id is
        // compared as the string "102".
        assertEquals("102", TestHost.lastSent("collections").get("courseId").getAsString());
        assertEquals("ok", collected(() -> request.collectAlbum(2)));
        assertEquals("2", TestHost.lastSent("albumCopies").get("albumId").getAsString());
        // Album 99 is not one the host knows, so the dialog carries the host's refusal text
        // instead of "ok".
        assertEquals("没有这个专辑", collected(() -> request.collectAlbum(99)));
    }

    @Test
    public void anEndedLoginLogsOutAndItsDialogLeadsToLogIn() throws Exception {
        // With an ended token, the test expects the request to clear both the stored login flag
        // and AppConfig's login state by the time its dialog appears.
        SharedPrefHelper.setToken("ended");
        new CollectCourseToAlbumRequest(activity).addCourseToAlbum(102);
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(SharedPrefHelper.getIfLogin());
        assertFalse(AppConfig.getInstance().hasUserLogin());

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_login_again), ((TextView) shown.findViewById(R.id.message)).getText().toString());
        // Tapping sure is expected to close the dialog, start LogInActivity and finish the
        // exercise screen.
        shown.findViewById(R.id.sure).performClick();
        assertFalse(shown.isShowing());
        assertEquals(LogInActivity.class.getName(), TestHost.nextStarted(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGuideShowsAndAPinchClosesIt() {
        CourseLinkDialog guide = new CourseLinkDialog(activity);
        guide.show();
        // popupWindow is private, so it is read by reflection to check the popup's own showing
        // state.
        PopupWindow popup = ReflectionHelpers.getField(guide, "popupWindow");
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        // The two fingers start 300 pixels apart and end 200 apart. The test expects this to close
        // the guide and to store first_in as false in last_login.
        pinch(view, 300, 200);
        assertFalse(popup.isShowing());
        // The default of true means a key that was never written fails this check.
        assertFalse(app.getSharedPreferences("last_login", 0).getBoolean("first_in", true));
    }

    /** Two fingers moving closer, from distance to nearer. */
    private static void pinch(View view, float distance, float nearer) {
        // Every event reuses one timestamp, both as its down time and as its event time.
        long time = SystemClock.uptimeMillis();
        // A single-pointer ACTION_DOWN at the origin opens the gesture before the two-pointer
        // moves.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Each pass sends one two-pointer ACTION_MOVE. Pointer 0 stays at (0, 0) and pointer 1
        // sits at x = d. For pinch(view, 300, 200), the pointers are 300 apart and then 200 apart.
        for (float d : new float[]{distance, nearer}) {
            MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            // Pointer ids within one MotionEvent must differ; the first pointer keeps the default
            // id 0.
            properties[1].id = 1;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[1].x = d;
            // The values after coords are metaState 0, buttonState 0, xPrecision 1, yPrecision 1,
            // deviceId 0, edgeFlags 0, source 0 and flags 0.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Runs the work the gesture posted to the main looper, so the asserts see its effects.
        ShadowLooper.idleMainLooper();
    }
}
