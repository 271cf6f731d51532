// Stand-in for the GSYVideoPlayer video view: it keeps the URL, title and play state; no video is decoded.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GSYVideoPlayer extends FrameLayout {
    /**
     * This stub has only three states; the library also has preparing, buffering, completed and
     * error states.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 2;

    /** The player now playing or paused; releaseAllVideos stops it. */
    private static GSYVideoPlayer current;

    protected final FrameLayout thumbContainer;
    protected final TextView startButton;
    protected final TextView fullscreenButton;
    protected final TextView titleView;
    private String url;
    private boolean cacheWithPlay;
    private String title;
    private int state = STATE_NORMAL;
    private int playPosition = -1;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        startButton = button(context, "播放");
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fullscreenButton = button(context, "全屏");
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (state == STATE_PLAYING) {
                    onVideoPause();
                } else {
                    startPlay();
                }
            }
        });
    }

    private static TextView button(Context context, String word) {
        TextView button = new TextView(context);
        button.setText(word);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0xCC1E88E5);
        button.setPadding(24, 12, 24, 12);
        return button;
    }

    /** Sets the video to play; false when the URL is empty. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (url == null || url.length() == 0) return false;
        if (state != STATE_NORMAL) release();
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.title = title;
        titleView.setText(title);
        return true;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getCurrentState() {
        return state;
    }

    public View getStartButton() {
        return startButton;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    protected void startPlay() {
        if (url == null) return;
        if (current != null && current != this) current.release();
        current = this;
        // This goes straight to the playing state with no preparing or buffering step, unlike the
        // library, which first prepares the stream and reports those states.
        setState(STATE_PLAYING);
    }

    public void onVideoPause() {
        if (state == STATE_PLAYING) setState(STATE_PAUSE);
    }

    protected void release() {
        if (current == this) current = null;
        setState(STATE_NORMAL);
    }

    protected void setState(int state) {
        this.state = state;
        startButton.setText(state == STATE_PLAYING ? "暂停" : "播放");
        thumbContainer.setVisibility(state == STATE_NORMAL ? VISIBLE : INVISIBLE);
    }

    /** Stops whichever player is playing or paused. */
    public static void releaseAllVideos() {
        if (current != null) current.release();
    }

    protected void copyStateTo(GSYVideoPlayer other) {
        other.setUp(url, cacheWithPlay, title);
        other.playPosition = playPosition;
        if (state != STATE_NORMAL) {
            release();
            other.startPlay();
        }
    }
}
