/*
 * Tests the course download and caching code against the test host's file server. One listener
 * records every callback as a string in events, so a test can compare the whole sequence at once.
 * The first test downloads course 111, reads its serialized copy back, reloads saved course times
 * and applies note changes to that copy. The second breaks one file URL, and the third covers
 * image caching and GIF display.
 */
package com.velrinex.teacher.fromstudent;

import android.Manifest;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.velrinex.teacher.TestHost;
import com.velrinex.teacher.bean.Course;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In this package because the course stages (parseUrls) are package-private. */
@RunWith(RobolectricTestRunner.class)
public class CourseContentTest {
    private Application app;
    private final List<String> events = new ArrayList<>();
    /**
     * Code and message are joined with no space, so "done 0" means code 0 with an empty message,
     * while "done -1" followed by text is a failure; progress is recorded as n/total.
     */
    private final CourseManager.OnGetCourseListener listener = new CourseManager.OnGetCourseListener() {
        @Override
        public void onGetCourse(int code, String msg) {
            events.add("done " + code + msg);
        }

        @Override
        public void onProgress(int code, int progress, int total) {
            events.add(progress + "/" + total);
        }

        @Override
        public void onConnecting(int code, String msg) {
            events.add("connecting");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = TestHost.reset();
        TestHost.logIn();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String file(String name) {
        return "http://127.0.0.1:" + TestHost.SERVER.getFilePort() + "/files/" + name;
    }

    private static Course readCourse(long id) throws Exception {
        // Reads back the Course object that the code serialized to the file 7_<id> in the course
        // directory.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(FileUtils.getPath("course"), "7_" + id)))) {
            return (Course) in.readObject();
        }
    }

    @Test
    public void aCoursesFilesAreDownloadedSerializedAndReadBackWithItsNotes() throws Exception {
        Course course = Course.parseCourse(TestHost.get("/api/course/111/all").getJSONObject("data"));
        course.inNotePages = new Integer[]{1111, 1112};
        CourseManager.getInstance().getCourseContent(course.id, listener);
        CourseManager.getInstance().parseUrls(course.id, listener, course);
        TestHost.waitFor(() -> events.contains("done 0"));
        // One connecting event, then progress over four downloads, cover.png and voice.wav among
        // them, then success; the exact list also proves no event repeats or comes out of order.
        assertEquals(Arrays.asList("connecting", "1/4", "2/4", "3/4", "4/4", "done 0"), events);
        assertTrue(FileUtils.getCourseImagePath(111, file("cover.png")).exists());
        assertTrue(FileUtils.getCourseVoicePath(111, file("voice.wav")).exists());
        TestHost.waitFor(() -> new File(FileUtils.getPath("course"), "7_111").exists());
        assertEquals("Native page", readCourse(111).name);

        // After clearing, postGetCourse reports to the handler; once it sends 103, the saved time
        // for course 111 must match the downloaded course's updateTime.
        CourseManager.getInstance().clearSavedCourses();
        int[] read = new int[1];
        CourseManager.getInstance().postGetCourse(new SAHandler.SafeHandler(msg -> read[0] = msg.what));
        TestHost.waitFor(() -> read[0] == 103);
        assertEquals(course.updateTime, CourseManager.getInstance().getSavedCourseTime("111"));

        NoteManager.getInstance().addNote(1111);
        assertTrue(NoteManager.getInstance().getAdd(1111));
        NoteManager.getInstance().deleteNote(1112, 111);
        assertTrue(NoteManager.getInstance().getDelete(1112));
        // The serialized copy is polled after clear(), and a read that throws counts as not yet;
        // the wait ends when the deleted page 1112 reads -1, while 1111 stays.
        NoteManager.getInstance().clear();
        TestHost.waitFor(() -> {
            try {
                return readCourse(111).inNotePages[1] == -1;
            } catch (Exception e) {
                return false;
            }
        });
        assertArrayEquals(new Integer[]{1111, -1}, readCourse(111).inNotePages);
    }

    @Test
    public void aFileThatCannotBeDownloadedFailsTheCourseButKeepsItSaved() throws Exception {
        Course course = Course.parseCourse(TestHost.get("/api/course/111/all").getJSONObject("data"));
        for (Course.PageItem item : course.coursePages[0].items) {
            // Points the first page's voice file at a name the file server does not serve, so that
            // one download fails.
            item.content = item.content.replace("voice.wav", "missing.wav");
        }
        CourseManager.getInstance().getCourseContent(course.id, listener);
        CourseManager.getInstance().parseUrls(course.id, listener, course);
        // Even with the failure reported, the course is still serialized, and the failure is the
        // last event, so no success follows it.
        TestHost.waitFor(() -> events.contains("done -1下载失败"));
        TestHost.waitFor(() -> {
            try {
                return "Native page".equals(readCourse(111).name);
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("done -1下载失败", events.get(events.size() - 1));
    }

    @Test
    public void imagesAreFetchedCachedOnDiskAndInMemoryAndGifsShowThroughTheirView() throws Exception {
        ImageView first = new ImageView(app);
        ImageManager.getInstance().fetchImage(first, file("cover.png"), 100, 0, false);
        TestHost.waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
        ImageView second = new ImageView(app);
        ImageManager.getInstance().fetchImage(second, file("cover.png"), 100, 0, false);
        // No wait here: the second view gets its bitmap at once, from the in-memory cache.
        assertTrue(second.getDrawable() instanceof BitmapDrawable);
        // On disk the image is stored under the MD5 of its URL, somewhere below ImageManager's
        // private cacheDir, which is read by reflection.
        String name = Util.getMD5(file("cover.png"));
        assertTrue(contains(org.robolectric.util.ReflectionHelpers.getField(ImageManager.getInstance(), "cacheDir"), name));

        GifImageView gif = new GifImageView(app);
        CourseImageManager.getInstance().fetchCourseImage(gif, file("wave.gif"), 100, 0, 111, 1111);
        TestHost.waitFor(() -> gif.getDrawable() instanceof BitmapDrawable);
        assertEquals(32, ((BitmapDrawable) gif.getDrawable()).getBitmap().getWidth());
        // The key joins the course and page ids; these two calls are checked only for not
        // throwing.
        GifManager.getInstance().startImage("111_1111");
        GifManager.getInstance().stopImage("111_1111");
    }

    private static boolean contains(File dir, String name) {
        // listFiles gives null for a plain file or an unreadable folder, which counts as not
        // found; folders are searched recursively.
        File[] files = dir.listFiles();
        return files != null && Arrays.stream(files).anyMatch(f -> f.getName().equals(name) || contains(f, name));
    }
}
