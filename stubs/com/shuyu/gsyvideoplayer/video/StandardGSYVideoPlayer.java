// Stand-in for GSYVideoPlayer's standard player: a thumbnail, and a copy of the player over the whole window.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbImageView(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        thumbContainer.removeAllViews();
        thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts a player with this one's video and state over the activity's whole content; its
     * fullscreen button takes it away again. Returns null when the context has no activity.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) return null;
        final ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        final StandardGSYVideoPlayer full = new StandardGSYVideoPlayer(context);
        copyStateTo(full);
        full.getFullscreenButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                full.copyStateTo(StandardGSYVideoPlayer.this);
                content.removeView(full);
            }
        });
        content.addView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return full;
    }
}
