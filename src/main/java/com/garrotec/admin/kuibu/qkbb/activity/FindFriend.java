/*
 * Adds friends in two ways: by showing the user's own token as a QR code and scanning someone
 * else's, or by typing a nickname and listing matching users. The user token, nickname and photo
 * name are read from files on the SD card through SDCardHelper. When no photo name is cached,
 * setInfo fetches the profile from the server, saves it and runs again to fill the header. A scan
 * comes back through onActivityResult, which checks the scheme prefix, looks up the scanned id and
 * opens OtherInfo, while each text edit sends a nickname search whose results refill the list that
 * the adapter shares.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.FriendListAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.Friends;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.garrotec.admin.kuibu.qkbb.zxing.activity.CaptureActivity;
import com.garrotec.admin.kuibu.qkbb.zxing.encoding.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mabeijianxi.camera.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FindFriend extends Activity{
    private TextView nameText,idText;
    private ImageView headImg;
    private URL url1;
    /**
     * nickname holds the current search text from the EditText, but getInfomation also writes the
     * user's own nickname into it. user_token is reloaded from the SD card file at several points
     * whenever it is null.
     */
    private String nickname,user_token,url;
    private Button scanButton;
    private ImageView urlImage;
    private EditText editText;
    private ListView listView;
    /**
     * Search results. The same instance is handed to FriendListAdapter, so UpText clears and
     * refills it in place rather than replacing it, and item clicks index into it by position.
     */
    private List<Friends> list;
    private FriendListAdapter adapter;
    /**
     * Page number sent with each nickname search; nothing here changes it, so every search asks
     * for page 1.
     */
    private int pager = 1;
    private LinearLayout linearLayout;
    private Handler handler;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause in onPause, so the analytics library sees this screen
        // open and close.
        StatService.onResume(getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(getApplication());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friend);
        list = new ArrayList<>();
        TitleBarView titleBarView = (TitleBarView)findViewById(R.id.find_friend_titlebar);
        titleBarView.setCenterTexiView("添加朋友");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headImg = (ImageView) findViewById(R.id.find_friend_head_img);
        nameText = (TextView) findViewById(R.id.find_friend_nametext);
        idText = (TextView) findViewById(R.id.find_friend_idtext);
        scanButton = (Button) findViewById(R.id.find_friend_scanbutton);
        urlImage = (ImageView) findViewById(R.id.find_friend_url_image);
        linearLayout = (LinearLayout) findViewById(R.id.find_friend_linearlayout);
        // The token is read before the QR code is built because it forms the end of the payload.
        if (user_token == null){
            user_token = SDCardHelper.loadFileFromSdCard(
                    "user_token", getApplication());
        }
        // The payload prefix is 21 characters long (6-character scheme, colon, path, query key and
        // equals sign). That is exactly where onActivityResult cuts the scanned text to recover
        // the id.
        Bitmap qrCodeBitmap = getBitmap("keeboo:friend?userid="+user_token);
        urlImage.setImageBitmap(qrCodeBitmap);
        setInfo();
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(FindFriend.this,
                        CaptureActivity.class);
                // Request code 0; onActivityResult does not check it and acts on any RESULT_OK.
                startActivityForResult(openCameraIntent, 0);
            }
        });

        // Reloads the token from the file even if it is already set, so the search and scan
        // requests use the value stored now.
        user_token = SDCardHelper.loadFileFromSdCard(
                "user_token", getApplicationContext());
        editText = (EditText) findViewById(R.id.find_friend_edittext);
        listView = (ListView) findViewById(R.id.find_friend_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the shared list, which matches what the adapter shows
                // because both use the same instance. Only the user id is passed on to FriendAdd.
                Friends friends = list.get(position);
                String userid = friends.getUserid();
                String nickname = friends.getNickname();
                String imgname = friends.getPhoto();
                Intent intent = new Intent(FindFriend.this,FriendAdd.class);
                intent.putExtra("userid",userid);
                startActivity(intent);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text swaps the QR and profile panel for the result list, and clearing
                // the field swaps them back. The untrimmed text set here is overwritten by the
                // trimmed value in afterTextChanged, which runs next.
                if (s.length() > 0){
                    linearLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    nickname = s.toString();
                }else{
                    linearLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including one that empties the field, sends a new search with the
                // trimmed text. UpText's callback drops any response that no longer matches the
                // field.
                nickname = s.toString().trim();
                UpText();
            }
        });
    }





    /**
     * Fetches the signed-in user's profile, saves its nickname and photo name to the SD card files
     * that setInfo reads, then reruns setInfo to show them. Errors and cancellation are ignored,
     * leaving the header as it was.
     */
    private void getInfomation(){
        if (user_token == null){
            user_token = SDCardHelper.loadFileFromSdCard(
                    "user_token", getApplication());
        }
        String url1 = "https://app.stepfriends.example/v1/users?user_token="+user_token;
        RequestParams params = new RequestParams(url1);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    String information = new String(result);
                    try {
                        // Expected shape is data.User with nickname and photo keys. A missing key
                        // throws JSONException, and anything read after the failing key is not
                        // saved.
                        JSONObject jsonobject3 = new JSONObject(information).getJSONObject("data").getJSONObject("User");
                        nickname = jsonobject3.getString("nickname");
                        SDCardHelper.saveStringToSDCardCustomDir(nickname, "nickname");
                        String photo = jsonobject3.getString("photo");
                        SDCardHelper.saveStringToSDCardCustomDir(photo,"imagename");
                        // Once imagename is stored and readable, setInfo takes its image branch
                        // instead of calling back here.
                        setInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
     * 设置信息
     */
    private void setInfo() {
        // The cached photo name decides the path: load the picture if it exists, otherwise fetch
        // the profile from the server.
        String receive_imagename = SDCardHelper.loadFileFromSdCard(
                "imagename", getApplication());
        String receive_nickname = SDCardHelper.loadFileFromSdCard(
                "nickname", getApplication());
            if(user_token == null)
            {
                user_token = SDCardHelper.loadFileFromSdCard(
                        "user_token", getApplication());
            }
        //判断头像和昵称
        if (receive_imagename != null){
            //获取头像地址
            String imageUrl;
            OSShelp osShelp = new OSShelp(getApplication());
            // OSShelp turns the stored photo name into an image address, which the cache helper
            // then downloads into headImg, given the same name as well.
            imageUrl = osShelp.getBitmap(receive_imagename);
            //加载头像
            new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(),
                    imageUrl, headImg, receive_imagename);
        }else {
            //无头像时从服务器获取信息
            getInfomation();
        }
            if(receive_nickname != null)
            {
                nameText.setText(receive_nickname);
            }
            // The user token doubles as the visible ID shown under the name.
            if(user_token != null)
            {
                idText.setText("ID:"+user_token);
            }
    }
    /**
     * 方法名：getBitmap
     * 功  能：生成二维码
     */
    private Bitmap getBitmap(String content) {
        // Encodes the content as a 500 by 500 pixel QR bitmap.
        Bitmap qrCodeBitmap = EncodingUtils.createQRCode(content, 500, 500,
                null);
        return qrCodeBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful scans are handled; a cancelled scan does nothing here.
        if (resultCode==RESULT_OK){
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            String userid = null;
            String scheme = null;
            try {
                // userid is everything after the 21-character prefix, and scheme is the first 6
                // characters. For example, the prefix followed by abc gives userid abc. A result
                // shorter than 21 characters, or a null one, throws here and leaves scheme null,
                // so the failed-scan toast is shown.
                userid = result.substring(21);
                scheme = result.substring(0, 6);
            }catch (Exception e){
                e.printStackTrace();
            }


                LogUtil.e(scheme);
                if (scheme != null) {
                    if (scheme.equals("keeboo")){
                        if(user_token == null)
                        {
                            user_token = SDCardHelper.loadFileFromSdCard(
                                    "user_token", getApplication());
                        }
                        try {
                            // Scanning one's own code shows a toast instead of looking up the id.
                            if (!userid.equals(user_token)) {
                                // userlist takes a bracketed list. Here it holds the single
                                // encoded id, so the response's users array is read at index 0.
                                String url = "https://app.stepfriends.example/v1/users/mget?user_token="+user_token+"&userlist=[" + encodeQueryValue(userid) + "]";
                                RequestParams params = new RequestParams(url);
                                // Copied into a final local so the anonymous callback can use it.
                                final String finalUserid = userid;
                                x.http().get(params, new Callback.CommonCallback<String>() {

                                    @Override
                                    public void onSuccess(String result) {
                                        Log.e("FindFriend",result);
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(result);
                                            JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                                            JSONArray usersJSONArray = jsonObject2.getJSONArray("users");
                                            JSONObject userJSONObject = usersJSONArray.getJSONObject(0);
                                            // The mget response names its fields useridnickname
                                            // and useridphoto. They travel with the scanned id in
                                            // a friendFormap passed to OtherInfo, with step set to
                                            // 1.
                                            String nickname = userJSONObject.getString("useridnickname");
                                            String imagename = userJSONObject.getString("useridphoto");
                                            friendFormap formap = new friendFormap();
                                            formap.setUsetid(finalUserid);
                                            formap.setUseridnickname(nickname);
                                            formap.setUseridphoto(imagename);
                                            Intent intent = new Intent(FindFriend.this,OtherInfo.class);
                                            intent.putExtra("formap",formap);
                                            intent.putExtra("step",1);
                                            startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A missing key or an empty users array throws
                                            // JSONException, which is reported to the user as not
                                            // found.
                                            Toast.makeText(FindFriend.this, "对不起！未找到该用户", Toast.LENGTH_SHORT).show();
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
                            } else {
                                Toast.makeText(FindFriend.this, "怎么能加自己为好友？", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            // Any exception in the block above sends the same lookup without the
                            // self-check. In this branch a JSON failure only prints the stack
                            // trace and shows no toast.
                            String url = "https://app.stepfriends.example/v1/users/mget?user_token="+user_token+"&userlist=[" + encodeQueryValue(userid) + "]";
                            RequestParams params = new RequestParams(url);
                            final String finalUserid = userid;
                            x.http().get(params, new Callback.CommonCallback<String>() {

                                @Override
                                public void onSuccess(String result) {
                                    Log.e("FindFriend",result);
                                    try {
                                        JSONObject jsonObject1 = new JSONObject(result);
                                        JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                                        JSONArray usersJSONArray = jsonObject2.getJSONArray("users");
                                        JSONObject userJSONObject = usersJSONArray.getJSONObject(0);
                                        String nickname = userJSONObject.getString("useridnickname");
                                        String imagename = userJSONObject.getString("useridphoto");
                                        friendFormap formap = new friendFormap();
                                        formap.setUsetid(finalUserid);
                                        formap.setUseridnickname(nickname);
                                        formap.setUseridphoto(imagename);
                                        Intent intent = new Intent(FindFriend.this,OtherInfo.class);
                                        intent.putExtra("formap",formap);
                                        intent.putExtra("step",1);
                                        startActivity(intent);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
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
                            e.printStackTrace();
                        }

                    }else{
                        Toast.makeText(getApplication(),"对不起！二维码有误",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FindFriend.this, "对不起扫描失败请重新扫描", Toast.LENGTH_SHORT).show();
                }
            }
    }
    /**
     * Percent-encodes a query value as UTF-8, and null passes through as null. Java always
     * supports UTF-8, so the checked exception is rethrown unchecked rather than handled.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Searches users by the current nickname and page number. The query string is built by hand,
     * with only the nickname URL-encoded. query captures the text this request was sent for.
     */
    private void UpText() {
        final String query = nickname;
        StringBuffer stringBuffer = new StringBuffer("https://app.stepfriends.example/v1/users/friend?user_token=");
        try {
            stringBuffer.append(user_token).append("&nickname=").append(URLEncoder.encode(nickname, "utf-8")).append("&page=").append(pager);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(stringBuffer.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 只显示当前输入的结果: 先前按键的结果晚到时不再叠加
                if (!query.equals(editText.getText().toString().trim())) {
                    return;
                }
                // Clearing before parsing means a JSON failure keeps only the entries parsed so
                // far, possibly none, and the catch block then displays them.
                list.clear();
                Friends friends = null;
                JSONObject jsonObject1 = null;
                try {
                    LogUtil.e(result);
                    jsonObject1 = new JSONObject(result);
                    JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                    // Each element of data.FriendData must carry nickname, photo and userid. The
                    // first element missing one of these stops the loop.
                    JSONArray jsonArray = jsonObject2.getJSONArray("FriendData");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        friends = new Friends();
                        JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                        String nickname = jsonObject3.getString("nickname");
                        friends.setNickname(nickname);
                        String photo = jsonObject3.getString("photo");
                        friends.setPhoto(photo);
                        String userid = jsonObject3.getString("userid");
                        friends.setUserid(userid);
                        list.add(friends);
                    }
                    // The first fully parsed response creates the adapter over the shared list.
                    // Later ones only notify it on the UI thread, since the list object never
                    // changes.
                    if (adapter == null) {
                        adapter = new FriendListAdapter(list, getApplication());
                        listView.setAdapter(adapter);
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // adapter stays null until a response has parsed fully, so a failure before
                    // then leaves the list view without an adapter.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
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
