/*
 * Lets the user tick friends from a list passed in the intent. Depending on the "flage" extra, the
 * ticked friends are then used to create a discussion, to be added to an existing one, or to be
 * removed from it. onCreate binds views, gives each friend a sort letter from the pinyin of its
 * nickname's first character, wires the events, and finally sorts and shows the list; a search box
 * re-filters and re-sorts it as the user types. The done button collects the checked friend ids
 * into strList and hands off to one mode method. When both roadid and groupid are present, the
 * change is sent to the app's server first and applied in RongIM only once the reply's meta code
 * is 200; otherwise RongIM is called directly.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.github.promeg.pinyinhelper.Pinyin;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.ChoseFriendToDissAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.sortlistview.CharacterParser;
import com.garrotec.admin.kuibu.qkbb.sortlistview.ClearEditText;
import com.garrotec.admin.kuibu.qkbb.view.ProgressDiglogForMap;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChoseFriendToDisscussion extends AppCompatActivity {
    private ListView listView;
    private TitleBarView titleBarView;
    /**
     * Friends received in the "friendarray" extra. Each item's check flag is the selection state
     * the done button reads, and SourceDateList refers to this same list object.
     */
    private ArrayList<friendFormap> list;
    private ChoseFriendToDissAdapter adapter;
    /**
     * Ids of the checked friends, rebuilt on every done click and read again inside the RongIM
     * callbacks.
     */
    private ArrayList<String> strList;
    private String nickname;
    private String discussionid;
    private String pinyin;
    private String userid;
    private DiscussionpinyinComparator mDiscussionpinyinComparator;
    private CharacterParser characterParser;
    /**
     * Optional route and group ids; only when both are non-null do the add, delete and create
     * paths go through the server.
     */
    private String roadid, groupid;
    /**
     * Mode string "create", "delete" or "add"; any other value makes the done button do nothing
     * after collecting the ids.
     */
    private String flage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_friend_to_disscussion);
        findView();
        initData();
        onEvent();
        // fillGridView runs last because the comparator reads the sort letters that initData sets,
        // and because filterData, triggered by typing, needs the adapter created here.
        fillGridView();
    }

    private void fillGridView() {
        adapter = new ChoseFriendToDissAdapter();
        adapter.setContext(getApplication());
        //根据a-z进行排序源数据
        Collections.sort(list, mDiscussionpinyinComparator);
        adapter.setList(list);
        LogUtil.e(list.size() + "");
        listView.setAdapter(adapter);
    }

    private ClearEditText mClearEditText;
    private ArrayList<friendFormap> SourceDateList;
    /**
     * Loaded from the SD card the first time a server request needs it, then reused by later
     * requests.
     */
    private String user_token;
    private ImageView mIcoImage;
    private Button button;

    private void initData() {
        characterParser = CharacterParser.getInstance();
        mDiscussionpinyinComparator = new DiscussionpinyinComparator();
        strList = new ArrayList<String>();// 初始化选中好友的ID数组
        Intent intent = getIntent();
        list = (ArrayList<friendFormap>) intent.getSerializableExtra("friendarray");
        groupid = intent.getStringExtra("groupid");
        roadid = intent.getStringExtra("roadid");
        flage = intent.getStringExtra("flage");
        discussionid = intent.getStringExtra("discussionid");
        userid = intent.getStringExtra("userid");

        titleBarView.setCenterTexiView("选择路线中的好友");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setTextSize(16f);
        Log.e("listlistlist", list.toString());
        // Gives each friend a one-character sort key. A Chinese first character becomes the first
        // letter of its pinyin: a nickname starting with 张 gives "ZHANG" and so "Z". A lowercase
        // Latin letter such as "a" becomes "A", while a digit, a symbol or an empty nickname gives
        // "#".
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i).getUseridnickname())) {
                pinyin = Pinyin.toPinyin(list.get(i).getUseridnickname().charAt(0));
            } else {
                pinyin = "#";
            }
            Log.e("PINYIN", pinyin);
            String sortString = "#";
            // sortString starts as "#", so if the substring call throws, the friend still gets the
            // "#" key.
            try {
                sortString = pinyin.substring(0, 1).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the 26 uppercase Latin letters are kept; anything else, such as a digit or an
            // accented letter, falls into "#".
            if (sortString.matches("[A-Z]")) {
                list.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                list.get(i).setSortLetters("#");
            }
        }
        Log.e("listlistlistlis:", list.toString());
        SourceDateList = list;
    }

    private void onEvent() {
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first keeps ids from an earlier click from being sent twice.
                strList.clear();
                for (int i = 0; i < list.size(); i++) {
                    friendFormap friendFormap = list.get(i);
                    if (friendFormap.isCheck()) {
                        strList.add(friendFormap.getUsetid());
                        LogUtil.e(friendFormap.getUseridnickname());
                    }
                }
                if (flage.equals("create")) {
                    CreatDisscussion();
                } else if (flage.equals("delete")) {
                    DeleteFriend();
                } else if (flage.equals("add")) {
                    addFriend();
                }
            }
        });
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The search icon is hidden while the box has text and shown again once the box is
        // emptied; every change re-runs the filter.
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
                // 这里直接搜索的
                LogUtil.e("onTextChanged");
                mIcoImage.setVisibility(View.GONE);
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.e("afterTextChanged");
                if (s.length() == 0) {
                    mIcoImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Builds the list to show. An empty filter shows every friend. Otherwise a friend is kept when
     * its nickname contains the filter ignoring case, or when characterParser.getSelling of the
     * nickname starts with the filter ignoring case. For example, the filter "li" keeps a nickname
     * containing "Li" anywhere, and also one whose getSelling result begins with "LI". The result
     * is re-sorted by sort letter before the adapter shows it.
     */
    private void filterData(String filterStr) {
        ArrayList<friendFormap> filterDateList = new ArrayList<friendFormap>();

        if (TextUtils.isEmpty(filterStr)) {
            // For an empty filter the source list itself is used, so the sort below reorders it in
            // place.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (friendFormap sortModel : SourceDateList) {
                name = sortModel.getUseridnickname();
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }

        }

        if (filterDateList != null) {
            // 根据a-z进行排序
            Collections.sort(filterDateList, mDiscussionpinyinComparator);
            adapter.updateListView(filterDateList);
        }
    }

    private String name;

    /**
     * Orders friends by sort letter: "@" comes before all others, "#" comes after all others, and
     * letters compare alphabetically. Tracing "#" against "A": the keys differ, o1 is not "@" and
     * o2 is not "#", but o1 is "#", so the result is 1 and "#" goes last. Friends with the same
     * letter compare equal, and because Collections.sort is stable they keep their earlier order.
     * Every item needs a non-null sort letter, which initData assigns.
     */
    class DiscussionpinyinComparator implements Comparator<friendFormap> {
        @Override
        public int compare(friendFormap o1, friendFormap o2) {
            //这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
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
    /**
     * Adds the selected friends to the discussion in discussionid. With road and group ids, the
     * ids go to the server as a JSON array in a POST body together with roadid, groupid and
     * discussionid. Only a reply whose meta code is 200 leads to the RongIM addMemberToDiscussion
     * call; any other code shows the server's message. Without road and group ids, RongIM is
     * called directly. Success shows a toast and closes the screen.
     */
    private void addFriend() {
        if (roadid != null && groupid != null) {
            if (user_token == null) {
                user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
            }
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < strList.size(); i++) {
                jsonArray.put(strList.get(i));
            }
            String url = "https://api.stride.example/v1/users/road/group/discussion?user_token=" + user_token;

            RequestParams params = new RequestParams(url);
            params.addBodyParameter("roadid", roadid);
            params.addBodyParameter("groupid", groupid);
            params.addBodyParameter("discussionid", discussionid);
            // members is sent as a JSON array with an application/json content type, for example
            // ["u1","u2"] for two checked friends.
            params.addBodyParameter("members", jsonArray, "application/json");
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject2 = new JSONObject(result);
                        JSONObject meta = jsonObject2.getJSONObject("meta");
                        if (meta.getInt("code") == 200) {
                            RongIM.getInstance().getRongIMClient().addMemberToDiscussion(discussionid, strList, new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    Toast.makeText(getApplication(), "邀请好友成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        } else {
                            Toast.makeText(getApplication(), meta.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(getApplication(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        }else {
            RongIM.getInstance().getRongIMClient().addMemberToDiscussion(discussionid, strList, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(getApplication(), "邀请好友成功", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    /**
     * Removes the selected friends from the discussion. When road and group ids exist, it first
     * sends a DELETE request with the same body as addFriend. It then removes the members in
     * RongIM one call at a time, since each call here passes a single id.
     */
    private void DeleteFriend() {
        if (roadid != null && groupid != null) {
            if (user_token == null) {
                user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
            }
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < strList.size(); i++) {
                jsonArray.put(strList.get(i));
            }
            String url = "https://api.stride.example/v1/users/road/group/discussion?user_token=" + user_token;
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("roadid", roadid);
            params.addBodyParameter("groupid", groupid);
            params.addBodyParameter("discussionid", discussionid);
            params.addBodyParameter("members", jsonArray, "application/json");
            x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject2 = new JSONObject(result);
                        JSONObject meta = jsonObject2.getJSONObject("meta");
                        if (meta.getInt("code") == 200) {
                            // The progress dialog stays up until the last removal succeeds or the
                            // first one fails.
                            final ProgressDiglogForMap diglogForMap = ProgressDiglogForMap.createDiglog(ChoseFriendToDisscussion.this);
                            diglogForMap.show();
                            // The counter lives in a one-element array because the anonymous
                            // callbacks may only capture effectively final locals yet must change
                            // it. With three ids the counter reaches 1, 2 and 3 as answers arrive,
                            // and only the third closes the screen. strList must not change until
                            // then, since each callback compares against its current size.
                            final int[] doneCount = {0};
                            for (int i = 0; i < strList.size(); i++) {
                                RongIM.getInstance().getRongIMClient().removeMemberFromDiscussion(discussionid, strList.get(i), new RongIMClient.OperationCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (++doneCount[0] == strList.size()) {
                                            diglogForMap.cancel();
                                            Toast.makeText(getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        diglogForMap.cancel();
                                        Toast.makeText(getApplication(), "删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(getApplication(), meta.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(getApplication(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // Same counting as the server path, but without a dialog.
            final int[] doneCount = {0};
            for (int i = 0; i < strList.size(); i++) {
                RongIM.getInstance().getRongIMClient().removeMemberFromDiscussion(discussionid, strList.get(i), new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        if (++doneCount[0] == strList.size()) {
                            Toast.makeText(getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        }
    }

    /**
     * Starts a new RongIM discussion with the checked friends plus the id from the "userid" extra.
     * The title is the nickname stored on the SD card followed by a fixed suffix. The id that
     * RongIM returns is passed to postDisscusstion.
     */
    private void CreatDisscussion() {
        nickname = SDCardHelper.loadFileFromSdCard("nickname", getApplication());
        // strList was just rebuilt by the done click, so this extra id is added once per click.
        if (userid != null) {
            strList.add(userid);
        }
        RongIM.getInstance().getRongIMClient().createDiscussion(nickname + "创建的讨论组", strList, new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e(s);//获取discusstionId
                postDisscusstion(s);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(getApplication(), "创建讨论组失败", Toast.LENGTH_SHORT).show();
            }


        });


    }

    private void postDisscusstion(String discussionid) {
        if (user_token == null) {
            user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
        }
        if (groupid == null || roadid == null) {
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation").appendPath(Conversation.ConversationType.DISCUSSION.getName().toLowerCase())
                    .appendQueryParameter("targetId", discussionid)
                    .appendQueryParameter("title", nickname + "创建的讨论组")
                    .build();
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // The friend list and the possibly null road and group ids are passed as extras to the
            // conversation screen.
            intent.putExtra("friendinfo", list);
            intent.putExtra("roadid", roadid);
            intent.putExtra("groupid", groupid);
            startActivity(intent);
            finish();
        } else {


            String url = "https://api.stride.example/v1/users/road/group/discussion?user_token=" + user_token;
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < strList.size(); i++) {
                jsonArray.put(strList.get(i));
            }
            // The member array sent to the server carries the user token after the selected ids.
            jsonArray.put(user_token);
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("roadid", roadid);
            params.addBodyParameter("groupid", groupid);
            LogUtil.e(discussionid);
            params.addBodyParameter("discussionid", discussionid);
            params.addBodyParameter("members", jsonArray, "application/json");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    try {
                        JSONObject meta = new JSONObject(result).getJSONObject("meta");
                        // A non-200 code shows the server's message and returns before navigating;
                        // a parse error prints the stack trace and returns without a message.
                        if (meta.getInt("code") != 200) {
                            Toast.makeText(getApplication(), meta.getString("message"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversation").appendPath(Conversation.ConversationType.DISCUSSION.getName().toLowerCase())
                            .appendQueryParameter("targetId", discussionid)
                            .appendQueryParameter("title", nickname + "创建的讨论组")
                            .build();
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.putExtra("friendinfo", list);
                    intent.putExtra("roadid", roadid);
                    intent.putExtra("groupid", groupid);
                    startActivity(intent);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(getApplication(), "创建讨论组失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        }


    }


    /**
     * Binds the views and sets the back icon and the done label; the title text and style are set
     * later in initData.
     */
    private void findView() {
        titleBarView = (TitleBarView) findViewById(R.id.chose_disscussion_title);
        listView = (ListView) findViewById(R.id.chose_disscussion_gridview);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setRightButton("完成");
        mClearEditText = (ClearEditText) findViewById(R.id.chosefriend_filter_edit);
        mIcoImage = (ImageView) findViewById(R.id.chosefriend_search_ico);


    }
}
