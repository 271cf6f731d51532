/*
 * A ButterKnife binding for FirstPageViewPagerFragment. The constructor looks up the image view
 * and the video player by id in the inflated layout and assigns them to the fragment's fields,
 * failing if either view is absent or of the wrong type. unbind clears both fields and the stored
 * target.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.MyImageView;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class FirstPageViewPagerFragment_ViewBinding<T extends FirstPageViewPagerFragment>
        implements Unbinder {
    protected T target;

    @UiThread
    public FirstPageViewPagerFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.myimageview = Utils.findRequiredViewAsType(source, R.id.fragment_myimageview, "field 'myimageview'", MyImageView.class);
        target.video = Utils.findRequiredViewAsType(source, R.id.fragment_video, "field 'video'", StandardGSYVideoPlayer.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The target is nulled at the end of unbind, so a second call is caught here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.myimageview = null;
        target.video = null;

        this.target = null;
    }
}
