/*
 * Shows a friend's detail screen. It reads the friend record, the post list, the user's own step
 * count and the road length from the launching intent, fills the header, and places two head
 * images along a drawn road according to the step gap. onCreate must bind views before reading
 * intent data, and both must come before setText, which depends on the fields they fill. getData
 * then fetches the friend list on a worker thread. processData parses it into dataList and posts
 * FINISH to the handler, whose setTag runs on the UI thread and replaces the name, distance label
 * and tag line with the decoded values for the matching user id.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddStar extends Activity {
    private static final int FINISH = 0;
    private TitleBarView titlebar;
    private ImageView headimageview;//好友头像
    private friendFormap formap;
    private TextView nameText;
    private TextView dist;
    private int num;
    private TextView numofpw;
    private ImageView starimage;
    private ImageView myimage;
    private TextView steptext;
    private int mysteps;
    private int roadsteplength;
    /**
     * Top margins in dp for the moving head image, 44 dp apart. Indices 1 to 5 cover each fifth of
     * the road length, and index 5 also covers gaps past the end. Index 0 belongs to the fallback
     * branch in setText.
     */
    private int[] myheadposition = {45,89,133,177,221,265};
    private TextView chatbutton;
    private TextView IDtext;
    private TextView placetext;
    private SharedPreferences sharedPreferences;
    private List<BBS> bbsList;
    private TextView addtag;
    private ImageView zero_friendhead,zero_myhead;
    private LinearLayout ll_zero_content;
    private String user_token;
    private ArrayList<FriendData> dataList;
    private  ArrayList<String> tags;
    /**
     * Created while the activity is constructed on the main thread, so FINISH messages sent from
     * the download thread are handled on the UI thread, where setTag may touch views.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                case FINISH:
                    setTag();
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addstar);
        initView();
        initData();
        initEvent();
        setText();
        // Runs last so the texts built from intent data appear first; the network result later
        // overwrites the name and distance labels.
        getData();



    }
    /**
     * The token is read from a file on the SD card and sent as a query parameter. If the request
     * yields null, nothing is parsed and the intent-based texts stay as they are.
     */
    private void getData(){
        user_token = SDCardHelper.loadFileFromSdCard("user_token",this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] b = HttpURLConnHelper.loadByteFromURL("https://api.stepapp.example/v1/users/friendlist?user_token="+user_token, AddStar.this);
                if (b!=null){
                    String s = new String(b);
                    Log.e("s",s);
                    processData(s);
                }
            }
        }).start();
    }
    /**
     * Runs on the worker thread. Each entry of the FriendData array becomes a FriendData bean.
     * FINISH is sent only after the whole array parses. A JSONException on any entry, or on the
     * outer keys, is logged and no message is sent, so setTag never runs.
     */
    public void processData(String jsonStr){
        try {
            dataList = new ArrayList<FriendData>();
            JSONObject data = new JSONObject(jsonStr);
            JSONObject jsonObject = data.getJSONObject("data");
            JSONArray FriendData = jsonObject.getJSONArray("FriendData");
            for (int i =0;i<FriendData.length();i++){
                // Reset for each entry, so a friend without tags cannot reuse the previous
                // friend's array.
                JSONArray tagArray=null;
                JSONObject json = FriendData.getJSONObject(i);
                FriendData fData = new FriendData();
                fData.setNickname(json.getString("nickname"));
                fData.setOrigin_nickname(json.getString("origin_nickname"));
                fData.setUserid(json.getString("userid"));
                // A fresh list for each friend. This local shadows the tags field, which is set
                // only in setTag.
                ArrayList<String> tags = new ArrayList<String>();
                // A missing or non-array "tag" key makes getJSONArray throw. The exception is
                // swallowed and the friend keeps an empty tag list.
                try {
                     tagArray = json.getJSONArray("tag");
                }catch (Exception e){

                }
                if (tagArray!=null){
                    for (int j=0;j<tagArray.length();j++){
                        String tag = tagArray.getString(j);
                        tags.add(tag);
                    }
                }
                fData.setTags(tags);
                dataList.add(fData);
            }
            android.os.Message message= android.os.Message.obtain();
            message.what = FINISH;
            handler.sendMessage(message);

        } catch (JSONException e) {
            Log.e("datas",e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Scans every parsed friend for the user id of the shown friend. Each tag is URL-decoded as
     * UTF-8 and followed by a comma, and the last comma is then cut: tags "a" and "b" build "a,b,"
     * and show "a,b". A list with no tags shows the placeholder prompt instead.
     */
    private void setTag(){
        if (dataList !=null){
            for (FriendData data:dataList){
                if (data.getUserid().equals(formap.getUsetid())){
                    tags = data.getTags();
                    if (tags !=null){
                        String tagtxt="";
                        for (String tag:tags){
                            try {
                                 tagtxt = tagtxt +  URLDecoder.decode(tag,"utf-8")+",";
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if (tagtxt.length()>0){
                            tagtxt = tagtxt.substring(0,tagtxt.length()-1);
                            addtag.setText(tagtxt);
                        }else {
                            addtag.setText("设置备注和标签");
                        }
                        try {
                            // A nickname equal to the text "null" counts as unset, and the
                            // original nickname is decoded and shown in both the name and the
                            // distance label.
                            if (!data.getNickname().equals("null")){
                                nameText.setText(URLDecoder.decode(data.getNickname(),"utf-8"));
                                dist.setText("  我与"+URLDecoder.decode(data.getNickname(),"utf-8")+"的路线距离");
                            }else {
                                nameText.setText(URLDecoder.decode(data.getOrigin_nickname(),"utf-8"));
                                dist.setText("  我与"+URLDecoder.decode(data.getOrigin_nickname(),"utf-8")+"的路线距离");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }else {
                        addtag.setText("设置备注和标签");
                        try {
                            if (!data.getNickname().equals("null")){
                                nameText.setText(URLDecoder.decode(data.getNickname(),"utf-8"));
                                dist.setText("  我与"+URLDecoder.decode(data.getNickname(),"utf-8")+"的路线距离");
                            }else {
                                nameText.setText(URLDecoder.decode(data.getOrigin_nickname(),"utf-8"));
                                dist.setText("  我与"+URLDecoder.decode(data.getOrigin_nickname(),"utf-8")+"的路线距离");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    /**
     * Adds one to num for each post in bbsList whose author equals the friend's user id. num is
     * never reset, so the count is right only because setText calls this once. bbsList comes
     * straight from the intent and must be non-null here.
     */
    private void disposeBbs(){

        for (int i = 0;i<bbsList.size();i++){
            if (bbsList.get(i).getAuthor().equals(formap.getUsetid())){
                num++;
            }
        }

    }



    /**
     * Needs formap, bbsList, mysteps and roadsteplength from initData. It loads the friend's photo
     * into the header, then draws both heads on the road.
     */
    private void setText() {
        OSShelp osShelp = new OSShelp(getApplication());
        String url = osShelp.getBitmap(formap.getUseridphoto());
        ImageDownloadSDCardCacheHelper helper1 = new ImageDownloadSDCardCacheHelper();
        helper1.myDownloadImageSDCardCache(getApplication(),url,headimageview, formap.getUseridphoto());
        nameText.setText(formap.getUseridnickname());
        disposeBbs();
        // With no matching posts the count text is made invisible but still takes its layout
        // space.
        if (num<=0){
            numofpw.setVisibility(View.INVISIBLE);
        }else {
            numofpw.setVisibility(View.VISIBLE);
            numofpw.setText("有"+num+"处图文信息哟！");
        }
        dist.setText("  我与"+formap.getUseridnickname()+"的路线距离");
        // The step gap is an absolute difference: friend 5000 and mine 3000 give |5000 - 3000| =
        // 2000, shown as is.
        String starstep = formap.getSteps();
        long starint = Integer.parseInt(starstep);
        long subtraction = Math.abs(starint-mysteps);
        steptext.setText(""+subtraction);
        String myimagname = SDCardHelper.loadFileFromSdCard("imagename",getApplication());
        OSShelp myOsShelp = new OSShelp(getApplication());
        String myUrl = myOsShelp.getBitmap(myimagname);


        // The person with fewer steps goes into myimage, the view that is moved down the road
        // below. On a tie the friend's photo goes there and the user's own photo goes into
        // starimage.
        if (starint<=mysteps){
            new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(),myUrl,starimage,myimagname,1);
            new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(),url,myimage, formap.getUseridphoto(),1);
        }else {
            new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(),myUrl,myimage,myimagname,1);
            new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(),url,starimage, formap.getUseridphoto(),1);
        }
        // The gap as a fraction of the road length. With a road of 10000 and a gap of 2000, scale
        // is 0.2, which falls in the first bucket and sets the top margin to myheadposition[1], 89
        // dp. A road length of 0 gives Infinity for a positive gap, which reaches the over-one
        // branch. A zero gap over a zero road gives NaN, which fails every comparison and reaches
        // the final branch.
        double scale = (float)subtraction/roadsteplength;
        Log.e("scale",scale+"");
        // Every branch keeps the same -15 dp left margin; only the top margin changes with the
        // bucket.
        if (scale>0&&scale<=0.2){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
            layoutParams.leftMargin = -dip2px(this,15);
            layoutParams.topMargin = dip2px(this,myheadposition[1]);
            myimage.setLayoutParams(layoutParams);
        }else if (scale>0.2&&scale<=0.4){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
            layoutParams.leftMargin = -dip2px(this,15);
            layoutParams.topMargin = dip2px(this,myheadposition[2]);
            myimage.setLayoutParams(layoutParams);
        }else if (scale>0.4&&scale<=0.6){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
            layoutParams.leftMargin = -dip2px(this,15);
            layoutParams.topMargin = dip2px(this,myheadposition[3]);
            myimage.setLayoutParams(layoutParams);
        }else if (scale>0.6&&scale<=0.8){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
            layoutParams.leftMargin = -dip2px(this,15);
            layoutParams.topMargin = dip2px(this,myheadposition[4]);
            myimage.setLayoutParams(layoutParams);
        }else if (scale>0.8&&scale<=1){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
            layoutParams.leftMargin = -dip2px(this,15);
            layoutParams.topMargin = dip2px(this,myheadposition[5]);
            myimage.setLayoutParams(layoutParams);
        }else if (subtraction>0&&scale!=0){
            Log.e("scale",""+scale);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
            layoutParams.leftMargin = -dip2px(this,15);
            layoutParams.topMargin = dip2px(this,myheadposition[5]);
            myimage.setLayoutParams(layoutParams);
        }else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
            layoutParams.leftMargin = -dip2px(this,15);
            layoutParams.topMargin = dip2px(this,myheadposition[0]);
            myimage.setLayoutParams(layoutParams);
            ll_zero_content.setVisibility(View.VISIBLE);
            OSShelp osShelp1 = new OSShelp(getApplication());
            String friendUrl = osShelp.getBitmap(formap.getUseridphoto());
            helper1 = new ImageDownloadSDCardCacheHelper();
            helper1.myDownloadImageSDCardCache(getApplication(),friendUrl,zero_friendhead, formap.getUseridphoto(),1);
            String myimagename = SDCardHelper.loadFileFromSdCard("imagename",getApplication());
            url = osShelp1.getBitmap(myimagename);
            new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(),url,zero_myhead,myimagename,1);
        }

    }

    /**
     * The left title button closes the screen. The add button opens FriendAdd with the friend's
     * id, nickname and photo as extras.
     */
    private void initEvent() {
        titlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chatbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddStar.this,FriendAdd.class);
                intent.putExtra("userid",formap.getUsetid());
                intent.putExtra("nickname",formap.getNickname());
                intent.putExtra("photo",formap.getPhoto());
                startActivity(intent);
            }
        });

        ll_zero_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_zero_content.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Missing int extras default to 0, which leads to the zero-gap and zero-road cases in setText.
     * The title bar must already be bound by initView.
     */
    private void initData() {
        Intent intent = getIntent();
        formap = (friendFormap) intent.getSerializableExtra("formap");
        bbsList = (List<BBS>) intent.getSerializableExtra("bbslist");
        mysteps = intent.getIntExtra("step",0);
        roadsteplength = intent.getIntExtra("roadsteplenth",0);
        sharedPreferences = getApplication().getSharedPreferences("step",Context.MODE_PRIVATE);
        titlebar.setCenterTexiView("详细资料");
        titlebar.settextColor(Color.WHITE);
        titlebar.setLeftButton(R.mipmap.fanhui_04);
    }

    /**
     * Binds every view field. It must run before initData and initEvent, which use titlebar,
     * ll_zero_content and the other views.
     */
    private void initView() {
        titlebar = (TitleBarView) findViewById(R.id.addstar_titlebarview);
        headimageview = (ImageView) findViewById(R.id.activity_addstar_head);
        nameText = (TextView) findViewById(R.id.activity_addstar_name);
        dist = (TextView) findViewById(R.id.activity_addstar_dist);
        starimage = (ImageView) findViewById(R.id.addstar_headportrait);
        myimage = (ImageView) findViewById(R.id.addstar_iv_myheadportrait);
        numofpw= (TextView) findViewById(R.id.activity_addstar_numofpw);
        steptext = (TextView) findViewById(R.id.tv_addstar_step);
        chatbutton = (TextView) findViewById(R.id.tv_addstar_add);
        addtag = (TextView) findViewById(R.id.tv_activity_addstar_tag);
        zero_friendhead = (ImageView) findViewById(R.id.zero_addstarhead);
        zero_myhead = (ImageView) findViewById(R.id.zero_addstar_myhead);
        ll_zero_content = (LinearLayout) findViewById(R.id.ll_zero_addstar_content);

    }
    /**
     * Converts dp to pixels with the screen density, adding 0.5 before the int cast so the result
     * rounds to the nearest pixel. At density 1.5, 15 dp gives 22.5 + 0.5 = 23.0, cast to 23.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}
