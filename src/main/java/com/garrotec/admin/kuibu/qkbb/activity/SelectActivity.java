/*
 * Lets the user pick friends from a list passed in the intent and returns the picked ones to the
 * caller as a result. initView binds the views. initData turns each friendFormap into a
 * VisibleFriend whose selected flag comes from isCheck and whose sort letter is the first pinyin
 * letter of the nickname, then sorts the list, builds the side-bar index and sets the adapter.
 * initEvent wires taps that toggle selection, a text filter and the title-bar buttons.
 * SourceDateList and mVisibleFriendInfo are the same list object, so filtering and selection work
 * on shared VisibleFriend instances.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.VisibleFriend;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.ChoseVisibleFriendsAdapter;
import com.garrotec.admin.kuibu.qkbb.sortlistview.CharacterParser;
import com.garrotec.admin.kuibu.qkbb.sortlistview.ClearEditText;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SideBar;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import io.rong.imlib.statistics.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import org.xutils.common.util.LogUtil;

public class SelectActivity extends Activity {
    /**
     * Orders friends by sort letter, with "#" last; it is used after loading, after each toggle
     * and after filtering.
     */
    private PinyinComparator mTeampinyinComparator;
    private CharacterParser characterParser;
    private ClearEditText mClearEditText;
    private ImageView mIcoImage;
    private TextView dialog;
    private SideBar sideBar;
    private ListView mLv_data;
    private ChoseVisibleFriendsAdapter mAdapter;
    /**
     * Every friend built in initData; its isVisible flag (1 selected, 0 not) holds the selection
     * state.
     */
    private ArrayList<VisibleFriend> mVisibleFriendInfo;
    /**
     * Distinct sort letters shown by the side bar, in ascending order with "#" last.
     */
    private String[] letters;
    private String pinyin;
    private ArrayList<friendFormap> friendinfo;
    /**
     * Unfiltered source for filterData; it is set to the same list as mVisibleFriendInfo.
     */
    private ArrayList<VisibleFriend> SourceDateList;
    private ArrayList<VisibleFriend> selectFriendsInfo;
    private TitleBarView titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        // Views are bound before initData, which fills the title bar, side bar and list.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        titlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectActivity.this.finish();
            }
        });
        titlebar.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done collects every friend flagged 1 from the adapter's data if an adapter
                // exists, otherwise from the list made in initData. The list is returned under
                // "selectInfo" with RESULT_OK.
                selectFriendsInfo = new ArrayList<>();
                if(mAdapter != null)
                    mVisibleFriendInfo = mAdapter.getData();
                for(int i=0;i<mVisibleFriendInfo.size();i++){
                    if(mVisibleFriendInfo.get(i).getIsVisible() == 1){
                        selectFriendsInfo.add(mVisibleFriendInfo.get(i));
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("selectInfo",selectFriendsInfo);
                setResult(RESULT_OK,intent);
              finish();
            }
        });
        mLv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap flips isVisible between 0 and 1; any other value is left alone. After the
                // flip, the full list is re-sorted and handed back to the adapter.
                if(mAdapter.getData().get(position).getIsVisible() == 0) { // 没有选择的状态改为 选择状态
                    mAdapter.getData().get(position).setIsVisible(1);
                    Collections.sort(mVisibleFriendInfo, mTeampinyinComparator);
                    mAdapter.setData(mVisibleFriendInfo);
                    mAdapter.notifyDataSetChanged();
                } else if(mAdapter.getData().get(position).getIsVisible() == 1) { // 选择的状态改为 没有选择的状态
                    mAdapter.getData().get(position).setIsVisible(0);
                    Collections.sort(mVisibleFriendInfo, mTeampinyinComparator);
                    mAdapter.setData(mVisibleFriendInfo);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.e("beforeTextChanged");
                // The search icon is hidden while text changes and reappears only once the box is
                // empty.
                mIcoImage.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.e("onTextChanged");
                mIcoImage.setVisibility(View.GONE);
                // The list is filtered again on every change, so results follow each keystroke.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.e("afterTextChanged");
                if (s.length() == 0){
                    mIcoImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initData() {
        // When this extra is absent, no adapter is created and the screen stays empty.
        friendinfo = (ArrayList<friendFormap>) getIntent().getSerializableExtra("friendinfo");
        mVisibleFriendInfo = new ArrayList<VisibleFriend>();
        mTeampinyinComparator = new PinyinComparator();
        characterParser=CharacterParser.getInstance();
        titlebar.setLeftButton(R.mipmap.fanhui_04);
        titlebar.settextColor(getResources().getColor(R.color.white));
        titlebar.setCenterTexiView("选择好友");
        titlebar.setRightButton("完成");
        if(friendinfo != null) {
            for (int i = 0; i < friendinfo.size(); i++) {
                VisibleFriend vf = new VisibleFriend();
                friendFormap f = friendinfo.get(i);
                vf.setSteps(f.getSteps());
                vf.setPhoto(f.getPhoto());
                vf.setNickname(f.getNickname());
                vf.setUsetid(f.getUsetid());
                vf.setSortLetters(f.getSortLetters());
                vf.setIspublish(f.getIspublish());
                vf.setStarttime(f.getStarttime());
                vf.setFinishtime(f.getFinishtime());
                vf.setUseridnickname(f.getUseridnickname());
                vf.setUseridphoto(f.getUseridphoto());
                vf.setIsfriend(f.getIsfriend());
                vf.setTotallike(f.getTotallike());
                vf.setLike(f.getLike());
                vf.setIsPhoto(f.isPhoto());
                // The incoming isCheck flag becomes the 1/0 selection value used throughout.
                if(f.isCheck()){
                    vf.setIsVisible(1);
                }else{
                    vf.setIsVisible(0);
                }
                    // Only the first nickname character is converted. An empty nickname gives "",
                    // and substring(0, 1) on "" throws, so the catch below sets "#".
                    pinyin = TextUtils.isEmpty(f.getUseridnickname()) ? "" : Pinyin.toPinyin(f.getUseridnickname().charAt(0));
                String sortString = null;
                try {
                    sortString = pinyin.substring(0, 1).toUpperCase();
                } catch (Exception e) {
                    sortString = "#";
                    e.printStackTrace();
                }

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    vf.setSortLetters(sortString.toUpperCase());
                } else {
                    vf.setSortLetters("#");
                }
                mVisibleFriendInfo.add(vf);
            }
            mAdapter = new ChoseVisibleFriendsAdapter(getApplicationContext());
            mAdapter.setChosenFlag(1);
            // Sorting first keeps the rows grouped by letter for the section lookups the side bar
            // relies on.
            Collections.sort(mVisibleFriendInfo, mTeampinyinComparator);
            letters = new String[mVisibleFriendInfo.size()];
            for(int i=0;i<mVisibleFriendInfo.size();i++){
                letters[i] = mVisibleFriendInfo.get(i).getSortLetters();
            }
            // Dedupes and orders the per-row letters, e.g. ["B","#","A","B"] becomes
            // ["A","B","#"].
            letters = removeRepeat(letters);
            for (int ss = 0; ss < letters.length; ss++) {
            }
            sideBar.setLetters(letters);
            sideBar.setTextView(dialog);
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
               @Override
                public void onTouchingLetterChanged(String s) {
                    if (mAdapter != null) {
                        // Jumps to the first row of the touched letter; -1 means no row has it,
                        // and the list does not move.
                        int position = mAdapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            mLv_data.setSelection(position);
                        }
                    }
                }
            });
            // Aliasing, not copying: selection changes made through either name are seen by
            // filterData.
            SourceDateList = mVisibleFriendInfo;
            mAdapter.setData(mVisibleFriendInfo);
            mLv_data.setAdapter(mAdapter);
        }else{
            Log.e("SelectActivty","friendinfo is null");
        }
    }

    private void initView() {
        mLv_data =(ListView) findViewById(R.id.lv_select_content);
        dialog = (TextView) findViewById(R.id.select_dialog);
        sideBar = (SideBar) findViewById(R.id.select_sidrbar);
        mClearEditText = (ClearEditText)findViewById(R.id.select_filter_edit);
         mIcoImage = (ImageView)findViewById(R.id.select_search_ico);
        titlebar = (TitleBarView)findViewById(R.id.select_titlebar);
    }
    /**
     * A TreeSet both removes duplicates and sorts ascending. "#" is held back by the flag so it
     * can be appended after the sorted letters.
     */
    private String[] removeRepeat(String[] letters){
        boolean flag = false;
        // 将字符串数组放入集合中，
        TreeSet<String> treeSet = new TreeSet<String>();
        for (int i = 0; i < letters.length; i++) {
            if (letters[i].equals("#")) {
                flag = true;
            } else {
                treeSet.add(letters[i]);
            }
        }
        String[] letter;
        // 判断最后的数组中是否有"#"，有则放在最后面
        if (flag) {
            // One extra slot is kept for the trailing "#".
            letter = new String[treeSet.size() + 1];
            Iterator<String> it = treeSet.iterator();
            int count = 0;
            while (it.hasNext()) {
                letter[count] = it.next();
                count++;
            }
            letter[count] = "#";
        } else {
            letter = new String[treeSet.size()];
            Iterator<String> it = treeSet.iterator();
            int count = 0;
            while (it.hasNext()) {
                letter[count] = it.next();
                count++;
            }
        }
        return letter;
    }
    /***
     * 根据输入的内容进行过滤数据
     */
    private void filterData(String filterStr){
        // A friend matches when the nickname contains the text ignoring case, or when its spelling
        // from characterParser starts with it, e.g. "zh" matches a name whose spelling starts with
        // "ZH". Empty text restores the whole source list.
        ArrayList<VisibleFriend> filterDateList = new ArrayList<VisibleFriend>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (VisibleFriend visibleFriend : SourceDateList) {
                String name = visibleFriend.getUseridnickname();
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) != -1
                        || characterParser.getSelling(name).toUpperCase()
                        .startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(visibleFriend);
                }
            }
        }

        // 根据a-z进行排序
        if (filterDateList!=null) {
            Collections.sort(filterDateList, mTeampinyinComparator);
            mAdapter.updateListView(filterDateList);
        }
    }
    /**
     * Equal letters compare as 0. Because Collections.sort is stable, friends within one letter
     * keep their existing order.
     */
    class PinyinComparator implements Comparator<VisibleFriend> {

        @Override
        public int compare(VisibleFriend o1, VisibleFriend o2) {
            if (o1.getSortLetters().equals(o2.getSortLetters())) {
                return 0;
            } else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
                return -1;
            } else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
                return 1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }

    }
}
