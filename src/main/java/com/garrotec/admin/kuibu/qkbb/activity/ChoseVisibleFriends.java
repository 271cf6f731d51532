/*
 * Lets the user pick which friends in a group can see them, and saves the hidden friends' ids to a
 * per-group file. initView binds the widgets. initData turns the intent's friend list into
 * VisibleFriend rows, restores each row's hidden state from the saved file, sorts the rows by
 * initial letter and feeds the adapter and the letter side bar. initEvent wires the controls: the
 * row, choose-all and search controls change the shared VisibleFriend objects and re-sort, and
 * confirm writes the ids whose isVisible is 0 back to the same file that initData reads.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.VisibleFriend;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.ChoseVisibleFriendsAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.sortlistview.CharacterParser;
import com.garrotec.admin.kuibu.qkbb.sortlistview.ClearEditText;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SideBar;

import io.rong.imlib.statistics.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.util.LogUtil;

public class ChoseVisibleFriends extends Activity {

    private ImageView mIv_back;
    private TextView mTv_confirm;
    private ListView mLv_friends;
    /**
     * Together with the fixed suffix "choselist" this names the saved-selection file, so each
     * group keeps its own selection.
     */
    private String groupid;
    /**
     * Comes from the "friendinfo" intent extra; initData calls size() on it, so the extra must be
     * present.
     */
    private ArrayList<friendFormap> friendinfo;
    private String pinyin;
    /**
     * One row per friend, in the order set by PinyinComparator; isVisible 1 means the friend may
     * see the user, and 0 means the friend is hidden and will be saved on confirm.
     */
    private ArrayList<VisibleFriend> mVisibleFriendInfo;
    private ChoseVisibleFriendsAdapter mAdapter;
    private ListView mGv_friends;
    private SideBar sideBar;
    private TextView dialog;
    private PinyinComparator mTeampinyinComparator;
    private CharacterParser characterParser;
    /**
     * Distinct sort letters shown on the side bar, with "#" last.
     */
    private String[] letters;
    private ClearEditText mClearEditText;
    /**
     * After initData this is the same list object as mVisibleFriendInfo, not a copy, so filtered
     * views hold the same VisibleFriend objects that confirm reads.
     */
    private ArrayList<VisibleFriend> SourceDateList;
    private CheckBox mCb_choseall;
    private ImageView mIcoImage;
    private List<String> choseList;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private TextView mTv_choseall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData uses sideBar, dialog and
        // mLv_friends.
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Saves only the hidden friends. For example, rows A(isVisible 1), B(0) and C(0) produce
        // ["idB","idC"], which initData later matches against each friend's id.
        mTv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mVisibleFriendInfo.size(); i++) {
                    if (mVisibleFriendInfo.get(i).getIsVisible() == 0) {
                        jsonArray.put(mVisibleFriendInfo.get(i).getUsetid());
                    }
                }
                SDCardHelper.saveStringToSDCardCustomDir(jsonArray.toString(),
                        groupid + "choselist");
                finish();
            }
        });

        // The label beside the checkbox branches on the checkbox's current state, sets every row's
        // isVisible, and then flips the checkbox.
        mTv_choseall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCb_choseall.isChecked()) {
                    for (int i = 0; i < mVisibleFriendInfo.size(); i++) {
                        mVisibleFriendInfo.get(i).setIsVisible(1);
                    }
                    Collections.sort(mVisibleFriendInfo, mTeampinyinComparator);
                    mAdapter.setData(mVisibleFriendInfo);
                    mAdapter.notifyDataSetChanged();
                    mCb_choseall.setChecked(false);
                } else {
                    for (int i = 0; i < mVisibleFriendInfo.size(); i++) {
                        mVisibleFriendInfo.get(i).setIsVisible(0);
                    }
                    Collections.sort(mVisibleFriendInfo, mTeampinyinComparator);
                    mAdapter.setData(mVisibleFriendInfo);
                    mAdapter.notifyDataSetChanged();
                    mCb_choseall.setChecked(true);
                }

            }
        });

        // Checked marks every friend visible (1) and unchecked marks every friend hidden (0); the
        // list is then re-sorted and redrawn.
        mCb_choseall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < mVisibleFriendInfo.size(); i++) {
                        mVisibleFriendInfo.get(i).setIsVisible(1);
                    }
                    Collections.sort(mVisibleFriendInfo, mTeampinyinComparator);
                    mAdapter.setData(mVisibleFriendInfo);
                    mAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < mVisibleFriendInfo.size(); i++) {
                        mVisibleFriendInfo.get(i).setIsVisible(0);
                    }
                    Collections.sort(mVisibleFriendInfo, mTeampinyinComparator);
                    mAdapter.setData(mVisibleFriendInfo);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });

        // position indexes the adapter's current data, which may be a filtered subset, so the
        // toggle changes the shared VisibleFriend object that confirm later reads.
        mLv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //如果当前为选中状态，则变为未选中
                ArrayList<VisibleFriend> data = mAdapter.getData();
                if (data.get(position).getIsVisible() == 0) {
                    data.get(position).setIsVisible(1);
                    // The comparator looks only at the sort letter, and Collections.sort is
                    // stable, so toggling a row does not move it within its letter group.
                    Collections.sort(data, mTeampinyinComparator);
                    mAdapter.setData(data);
                    mAdapter.notifyDataSetChanged();
                } else if (data.get(position).getIsVisible() == 1) {
                    data.get(position).setIsVisible(0);
                    Collections.sort(data, mTeampinyinComparator);
                    mAdapter.setData(data);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });

        // The search icon is hidden while text changes and shown again only once the box is empty.
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                LogUtil.e("beforeTextChanged");
                mIcoImage.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                LogUtil.e("onTextChanged");
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                mIcoImage.setVisibility(View.GONE);
                // Filtering is redone on every keystroke from the full SourceDateList, not from
                // the previous result.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.e("afterTextChanged");
                if (s.length() == 0)
                    mIcoImage.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        ArrayList<VisibleFriend> filterDateList = new ArrayList<VisibleFriend>();

        // An empty filter shows the whole source list, and the sort below then reorders that same
        // shared list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (VisibleFriend sortModel : SourceDateList) {
                String name = sortModel.getUseridnickname();
                // A row matches if its nickname contains the filter, ignoring case, or if its full
                // spelling from characterParser starts with it; for example, "zh" matches a
                // nickname whose spelling begins with ZH. Every nickname is assumed to be
                // non-null.
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) != -1
                        || characterParser.getSelling(name).toUpperCase()
                        .startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        if (filterDateList != null) {
            Collections.sort(filterDateList, mTeampinyinComparator);
            // The adapter receives the filtered list; the original list's order is changed only
            // when the filter is empty.
            mAdapter.updateListView(filterDateList);
        }

    }

    /**
     * Orders rows only by their sort letter: "@" goes before everything, "#" after everything, and
     * other letters compare as strings, so "A" against "#" returns -1 and "#" against "B" returns
     * 1.
     */
    class PinyinComparator implements Comparator<VisibleFriend> {

        @Override
        public int compare(VisibleFriend o1, VisibleFriend o2) {
            // 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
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


    private void initData() {
        Intent intent = getIntent();
        friendinfo = (ArrayList<friendFormap>) intent.getSerializableExtra("friendinfo");
        groupid = intent.getStringExtra("groupid");
        mVisibleFriendInfo = new ArrayList<>();
        sharedPreferences = getApplication().getSharedPreferences("setting", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mTeampinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();

        // A non-null result means a selection was saved earlier for this group; its contents are a
        // JSON array of hidden user ids.
        String frinedstr = SDCardHelper.loadFileFromSdCard(groupid + "choselist", getApplication());
        if (frinedstr != null) {
            LogUtil.e(frinedstr);
            try {
                JSONArray jsonArray = new JSONArray(frinedstr);
                LogUtil.e(friendinfo.size() + "");
                for (int i = 0; i < friendinfo.size(); i++) {
                    VisibleFriend vf = new VisibleFriend();
                    friendFormap f = friendinfo.get(i);
                    vf.setSteps(f.getSteps());
                    vf.setPhoto(f.getPhoto());
                    vf.setNickname(f.getNickname());
                    vf.setUsetid(f.getUsetid());
                    vf.setIspublish(f.getIspublish());
                    vf.setStarttime(f.getStarttime());
                    vf.setFinishtime(f.getFinishtime());
                    vf.setUseridnickname(f.getUseridnickname());
                    vf.setUseridphoto(f.getUseridphoto());
                    vf.setIsfriend(f.getIsfriend());
                    vf.setTotallike(f.getTotallike());
                    vf.setLike(f.getLike());
                    vf.setIsPhoto(f.isPhoto());
                    // The sort letter comes from the pinyin of the nickname's first character; a
                    // nickname that starts with 张 gives "ZHANG" and files under "Z".
                    pinyin = TextUtils.isEmpty(f.getUseridnickname()) ? "" : Pinyin.toPinyin(f.getUseridnickname().charAt(0));
                    String sortString;
                    try {
                        // An empty nickname leaves pinyin as "", so substring(0, 1) throws and the
                        // row falls back to "#".
                        sortString = pinyin.substring(0, 1).toUpperCase();
                    } catch (Exception e) {
                        sortString = "#";
                        e.printStackTrace();
                    }
                    // Anything that is not a single A–Z letter, such as a leading digit, is filed
                    // under "#".
                    if (sortString.matches("[A-Z]")) {
                        vf.setSortLetters(sortString.toUpperCase());
                    } else {
                        vf.setSortLetters("#");
                    }
                    boolean issame = false;
                    // The friend is hidden only if its id appears in the saved array; each friend
                    // is checked against the whole array.
                    if (jsonArray.length() != 0) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            if (f.getUsetid().equals(jsonArray.getString(j))) {
                                issame = true;
                            }
                        }
                    }
                    if (issame) {
                        vf.setIsVisible(0);
                    } else {
                        vf.setIsVisible(1);
                    }
                    mVisibleFriendInfo.add(vf);
                }

            } catch (JSONException e) {
                // A parse failure stops the loop, so only the friends added before the failure are
                // shown.
                e.printStackTrace();
            }
        } else {
            // No saved file exists, so every friend starts visible.
            LogUtil.e("空");
            for (int i = 0; i < friendinfo.size(); i++) {
                VisibleFriend vf = new VisibleFriend();
                friendFormap f = friendinfo.get(i);
                vf.setSteps(f.getSteps());
                vf.setPhoto(f.getPhoto());
                vf.setNickname(f.getNickname());
                vf.setUsetid(f.getUsetid());
                // This value is replaced below by the letter derived from the nickname.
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
                vf.setIsVisible(1);
                pinyin = TextUtils.isEmpty(f.getUseridnickname()) ? "" : Pinyin.toPinyin(f.getUseridnickname().charAt(0));
                String sortString;
                try {
                    sortString = pinyin.substring(0, 1).toUpperCase();
                } catch (Exception e) {
                    sortString = "#";
                    e.printStackTrace();
                }
                if (sortString.matches("[A-Z]")) {
                    vf.setSortLetters(sortString.toUpperCase());
                } else {
                    vf.setSortLetters("#");
                }
                mVisibleFriendInfo.add(vf);
            }
        }
        LogUtil.e(mVisibleFriendInfo.size() + "");
        mAdapter = new ChoseVisibleFriendsAdapter(getApplicationContext());
        // The rows must be sorted before letters is built, so the side bar and the adapter's
        // section positions follow the same order.
        Collections.sort(mVisibleFriendInfo, mTeampinyinComparator);
        letters = new String[mVisibleFriendInfo.size()];

        for (int i = 0; i < mVisibleFriendInfo.size(); i++) {
            letters[i] = mVisibleFriendInfo.get(i).getSortLetters();
        }

        // For example, [B, #, A, B] becomes [A, B, #].
        letters = removeRepeat(letters);
        for (int i = 0; i < letters.length; i++) {
        }

        sideBar.setLetters(letters);

        // The side bar shows the letter being touched in this overlay text view.
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (mAdapter != null) {
                    // -1 means no row starts with that letter, so the list keeps its current
                    // scroll position.
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mLv_friends.setSelection(position);
                    }
                }

            }
        });
        // From this point, filtering and confirm both work on one list of the same objects.
        SourceDateList = mVisibleFriendInfo;
        mAdapter.setData(mVisibleFriendInfo);
        mLv_friends.setAdapter(mAdapter);
    }

    private void initView() {
        // The layout must be set before any findViewById call, or each lookup returns null.
        setContentView(R.layout.activity_chosevisiblefriends);
        mIv_back = (ImageView) findViewById(R.id.iv_chosevisiblefriend_back);
        mCb_choseall = (CheckBox) findViewById(R.id.cb_choseall);
        mLv_friends = (ListView) findViewById(R.id.gv_chosefriend_content);
        mTv_confirm = (TextView) findViewById(R.id.tv_confirm);
        dialog = (TextView) findViewById(R.id.chosefriend_dialog);
        sideBar = (SideBar) findViewById(R.id.chosefriend_sidrbar);
        mClearEditText = (ClearEditText) findViewById(R.id.chosevisiblefriend_filter_edit);
        mIcoImage = (ImageView) findViewById(R.id.chosevisiblefriend_search_ico);
        mTv_choseall = (TextView) findViewById(R.id.tv_choseall);
    }

    // Sorted distinct letters, with "#" placed last if present
    private String[] removeRepeat(String[] letters) {
        boolean isHavenum = false;
        // A TreeSet removes duplicates and keeps natural order, but '#' would sort before the
        // letters, so it is held back by the isHavenum flag.
        TreeSet<String> treeSet = new TreeSet<String>();
        for (int i = 0; i < letters.length; i++) {
            if (letters[i].equals("#")) {
                isHavenum = true;
            } else {
                treeSet.add(letters[i]);
            }
        }
        int count = 0;
        String[] letter;
        if (isHavenum) {
            letter = new String[treeSet.size() + 1];
            Iterator<String> it = treeSet.iterator();
            while (it.hasNext()) {
                letter[count] = it.next();
                count++;
            }
            // After the loop, count equals treeSet.size(), which is the one spare slot reserved
            // for "#".
            letter[count] = "#";
        } else {
            letter = new String[treeSet.size()];
            Iterator<String> it = treeSet.iterator();
            while (it.hasNext()) {
                letter[count] = it.next();
                count++;
            }
        }

        return letter;
    }
}
