/*
 * A tab host that builds three fragments (all graffiti, graffiti circle and found) and hands them
 * to FirstPageFragmentManager. Along with them it passes the radio group, three indicator lines,
 * this fragment's own fragment manager and the container id R.id.rong_content. It registers with
 * EventBus when its view is created and unregisters in onDestroy. While registered, it re-posts
 * each Refresh event as a LastRefresh carrying the same page and login flag. When this fragment is
 * hidden or shown, it hides or shows the found fragment's map view to match.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.eventbus.LastRefresh;
import com.garrotec.admin.kuibu.qkbb.eventbus.Refresh;
import com.garrotec.admin.kuibu.qkbb.funcation.FirstPageFragmentManager;
import com.garrotec.admin.kuibu.qkbb.view.DraggableFlagView;

import io.rong.imkit.fragment.ConversationListFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;

public class ConversationListStaticFragment extends Fragment implements DraggableFlagView.OnDraggableFlagViewListener {
    private FragmentTransaction mTransaction;
    private RadioGroup radioGroup;
    private ConversationListFragment fragment;
    private AllGraitiFragment allGraitiFragment;
    private Found_fragment found_fragment;

    private GraffitiCircleFragment gaffitiCircleFragment;
    private TextView tv_mymessage;
    private View v_mymessage;
    private MyMessageFragment messageFragment;
    private View mLine1;
    private View mLine2;
    private View mLine3;
    private ArrayList<View> mLines;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversationlis, container, false);

        // EventBus throws if the same subscriber registers twice, and onCreateView can run again
        // for this instance when its view is rebuilt, so registration is checked first;
        // unregistering happens only in onDestroy, so the subscription outlives any single view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mLine1 = view.findViewById(R.id.v_line1);
        mLine2 = view.findViewById(R.id.v_line2);
        mLine3 = view.findViewById(R.id.v_line3);
        // The three indicator lines are listed in the same order as the three tab fragments added
        // to fragmentList below.
        mLines = new ArrayList<>();
        mLines.add(mLine1);
        mLines.add(mLine2);
        mLines.add(mLine3);
        radioGroup = (RadioGroup) view.findViewById(R.id.conversation_radiogroup);

        initEvent();

        List<Fragment> fragmentList = new ArrayList<>();
        allGraitiFragment = new AllGraitiFragment();
        gaffitiCircleFragment = new GraffitiCircleFragment();
        found_fragment = new Found_fragment();
        MyApplication myApplications = (MyApplication) getActivity().getApplication();
        friendFormap formap = new friendFormap();
        formap.setUsetid(myApplications.getUser_token());
        formap.setUseridnickname(myApplications.getNickname());
        formap.setUseridphoto(myApplications.getImagename());
        fragmentList.add(allGraitiFragment);
        fragmentList.add(gaffitiCircleFragment);
        fragmentList.add(found_fragment);
        // The tab fragments are handed over with getFragmentManager, the manager this fragment
        // itself belongs to rather than its child manager, together with the container id
        // R.id.rong_content; the tabs are set up by ManagerTab only after all three fragments are
        // in the list.
        FirstPageFragmentManager firstPageFragmentManager = new FirstPageFragmentManager(fragmentList, radioGroup, getFragmentManager(), R.id.rong_content, getActivity(), 1, mLines);
        firstPageFragmentManager.ManagerTab();
        return view;
    }


    private void initEvent() {

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onFlagDismiss(DraggableFlagView view) {
    }

    /**
     * Runs on the main thread; each Refresh becomes a LastRefresh with the same page and login
     * flag and is posted again, so LastRefresh subscribers hear of it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(Refresh refresh) {
        EventBus.getDefault().post(new LastRefresh(refresh.getPage(), refresh.isLogin()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.e("" + hidden);
        // Hidden and shown here mean FragmentTransaction hide and show, not destruction of the
        // view; mapView is checked for null because Found_fragment may not have built its view
        // yet.
        if (found_fragment != null) {
            if (hidden) {
                if (found_fragment.mapView != null)
                    found_fragment.mapView.setVisibility(View.GONE);
            } else {
                if (found_fragment.mapView != null)
                    found_fragment.mapView.setVisibility(View.VISIBLE);
            }

        }
    }
}
