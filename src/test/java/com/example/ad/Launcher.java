/*
 * Walks the app's screens in order. Each activity is built through setup, and its showing alert
 * and first web page are printed. Once the splash timer has stopped, the intent the screen started
 * is used to build the next screen. The walk ends when a screen starts none.
 */
package com.example.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start under Robolectric, which stands in for the Android host: it starts the launcher
 * activity mydialog, runs the main looper, starts each screen that the app asks for and prints
 * what each one shows. Run it with `mvn -q test -Dtest=Launcher` once server/start.sh is up.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(mydialog.class).setup().get();
        while (screen != null) {
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            // Only the most recent alert is checked, and only while it is still showing.
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            if (alert != null && alert.isShowing()) {
                System.out.println("Dialog: " + shadowOf(alert).getTitle() + " / "
                        + shadowOf(alert).getMessage());
            }
            WebView webView = screen.findViewById(R.id.webView1);
            if (webView != null) {
                // Screens without webView1 skip this wait; the others wait until a page load has
                // been requested.
                Host.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
                System.out.println("Page: " + shadowOf(webView).getLastLoadedUrl());
            }
            Host.idleUntil(() -> !Host.splashTimerRunning());
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The started intent itself is passed on, so the next screen sees its extras.
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                    next).setup().get();
        }
    }
}
