/*
 * A Robolectric check that launches the logo screen with the app's launcher intent, then advances
 * the main looper by a second. It then builds whichever activity was started next and prints that
 * screen's class name and the texts visible on it.
 */
package com.velrinex.teacher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velrinex.teacher.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would (README: mvn -q test -Dtest=AppStart
 * -Dschool.server=http://127.0.0.1:8765) and prints the screen it reaches. Left out of the plain
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LogoActivity.class, launcher).setup();
        // Runs the tasks the logo screen posted to the main looper within one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // This is null if nothing was started, and the next line then throws.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println(texts(screen.getWindow().getDecorView()));
    }

    /** The texts a person sees on a screen, one a line. */
    public static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        // Any visibility other than VISIBLE hides the whole subtree, so neither this view's text
        // nor its children's is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty EditText contributes its hint instead; empty texts and null hints add no
            // line.
            CharSequence text = textView.getText().length() == 0 && view instanceof EditText ? textView.getHint() : textView.getText();
            if (text != null && text.length() > 0) {
                builder.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            // Walks depth-first in child order, so texts appear in the order of the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
