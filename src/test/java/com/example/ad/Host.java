/*
 * Helpers shared by the Robolectric tests. call sends REST requests to the local Parse Server with
 * the master key, and putGameScore builds on it to reset one GameScore record. idleUntil polls a
 * condition while draining the main looper, and splashTimerRunning is one such condition.
 */
package com.example.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: the running Parse Server of server/start.sh, reached through
 * its REST API with the master key, and the main looper, where the SDK's callbacks arrive.
 */
final class Host {
    private static final String SERVER = "http://localhost:1337/parse/";

    /** Replaces the GameScore record id with the given fields, a JSON object body without braces. */
    static void putGameScore(String id, String fields) throws Exception {
        // Deleting first makes the POST a clean create. When the record is absent, call reads the
        // server's error reply as a body instead of throwing, because codes of 400 and up are read
        // from the error stream.
        call("DELETE", "classes/GameScore/" + id, null);
        call("POST", "classes/GameScore", "{\"objectId\":\"" + id + "\"," + fields + "}");
    }

    static String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Master-Key", "local-master-key"); // as in server/config.json
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** Runs the main looper until done holds; 10 s at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round. Each round fails once 10000 ms have passed,
        // otherwise runs posted main-looper work, then sleeps 50 ms so background threads can
        // progress.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether the splash screen's timer thread, which opens the next screen, is still running. */
    static boolean splashTimerRunning() {
        // Matches any live thread whose class is nested in mydialog, such as an anonymous Thread
        // subclass.
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getEnclosingClass() == mydialog.class);
    }
}
