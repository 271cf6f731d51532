/*
 * Fetches the user's friend list from the server, shows it as an alphabetically indexed list with
 * a letter side bar, lets the user filter it by typing, and opens a private RongIM chat for the
 * tapped friend. onCreate builds a main-thread Handler, then runs initData, onEvent and
 * filledData. filledData fetches on a worker thread and JsonFriend parses the reply into
 * mSortList. A what==1 message then returns control to the Handler, which sorts the list, picks
 * the list or the empty view, and builds or refreshes the adapter and side-bar letters. mSortList
 * and SourceDateList are shared between the worker thread, the Handler and the search field's
 * watcher.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.promeg.pinyinhelper.Pinyin;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.sortlistview.CharacterParser;
import com.garrotec.admin.kuibu.qkbb.sortlistview.ClearEditText;
import com.garrotec.admin.kuibu.qkbb.sortlistview.PinyinComparator;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SideBar;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SortAdapter;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SortModel;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 选择好友进入聊天activity
 */

public class FindFriendToChat extends AppCompatActivity {

    /**
     * ButterKnife fills these in onCreate; they cannot be private because the generated binding
     * class assigns them directly.
     */
    @BindView(R.id.activity_find_friend_to_chat_titlebar)
    TitleBarView titlebar;
    @BindView(R.id.activity_find_friend_to_chat_search_ico)
    ImageView searchIco;
    @BindView(R.id.activity_find_friend_to_chat_edit)
    ClearEditText edit;
    @BindView(R.id.activity_find_friend_to_chat_addfriend)
    ImageView addfriend;
    @BindView(R.id.activity_find_friend_to_chat_lvcountry)
    ListView listview;
    @BindView(R.id.activity_find_friend_to_chat_addbutton)
    Button addbutton;
    @BindView(R.id.activity_find_friend_to_chat_nofriend)
    LinearLayout nofriend;
    @BindView(R.id.activity_find_friend_to_chat_dialog)
    TextView dialog;
    @BindView(R.id.activity_find_friend_to_chat_sidrbar)
    SideBar sidrbar;
    @BindView(R.id.activity_find_friend_to_chat)
    LinearLayout activityFindFriendToChat;
    private CharacterParser characterParser;
    private SortAdapter adapter;
    private PinyinComparator pinyinComparator;
    /**
     * The list that search filters against; the Handler points it at the same object as mSortList,
     * so the two change together until mSortList is replaced.
     */
    private ArrayList<SortModel> SourceDateList;
    private Handler handler;
    /**
     * pinyin is written by JsonFriend on the worker thread, name by filterData on the UI thread;
     * both are scratch values.
     */
    private String pinyin, name;
    /**
     * Distinct sort letters for the side bar, A to Z ascending with "#" last when present.
     */
    private String[] letters;
    private MyApplication myApplication;
    /**
     * Appended to by JsonFriend on the worker thread, replaced by a filtered copy in filterData,
     * and reset to an empty list when the search field is cleared.
     */
    private ArrayList<SortModel> mSortList;
    /**
     * Taken from the application in initData and reread from a stored file whenever the search
     * field is emptied; sent with each friend-list request.
     */
    private String user_token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friend_to_chat);
        ButterKnife.bind(this);

        // Keeps the soft keyboard closed for the search field when the screen opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        // Created on the main thread so handleMessage runs where views may be touched; filledData
        // sends what==1 after every fetch, whether it succeeded or not.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // A failed fetch or an empty FriendData array leaves mSortList unset, so an
                    // empty list is made here and the empty-state branch below is taken.
                    if (mSortList == null) {
                        mSortList = new ArrayList<SortModel>();
                    }
                    SourceDateList = mSortList;
                    if (mSortList.size() == 0) {
                        nofriend.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                        searchIco.setVisibility(View.VISIBLE);
                    } else {
                        nofriend.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                        edit.setVisibility(View.VISIBLE);
                        searchIco.setVisibility(View.VISIBLE);
                    }
                    // Sorts in place; since SourceDateList and mSortList are the same object here,
                    // both end up sorted.
                    Collections.sort(SourceDateList, pinyinComparator);

                    // Only the first delivery creates the adapter and wires the side bar; later
                    // deliveries, after the search field is cleared, just swap the data and
                    // letters.
                    if (adapter == null) {
                        adapter = new SortAdapter(FindFriendToChat.this, SourceDateList);
                        letters = new String[SourceDateList.size()];
                        for (int i = 0; i < SourceDateList.size(); i++) {
                            letters[i] = SourceDateList.get(i).getSortLetters();
                        }

                        // For example {"B","A","#","B"} becomes {"A","B","#"}.
                        letters = removeRepeat(letters);

                        for (int i = 0; i < letters.length; i++) {

                        }
                        sidrbar.setLetters(letters);
                        sidrbar.setTextView(dialog);
                        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                            @Override
                            public void onTouchingLetterChanged(String s) {
                                // 该字母首次出现的位置
                                if (adapter != null) {
                                    // The touched letter's first char picks the section; -1 means
                                    // no row has it, so the list stays where it is.
                                    int position = adapter.getPositionForSection(s.charAt(0));
                                    if (position != -1) {
                                        listview.setSelection(position);
                                    }
                                }
                            }
                        });

                        listview.setAdapter(adapter);
                    } else {
                        // Refresh path: the adapter gets the new list and the side bar gets its
                        // letters recomputed from mSortList.
                        adapter.updateListView(SourceDateList);
                        try {
                            letters = new String[mSortList.size()];
                            for (int i = 0; i < mSortList.size(); i++) {
                                letters[i] = mSortList.get(i).getSortLetters();
                            }
                        } catch (Exception e) {
                        }
                        letters = removeRepeat(letters);
                        sidrbar.setLetters(letters);
                    }

                }
            }
        };

        // initData must come before filledData because the request needs user_token, and before
        // any Handler delivery because sorting needs pinyinComparator.
        initData();
        onEvent();
        filledData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        myApplication = (MyApplication) getApplication();
        user_token = myApplication.getUser_token();
    }


    /**
     * 初始化事件
     */
    private void onEvent() {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtil.e("onTextChanged");
                searchIco.setVisibility(View.GONE);
                // filterData does nothing until the first fetch has built the adapter, so typing
                // early has no effect.
                filterData(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtil.e("beforeTextChanged");
                searchIco.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.e("afterTextChanged");
                // When the field becomes empty, onTextChanged first restores the full list through
                // filterData(""), then this branch discards mSortList and fetches the friend list
                // again with a freshly read token.
                if (s.length() == 0) {
                    searchIco.setVisibility(View.VISIBLE);
                    user_token = SDCardHelper.loadFileFromSdCard("user_token", FindFriendToChat.this);
                    mSortList = new ArrayList<SortModel>();
                    filledData();
                }
            }
        });

        /**
         * listview点击选中项,跳转到聊天界面
         */
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the adapter's current data, which is the filtered list
                // while a search is active.
                SortModel model = (SortModel) adapter.getItem(position);
                if (model != null && RongIM.getInstance() != null) {
                    // The chat is keyed by userid and titled with origin_nickname; nothing happens
                    // if the RongIM instance is absent.
                    RongIM.getInstance().startPrivateChat(FindFriendToChat.this, model.getUserid(), model.getOrigin_nickname());
                }
            }
        });

        /**
         * 添加好友 跳转事件
         */
        addfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both this icon and the add button below open FindFriend.
                Intent intent = new Intent(FindFriendToChat.this, FindFriend.class);
                startActivity(intent);
            }
        });
        /**
         * 添加好友 跳转事件
         */
        addbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindFriendToChat.this, FindFriend.class);
                startActivity(intent);
            }
        });
        /*titlebar 点击事件*/
        titlebar.setLeftText("取消");
        titlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes this screen without choosing a friend.
                FindFriendToChat.this.finish();
            }
        });
        titlebar.setCenterTexiView("好友列表");
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData() {

        // The request runs off the UI thread; this method returns at once and results arrive
        // through the Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result is treated as a failed request and parsing is skipped.
                byte[] bytes = HttpURLConnHelper.loadByteFromURL("https://app.example/v1/users/friendlist?user_token=" + user_token, FindFriendToChat.this);
                if (bytes != null) {
                    // Bytes are decoded with the platform default charset.
                    String s = new String(bytes);
                    try {
                        JsonFriend(s);

                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                // Sent even when the request failed, so the Handler still switches to the empty
                // view.
                android.os.Message message = new android.os.Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }).start();

        // Returns mSortList as it stands when called, before the worker thread has appended
        // anything.
        return mSortList;

    }

    /**
     * 解析朋友json
     */
    private void JsonFriend(String s) throws ArrayIndexOutOfBoundsException {
        try {
            // Expects {"data":{"FriendData":[...]}}; a missing key throws JSONException, caught at
            // the end, leaving mSortList unchanged.
            JSONObject jsonObject = new JSONObject(s);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray array = data.getJSONArray("FriendData");

            // 缓存 朋友 数据
            SDCardHelper.saveStringToSDCardCustomDir(array.toString(), "frienddata");

            // The raw array is cached to the frienddata file first; an empty array skips both the
            // per-friend loop and the own-profile refresh below.
            if (array.length() != 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject dataJsonObject = array.getJSONObject(i);
                    SortModel sortModel = new SortModel();
                    String nickname = dataJsonObject.getString("nickname");
                    try {
                        // The nickname arrives URL-encoded, e.g. "a%20b" becomes "a b".
                        nickname = URLDecoder.decode(nickname, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sortModel.setNickname(nickname);
                    // Builds a RongIM UserInfo from the photo URL and a display name, falling back
                    // to origin_nickname when nickname is the string "null" or empty.
                    if (dataJsonObject.getString("photo") != null) {
                        OSShelp osShelp = new OSShelp(this);
                        String imageurl = osShelp.getBitmap(dataJsonObject.getString("photo"));
                        String name = dataJsonObject.getString("nickname");
                        if (name.equals("null") || name.equals("")) {
                            name = dataJsonObject.getString("origin_nickname");
                        }
                        UserInfo userInfo = new UserInfo(dataJsonObject.getString("userid"), name, Uri.parse(imageurl));

                    }
                    sortModel.setUserid(dataJsonObject.getString("userid"));
                    JSONArray tag = null;
                    try {
                        // The tag array is optional; its absence is ignored.
                        tag = dataJsonObject.getJSONArray("tag");
                    } catch (Exception e) {
                    }
                    String origin_nickname = dataJsonObject.getString("origin_nickname");
                    sortModel.setOrigin_nickname(origin_nickname);
                    sortModel.setPhoto(dataJsonObject.getString("photo"));
                    String sortString = null;
                    //汉字转换成拼音
                    pinyin = "";
                    // org.json returns the string "null" for a JSON null, so that value triggers
                    // the origin_nickname fallback.
                    if (nickname.equals("null")) {
                        pinyin = origin_nickname.length() > 0 ? Pinyin.toPinyin(origin_nickname.charAt(0)) : "";
                    } else if (nickname.length() > 0) {
                        pinyin = Pinyin.toPinyin(nickname.charAt(0));
                    }
                    try {
                        // The first letter of the pinyin, uppercased: "张三" gives "ZHANG" and so
                        // "Z"; an empty pinyin makes substring throw and yields "#".
                        sortString = pinyin.substring(0, 1).toUpperCase();
                    } catch (Exception e) {
                        sortString = "#";
                        e.printStackTrace();
                    }

                    // Anything outside A to Z, such as a leading digit "7", is grouped under "#".
                    if (sortString.matches("[A-Z]")) {
                        sortModel.setSortLetters(sortString.toUpperCase());
                    } else {
                        sortModel.setSortLetters("#");
                    }

                    // Created on the first friend only if the watcher or Handler has not already
                    // set a list, so all friends collect into one list.
                    if (mSortList == null) {
                        mSortList = new ArrayList<SortModel>();
                    }
                    mSortList.add(sortModel);

                    // Friend record keyed by userid, holding the photo name and the display name
                    // chosen with the same nickname/origin_nickname fallback.
                    FriendInfo friendInfo = new FriendInfo();
                    friendInfo.setImagename(sortModel.getPhoto());
                    friendInfo.setUserid(sortModel.getUserid());
                    if (mSortList.get(i).getNickname().equals("null") || mSortList.get(i).getNickname().equals("")) {
                        friendInfo.setNickname(mSortList.get(i).getOrigin_nickname());
                    } else {
                        friendInfo.setNickname(mSortList.get(i).getNickname());
                    }
                    friendInfo.setIspublish(1);

                }
                // After the loop, refreshes RongIM's cache for the current user's own profile,
                // built from the stored imagename and nickname files with user_token as the id.
                String imagename = SDCardHelper.loadFileFromSdCard("imagename", this);
                if (imagename != null) {
                    OSShelp osShelp = new OSShelp(this);
                    String imageurl = null;
                    imageurl = osShelp.getBitmap(imagename);

                    UserInfo userInfo = null;
                    try {
                        userInfo = new UserInfo(user_token, SDCardHelper.loadFileFromSdCard("nickname", this), Uri.parse(imageurl));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                }


            }

        } catch (JSONException e) {
            // Malformed JSON is only logged; friends parsed before the error stay in mSortList.
            e.printStackTrace();
            Log.e("error", e.toString());
        }
    }

    //字母去重
    private String[] removeRepeat(String[] a) {
        // A TreeSet both sorts and removes duplicates; "#" is kept out of it and appended last so
        // it sorts after the letters.
        String[] result;
        boolean flag = false;
        TreeSet<String> set = new TreeSet<String>();
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals("#")) {
                flag = true;
            } else {
                set.add(a[i]);
            }
        }
        if (flag) {
            // One extra slot is reserved for "#" when any input carried it.
            result = new String[set.size() + 1];
        } else {
            result = new String[set.size()];
        }
        int i = 0;
        for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
            result[i] = it.next();
            i++;
        }
        if (flag) {
            result[i] = "#";
        }
        return result;
    }


    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // A friend matches when its display name contains the filter, case-insensitively, or when
        // the string CharacterParser.getSelling returns for it starts with the filter; e.g. "li"
        // matches "Alice" by containment.
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        // Nothing to filter before the first fetch has filled the list and built the adapter.
        if (SourceDateList == null || adapter == null) {
            return;
        }

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter shows the full list again.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                if (sortModel.getNickname().equals("null")) {
                    name = sortModel.getOrigin_nickname();
                } else {
                    name = sortModel.getNickname();
                }
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase()
                        .startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        if (filterDateList != null) {
            Collections.sort(filterDateList, pinyinComparator);
            adapter.updateListView(filterDateList);
            // A copy, so mSortList no longer aliases SourceDateList and later changes to it leave
            // the full list intact.
            mSortList = new ArrayList<SortModel>(filterDateList);
        }
    }
}
