/*
 * Robolectric tests of the upload list screen. Each test seeds RecordMedia records with take(),
 * opens UploadAudioListActivity with open(), then reads the rows of its SwipeMenuListView and the
 * waiting counter, and drives clicks or a swipe. setUp resets the test host and logs in, so take()
 * can stamp each record with the logged-in user id. open() waits until every item has a child
 * view, which lets row(i) and getChildAt(i) stand for list position i.
 */
package com.velrinex.teacher;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.velrinex.teacher.activity.UploadAudioListActivity;
import com.velrinex.teacher.db.RecordMedia;
import com.velrinex.teacher.db.helper.RecordMediaDaoHelper;
import com.velrinex.teacher.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadListTest {
    private Application app;
    private UploadAudioListActivity activity;
    private SwipeMenuListView list;

    @Before
    public void setUp() throws Exception {
        app = TestHost.reset();
        TestHost.logIn();
        TestHost.recordingHost(app, 1);
    }

    /** A course take as RecordView stores it. */
    private RecordMedia take(long id, String name, int state) throws Exception {
        // The take's file is 4096 zero bytes, so setSize stores 4096, which the first test later
        // expects as a finished upload's progress.
        File file = new File(app.getFilesDir(), id + ".m4a");
        Files.write(file.toPath(), new byte[4096]);
        RecordMedia media = new RecordMedia();
        media.setId(id);
        media.setUserId(SharedPrefHelper.getUserId());
        media.setName(name);
        media.setPath(file.getPath());
        media.setLength(1500);
        media.setSize(file.length());
        // As these tests use it, state 0 lists a take under the failed heading, 1 marks it
        // uploading and 2 lists it under the complete heading.
        media.setUploadState(state);
        // The timestamp equals the id; in the first test the 3000 take, Third, is listed above the
        // 2000 one.
        media.setTimeStamp(id);
        media.setCourseId(101L);
        media.setCoursePageId(1011L);
        RecordMediaDaoHelper.getInstance().insert(media);
        return media;
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(UploadAudioListActivity.class).setup().get();
        list = activity.findViewById(R.id.lv);
        // Once the child count equals the item count, every row is laid out, so a child index
        // equals its position and row() never gets null.
        TestHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getCount());
    }

    private View row(int position) {
        // Each list child is the SwipeMenuLayout wrapper; getContentView gives the row built by
        // the activity's adapter, where its TextViews live.
        return ((SwipeMenuLayout) list.getChildAt(position)).getContentView();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String waiting() {
        TextView count = activity.findViewById(R.id.tv_upload_num);
        // A hidden counter reads as empty, which lets the first test wait for it to disappear once
        // nothing is left to upload.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void failedAndDoneTakesShowInSectionsAndFailedOnesUploadAgain() throws Exception {
        take(3000, "Third", 0);
        take(2000, "Second", 0);
        take(1000, "First", 2);
        open();
        // Five items: failed heading, Third, Second, complete heading, First; the counter then
        // shows 2 for the two failed takes.
        assertEquals(5, list.getCount());
        assertEquals(app.getString(R.string.text_status_failed), text(row(0), R.id.tv_title));
        assertEquals("Third", text(row(1), R.id.tv_audio_title));
        assertEquals(app.getString(R.string.text_status_complete), text(row(3), R.id.tv_title));
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.tv_complte_status).getVisibility());
        TestHost.waitFor(() -> waiting().equals("2"));

        // Taken before the click, this is the adapter's own record for Third, which the upload
        // updates, so its progress can be checked afterwards.
        RecordMedia third = ((com.velrinex.teacher.bean.UploadAudioListItem) list.getItemAtPosition(1)).getRecordMedia();
        row(1).findViewById(R.id.iv_upload_again).performClick();
        TestHost.waitFor(() -> RecordMediaDaoHelper.getInstance().getCompleteRecordMediaList().size() == 2);
        assertEquals(4096, third.getProgress());
        TestHost.waitFor(() -> waiting().equals("1"));
        assertEquals("Third", TestHost.lastSent("audios").get("name").getAsString());

        // Refresh uploads the one failed take left, Second; afterwards four items remain, the
        // complete heading and three takes, and the counter hides.
        activity.findViewById(R.id.ry_refresh).performClick();
        TestHost.waitFor(() -> RecordMediaDaoHelper.getInstance().getCompleteRecordMediaList().size() == 3);
        TestHost.waitFor(() -> list.getCount() == 4 && waiting().isEmpty());
    }

    @Test
    public void anUploadingRowBindsTheUploadServiceOnce() throws Exception {
        take(1000, "Uploading", 1);
        open();
        int bound = shadowOf(app).getBoundServiceConnections().size();
        // Each call passes a null convertView, so the wrapping adapter builds a new row around a
        // fresh content view; the bound count must stay what open() left.
        list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(1, null, list);
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void aTakePlaysAndASwipedRowIsDeleted() throws Exception {
        RecordMedia second = take(2000, "Second", 2);
        take(1000, "First", 2);
        // Duration 500 ms and no preparation delay for the second take's file, so the shadow
        // player can prepare it when its play button is clicked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        open();
        row(1).findViewById(R.id.iv_play).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.play_stop_in_list, shadowOf(((ImageView) row(1).findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());

        View first = list.getChildAt(2);
        // The touch goes down at the vertical middle of child 2, the First take, so the list picks
        // that row to swipe.
        float y = first.getTop() + first.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 50, y, 0));
        // A 250 px drag left passes the touch slop and, clamped to the menu width, more than half
        // of it, so ACTION_UP leaves the row open; the wrapper's child 0 is the menu strip, and
        // its first button deletes the take.
        assertTrue(row(2).getTranslationX() < 0);
        ((ViewGroup) ((ViewGroup) list.getChildAt(2)).getChildAt(0)).getChildAt(0).performClick();
        TestHost.waitFor(() -> list.getCount() == 2);
        assertEquals(1, RecordMediaDaoHelper.getInstance().getCompleteRecordMediaList().size());
        assertEquals("Second", text(row(1), R.id.tv_audio_title));
    }
}
