/*
 * End-to-end upload tests: each opens an exercise screen, records one take through its RecordView,
 * uploads it with a name through TestHost, then waits until the database holds it as complete,
 * with state 2. The registration last sent to the host is checked for the name and the course or
 * lesson page, and the bytes at its url must equal the recorded file. A course take registers
 * under audios, a lesson take under resources.
 */
package com.velrinex.teacher;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.db.RecordMedia;
import com.velrinex.teacher.db.helper.RecordMediaDaoHelper;
import com.velrinex.teacher.fromstudent.ExerciseActivity;
import com.velrinex.teacher.fromstudent.LessonsExerciseActivity;
import com.velrinex.teacher.widget.RecordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestHost.reset();
        TestHost.logIn();
        TestHost.recordingHost(app, 1);
    }

    /**
     * Uploads finish asynchronously, so this polls; each test records a single take, so the first
     * complete record is that take.
     */
    private RecordMedia uploaded() throws Exception {
        TestHost.waitFor(() -> !RecordMediaDaoHelper.getInstance().getCompleteRecordMediaList().isEmpty());
        return RecordMediaDaoHelper.getInstance().getCompleteRecordMediaList().get(0);
    }

    private byte[] stored(JsonObject registration) throws Exception {
        // Downloads the registered url so its bytes can be compared with the take's file.
        return new java.net.URL(registration.get("url").getAsString()).openStream().readAllBytes();
    }

    @Test
    public void aCourseTakeOnWiFiIsUploadedAndRegisteredWithItsPage() throws Exception {
        Course course = Course.parseCourse(TestHost.get("/api/course/101/all").getJSONObject("data"));
        ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent().putExtra("course", course).putExtra("albumId", 1L)).setup().get();
        // Runs one second of main-looper tasks so the activity can finish loading before the
        // clicks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Moving on to the next page before recording is why the registration later carries page
        // 1012 rather than 1011.
        activity.findViewById(R.id.next).performClick();
        RecordView view = activity.findViewById(R.id.record_view);
        File take = TestHost.recordTake(view);
        TestHost.uploadTake(view, "Page two");

        assertEquals(2, uploaded().getUploadState());
        JsonObject audio = TestHost.lastSent("audios");
        assertEquals("Page two", audio.get("name").getAsString());
        assertEquals("101", audio.get("courseId").getAsString());
        assertEquals("1012", audio.get("coursePageId").getAsString());
        assertArrayEquals(java.nio.file.Files.readAllBytes(take.toPath()), stored(audio));
    }

    @Test
    public void aLessonTakeGoesThroughQiniuAndIsRegisteredAsAResource() throws Exception {
        LessonsExerciseActivity activity = Robolectric.buildActivity(LessonsExerciseActivity.class, new Intent()
                .putExtra("courseId", "201").putExtra("lessonId", "301").putExtra("lessonPages", TestHost.lessonPages("301"))).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecordView view = activity.findViewById(R.id.record_view);
        // Baseline taken before recording starts, for the thread check after the upload.
        long before = TestHost.requestThreads();
        File take = TestHost.recordTake(view);
        TestHost.uploadTake(view, "Lesson take");

        assertEquals(2, uploaded().getUploadState());
        // Ended, the upload leaves no request threads of its own.
        TestHost.waitFor(() -> TestHost.requestThreads() <= before);
        JsonObject resource = TestHost.lastSent("resources");
        assertEquals("Lesson take", resource.get("name").getAsString());
        assertEquals("301", resource.get("lessonId").getAsString());
        // With no page change here, the take registers under page 3011.
        assertEquals("3011", resource.get("pageId").getAsString());
        assertArrayEquals(java.nio.file.Files.readAllBytes(take.toPath()), stored(resource));
    }
}
