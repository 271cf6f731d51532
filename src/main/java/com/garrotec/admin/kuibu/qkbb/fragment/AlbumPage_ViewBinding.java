/*
 * Connects an AlbumPage instance to its inflated layout: the constructor looks up nineteen views
 * in source by id and stores each in the matching target field. For thirteen of them it also
 * installs a click listener and keeps the view in a field of its own. unbind undoes both steps,
 * clearing the target's view fields and every listener, and then drops target, so a binding can be
 * released only once. source must already hold every id looked up, and construction is marked for
 * the main thread.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.MyImageView;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import me.chensir.expandabletextview.ExpandableTextView;

/**
 * Binds AlbumPage's views by id. The twelve views of its @OnClick(int...) call onClick(View), the
 * send button calls onClick().
 */
public class AlbumPage_ViewBinding<T extends AlbumPage> implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as already cleared.
     */
    protected T target;
    /**
     * Each of these View fields keeps a clickable view so unbind can remove its listener after the
     * matching target field has been nulled.
     */
    private View yuyinPlayView;
    private View pinglunView;
    private View shareView;
    private View daohangView;
    private View editlinearlayoutView;
    private View sendbuttonView;
    private View zanpicView;
    private View timetextView;
    private View myimageView;
    private View deleteView;
    private View praiseLinearlayoutView;
    private View replyLinearlayoutView;
    private View replyNumtextView;

    @UiThread
    public AlbumPage_ViewBinding(final T target, View source) {
        this.target = target;

        // Reused for every clickable view: found once as a plain View, cast into the target field,
        // stored in this class, then given a listener.
        View view;
        // findRequiredViewAsType throws an exception naming 'video' if source lacks the id or the
        // view has another class; the quoted text is used only in that message.
        target.video = Utils.findRequiredViewAsType(source, R.id.album_page_video, "field 'video'", StandardGSYVideoPlayer.class);
        view = Utils.findRequiredView(source, R.id.album_page_yuyin, "field 'yuyinPlay' and method 'onClick'");
        // castView checks the class after the lookup, so a view that exists but has the wrong type
        // fails here rather than at first use.
        target.yuyinPlay = Utils.castView(view, R.id.album_page_yuyin, "field 'yuyinPlay'", LinearLayout.class);
        yuyinPlayView = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous debounced
        // click has been released on the main thread, so a quick double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // p0 is the clicked view, which lets AlbumPage.onClick(View) tell the twelve views
                // apart.
                target.onClick(p0);
            }
        });
        // content, yunyintimelength, edittext, listview and nestedscrollview are only looked up,
        // with no listener, so no field of this class keeps them.
        target.content = Utils.findRequiredViewAsType(source, R.id.album_page_content, "field 'content'", ExpandableTextView.class);
        view = Utils.findRequiredView(source, R.id.album_page_pinglun, "field 'pinglun' and method 'onClick'");
        target.pinglun = Utils.castView(view, R.id.album_page_pinglun, "field 'pinglun'", ImageView.class);
        pinglunView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.album_page_share, "field 'share' and method 'onClick'");
        target.share = Utils.castView(view, R.id.album_page_share, "field 'share'", ImageView.class);
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Same four steps as yuyinPlay: find, cast into target, keep, attach a listener that
        // passes the view on.
        view = Utils.findRequiredView(source, R.id.album_page_daohang, "field 'daohang' and method 'onClick'");
        target.daohang = Utils.castView(view, R.id.album_page_daohang, "field 'daohang'", LinearLayout.class);
        daohangView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.yunyintimelength = Utils.findRequiredViewAsType(source, R.id.album_page_timelength, "field 'yunyintimelength'", TextView.class);
        view = Utils.findRequiredView(source, R.id.album_page_editlinearlayout, "field 'editlinearlayout' and method 'onClick'");
        target.editlinearlayout = Utils.castView(view, R.id.album_page_editlinearlayout, "field 'editlinearlayout'", LinearLayout.class);
        editlinearlayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.edittext = Utils.findRequiredViewAsType(source, R.id.album_page_edittext, "field 'edittext'", EditText.class);
        view = Utils.findRequiredView(source, R.id.album_page_edit_sendbutton, "field 'sendbutton' and method 'onClick'");
        target.sendbutton = Utils.castView(view, R.id.album_page_edit_sendbutton, "field 'sendbutton'", Button.class);
        sendbuttonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The send button is the only one routed to the no-argument onClick, so that
                // method does not learn which view was pressed.
                target.onClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.album_page_zanpic, "field 'zanpic' and method 'onClick'");
        target.zanpic = Utils.castView(view, R.id.album_page_zanpic, "field 'zanpic'", ImageView.class);
        zanpicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.album_page_timetext, "field 'timetext' and method 'onClick'");
        target.timetext = Utils.castView(view, R.id.album_page_timetext, "field 'timetext'", TextView.class);
        timetextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.album_page_myimage, "field 'myimage' and method 'onClick'");
        target.myimage = Utils.castView(view, R.id.album_page_myimage, "field 'myimage'", MyImageView.class);
        myimageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // delete follows the same pattern; its click also reaches onClick(View) with the view as
        // argument.
        view = Utils.findRequiredView(source, R.id.album_page_delete, "field 'delete' and method 'onClick'");
        target.delete = Utils.castView(view, R.id.album_page_delete, "field 'delete'", TextView.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.listview = Utils.findRequiredViewAsType(source, R.id.album_page_listview, "field 'listview'", ListView.class);
        view = Utils.findRequiredView(source, R.id.album_page_praise_Linearlayout, "field 'praiseLinearlayout' and method 'onClick'");
        target.praiseLinearlayout = Utils.castView(view, R.id.album_page_praise_Linearlayout, "field 'praiseLinearlayout'", LinearLayout.class);
        praiseLinearlayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.album_reply_Linearlayout, "field 'replyLinearlayout' and method 'onClick'");
        target.replyLinearlayout = Utils.castView(view, R.id.album_reply_Linearlayout, "field 'replyLinearlayout'", LinearLayout.class);
        replyLinearlayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // replyNumtext is the last clickable view; the thirteen kept views match the thirteen
        // listeners removed in unbind.
        view = Utils.findRequiredView(source, R.id.album_page_allreply_numtext, "field 'replyNumtext' and method 'onClick'");
        target.replyNumtext = Utils.castView(view, R.id.album_page_allreply_numtext, "field 'replyNumtext'", TextView.class);
        replyNumtextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Last lookup; once it returns, every one of the nineteen target fields is set.
        target.nestedscrollview = Utils.findRequiredViewAsType(source, R.id.album_page_nestedscrollview, "field 'nestedscrollview'", NestedScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target's fields leaves the fragment holding no views of the layout being
        // torn down.
        target.video = null;
        target.yuyinPlay = null;
        target.content = null;
        target.pinglun = null;
        target.share = null;
        target.daohang = null;
        target.yunyintimelength = null;
        target.editlinearlayout = null;
        target.edittext = null;
        target.sendbutton = null;
        target.zanpic = null;
        target.timetext = null;
        target.myimage = null;
        target.delete = null;
        target.listview = null;
        target.praiseLinearlayout = null;
        target.replyLinearlayout = null;
        target.replyNumtext = null;
        target.nestedscrollview = null;

        // Each listener is an anonymous class that captured the final target, so removing it stops
        // a view that outlives unbind from keeping the fragment reachable.
        yuyinPlayView.setOnClickListener(null);
        yuyinPlayView = null;
        pinglunView.setOnClickListener(null);
        pinglunView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        daohangView.setOnClickListener(null);
        daohangView = null;
        editlinearlayoutView.setOnClickListener(null);
        editlinearlayoutView = null;
        sendbuttonView.setOnClickListener(null);
        sendbuttonView = null;
        zanpicView.setOnClickListener(null);
        zanpicView = null;
        timetextView.setOnClickListener(null);
        timetextView = null;
        myimageView.setOnClickListener(null);
        myimageView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        praiseLinearlayoutView.setOnClickListener(null);
        praiseLinearlayoutView = null;
        replyLinearlayoutView.setOnClickListener(null);
        replyLinearlayoutView = null;
        replyNumtextView.setOnClickListener(null);
        replyNumtextView = null;

        // Cleared last, so the null check at the top passes only on the first call.
        this.target = null;
    }
}
