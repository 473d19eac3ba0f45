/*
 * Splash screen that picks the next screen from a remote setting. onCreate starts a Parse query
 * for a GameScore record's "playerName". If a network is connected, a background thread waits four
 * seconds, closes this screen and then opens webViewMainActivity or appDownload according to that
 * name. Without a connection it shows an alert whose button closes the screen. The name is read
 * only once, when the wait ends, so a query that answers later has no effect.
 */
package com.example.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class mydialog extends Activity {
    private String playerName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
                "YOUR_PARSE_CLIENT_KEY");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("GameScore");
        // Runs alongside the four-second wait below; its result counts only if it arrives before
        // the wait ends.
        query.getInBackground("49ce1ds7TV", new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    playerName = object.getString("playerName");
                }
            }
        });

        setContentView(R.layout.dialog);

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the first test
        // catches that before the two status calls. The check runs once, so connecting later does
        // not start the timer.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {

            // After a short delay, open the screen selected by the fetched player name
            Thread t = new Thread() {

                @Override
                public void run() {
                    try {
                        // 4000 ms is the fixed splash delay and also the only time the query has
                        // to answer.
                        sleep(4000);
                        // Finishing before starting the next screen keeps this one out of the back
                        // stack, so Back on the next screen does not return here.
                        mydialog.this.finish();
                        // "web" is tested first, so a name containing both words opens
                        // webViewMainActivity. A name with neither, or no name because the query
                        // failed or has not answered yet, closes this screen and opens nothing.
                        if (playerName != null && playerName.contains("web")) {
                            Intent intent = new Intent(mydialog.this,
                                    webViewMainActivity.class);
                            mydialog.this.startActivity(intent);
                        } else if (playerName != null && playerName.contains("app")) {
                            Intent intent = new Intent(mydialog.this,
                                    appDownload.class);
                            mydialog.this.startActivity(intent);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };

            t.start();
        } else {
            showAlertDialog(this,
                    "\u062a\u0648\u0631 \u0643\u0627\u0634\u0649\u0644\u0649\u0633\u0649",
                    "\u064a\u0627\u0646\u0641\u06c7\u0646\u0649\u06ad\u0632\u062f\u0627 \u062a\u0648\u0631 \u0645\u0648\u06be\u0649\u062a\u0649 \u064a\u0648\u0642\u0643\u06d5\u0646",
                    false);
        }

    }

    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // The single button finishes the activity, so on the offline path a tap always ends this
        // screen.
        alertDialog.setButton("\u0686\u0649\u0643\u0649\u0646\u0649\u0634",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mydialog.this.finish();
                    }
                });
        alertDialog.show();
    }

}
