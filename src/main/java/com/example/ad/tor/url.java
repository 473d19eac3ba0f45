/*
 * Constructing this class sets up Parse: it initializes the SDK, logs the launch intent as an app
 * open, enables automatic anonymous users and saves the device installation.
 */
package com.example.ad.tor;

import android.content.Context;
import android.content.Intent;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

public class url {
    Context ctx;
    Intent i;

    public url(Context context, Intent i) {

        //parse init
        Parse.initialize(context, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        ParseAnalytics.trackAppOpened(i);

        ParseUser.enableAutomaticUser();

        // Saving runs in the background, so the constructor returns before the installation
        // reaches the server.
        ParseInstallation.getCurrentInstallation().saveInBackground();

        new ParseACL();

    }
}
