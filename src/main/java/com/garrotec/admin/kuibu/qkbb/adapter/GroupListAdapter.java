/*
 * Shows the groups of one route as list rows, each with the group name, either an official badge
 * or a cached photo, and a join button. Tapping join calls Join, which sends an xUtils PUT request
 * with the stored user token and the app version. On meta code 200 it saves the returned ids to SD
 * card files, posts a JoinRoadSuccess event, finishes the given activity and opens PlayBack. Other
 * codes lead to an update dialog, a popup over the view field, a jump into PlayBack using ids
 * saved by an earlier join, or a toast. The roadname, roadid and starttime fields are read when a
 * row's button is tapped, so they must be set through their setters before then.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Group;
import com.garrotec.admin.kuibu.qkbb.JavaBean.UserGameData;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.eventbus.JoinRoadSuccess;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpPut;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.NetworkHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.MustUpdateApplicationDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupListAdapter extends BaseAdapter {
    private List<Group> list;
    /**
     * A single holder shared by the whole adapter and reassigned on every getView call, so it only
     * refers to the row currently being bound.
     */
    ViewHold viewHold;
    private Context context;
    private OSShelp osShelp;
    private PopupWindow popupWindow;
    /**
     * Small window holding the close button, shown together with popupWindow; one tap on that
     * button dismisses both.
     */
    private PopupWindow imwindow;
    /**
     * Anchor for the limit popup in Join; when it is null, the decor view of the activity passed
     * to Join is used instead.
     */
    private View view;
    private String roadid;
    private String roadname;
    private ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper;
    /**
     * Rebuilt from the response on each successful join; on the already-joined path it is rebuilt
     * only when a cached id file exists, otherwise it keeps whatever the last join left in it.
     */
    private UserGameData data;
    private HttpPut httpPut;
    /**
     * Forwarded to PlayBack, and also saved under a file named instid followed by groupid when it
     * is neither the text "null" nor empty.
     */
    private String starttime;

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getRoadname() {
        return roadname;
    }

    public void setRoadname(String roadname) {
        this.roadname = roadname;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, then asks the attached view to
     * redraw.
     */
    public void update(List<Group> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * The helpers are built once and shared by every row; rows cast this context to Activity when
     * clicked, so it must be an Activity.
     */
    public GroupListAdapter(Context context) {
        this.context = context;
        osShelp = new OSShelp(context);
        imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();
        httpPut = new HttpPut(context);
    }

    /**
     * With isadd true the body carries groupname and roadid; otherwise it carries roadid, pwd only
     * when ispublic is 20, and groupid only when it is non-null. steplength and roadsteplenth are
     * used only as PlayBack extras.
     */
    public void Join(final String groupid, final String groupname, final String roadname, final String roadid, final boolean isadd, final int ispublic, String pwd, final int steplength, final int roadsteplenth, final Activity activity) {

        if (NetworkHelper.isNetworkAvailable(context)) {
            // The token comes from a stored file and goes into the query string together with
            // getVersion(); iosver is sent empty.
            String user_token = SDCardHelper.loadFileFromSdCard("user_token", context);
            RequestParams params = new RequestParams("https://app.stepapp.example/v1/users/join?user_token=" + user_token + "&androidver=" + getVersion() + "&iosver=");
            if (isadd) {
                Log.e("sda", "Join: " + groupname);
                params.addBodyParameter("groupname", groupname);
                params.addBodyParameter("roadid", roadid);

            } else {
                if (ispublic == 20) {
                    params.addBodyParameter("pwd", pwd);
                }
                params.addBodyParameter("roadid", roadid);
                if (groupid != null) {
                    params.addBodyParameter("groupid", groupid);
                }
            }
            x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("back111111", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.e("jsonObject", "jsonObject");
                        // Both "data" and "meta" must be present in every response, or
                        // getJSONObject throws and the user sees the parse-failure toast even for
                        // error replies.
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        JSONObject metaJson = jsonObject.getJSONObject("meta");
                        int code = metaJson.getInt("code");
                        if (code == 403) {
                            // Code 403 shows the update dialog with the server message and a
                            // second value loaded from storage, and nothing else happens.
                            MustUpdateApplicationDialog mustUpdateApplicationDialog = new MustUpdateApplicationDialog(context, metaJson.getString("message"), SDCardHelper.loadFileFromSdCard("性别", context.getApplicationContext()));
                            mustUpdateApplicationDialog.showDialogs();
                        } else if (code == 200) {
                            // Refetches the user's road list on a background thread and overwrites
                            // the roadjson file; nothing waits for it, so PlayBack may start
                            // before the file is written.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    byte[] byteroad = HttpURLConnHelper.loadByteFromURL("https://app.stepapp.example/v1/users/road?user_token=" + SDCardHelper.loadFileFromSdCard("user_token", context) + "&androidver=" + getVersion() + "&iosver=", context);
                                    if (byteroad != null) {
                                        String jsonroad = new String(byteroad);
                                        SDCardHelper.saveStringToSDCardCustomDir(jsonroad, "roadjson");
                                    }
                                }
                            }).start();
                            Toast.makeText(context, "加入成功", Toast.LENGTH_SHORT).show();
                            // Counts successful joins in a text file: a missing file becomes "1",
                            // and a stored "3" becomes "4".
                            String activnum = SDCardHelper.loadFileFromSdCard("activnum", context);
                            if (activnum == null) {
                                SDCardHelper.saveStringToSDCardCustomDir("1", "activnum");
                            } else {
                                int num = Integer.parseInt(activnum);
                                SDCardHelper.saveStringToSDCardCustomDir(String.valueOf(num + 1), "activnum");
                            }
                            // Every key is read with a throwing getter, so one missing key jumps
                            // to the parse-failure toast after the success toast and counter
                            // update have already happened, and no navigation follows.
                            JSONObject jobData = jsonData.getJSONObject("UserGameData");
                            data = new UserGameData();
                            data.setRoadname(jobData.getString("roadname"));
                            data.setActivestatus(jobData.getString("activestatus"));
                            data.setDescription(jobData.getString("description"));
                            data.setGroupid(jobData.getLong("groupid"));
                            data.setInstid(jobData.getLong("instid"));
                            data.setNextidxno(jobData.getString("nextidxno"));
                            data.setNickname(jobData.getString("nickname"));
                            data.setPictureurl(jobData.getString("pictureurl"));
                            data.setPreviousidxno(jobData.getString("previousidxno"));
                            data.setSteps(jobData.getString("steps"));
                            data.setUserid(jobData.getString("userid"));
                            data.setRoadid(jobData.getString("roadid"));
                            // The event goes out before the local id files below are written, so
                            // subscribers that read those files may not see this join yet.
                            EventBus.getDefault().post(new JoinRoadSuccess(true, data.getRoadid()));
                            // 保存每条路线的开始时间，通过路线的groupid和instid
                            try {
                                // A separate try lets a failure here skip only the start-time save
                                // and not the saves and navigation that follow. Example: instid 12
                                // and groupid 7 give the file name "127".
                                if (!starttime.equals("null") && !starttime.equals("")) {
                                    SDCardHelper.saveStringToSDCardCustomDir(starttime, String.valueOf(data.getInstid()) + String.valueOf(data.getGroupid()));
                                    Log.e("存储开始时间", "onSuccess: " + String.valueOf(data.getInstid()) + String.valueOf(data.getGroupid()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // Saves {"groupid":…,"instid":…} under a file named after the roadid
                            // argument, which is what the already-joined branch reads back later.
                            JSONObject jsonObject4 = new JSONObject();
                            jsonObject4.put("groupid", data.getGroupid());
                            jsonObject4.put("instid", data.getInstid());
                            Log.e("jsonObject4", "onSuccess: " + jsonObject4.toString());
                            Log.e("roadid", "onSuccess: " + roadid);
                            SDCardHelper.saveStringToSDCardCustomDir(jsonObject4.toString(), roadid);
                            SDCardHelper.saveStringToSDCardCustomDir(data.getUserid(), "userid");

                            // 追加保存已加入的instid和groupid列表
                            String jsoninstid = SDCardHelper.loadFileFromSdCard("instid", context);
                            String jsongroupid = SDCardHelper.loadFileFromSdCard("groupid", context);
                            if (jsoninstid != null) {
                                JSONArray jsonArray1 = new JSONArray(jsoninstid);
                                jsonArray1.put(data.getInstid());
                                SDCardHelper.saveStringToSDCardCustomDir(jsonArray1.toString(), "instid");
                            } else {
                                JSONArray jsonArray1 = new JSONArray();
                                jsonArray1.put(data.getInstid());
                                SDCardHelper.saveStringToSDCardCustomDir(jsonArray1.toString(), "instid");
                            }
                            if (jsongroupid != null) {
                                Log.e("jsongroupid", jsongroupid.toString());
                                JSONArray jsonArray2 = new JSONArray(jsongroupid);
                                jsonArray2.put(data.getGroupid());
                                SDCardHelper.saveStringToSDCardCustomDir(jsonArray2.toString(), "groupid");
                            } else {
                                JSONArray jsonArray2 = new JSONArray();
                                jsonArray2.put(data.getGroupid());
                                SDCardHelper.saveStringToSDCardCustomDir(jsonArray2.toString(), "groupid");
                            }

                            // The ids are turned into strings with + "", while steplength and
                            // roadsteplenth stay ints, so PlayBack must read them with matching
                            // types.
                            Intent intent = new Intent(context, PlayBack.class);
                            intent.putExtra("roadid", data.getRoadid() + "");
                            intent.putExtra("groupid", data.getGroupid() + "");
                            intent.putExtra("instid", data.getInstid() + "");
                            intent.putExtra("roadname", data.getRoadname());
                            intent.putExtra("steplength", steplength);
                            intent.putExtra("starttime", starttime);
                            intent.putExtra("roadsteplenth", roadsteplenth);
                            intent.putExtra("imagename", data.getPictureurl());
                            intent.putExtra("description", data.getDescription());
                            // The calling activity is finished first and PlayBack is started from
                            // the adapter's context.
                            activity.finish();
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, metaJson.getString("message"), Toast.LENGTH_SHORT).show();
                            // Matching uses the exact server wording; any other text only gets a
                            // second toast of the same message.
                            if (metaJson.getString("message").equals("用户已参加了 5 条线路！")) {
                                showPopupWindow(view != null ? view : activity.getWindow().getDecorView());

                            } else if (metaJson.getString("message").equals("用户已参加该线路！")) {
                                // Recovers groupid and instid from the file written on an earlier
                                // successful join of this roadid; picture and description are
                                // never stored there, so they come from whatever data already
                                // holds.
                                String str = SDCardHelper.loadFileFromSdCard(roadid, context);
                                if (str != null) {
                                    JSONObject jsonObject3 = new JSONObject(str);
                                    data = new UserGameData();
                                    data.setGroupid(jsonObject3.getLong("groupid"));
                                    data.setInstid(jsonObject3.getLong("instid"));
                                }
                                // Any exception while building or starting this intent is only
                                // printed, and the user stays on the current screen.
                                try {
                                    Intent i = new Intent(context, PlayBack.class);
                                    i.putExtra("roadid", roadid);
                                    i.putExtra("groupid", data.getGroupid() + "");
                                    i.putExtra("instid", data.getInstid() + "");
                                    i.putExtra("roadname", roadname);
                                    i.putExtra("starttime", starttime);
                                    i.putExtra("roadsteplenth", roadsteplenth);
                                    i.putExtra("imagename", data.getPictureurl());
                                    i.putExtra("description", data.getDescription());
                                    activity.finish();
                                    context.startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Toast.makeText(context, metaJson.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                    }

                }

                // Transport failures only show a toast; no stored file is touched.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        } else {

            Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    public String getRoadid() {
        return roadid;
    }

    public void setRoadid(String roadid) {
        this.roadid = roadid;
    }

    public List<Group> getList() {
        return list;
    }

    public void setList(List<Group> list) {
        this.list = list;
    }

    /**
     * The list must be set through update or setList before the adapter is attached, because the
     * count is read from it directly.
     */
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when update replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered; recycled rows reuse the
        // holder kept in their tag.
        if (convertView == null) {
            viewHold = new ViewHold();

            convertView = LayoutInflater.from(context).inflate(R.layout.grouplist_item, null);
            viewHold.headphoto = (ImageView) convertView.findViewById(R.id.grouplist_item_image);
            viewHold.joinbutton = (Button) convertView.findViewById(R.id.grouplist_item_join);
            viewHold.officialphoto = (ImageView) convertView.findViewById(R.id.grouplist_item_official);
            viewHold.roadnametext = (TextView) convertView.findViewById(R.id.grouplist_item_roadname);

            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        final Group group = list.get(position);
        // The image address is worked out for every row but used only in the non-official branch.
        String url = osShelp.getBitmap(group.getPhoto());
        // Only the exact text "1" counts as official and shows the bundled logo and badge; any
        // other value hides the badge and loads the group photo through the SD card cache helper.
        if (group.getIsofficial().equals("1")) {
            viewHold.officialphoto.setVisibility(View.VISIBLE);
            viewHold.headphoto.setImageResource(R.mipmap.official_logo);
            viewHold.officialphoto.setImageResource(R.mipmap.official);
        } else {
            viewHold.officialphoto.setVisibility(View.GONE);
            imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(context, url, viewHold.headphoto, group.getPhoto(), 1);
        }

        // A fresh listener is set on each bind so the click joins the group of this position, with
        // fixed arguments: isadd false, ispublic 10, empty pwd, steplength 75, roadsteplenth 0.
        viewHold.joinbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Join(group.getGroupid(), group.getGroupname(), roadname, roadid, false, 10, "", 75, 0, (Activity) context);
            }
        });
        viewHold.roadnametext.setText(group.getGroupname());

        return convertView;
    }

    /**
     * Shows two focusable windows over the anchor: a 500 by 800 panel centred on screen and a 100
     * by 100 close button offset 250 right and 400 up from the centre.
     */
    private void showPopupWindow(View view) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.fille_popwindow, null);
        View imag = LayoutInflater.from(context).inflate(R.layout.cencleiamge, null);
        ImageButton imageView = (ImageButton) imag.findViewById(R.id.fille_image_delete);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                imwindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(contentView, 500, 800, true);
        imwindow = new PopupWindow(imag, 100, 100, true);
        popupWindow.setTouchable(true);
        imwindow.setTouchable(true);

        imwindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });

        // Only logs the touch and returns false, so the window still handles the event itself.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popupTouch", "onTouch : ");
                return false;
            }
        });
        // The drawable is set before showing, so the panel is drawn with that image behind its
        // content.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.fillimage));
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        imwindow.showAtLocation(view, Gravity.CENTER, 250, -400);
    }

    /**
     * Returns this app's own versionName, which both request URLs send as androidver.
     */
    private String getVersion() {
        PackageManager manager;
        PackageInfo info = null;
        manager = context.getPackageManager();
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;


    }

    /**
     * Holds the four row views found once per inflated row and stored as that row's tag.
     */
    class ViewHold {
        TextView roadnametext;
        ImageView headphoto;
        Button joinbutton;
        ImageView officialphoto;
    }
}
