/*
 * Shows and edits the settings of one chat, either a discussion group or a private chat, chosen by
 * the "type" intent extra: a member grid, the group name, a do-not-disturb switch, a clear-history
 * row and a leave button. onCreate binds views, reads the intent, loads member ids (from the Rong
 * IM client for a discussion) and then fetches their profiles over HTTP into the grid. The add and
 * delete tiles run separate, which splits the candidate friends into current members and others
 * and opens the friend picker. When no candidates came with the intent, separate first chains HTTP
 * lookups (road/group ids, group members, friend list) and calls itself again once friendFormaps
 * is filled. The user token is shared lazily across these steps and is loaded from SD card storage
 * when still null.
 */
package com.garrotec.admin.kuibu.qkbb.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.DissFriend;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.ChangeDissName;
import com.garrotec.admin.kuibu.qkbb.activity.ChoseFriendToDisscussion;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.adapter.ChatInfoAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Each network and IM callback here is asynchronous, so fields such as thisDiscussion, list,
 * roadid and groupid stay null or empty until their request succeeds, and handlers check or reload
 * them rather than assume they are set.
 */
public class Chat_Info extends Activity {

    private GridView gridView;
    private Switch messageButton;
    private LinearLayout linearLayout;
    /**
     * Set only when getDiscussion succeeds for a discussion chat; its creator id gates renaming
     * and member removal.
     */
    private Discussion thisDiscussion;
    private TextView discussionName;
    private Button button;
    /**
     * Filled only for type "discussion"; it is also part of the storage key for the do-not-disturb
     * switch state.
     */
    private String disscussionid;
    /**
     * Ids whose profiles are requested: the discussion's member list, or for a private chat the
     * other user's id plus the own token.
     */
    private List<String> userIdList;
    private ChatInfoAdapter adapter;
    /**
     * Grid data backing the adapter: one DissFriend per fetched user, followed by the tile with id
     * "111" and, for discussions only, the tile with id "222". The same list object is cleared and
     * refilled, so the adapter keeps its reference.
     */
    private List<DissFriend> list;
    private TitleBarView titleBarView;
    /**
     * Loaded lazily from SD card storage or the application, and compared directly with Rong user
     * ids such as the discussion creator id and member ids.
     */
    private String user_token;
    /**
     * Candidate friends for the picker; null means separate must fetch them before it can
     * partition.
     */
    private ArrayList<friendFormap> friendFormaps;
    private MyApplication myApplication;
    /**
     * Route and group ids of a discussion; they are either passed in the intent or taken from the
     * road/group lookup, and both are needed for the DELETE request.
     */
    private String roadid;
    private String groupid;
    private String userid;
    /**
     * "discussion" selects the group branches everywhere; any other non-null value is treated as a
     * private chat.
     */
    private String type;
    private LinearLayout chatNameLinear;
    private LinearLayout noMessageLinear;
    /**
     * Scratch lists reused by separate: add holds candidates already in the grid, noadd holds the
     * rest.
     */
    private ArrayList<friendFormap> add;
    private ArrayList<friendFormap> noadd;
    /**
     * Group members from flushFriendArray that are also in the app's friend list.
     */
    private ArrayList<friendFormap> allpeopleinfo;
    private JSONArray jsonArray1;
    /**
     * Friend list JSON, read from the "frienddata" cache or fetched, that SetListFriend matches
     * members against.
     */
    private JSONArray frinedinformations;
    /**
     * Result of SetListFriend that becomes the new friendFormaps.
     */
    private ArrayList<friendFormap> friendinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before initDate hides rows and sets the switch,
        // getUserIdList needs the type and ids that initDate reads, and onEvent runs last so
        // initDate's setChecked does not fire the switch listener and send a status request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_chat_info);
        findView();
        initDate();
        getUserIdList();
        onEvent();
    }

    /**
     * Wires the leave button, the grid tiles, the name row, the do-not-disturb switch and the
     * clear-history row.
     */
    private void onEvent() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteDiscussion(disscussionid);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the two appended tiles react to clicks; taps on member tiles fall through
                // both checks and do nothing.
                DissFriend disfriend = (DissFriend) adapter.getItem(position);
                // Tile "111" opens the picker in add mode; tile "222", which is appended only for
                // discussions, opens it in delete mode after the creator check.
                if (disfriend.getUserid().equals("111")) {
                    separate(true);
                } else if (disfriend.getUserid().equals("222")) {
                    LogUtil.e("delete");
                    if (user_token==null) user_token = SDCardHelper.loadFileFromSdCard("user_token",getApplication());
                    // Removing members requires the current token to equal the discussion's
                    // creator id; others get a toast and the picker is not opened.
                    if (!(thisDiscussion.getCreatorId().equals(user_token))){
                        Toast.makeText(Chat_Info.this,"不是创建者，无删除成员权限",Toast.LENGTH_SHORT).show();
                    }else {
                        separate(false);
                    }
                }

            }
        });

        discussionName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until getDiscussion has returned, because the name and creator id come
                // from thisDiscussion.
                if (thisDiscussion!=null) {
                    if (user_token==null) user_token = SDCardHelper.loadFileFromSdCard("user_token",getApplication());
                    if (thisDiscussion.getCreatorId().equals(user_token)) {
                        Intent intent = new Intent(Chat_Info.this, ChangeDissName.class);
                        LogUtil.e(disscussionid);
                        intent.putExtra("discussionName", thisDiscussion.getName());
                        intent.putExtra("disscussionid", disscussionid);
                        // ChangeDissName returns the new name with RESULT_OK, and onActivityResult
                        // copies it into the name view.
                        startActivityForResult(intent, 1);

                    }else {
                        Toast.makeText(Chat_Info.this,"非讨论组创建者，不能进行该操作",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Persists the new state first, then asks the Rong IM client to change the notification
        // status; on failure the stored value and the switch are rolled back.
        messageButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.e(isChecked+"");
                // Same key that initDate reads, so the switch comes back in the saved position on
                // the next visit.
                SDCardHelper.saveStringToSDCardCustomDir(isChecked+"",disscussionid+"messagecheck");
                // Kept final so the error callbacks can revert to the opposite value and reattach
                // this same listener.
                final boolean checked = isChecked;
                final CompoundButton.OnCheckedChangeListener listener = this;
                // Checked means DO_NOT_DISTURB and unchecked means NOTIFY for the discussion
                // conversation.
                if (isChecked) {
                    RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.DISCUSSION, disscussionid, Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                        @Override
                        public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                            LogUtil.e("设置成功");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            revertMessageSwitch(checked, listener);
                        }
                    });
                }else {
                    RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.DISCUSSION, disscussionid, Conversation.ConversationNotificationStatus.NOTIFY, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                        @Override
                        public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                            LogUtil.e("设置成功");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            revertMessageSwitch(checked, listener);
                        }
                    });
                }
            }
        });

        // Clears the local history of the current conversation through the Rong IM client.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: type "discussion" clears DISCUSSION disscussionid; any other type
                // clears PRIVATE userid. A null type or null target id shows a toast and sends no
                // request.
                Conversation.ConversationType conversationType = null;
                if (type == null) {
                    Toast.makeText(myApplication,"type==null",Toast.LENGTH_SHORT).show();
                }else {
                    String targetId=null;
                    if (type.equals("discussion")) {
                        targetId =disscussionid;
                        conversationType = Conversation.ConversationType.DISCUSSION;

                    }else {
                        conversationType = Conversation.ConversationType.PRIVATE;
                        targetId = userid;
                    }

                    if (targetId==null) Toast.makeText(myApplication,"id is null",Toast.LENGTH_SHORT).show();
                    else {
                        RongIM.getInstance().getRongIMClient().clearMessages(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                // The callback can succeed with false, which is reported the same
                                // way as an error.
                                if (aBoolean) {
                                    Toast.makeText(Chat_Info.this,"聊天记录清除成功",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(Chat_Info.this, "聊天记录清除失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Toast.makeText(Chat_Info.this, "聊天记录清除失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Only RESULT_OK updates the name; the request code is not checked because only the rename
     * screen is started for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       LogUtil.e(resultCode+"");
            LogUtil.e("-1");
            if (resultCode==RESULT_OK){
                LogUtil.e(resultCode+"");
                discussionName.setText(data.getStringExtra("discussionName"));
            }
    }

    /**
     * Binds the views and sets up the title bar, whose left button closes this screen.
     */
    private void findView() {
        gridView = (GridView) findViewById(R.id.chat_info_gridview);
        titleBarView = (TitleBarView) findViewById(R.id.chat_info_titlebar);
        titleBarView.setCenterTexiView("聊天信息");
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        discussionName = (TextView) findViewById(R.id.disscussion_name);
        messageButton = (Switch) findViewById(R.id.chat_info_button_message);
        linearLayout = (LinearLayout) findViewById(R.id.chear_message);
        button = (Button) findViewById(R.id.chat_info_button_delete);
        chatNameLinear = (LinearLayout) findViewById(R.id.chat_info_namelinear);
        noMessageLinear = (LinearLayout) findViewById(R.id.chat_info_miandarao);
    }


    /**
     * Reads the chat kind and ids from the intent, builds candidates for a private chat, and
     * restores the switch state.
     */
    private void initDate() {
        myApplication = ((MyApplication) getApplication());
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        if (type!=null){
            if (type.equals("discussion")){
            disscussionid = intent.getStringExtra("disscussionid");
            // Candidate friends passed in by the caller; if absent, separate fetches them later.
            friendFormaps = (ArrayList<friendFormap>) intent.getSerializableExtra("friendinfo");
            roadid = intent.getStringExtra("roadid");
            groupid = intent.getStringExtra("groupid");}
        else {
                userid = intent.getStringExtra("userid");
                // A missing userid only shows a toast; the screen keeps loading, and getUserIdList
                // then requests no profiles.
                if (userid==null) Toast.makeText(myApplication,"userid is null",Toast.LENGTH_SHORT).show();
                friendFormaps = new ArrayList<>();
                MyApplication application = (MyApplication) getApplication();

                // For a private chat every app friend is a candidate for building a new
                // discussion.
                ArrayList<FriendInfo> friendInfos = (ArrayList<FriendInfo>) application.getFriendInfoList();
                // If the friend list has not been loaded yet, asks the application to load it and
                // closes this screen so the user can try again.
                if (friendInfos==null){
                    Toast.makeText(application,"好友信息为空，请稍后再试",Toast.LENGTH_SHORT).show();
                    application.setFriendInfoList();
                    finish();
                    return;
                }
                friendFormap formap = null;
                // Maps each FriendInfo to a friendFormap: nickname, image name as photo, and user
                // id.
                for (int i = 0; i < friendInfos.size(); i++) {
                       formap = new friendFormap();
                        formap.setUseridnickname(friendInfos.get(i).getNickname());
                        formap.setUseridphoto(friendInfos.get(i).getImagename());
                        formap.setUsetid(friendInfos.get(i).getUserid());
                        friendFormaps.add(formap);
                }
                // Private chats hide the do-not-disturb, group name and leave controls, which
                // apply only to discussions.
                noMessageLinear.setVisibility(View.GONE);
                chatNameLinear.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
            }
            // Runs for both chat kinds; in a private chat the key is built from a null discussion
            // id.
            String ischeck = SDCardHelper.loadFileFromSdCard(disscussionid +"messagecheck",getApplication());
            if (ischeck!=null){
                LogUtil.e(ischeck);
               // Boolean.valueOf yields true only for "true" in any letter case, so any other
               // stored text leaves the switch off.
               boolean  check = Boolean.valueOf(ischeck);
                messageButton.setChecked(check);
            }else {
                LogUtil.e("ischeck为空");
                messageButton.setChecked(false);
            }

        }



    }

    private void getFriendFromRoad() {
        if (user_token==null) user_token = myApplication.getUser_token();
        String url = "https://service.example/v1/users/road/group/discussion?user_token="+user_token+"&discussionid="+disscussionid;
        LogUtil.e(url);
    }

    /**
     * Partitions friendFormaps against the grid list and starts ChoseFriendToDisscussion. With
     * isadd true it passes the non-members; otherwise it passes the current members for removal.
     * Example: candidates [A, B, C] and grid [A, tile 111, tile 222] give add = [A] and noadd =
     * [B, C], so add mode offers B and C.
     */
    public void separate(boolean isadd){
        // Reused across calls and cleared, so a second pass does not keep entries from the first.
        if (add==null){
            add = new ArrayList<>();
        }else {
            add.clear();
        }
        if (noadd == null) {
            noadd = new ArrayList<>();
        }else {
            noadd.clear();
        }
        // When candidates are null, the else branch loads them asynchronously and re-enters this
        // method once they exist.
        if (friendFormaps!=null){
            for (int i = 0; i < friendFormaps.size(); i++) {
                boolean isSame = false;
                // Linear scan of the grid for each candidate, so matching costs candidates times
                // grid size comparisons; any exception during the comparison counts as no match.
                for (int j=0;j<list.size();j++) {
                    try {
                       if (list.get(j).getUserid().equals(friendFormaps.get(i).getUsetid())) {
                           isSame=true;
                        }
                    }catch (Exception e){
                        isSame = false;
                        e.printStackTrace();
                    }
                }
                if (isSame){
                    add.add(friendFormaps.get(i));
                }else {
                    noadd.add(friendFormaps.get(i));
                }
            }
            Intent intent= new Intent(this, ChoseFriendToDisscussion.class);

            // Add mode needs at least one non-member, otherwise a toast says there is nobody to
            // add.
            if (isadd){
                if (noadd.size()!=0){
                    // A discussion sends mode "add" with its ids and closes this screen; a private
                    // chat sends mode "create" with the other user's id and stays open.
                    if (type.equals("discussion")){
                        intent.putExtra("friendarray",noadd);
                        intent.putExtra("discussionid",disscussionid);
                        intent.putExtra("flage","add");
                        intent.putExtra("roadid",roadid);
                        intent.putExtra("groupid",groupid);
                        startActivity(intent);
                        finish();
                    }else {
                        intent.putExtra("friendarray",noadd);
                        intent.putExtra("flage","create");
                        intent.putExtra("userid",userid);
                        startActivity( intent);
                    }

                }else {
                    Toast.makeText(this,"没有可添加好友",Toast.LENGTH_SHORT).show();
                }
            }else {
                // Delete mode offers the current grid members; with an empty grid it shows a toast
                // instead.
                if (list!=null){
                    if (list.size()!=0){
                        // Only entries with a non-null photo are copied; the two appended tiles
                        // are created without a photo.
                        ArrayList<friendFormap> temList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                           friendFormap formap = new friendFormap();
                            if (list.get(i).getUseridphoto()!=null) {
                                formap.setUsetid(list.get(i).getUserid());
                                formap.setUseridnickname(list.get(i).getUseridnickname());
                                formap.setUseridphoto(list.get(i).getUseridphoto());
                                temList.add(formap);
                            }
                        }

                        intent.putExtra("friendarray",temList);
                        intent.putExtra("discussionid",disscussionid);
                        intent.putExtra("flage","delete");
                        intent.putExtra("roadid",roadid);
                        intent.putExtra("groupid",groupid);
                        startActivity(intent);
                        finish();

                    }else {
                        Toast.makeText(this,"没有可删除好友",Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }else {
            // Candidates are missing, so the route/group mapping of this discussion is looked up
            // first.
            if (user_token == null)
                user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
            // The id is sent as a JSON array in the query, for example discussionid=["d1"] for id
            // d1.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(disscussionid);

            String url = "https://service.example/v1/users/road/group/discussion?user_token=" + user_token + "&discussionid=" + jsonArray.toString();
            LogUtil.e(url);
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("discussion");
                        // An empty mapping means the discussion has no route group, so all app
                        // friends become candidates and separate runs again with friendFormaps now
                        // set, which sends no further request.
                        if (jsonArray1.length()<=0){
                            if (myApplication==null) myApplication = ((MyApplication) getApplication());
                            ArrayList<FriendInfo> friendInfos = (ArrayList<FriendInfo>) myApplication.getFriendInfoList();
                            if (friendInfos == null) {
                                Toast.makeText(Chat_Info.this, "好友信息为空，请稍后再试", Toast.LENGTH_SHORT).show();
                                myApplication.setFriendInfoList();
                                return;
                            }
                            // A new list is built here, so the partition uses only this friend
                            // snapshot.
                            friendFormaps = new ArrayList<>();
                            for (int i = 0; i < friendInfos.size(); i++) {
                                friendFormap formap = new friendFormap();
                                formap.setUseridphoto(friendInfos.get(i).getImagename());
                                formap.setUseridnickname(friendInfos.get(i).getNickname());
                                formap.setUsetid(friendInfos.get(i).getUserid());
                                friendFormaps.add(formap);
                            }
                            separate(isadd);
                        }else {
                            // With several entries, the loop leaves the road and group ids of the
                            // last one.
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                                roadid = jsonObject2.getString("roadid");
                                groupid = jsonObject2.getString("groupid");
                            }
                            // Continues the chain: group members, then the friend list, then
                            // SetListFriend, which calls separate.
                            flushFriendArray(isadd);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Chat_Info.this, "数据获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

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
     * Fetches the group's members and keeps those that are also app friends, then hands over to
     * getAndSetInformation. It does nothing when no token is stored.
     */
    public void flushFriendArray(final boolean isadd){
        // Always reloads the token from storage, replacing any value already held in the field.
        user_token = SDCardHelper.loadFileFromSdCard("user_token",getApplicationContext());
        if (user_token != null) {
            // The token is sent both as user_token and as userid.
            String url = "https://service.example/v1/users/group?" + "user_token=" + user_token + "&groupid=" + groupid + "&userid=" + user_token;
            Log.e("groupurl", url);
            RequestParams requestParams = new RequestParams(url);
            x.http().get(requestParams, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    // Cleared per response so repeated calls do not add members twice.
                    if (allpeopleinfo == null) {
                        allpeopleinfo = new ArrayList<friendFormap>();
                    } else {
                        allpeopleinfo.clear();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        // Stored in a field as well as saved below under "mapfriendarray".
                        jsonArray1 = jsonObject1.getJSONArray("members");
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                            friendFormap formap = new friendFormap();
                            formap.setFinishtime(jsonObject2.getString("finishtime"));
                            formap.setIspublish(jsonObject2.getString("ispublish"));
                            // Only steps has a fallback of "0"; a missing finishtime, ispublish,
                            // userid or starttime throws, ends the loop via the outer catch and
                            // skips getAndSetInformation.
                            try {
                                formap.setSteps(jsonObject2.getString("steps"));
                            } catch (JSONException e) {
                                formap.setSteps("0");
                                e.printStackTrace();
                            }
                            formap.setUsetid(jsonObject2.getString("userid"));
                            // Members that are not in the app's friend list are dropped, so
                            // nickname and photo always come from a FriendInfo.
                            FriendInfo friendInfo = myApplication.findFriendById(formap.getUsetid());

                            if (friendInfo != null) {
                                formap.setUseridnickname(friendInfo.getNickname());
                                formap.setStarttime(jsonObject2.getString("starttime"));
                                formap.setUseridphoto(friendInfo.getImagename());
                                allpeopleinfo.add(formap);
                            }
                        }
                        // The raw member array, including members who are not friends, is written
                        // to storage.
                        SDCardHelper.saveStringToSDCardCustomDir(jsonArray1.toString(), "mapfriendarray");
                        getAndSetInformation(isadd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.e(ex.toString());
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    LogUtil.e(cex.toString());
                }

                @Override
                public void onFinished() {
                    LogUtil.e("onFinished");
                }

            });

        }
    }
    /**
     * Matches group members against the friend list JSON and collects the ones to offer as
     * candidates. Example: members [self, A with ispublish "1", B with ispublish "0", C not in the
     * friend JSON] give friendinfo [B]; A is updated but not collected, and self and C are
     * skipped.
     */
    private void SetListFriend(boolean isadd) {
        // frinedinformations是好友详细信息
        if (frinedinformations!=null){
            if (friendinfo==null){
                friendinfo = new ArrayList<friendFormap>();
            }else {
                friendinfo.clear();
            }
            // allpeopleinfo is filled by flushFriendArray before this method runs.
            int size = allpeopleinfo.size();
            for(int i=0;i<size;i++){
                friendFormap friendformap = allpeopleinfo.get(i);
                if (user_token==null) user_token = SDCardHelper.loadFileFromSdCard("user_token",getApplication());
                // The own entry is skipped by comparing the member id with the token.
                if (!(friendformap.getUsetid().equals(user_token))){
                    // Linear search for the member's record; the break after a match stops at the
                    // first record with that id.
                    for(int j=0;j<frinedinformations.length();j++){
                        try{
                            JSONObject friendjson  = frinedinformations.getJSONObject(j);
                            if(friendjson.getString("userid").equals(friendformap.getUsetid())){
                                // Both branches mark the member as a friend and copy the nickname,
                                // but only members whose ispublish is not "1" are collected.
                                if (friendformap.getIspublish().equals("1")){
                                    friendformap.setIsfriend("1");
                                    // org.json renders a JSON null as the text "null", so such a
                                    // nickname keeps the value taken from FriendInfo.
                                    if (!(friendjson.getString("nickname").equals("null")))
                                        friendformap.setUseridnickname(friendjson.getString("nickname"));
                                }
                                else {
                                    if (!(friendjson.getString("nickname").equals("null")))
                                    friendformap.setUseridnickname(friendjson.getString("nickname"));
                                    friendformap.setIsfriend("1");
                                    friendinfo.add(friendformap);
                                }
                                break;
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The collected members replace the candidates, and separate now runs with
            // friendFormaps set, ending the fetch chain.
            if (friendinfo!=null) {
                friendFormaps = friendinfo;
                separate(isadd);
            }
        }


    }


    //从存储中取出数据转成jsonarray  并调用setlistfriend（）将数据重新封装为friendinfo
    public void getAndSetInformation(final boolean isadd){
        // The "frienddata" cache is used whenever present; the network is queried only when it is
        // missing, and the response is written back to the cache.
        String s = SDCardHelper.loadFileFromSdCard("frienddata",getApplicationContext());
        // Invalid cached JSON is only logged, so the chain stops and no picker opens.
        if (s!=null){
            try{
                frinedinformations = new JSONArray(s);
                SetListFriend(isadd);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // Uses the token field that flushFriendArray has just loaded from storage.
            String url="https://service.example/v1/users/friendlist?"+"user_token="+user_token;
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("FriendData");
                        // Cached before use so later calls take the stored branch.
                        SDCardHelper.saveStringToSDCardCustomDir(jsonArray.toString(),"frienddata");
                        frinedinformations = jsonArray;
                        SetListFriend(isadd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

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
     * Collects the ids whose profiles fill the grid and hands them to getImageNames.
     */
    private void getUserIdList() {
        // Written as "discussion".equals(type) so a null type goes to the private branch without
        // throwing.
        if ("discussion".equals(type)) {
            if (disscussionid != null) {
                // Nothing is loaded if the lookup fails, so thisDiscussion stays null and the name
                // and creator checks do nothing.
                RongIMClient.getInstance().getDiscussion(disscussionid, new RongIMClient.ResultCallback<Discussion>() {
                    @Override
                    public void onSuccess(Discussion discussions) {
                        LogUtil.e(discussions.getName());
                        thisDiscussion = discussions;
                        discussionName.setText(discussions.getName());
                        // The member list includes the current user, so the grid shows the user
                        // too.
                        userIdList = discussions.getMemberIdList();
                        getImageNames(userIdList);

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        }else {
            // A private chat shows two members: the other user and the own account, taken from the
            // application token.
            userIdList = new ArrayList<>();
            if (userid != null) {
                userIdList.add(userid);
                MyApplication application = (MyApplication) getApplication();
                String user_token = application.getUser_token();
                if (user_token != null) {
                    userIdList.add(user_token);
                    // If either id is missing, no profiles are requested and the grid stays empty
                    // without the add tile.
                    getImageNames(userIdList);
                }
            }
        }
    }


    /**
     * Requests profiles for the given ids and rebuilds the grid list with the add and delete tiles
     * appended.
     */
    private void getImageNames(List<String> userids) {
        // Cleared before the request returns, so the grid is empty while it loads.
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }
        // Local variable that shadows the field, read from storage here while getUserIdList used
        // the application value.
        String user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
        StringBuffer sb = new StringBuffer();
        sb.append("https://service.example/v1/users/mget?").append("user_token=").append(user_token).append("&userlist=");
        // Ids are joined without quotes inside brackets, for example ["a", "b"] gives
        // userlist=[a,b]; an empty id list appends nothing after userlist=.
        for (int i = 0; i < userids.size(); i++) {
            if (i == 0) {
                sb.append("[");
            }
            sb.append(userids.get(i));
            if (i != userids.size() - 1) {
                sb.append(",");
            } else {
                sb.append("]");
            }
        }
        String url = sb.toString();
        LogUtil.e(url);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any meta code other than 200 shows the server message and leaves the grid
                    // list empty.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("meta");
                    int code = jsonObject1.getInt("code");
                    if (code != 200) {
                        Toast.makeText(getApplication(), jsonObject1.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonObject2.getJSONArray("users");
                        // Each user becomes a grid entry with id, nickname and photo; a missing
                        // field throws and stops the parse.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                            DissFriend dissFriend = new DissFriend();
                            dissFriend.setUserid(jsonObject3.getString("userid"));
                            dissFriend.setUseridnickname(jsonObject3.getString("useridnickname"));
                            dissFriend.setUseridphoto(jsonObject3.getString("useridphoto"));
                            list.add(dissFriend);
                        }
                        // Appended after the real users so the tiles sit at the end of the grid;
                        // the delete tile is added only for discussions, which matches the creator
                        // check in the click handler.
                        DissFriend dissFriend = new DissFriend();
                        dissFriend.setUserid("111");
                        DissFriend dissFriend1 = new DissFriend();
                        dissFriend1.setUserid("222");
                        list.add(dissFriend);
                        if (type.equals("discussion"))
                        {
                            list.add(dissFriend1);}

                        LogUtil.e(list.size()+"");

                        // The adapter and grid height are set up only once; later calls refresh
                        // through the shared list.
                        if (adapter == null) {
                            adapter = new ChatInfoAdapter();
                            adapter.setContext(getApplication());
                            adapter.setList(list);
                            gridView.setAdapter(adapter);
                            android.view.ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
                            WindowManager wm = getWindowManager();
                            int width = wm.getDefaultDisplay().getWidth();
                            int height = wm.getDefaultDisplay().getHeight();
                            // Integer division: 12 entries give 12/4 = 3 > 2, so grids with twelve
                            // or more entries get a fixed height of three ninths of the screen
                            // height, for example 1920 / 9 = 213, then 213 * 3 = 639 pixels.
                            if (list.size() / 4 > 2) {
                                layoutParams.height = height / 9 * 3;
                            }
                            gridView.setLayoutParams(layoutParams);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Leaves a discussion, first removing the user from the route group on the server when road
     * and group ids are known, then quitting it in the Rong IM client.
     */
    private void DeleteDiscussion(final String disscussionid) {
        if (user_token==null) user_token = SDCardHelper.loadFileFromSdCard("user_token",getApplication());
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(user_token);
        String url="https://service.example/v1/users/road/group/discussion?"+"user_token="+user_token;
        // Without both ids the else branch looks them up and calls this method again.
        if(roadid!=null&&groupid!=null){
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("roadid", roadid);
            params.addBodyParameter("groupid", groupid);
            params.addBodyParameter("discussionid", disscussionid);
            // members holds only the current token, so the DELETE removes only the current user
            // from the group.
            params.addBodyParameter("members", jsonArray, "application/json");
            x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsonObject2 = jsonObject.getJSONObject("meta");
                        int code = jsonObject2.getInt("code");
                        // The IM quit runs only after the server confirms with code 200; otherwise
                        // the server message is shown and the user stays in the discussion.
                        if (code == 200) {
                            quitDiscussion(disscussionid);
                        } else {
                            Toast.makeText(Chat_Info.this.getApplication(), jsonObject2.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(Chat_Info.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }else {
            JSONArray jsonArray1 = new JSONArray();
            jsonArray1.put(disscussionid);

            // Same lookup as in separate, with the id wrapped in a JSON array.
            String url1 = "https://service.example/v1/users/road/group/discussion?user_token=" + user_token + "&discussionid=" + jsonArray1.toString();
            LogUtil.e(url1);
            RequestParams params = new RequestParams(url1);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("discussion");

                        // With several entries the last one wins; a parse failure is only logged
                        // and leaves any earlier values.
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                            roadid = jsonObject2.getString("roadid");
                            groupid = jsonObject2.getString("groupid");
                        }

                        } catch(JSONException e){
                            e.printStackTrace();
                        }
                    // Once both ids are set, the recursive call takes the DELETE branch, so the
                    // lookup runs at most once per press.
                    if (roadid != null && groupid != null) {
                        DeleteDiscussion(disscussionid);
                    } else {
                        // not tied to a route group: the chat service alone holds it
                        quitDiscussion(disscussionid);
                    }

                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(Chat_Info.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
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
     * Quits the discussion in the Rong IM client only; the server-side group is handled by
     * DeleteDiscussion beforehand.
     */
    private void quitDiscussion(String disscussionid) {
        RongIM.getInstance().getRongIMClient().quitDiscussion(disscussionid, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(getApplication(),"已退出讨论组",Toast.LENGTH_SHORT).show();
                // This screen is closed only on success, because the discussion no longer exists
                // for this user.
                finish();

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(Chat_Info.this, "退出讨论组失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Undoes a failed notification change: example, turning the switch on fails, so "false" is
     * stored and the switch goes back off.
     */
    private void revertMessageSwitch(boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        SDCardHelper.saveStringToSDCardCustomDir(!checked + "", disscussionid + "messagecheck");
        // The listener is detached during setChecked so the rollback does not send another status
        // request, then the same listener is reattached.
        messageButton.setOnCheckedChangeListener(null);
        messageButton.setChecked(!checked);
        messageButton.setOnCheckedChangeListener(listener);
        Toast.makeText(Chat_Info.this, "设置失败", Toast.LENGTH_SHORT).show();
    }
}
