/*
 * Runs as a plain Java program around a single JUnit test under Robolectric. main runs the class
 * through JUnitCore, prints each failure's trace and exits with 0 or 1. The test starts the
 * ClubServer stub and routes this JVM's traffic to it. It builds MainActivity, then keeps building
 * whichever activity the current one started until one starts nothing, and prints the visible
 * texts of the last one. The server is stopped in a finally block even when an activity throws.
 */
package com.zennolor.ponyclub.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.ponyclub.stubs.server.ClubServer;
import com.zennolor.ponyclub.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone would, with Robolectric as the host: the server replacement from
 * stubs/server on this machine, the app's unchanged https://api.v2.service.example calls pointed at it
 * through the JVM's standard proxy and trust settings, then MainActivity, following each screen it opens. Prints
 * the texts that the last screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // Set before JUnitCore runs, so Robolectric sees it when it loads the Android classes.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 1 when any test failed, so a calling script can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ClubServer server = ClubServer.start();
        server.proxyThisJvm();
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next;
            // Only the current activity's next started intent is taken; an activity that starts
            // none ends the chain.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                // The started intent is passed to the new activity, so its extras arrive.
                // asSubclass throws if the named class is not an Activity.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            // Runs pending main-looper work, such as posted callbacks, before the texts are read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Empty text falls back to the hint, which is printed with a "(hint) " prefix; a view
            // with neither prints nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println((textView.getText().length() > 0 ? "" : "(hint) ") + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
