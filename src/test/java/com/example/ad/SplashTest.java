/*
 * Tests which screen the splash activity opens. Each run rewrites the playerName of record
 * 49ce1ds7TV on the server, or deletes the record. It then waits for the splash timer thread to
 * end, collecting anything the thread throws, and checks the started intent. A separate test cuts
 * connectivity and checks the alert path instead.
 */
package com.example.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private static Intent screenOpenedFor(String playerName) throws Exception {
        Host.putGameScore("49ce1ds7TV", "\"playerName\":\"" + playerName + "\"");
        return screenOpened();
    }

    /** Runs the splash screen to its end; its timer thread must not crash. */
    private static Intent screenOpened() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The timer runs on its own thread, so its exceptions reach the default handler and not
        // the test; collecting them lets the test fail on them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        mydialog splash = Robolectric.buildActivity(mydialog.class).setup().get();
        try {
            Host.idleUntil(() -> !Host.splashTimerRunning());
        } finally {
            // Restored in finally so that a timeout does not leave the collector installed for
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list makes a failure print the collected throwables.
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void playerNamePicksTheNextScreen() throws Exception {
        // Expected mapping: "web and app" opens webViewMainActivity, "my app" opens appDownload,
        // and any other name or a missing record opens nothing.
        assertEquals(webViewMainActivity.class.getName(),
                screenOpenedFor("web and app").getComponent().getClassName());
        assertEquals(appDownload.class.getName(),
                screenOpenedFor("my app").getComponent().getClassName());
        assertNull(screenOpenedFor("nothing"));
        Host.call("DELETE", "classes/GameScore/49ce1ds7TV", null);
        assertNull(screenOpened());
    }

    @Test
    public void offlineShowsAlertWhoseButtonClosesTheScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash screen is expected to show its alert instead of
        // moving on.
        shadowOf(cm).setActiveNetworkInfo(null);
        mydialog splash = Robolectric.buildActivity(mydialog.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertFalse(shadowOf(alert).getTitle().toString().isEmpty());
        assertFalse(shadowOf(alert).getMessage().toString().isEmpty());
        assertFalse(splash.isFinishing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button callback through a main-looper message, so the looper
        // must be idled before checking the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
