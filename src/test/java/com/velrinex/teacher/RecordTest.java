/*
 * Tests the record view on the main screen. A take counts down, records, plays back, is replaced,
 * named and queued for upload, and the error icon shows while a take waits. A take with an empty
 * name is refused and can be discarded. The wake lock is not held once the screen stops. The error
 * icon follows takes changed while the screen was away. setUp resets the host, logs in, calls
 * recordingHost(app, 0) and builds MainActivity through a controller kept for the lifecycle steps.
 */
package com.velrinex.teacher;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrinex.teacher.activity.MainActivity;
import com.velrinex.teacher.db.RecordMedia;
import com.velrinex.teacher.db.helper.RecordMediaDaoHelper;
import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.widget.RecordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecordView view;

    @Before
    public void setUp() throws Exception {
        app = TestHost.reset();
        TestHost.logIn();
        TestHost.recordingHost(app, 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = activity.getmRecordView();
    }

    private int visibility(int id) {
        return view.findViewById(id).getVisibility();
    }

    private int playIcon() {
        // The resource id the play button's drawable was created from tells play_stop apart from
        // play_record.
        return shadowOf(((ImageView) view.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTakeCountsDownRecordsStopsAndWaitsForWiFiOnceNamed() throws Exception {
        view.findViewById(R.id.iv_record).performClick();
        // The countdown starts at "3", and the view already counts as recording during it.
        assertEquals("3", ((TextView) view.findViewById(R.id.tv_countdown_time)).getText().toString());
        assertTrue(activity.getmRecordView().isRecording());
        // Advances just past RECORD_COUNTDOWN_TIME, so the countdown label is gone.
        ShadowLooper.idleMainLooper(RecordView.RECORD_COUNTDOWN_TIME + 100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, visibility(R.id.tv_countdown_time));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Nothing was written to the take's file: the microphone counts as blocked.
        assertEquals(app.getString(R.string.toast_no_record_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(view.isRecording());
        assertFalse(view.wakeLock.isHeld());
        // The mediaRecorder field is left null after the failed take.
        assertNull("the recorder is released and let go", ReflectionHelpers.getField(view, "mediaRecorder"));

        // recordTake gives a take and returns its file, which brings up the play row.
        File take = TestHost.recordTake(view);
        assertEquals(View.VISIBLE, visibility(R.id.ly_play));
        view.findViewById(R.id.iv_play).performClick();
        // While the take plays the icon is play_stop. A second later it is back to play_record,
        // and the player has reached END.
        assertEquals(R.drawable.play_stop, playIcon());
        MediaPlayer player = ReflectionHelpers.getField(view, "mediaPlayer");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.drawable.play_record, playIcon());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // A second take replaces the first, and the first take's file is deleted.
        File again = TestHost.recordTake(view);
        assertFalse(take.exists());
        TestHost.uploadTake(view, "Take one");
        // Only the named take waits at state 0, and it carries the second take's file path.
        List<RecordMedia> waiting = RecordMediaDaoHelper.getInstance().getRecordMediaListByState(0);
        assertEquals(1, waiting.size());
        assertEquals("Take one", waiting.get(0).getName());
        assertEquals(again.getPath(), waiting.get(0).getPath());
        // The error icon shows while the take waits, and the view has stopped recording.
        TestHost.waitFor(() -> visibility(R.id.iv_error) == View.VISIBLE);
        assertFalse(view.isRecording());

        // After recordingHost(app, 1), the refresh tap uploads the take: its state becomes 2 and
        // the icon hides.
        TestHost.recordingHost(app, 1);
        view.findViewById(R.id.iv_refresh).performClick();
        TestHost.waitFor(() -> visibility(R.id.iv_error) == View.GONE);
        assertEquals(2, RecordMediaDaoHelper.getInstance().getAllRecordMediaList().get(0).getUploadState());
    }

    @Test
    public void tapsWithoutTheMicrophoneHoldNoWakeLockOnceTheScreenStops() {
        // With RECORD_AUDIO denied, two taps and then pause and stop must leave the wake lock
        // released.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        view.findViewById(R.id.iv_record).performClick();
        view.findViewById(R.id.iv_record).performClick();
        controller.pause().stop();
        assertFalse(view.wakeLock.isHeld());
    }

    /** The screen stops and shows again with the focus; meanwhile another screen changes the takes. */
    private void leaveAndShowAgain(Runnable meanwhile) {
        // Focus is lost before pause and stop, and given back after resume; meanwhile runs between
        // stop and restart, while the screen is away.
        controller.windowFocusChanged(false).pause().stop();
        meanwhile.run();
        controller.restart().start().resume().windowFocusChanged(true);
    }

    @Test
    public void theErrorIconFollowsTheTakesChangedWhileTheScreenWasAway() throws Exception {
        // The take is built straight into the database with id 1 and the logged-in user's id, and
        // its upload state is left unset. Inserted while away it shows the icon; set to 2 while
        // away it hides the icon.
        RecordMedia take = new RecordMedia();
        take.setId(1L);
        take.setUserId(SharedPrefHelper.getUserId());
        take.setName("Waiting");
        take.setPath("waiting.m4a");
        leaveAndShowAgain(() -> RecordMediaDaoHelper.getInstance().insert(take));
        TestHost.waitFor(() -> visibility(R.id.iv_error) == View.VISIBLE);
        leaveAndShowAgain(() -> {
            take.setUploadState(2);
            RecordMediaDaoHelper.getInstance().update(take);
        });
        TestHost.waitFor(() -> visibility(R.id.iv_error) == View.GONE);
    }

    @Test
    public void anEmptyNameIsRefusedAndDeleteDiscardsTheTake() throws Exception {
        File take = TestHost.recordTake(view);
        // An empty name gets toast_no_record_name, and the naming dialog stays open.
        TestHost.uploadTake(view, "");
        assertEquals(app.getString(R.string.toast_no_record_name), ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // bt_cancel deletes the take's file and saves no record of it.
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertFalse(take.exists());
        assertFalse(view.isRecording());
        assertTrue(RecordMediaDaoHelper.getInstance().getAllRecordMediaList().isEmpty());
    }
}
