/*
 * Routes a push notification to the screen it refers to. onCreate reads the numeric "pushtype"
 * extra, and getData picks a branch: some branches start the target activity at once, while others
 * first download and parse server data. Worker threads and Volley or xUtils callbacks parse JSON
 * into Game and BBS objects and write parts of it to files through SDCardHelper. They then either
 * start an activity directly or post a Message to handler, which builds the Intent on the main
 * thread. Intermediate results pass between steps through fields such as result, mGame4 to mGame6,
 * frinedinformations, bbslist and poiList, so each later step relies on an earlier one having
 * filled them.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.RoadInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.UserGameData;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.CustomProgressDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 接收Jpush通知后跳转
 */
public class ProcessActivity extends Activity {
    /**
     * Shown in onCreate before any work starts, and cancelled just before every finish call that
     * ends a branch.
     */
    private CustomProgressDialog dialog;
    /**
     * Log tag used only by the three board-post parsers further down.
     */
    private String TAG = "startPlay";
    /**
     * Read once in onCreate from the "user_token" file and appended as a query parameter to the
     * server URLs built here. The content URL of case 0x0b is the one request that leaves it out.
     */
    private String user_token;
    /**
     * Raw body of the invitation download for PUSHTYPEONE. It is assigned on the worker thread
     * before the message is sent, and handler then reads it and passes it to MeetFriend as the
     * "result" extra.
     */
    private String result;
    /**
     * The launching Intent, kept so that asynchronous steps can still read extras such as
     * "postid", "poiid" and "replyid" after getData has returned.
     */
    private Intent mIntent;
    /**
     * Parsed value of the "pushtype" extra. The same numbers select the cases of getData, and
     * several of them come back as Message.what codes in handler.
     */
    private int mPushtype;
    /**
     * Friend list as a JSON array of objects carrying at least "userid" and "nickname". The
     * getFriendsList variants fill it from a cached file or a download, and the post parsers read
     * it to swap an author's nickname for the friend's. Each getFriendsList variant calls its
     * parser only after assigning this field, which is the order the parsers need.
     */
    private JSONArray frinedinformations;
    /**
     * Joined road whose roadid matches the push in case PUSHTYPEFOUR. It is assigned before
     * getFriendsList4 starts the post lookup, so it is already set when handler builds the
     * PoiActivity Intent.
     */
    private Game mGame4;
    /**
     * Joined road matching the push in case PUSHTYPEFIVE. It is assigned before getFriendsList5
     * runs, and handler reads it for the GraffitiActivity extras.
     */
    private Game mGame5;
    /**
     * Joined road matching the push in case PUSHTYPESIX. Handler reads it for both PUSHTYPESIX and
     * PUSHTYPESEVEN messages, because getPwInfo, which sends both codes, is reached only through
     * case six.
     */
    private Game mGame6;
    /**
     * Posts of type 2 from the latest board download. Each parser creates or clears this list
     * before filling it and then searches it by post id.
     */
    private ArrayList<BBS> bbslist;
    /**
     * Posts of type 1 from the latest board download. getPwInfo and getPwInfoF replace it with a
     * new list inside their worker thread. getPwInfo_interest clears it and searches it by the
     * "poiid" extra.
     */
    private ArrayList<BBS> poiList;
    /**
     * Joined roads ordered for lookup: entries with activestatus 20 or 22 in server order,
     * followed by entries with 30. Entries with any other status are left out. It stays null until
     * a road download succeeds, and the roadid lookups check for that.
     */
    private ArrayList<Game> mTemlist;
    /**
     * Entries with activestatus 30, gathered during the parse and appended to mTemlist after the
     * loop so that they come after the 20 and 22 entries.
     */
    private List<Game> mCompleted_list;
    /**
     * Codes shared by getData's switch and the Message.what values that handler reads.
     * PUSHTYPESEVEN is never a getData case; it only comes from getPwInfo, for a matching type 1
     * post.
     */
    private static final int PUSHTYPEONE = 0x01;
    private static final int PUSHTYPETHREE = 0x03;
    private static final int PUSHTYPEFOUR = 0x04;
    private static final int PUSHTYPEFIVE = 0x05;
    private static final int PUSHTYPESIX = 0x06;
    private static final int PUSHTYPESEVEN = 0x07;
    /**
     * Taken from the extra in case PUSHTYPESIX. Handler forwards it to GraffitiActivity or
     * PoiActivity only when it is not null.
     */
    private String replyid;
    /**
     * Friends parsed by processData for pushtype 9 and 10, passed as a whole list in the "friends"
     * extra.
     */
    private ArrayList<FriendData> mFriendList;
    /**
     * Volley queue created on demand by getRequestQueue and stopped in onDestroy. It stays null
     * for push types that never use Volley, which is why onDestroy checks it.
     */
    private RequestQueue mRequestQueue;

    /**
     * Creates the Volley queue on the first call and returns the same instance afterwards. Only
     * cases 0x0b to 0x0d call it.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    /**
     * Shows the progress dialog first so that it is visible while any branch works. The token is
     * loaded before getData because nearly every branch builds a URL from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process);
        Log.e("JPush", "into ProcessActivity ");
        dialog = CustomProgressDialog.createDialog(this);
        dialog.show();
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        mIntent = getIntent();
        // The extra must be a decimal string. Integer.parseInt throws NumberFormatException when
        // it is missing or not numeric, before any branch runs. For example, "11" selects case
        // 0x0b.
        mPushtype = Integer.parseInt(mIntent.getStringExtra("pushtype"));
        Log.e("JPush", "mPushtype" + mPushtype);
        getData(mPushtype);

    }

    /**
     * Dispatches on the push type. Types 0x02, 0x0e, 0x0f and 0x10 launch their target at once on
     * the calling thread, and 0x0b to 0x0d go through Volley. Types 1, 3 to 6, 9 and 10 start a
     * worker thread, because HttpURLConnHelper.loadByteFromURL returns its bytes directly and so
     * blocks until the download ends. A value with no case, such as 8, leaves the dialog showing
     * and the activity open.
     */
    private void getData(int pushtype) {
        Log.e("JPush", "getData  pushtype = " + pushtype);
        switch (pushtype) {
            // Downloads the invitation data. The body is stored in the result field rather than in
            // the Message, and handler reads it from there once the PUSHTYPEONE message arrives.
            case PUSHTYPEONE:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] b = HttpURLConnHelper.loadByteFromURL("https://api.walkgame.example/v1/users/invitation?user_token=" + user_token, ProcessActivity.this);
                        // A null byte array means no data came back. In that case nothing is sent
                        // to handler and only a log line is written.
                        if (b != null) {
                            result = new String(b);
                            Log.e("JPush", "result:" + result);
                            Message message = Message.obtain();
                            message.what = PUSHTYPEONE;
                            handler.sendMessage(message);
                        } else {
                            Log.e("JPush", "result: null");
                        }
                    }
                }).start();
                break;
            // Type 2 needs no data: it opens FriendActivity directly and closes this screen.
            case 0x02: {
                Intent intent2 = new Intent(this, FriendActivity.class);
                startActivity(intent2);
                dialog.cancel();
                finish();
                break;
            }
            // Type 3 reloads the user's joined roads and opens PlayBack for the one whose id
            // equals the "roadid" extra, through a PUSHTYPETHREE message.
            case PUSHTYPETHREE:
                // Declared final so that the worker thread's anonymous Runnable can capture it.
                final String roadid = mIntent.getStringExtra("roadid");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String str;
                        byte[] bs = HttpURLConnHelper.loadByteFromURL("https://api.walkgame.example/v1/users/road?user_token=" + user_token, ProcessActivity.this);
                        if (bs != null) {
                            str = new String(bs);
                            Log.e("str", str + "");
                            // The raw response is saved under "roadjson" before parsing, so it is
                            // kept even if the parse fails later.
                            SDCardHelper.saveStringToSDCardCustomDir(str, "roadjson");
                            // Fresh lists are made on every run. mTemlist becoming non-null is
                            // what marks a successful download for the lookup after the parse.
                            mTemlist = new ArrayList<>();
                            mCompleted_list = new ArrayList<>();
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("UserGameData");
                                JSONObject jsonObject1;
                                JSONArray instid = new JSONArray();
                                JSONArray groupid = new JSONArray();
                                Game game;
                                mCompleted_list.clear();
                                // Required keys are read with getInt or getString, so a record
                                // missing one throws JSONException; the outer catch then ends the
                                // loop, and mTemlist keeps only the records already added. The
                                // optional keys participates, starttime and roadsteplength each
                                // have their own try block, so a gap there only leaves that setter
                                // uncalled.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Log.e("jsonArray.length()", "onRefresh: " + jsonArray.length());
                                    jsonObject1 = jsonArray.getJSONObject(i);
                                    game = new Game();
                                    game.setUserid(jsonObject1.getInt("userid"));
                                    game.setRoadid(jsonObject1.getString("roadid"));
                                    game.setRoadname(jsonObject1.getString("roadname"));
                                    try {
                                        game.setNumber_of_participants(jsonObject1.getInt("participates"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    game.setDescription(jsonObject1.getString("description"));
                                    game.setPictureurl(jsonObject1.getString("pictureurl"));
                                    game.setInstid(jsonObject1.getString("instid"));
                                    game.setPreviousidxno(jsonObject1.getInt("previousidxno"));
                                    game.setNextidxno(jsonObject1.getInt("nextidxno"));
                                    game.setGroupid(jsonObject1.getString("groupid"));
                                    game.setNickname(jsonObject1.getString("nickname"));
                                    game.setSteps(jsonObject1.getInt("steps"));
                                    game.setActivestatus(jsonObject1.getInt("activestatus"));
                                    try {
                                        game.setStarttime(jsonObject1.getString("starttime"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //获得服务器的roadsteplenth
                                    try {
                                        // getInt supplies the stored value, and getLong is read
                                        // only for the log line. Both throw if the key is absent,
                                        // and the surrounding catch absorbs that.
                                        game.setRoadsteplength(jsonObject1.getInt("roadsteplength"));
                                        Log.e("roadsteplenth", jsonObject1.getLong("roadsteplength") + "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Writes {"groupid":…,"instid":…} to a file named after the
                                    // road id. Cases 0x0c and 0x0d load a file named after the
                                    // road id with SDCardHelper.loadFileFromSdCard and choose
                                    // PlayBack when it yields text.
                                    JSONObject jsonObject3 = new JSONObject();

                                    jsonObject3.put("groupid", game.getGroupid());
                                    jsonObject3.put("instid", game.getInstid());
                                    SDCardHelper.saveStringToSDCardCustomDir(jsonObject3.toString(), game.getRoadid());
                                    // Every parsed record adds its ids here whatever its
                                    // activestatus, so the saved "groupid" and "instid" arrays can
                                    // list roads that mTemlist leaves out.
                                    groupid.put(game.getGroupid());
                                    instid.put(game.getInstid());
                                    // Example: records with statuses 30, 20, 10 and 22, in that
                                    // order, leave mTemlist as [20, 22] during the loop and [20,
                                    // 22, 30] after the append below. The record with status 10 is
                                    // dropped from the list.
                                    if (game.getActivestatus() == 20 || game.getActivestatus() == 22) {
                                        mTemlist.add(game);
                                    } else if (game.getActivestatus() == 30) {
                                        mCompleted_list.add(game);
                                    }
                                }

                                // Appends the completed entries only after the loop, so they
                                // follow every 20 and 22 entry.
                                for (int i1 = 0; i1 < mCompleted_list.size(); i1++) {
                                    mTemlist.add(mCompleted_list.get(i1));
                                }

                                Log.e("mTemlist", "onRefresh: " + mTemlist.size());
                                // Both id arrays are written only after the whole loop succeeds. A
                                // JSONException partway through skips these two saves but not the
                                // per-road files already written.
                                SDCardHelper.saveStringToSDCardCustomDir(groupid.toString(), "groupid");
                                SDCardHelper.saveStringToSDCardCustomDir(instid.toString(), "instid");
                                Log.e("groupid.tostring", groupid.toString());
                                Log.e("instid.tostring", instid.toString());
                            } catch (JSONException e) {
                                Log.e("已加入线路", "onRefresh: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        // Each Game whose roadid equals the extra gets its own PUSHTYPETHREE
                        // message carrying that Game. A null extra never matches, because
                        // equals(null) returns false.
                        if (mTemlist != null) {
                            for (Game g : mTemlist) {
                                if (g.getRoadid().equals(roadid)) {
                                    Message message = Message.obtain();
                                    message.what = PUSHTYPETHREE;
                                    message.obj = g;
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    }
                }).start();
                break;
            // Type 4 runs the same joined-road download and parse as type 3. Instead of messaging
            // handler, it records the match in mGame4 and looks up the point-of-interest post
            // through getFriendsList4.
            case PUSHTYPEFOUR:
                final String roadid4 = mIntent.getStringExtra("roadid");
                // roadid and groupid come from the push. groupid is only passed on to build the
                // board URL; it is not compared with the parsed records.
                final String groupid4 = mIntent.getStringExtra("groupid");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String str;
                        byte[] bs = HttpURLConnHelper.loadByteFromURL("https://api.walkgame.example/v1/users/road?user_token=" + user_token, ProcessActivity.this);
                        if (bs != null) {
                            str = new String(bs);
                            Log.e("str", str + "");
                            SDCardHelper.saveStringToSDCardCustomDir(str, "roadjson");
                            // Same reset as in type 3, so the shared lists reflect only this
                            // download.
                            mTemlist = new ArrayList<>();
                            mCompleted_list = new ArrayList<>();
                            try {
                                JSONObject jsonObject1 = new JSONObject(str);
                                JSONObject data = jsonObject1.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("UserGameData");
                                JSONObject jsonObject3;
                                JSONArray instid1 = new JSONArray();
                                JSONArray groupid1 = new JSONArray();
                                Game game;
                                mCompleted_list.clear();
                                for (int i2 = 0; i2 < jsonArray.length(); i2++) {
                                    Log.e("jsonArray.length()", "onRefresh: " + jsonArray.length());
                                    jsonObject3 = jsonArray.getJSONObject(i2);
                                    game = new Game();
                                    game.setUserid(jsonObject3.getInt("userid"));
                                    game.setRoadid(jsonObject3.getString("roadid"));
                                    game.setRoadname(jsonObject3.getString("roadname"));
                                    try {
                                        game.setNumber_of_participants(jsonObject3.getInt("participates"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    game.setDescription(jsonObject3.getString("description"));
                                    game.setPictureurl(jsonObject3.getString("pictureurl"));
                                    game.setInstid(jsonObject3.getString("instid"));
                                    game.setPreviousidxno(jsonObject3.getInt("previousidxno"));
                                    game.setNextidxno(jsonObject3.getInt("nextidxno"));
                                    game.setGroupid(jsonObject3.getString("groupid"));
                                    game.setNickname(jsonObject3.getString("nickname"));
                                    game.setSteps(jsonObject3.getInt("steps"));
                                    game.setActivestatus(jsonObject3.getInt("activestatus"));
                                    try {
                                        game.setStarttime(jsonObject3.getString("starttime"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //获得服务器的roadsteplenth
                                    try {
                                        game.setRoadsteplength(jsonObject3.getInt("roadsteplength"));
                                        Log.e("roadsteplenth", jsonObject3.getLong("roadsteplength") + "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    JSONObject jsonObject4 = new JSONObject();
                                    jsonObject4.put("groupid", game.getGroupid());
                                    jsonObject4.put("instid", game.getInstid());
                                    // The per-road file is rewritten for every parsed road, not
                                    // just for the pushed one.
                                    SDCardHelper.saveStringToSDCardCustomDir(jsonObject4.toString(), game.getRoadid());
                                    groupid1.put(game.getGroupid());
                                    instid1.put(game.getInstid());
                                    if (game.getActivestatus() == 20 || game.getActivestatus() == 22) {
                                        mTemlist.add(game);
                                    } else if (game.getActivestatus() == 30) {
                                        mCompleted_list.add(game);
                                    }
                                }

                                for (int i3 = 0; i3 < mCompleted_list.size(); i3++) {
                                    mTemlist.add(mCompleted_list.get(i3));
                                }
                                Log.e("mTemlist", "onRefresh: " + mTemlist.size());
                                SDCardHelper.saveStringToSDCardCustomDir(groupid1.toString(), "groupid");
                                SDCardHelper.saveStringToSDCardCustomDir(instid1.toString(), "instid");
                                Log.e("groupid.tostring", groupid1.toString());
                                Log.e("instid.tostring", instid1.toString());
                            } catch (JSONException e) {
                                Log.e("已加入线路", "onRefresh: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        // mGame4 is assigned before getFriendsList4 is called, so the field is
                        // already set when handler's PUSHTYPEFOUR case checks it.
                        if (mTemlist != null) {
                            for (Game g : mTemlist) {
                                if (g.getRoadid().equals(roadid4)) {
                                    mGame4 = g;
                                    // Runs on this worker thread. With a cached friend file, the
                                    // board request is issued straight from here; otherwise
                                    // getFriendsList4 first starts one more thread for the friend
                                    // download.
                                    getFriendsList4(roadid4, groupid4);
                                }
                            }
                        }
                    }
                }).start();
                break;
            // Type 5 mirrors type 4, but keeps the match in mGame5 and resolves a type 2 post
            // through getFriendsList5 and getPwInfoF, which ends in GraffitiActivity.
            case PUSHTYPEFIVE:
                final String roadid5 = mIntent.getStringExtra("roadid");
                final String groupid5 = mIntent.getStringExtra("groupid");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String str;
                        byte[] bs = HttpURLConnHelper.loadByteFromURL("https://api.walkgame.example/v1/users/road?user_token=" + user_token, ProcessActivity.this);
                        if (bs != null) {
                            str = new String(bs);
                            Log.e("str", str + "");
                            SDCardHelper.saveStringToSDCardCustomDir(str, "roadjson");
                            mTemlist = new ArrayList<>();
                            mCompleted_list = new ArrayList<>();
                            try {
                                JSONObject jsonObject1 = new JSONObject(str);
                                JSONObject data = jsonObject1.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("UserGameData");
                                JSONObject jsonObject3;
                                Game game;
                                JSONArray instid1 = new JSONArray();
                                JSONArray groupid1 = new JSONArray();
                                mCompleted_list.clear();
                                for (int i2 = 0; i2 < jsonArray.length(); i2++) {
                                    Log.e("jsonArray.length()", "onRefresh: " + jsonArray.length());
                                    jsonObject3 = jsonArray.getJSONObject(i2);
                                    game = new Game();
                                    game.setUserid(jsonObject3.getInt("userid"));
                                    game.setRoadid(jsonObject3.getString("roadid"));
                                    game.setRoadname(jsonObject3.getString("roadname"));
                                    try {
                                        game.setNumber_of_participants(jsonObject3.getInt("participates"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    game.setDescription(jsonObject3.getString("description"));
                                    game.setPictureurl(jsonObject3.getString("pictureurl"));
                                    game.setInstid(jsonObject3.getString("instid"));
                                    game.setPreviousidxno(jsonObject3.getInt("previousidxno"));
                                    game.setNextidxno(jsonObject3.getInt("nextidxno"));
                                    game.setGroupid(jsonObject3.getString("groupid"));
                                    game.setNickname(jsonObject3.getString("nickname"));
                                    game.setSteps(jsonObject3.getInt("steps"));
                                    game.setActivestatus(jsonObject3.getInt("activestatus"));
                                    try {
                                        game.setStarttime(jsonObject3.getString("starttime"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //获得服务器的roadsteplenth
                                    try {
                                        game.setRoadsteplength(jsonObject3.getInt("roadsteplength"));
                                        Log.e("roadsteplenth", jsonObject3.getLong("roadsteplength") + "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    JSONObject jsonObject4 = new JSONObject();
                                    jsonObject4.put("groupid", game.getGroupid());
                                    jsonObject4.put("instid", game.getInstid());
                                    SDCardHelper.saveStringToSDCardCustomDir(jsonObject4.toString(), game.getRoadid());
                                    groupid1.put(game.getGroupid());
                                    instid1.put(game.getInstid());
                                    if (game.getActivestatus() == 20 || game.getActivestatus() == 22) {
                                        mTemlist.add(game);
                                    } else if (game.getActivestatus() == 30) {
                                        mCompleted_list.add(game);
                                    }
                                }

                                for (int i3 = 0; i3 < mCompleted_list.size(); i3++) {
                                    mTemlist.add(mCompleted_list.get(i3));
                                }
                                Log.e("mTemlist", "onRefresh: " + mTemlist.size());
                                SDCardHelper.saveStringToSDCardCustomDir(groupid1.toString(), "groupid");
                                SDCardHelper.saveStringToSDCardCustomDir(instid1.toString(), "instid");
                                Log.e("groupid.tostring", groupid1.toString());
                                Log.e("instid.tostring", instid1.toString());
                            } catch (JSONException e) {
                                Log.e("已加入线路", "onRefresh: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        // mTemlist is still null when the download returned nothing, and then no
                        // friend lookup starts.
                        if (mTemlist != null) {
                            for (Game g : mTemlist) {
                                if (g.getRoadid().equals(roadid5)) {
                                    // Assigned before getFriendsList5 so that handler's
                                    // PUSHTYPEFIVE case finds it.
                                    mGame5 = g;
                                    getFriendsList5(roadid5, groupid5);
                                }
                            }
                        }
                    }
                }).start();
                break;
            // Type 6 also reads "replyid". The lookup goes through getFriendsList and getPwInfo,
            // which can answer with PUSHTYPESIX for a type 2 post or PUSHTYPESEVEN for a type 1
            // post.
            case PUSHTYPESIX:
                final String roadid6 = mIntent.getStringExtra("roadid");
                final String groupid6 = mIntent.getStringExtra("groupid");
                // Stored in a field rather than captured, because handler reads it when the post
                // message arrives.
                replyid = mIntent.getStringExtra("replyid");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String str;
                        byte[] bs = HttpURLConnHelper.loadByteFromURL("https://api.walkgame.example/v1/users/road?user_token=" + user_token, ProcessActivity.this);
                        if (bs != null) {
                            str = new String(bs);
                            Log.e("str", str + "");
                            SDCardHelper.saveStringToSDCardCustomDir(str, "roadjson");
                            mTemlist = new ArrayList<>();
                            mCompleted_list = new ArrayList<>();
                            try {
                                JSONObject jsonObject1 = new JSONObject(str);
                                JSONObject data = jsonObject1.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("UserGameData");
                                JSONObject jsonObject3;
                                JSONArray instid1 = new JSONArray();
                                JSONArray groupid1 = new JSONArray();
                                Game game;
                                mCompleted_list.clear();
                                for (int i2 = 0; i2 < jsonArray.length(); i2++) {
                                    Log.e("jsonArray.length()", "onRefresh: " + jsonArray.length());
                                    jsonObject3 = jsonArray.getJSONObject(i2);
                                    game = new Game();
                                    game.setUserid(jsonObject3.getInt("userid"));
                                    game.setRoadid(jsonObject3.getString("roadid"));
                                    game.setRoadname(jsonObject3.getString("roadname"));
                                    try {
                                        game.setNumber_of_participants(jsonObject3.getInt("participates"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    game.setDescription(jsonObject3.getString("description"));
                                    game.setPictureurl(jsonObject3.getString("pictureurl"));
                                    game.setInstid(jsonObject3.getString("instid"));
                                    game.setPreviousidxno(jsonObject3.getInt("previousidxno"));
                                    game.setNextidxno(jsonObject3.getInt("nextidxno"));
                                    game.setGroupid(jsonObject3.getString("groupid"));
                                    game.setNickname(jsonObject3.getString("nickname"));
                                    game.setSteps(jsonObject3.getInt("steps"));
                                    game.setActivestatus(jsonObject3.getInt("activestatus"));
                                    try {
                                        game.setStarttime(jsonObject3.getString("starttime"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //获得服务器的roadsteplenth
                                    try {
                                        game.setRoadsteplength(jsonObject3.getInt("roadsteplength"));
                                        Log.e("roadsteplenth", jsonObject3.getLong("roadsteplength") + "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    JSONObject jsonObject4 = new JSONObject();
                                    jsonObject4.put("groupid", game.getGroupid());
                                    jsonObject4.put("instid", game.getInstid());
                                    SDCardHelper.saveStringToSDCardCustomDir(jsonObject4.toString(), game.getRoadid());
                                    groupid1.put(game.getGroupid());
                                    instid1.put(game.getInstid());
                                    if (game.getActivestatus() == 20 || game.getActivestatus() == 22) {
                                        mTemlist.add(game);
                                    } else if (game.getActivestatus() == 30) {
                                        mCompleted_list.add(game);
                                    }
                                }

                                for (int i3 = 0; i3 < mCompleted_list.size(); i3++) {
                                    mTemlist.add(mCompleted_list.get(i3));
                                }
                                Log.e("mTemlist", "onRefresh: " + mTemlist.size());
                                SDCardHelper.saveStringToSDCardCustomDir(groupid1.toString(), "groupid");
                                SDCardHelper.saveStringToSDCardCustomDir(instid1.toString(), "instid");
                                Log.e("groupid.tostring", groupid1.toString());
                                Log.e("instid.tostring", instid1.toString());
                            } catch (JSONException e) {
                                Log.e("已加入线路", "onRefresh: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        if (mTemlist != null) {
                            for (Game g : mTemlist) {
                                if (g.getRoadid().equals(roadid6)) {
                                    // mGame6 serves both message codes that getPwInfo can send.
                                    mGame6 = g;
                                    getFriendsList(roadid6, groupid6);
                                }
                            }
                        }
                    }
                }).start();
                break;
            // Types 9 and 10 only log their ids here. processData chooses the screen to open from
            // the same pushtype after the friend list download.
            case 0x09:
                String contentid = mIntent.getStringExtra("contentid");
                String mReplyid = mIntent.getStringExtra("replyid");
                Log.e("ProcessActivity", "case9:contentid=" + contentid + "replyid=" + mReplyid);
                getFriendListAndSetClick(pushtype);
                break;
            case 0x0a:
                String contentid3 = mIntent.getStringExtra("contentid");
                Log.e("ProcessActivity", "case10:contentid=" + contentid3);
                getFriendListAndSetClick(pushtype);
                break;
            // Type 11 fetches one content item by "contentid" through Volley and opens
            // GraffitiInfoList with it. This URL carries no user token.
            case 0x0b:
                String contentid1 = mIntent.getStringExtra("contentid");
                Log.e("ProcessActivity", "case11:contentid=" + contentid1);
                String contentUrl = "https://api.walkgame.example/v1/map/content?contentid=" + contentid1;
                // Volley delivers both listeners on the main thread, so they can start activities
                // and cancel the dialog directly.
                StringRequest request = new StringRequest(Request.Method.GET, contentUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.e("case11", s);
                            // Turns the string's characters back into ISO-8859-1 bytes and decodes
                            // those bytes as UTF-8. Volley's StringRequest falls back to
                            // ISO-8859-1 when the response names no charset, and this step
                            // recovers the UTF-8 text in that case.
                            String s1 = new String(s.getBytes("iso-8859-1"), "utf-8");
                            JSONObject jsonObject = new JSONObject(s1);
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            int code = meta.getInt("code");
                            // Only a meta.code of 200 continues; any other code is only logged.
                            if (code == 200) {
                                JSONArray datas = jsonObject.getJSONArray("data");
                                JSONObject o = null;
                                // An empty data array makes getJSONObject(0) throw. The empty
                                // catch leaves o null, which leads to the branch that just closes
                                // this screen.
                                try {
                                    o = datas.getJSONObject(0);
                                } catch (Exception e) {

                                }

                                if (o != null) {
                                    Gson gson = new Gson();
                                    NearContent nearContent = gson.fromJson(o.toString(), NearContent.class);
                                    // Marks the item as coming from a push before wrapping it in a
                                    // one-element list, which is sent under "nearContentList".
                                    nearContent.setPush(true);
                                    Log.e("nearContent:", nearContent.toString());
                                    ArrayList<NearContent> nearContentList = new ArrayList<>();
                                    nearContentList.add(nearContent);
                                    Intent intent = new Intent(ProcessActivity.this, GraffitiInfoList.class);
                                    intent.putExtra("nearContentList", nearContentList);
                                    startActivity(intent);
                                    dialog.cancel();
                                    finish();
                                } else {
                                    dialog.cancel();
                                    finish();
                                }
                            } else {
                                Log.e("返回码异常", "code=" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.cancel();
                            Log.e("ProcessActivity", "error=" + e.getMessage());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            dialog.cancel();
                            Log.e("ProcessActivity", "error=" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("ProcessActivity", "error=" + volleyError.getMessage());
                        dialog.cancel();
                        finish();
                    }
                });
                getRequestQueue().add(request);
                break;
            // Type 12 fetches road details by "roadid". It opens PlayBack when a per-road file for
            // that road yields text, and GameInfomation otherwise.
            case 0x0c:
                String roadid7 = mIntent.getStringExtra("roadid");
                Log.e("ProcessActivity", "case12:roadid=" + roadid7);
                String getRoadInfoUrl = "https://api.walkgame.example/v1/map/road?user_token=" + user_token + "&roadid=" + roadid7;
                StringRequest request6 = new StringRequest(Request.Method.GET, getRoadInfoUrl, new Response.Listener<String>() {
                    // Holds the ids read back from the per-road file. It lives on the listener so
                    // that the try block that fills it and the Intent code after it share one
                    // value.
                    private UserGameData gameData;

                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.e("case12", s);
                            // Same ISO-8859-1 to UTF-8 re-decoding as in case 11.
                            String s1 = new String(s.getBytes("iso-8859-1"), "utf-8");
                            JSONObject jsonObject = new JSONObject(s1);
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            int code = meta.getInt("code");
                            if (code == 200) {
                                Gson gson = new Gson();
                                // Gson maps the whole response, meta included, onto RoadInfo. Only
                                // the first element of its data list is used below.
                                RoadInfo roadInfo = gson.fromJson(s1, RoadInfo.class);

                                String jsoninstidandgroupid = null;
                                // An empty data list makes get(0) throw. The catch leaves the
                                // string null, so control takes the GameInfomation branch, whose
                                // size check then only closes the screen. Any null returned by
                                // loadFileFromSdCard takes the same branch.
                                try {
                                    jsoninstidandgroupid = SDCardHelper.loadFileFromSdCard(roadInfo.getData().get(0).getRoadid() + "", getApplication());
                                } catch (Exception e) {

                                }
                                if (jsoninstidandgroupid == null) {
                                    Intent intent = new Intent(getApplication(), GameInfomation.class);
                                    if (roadInfo.getData().size() > 0) {
                                        String roadid2 = roadInfo.getData().get(0).getRoadid() + "";
                                        int roadsteplength1 = roadInfo.getData().get(0).getRoadsteplength();
                                        String roadname = roadInfo.getData().get(0).getRoadname();
                                        String detailurl = roadInfo.getData().get(0).getDetailurl();
                                        intent.putExtra("roadname", roadInfo.getData().get(0).getRoadname());
                                        intent.putExtra("roadid", roadid2);
                                        // The key is spelled "roadsteplenth" in every Intent built
                                        // in this class.
                                        intent.putExtra("roadsteplenth", roadsteplength1);
                                        intent.putExtra("starttime", roadInfo.getData().get(0).getStarttime() + "");
                                        intent.putExtra("detailurl", roadInfo.getData().get(0).getDetailurl());
                                        intent.putExtra("imagename", roadInfo.getData().get(0).getPictureurl());
                                        intent.putExtra("description", roadInfo.getData().get(0).getDescription());
                                        startActivity(intent);
                                        dialog.cancel();
                                        finish();
                                    } else {
                                        dialog.cancel();
                                        finish();
                                    }
                                } else {
                                    if (roadInfo.getData().size() > 0) {
                                        try {

                                            // The file content has the {"groupid":…,"instid":…}
                                            // shape written by the road parser of cases 3 to 6.
                                            // Both ids are read as long and turned back into
                                            // strings for the PlayBack extras.
                                            JSONObject jsonObject2 = new JSONObject(jsoninstidandgroupid);
                                            gameData = new UserGameData();
                                            gameData.setGroupid(jsonObject2.getLong("groupid"));
                                            gameData.setInstid(jsonObject2.getLong("instid"));
                                            gameData.setRoadid(roadInfo.getData().get(0).getRoadid() + "");
                                            gameData.setRoadsteplength(roadInfo.getData().get(0).getRoadsteplength());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Intent intent1 = new Intent(getApplication(), PlayBack.class);
                                        intent1.putExtra("roadid", gameData.getRoadid());
                                        intent1.putExtra("groupid", gameData.getGroupid() + "");
                                        intent1.putExtra("instid", gameData.getInstid() + "");
                                        intent1.putExtra("roadname", roadInfo.getData().get(0).getRoadname());
                                        intent1.putExtra("roadsteplenth", gameData.getRoadsteplength());
                                        intent1.putExtra("imagename", roadInfo.getData().get(0).getPictureurl());
                                        intent1.putExtra("description", roadInfo.getData().get(0).getDescription());
                                        startActivity(intent1);
                                        dialog.cancel();
                                        finish();
                                    } else {
                                        dialog.cancel();
                                        finish();
                                    }
                                }
                            } else {
                                Log.e("返回码异常", "code=" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("ProcessActivity", "error=" + e.getMessage());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            Log.e("ProcessActivity", "error=" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("ProcessActivity", "error=" + volleyError.getMessage());
                        dialog.cancel();
                        finish();
                    }
                });
                getRequestQueue().add(request6);
                break;
            // Type 13 performs the same lookup and launch as type 12; only the local names and the
            // log text differ.
            case 0x0d:
                String roadid8 = mIntent.getStringExtra("roadid");
                Log.e("ProcessActivity", "case13:roadid=" + roadid8);
                String getRoadInfoUrl1 = "https://api.walkgame.example/v1/map/road?user_token=" + user_token + "&roadid=" + roadid8;
                StringRequest request7 = new StringRequest(Request.Method.GET, getRoadInfoUrl1, new Response.Listener<String>() {
                    // Plays the same role as gameData in the type 12 listener.
                    private UserGameData gameData1;

                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.e("case12", s);
                            String s1 = new String(s.getBytes("iso-8859-1"), "utf-8");
                            JSONObject jsonObject = new JSONObject(s1);
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            int code = meta.getInt("code");
                            if (code == 200) {
                                Gson gson = new Gson();
                                RoadInfo roadInfo = gson.fromJson(s1, RoadInfo.class);

                                String jsoninstidandgroupid = null;
                                try {
                                    jsoninstidandgroupid = SDCardHelper.loadFileFromSdCard(roadInfo.getData().get(0).getRoadid() + "", getApplication());
                                } catch (Exception e) {

                                }
                                if (jsoninstidandgroupid == null) {
                                    Intent intent = new Intent(getApplication(), GameInfomation.class);
                                    if (roadInfo.getData().size() > 0) {
                                        String roadid2 = roadInfo.getData().get(0).getRoadid() + "";
                                        int roadsteplength1 = roadInfo.getData().get(0).getRoadsteplength();
                                        String roadname = roadInfo.getData().get(0).getRoadname();
                                        String detailurl = roadInfo.getData().get(0).getDetailurl();
                                        intent.putExtra("roadname", roadInfo.getData().get(0).getRoadname());
                                        intent.putExtra("roadid", roadid2);
                                        intent.putExtra("roadsteplenth", roadsteplength1);
                                        intent.putExtra("starttime", roadInfo.getData().get(0).getStarttime() + "");
                                        intent.putExtra("detailurl", roadInfo.getData().get(0).getDetailurl());
                                        intent.putExtra("imagename", roadInfo.getData().get(0).getPictureurl());
                                        intent.putExtra("description", roadInfo.getData().get(0).getDescription());
                                        startActivity(intent);
                                        dialog.cancel();
                                        finish();
                                    } else {
                                        dialog.cancel();
                                        finish();
                                    }
                                } else {
                                    if (roadInfo.getData().size() > 0) {
                                        try {

                                            JSONObject jsonObject2 = new JSONObject(jsoninstidandgroupid);
                                            gameData1 = new UserGameData();
                                            gameData1.setGroupid(jsonObject2.getLong("groupid"));
                                            gameData1.setInstid(jsonObject2.getLong("instid"));
                                            gameData1.setRoadid(roadInfo.getData().get(0).getRoadid() + "");
                                            gameData1.setRoadsteplength(roadInfo.getData().get(0).getRoadsteplength());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Intent intent1 = new Intent(getApplication(), PlayBack.class);
                                        intent1.putExtra("roadid", gameData1.getRoadid());
                                        intent1.putExtra("groupid", gameData1.getGroupid() + "");
                                        intent1.putExtra("instid", gameData1.getInstid() + "");
                                        intent1.putExtra("roadname", roadInfo.getData().get(0).getRoadname());
                                        intent1.putExtra("roadsteplenth", gameData1.getRoadsteplength());
                                        intent1.putExtra("imagename", roadInfo.getData().get(0).getPictureurl());
                                        intent1.putExtra("description", roadInfo.getData().get(0).getDescription());
                                        startActivity(intent1);
                                        dialog.cancel();
                                        finish();
                                    } else {
                                        dialog.cancel();
                                        finish();
                                    }
                                }
                            } else {
                                Log.e("返回码异常", "code=" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("ProcessActivity", "error=" + e.getMessage());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            Log.e("ProcessActivity", "error=" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("ProcessActivity", "error=" + volleyError.getMessage());
                        dialog.cancel();
                        finish();
                    }
                });
                getRequestQueue().add(request7);

                break;
            // Type 14 needs no download. It copies the friends cached in MyApplication into
            // FriendData objects with only userid and nickname set, then opens ReceiveLike. When
            // the application holds no list, no screen opens and this one just closes.
            case 0x0e:
                MyApplication myApplication = (MyApplication) getApplication();
                if (myApplication != null) {
                    List<FriendInfo> friendInfoList = myApplication.getFriendInfoList();
                    if (friendInfoList != null) {
                        List<FriendData> friendDataList = new ArrayList<>();
                        for (int k = 0; k < friendInfoList.size(); k++) {
                            FriendInfo friendInfo = friendInfoList.get(k);
                            FriendData friendData = new FriendData();
                            friendData.setUserid(friendInfo.getUserid());
                            friendData.setNickname(friendInfo.getNickname());
                            friendDataList.add(friendData);
                        }
                        Intent intent = new Intent(this, ReceiveLike.class);
                        // The cast to Serializable selects the putExtra overload for serializable
                        // values, which works because the list is an ArrayList.
                        intent.putExtra("friends", (Serializable) friendDataList);
                        startActivity(intent);
                    }
                }
                dialog.cancel();
                finish();
                break;
            // Type 15 builds the same list from the cached friends but opens ReceiveComment.
            case 0x0f:
                MyApplication myApplication1 = (MyApplication) getApplication();
                if (myApplication1 != null) {
                    List<FriendInfo> friendInfoList1 = myApplication1.getFriendInfoList();
                    if (friendInfoList1 != null) {
                        List<FriendData> friendDataList1 = new ArrayList<>();
                        for (int k = 0; k < friendInfoList1.size(); k++) {
                            FriendInfo friendInfo = friendInfoList1.get(k);
                            FriendData friendData = new FriendData();
                            friendData.setUserid(friendInfo.getUserid());
                            friendData.setNickname(friendInfo.getNickname());
                            friendDataList1.add(friendData);
                        }
                        Intent intent1 = new Intent(this, ReceiveComment.class);
                        intent1.putExtra("friends", (Serializable) friendDataList1);
                        startActivity(intent1);
                    }
                }
                dialog.cancel();
                finish();
                break;
            // Type 16 opens AlbumInfomation for the "albumid" extra.
            case 0x10:
                String albumid = mIntent.getStringExtra("albumid");
                Album album = new Album();
                try {
                    // A missing or non-numeric albumid throws NumberFormatException, which is only
                    // logged, so the Album is sent without setAlbumid having been called.
                    album.setAlbumid(Long.parseLong(albumid));
                } catch (NumberFormatException e2) {
                    e2.printStackTrace();
                }
                Intent intent2 = new Intent(this, AlbumInfomation.class);
                // The Album goes in as a single extra, which requires it to be Serializable or
                // Parcelable for this putExtra call to compile.
                intent2.putExtra("album",album);
                startActivity(intent2);
                dialog.cancel();
                finish();
                break;
        }
    }



    /**
     * Makes sure frinedinformations is filled before getPwInfo runs. A cached "frienddata" file is
     * parsed on the calling thread; otherwise the list is downloaded on a new thread and saved to
     * that file for later calls. If the cached text is not a JSON array, or the download returns
     * nothing, getPwInfo is not called; in the second case the field is set to an empty array.
     */
    private void getFriendsList(final String roadid, final String groupid) {
        String frienddata = SDCardHelper.loadFileFromSdCard("frienddata", getApplicationContext());
        if (frienddata != null) {
            try {
                frinedinformations = new JSONArray(frienddata);
                getPwInfo(roadid, groupid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] b = HttpURLConnHelper.loadByteFromURL("https://api.walkgame.example/v1/users/friendlist?user_token=" + user_token, getApplication());
                    if (b != null) {
                        String s = new String(b);
                        Log.e("s", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("FriendData");
                            // Saves only the FriendData array, the same form that the cached
                            // branch above parses back with new JSONArray.
                            SDCardHelper.saveStringToSDCardCustomDir(jsonArray.toString(), "frienddata");
                            frinedinformations = jsonArray;
                            getPwInfo(roadid, groupid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        frinedinformations = new JSONArray();
                    }

                }
            }).start();
        }
    }

    /**
     * Same friend loading as getFriendsList, but it ends in getPwInfo_interest for the
     * point-of-interest lookup of type 4.
     */
    private void getFriendsList4(final String roadid, final String groupid) {
        String frienddata = SDCardHelper.loadFileFromSdCard("frienddata", getApplicationContext());
        if (frienddata != null) {
            try {
                frinedinformations = new JSONArray(frienddata);
                getPwInfo_interest(roadid, groupid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] b = HttpURLConnHelper.loadByteFromURL("https://api.walkgame.example/v1/users/friendlist?user_token=" + user_token, getApplication());
                    if (b != null) {
                        String s = new String(b);
                        Log.e("s", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("FriendData");
                            SDCardHelper.saveStringToSDCardCustomDir(jsonArray.toString(), "frienddata");
                            frinedinformations = jsonArray;
                            getPwInfo_interest(roadid, groupid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        frinedinformations = new JSONArray();
                    }

                }
            }).start();
        }
    }

    /**
     * Same friend loading again, ending in getPwInfoF for the graffiti lookup of type 5.
     */
    private void getFriendsList5(final String roadid, final String groupid) {
        String frienddata = SDCardHelper.loadFileFromSdCard("frienddata", getApplicationContext());
        if (frienddata != null) {
            try {
                frinedinformations = new JSONArray(frienddata);
                getPwInfoF(roadid, groupid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] b = HttpURLConnHelper.loadByteFromURL("https://api.walkgame.example/v1/users/friendlist?user_token=" + user_token, getApplication());
                    if (b != null) {
                        String s = new String(b);
                        Log.e("s", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("FriendData");
                            SDCardHelper.saveStringToSDCardCustomDir(jsonArray.toString(), "frienddata");
                            frinedinformations = jsonArray;
                            getPwInfoF(roadid, groupid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        frinedinformations = new JSONArray();
                    }

                }
            }).start();
        }
    }

    // 拉取留言板，type 2 按postid跳转涂鸦，type 1 按postid跳转兴趣点
    private void getPwInfo(final String roadid, final String groupid) {
        // postid comes from the launching Intent. A post of either type whose postid matches it is
        // sent to handler: type 2 as PUSHTYPESIX and type 1 as PUSHTYPESEVEN.
        final String postid = mIntent.getStringExtra("postid");
        final String url = "https://api.walkgame.example/v1/users/road/group/bbs?user_token=" + user_token + "&roadid=" + roadid + "&groupid=" + groupid;
        // bbslist is reset on the calling thread before the worker starts, while poiList is
        // replaced inside the worker.
        if (bbslist == null)
            bbslist = new ArrayList<>();
        else
            bbslist.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("getPwInfo", "run: roadid=" + roadid + "&groupid=" + groupid);
                // Blocking download on the new thread. A null result ends the run without any
                // message.
                byte[] bytes = HttpURLConnHelper.loadByteFromURL(url, getApplication());
                poiList = new ArrayList<>();
                if (bytes != null) {
                    String poiResult = new String(bytes);
                    Log.e("getPwInfo", "run: " + poiResult);
                    try {
                        JSONObject jsonObject1 = new JSONObject(poiResult);
                        JSONObject data = jsonObject1.getJSONObject("data");
                        JSONArray bbs = data.getJSONArray("bbs");
                        for (int i = 0; i < bbs.length(); i++) {
                            JSONObject jsonObject2 = bbs.getJSONObject(i);
                            Log.e(TAG, "run:22222222 " + jsonObject2.getString("type"));
                            // Type 2 posts take their author nickname from the friend list when
                            // the author is a friend; type 1 posts keep the server's
                            // authornickname.
                            if (jsonObject2.getInt("type") == 2) {
                                BBS b = new BBS();
                                boolean isfriend = false;
                                Log.e("frinedinformations", frinedinformations.toString());
                                // Scans every friend for each type 2 post, comparing userid and
                                // author as strings. Example: author "42" and friend
                                // {"userid":"42","nickname":"N"} give "N". If that nickname is
                                // JSON null, org.json's getString returns the text "null", and the
                                // post's own authornickname is used instead.
                                for (int j = 0; j < frinedinformations.length(); j++) {
                                    JSONObject object = frinedinformations.getJSONObject(j);
                                    if (object.getString("userid").equals(jsonObject2.getString("author"))) {
                                        Log.e(TAG, "run:1111111111111111 " + object.getString("nickname"));
                                        if (!object.getString("nickname").equals("null")){
                                            b.setAuthornickname(object.getString("nickname"));
                                            isfriend = true;
                                        }else {
                                            b.setAuthornickname(jsonObject2.getString("authornickname"));
                                            isfriend = true;
                                        }

                                    }
                                }
                                // No friend matched, so the server's authornickname is kept.
                                if (isfriend == false){
                                    b.setAuthornickname(jsonObject2.getString("authornickname"));
                                }
                                Log.e(TAG, "run: " + b.getAuthornickname());
                                b.setRoadid(jsonObject2.getString("roadid"));
                                b.setGroupid(jsonObject2.getString("groupid"));
                                b.setAuthor(jsonObject2.getString("author"));
                                b.setAuthorphoto(jsonObject2.getString("authorphoto"));
                                b.setContent(jsonObject2.getString("content"));
                                b.setCreatetime(jsonObject2.getString("createtime"));
                                b.setLatitude(jsonObject2.getString("latitude"));
                                b.setLongitude(jsonObject2.getString("longitude"));
                                b.setPostid(jsonObject2.getString("postid"));
                                b.setPicture(jsonObject2.getString("picture"));
                                bbslist.add(b);
                            }
                            // Type 1 posts skip the friend lookup entirely.
                            if (jsonObject2.getInt("type") == 1) {
                                BBS b1 = new BBS();
                                b1.setAuthornickname(jsonObject2.getString("authornickname"));
                                b1.setRoadid(jsonObject2.getString("roadid"));
                                b1.setGroupid(jsonObject2.getString("groupid"));
                                b1.setAuthor(jsonObject2.getString("author"));
                                b1.setAuthorphoto(jsonObject2.getString("authorphoto"));
                                b1.setContent(jsonObject2.getString("content"));
                                b1.setCreatetime(jsonObject2.getString("createtime"));
                                b1.setLatitude(jsonObject2.getString("latitude"));
                                b1.setLongitude(jsonObject2.getString("longitude"));
                                b1.setPostid(jsonObject2.getString("postid"));
                                b1.setPicture(jsonObject2.getString("picture"));
                                poiList.add(b1);
                            }
                        }
                        // Matching runs only after the whole array is parsed, and each post whose
                        // id equals postid sends its own message.
                        for (BBS b : bbslist) {
                            if (b.getPostid().equals(postid)) {
                                Message message = Message.obtain();
                                message.obj = b;
                                message.what = PUSHTYPESIX;
                                handler.sendMessage(message);
                            }
                        }
                        // The type 1 list is searched with the same postid and answered with
                        // PUSHTYPESEVEN, which handler turns into a PoiActivity launch.
                        for (BBS b1 : poiList) {
                            if (b1.getPostid().equals(postid)) {
                                Message message = Message.obtain();
                                message.obj = b1;
                                message.what = PUSHTYPESEVEN;
                                handler.sendMessage(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // 拉取留言板，type 2 按postid跳转涂鸦
    private void getPwInfoF(final String roadid, final String groupid) {
        // Same download and parse as getPwInfo, but only type 2 matches are acted on and sent as
        // PUSHTYPEFIVE. The type 1 list is built without being searched.
        final String postid = mIntent.getStringExtra("postid");
        final String url = "https://api.walkgame.example/v1/users/road/group/bbs?user_token=" + user_token + "&roadid=" + roadid + "&groupid=" + groupid;
        if (bbslist == null)
            bbslist = new ArrayList<>();
        else
            bbslist.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("getPwInfo", "run: roadid=" + roadid + "&groupid=" + groupid);
                byte[] bytes = HttpURLConnHelper.loadByteFromURL(url, getApplication());
                poiList = new ArrayList<>();
                if (bytes != null) {
                    String poiResult = new String(bytes);
                    Log.e("getPwInfo", "run: " + poiResult);
                    JSONObject jsonObject1 = null;
                    try {
                        jsonObject1 = new JSONObject(poiResult);
                        JSONObject data = jsonObject1.getJSONObject("data");
                        JSONArray bbs = data.getJSONArray("bbs");
                        for (int i = 0; i < bbs.length(); i++) {
                            JSONObject jsonObject2 = bbs.getJSONObject(i);
                            Log.e(TAG, "run:22222222 " + jsonObject2.getString("type"));
                            if (jsonObject2.getInt("type")==2){
                                BBS b = new BBS();
                                boolean isfriend = false;
                                // Same nickname rule as getPwInfo: the friend's nickname unless it
                                // reads "null", and otherwise the post's authornickname.
                                for (int j = 0; j < frinedinformations.length(); j++) {
                                    JSONObject object = frinedinformations.getJSONObject(j);
                                    if (object.getString("userid").equals(jsonObject2.getString("author"))) {
                                        Log.e(TAG, "run:1111111111111111 " + object.getString("nickname"));
                                        if (!object.getString("nickname").equals("null")){
                                            b.setAuthornickname(object.getString("nickname"));
                                            isfriend = true;
                                        }else {
                                            b.setAuthornickname(jsonObject2.getString("authornickname"));
                                            isfriend = true;
                                        }

                                    }
                                }
                                if (isfriend == false){
                                    b.setAuthornickname(jsonObject2.getString("authornickname"));
                                }
                                Log.e(TAG, "run: " + b.getAuthornickname());
                                b.setRoadid(jsonObject2.getString("roadid"));
                                b.setGroupid(jsonObject2.getString("groupid"));
                                b.setAuthor(jsonObject2.getString("author"));
                                b.setAuthorphoto(jsonObject2.getString("authorphoto"));
                                b.setContent(jsonObject2.getString("content"));
                                b.setCreatetime(jsonObject2.getString("createtime"));
                                b.setLatitude(jsonObject2.getString("latitude"));
                                b.setLongitude(jsonObject2.getString("longitude"));
                                b.setPostid(jsonObject2.getString("postid"));
                                b.setPicture(jsonObject2.getString("picture"));
                                bbslist.add(b);
                            }
                            if (jsonObject2.getInt("type")==1){
                                BBS b1 = new BBS();
                                b1.setAuthornickname(jsonObject2.getString("authornickname"));
                                b1.setRoadid(jsonObject2.getString("roadid"));
                                b1.setGroupid(jsonObject2.getString("groupid"));
                                b1.setAuthor(jsonObject2.getString("author"));
                                b1.setAuthorphoto(jsonObject2.getString("authorphoto"));
                                b1.setContent(jsonObject2.getString("content"));
                                b1.setCreatetime(jsonObject2.getString("createtime"));
                                b1.setLatitude(jsonObject2.getString("latitude"));
                                b1.setLongitude(jsonObject2.getString("longitude"));
                                b1.setPostid(jsonObject2.getString("postid"));
                                b1.setPicture(jsonObject2.getString("picture"));
                                poiList.add(b1);
                            }
                        }
                        // Only bbslist is searched against the "postid" extra.
                        for (BBS b : bbslist) {
                            if (b.getPostid().equals(postid)) {
                                Message message = Message.obtain();
                                message.obj = b;
                                message.what = PUSHTYPEFIVE;
                                handler.sendMessage(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void getPwInfo_interest(final String roadid, final String groupid) {
        // Looks up the type 1 post whose postid equals the "poiid" extra and sends it to handler
        // as PUSHTYPEFOUR. Unlike the other two parsers, it uses xUtils' x.http() callbacks
        // instead of a worker thread and reads more fields per post.
        final String poiid = mIntent.getStringExtra("poiid");
        String url1 = "https://api.walkgame.example/v1/users/road/group/bbs?user_token=" + user_token + "&roadid=" + roadid + "&groupid=" + groupid;
        LogUtil.e("roadid=" + roadid + "&groupid=" + groupid);
        if (bbslist == null)
            bbslist = new ArrayList<>();
        else
            bbslist.clear();
        if (poiList == null)
            poiList = new ArrayList<>();
        else
            poiList.clear();
        // RequestParams carries the full URL with its query string already appended, so no
        // parameters are added separately.
        RequestParams params1 = new RequestParams(url1);
        x.http().get(params1, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                JSONObject jsonObject1 = null;
                try {
                    jsonObject1 = new JSONObject(result);
                    JSONObject data = jsonObject1.getJSONObject("data");
                    JSONArray bbs = data.getJSONArray("bbs");

                    JSONObject jsonObject2;
                    BBS b;
                    // isfriend is declared once for the loop but reset for every type 2 post, so a
                    // match on one post does not carry over to the next.
                    boolean isfriend = false;
                    for (int i = 0; i < bbs.length(); i++) {
                        jsonObject2 = bbs.getJSONObject(i);
                        Log.e(TAG, "run:22222222 " + jsonObject2.getString("type"));
                        if (jsonObject2.getInt("type") == 2) {
                            b = new BBS();
                            isfriend = false;
                            for (int j = 0; j < frinedinformations.length(); j++) {
                                JSONObject object = frinedinformations.getJSONObject(j);
                                if (object.getString("userid").equals(jsonObject2.getString("author"))) {
                                    Log.e(TAG, "run:1111111111111111 " + object.getString("nickname"));
                                    // Here a friend whose nickname reads "null" falls back to the
                                    // friend's own origin_nickname, whereas getPwInfo falls back
                                    // to the post's authornickname.
                                    if (!object.getString("nickname").equals("null")) {
                                        b.setAuthornickname(object.getString("nickname"));
                                        isfriend = true;
                                    } else {
                                        b.setAuthornickname(object.getString("origin_nickname"));
                                        isfriend = true;
                                    }

                                }
                            }
                            if (isfriend == false) {
                                b.setAuthornickname(jsonObject2.getString("authornickname"));
                            }
                            Log.e(TAG, "jsonObject2 run: " + jsonObject2.getString("authornickname"));
                            Log.e(TAG, "authornickname run: " + b.getAuthornickname());
                            // ispublish is required: a post without it throws and ends the parse
                            // of the whole response.
                            b.setIspublish(jsonObject2.getInt("ispublish"));
                            b.setRoadid(jsonObject2.getString("roadid"));
                            b.setGroupid(jsonObject2.getString("groupid"));
                            b.setAuthor(jsonObject2.getString("author"));
                            b.setAuthorphoto(jsonObject2.getString("authorphoto"));
                            b.setContent(jsonObject2.getString("content"));
                            b.setCreatetime(jsonObject2.getString("createtime"));
                            b.setLatitude(jsonObject2.getString("latitude"));
                            b.setLongitude(jsonObject2.getString("longitude"));
                            b.setPostid(jsonObject2.getString("postid"));
                            b.setPicture(jsonObject2.getString("picture"));
                            try {
                                // pushstep is optional and defaults to 0 when absent.
                                b.setPushstep(jsonObject2.getInt("pushstep"));
                            } catch (JSONException e) {
                                b.setPushstep(0);
                                e.printStackTrace();
                            }
                            bbslist.add(b);
                        }
                        if (jsonObject2.getInt("type") == 1) {
                            BBS b1 = new BBS();
                            b1.setAuthornickname(jsonObject2.getString("authornickname"));
                            b1.setRoadid(jsonObject2.getString("roadid"));
                            b1.setGroupid(jsonObject2.getString("groupid"));
                            b1.setAuthor(jsonObject2.getString("author"));
                            b1.setAuthorphoto(jsonObject2.getString("authorphoto"));
                            b1.setContent(jsonObject2.getString("content"));
                            b1.setCreatetime(jsonObject2.getString("createtime"));
                            b1.setLatitude(jsonObject2.getString("latitude"));
                            b1.setLongitude(jsonObject2.getString("longitude"));
                            b1.setPostid(jsonObject2.getString("postid"));
                            b1.setPicture(jsonObject2.getString("picture"));
                            try {
                                b1.setPushstep(jsonObject2.getInt("pushstep"));
                            } catch (JSONException e) {
                                b1.setPushstep(0);
                                e.printStackTrace();
                            }
                            // These share and display fields are required for type 1 posts. If any
                            // one is missing, the call throws and the outer catch ends the parse.
                            b1.setSavephoto(jsonObject2.getInt("savephoto"));
                            b1.setSharednumber( jsonObject2.getInt("sharednumber"));
                            b1.setSharelimit( jsonObject2.getInt("sharelimit"));
                            b1.setShareurl( jsonObject2.getString("shareurl"));
                            b1.setWatermark( jsonObject2.getInt("watermark"));
                            b1.setLimitnode( jsonObject2.getInt("limitnode"));
                            b1.setNewcontent( jsonObject2.getString("newcontent"));
                            b1.setNewpicture( jsonObject2.getString("newpicture"));
                            b1.setNewshareurl( jsonObject2.getString("newshareurl"));
                            b1.setSharetitle( jsonObject2.getString("sharetitle"));
                            b1.setNewsharetitle( jsonObject2.getString("newsharetitle"));
                            try {
                                // thumbnail and newthumbnail default to the text "null" when
                                // absent, so later readers always get a string rather than a null
                                // reference.
                                b1.setThumbnail(jsonObject2.getString("thumbnail"));
                            } catch (JSONException e) {
                                b1.setThumbnail("null");
                                e.printStackTrace();
                            }
                            try {
                                b1.setNewthumbnail(jsonObject2.getString("newthumbnail"));
                            }catch (JSONException e){
                                LogUtil.e(jsonObject2.getString("authornickname"));
                                b1.setNewthumbnail("null");
                                e.printStackTrace();
                            }

                            poiList.add(b1);
                            if (b1.getThumbnail()!=null){
                                LogUtil.e(b1.getThumbnail());
                            }
                        }
                    }
                    // 重新请求一次留言板，结果会覆盖上面解析的列表
                    String url = "https://api.walkgame.example/v1/users/road/group/bbs?user_token=" + user_token + "&roadid=" + roadid + "&groupid=" + groupid;
                    LogUtil.e("roadid=" + roadid + "&groupid=" + groupid);
                    if (bbslist == null)
                        bbslist = new ArrayList<>();
                    else
                        bbslist.clear();
                    if (poiList == null)
                        poiList = new ArrayList<>();
                    else
                        poiList.clear();
                    RequestParams params = new RequestParams(url);
                    // The nested request parses with the same rules as the outer one. Only this
                    // callback searches poiList and sends a message.
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e(result);
                            JSONObject jsonObject1 = null;
                            try {
                                jsonObject1 = new JSONObject(result);
                                JSONObject data = jsonObject1.getJSONObject("data");
                                JSONArray bbs = data.getJSONArray("bbs");

                                JSONObject jsonObject2;
                                BBS b;
                                boolean isfriend = false;
                                for (int i = 0; i < bbs.length(); i++) {
                                    jsonObject2 = bbs.getJSONObject(i);
                                    Log.e(TAG, "run:22222222 " + jsonObject2.getString("type"));
                                    if (jsonObject2.getInt("type") == 2) {
                                        b = new BBS();
                                        isfriend = false;
                                        for (int j = 0; j < frinedinformations.length(); j++) {
                                            JSONObject object = frinedinformations.getJSONObject(j);
                                            if (object.getString("userid").equals(jsonObject2.getString("author"))) {
                                                Log.e(TAG, "run:1111111111111111 " + object.getString("nickname"));
                                                if (!object.getString("nickname").equals("null")) {
                                                    b.setAuthornickname(object.getString("nickname"));
                                                    isfriend = true;
                                                } else {
                                                    b.setAuthornickname(object.getString("origin_nickname"));
                                                    isfriend = true;
                                                }

                                            }
                                        }
                                        if (isfriend == false) {
                                            b.setAuthornickname(jsonObject2.getString("authornickname"));
                                        }
                                        Log.e(TAG, "jsonObject2 run: " + jsonObject2.getString("authornickname"));
                                        Log.e(TAG, "authornickname run: " + b.getAuthornickname());
                                        b.setIspublish(jsonObject2.getInt("ispublish"));
                                        b.setRoadid(jsonObject2.getString("roadid"));
                                        b.setGroupid(jsonObject2.getString("groupid"));
                                        b.setAuthor(jsonObject2.getString("author"));
                                        b.setAuthorphoto(jsonObject2.getString("authorphoto"));
                                        b.setContent(jsonObject2.getString("content"));
                                        b.setCreatetime(jsonObject2.getString("createtime"));
                                        b.setLatitude(jsonObject2.getString("latitude"));
                                        b.setLongitude(jsonObject2.getString("longitude"));
                                        b.setPostid(jsonObject2.getString("postid"));
                                        b.setPicture(jsonObject2.getString("picture"));
                                        try {
                                            b.setPushstep(jsonObject2.getInt("pushstep"));
                                        } catch (JSONException e) {
                                            b.setPushstep(0);
                                            e.printStackTrace();
                                        }
                                        bbslist.add(b);
                                    }
                                    if (jsonObject2.getInt("type") == 1) {
                                        BBS b1 = new BBS();
                                        b1.setAuthornickname(jsonObject2.getString("authornickname"));
                                        b1.setRoadid(jsonObject2.getString("roadid"));
                                        b1.setGroupid(jsonObject2.getString("groupid"));
                                        b1.setAuthor(jsonObject2.getString("author"));
                                        b1.setAuthorphoto(jsonObject2.getString("authorphoto"));
                                        b1.setContent(jsonObject2.getString("content"));
                                        b1.setCreatetime(jsonObject2.getString("createtime"));
                                        b1.setLatitude(jsonObject2.getString("latitude"));
                                        b1.setLongitude(jsonObject2.getString("longitude"));
                                        b1.setPostid(jsonObject2.getString("postid"));
                                        b1.setPicture(jsonObject2.getString("picture"));
                                        try {
                                            b1.setPushstep(jsonObject2.getInt("pushstep"));
                                        } catch (JSONException e) {
                                            b1.setPushstep(0);
                                            e.printStackTrace();
                                        }
                                        b1.setSavephoto(jsonObject2.getInt("savephoto"));
                                        b1.setSharednumber(jsonObject2.getInt("sharednumber"));
                                        b1.setSharelimit(jsonObject2.getInt("sharelimit"));
                                        b1.setShareurl(jsonObject2.getString("shareurl"));
                                        b1.setWatermark(jsonObject2.getInt("watermark"));
                                        b1.setLimitnode(jsonObject2.getInt("limitnode"));
                                        b1.setNewcontent(jsonObject2.getString("newcontent"));
                                        b1.setNewpicture(jsonObject2.getString("newpicture"));
                                        b1.setNewshareurl(jsonObject2.getString("newshareurl"));
                                        b1.setSharetitle(jsonObject2.getString("sharetitle"));
                                        b1.setNewsharetitle(jsonObject2.getString("newsharetitle"));

                                        try {
                                            b1.setThumbnail(jsonObject2.getString("thumbnail"));
                                            Log.e("5555555555","onSuccess: "+jsonObject2.getString("thumbnail"));
                                        } catch (JSONException e) {
                                            b1.setThumbnail("null");
                                            e.printStackTrace();
                                        }
                                        try {
                                            b1.setNewthumbnail(jsonObject2.getString("newthumbnail"));
                                            Log.e("555555555555","onSuccess: "+jsonObject2.getString("thumbnail"));
                                        }catch (JSONException e){
                                            LogUtil.e(jsonObject2.getString("authornickname"));
                                            b1.setNewthumbnail("null");
                                            e.printStackTrace();
                                        }
                                        poiList.add(b1);
                                        if (b1.getThumbnail()!=null){
                                            LogUtil.e(b1.getThumbnail());
                                        }
                                    }
                                }
                                // Each type 1 post whose postid equals the "poiid" extra becomes a
                                // PUSHTYPEFOUR message, which handler pairs with mGame4.
                                for (BBS g : poiList) {
                                    if (g.getPostid().equals(poiid)) {
                                        Message message = Message.obtain();
                                        message.obj = g;
                                        message.what = PUSHTYPEFOUR;
                                        handler.sendMessage(message);
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A failed second request closes the screen the same way a failed
                            // first one does.
                            dialog.cancel();
                            finish();
                        }

                        // Cancellation and completion need no action here; the dialog is closed
                        // through handler after a match or in onError.
                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request cancels the dialog and finishes without starting anything.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.cancel();
                finish();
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
     * Created in a field initializer with the no-argument constructor, so it binds to the looper
     * of the thread that constructs the activity, the main thread. Worker threads post here so
     * that Intents are started on that thread. Each case casts msg.obj to what its sender stored:
     * a Game for PUSHTYPETHREE, a BBS for codes four to seven, and nothing for PUSHTYPEONE.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Game game;
            switch (msg.what) {
                case PUSHTYPEONE:
                    // Reads result, which the worker thread assigned before sending the message.
                    Intent intent1 = new Intent(ProcessActivity.this, MeetFriend.class);
                    intent1.putExtra("result", result);
                    startActivity(intent1);
                    dialog.cancel();
                    finish();
                    break;
                case PUSHTYPETHREE:
                    game = (Game) msg.obj;
                    Intent intent3 = new Intent(ProcessActivity.this, PlayBack.class);
                    // The extras come from the matched joined-road record, including its current
                    // steps and the step length under "roadsteplenth".
                    intent3.putExtra("roadid", game.getRoadid());
                    intent3.putExtra("groupid", game.getGroupid());
                    intent3.putExtra("instid", game.getInstid());
                    intent3.putExtra("roadname", game.getRoadname());
                    intent3.putExtra("roadsteplenth", game.getRoadsteplength());
                    intent3.putExtra("steps", game.getSteps());
                    intent3.putExtra("imagename", game.getPictureurl());
                    intent3.putExtra("description", game.getDescription());
                    startActivity(intent3);
                    dialog.cancel();
                    finish();
                    break;
                case PUSHTYPEFOUR:
                    BBS b = (BBS) msg.obj;
                    Intent intent4 = new Intent(ProcessActivity.this, PoiActivity.class);
                    // NEW_TASK combined with MULTIPLE_TASK starts the post screen as a new task
                    // rather than on top of this one.
                    intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent4.putExtra("roadid", b.getRoadid());
                    intent4.putExtra("groupid", b.getGroupid());
                    intent4.putExtra("bbs", b);
                    // The push type is passed on as a string, the same form in which this activity
                    // receives it.
                    intent4.putExtra("pushtype", "4");
                    // Instance id, road name, step length and steps come from the road matched in
                    // case four. Without that match, only a log line is written.
                    if (mGame4 != null) {
                        Log.e("JPush G4", mGame4.toString());
                        intent4.putExtra("instid", mGame4.getInstid());
                        intent4.putExtra("roadname", mGame4.getRoadname());
                        intent4.putExtra("roadsteplenth", mGame4.getRoadsteplength());
                        intent4.putExtra("steps", mGame4.getSteps());
                        startActivity(intent4);
                        dialog.cancel();
                        finish();
                    }else
                        Log.e("JPush G4 ", "NULL");
                    break;
                case PUSHTYPEFIVE:
                    BBS b5 = (BBS) msg.obj;
                    // Type 5 opens the graffiti screen, taking its road details from mGame5.
                    Intent intent5 = new Intent(ProcessActivity.this, GraffitiActivity.class);
                    intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent5.putExtra("roadid", b5.getRoadid());
                    intent5.putExtra("groupid", b5.getGroupid());
                    intent5.putExtra("bbs", b5);
                    intent5.putExtra("pushtype", "5");
                    if (mGame5 != null) {
                        Log.e("JPush G5", mGame5.toString());
                        intent5.putExtra("instid", mGame5.getInstid());
                        intent5.putExtra("roadname", mGame5.getRoadname());
                        intent5.putExtra("roadsteplenth", mGame5.getRoadsteplength());
                        intent5.putExtra("steps", mGame5.getSteps());
                        startActivity(intent5);
                        dialog.cancel();
                        finish();
                    }else
                        Log.e("JPush G5 ", "NULL");
                    break;
                case PUSHTYPESIX:
                    BBS b6 = (BBS) msg.obj;
                    Intent intent6 = new Intent(ProcessActivity.this, GraffitiActivity.class);
                    intent6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent6.putExtra("roadid", b6.getRoadid());
                    intent6.putExtra("groupid", b6.getGroupid());
                    intent6.putExtra("bbs", b6);
                    intent6.putExtra("pushtype", "6");
                    // replyid is forwarded only when the push carried one.
                    if (replyid != null) {
                        intent6.putExtra("replyid", replyid);
                    }
                    if (mGame6 != null) {
                        Log.e("JPush G6", mGame6.toString());
                        intent6.putExtra("instid", mGame6.getInstid());
                        intent6.putExtra("roadname", mGame6.getRoadname());
                        intent6.putExtra("roadsteplenth", mGame6.getRoadsteplength());
                        intent6.putExtra("steps", mGame6.getSteps());
                        startActivity(intent6);
                        dialog.cancel();
                        finish();
                    }else
                        Log.e("JPush G6 ", "NULL");
                    break;
                case PUSHTYPESEVEN:
                    BBS b7 = (BBS) msg.obj;
                    // Type 7 is the type 1 counterpart from getPwInfo. It opens PoiActivity but
                    // takes its road details from mGame6, because getPwInfo is reached only
                    // through case six.
                    Intent intent7 = new Intent(ProcessActivity.this, PoiActivity.class);
                    intent7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent7.putExtra("roadid", b7.getRoadid());
                    intent7.putExtra("groupid", b7.getGroupid());
                    intent7.putExtra("bbs", b7);
                    intent7.putExtra("pushtype", "7");
                    if (replyid != null) {
                        intent7.putExtra("replyid", replyid);
                    }
                    if (mGame6 != null) {
                        Log.e("JPush G6", mGame6.toString());
                        intent7.putExtra("instid", mGame6.getInstid());
                        intent7.putExtra("roadname", mGame6.getRoadname());
                        intent7.putExtra("roadsteplenth", mGame6.getRoadsteplength());
                        intent7.putExtra("steps", mGame6.getSteps());
                        startActivity(intent7);
                        dialog.cancel();
                        finish();
                    }else
                        Log.e("JPush G6 ", "NULL");
                    break;
                    // Any other code is ignored.
                    default:
                        break;
            }
        }
    };

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops the Volley queue's dispatchers when a queue was created. Worker threads and xUtils
     * requests are not stopped here.
     */
    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Downloads the friend list on a worker thread for pushtype 9 and 10 and hands the body to
     * processData on that same thread. mFriendList is created first so that processData can clear
     * and fill it. A failed download is only logged.
     */
    private void getFriendListAndSetClick(final int pushtype) {
        mFriendList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] b = HttpURLConnHelper.loadByteFromURL("https://api.walkgame.example/v1/users/friendlist?user_token=" + user_token, ProcessActivity.this);
                if (b != null) {
                    String friendData = new String(b);
                    Log.e("friendData", friendData);
                    processData(friendData, pushtype);
                } else {
                    Log.e("error", "friendData  is  null");
                }
            }
        }).start();
    }

    /**
     * Parses the FriendData array into FriendData objects, then opens ReceiveComment for pushtype
     * 9 or ReceiveLike for pushtype 10 with the whole list as "friends". userid, nickname and
     * origin_nickname are required, so a friend missing one of them aborts the parse at the catch
     * below; tag is optional.
     */
    private void processData(String friendData, int pushtype) {
        mFriendList.clear();
        try {
            JSONObject jsonObject1 = new JSONObject(friendData);
            JSONObject data1 = jsonObject1.getJSONObject("data");
            JSONArray friendDataArray = data1.getJSONArray("FriendData");
            for (int i2 = 0; i2 < friendDataArray.length(); i2++) {
                JSONObject o1 = friendDataArray.getJSONObject(i2);
                FriendData fd = new FriendData();
                fd.setUserid(o1.getString("userid"));
                fd.setNickname(o1.getString("nickname"));
                fd.setOrigin_nickname(o1.getString("origin_nickname"));
                ArrayList<String> tags = new ArrayList<>();
                JSONArray tagArray = null;
                // A missing or non-array "tag" is ignored and leaves an empty tag list. Example:
                // {"tag":["a","b"]} gives tags [a, b], and a record without a tag key gives [].
                try {
                    tagArray = o1.getJSONArray("tag");
                } catch (Exception e) {

                }
                if (tagArray != null) {
                    for (int j = 0; j < tagArray.length(); j++) {
                        tags.add(tagArray.getString(j));
                    }
                }

                fd.setTags(tags);
                mFriendList.add(fd);
            }
            Intent intent;
            // 9 and 10 are the same values as the 0x09 and 0x0a cases in getData; any other value
            // is only logged.
            if (pushtype == 9) {
                intent = new Intent(this, ReceiveComment.class);
                // mFriendList is declared as an ArrayList, so the Serializable putExtra overload
                // is chosen without a cast.
                intent.putExtra("friends", mFriendList);
                startActivity(intent);
                dialog.cancel();
                finish();
            } else if (pushtype == 10) {
                intent = new Intent(this, ReceiveLike.class);
                intent.putExtra("friends", mFriendList);
                startActivity(intent);
                dialog.cancel();
                finish();
            } else {
                Log.e("ProcessActivity", "pushtype = "+pushtype);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException:", e.getMessage());
        }

    }
}
