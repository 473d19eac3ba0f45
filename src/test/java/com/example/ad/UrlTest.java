/*
 * Checks that constructing url with the application leaves a current ParseUser and saves the
 * installation on the local server, whose stored JSON must contain the installation id.
 */
package com.example.ad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.ad.tor.url;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlTest {
    @Test
    public void registersTheInstallationWithTheServer() throws Exception {
        new url(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_MAIN));
        assertNotNull(ParseUser.getCurrentUser());
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The object id is only set once the server has answered the save, so polling it waits for
        // the save.
        Host.idleUntil(() -> installation.getObjectId() != null);
        String stored = Host.call("GET", "installations/" + installation.getObjectId(), null);
        assertTrue(stored, stored.contains(installation.getInstallationId()));
    }
}
