/*
 * Tests MainActivity's two tabs, log out, and the double back press. setUp resets the host and
 * logs in, and open() builds the screen and waits for the album tab's list. tabList finds a tab's
 * fragment by the tag FragmentPagerAdapter gives it. pullDown and scrollToTheEnd stand in for the
 * finger gestures that refresh and page the lists. The tests check row texts, paging by eight,
 * reloading, the intents a tap starts, the cleared login, and that no request thread outlives the
 * screen.
 */
package com.velrinex.teacher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrinex.teacher.activity.CourseListActivity;
import com.velrinex.teacher.activity.LogInActivity;
import com.velrinex.teacher.activity.MainActivity;
import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.fromstudent.ExerciseActivity;
import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.widget.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = TestHost.reset();
        TestHost.logIn();
    }

    /** Opens the main screen and waits for its album tab, so no answer reaches a later test. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestHost.waitFor(() -> tabList(0) != null);
    }

    /** The list of a tab (0 albums, 1 courses), once it has rows. */
    private ListView tabList(int tab) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds tab 0 or tab 1 without holding the adapter.
        android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        // While the fragment is not yet made or its view not yet inflated, null lets waitFor keep
        // waiting.
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.pl_list)).getRefreshableView();
        // The list is returned only once an adapter is set, so callers can read the count right
        // away.
        return list.getAdapter() == null ? null : list;
    }

    /** A finger drags the list down and lets go. */
    static void pullDown(View view) {
        // Four events 50 ms apart at x = 100: a down at y 10, moves to 200 and 400, and an up at
        // 400, which makes a 390-pixel drag downwards.
        float[] ys = {10, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Scrolls to the last row and lets the list come to rest, which loads the next page. */
    static void scrollToTheEnd(ListView list) {
        // Scrolls half a list height once per adapter row; for rows no taller than half the list,
        // that many steps pass the last row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        ((PullToRefreshListView) list.getParent()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String row(ListView list, int position) {
        // Renders the row view and joins its texts, with line breaks turned into spaces, giving
        // for example "2 Phonics 共3节".
        return AppStart.texts(list.getAdapter().getView(position, null, list)).replace('\n', ' ').trim();
    }

    @Test
    public void theAlbumTabShowsNewCoursesThenAlbumsAndATapOpensTheAlbum() throws Exception {
        String oldToken = SharedPrefHelper.getToken();
        open();
        // Three rows plus the loading footer make 3 + 1 = 4 adapter items.
        TestHost.waitFor(() -> tabList(0) != null && tabList(0).getAdapter().getCount() == 3 + 1); // and the loading footer
        ListView list = tabList(0);
        assertEquals("1 Reading v2 共2节", row(list, 0));
        assertEquals("2 Phonics 共3节", row(list, 1));
        assertEquals("3 Empty album 共0节", row(list, 2));
        // The token stored before open must differ afterwards, which shows that opening the main
        // screen refreshes it.
        assertNotEquals("the token is refreshed on open", oldToken, SharedPrefHelper.getToken());

        // The shown adapter is kept so the wait below can tell that the pull-down refresh has set
        // a new one, again with 3 + 1 items.
        Object shown = list.getAdapter();
        pullDown((PullToRefreshListView) list.getParent());
        TestHost.waitFor(() -> list.getAdapter() != shown && list.getAdapter().getCount() == 3 + 1);

        // Row 0 is a new course and opens CourseListActivity with the string courseId "201" and
        // its title. Row 1 is an album and passes the long id 1.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CourseListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("201", intent.getStringExtra("courseId"));
        assertEquals("Reading v2", intent.getStringExtra("title"));
        shadowOf(list).performItemClick(1);
        assertEquals(1, shadowOf(app).getNextStartedActivity().getLongExtra("id", 0));
    }

    @Test
    public void theCourseTabPagesEightAtATimeAndATapOpensTheCourse() throws Exception {
        open();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        TestHost.waitFor(() -> tabList(1) != null && tabList(1).getAdapter().getCount() >= 8);
        ListView list = tabList(1);
        // The first page holds eight courses, plus the footer, so nine items.
        assertEquals(8 + 1, list.getAdapter().getCount()); // and the loading footer
        // Offline, the pull-up ends at once and the next one asks for page 2 again.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline pull.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scrollToTheEnd(list);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        scrollToTheEnd(list);
        // The second page adds three courses, so 11 rows plus the footer make 12 items.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 11 + 1);
        // Position 9 is the tenth course.
        assertEquals("10 Course 10", row(list, 9));
        scrollToTheEnd(list);
        // A further pull finds no more courses, and the test expects the footer to be gone,
        // leaving 11 items.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 11);
        // Shown again, the tab reloads from page 1 rather than repeating the last page.
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // After the reload only the first page of eight shows again, plus the footer.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 8 + 1);

        shadowOf(list).performItemClick(0);
        TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), intent.getComponent().getClassName());
        Course course = (Course) intent.getSerializableExtra("course");
        assertEquals(101, course.id);
        // Course 101 opened from this tab carries all four of its pages.
        assertEquals(4, course.coursePages.length);
    }

    @Test
    public void logOutClearsTheLoginAndOpensLogin() throws Exception {
        open();
        ((TextView) activity.findViewById(R.id.tv_action)).performClick();
        assertEquals(LogInActivity.class.getName(), TestHost.nextStarted(app));
        assertFalse(SharedPrefHelper.getIfLogin());
        assertEquals("", SharedPrefHelper.getCookie());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        // The thread count is taken before open, so the check after destroy compares with the
        // starting count rather than with zero.
        long before = TestHost.requestThreads();
        open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two presses back to back fall within two seconds: the first only warns and the second
        // finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        // Gone, the screen and its tabs leave no request threads behind.
        controller.destroy();
        TestHost.waitFor(() -> TestHost.requestThreads() <= before);
    }
}
