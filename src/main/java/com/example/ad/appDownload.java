/*
 * Shows a remotely chosen page in a full-screen WebView and keeps browsing inside it only for
 * hosts that fit a remotely chosen suffix. onCreate starts two background Parse queries for the
 * same GameScore record. One stores the "adris" field in hostSuffix, and the other reads "url"
 * into pageUrl and loads it. On each tapped link the WebViewClient checks hostSuffix and hands
 * non-matching links to whatever app answers an ACTION_VIEW intent. The progress dialog opened in
 * onCreate is closed by onPageFinished or by that hand-off.
 */
package com.example.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Locale;

import com.example.ad.tor.url;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class appDownload extends Activity {
    TextView textview;
    public ParseObject object;
    public WebView webView;
    public String pageUrl;
    private String hadris, hostSuffix;
    private ProgressDialog pd;
    final Activity activity = this;
    private ParseQuery<ParseObject> q;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constructed with this activity and its launching intent before anything else in
        // onCreate; the instance is not kept in a field.
        new url(this, this.getIntent());

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
                "YOUR_PARSE_CLIENT_KEY");

        // Fetch the host suffix that is allowed to load inside the WebView
        q = ParseQuery.getQuery("GameScore");
        // Until this callback sets hostSuffix, hostMatchesSuffix returns false for every host, so
        // any link tapped earlier is handed to another app.
        q.getInBackground("pTq7hIhDC4", new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    object.getInt("score");
                    object.getString("url");
                    hostSuffix = object.getString("adris");
                }
            }
        });
        setContentView(R.layout.web_view);
        this.webView = findViewById(R.id.webView1);
        // JavaScript is enabled so the remote page's scripts run inside the WebView.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.pd = new ProgressDialog(this);
        this.pd.setMessage("\u064a\u06c8\u0643\u0644\u0649\u0646\u0649\u06cb\u0627\u062a\u0649\u062f\u06c7...");
        // Shown before any page is requested; the first page's onPageFinished is what closes it.
        this.pd.show();
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Only a failed DNS lookup, for example with no network, replaces the page with
                // the built-in message; every other error code gets the default WebViewClient
                // handling.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    String summary = "<html><body style='background: white;'><center><p style='color: black;text-align:center;'>\u064a\u0627\u0646\u0641\u06c7\u0646\u0649\u06ad\u0649\u0632\u062f\u0627 \u062a\u0648\u0631 \u064a\u0648\u0642\u0643\u06d5\u0646\u060c\u062a\u0648\u0631\u063a\u0627 \u0626\u06c7\u0644\u0649\u063a\u0627\u0646\u062f\u0649\u0646 \u0643\u0649\u064a\u0649\u0646 \u0646\u0648\u0631\u0645\u0627\u0644 \u0626\u0649\u0634\u0644\u0649\u062a\u06d5\u0644\u06d5\u064a\u0633\u0649\u0632</p></center></body></html>";
                    // loadData renders the HTML string directly instead of fetching a URL, so the
                    // message appears even with no connection.
                    view.loadData(summary, "text/html; charset=utf-8", null);
                } else {
                    super.onReceivedError(view, errorCode, description,
                            failingUrl);
                }
            }

            // Hosts ending in the fetched suffix stay in the WebView; others open externally
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A tap starts a new navigation, so the dialog comes back until the next
                // onPageFinished or the hand-off below closes it.
                if (!pd.isShowing()) {
                    pd.show();
                }
                Boolean urlNeedHandle = true;
                // Links without a host, such as mailto: or tel: links, give null here and so never
                // stay in the WebView.
                String host = Uri.parse(url).getHost();

                if (hostMatchesSuffix(host, hostSuffix)) {
                    urlNeedHandle = false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles the link, so it stays unopened.
                    }
                    // No page loads for this link, so onPageFinished will not close the progress.
                    pd.dismiss();
                    urlNeedHandle = true;
                }
                // Returning false lets the WebView load the link itself; true tells it the link is
                // already dealt with and must not be loaded.
                return urlNeedHandle;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("\u064a\u06c8\u0643\u0644\u0649\u0646\u0649\u067e \u0628\u0648\u0644\u062f\u0649");
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });

        ParseQuery<ParseObject> query = ParseQuery.getQuery("GameScore");
        query.getInBackground("pTq7hIhDC4", new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // On failure nothing is loaded, so the WebView stays empty and the error is not
                // shown.
                if (e == null) {
                    object.getInt("score");
                    pageUrl = object.getString("url");
                    webView.loadUrl(pageUrl);
                }
            }
        });
    }

    /**
     * Accepts a host equal to the suffix or under it at a dot boundary, ignoring case. With suffix
     * "example.com", both "example.com" and "ads.example.com" match, but "badexample.com" does
     * not. A suffix with a leading dot, ".example.com", matches "ads.example.com" but not
     * "example.com" itself. Null or empty input gives false.
     */
    private static boolean hostMatchesSuffix(String host, String suffix) {
        if (host == null || suffix == null || suffix.length() == 0) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing independent of the device language, so letters such as
        // 'I' map the same way on every device.
        String h = host.toLowerCase(Locale.ROOT);
        String s = suffix.toLowerCase(Locale.ROOT);
        if (s.startsWith(".")) {
            return h.endsWith(s);
        }
        return h.equals(s) || h.endsWith("." + s);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first; only when there is no earlier page does
        // the default handling close the activity.
        if ((webView != null) && (keyCode == KeyEvent.KEYCODE_BACK)
                && (webView.canGoBack())) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
