/*
 * Plays the file named by the "path" extra in a VideoView with standard media controls. Playback
 * starts as soon as the screen is created and pauses whenever the screen leaves the foreground.
 */
package com.garrotec.admin.kuibu.qkbb.camera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garrotec.admin.kuibu.R;

/**
 * 视频预览: plays the video just recorded ("path", a local file) before it is published.
 */
public class MyVideoPlay extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_play);
        videoView = (VideoView) findViewById(R.id.my_video_play_videoview);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing resumes playback on return; the controller's play button restarts it.
        videoView.pause();
    }
}
