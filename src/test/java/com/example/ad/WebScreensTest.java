/*
 * Tests the two web screens against records on the local server. Each screen is expected to load
 * its record's url field and to use its adris field as the host suffix that decides which links
 * the WebView keeps. Foreign links are handed on, to VideoPlayerActivity from webViewMainActivity
 * and to an ACTION_VIEW intent from appDownload. Load errors, the progress dialog and the back key
 * are checked for both screens.
 */
package com.example.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    private static final String LEAVING = "https://video.example.net/clip.mp4";
    @SuppressWarnings("unchecked")
    private static final Class<? extends Activity>[] WEB_SCREENS =
            new Class[] {webViewMainActivity.class, appDownload.class};

    @Before
    public void putRecords() throws Exception {
        // Record 49ce1ds7TV feeds webViewMainActivity and pTq7hIhDC4 feeds appDownload. One suffix
        // has no leading dot and the other has one, which the link checks below rely on.
        Host.putGameScore("49ce1ds7TV", "\"url\":\"https://www.example.com/start\",\"adris\":\"example.com\"");
        Host.putGameScore("pTq7hIhDC4", "\"url\":\"https://www.example.org/\",\"adris\":\".example.org\"");
    }

    /** Starts the screen and waits until both of its GameScore queries have answered. */
    private static Activity open(Class<? extends Activity> screen) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        WebView webView = activity.findViewById(R.id.webView1);
        // The loaded page and the hostSuffix field come from separate query answers, so both are
        // awaited; the private field is read by reflection.
        Host.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null
                && ReflectionHelpers.getField(activity, "hostSuffix") != null);
        return activity;
    }

    private static boolean staysInPlace(Activity activity, String link) {
        WebView webView = activity.findViewById(R.id.webView1);
        // Calls the client's decision directly: false means the WebView keeps the link, and true
        // means the screen handled it elsewhere.
        return !shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
    }

    @Test
    public void webViewMainActivityLoadsItsRecordAndPlaysOtherLinks() throws Exception {
        Activity activity = open(webViewMainActivity.class);
        WebView webView = activity.findViewById(R.id.webView1);
        assertEquals("https://www.example.com/start", shadowOf(webView).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(staysInPlace(activity, "https://example.com/a"));
        // Host matching is expected to ignore case. It must also reject a host that merely ends
        // with the suffix's letters, so the match needs a dot boundary or the whole host.
        assertTrue(staysInPlace(activity, "https://M.Example.COM/b"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(staysInPlace(activity, "https://badexample.com/"));
        // Discards the intent from the previous link so the next read sees only the one that
        // LEAVING starts.
        shadowOf(activity).getNextStartedActivity();
        assertFalse(staysInPlace(activity, LEAVING));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(LEAVING, player.getStringExtra("video_url"));
    }

    @Test
    public void appDownloadLoadsItsRecordAndViewsOtherLinks() throws Exception {
        Activity activity = open(appDownload.class);
        WebView webView = activity.findViewById(R.id.webView1);
        assertEquals("https://www.example.org/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(staysInPlace(activity, "https://m.example.org/a"));
        // With a leading-dot suffix, the bare domain itself is expected to leave the screen.
        assertFalse(staysInPlace(activity, "https://example.org/"));
        shadowOf(activity).getNextStartedActivity();
        assertFalse(staysInPlace(activity, LEAVING));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(LEAVING, view.getDataString());
        // From here on, Robolectric refuses intents that no activity resolves. The last link's
        // start therefore fails, and the screen is still expected to report the link as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(staysInPlace(activity, "nosuchapp://open"));
    }

    @Test
    public void onlyHostLookupErrorsShowTheNoticeAndAFinishedPageClosesProgress() throws Exception {
        for (Class<? extends Activity> screen : WEB_SCREENS) {
            WebView webView = open(screen).findViewById(R.id.webView1);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", "https://a.b/");
            // A timeout must not replace the page; only a host lookup failure loads the HTML
            // notice.
            assertNull(shadowOf(webView).getLastLoadData());
            client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "dns", "https://a.b/");
            assertEquals("text/html; charset=utf-8", shadowOf(webView).getLastLoadData().mimeType);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            client.onPageFinished(webView, "https://a.b/");
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void backStepsThroughHistoryBeforeClosing() throws Exception {
        for (Class<? extends Activity> screen : WEB_SCREENS) {
            Activity activity = open(screen);
            WebView webView = activity.findViewById(R.id.webView1);
            // Two history entries make one step back possible. The first back press must call
            // goBack, and the second must close the screen instead of stepping back again.
            shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
            shadowOf(webView).pushEntryToHistory("https://www.example.com/next");
            pressBack(activity);
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
            assertFalse(activity.isFinishing());
            pressBack(activity);
            assertTrue(activity.isFinishing());
        }
    }

    private static void pressBack(Activity activity) {
        // A full press, down then up, is sent because the back action may be taken on either
        // event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
