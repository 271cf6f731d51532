/*
 * Shows the user's standing in a road group's ranking. The host fills the road, group, member and
 * bulletin fields through the setters. onCreateView starts a background thread that requests this
 * user's ranking with a token loaded from the SD card. A Handler on the UI thread then picks the
 * medal, percentage or plain layout and loads the user's avatar. Tapping the click area forwards
 * the setter-supplied data to the RankingList activity, and flush separately totals the member
 * steps from the JSON string given to setJson.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.RankingList;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookWay_2 extends Fragment {
    private ImageView medail;
    private LinearLayout linearLayout;
    private LinearLayout fristlindarlayout;
    private LinearLayout fiveLinearlayout;
    private TextView fivetext;
    private ImageView headimage;
    private TextView kuibutext;
    private TextView stepstext;
    private TextView nameText;
    TextView bigtext;
    TextView smaltext;


    /**
     * Members passed to RankingList. They must be set before the click area is tapped, because the
     * click handler reads the list's size.
     */
    private List<friendFormap> list;
    private List<friendFormap> onlyfriend;

    public List<friendFormap> getOnlyfriend() {
        return onlyfriend;
    }

    public void setOnlyfriend(List<friendFormap> onlyfriend) {
        this.onlyfriend = onlyfriend;
    }

    private List<BBS> bbslist;
    private int MyMySteps;

    public int getMyMySteps() {
        return MyMySteps;
    }

    public void setMyMySteps(int myMySteps) {
        MyMySteps = myMySteps;
    }

    public List<BBS> getBbslist() {
        return bbslist;
    }

    public void setBbslist(List<BBS> bbslist) {
        this.bbslist = bbslist;
    }

    private int roadsteplenth;

    public int getRoadsteplenth() {
        return roadsteplenth;
    }

    public void setRoadsteplenth(int roadsteplenth) {
        this.roadsteplenth = roadsteplenth;
    }

    /**
     * The user's own entry, which supplies the step text and the avatar. When it is null, the
     * handler shows fallback text and a toast instead.
     */
    private friendFormap myformap;

    public friendFormap getMyformap() {
        return myformap;
    }

    public void setMyformap(friendFormap myformap) {
        this.myformap = myformap;
    }

    public List<friendFormap> getList() {
        return list;
    }

    public void setList(List<friendFormap> list) {
        this.list = list;
    }

    private String TAG = "lookthisway2";

    public String getRoadid() {
        return roadid;
    }

    public void setRoadid(String roadid) {
        this.roadid = roadid;
    }

    private String roadid;
    private String groupid;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    /**
     * Group JSON read by flush, which expects data.members entries that each have an integer steps
     * field.
     */
    private String json;

    public String getRoadname() {
        return roadname;
    }

    public void setRoadname(String roadname) {
        this.roadname = roadname;
    }

    private String roadname;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }


    private int allpeople;
    private int allsteps;
    private float allkm;
    private Handler handler;
    /**
     * ranking and total are written by the fetch thread and read only after its message reaches
     * the Handler.
     */
    private int ranking;
    private int total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_look_way_2, null);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The fetch may finish after the fragment has detached. With no activity there is
                // no context for the toast or the image loading, so the message is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (msg.what == 0) {
                    // 0，1，2，3次，
                    if (ranking == 0) {
                        // Ranking 0 shows only the plain text view. A negative ranking matches
                        // neither branch and leaves the layouts as inflated.
                        kuibutext.setVisibility(View.VISIBLE);
                        fristlindarlayout.setVisibility(View.GONE);
                        fiveLinearlayout.setVisibility(View.GONE);
                    } else if (ranking > 0) {
                        // Places 1 to 3 share the medal layout and differ only in their texts and
                        // medal image.
                        if (ranking == 1) {
                            smaltext.setText("本次挑战 力压群雄成为传说");
                            bigtext.setText("恭喜您获得冠军!");
                            fristlindarlayout.setVisibility(View.VISIBLE);
                            kuibutext.setVisibility(View.GONE);
                            fiveLinearlayout.setVisibility(View.GONE);
                            medail.setImageResource(R.mipmap.no1_3x);
                        } else if (ranking == 2) {
                            smaltext.setText("本次挑战 战功赫赫差一步登顶");
                            bigtext.setText("恭喜您获得亚军!");
                            fristlindarlayout.setVisibility(View.VISIBLE);
                            kuibutext.setVisibility(View.GONE);
                            fiveLinearlayout.setVisibility(View.GONE);
                            medail.setImageResource(R.mipmap.no2_3x);
                        } else if (ranking == 3) {
                            smaltext.setText("本次挑战 榜上有名要再接再厉");
                            bigtext.setText("恭喜您获得季军!");
                            fristlindarlayout.setVisibility(View.VISIBLE);
                            kuibutext.setVisibility(View.GONE);
                            fiveLinearlayout.setVisibility(View.GONE);
                            medail.setImageResource(R.mipmap.no3_3x);
                        } else {
                            kuibutext.setVisibility(View.GONE);
                            fiveLinearlayout.setVisibility(View.VISIBLE);
                            fristlindarlayout.setVisibility(View.GONE);
                            // Share of participants ranked below the user, truncated: ranking 5 of
                            // total 20 gives 15 / 20 = 0.75, shown as 75%.
                            float num = (float) (total - ranking) / total;
                            int temnum = (int) (100 * num);
                            fivetext.setText(temnum + "%");
                        }
                    }

                    nameText.setText("在线" + total + "人");

                    // A null myformap throws inside the try, and the catch shows the fallback text
                    // instead of a step count.
                    try {
                        stepstext.setText(myformap.getSteps() + "步");

                    } catch (Exception e) {
                        stepstext.setText("未知");
                        e.printStackTrace();
                    }
                    if (myformap != null) {
                        ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();
                        OSShelp osShelp = new OSShelp(getActivity());
                        // OSShelp turns the photo value into a local path, which is passed to the
                        // SD-card cache helper along with headimage and the photo value.
                        String path = osShelp.getBitmap(myformap.getUseridphoto());
                        imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(getActivity(), path, headimage, myformap.getUseridphoto(), 1);
                    } else {
                        Toast.makeText(getActivity(), "未返回自己的信息", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        };

        medail = (ImageView) view.findViewById(R.id.look_way_2_medal);
        linearLayout = (LinearLayout) view.findViewById(R.id.look_2_click);
        fristlindarlayout = (LinearLayout) view.findViewById(R.id.look_way_2_linearfirst);
        fiveLinearlayout = (LinearLayout) view.findViewById(R.id.look_2_linearlayout);
        fivetext = (TextView) view.findViewById(R.id.look_2_85);
        headimage = (ImageView) view.findViewById(R.id.look_way_2_heard);
        kuibutext = (TextView) view.findViewById(R.id.look_way_2_kuibu);
        stepstext = (TextView) view.findViewById(R.id.look_2_step);
        nameText = (TextView) view.findViewById(R.id.look_way_2_name);
        bigtext = (TextView) view.findViewById(R.id.look_way_2_bigtext);
        smaltext = (TextView) view.findViewById(R.id.look_way_2_smalltext);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: ");

                // The extras carry the identifiers, the user's own entry, the member and friend
                // lists, the bulletin list and the step totals. The lists are cast to
                // Serializable, so their concrete list types must implement it.
                Intent intent = new Intent(getActivity(), RankingList.class);
                Log.e("asdfd", "onClick: " + groupid);
                Log.e("asdfd", "onClick: " + roadid);
                intent.putExtra("groupid", groupid);
                intent.putExtra("roadid", roadid);
                intent.putExtra("roadname", roadname);
                Log.e(TAG, "onClick" + list.size());
                intent.putExtra("myfriendformap", myformap);
                intent.putExtra("friendarray", (Serializable) list);
                intent.putExtra("MyMySteps", MyMySteps);
                intent.putExtra("roadsteplenth", roadsteplenth);
                intent.putExtra("bbslist", (Serializable) bbslist);
                intent.putExtra("onlyfriend", (Serializable) onlyfriend);
                startActivity(intent);
            }
        });
        // Network work runs off the UI thread, and its results reach the views only through the
        // Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The token is read from the SD card on each view creation and placed in the query
                // string with roadid and groupid.
                String user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
                byte[] b = HttpURLConnHelper.loadByteFromURL("https://api.walkgroup.example/v1/users/road/group/ranking/me?" +
                        "user_token=" + user_token + "&roadid=" + roadid + "&groupid=" + groupid, getActivity());
                // A null response sends no message and leaves the inflated layout as it is. A
                // JSONException, such as a missing data or me object, likewise sends nothing.
                if (b != null) {
                    String result = new String(b);
                    Log.e(TAG, "run: " + result);
                    try {
                        JSONObject jsonobject1 = new JSONObject(result);
                        JSONObject jsonobject2 = jsonobject1.getJSONObject("data");
                        JSONObject jsonobject3 = jsonobject2.getJSONObject("me");

                        // Both values are stored before message 0 is sent, so handleMessage sees
                        // them.
                        ranking = jsonobject3.getInt("ranking");
                        total = jsonobject3.getInt("total");

                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }).start();

        return view;
    }

    /**
     * Counts the members in data.members and adds their steps to allsteps. allsteps is not reset,
     * so each call adds the member steps again; a null json does nothing.
     */
    public void flush() {

        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                JSONObject jsonObject = object.getJSONObject("data");


                JSONArray array = jsonObject.getJSONArray("members");

                // allpeople is overwritten with the current member count rather than accumulated.
                allpeople = array.length();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject2 = array.getJSONObject(i);
                    allsteps = allsteps + jsonObject2.getInt("steps");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
