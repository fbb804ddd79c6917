/*
 * Makes a VideoView the whole screen, attaches standard playback controls and starts playing the
 * extra's address at once. There is no layout file and no state kept across recreation.
 */
package ch.pelrivo.app.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import ch.pelrivo.app.interfaces.Commons;

/**
 * Plays the video at the URL given in VIDEO_URL_EXTRA_KEY.
 */
public class VideoPlayerActivity extends AppCompatActivity implements Commons {
    /**
     * Intent extra key whose value goes through Uri.parse.
     */
    public static final String VIDEO_URL_EXTRA_KEY = "VIDEO_URL_EXTRA_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(VIDEO_URL_EXTRA_KEY)));
        videoView.start();
    }
}
