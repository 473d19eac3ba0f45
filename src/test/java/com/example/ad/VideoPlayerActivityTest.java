/*
 * Starts VideoPlayerActivity with a link in "video_url" and checks that its video view received
 * that link and is playing.
 */
package com.example.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Test
    public void playsTheGivenLink() {
        String link = "https://media.example.net/clip.mp4";
        Intent intent = new Intent().putExtra("video_url", link);
        VideoPlayerActivity activity =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The activity sets the VideoView itself as its content view, so it is the first child of
        // the content frame.
        ViewGroup content = activity.findViewById(android.R.id.content);
        VideoView video = (VideoView) content.getChildAt(0);
        assertEquals(link, shadowOf(video).getVideoURIString());
        // Robolectric's VideoView shadow reports playing once start has been called.
        assertTrue(video.isPlaying());
    }
}
