/*
 * Checks CourseListActivity in two modes. An album, opened with a long "id", lists courses that
 * open ExerciseActivity. A new course, opened with a string "courseId", lists lessons that open
 * LessonsExerciseActivity. An album with no rows shows the no-data view instead of the list. Each
 * test resets the host and logs in, then opens the screen and waits for the row count it expects.
 */
package com.velrinex.teacher;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velrinex.teacher.activity.CourseListActivity;
import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.bean.LessonPages;
import com.velrinex.teacher.fromstudent.ExerciseActivity;
import com.velrinex.teacher.fromstudent.LessonsExerciseActivity;
import com.velrinex.teacher.widget.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseListTest {
    private Application app;
    private CourseListActivity activity;

    @Before
    public void setUp() throws Exception {
        app = TestHost.reset();
        TestHost.logIn();
    }

    /**
     * Returns the inner ListView of the pull-to-refresh widget once its adapter holds exactly rows
     * items. Waiting for the count, and not only for an adapter, keeps the test from reading a
     * list that is still filling.
     */
    private ListView open(Intent intent, int rows) throws Exception {
        activity = Robolectric.buildActivity(CourseListActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pl_list)).getRefreshableView();
        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private Intent tapAndWait(ListView list, int position) throws Exception {
        shadowOf(list).performItemClick(position);
        // peekNextStartedActivity does not consume the intent, so the wait can check for it
        // repeatedly; getNextStartedActivity then takes it off the queue.
        TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anAlbumsCoursesOpenTheCoursePages() throws Exception {
        ListView list = open(new Intent().putExtra("id", 1L).putExtra("title", "Phonics"), 3);
        Intent intent = tapAndWait(list, 1);
        assertEquals(ExerciseActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 of album 1 is course 102. It is passed whole as a serialized Course, together with
        // album id 1 as a long.
        assertEquals(102, ((Course) intent.getSerializableExtra("course")).id);
        assertEquals(1, intent.getLongExtra("albumId", 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNewCoursesLessonsOpenTheLessonPages() throws Exception {
        ListView list = open(new Intent().putExtra("courseId", "201").putExtra("title", "Reading v2"), 2);
        Intent intent = tapAndWait(list, 0);
        assertEquals(LessonsExerciseActivity.class.getName(), intent.getComponent().getClassName());
        // Lesson ids travel as strings ("301", "201"), unlike the long album id in the album mode.
        assertEquals("301", intent.getStringExtra("lessonId"));
        assertEquals("201", intent.getStringExtra("courseId"));
        List<LessonPages> pages = (List<LessonPages>) intent.getSerializableExtra("lessonPages");
        // The lesson's pages arrive as a serialized list; the page at index 1 of lesson 301 has id
        // "3012".
        assertEquals("3012", pages.get(1).getPageId());
    }

    @Test
    public void anEmptyAlbumShowsTheNoDataView() throws Exception {
        // Album 2 has no courses, so open waits for an adapter with 0 rows before the visibility
        // checks.
        open(new Intent().putExtra("id", 2L), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_nodata).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pl_list).getVisibility());
    }
}
