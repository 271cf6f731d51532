/*
 * Shows one route. When the user is in a group, it loads the group's members and then the board
 * posts before building the four panels; without a group, or when the members request fails, only
 * the first panel appears. The requests run in order: getMembers() fills members, friends and
 * myformap, its success starts getBbs(), and getBbs() always ends in setGroupPanels(), which also
 * arms the ranking and board buttons. The step bar starts from the intent's count, and showSteps()
 * redraws it for each step the replay panel broadcasts; leaving that panel or pausing the screen
 * broadcasts a stop.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.fragment.LookWWay_4;
import com.garrotec.admin.kuibu.qkbb.fragment.LookWay_1;
import com.garrotec.admin.kuibu.qkbb.fragment.LookWay_2;
import com.garrotec.admin.kuibu.qkbb.fragment.LookWay_3;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.url.Url;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 线路转播: one route the user walks in a group. Its picture, description and the user's way along
 * it, then four panels: today's steps (LookWay_1), the user's place in the group (LookWay_2),
 * among friends (LookWay_3) and the replay of the user's steps (LookWWay_4). From here: the map
 * replay of the whole group (LookBack, with the same extras), inviting friends (Team), the
 * group's settings (Setting), the rankings of friends and finishers (RankList), the group's board
 * (GraffitiList), and picking a group when the user has none yet (JoinGroup).
 */
public class PlayBack extends FragmentActivity {
    private TitleBarView titleBarView;
    private ProgressBar progressBar;
    private TextView stepsText;
    private ViewPager viewPager;
    /**
     * The route, group and instance ids come from the intent. groupid is null when the user has
     * not joined a group yet, and that single test picks the whole layout and flow.
     */
    private String roadid;
    private String groupid;
    private String instid;
    private String roadname;
    private String starttime;
    /**
     * The route's length in steps, 0 when the extra is absent; showSteps() keeps the bar's max at
     * 1 or more.
     */
    private int roadsteplenth;
    /**
     * The user's steps from the intent. They are replaced by the server's figure only when this is
     * 0 and the member list contains the user.
     */
    private int mySteps;
    /**
     * Read from storage in onCreate. It is used both as the session token in request addresses and
     * as the user's own id when matching members.
     */
    private String user_token;
    /**
     * All group members, filled by getMembers(); null until its first success.
     */
    private ArrayList<friendFormap> members;
    /**
     * The members who are the user or who appear in the app's friend list, each with a name and
     * photo filled in.
     */
    private ArrayList<friendFormap> friends;
    /**
     * The user's own member entry, or null when the member list does not contain the user.
     */
    private friendFormap myformap;
    /**
     * The board posts; null until getBbs() finishes, and never null after that.
     */
    private ArrayList<BBS> bbslist;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private BroadcastReceiver progressReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back);
        Intent intent = getIntent();
        roadid = intent.getStringExtra("roadid");
        groupid = intent.getStringExtra("groupid");
        instid = intent.getStringExtra("instid");
        roadname = intent.getStringExtra("roadname");
        starttime = intent.getStringExtra("starttime");
        roadsteplenth = intent.getIntExtra("roadsteplenth", 0);
        mySteps = intent.getIntExtra("steps", 0);
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);

        titleBarView = (TitleBarView) findViewById(R.id.play_back_titlebar);
        progressBar = (ProgressBar) findViewById(R.id.play_back_progress);
        stepsText = (TextView) findViewById(R.id.play_back_steps);
        viewPager = (ViewPager) findViewById(R.id.play_back_viewpager);
        titleBarView.setCenterTexiView(roadname);
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String imagename = intent.getStringExtra("imagename");
        if (imagename != null) {
            x.image().bind((ImageView) findViewById(R.id.play_back_image), OSShelp.getImageUrlByImageName(imagename));
        }
        ((TextView) findViewById(R.id.play_back_description)).setText(intent.getStringExtra("description"));
        // Draws the bar from the intent's count before any request returns.
        showSteps(mySteps);
        // Must run after groupid is read, because it hides or wires the buttons according to it.
        initButtons();

        // 回放: LookWWay_4 hands on each step it replays
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Shows the replayed count, not the user's total; the stored mySteps is left
                // unchanged.
                showSteps(intent.getIntExtra("steps", 0));
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter("com.qkwb.kuibu.sendprogress"));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Index 3 is the replay panel (LookWWay_4), the fourth page that setGroupPanels()
                // adds. Without a group there is only one page, so position is never 3.
                if (position != 3) {
                    stopPlayback();
                }
            }
        });

        // No group means only the steps panel and no requests.
        if (groupid == null) {
            setPanels(new LookWay_1());
        } else {
            getMembers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the replay when the screen goes to the background, just as leaving its page does.
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
    }

    /**
     * Sets up the buttons by group state. Without a group, it hides the group actions and lets the
     * user join one; with a group, it wires the team and settings buttons. The ranking and board
     * buttons are wired later in setGroupPanels(), once their data has arrived.
     */
    private void initButtons() {
        findViewById(R.id.play_back_lookback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LookBack reads the same road and group extras
                Intent intent = new Intent(getIntent());
                intent.setClass(PlayBack.this, LookBack.class);
                startActivity(intent);
            }
        });
        Button teamButton = (Button) findViewById(R.id.play_back_team);
        Button joinButton = (Button) findViewById(R.id.play_back_join);
        if (groupid == null) {
            teamButton.setVisibility(View.GONE);
            findViewById(R.id.play_back_lookback).setVisibility(View.GONE);
            findViewById(R.id.play_back_ranklist).setVisibility(View.GONE);
            findViewById(R.id.play_back_board).setVisibility(View.GONE);
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PlayBack.this, JoinGroup.class);
                    intent.putExtra("roadid", roadid);
                    intent.putExtra("roadname", roadname);
                    intent.putExtra("starttime", starttime);
                    startActivity(intent);
                    // Closes this screen, so Back from JoinGroup does not return to the group-less
                    // route view.
                    finish();
                }
            });
            // Skips the team and settings wiring, so the title bar gets no right button.
            return;
        }
        joinButton.setVisibility(View.GONE);
        teamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayBack.this, Team.class);
                intent.putExtra("roadid", roadid);
                intent.putExtra("instid", instid);
                startActivity(intent);
            }
        });
        titleBarView.setRightButton("设置");
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayBack.this, Setting.class);
                // Passes the same friends list the panels get, with the user's own entry included.
                intent.putExtra("friendinfo", friends);
                intent.putExtra("groupid", groupid);
                startActivity(intent);
            }
        });
    }

    /**
     * Example: roadsteplenth 10000 and steps 2500 draw a quarter bar and the text "2500/10000步".
     * With roadsteplenth 0 the max becomes 1, so any positive count fills the bar while the text
     * reads, for example, "50/0步".
     */
    private void showSteps(int steps) {
        progressBar.setMax(roadsteplenth > 0 ? roadsteplenth : 1);
        progressBar.setProgress(steps);
        stepsText.setText(steps + "/" + roadsteplenth + "步");
    }

    private void stopPlayback() {
        // Sends the stop as a local broadcast, so only receivers inside this app get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.qkwb.kuibu.stopplayback"));
    }

    /**
     * 小组成员: everyone's steps and times; names and photos of friends from the friend list.
     */
    private void getMembers() {
        RequestParams params = new RequestParams(Url.GETGROUP + user_token + "&groupid=" + groupid + "&userid=" + user_token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Fresh lists are made on each success, so a repeated call does not add members
                // twice.
                members = new ArrayList<>();
                friends = new ArrayList<>();
                myformap = null;
                try {
                    JSONArray array = new JSONObject(result).getJSONObject("data").getJSONArray("members");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject member = array.getJSONObject(i);
                        friendFormap formap = new friendFormap();
                        formap.setUsetid(member.getString("userid"));
                        formap.setSteps(member.getString("steps"));
                        // Missing times default to the current time in milliseconds as text, and a
                        // missing ispublish defaults to "2". userid and steps are required: a
                        // member lacking either ends the loop through the JSONException.
                        formap.setStarttime(member.optString("starttime", System.currentTimeMillis() + ""));
                        formap.setFinishtime(member.optString("finishtime", System.currentTimeMillis() + ""));
                        formap.setIspublish(member.optString("ispublish", "2"));
                        FriendInfo friendInfo = findFriend(formap.getUsetid());
                        // The user is found by comparing the member id with the stored token, and
                        // takes name and photo from the application object rather than from the
                        // friend list.
                        if (formap.getUsetid().equals(user_token)) {
                            MyApplication myApplication = (MyApplication) getApplication();
                            formap.setUseridnickname(myApplication.getNickname());
                            formap.setUseridphoto(myApplication.getImagename());
                            formap.setPhoto(myApplication.getImagename());
                            myformap = formap;
                            friends.add(formap);
                        } else if (friendInfo != null) {
                            formap.setUseridnickname(friendInfo.getNickname());
                            formap.setUseridphoto(friendInfo.getImagename());
                            formap.setPhoto(friendInfo.getImagename());
                            friends.add(formap);
                        }
                        // Every member goes into members, named or not; members who are neither
                        // the user nor a friend appear only here.
                        members.add(formap);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: if the screen opens with steps 0 and the server lists 3200 for the
                // user, the bar redraws at 3200. A nonzero count from the intent is kept.
                if (myformap != null && mySteps == 0) {
                    mySteps = Integer.parseInt(myformap.getSteps());
                    showSteps(mySteps);
                }
                // The board loads only after the members, because setGroupPanels() needs both.
                getBbs();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // If the request fails, only the steps panel is shown and no board request is
                // made.
                setPanels(new LookWay_1());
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
     * 小组留言板: the ranking screens hand it on to the people's details.
     */
    private void getBbs() {
        // Reads the board with GET from the same address PostMessage posts to.
        RequestParams params = new RequestParams(Url.POSTBBS + user_token + "&roadid=" + roadid + "&groupid=" + groupid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray array = new JSONObject(result).getJSONObject("data").getJSONArray("bbs");
                    // Gson maps each element of the bbs array to a BBS by field name.
                    bbslist = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<BBS>>() {
                    }.getType());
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
                // An error, a cancel or bad data leaves an empty list, so the panels and later
                // screens never receive null.
                if (bbslist == null) {
                    bbslist = new ArrayList<>();
                }
                // onFinished runs after success, error and cancel alike, so the group panels
                // always appear once the members are in.
                setGroupPanels();
            }
        });
    }

    /**
     * Builds the group panels from the lists filled by getMembers() and getBbs(), then arms the
     * ranking and board buttons, which had no listener until now.
     */
    private void setGroupPanels() {
        LookWay_2 lookWay_2 = new LookWay_2();
        lookWay_2.setRoadid(roadid);
        lookWay_2.setGroupid(groupid);
        lookWay_2.setRoadname(roadname);
        // Panel 2 gets all members plus the friends; panel 3 gets only the friends.
        lookWay_2.setList(members);
        lookWay_2.setOnlyfriend(friends);
        lookWay_2.setMyformap(myformap);
        lookWay_2.setMyMySteps(mySteps);
        lookWay_2.setRoadsteplenth(roadsteplenth);
        lookWay_2.setBbslist(bbslist);
        LookWay_3 lookWay_3 = new LookWay_3();
        lookWay_3.setRoadid(roadid);
        lookWay_3.setGroupid(groupid);
        lookWay_3.setList(friends);
        lookWay_3.setMyformap(myformap);
        lookWay_3.setMyMySteps(mySteps);
        lookWay_3.setRoadsteplenth(roadsteplenth);
        lookWay_3.setBbslist(bbslist);
        LookWWay_4 lookWWay_4 = new LookWWay_4();
        // The stored step count for the replay. A missing value or one that is not a number gives
        // 0; the text is trimmed first, so "1200\n" gives 1200.
        String temstep = SDCardHelper.loadFileFromSdCard("temstep", this);
        try {
            lookWWay_4.settemstep(temstep == null ? 0 : Integer.parseInt(temstep.trim()));
        } catch (NumberFormatException e) {
            lookWWay_4.settemstep(0);
        }
        lookWWay_4.setAllsteps(mySteps);
        // The order sets the page indexes (0 steps, 1 group, 2 friends, 3 replay), and the page
        // listener in onCreate depends on index 3.
        setPanels(new LookWay_1(), lookWay_2, lookWay_3, lookWWay_4);
        // 排行榜 (friends and finishers) and the group's board, once the members and posts are here
        findViewById(R.id.play_back_ranklist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy without the user's own entry, so friends itself stays whole for the other
                // extras.
                ArrayList<friendFormap> otherFriends = new ArrayList<>(friends);
                // remove() matches by equals. When myformap is null nothing is removed, since
                // friends holds no null entries.
                otherFriends.remove(myformap);
                Intent intent = new Intent(PlayBack.this, RankList.class);
                intent.putExtra("roadid", roadid);
                intent.putExtra("groupid", groupid);
                intent.putExtra("roadname", roadname);
                intent.putExtra("friendarray", members);
                intent.putExtra("myfriendformap", myformap);
                intent.putExtra("bbslist", bbslist);
                intent.putExtra("roadsteplenth", roadsteplenth);
                intent.putExtra("mySteps", mySteps);
                intent.putExtra("onlyfriend", friends);
                intent.putExtra("friendinfo", otherFriends);
                startActivity(intent);
            }
        });
        findViewById(R.id.play_back_board).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication myApplication = (MyApplication) getApplication();
                Intent intent = new Intent(PlayBack.this, GraffitiList.class);
                intent.putExtra("bbslist", bbslist);
                intent.putExtra("roadid", roadid);
                intent.putExtra("groupid", groupid);
                // The coordinates go as text, which is how PostMessage reads them.
                intent.putExtra("longitude", String.valueOf(myApplication.getLongitude()));
                intent.putExtra("latitude", String.valueOf(myApplication.getLatitude()));
                startActivity(intent);
            }
        });
    }

    /**
     * Replaces the pager's adapter with one over these fragments, in the order given; calling it
     * again swaps the whole set.
     */
    private void setPanels(Fragment... panels) {
        final List<Fragment> fragments = new ArrayList<>();
        for (Fragment panel : panels) {
            fragments.add(panel);
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    /**
     * A linear search of the app's friend list by userid. Returns null when the list is missing or
     * has no match.
     */
    private FriendInfo findFriend(String userid) {
        List<FriendInfo> friendInfoList = ((MyApplication) getApplication()).getFriendInfoList();
        if (friendInfoList != null) {
            for (FriendInfo friendInfo : friendInfoList) {
                // userid comes from getString, so it is never null here.
                if (userid.equals(friendInfo.getUserid())) {
                    return friendInfo;
                }
            }
        }
        return null;
    }
}
