/*
 * Adds the header as child 0 with a negative top margin equal to its height, so it sits above the
 * visible area; the wrapped content is child 1. onInterceptTouchEvent takes a downward drag only
 * while the content is at its top. onTouchEvent then moves the header's margin by half the drag
 * and sets the status. On release it either refreshes (margin animated to 0, listener called) or
 * hides the header. finishRefreshing stores the time under "updated_at" + id in shared
 * preferences, and updateHeaderView reads it back for the header's time line.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新: a header hidden above the view it wraps (its first child in the layout). Pulling the
 * content down from its top shows the header; releasing it past the header's height calls
 * onRefresh on the main thread, and the header stays until finishRefreshing.
 */
public class RefreshableView extends LinearLayout {
    /**
     * The status picks the header's text and spinner; REFRESHING turns off all touch handling
     * until finishRefreshing.
     */
    private static final int STATUS_PULL_TO_REFRESH = 0;
    private static final int STATUS_RELEASE_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_REFRESH_FINISHED = 3;

    public interface PullToRefreshListener {
        void onRefresh();
    }

    private PullToRefreshListener listener;
    private SharedPreferences preferences;
    private View header;
    private ProgressBar progressBar;
    private TextView description;
    private TextView updateAt;
    private LayoutParams headerLayoutParams;
    private int hideHeaderHeight;
    private int currentStatus = STATUS_REFRESH_FINISHED;
    //区分不同界面的上次更新时间
    private int id = -1;
    private float yDown;
    private int touchSlop;

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        preferences = context.getSharedPreferences("refreshable_view", Context.MODE_PRIVATE);
        header = LayoutInflater.from(context).inflate(R.layout.view_refreshable_header, this, false);
        progressBar = (ProgressBar) header.findViewById(R.id.refreshable_header_progress);
        description = (TextView) header.findViewById(R.id.refreshable_header_description);
        updateAt = (TextView) header.findViewById(R.id.refreshable_header_updated_at);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header layout must give a fixed height. A wrap or match constant is negative here,
        // and hideHeaderHeight would then not hide the header.
        headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, header.getLayoutParams().height);
        // For a 60 px header the margin starts at -60, just out of view.
        hideHeaderHeight = -headerLayoutParams.height;
        headerLayoutParams.topMargin = hideHeaderHeight;
        addView(header, 0, headerLayoutParams);
        updateHeaderView();
    }

    /**
     * @param id keeps the "last updated" time of this list apart from other lists'
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        this.listener = listener;
        this.id = id;
        // The time line is re-read under the new id.
        updateHeaderView();
    }

    public void finishRefreshing() {
        currentStatus = STATUS_REFRESH_FINISHED;
        // apply updates the in-memory preferences at once, so updateHeaderView on the next line
        // already sees the new time.
        preferences.edit().putLong("updated_at" + id, System.currentTimeMillis()).apply();
        updateHeaderView();
        animateTopMargin(hideHeaderHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (currentStatus == STATUS_REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y, so moving the header, which shifts this view's children, does not
                // skew the distance.
                yDown = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the touch slop, with the content at its top, is taken.
                // yDown is reset so the pull is measured from this point, without the slop.
                if (ev.getRawY() - yDown > touchSlop && isContentAtTop()) {
                    yDown = ev.getRawY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (currentStatus == STATUS_REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                yDown = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int distance = (int) (ev.getRawY() - yDown);
                // Half the drag moves the header; upward drags stop at hidden. For a 60 px header,
                // a 200 px drag gives -60 + 100 = 40, which is past 0, so release refreshes. A 100
                // px drag gives -10, which only pulls.
                setTopMargin(Math.max(hideHeaderHeight, hideHeaderHeight + distance / 2));
                currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
                updateHeaderView();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel counts as a release, so a cancelled gesture past the threshold still
                // refreshes.
                if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                    currentStatus = STATUS_REFRESHING;
                    updateHeaderView();
                    // A margin of 0 shows the whole header for as long as the refresh lasts.
                    animateTopMargin(0);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    currentStatus = STATUS_REFRESH_FINISHED;
                    animateTopMargin(hideHeaderHeight);
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    /**
     * True when the wrapped view cannot scroll further up, so a downward drag belongs to the header.
     */
    private boolean isContentAtTop() {
        // Child 1, since the header occupies index 0.
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        if (content == null || content.getVisibility() != VISIBLE) {
            return true;
        }
        if (content instanceof AbsListView) {
            AbsListView listView = (AbsListView) content;
            View first = listView.getChildAt(0);
            // An empty list counts as at the top; otherwise item 0 must be first and its top not
            // above the padding.
            return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
        }
        // Any other view is at the top when it cannot scroll up.
        return !content.canScrollVertically(-1);
    }

    private void setTopMargin(int topMargin) {
        headerLayoutParams.topMargin = topMargin;
        // Setting the params again applies the margin and requests a layout.
        header.setLayoutParams(headerLayoutParams);
    }

    private void animateTopMargin(int to) {
        // Starts from the current margin, so the header slides on from wherever the drag left it,
        // over 200 ms.
        ValueAnimator animator = ValueAnimator.ofInt(headerLayoutParams.topMargin, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTopMargin((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void updateHeaderView() {
        if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
            description.setText("释放立即刷新");
        } else if (currentStatus == STATUS_REFRESHING) {
            description.setText("正在刷新…");
        } else {
            description.setText("下拉可以刷新");
        }
        progressBar.setVisibility(currentStatus == STATUS_REFRESHING ? VISIBLE : GONE);
        // -1 means no time has been stored for this id.
        long lastUpdateTime = preferences.getLong("updated_at" + id, -1);
        if (lastUpdateTime == -1) {
            updateAt.setText("暂未更新过");
        } else {
            updateAt.setText("上次更新于" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(lastUpdateTime)));
        }
    }
}
