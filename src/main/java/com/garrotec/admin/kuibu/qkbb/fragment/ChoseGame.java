/*
 * Hosts one Recommend fragment per category as tabs, switched by the buttons of a RadioGroup, and
 * colours the checked button differently from the rest. The owner must call the setters for
 * namelist, tagList, categoryid, page and fragmentTabManager before the view is created. setTitle
 * labels and shows the first namelist.size() buttons, addFragment builds the tab fragments and
 * hands them to a new FragmentTabManager, and then the button at page-1 is checked. The back
 * button uses the injected fragmentTabManager, not the one built for the tabs.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.funcation.FragmentTabManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class ChoseGame extends Fragment {

    private View view;
    private RadioGroup linearLayout;
    private ImageButton backButton;
    /**
     * Injected manager used only by the back button.
     */
    private FragmentTabManager fragmentTabManager;
    private List<String> tagList;
    private List<String> namelist;
    private List<Recommend> list;
    private List<String> categoryid;
    private List<Fragment> fragmentList;
    /**
     * 1-based index of the tab to show first.
     */
    private int page;

    public List<String> getCategoryid() {
        return categoryid;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public FragmentTabManager getFragmentTabManager() {
        return fragmentTabManager;
    }

    public void setFragmentTabManager(FragmentTabManager fragmentTabManager) {
        this.fragmentTabManager = fragmentTabManager;
    }

    public void setCategoryid(List<String> categoryid) {
        this.categoryid = categoryid;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<Recommend> getList() {
        return list;
    }

    public void setList(List<Recommend> list) {
        this.list = list;
    }

    public List<String> getNamelist() {
        return namelist;
    }

    public void setNamelist(List<String> namelist) {
        this.namelist = namelist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chose_game,null);
        // All setup is inside this try. A null namelist, or a page that makes getChildAt return
        // null (page 0 asks for index -1), is logged, and the view is returned only partly set up.
        try {
            findView();
            setTitle();
            addFragment();

        // page is 1-based, so page 1 checks the first button. The colour is set by hand because
        // the listeners below are attached after this check and do not see it.
        RadioButton rb_checked = (RadioButton) linearLayout.getChildAt(page-1);
        rb_checked.setChecked(true);
        rb_checked.setTextColor(getResources().getColor(R.color.titlebarcolor));
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                final RadioButton rb = (RadioButton) linearLayout.getChildAt(i);
                rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rb.setTextColor(getResources().getColor(R.color.titlebarcolor));
                        } else {
                            rb.setTextColor(getResources().getColor(R.color.golden));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void addFragment() {

        fragmentList = new ArrayList<>();
        // The three lists must be index-aligned, and tagList and categoryid must be at least as
        // long as namelist. Each categoryid must parse as an integer because it is also used as
        // the position; "3" gives position 3.
        if (tagList != null && categoryid != null && namelist != null) {
            for (int i = 0; i < namelist.size(); i++) {
                Recommend recommend = new Recommend();
                recommend.setCategoryid(categoryid.get(i));
                recommend.setPostion(Integer.parseInt(categoryid.get(i)));
                recommend.setsTag(tagList.get(i));
                fragmentList.add(recommend);
            }
            FragmentManager fragmentManager = getFragmentManager();
            LogUtil.e(""+page);
            // A new manager drives the tabs and starts from page. It is separate from the injected
            // fragmentTabManager.
            new FragmentTabManager(fragmentList,linearLayout,fragmentManager,R.id.chose_game_framelayout,getActivity(),page).ManagerTab(false);
        }
    }

    private void findView() {
        backButton = (ImageButton) view.findViewById(R.id.chose_game_imagebutton);
        linearLayout = (RadioGroup) view.findViewById(R.id.chose_game_linearlayout);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentTabManager.replaceFragment();
            }
        });
    }

    private void setTitle() {

        for(int i=0;i<linearLayout.getChildCount();i++){
            // Buttons past namelist.size() are hidden. If there are more names than buttons, the
            // extra categories get fragments but no button.
            if(i<namelist.size()){
                LogUtil.e(""+i);
                TextView textView = (TextView) linearLayout.getChildAt(i);
                textView.setVisibility(View.VISIBLE);
                textView.setText(namelist.get(i));
            }else {
                ((TextView)linearLayout.getChildAt(i)).setVisibility(View.GONE);
            }
        }
    }

}
