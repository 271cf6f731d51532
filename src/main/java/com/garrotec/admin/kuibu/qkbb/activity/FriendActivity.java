/*
 * Shows the signed-in user's friend list, sorted by the first pinyin letter of each name, with a
 * letter side bar, a search box, pull-to-refresh and a badge for pending invitations. filledData
 * and getInvite each download on a new thread and post message 1 or 2 to the main-thread handler.
 * Message 1 runs JsonFriend to fill mSortList, sorts it and copies it to SourceDateList; the first
 * such message builds the adapter and side bar, and later ones only refresh them. filterData then
 * narrows mSortList from SourceDateList as the search text changes. Both requests carry the
 * user_token read from a file, and the local broadcast receiver registered in initViews is
 * unregistered in onDestroy.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.promeg.pinyinhelper.Pinyin;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.InVite;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.NetworkHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.sortlistview.CharacterParser;
import com.garrotec.admin.kuibu.qkbb.sortlistview.ClearEditText;
import com.garrotec.admin.kuibu.qkbb.sortlistview.PinyinComparator;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SideBar;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SortAdapter;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SortModel;
import com.garrotec.admin.kuibu.qkbb.view.CustomProgressDialog;
import com.garrotec.admin.kuibu.qkbb.view.DraggableFlagView;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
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

public class FriendActivity extends Activity {
    private String name;
    private String TAG = "Friend_fragment";
    /**
     * Raw invitation JSON saved by getInvite and passed to MeetFriend as the "result" extra.
     */
    private String result;
    private Button noFriendButoon;
    private LinearLayout noFriendLinearlaout;
    private CharacterParser characterParser;
    /**
     * Full sorted friend list, copied from mSortList on each message 1; filterData reads from it,
     * so clearing mSortList never empties it.
     */
    private List<SortModel> SourceDateList;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    private String pinyin;
    /**
     * Rows the adapter shows; it is handed to the SortAdapter and then cleared and refilled in
     * place rather than replaced.
     */
    private ArrayList<SortModel> mSortList;
    /**
     * Distinct sort letters shown by the side bar, in the order built by removeRepeat.
     */
    private String[] letters;
    private ImageView peopleImage;
    private ImageView icoImage;
    private TextView mNewfriend;//通讯录中的 新朋友
    private RelativeLayout relativeLayout;
    private TitleBarView titleBarView;
    private RelativeLayout relativelayout;
    private PullToRefreshListView listview;
    private ListView sortListView;
    private DraggableFlagView textView;
    /**
     * Count of invitations whose addstatus is "20"; written on the download thread in getInvite
     * and read when the handler gets message 2.
     */
    private int num;
    private List<InVite> inViteList;
    private String user_token;
    private Handler handler;
    private ArrayList<String> taglist;
    private List<UserInfo> userInfoList;
    private View v;
    CustomProgressDialog progressDialog;
    private View rootView;
    private BroadcastReceiver broadcastReceiver1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_friend);
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        // Created on the main thread, so both download threads hand their results here and all
        // view updates happen on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // A null obj means the download returned nothing; mSortList is then kept as it
                    // was and only re-sorted and redisplayed.
                    if (msg.obj != null) {
                        mSortList.clear();
                        JsonFriend((String) msg.obj);
                    }
                    // SourceDateList is a separate sorted copy, so filterData can replace the rows
                    // of mSortList without losing the full list.
                    Collections.sort(mSortList, pinyinComparator);
                    SourceDateList = new ArrayList<SortModel>(mSortList);
                    // An empty list shows the no-friend panel with its add button instead of the
                    // list.
                    if (mSortList.size() == 0) {
                        noFriendLinearlaout.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);

                        icoImage.setVisibility(View.VISIBLE);
                    } else {
                        noFriendLinearlaout.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                        mClearEditText.setVisibility(View.VISIBLE);
                        icoImage.setVisibility(View.VISIBLE);
                    }

                    // 根据a-z进行排序源数据
                    Collections.sort(SourceDateList, pinyinComparator);
                    // The first load builds the adapter, side bar and unread listener; later loads
                    // only notify the adapter, rebuild the letters and end the pull-to-refresh
                    // animation.
                    if (adapter == null) {
                        adapter = new SortAdapter(FriendActivity.this, mSortList);
                        // Example: sorted rows with letters A, A, C, # give the array [A, A, C,
                        // #], which removeRepeat turns into [A, C, #].
                        letters = new String[SourceDateList.size()];
                        for (int i = 0; i < SourceDateList.size(); i++) {
                            letters[i] = SourceDateList.get(i).getSortLetters();
                        }
                        letters = removeRepeat(letters);
                        for (int x = 0; x < letters.length; x++) {
                        }
                        sideBar = (SideBar) findViewById(R.id.sidrbar);
                        sideBar.setLetters(letters);
                        sideBar.setTextView(dialog);
                        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                            @Override
                            public void onTouchingLetterChanged(String s) {
                                // 该字母首次出现的位置
                                if (adapter != null) {
                                    // The adapter maps the touched letter to its first row; -1
                                    // means no row has that letter, so the selection is left
                                    // unchanged.
                                    int position = adapter.getPositionForSection(s.charAt(0));
                                    if (position != -1) {
                                        sortListView.setSelection(position);
                                    }
                                }
                            }
                        });
                        sortListView.setAdapter(adapter);
                        // The progress dialog shown in initViews is closed here only on the first
                        // load.
                        progressDialog.cancel();
                        if (RongIM.getInstance() != null) {
                            // Redraws the rows whenever the IM library reports a nonzero rise in
                            // unread private messages.
                            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
                                @Override
                                public void onMessageIncreased(int i) {
                                    if (i != 0) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }, Conversation.ConversationType.PRIVATE);
                        } else {
                            LogUtil.e("RongIM.getInstance()：为空");
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                        // Later loads take the letters from mSortList, which was sorted above.
                        letters = new String[mSortList.size()];
                        for (int i = 0; i < mSortList.size(); i++) {
                            letters[i] = mSortList.get(i).getSortLetters();
                        }
                        letters = removeRepeat(letters);
                        sideBar.setLetters(letters);
                        // Ends the pull-to-refresh spinner started by onRefresh.
                        listview.onRefreshComplete();
                    }

                }
                if (msg.what == 2) {
                    // A zero count hides the badge; otherwise the badge shows the number, e.g. 2.
                    if (num == 0) {
                        textView.setVisibility(View.INVISIBLE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("" + num);
                    }
                }
            }
        };
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initViews, so the receiver stops getting local broadcasts
        // before the activity goes away.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver1);
        super.onDestroy();
    }

    /**
     * Returns the distinct letters in TreeSet order with "#" moved to the end if present. Example:
     * [C, #, A, C] gives set {A, C}, hasHash is true, result [A, C, #]. An empty array gives an
     * empty array.
     */
    private String[] removeRepeat(String[] arr) {
        boolean hasHash = false;
        TreeSet<String> ts = new TreeSet<String>();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals("#")) {
                hasHash = true;
            } else {
                ts.add(arr[i]);
            }
        }
        int count = 0;
        String[] distinct;
        if (hasHash) {
            distinct = new String[ts.size() + 1];
            Iterator<String> it = ts.iterator();
            while (it.hasNext()) {
                distinct[count] = it.next();
                count++;
            }
            distinct[count] = "#";
        } else {
            distinct = new String[ts.size()];
            Iterator<String> it = ts.iterator();
            while (it.hasNext()) {
                distinct[count] = it.next();
                count++;
            }
        }
        return distinct;
    }

    private void initViews() {

        mNewfriend = (TextView) findViewById(R.id.friend_first_item_title);
        icoImage = (ImageView) findViewById(R.id.fragment_friend_search_ico);
        titleBarView = (TitleBarView) findViewById(R.id.friend_list_titlebar);
        titleBarView.setTextSize(18);

        titleBarView.setCenterTexiView("通讯录");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setRightButton(R.mipmap.icon_add_fri);
        peopleImage = (ImageView) findViewById(R.id.friend_first_item_image);

        // Stays on screen until the first message 1 builds the adapter, or is cancelled at once
        // when there is no network.
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.show();
        noFriendButoon = (Button) findViewById(R.id.fragment_friend_nofriend_addbutton);
        noFriendLinearlaout = (LinearLayout) findViewById(R.id.fragment_friend_nofriend);
        noFriendButoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FriendActivity.this, FindFriend.class);
                startActivity(intent);
            }
        });
        listview = (PullToRefreshListView) findViewById(R.id.country_lvcountry);

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        // With no network the list is hidden and the empty panel shown, but the downloads below
        // are still started.
        if (!NetworkHelper.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
            listview.setVisibility(View.GONE);
            noFriendLinearlaout.setVisibility(View.VISIBLE);
            progressDialog.cancel();
        }

        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FriendActivity.this, FindFriend.class);
                startActivity(intent);
            }
        });
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSortList = new ArrayList<SortModel>();
        userInfoList = new ArrayList<UserInfo>();

        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();
        textView = (DraggableFlagView) findViewById(R.id.friend_first_num);
        dialog = (TextView) findViewById(R.id.dialog);
        relativelayout = (RelativeLayout) findViewById(R.id.fragment_friend_linearlayout);

        // The header row opens MeetFriend with the invitation JSON and the current display rows as
        // extras.
        relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FriendActivity.this, MeetFriend.class);
                intent.putExtra("result", result);
                intent.putExtra("sortList", mSortList);
                startActivity(intent);
            }
        });

        // First friend-list download; the rows arrive later through message 1.
        filledData();
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Re-reads the token file before refreshing, then reloads both the invitation
                // count and the friend list.
                user_token = SDCardHelper.loadFileFromSdCard("user_token", FriendActivity.this);
                mSortList.clear();
                getInvite();
                filledData();
            }
        });
        // The inner ListView gets the adapter, the side-bar jumps and the row clicks.
        sortListView = listview.getRefreshableView();

        getInvite();
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FriendActivity.this, OtherInfo.class);
                friendFormap formap = new friendFormap();
                // The click position is shifted down by one before indexing mSortList, so row
                // position 1 maps to element 0.
                formap.setUsetid("" + mSortList.get(position - 1).getUserid());
                // A nickname of "null" or empty falls back to the origin nickname for the profile
                // screen.
                if (!mSortList.get(position - 1).getNickname().equals("null") && !mSortList.get(position - 1).getNickname().equals("")) {
                    formap.setUseridnickname(mSortList.get(position - 1).getNickname());
                } else {
                    formap.setUseridnickname(mSortList.get(position - 1).getOrigin_nickname());
                }
                formap.setUseridphoto(mSortList.get(position - 1).getPhoto());
                intent.putExtra("formap", formap);
                intent.putExtra("step", 1);
                startActivity(intent);
            }
        });

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter1 = new IntentFilter();
        // Any local broadcast with this action redraws the rows, once the adapter exists.
        filter1.addAction("com.kuibu.message");
        broadcastReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver1, filter1);

        mClearEditText.addTextChangedListener(new TextWatcher() {

            //当输入内容变化后的回调方法
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.e("onTextChanged");
                icoImage.setVisibility(View.GONE);
                // Each change filters at once; an empty text makes filterData restore the full
                // list from SourceDateList.
                filterData(s.toString());
            }

            //输入内容前的回调方法
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.e("beforeTextChanged");
                icoImage.setVisibility(View.GONE);
            }

            //输入内容后的回调方法
            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.e("afterTextChanged");
                // When the box is emptied, the full list is also downloaded again through
                // filledData.
                if (s.length() == 0) {
                    icoImage.setVisibility(View.VISIBLE);
                    //如果输入框为空，则回复原样
                    filledData();
                }
            }
        });
    }


    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData() {

        // Runs the download on a new thread and returns mSortList at once, before the download
        // ends, so the caller gets the rows as they stand at call time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] FriendList = HttpURLConnHelper.loadByteFromURL("https://app.friends-app.example/v1/users/friendlist?user_token=" + user_token, FriendActivity.this);
                Message msg = new Message();
                msg.what = 1;
                // On a failed download msg.obj stays null and the handler skips parsing.
                if (FriendList != null) {
                    // Decodes the bytes with the platform default charset.
                    String FriendListJson = new String(FriendList);
                    msg.obj = FriendListJson;
                }
                handler.sendMessage(msg);
            }
        }).start();
        return mSortList;
    }

    /**
     * Expects {"data":{"FriendData":[...]}}, each friend having nickname, photo, userid and
     * origin_nickname plus an optional tag array. A missing key throws JSONException, which stops
     * the loop; rows already added stay in mSortList.
     */
    private void JsonFriend(String FriendListJson) {
        try {
            JSONObject jsonObject = new JSONObject(FriendListJson);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray frienddata = data.getJSONArray("FriendData");
            // The raw friend array is saved to a custom SD card file named "frienddata".
            SDCardHelper.saveStringToSDCardCustomDir(frienddata.toString(), "frienddata");
            if (frienddata.length() != 0) {
                for (int i = 0; i < frienddata.length(); i++) {

                    JSONObject friend = frienddata.getJSONObject(i);
                    SortModel sortModel = new SortModel();
                    String nickname = friend.getString("nickname");
                    try {
                        // The nickname is URL-decoded before it is stored on the row; the UserInfo
                        // name below reads the undecoded value again.
                        nickname = URLDecoder.decode(nickname, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sortModel.setNickname(nickname);
                    if (friend.getString("photo") != null) {
                        OSShelp osShelp = new OSShelp(FriendActivity.this);
                        String imageurl = osShelp.getBitmap(friend.getString("photo"));
                        String name = friend.getString("nickname");
                        // org.json's getString turns a JSON null into the text "null", so that
                        // text and the empty string both fall back to origin_nickname.
                        if (name.equals("null") || name.equals("")) {
                            name = friend.getString("origin_nickname");
                        }

                        // Builds the IM library's user record from userid, the chosen name and the
                        // image address returned by OSShelp.getBitmap.
                        UserInfo userInfo = new UserInfo(friend.getString("userid"), name, Uri.parse(imageurl));
                        userInfoList.add(userInfo);
                    }
                    sortModel.setUserid(friend.getString("userid"));

                    JSONArray tags = null;
                    try {
                        // A missing or non-array tag is ignored, leaving tags null and the row
                        // with an empty tag list.
                        tags = friend.getJSONArray("tag");
                    } catch (Exception e) {
                    }
                    taglist = new ArrayList<String>();
                    if (tags != null) {
                        for (int j = 0; j < tags.length(); j++) {
                            taglist.add(tags.getString(j));
                        }
                    }
                    sortModel.setTag(taglist);
                    String origin_nickname = friend.getString("origin_nickname");

                    sortModel.setOrigin_nickname(origin_nickname);
                    sortModel.setPhoto(friend.getString("photo"));

                    //汉字转换成拼音
                    pinyin = null;
                    // The sort letter comes from the first character of the nickname, or of
                    // origin_nickname when the nickname is "null". Example: "张三" gives a pinyin
                    // starting with Z, so the letter is "Z".
                    if (nickname.equals("null")) {
                        pinyin = origin_nickname.length() > 0 ? Pinyin.toPinyin(origin_nickname.charAt(0)) : null;
                    } else if (nickname.length() > 0) {
                        pinyin = Pinyin.toPinyin(nickname.charAt(0));
                    }
                    String sortString;
                    try {
                        // When pinyin is null, e.g. an empty nickname, substring throws and the
                        // letter becomes "#".
                        sortString = pinyin.substring(0, 1).toUpperCase();
                    } catch (Exception e) {
                        sortString = "#";
                        e.printStackTrace();
                    }

                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        sortModel.setSortLetters(sortString.toUpperCase());
                    } else {
                        sortModel.setSortLetters("#");
                    }

                    mSortList.add(sortModel);

                    FriendInfo friendInfo = new FriendInfo();
                    friendInfo.setImagename(sortModel.getPhoto());
                    friendInfo.setUserid(sortModel.getUserid());
                    if (!mSortList.get(i).getNickname().equals("null") && !mSortList.get(i).getNickname().equals("")) {
                        friendInfo.setNickname(mSortList.get(i).getNickname());
                    } else {
                        friendInfo.setNickname(mSortList.get(i).getOrigin_nickname());
                    }

                    friendInfo.setIspublish(1);
                }
                // Runs once after the loop, only when FriendData is non-empty: builds the
                // signed-in user's own record from the stored image name and nickname, keyed by
                // user_token, and sends it to the IM cache.
                String imagename = SDCardHelper.loadFileFromSdCard("imagename", getApplicationContext());
                if (imagename != null) {
                    OSShelp osShelp = new OSShelp(this);

                    String imageurl = osShelp.getBitmap(imagename);
                    UserInfo userInfo = null;
                    try {
                        userInfo = new UserInfo(user_token, SDCardHelper.loadFileFromSdCard("nickname", this), Uri.parse(imageurl));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RongIM.getInstance().refreshUserInfoCache(userInfo);

                    userInfoList.add(userInfo);
                }
            }
        } catch (JSONException e) {
            // JSON errors are only logged; the handler still sorts and shows whatever rows were
            // added.
            e.printStackTrace();
            Log.e("error", e.toString());
        }
    }

    private void getInvite() {
        // A new list on each call, including every pull-to-refresh.
        inViteList = new ArrayList<InVite>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts invitations whose addstatus is "20". Example: statuses 20, 10, 20 give
                // num 2, and message 2 shows "2" on the badge.
                byte[] invitation = HttpURLConnHelper.loadByteFromURL("https://app.friends-app.example/v1/users/invitation?user_token=" + user_token, FriendActivity.this);

                // A failed download sends no message, so the badge keeps its last value.
                if (invitation != null) {
                    result = new String(invitation);
                    try {
                        JSONObject data = new JSONObject(result).getJSONObject("data");
                        JSONArray invitations = data.getJSONArray("invitations");
                        int count = 0;
                        for (int b = 0; b < invitations.length(); b++) {
                            if (invitations.getJSONObject(b).getString("addstatus").equals("20")) {
                                count++;
                            }
                        }
                        num = count;
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter uses SourceDateList itself, so the sort below reorders that list in
            // place.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                // Matches on origin_nickname when the nickname is "null": a row is kept if the
                // filter appears anywhere in the name, ignoring case, or if the name's getSelling
                // text starts with it. Example: "an" keeps both "Anna" and "Dan".
                if (sortModel.getNickname().equals("null")) {
                    name = sortModel.getOrigin_nickname();
                } else {
                    name = sortModel.getNickname();
                }
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        if (filterDateList != null) {
            Collections.sort(filterDateList, pinyinComparator);
            // mSortList is refilled in place, then handed to the adapter, so later clicks index
            // the filtered rows.
            mSortList.clear();
            mSortList.addAll(filterDateList);
            adapter.updateListView(mSortList);
        }
    }
}
