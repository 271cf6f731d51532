/*
 * Edits a friend's remark name and tag list, and can also delete the friend. onCreate fills the
 * remark field and the tag view from the launching intent, URL-decoding both. Leaving by the back
 * key or the title bar back button starts two worker threads: one sends the remark through
 * addremarks, the other sends the URL-encoded tags through appadd. The screen then sets its result
 * and finishes at once. Each thread that gets meta.code 200 posts a message to handler, which sets
 * isSaveRemarks or isSaveTag and calls finishIfBothSaved. The delete button asks for confirmation,
 * then calls DeleteFriend, which sends a DELETE request through xUtils.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.DeleteFriendMessage;
import com.garrotec.admin.kuibu.qkbb.JavaBean.RefreshFriendMessage;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.EditTagsView;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import io.rong.imlib.model.UserInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddTag extends Activity {

    /**
     * list is taken from this view's getTags() once in onCreate, before setTags loads the incoming
     * tags, and the save paths use list without calling getTags() again.
     */
    private EditTagsView editTagsView;
    private EditText editText;
    /**
     * Written by the remark worker thread just before its request and read later by
     * finishIfBothSaved, so it holds a value only after that thread has run.
     */
    private String remarks;
    private TitleBarView titleBarView;
    private List<String> list;
    /**
     * Loaded from storage in onCreate; appadd and addremarks load it again if it is still null and
     * put it in the request URL's query string.
     */
    private String user_token;
    private StringBuffer sb;
    /**
     * Request body for the tag call; it is built on the UI thread and then read by the appadd
     * thread, and both save paths reassign it.
     */
    private JSONObject jsonObject;
    /**
     * This flag and isSaveTag start false in onCreate; handler sets this one for what 1 and
     * isSaveTag for what 2, and finishIfBothSaved acts only when both are true.
     */
    private boolean isSaveRemarks;
    private boolean isSaveTag;
    /**
     * The friend's id from the "userid" extra, sent as friendid in all three requests and used to
     * find the cached UserInfo.
     */
    private String user_id;
    /**
     * Tags from the "tag" extra, decoded in place in onCreate and then handed to the tag view.
     */
    private ArrayList<String> listtags;
    private String tag;
    private Button button;
    private OtherInfo otherInfo;
    private String nickname;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the UI
     * thread, so handleMessage runs there even though worker threads send to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    isSaveRemarks = true;
                    Toast.makeText(getApplicationContext(), "备注修改成功", Toast.LENGTH_SHORT).show();
                    //通知个人信息界面改变备注名
                    EventBus.getDefault().post(new RefreshFriendMessage());

                    MyApplication myApplication = (MyApplication) getApplication();
                    UserInfo userInfo = myApplication.findUserById(user_id); //userid（对方的id）
                    if (userInfo != null) { // null while a user not yet cached is being fetched
                        // The cached user's display name is set from the remark field's current
                        // text, read again here rather than taken from remarks.
                        userInfo.setName(editText.getText().toString().trim());
                    }
                    // The two threads can answer in either order, so each case sets its own flag
                    // and then checks both.
                    finishIfBothSaved();
                    break;
                case 2:
                    isSaveTag = true;
                    Toast.makeText(getApplicationContext(), "标签修改成功", Toast.LENGTH_SHORT).show();
                    finishIfBothSaved();
                    break;
            }

        }
    };

    /**
     * Does not call super; it saves both fields, sets the result itself and finishes. The title
     * bar back button runs the same steps.
     */
    @Override
    public void onBackPressed() {
        // 调备注接口
        new Thread(new Runnable() {
            @Override
            public void run() {
                // remarks is written on this worker thread and later read on the UI thread by
                // finishIfBothSaved.
                remarks = editText.getText().toString().trim();
                // A null result means addremarks caught an exception; for an IOException it has
                // already shown a failure toast, so nothing more is done here.
                String str = addremarks(user_id, remarks);
                if (str != null) {
                    Log.e("remarks result:", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // Replies must have the form {"meta":{"code":...}}; a missing meta or code
                        // throws JSONException, which is only logged.
                        JSONObject metajsonobject = jsonObject.getJSONObject("meta");
                        int code = metajsonobject.getInt("code");
                        // 200 is the only success code; any other code shows a toast through
                        // runOnUiThread, because a Toast has to be shown from the UI thread.
                        if (code == 200) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "备注修改失败", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        //调用标签接口
        final JSONArray jsonArray = new JSONArray();
        // Each tag is URL-encoded as UTF-8 before it goes into the array, e.g. "a b" is sent as
        // "a+b"; onCreate decodes incoming tags with URLDecoder in the same way.
        for (int i = 0; i < list.size(); i++) {
            Log.e(i + "", list.get(i));
            try {
                jsonArray.put(URLEncoder.encode(list.get(i), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Log.e("jsonArray.toString()", jsonArray.toString());
        // The body has the form {"friendid":..., "tag":[...]} and is finished here, before the tag
        // thread starts and reads it.
        jsonObject = new JSONObject();
        try {
            jsonObject.put("friendid", user_id);
            jsonObject.put("tag", jsonArray);
            Log.e("jsobject", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = appadd(jsonObject);
                if (str != null) {
                    Log.e("result", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        JSONObject metajsonobject = jsonObject.getJSONObject("meta");
                        int code = metajsonobject.getInt("code");
                        if (code == 200) {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "备注修改失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        // The result is set and the activity finishes right away, without waiting for either
        // request; the intent carries the remark text and list as they stand at this moment.
        Intent intent = new Intent();
        intent.putExtra("remarks", editText.getText().toString().trim());
        // The cast requires the list returned by getTags() to be an ArrayList at run time.
        intent.putStringArrayListExtra("tagslist", (ArrayList<String>) list);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tag);
        editTagsView = (EditTagsView) findViewById(R.id.add_tag_edittagsview);
        editText = (EditText) findViewById(R.id.add_tag_remarks);
        titleBarView = (TitleBarView) findViewById(R.id.add_tag_titlebar);
        button = (Button) findViewById(R.id.add_tag_save_button);
        //判断是否保存成功
        isSaveTag = false;
        isSaveRemarks = false;
        //获取标签和备注名
        Intent intent = getIntent();
        user_id = intent.getStringExtra("userid");
        listtags = intent.getStringArrayListExtra("tag");
        nickname = intent.getStringExtra("nickname");
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());//获取usertoken
        titleBarView.setCenterTexiView("资料设置");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        //titleBar的返回按钮事件
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            // Same save sequence as onBackPressed: two request threads, then the result intent and
            // finish.
            @Override
            public void onClick(View v) {
                // 调备注接口
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        remarks = editText.getText().toString().trim();
                        String str = addremarks(user_id, remarks);
                        if (str != null) {
                            Log.e("remarks result:", str);
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                JSONObject metajsonobject = jsonObject.getJSONObject("meta");
                                int code = metajsonobject.getInt("code");
                                if (code == 200) {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "备注修改失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
                //调用标签接口
                final JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    Log.e(i + "", list.get(i));
                    try {
                        jsonArray.put(URLEncoder.encode(list.get(i), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                Log.e("jsonArray.toString()", jsonArray.toString());
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("friendid", user_id);
                    jsonObject.put("tag", jsonArray);
                    Log.e("jsobject", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String str = appadd(jsonObject);
                        if (str != null) {
                            Log.e("result", str);
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                JSONObject metajsonobject = jsonObject.getJSONObject("meta");
                                int code = metajsonobject.getInt("code");
                                if (code == 200) {
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "备注修改失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
                Intent intent = new Intent();
                intent.putExtra("remarks", editText.getText().toString().trim());
                intent.putStringArrayListExtra("tagslist", (ArrayList<String>) list);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Read before setTags below, and the save paths use only this reference.
        list = editTagsView.getTags();
        //设置remarks
        try {
            // The "nickname" extra must be present; it arrives URL-encoded and is decoded here,
            // e.g. "a+b" becomes "a b".
            nickname = URLDecoder.decode(nickname, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        editText.setText(nickname);
        // A single tag equal to the placeholder prompt text stands for no tags, so the list is
        // emptied before it reaches the tag view.
        if (listtags != null && listtags.size() == 1 && "设置备注名和标签".equals(listtags.get(0))) {
            listtags.clear();
        }
        if (listtags != null) {
            for (int i = 0; i < listtags.size(); i++) {
                try {
                    Log.e("tag", listtags.get(i));
                    // Each tag is decoded in place; a malformed escape such as a lone "%" makes
                    // decode throw IllegalArgumentException, and that tag keeps its raw text.
                    listtags.set(i, URLDecoder.decode(listtags.get(i), "utf-8"));
                    Log.e("tag", listtags.get(i));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    listtags.set(i, listtags.get(i));
                }
            }
            editTagsView.setTags(listtags);
        }

        // Delete asks for confirmation first; on confirm, DeleteFriend sends the request and the
        // activity finishes without waiting for the reply.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddTag.this);
                builder.setMessage("确认删除好友?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DeleteFriend();
                        dialogInterface.dismiss();
                        finish();

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    //设置标签
    private void setTag(String tag) {
        try {
            JSONArray jsonArray = new JSONArray(tag);
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除一个好友的联系人关系
     */
    private void DeleteFriend() {
        MyApplication application = (MyApplication) getApplication();
        // The token and friend id travel in the query string; the DELETE request has no body.
        RequestParams requestParams = new RequestParams("https://api.stepfriends.example/v1/users/friend?user_token=" + user_token + "&friendid=" + user_id);
        x.http().request(HttpMethod.DELETE, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("success：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("meta");
                    int code = jsonObject1.getInt("code");
                    // A non-200 code shows the server's meta.message; code 200 closes the screen
                    // and posts DeleteFriendMessage on the default EventBus for its subscribers.
                    if (code != 200) {
                        Toast.makeText(getApplication(), jsonObject1.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                        finish();
                        EventBus.getDefault().post(new DeleteFriendMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("error catch：" + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("error：" + ex.getMessage());
                Toast.makeText(getApplication(), "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //向服务器提交标签
    public String appadd(JSONObject jsObject) {
        StringBuffer sb = null; // each request its own answer: the two requests run at once
        HttpURLConnection urlConnection1 = null;
        try {
            // The token can still be null if loading it in onCreate failed, so it is loaded again
            // before the URL is built.
            if (user_token == null) {
                user_token = SDCardHelper.loadFileFromSdCard("user_token", this.getApplicationContext());//获取usertoken
            }
            URL url1 = new URL("https://api.stepfriends.example/v1/users/friend/tag?user_token=" + user_token);
            Log.e("url:", url1.getPath());
            urlConnection1 = (HttpURLConnection) url1.openConnection();
            // 对此 HttpURLConnection 实例的指示，即是否将使用此实例进行输出。
            urlConnection1.setDoOutput(true);
            // 对此 HttpURLConnection 实例的指示，即是否将使用此实例进行输入。
            urlConnection1.setDoInput(true);
            // 请求的方法就是写入给定的服务器上的数据
            urlConnection1.setRequestMethod("PUT");
            urlConnection1.setUseCaches(false);
            urlConnection1.setInstanceFollowRedirects(true);
            urlConnection1.setRequestProperty("Content-Type", "application/json");

            // The body is written before getInputStream is called, and that call is what sends the
            // request and waits for the reply.
            urlConnection1.connect();//打开链接


            //得到输出流
            DataOutputStream outputStream = new DataOutputStream(urlConnection1.getOutputStream());
            //将参数输出到服务器
            Log.e("jsonObject.toString()", jsObject.toString());
            // writeBytes sends only the low 8 bits of each char, so the body must be ASCII;
            // URL-encoding the tags beforehand keeps them ASCII.
            outputStream.writeBytes(jsObject.toString());
            //流用完记得关
            outputStream.flush();
            outputStream.close();
            //获取输入流
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection1.getInputStream()));
            sb = new StringBuffer("");
            String lines = "";

            // readLine drops line terminators, so a reply spread over several lines comes back
            // joined into one string.
            while ((lines = reader.readLine()) != null) {

                lines = new String(lines.getBytes(), "utf-8");
                Log.e("lines", lines);
                sb.append(lines);

            }
            System.out.println(sb);
            reader.close();
            // 断开连接
            urlConnection1.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "标签修改失败", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // Runs on every path, including after an exception.
            if (urlConnection1 != null) {
                urlConnection1.disconnect();
            }
        }
        // sb is created only after getInputStream succeeds, so a failure before then gives null,
        // while a failure during reading returns the text read so far.
        return sb != null ? sb.toString() : null;
    }


    //调用备注接口
    public String addremarks(String userid, String remarks) {
        StringBuffer sb = null; // each request its own answer: the two requests run at once
        HttpURLConnection urlConnection1 = null;
        try {

            if (user_token == null) {
                user_token = SDCardHelper.loadFileFromSdCard("user_token", this.getApplicationContext());//获取usertoken
            }
            URL url1 = new URL("https://api.stepfriends.example/v1/users/friend/nickname?user_token=" + user_token);
            Log.e("url2:", url1.getPath());
            urlConnection1 = (HttpURLConnection) url1.openConnection();
            // 对此 HttpURLConnection 实例的指示，即是否将使用此实例进行输出。
            urlConnection1.setDoOutput(true);
            // 对此 HttpURLConnection 实例的指示，即是否将使用此实例进行输入。
            urlConnection1.setDoInput(true);
            // 请求的方法就是写入给定的服务器上的数据
            urlConnection1.setRequestMethod("PUT");
            urlConnection1.setUseCaches(false);
            urlConnection1.setInstanceFollowRedirects(true);
            urlConnection1.setRequestProperty("Content-Type", "application/json");

            urlConnection1.connect();//打开链接
            // 将请求数据写入连接
            // 创建 DataOutputStream 对象
            DataOutputStream outputStreams = new DataOutputStream(urlConnection1.getOutputStream());
            JSONObject object = new JSONObject();
            // Only friendid is URL-encoded; the nickname goes in as plain text, so unlike the tags
            // it can contain non-ASCII characters.
            object.put("friendid", URLEncoder.encode(userid,"utf-8"));
            object.put("nickname",new String(remarks.getBytes(),"utf-8"));
            Log.e("object",object.toString());
            // Only logs whether a UTF-8 round trip changes the text; the result does not affect
            // what is sent.
            boolean b = object.toString().equals( new String( object.toString().getBytes("utf-8"),"utf-8") );
            Log.e("object is UTF-8",""+b);
            // The body is written as getBytes() output in the platform charset, UTF-8 on Android,
            // rather than with writeBytes, so non-ASCII remark text reaches the server whole.
            outputStreams.write(object.toString().getBytes(), 0, object.toString().getBytes().length);
            outputStreams.flush();
            outputStreams.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection1.getInputStream()));
            sb = new StringBuffer("");
            String lines = "";

            while ((lines = reader.readLine()) != null) {

                lines = new String(lines.getBytes(), "utf-8");
                Log.e("remarkslines", lines);
                sb.append(lines);

            }
            System.out.println("remarks:" +sb);
            reader.close();
            // 断开连接

            urlConnection1.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "备注修改失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection1 != null) {
                urlConnection1.disconnect();
            }
        }
        return sb != null ? sb.toString() : null;
    }

    /**
     * 两个接口都返回成功后，带回备注名和标签并关闭界面
     */
    private void finishIfBothSaved() {

        // Runs only from handler, so on the UI thread; it returns remarks as the worker thread
        // stored it and list as the tag list.
        if (isSaveRemarks && isSaveTag) {
            Intent intent = new Intent();
            intent.putExtra("remarks", remarks);
            intent.putStringArrayListExtra("tagslist", (ArrayList<String>) list);
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
