/*
 * Sets up a full-screen player for the video named in the intent, with its thumbnail as the cover.
 * It pauses the video when the screen leaves the foreground and releases the players when the
 * screen is destroyed.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.view.MyImageView;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.xutils.x;

/**
 * 全屏播放: one graffiti video ("video", its OSS name) with its thumbnail ("image") as the cover,
 * as the video card in GraffitiInfoActivity plays it.
 */
public class PlayActivity extends Activity {

    private StandardGSYVideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        videoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.play_videoplayer);
        String video = getIntent().getStringExtra("video");
        String image = getIntent().getStringExtra("image");
        MyImageView imageView = new MyImageView(this);
        imageView.setView(videoPlayer);
        // Both extras are OSS object names that OSShelp turns into addresses; the thumbnail loads
        // into a view that is handed to the player as its cover.
        x.image().bind(imageView, OSShelp.getImageUrlByImageName(image));
        videoPlayer.setThumbImageView(imageView);
        // The empty third argument is the title.
        videoPlayer.setUp(OSShelp.getVideoUrl(video), true, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A static call that releases every player, not only this screen's.
        GSYVideoPlayer.releaseAllVideos();
    }
}
