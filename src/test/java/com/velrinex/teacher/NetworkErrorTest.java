/*
 * Tests how the app behaves without a network or with a session the host refuses. Offline, login
 * and both upload refresh buttons show network_unavailable and change nothing. With an expired
 * session cookie, the album tab ends on its no-data view. A take uploaded under that cookie ends
 * failed, stays in the local database at state 0 and never reaches the host. Connectivity is
 * switched through Robolectric's ConnectivityManager shadow, where a null active network means
 * offline.
 */
package com.velrinex.teacher;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrinex.teacher.activity.LogInActivity;
import com.velrinex.teacher.activity.MainActivity;
import com.velrinex.teacher.activity.UploadAudioListActivity;
import com.velrinex.teacher.db.helper.RecordMediaDaoHelper;
import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.widget.NoDataView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestHost.reset();
    }

    @Test
    public void withoutANetworkLoginSendsNothingAndSaysSo() {
        // A null active network makes the device offline for everything built after this point.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        activity.findViewById(R.id.tv_login).performClick();
        assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        // Offline, the login also stores nothing.
        assertFalse(SharedPrefHelper.getIfLogin());
    }

    @Test
    public void aSessionTheServerRefusesLeavesTheAlbumTabOnItsNoDataView() throws Exception {
        // The flag and an expired cookie are set directly, without TestHost.logIn, so the screen
        // starts as logged in while the host refuses the session.
        SharedPrefHelper.setIfLogin(true);
        SharedPrefHelper.setCookie("SESSION=expired");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View album = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        NoDataView noData = album.findViewById(R.id.ly_nodata);
        // The album tab fills in asynchronously, so the test waits for the no-data view before
        // reading its common_nodata text.
        TestHost.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.common_nodata), ((TextView) noData.findViewById(R.id.textview_nodata)).getText().toString());
    }

    @Test
    public void aTakeTheServerRefusesEndsFailedAndWaits() throws Exception {
        TestHost.logIn();
        SharedPrefHelper.setCookie("SESSION=expired");
        TestHost.recordingHost(app, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A take is recorded and then put through the upload path under the name "Refused".
        TestHost.recordTake(activity.getmRecordView());
        TestHost.uploadTake(activity.getmRecordView(), "Refused");
        TestHost.waitFor(() -> activity.getmRecordView().findViewById(R.id.iv_error).getVisibility() == View.VISIBLE);
        // The take remains at upload state 0, the same state RecordTest reads as waiting.
        assertEquals(0, RecordMediaDaoHelper.getInstance().getAllRecordMediaList().get(0).getUploadState());
        assertEquals(app.getString(R.string.toast_upload_record_fail), ShadowToast.getTextOfLatestToast());
        // The host's audios log never received a take named "Refused".
        assertFalse(TestHost.SERVER.sent("audios").toString().contains("Refused"));
    }

    @Test
    public void withoutANetworkNeitherRefreshButtonUploads() throws Exception {
        TestHost.logIn();
        TestHost.recordingHost(app, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.recordTake(activity.getmRecordView());
        // The device goes offline after the take is recorded but before it is named and uploaded.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestHost.uploadTake(activity.getmRecordView(), "Offline");
        activity.getmRecordView().findViewById(R.id.iv_refresh).performClick();
        assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assert see only the toast from the list screen.
        ShadowToast.reset();
        UploadAudioListActivity list = Robolectric.buildActivity(UploadAudioListActivity.class).setup().get();
        // The list screen loads its takes before it shows lv, so the refresh tap waits for it.
        TestHost.waitFor(() -> list.findViewById(R.id.lv).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.ry_refresh).performClick();
        assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        // Neither tap moved the take out of state 0.
        assertEquals(0, RecordMediaDaoHelper.getInstance().getAllRecordMediaList().get(0).getUploadState());
    }
}
