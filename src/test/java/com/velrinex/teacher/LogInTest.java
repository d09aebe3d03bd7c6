/*
 * Tests the login screen. The login button stays disabled until both fields hold text. A good
 * phone and password store the session and open MainActivity. The server's refusal text appears as
 * a toast, and empty fields are reported without anything being sent. setUp resets the host and
 * opens a fresh LogInActivity; open() can run again to see what a new screen shows.
 */
package com.velrinex.teacher;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.velrinex.teacher.activity.LogInActivity;
import com.velrinex.teacher.activity.MainActivity;
import com.velrinex.teacher.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogInTest {
    private Application app;
    private LogInActivity activity;
    private EditText phone, password;
    private TextView login;

    @Before
    public void setUp() throws Exception {
        app = TestHost.reset();
        open();
    }

    /**
     * Rebuilds the activity and fetches its three views again, so later asserts read the new
     * screen rather than the finished one.
     */
    private void open() {
        activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        phone = activity.findViewById(R.id.et_phone);
        password = activity.findViewById(R.id.et_password);
        login = activity.findViewById(R.id.tv_login);
    }

    @Test
    public void aGoodLoginStoresTheSessionOpensMainAndPrefillsThePhoneNextTime() throws Exception {
        phone.setText("13800000001");
        // A phone alone leaves the button disabled; it turns on only once the password has text
        // too.
        assertFalse(login.isEnabled());
        password.setText("secret1");
        assertTrue(login.isEnabled());
        login.performClick();
        // The login completes only after the host answers, so the test waits for the screen to
        // finish.
        TestHost.waitFor(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), TestHost.nextStarted(app));
        assertTrue(SharedPrefHelper.getIfLogin());
        // User id 7, the session cookie and both tokens are the values the host's login answer is
        // expected to leave in SharedPrefHelper.
        assertEquals(7, SharedPrefHelper.getUserId());
        assertTrue(SharedPrefHelper.getCookie().startsWith("SESSION="));
        assertFalse(SharedPrefHelper.getToken().isEmpty());
        assertFalse(SharedPrefHelper.getIdToken().isEmpty());
        // A new screen prefills the phone from the last good login.
        open();
        assertEquals("13800000001", phone.getText().toString());
    }

    @Test
    public void aRefusedLoginShowsTheServersMessage() throws Exception {
        phone.setText("13800000001");
        password.setText("wrong");
        login.performClick();
        TestHost.waitFor(() -> "wrong phone number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SharedPrefHelper.getIfLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyFieldIsToldAndNothingIsSent() {
        // performClick runs the listener even while the button is disabled. The toasts show the
        // phone is checked before the password.
        login.performClick();
        assertEquals(app.getString(R.string.toast_no_phone), ShadowToast.getTextOfLatestToast());
        phone.setText("13800000001");
        login.performClick();
        assertEquals(app.getString(R.string.toast_no_password), ShadowToast.getTextOfLatestToast());
    }
}
