/*
 * Lets each row of a ListView slide left to uncover a row of buttons. setAdapter wraps the given
 * adapter in MenuAdapter, which puts every row view into a MenuRow holding the content plus a menu
 * filled by the SwipeMenuCreator. dispatchTouchEvent records the down point, the row under it and
 * its starting offset. swipe() is called from both intercept and touch handling; it tells
 * horizontal from vertical movement and drags or snaps the row. mOpenRow and mTouchState are
 * shared by these paths and by the buttons' click handlers.
 */
package com.garrotec.admin.kuibu.qkbb.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * 可侧滑出菜单的ListView：向左滑动一行露出 SwipeMenuCreator 建的按钮，点按钮回调
 * OnMenuItemClickListener。一次只开一行；点在开着的菜单以外先把菜单收起。
 */
public class SwipeMenuListView extends ListView {

    /**
     * Gesture states: NONE until movement passes the touch slop, X once the row is dragged, Y once
     * the list scrolls, and CLOSING when the down only closed an open menu.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_X = 1;
    private static final int STATE_Y = 2;
    private static final int STATE_CLOSING = 3;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mTouchSlop;
    private float mDownX, mDownY;
    private int mTouchState = STATE_NONE;
    //手指下的一行
    private MenuRow mTouchRow;
    //菜单打开着的一行
    private MenuRow mOpenRow;
    /**
     * Row offset at ACTION_DOWN; drags add to it, so an open row can be dragged shut. Example:
     * menuWidth 300, open row, finger moves 100px right: dx = -100, offset 200.
     */
    private int mStartOffset;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mTouchState = STATE_NONE;
            // pointToPosition gives -1 over empty space, and getChildAt returns null for an
            // out-of-range index. A down below the last row, or on a view that is not a MenuRow,
            // therefore leaves mTouchRow null.
            View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
            // The open menu survives only a down on its own visible buttons, which start at
            // getRight() - offset. Example: right 1080, offset 300: a down at x 800 reaches a
            // button, while a down at x 500 or on another row closes the menu.
            if (mOpenRow != null && !(mOpenRow == mTouchRow && mDownX >= mOpenRow.getRight() - mOpenRow.offset)) {
                mOpenRow.smoothScrollTo(0);
                mOpenRow = null;
                mTouchState = STATE_CLOSING;
            }
            mStartOffset = mTouchRow == null ? 0 : mTouchRow.offset;
        }
        if (mTouchState == STATE_CLOSING) {
            //这一次触摸只用来收起菜单
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchState = STATE_NONE;
            }
            // Returning true without calling super keeps the list and its rows from seeing the
            // gesture, so the closing tap causes no row click or scroll.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Running swipe() here lets the list take the gesture from a child row once a horizontal
        // drag starts; later events then come to onTouchEvent.
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onTouchEvent(ev);
    }

    /*横向滑动时移动手指下的一行，返回true表示事件已处理*/
    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Rows without a menu (menuWidth 0) and gestures already judged vertical fall
                // through to normal list handling.
                if (mTouchRow == null || mTouchRow.menuWidth == 0 || mTouchState == STATE_Y) {
                    return false;
                }
                float dx = mDownX - ev.getX();
                if (mTouchState == STATE_NONE) {
                    // Vertical movement is tested first, so a diagonal move past the slop on both
                    // axes becomes a scroll.
                    if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                        mTouchState = STATE_Y;
                        return false;
                    }
                    if (Math.abs(dx) <= mTouchSlop) {
                        return false;
                    }
                    mTouchState = STATE_X;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        // Keeps enclosing scrolling containers from taking the gesture while the
                        // row is dragged.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    //取消列表自己的按下状态，不再当作点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // dx is positive when the finger moves left; setOffset clamps the sum to
                // 0..menuWidth.
                mTouchRow.setOffset((int) (mStartOffset + dx));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a horizontal drag is settled here; taps and scrolls finish through
                // ListView.
                if (mTouchState != STATE_X) {
                    return false;
                }
                mTouchState = STATE_NONE;
                // Snaps to the nearer end. Example with menuWidth 300: a release at 160 opens to
                // 300, and a release at 150 or less closes. Any other open row was already closed
                // on ACTION_DOWN, so at most one row stays open.
                if (mTouchRow.offset > mTouchRow.menuWidth / 2) {
                    mTouchRow.smoothScrollTo(mTouchRow.menuWidth);
                    mOpenRow = mTouchRow;
                } else {
                    mTouchRow.smoothScrollTo(0);
                    if (mOpenRow == mTouchRow) {
                        mOpenRow = null;
                    }
                }
                return true;
            default:
                return false;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /*一行：原来的内容，右边接着菜单*/
    private class MenuRow extends ViewGroup {

        /**
         * position is reset on every bind, so clicks report the current adapter position. offset
         * is how far content and menu are shifted left (0..menuWidth), and menuWidth is the sum of
         * the item widths.
         */
        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        int position;
        int offset;
        int menuWidth;
        ValueAnimator animator;

        MenuRow(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                TextView title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                title.setText(item.getTitle());
                title.setTextSize(item.getTitleSize());
                title.setTextColor(item.getTitleColor());
                if (item.getBackground() != null) {
                    title.setBackgroundDrawable(item.getBackground());
                }
                // A click closes this row and clears mOpenRow if it pointed here. It then reports
                // the bound position, this row's menu and the button's index in creation order.
                title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smoothScrollTo(0);
                        if (mOpenRow == MenuRow.this) {
                            mOpenRow = null;
                        }
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(position, MenuRow.this.menu, index);
                        }
                    }
                });
                menuView.addView(title, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(content);
            addView(menuView);
        }

        void setOffset(int newOffset) {
            // The menu is laid out just past the right edge, so shifting content and menu together
            // by offset uncovers exactly offset pixels of it.
            offset = Math.max(0, Math.min(menuWidth, newOffset));
            content.setTranslationX(-offset);
            menuView.setTranslationX(-offset);
        }

        void smoothScrollTo(int target) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(offset, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        /**
         * Jumps to closed without animation; MenuAdapter calls this on every bind, so a recycled
         * row never shows a stale open menu.
         */
        void reset() {
            if (animator != null) {
                animator.cancel();
            }
            setOffset(0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutParams lp = content.getLayoutParams();
            // A positive fixed height in the content's layout params is enforced; otherwise the
            // list's height spec is passed on as given.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
            content.measure(widthMeasureSpec, heightSpec);
            int height = content.getMeasuredHeight();
            // The menu gets exactly menuWidth by the content height, while the row reports only
            // the content width, so the menu starts off-screen.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(content.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            menuView.layout(width, 0, width + menuWidth, height);
        }
    }

    /*把每行包进 MenuRow，其余都交给原来的adapter*/
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            // Passes the row's old content as the convert view, so the wrapped adapter recycles as
            // usual.
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            // A new MenuRow is built when there is nothing to reuse or the adapter returned a
            // different view. The content is detached first because a view can have only one
            // parent, and addView would throw.
            if (row == null || row.content != content) {
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                SwipeMenu menu = new SwipeMenu();
                // Every new row gets its own SwipeMenu; without a creator it stays empty,
                // menuWidth is 0 and the row cannot be swiped.
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(content, menu);
            }
            // reset() below closes the row, so it must stop being the open row.
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            row.reset();
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
