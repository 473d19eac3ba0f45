/*
 * Shows the video whose link arrives in the "video_url" intent extra, playing it at once in a
 * VideoView that is the activity's whole content view.
 */
package com.example.ad;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the link that webViewMainActivity hands over in the "video_url" extra, in a video view
 * that fills the screen.
 */
public class VideoPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        videoView.start();
    }
}
