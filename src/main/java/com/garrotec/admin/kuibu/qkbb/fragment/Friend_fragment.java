/*
 * Builds the contact list tab. initViews wires the title bar, filter box, pull-to-refresh list and
 * two broadcast receivers; filledData and getInvite each fetch over HTTP on a worker thread and
 * hand their results to the main-thread handler. Message 1 swaps the parsed friends into
 * mSortList, after which showFriends sorts them, keeps a full copy for filterData and creates or
 * updates the SortAdapter and the letter bar. Message 2 shows or hides the request badge from num.
 * EventBus stays registered from onCreate to onDestroy, while both receivers are registered in
 * initViews and dropped in onDestroyView.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.promeg.pinyinhelper.Pinyin;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.DeleteFriendMessage;
import com.garrotec.admin.kuibu.qkbb.JavaBean.RefreshFriendMessage;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.FindFriend;
import com.garrotec.admin.kuibu.qkbb.activity.MeetFriend;
import com.garrotec.admin.kuibu.qkbb.activity.OtherInfo;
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
import com.garrotec.admin.kuibu.qkbb.view.DraggableFlagView;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录, the first tab of MessageAndChatFragment: FriendActivity's friend list as a fragment.
 * Friends sorted by the pinyin of their names with a letter bar and a filter, the "new friends"
 * row with the count of waiting requests, and add-friend. A renamed (RefreshFriendMessage) or
 * deleted (DeleteFriendMessage) friend, or an accepted request (com.kuibu.refreshData), loads the
 * list again.
 */
public class Friend_fragment extends Fragment {
    private View view;
    /**
     * Raw JSON of the last invitation answer, written by getInvite's worker thread and handed to
     * MeetFriend; null until the first answer arrives.
     */
    private String result;
    private LinearLayout noFriendLinearlaout;
    private CharacterParser characterParser;
    /**
     * Full sorted list from the last load; filterData reads it and never changes it, so clearing
     * the filter brings every friend back.
     */
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    private ImageView icoImage;
    private PullToRefreshListView listview;
    private ListView sortListView;
    private DraggableFlagView textView;
    /**
     * The list the adapter shows and row clicks index into; message 1 and filterData both replace
     * its contents.
     */
    private ArrayList<SortModel> mSortList;
    /**
     * Count of waiting requests, set on the worker thread just before message 2 is sent; the
     * handler reads it there.
     */
    private int num;
    /**
     * Read at view creation and again on each pull-to-refresh; both requests put it in their URL,
     * and it keys the user's own chat profile.
     */
    private String user_token;
    private Handler handler;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver refreshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when an object registers twice, so the check lets onCreate run again on
        // an instance that is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friend, container, false);
        // A new view has a new list view, so the next message 1 must build a fresh adapter, letter
        // bar and listeners instead of updating ones bound to the old view.
        adapter = null;
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Once the fragment is detached, a late worker answer is dropped rather than
                // touching views of a gone activity.
                if (getActivity() == null) {
                    return;
                }
                if (msg.what == 1) {
                    mSortList.clear();
                    mSortList.addAll((List<SortModel>) msg.obj);
                    showFriends();
                }
                if (msg.what == 2) {
                    // Zero waiting requests hides the badge; num 3 shows "3".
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
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so events stop only when the fragment itself is
        // destroyed, not when its view is.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers are registered each time initViews runs, so they are dropped each time
        // the view goes; otherwise a rebuilt view would add a second pair.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        if (refreshReceiver != null) {
            // refreshReceiver was registered on the activity, not through LocalBroadcastManager,
            // so it must be removed the same way.
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFriend(RefreshFriendMessage refreshFriendMessage) {
        if (mSortList != null) {
            getInvite();
            filledData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteFriend(DeleteFriendMessage deleteFriendMessage) {
        // The event carries nothing this handler reads, so null is passed on.
        onRefreshFriend(null);
    }

    private void showFriends() {
        // An empty list shows the no-friend panel instead of the list; the filter box is made
        // visible only when there are friends.
        if (mSortList.size() == 0) {
            noFriendLinearlaout.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        } else {
            noFriendLinearlaout.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            mClearEditText.setVisibility(View.VISIBLE);
        }
        icoImage.setVisibility(View.VISIBLE);
        // 根据a-z进行排序; the filter picks from the whole list kept apart
        Collections.sort(mSortList, pinyinComparator);
        SourceDateList = new ArrayList<>(mSortList);
        // First load after a view is built: create the adapter, letter bar and unread listener
        // once for this list view.
        if (adapter == null) {
            adapter = new SortAdapter(getActivity(), mSortList);
            sideBar = (SideBar) view.findViewById(R.id.sidrbar);
            sideBar.setLetters(getLetters());
            sideBar.setTextView(dialog);
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    // Touching "Z" jumps to the first friend filed under Z; -1 means no position
                    // was found and the list stays where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }
            });
            sortListView.setAdapter(adapter);
            // Any non-zero change in private-chat unread messages redraws the rows.
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
                @Override
                public void onMessageIncreased(int i) {
                    if (i != 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }, Conversation.ConversationType.PRIVATE);
        } else {
            // Later loads reuse the adapter, rebuild the letters from the new list and end the
            // pull-to-refresh spinner.
            adapter.updateListView(mSortList);
            sideBar.setLetters(getLetters());
            listview.onRefreshComplete();
        }
    }

    /**
     * The friends' first letters, each once, in order, with "#" last.
     */
    private String[] getLetters() {
        // "#" sorts before "A" in a TreeSet, so it is kept out and appended; sort letters Z, A, #,
        // A give ["A", "Z", "#"].
        boolean hasOther = false;
        TreeSet<String> ts = new TreeSet<String>();
        for (SortModel sortModel : mSortList) {
            if (sortModel.getSortLetters().equals("#")) {
                hasOther = true;
            } else {
                ts.add(sortModel.getSortLetters());
            }
        }
        List<String> letters = new ArrayList<>(ts);
        if (hasOther) {
            letters.add("#");
        }
        return letters.toArray(new String[letters.size()]);
    }

    private void initViews() {
        icoImage = (ImageView) view.findViewById(R.id.fragment_friend_search_ico);
        TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.friend_list_titlebar);
        titleBarView.setTextSize(18);
        titleBarView.setCenterTexiView("通讯录");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setRightButton(R.mipmap.icon_add_fri);
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), FindFriend.class));
            }
        });
        noFriendLinearlaout = (LinearLayout) view.findViewById(R.id.fragment_friend_nofriend);
        view.findViewById(R.id.fragment_friend_nofriend_addbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), FindFriend.class));
            }
        });
        listview = (PullToRefreshListView) view.findViewById(R.id.country_lvcountry);
        mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
        // Without a network the load still runs; the toast and panel stay until message 1 decides
        // what to show.
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
            listview.setVisibility(View.GONE);
            noFriendLinearlaout.setVisibility(View.VISIBLE);
        }
        // Must exist before any message 1 or EventBus refresh can reach it.
        mSortList = new ArrayList<SortModel>();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        textView = (DraggableFlagView) view.findViewById(R.id.friend_first_num);
        dialog = (TextView) view.findViewById(R.id.dialog);
        view.findViewById(R.id.fragment_friend_linearlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MeetFriend.class);
                // result is null if getInvite has not answered yet.
                intent.putExtra("result", result);
                intent.putExtra("sortList", mSortList);
                startActivity(intent);
            }
        });

        // filledData starts before sortListView is assigned; this works because message 1 is
        // handled on the main thread only after initViews has returned.
        filledData();
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The token is read again in case it changed since the view was made.
                user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
                getInvite();
                filledData();
            }
        });
        sortListView = listview.getRefreshableView();
        getInvite();
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh header comes first, so row p is friend p - 1.
                SortModel sortModel = mSortList.get(position - 1);
                friendFormap formap = new friendFormap();
                formap.setUsetid("" + sortModel.getUserid());
                // A nickname of "null" (a JSON null read as text) or an empty one falls back to
                // origin_nickname.
                if (!sortModel.getNickname().equals("null") && !sortModel.getNickname().equals("")) {
                    formap.setUseridnickname(sortModel.getNickname());
                } else {
                    formap.setUseridnickname(sortModel.getOrigin_nickname());
                }
                formap.setUseridphoto(sortModel.getPhoto());
                Intent intent = new Intent(getActivity(), OtherInfo.class);
                intent.putExtra("formap", formap);
                intent.putExtra("step", 1);
                startActivity(intent);
            }
        });

        // 收到聊天消息时刷新列表
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Before the first load there is no adapter and nothing to redraw.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.kuibu.message"));
        // 接受了好友请求 (MeetFriendAdapter): 新朋友和好友列表重新加载
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getInvite();
                filledData();
            }
        };
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.kuibu.refreshData"));

        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typing hides the search icon; afterTextChanged shows it again once the box
                // is empty.
                icoImage.setVisibility(View.GONE);
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                icoImage.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    icoImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 好友列表, loaded off the main thread into a list of its own; message 1 puts it in place of
     * the shown one (so loads that overlap don't add each friend twice), even when the load failed.
     */
    private void filledData() {
        // The application context is taken here on the main thread, because by the time the worker
        // runs getActivity may return null.
        final Context context = getActivity().getApplicationContext();
        final List<SortModel> friends = new ArrayList<SortModel>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network calls run on the worker thread, since Android rejects them on the main
                // thread.
                byte[] friendList = HttpURLConnHelper.loadByteFromURL("https://app.friends-app.example/v1/users/friendlist?user_token=" + user_token, context);
                // A failed request leaves friends empty, so the no-friend panel is shown.
                if (friendList != null) {
                    jsonFriend(new String(friendList), friends, context);
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = friends;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void jsonFriend(String friendListJson, List<SortModel> friends, Context context) {
        try {
            // Expects {"data":{"FriendData":[...]}}; a missing key throws JSONException, which
            // ends parsing, and friends added so far stay in the list.
            JSONArray frienddata = new JSONObject(friendListJson).getJSONObject("data").getJSONArray("FriendData");
            // The array is saved before the empty check, so an empty list is stored too.
            SDCardHelper.saveStringToSDCardCustomDir(frienddata.toString(), "frienddata");
            if (frienddata.length() == 0) {
                // An empty list returns here, skipping the chat profile refresh below.
                return;
            }
            for (int i = 0; i < frienddata.length(); i++) {
                JSONObject friend = frienddata.getJSONObject(i);
                SortModel sortModel = new SortModel();
                // getString turns a JSON null into the text "null", which is why later checks
                // compare with "null".
                String nickname = friend.getString("nickname");
                try {
                    nickname = URLDecoder.decode(nickname, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sortModel.setNickname(nickname);
                sortModel.setUserid(friend.getString("userid"));
                ArrayList<String> taglist = new ArrayList<String>();
                // A missing or non-array tag gives null; the friend is kept with no tags.
                JSONArray tags = friend.optJSONArray("tag");
                if (tags != null) {
                    for (int j = 0; j < tags.length(); j++) {
                        taglist.add(tags.getString(j));
                    }
                }
                sortModel.setTag(taglist);
                String origin_nickname = friend.getString("origin_nickname");
                sortModel.setOrigin_nickname(origin_nickname);
                sortModel.setPhoto(friend.getString("photo"));
                // 汉字转换成拼音, filed under its first letter, else "#"
                String pinyin = null;
                // A nickname "anna" gives toPinyin('a') = "a", upper-cased to "A"; an empty name
                // leaves pinyin null, substring throws and the friend goes under "#"; a name
                // starting with "3" gives "3", which fails [A-Z] and also goes under "#".
                if (nickname.equals("null")) {
                    pinyin = origin_nickname.length() > 0 ? Pinyin.toPinyin(origin_nickname.charAt(0)) : null;
                } else if (nickname.length() > 0) {
                    pinyin = Pinyin.toPinyin(nickname.charAt(0));
                }
                String sortString;
                try {
                    sortString = pinyin.substring(0, 1).toUpperCase();
                } catch (Exception e) {
                    sortString = "#";
                }
                sortModel.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
                friends.add(sortModel);
            }
            // The user's own name and photo, for their messages in the chats.
            String imagename = SDCardHelper.loadFileFromSdCard("imagename", context);
            // With no saved image name, the chat profile cache is left as it was.
            if (imagename != null) {
                String imageurl = new OSShelp(context).getBitmap(imagename);
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(user_token,
                        SDCardHelper.loadFileFromSdCard("nickname", context), Uri.parse(imageurl)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新朋友: counts the friend requests still waiting (addstatus 20) for the badge.
     */
    private void getInvite() {
        // Application context taken on the main thread for the same reason as in filledData.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] invitation = HttpURLConnHelper.loadByteFromURL("https://app.friends-app.example/v1/users/invitation?user_token=" + user_token, context);
                if (invitation != null) {
                    // Stored before parsing, so MeetFriend gets the raw answer even if parsing
                    // fails.
                    result = new String(invitation);
                    try {
                        JSONArray invitations = new JSONObject(result).getJSONObject("data").getJSONArray("invitations");
                        int count = 0;
                        for (int b = 0; b < invitations.length(); b++) {
                            if (invitations.getJSONObject(b).getString("addstatus").equals("20")) {
                                count++;
                            }
                        }
                        // After a failed request or a parse error, no message 2 is sent and the
                        // badge keeps its last state.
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
     * 根据输入框中的值来过滤数据: a name that holds the text, or whose spelling starts with it.
     */
    private void filterData(String filterStr) {
        // Before the first load there is neither a full list nor an adapter to filter.
        if (SourceDateList == null || adapter == null) {
            return;
        }
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        // Empty text restores every friend.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList.addAll(SourceDateList);
        } else {
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getNickname().equals("null") ? sortModel.getOrigin_nickname() : sortModel.getNickname();
                // Both sides are upper-cased, so "an" matches "Anna" by containment.
                if (name.toUpperCase().indexOf(filterStr.toUpperCase()) != -1
                        || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        Collections.sort(filterDateList, pinyinComparator);
        // mSortList now holds only the matches, so row clicks and MeetFriend see the filtered
        // list.
        mSortList.clear();
        mSortList.addAll(filterDateList);
        adapter.updateListView(filterDateList);
    }
}
