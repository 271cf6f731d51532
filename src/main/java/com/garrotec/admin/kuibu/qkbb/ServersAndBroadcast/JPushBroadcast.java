/*
 * Receives JPush broadcasts and routes each by action. A custom message is rebroadcast app-wide
 * under the RECEIVE_PUSH action. A received notification with extras may trigger a data refresh
 * (an EventBus event plus a global broadcast) for some push types, and is then rebroadcast
 * in-process under the same action. An opened notification starts ProcessActivity, with extras
 * chosen by the numeric "pushtype" field of the extras JSON. Rich-push callbacks and every other
 * action are only logged, and no state is kept between calls.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.garrotec.admin.kuibu.qkbb.JavaBean.RefreshMessage;
import com.garrotec.admin.kuibu.qkbb.activity.ProcessActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushBroadcast extends BroadcastReceiver {

    /**
     * Tag for most log lines here; a few branches log under their own tags instead.
     */
    private final String TAG = "JPush";

    /**
     * Dispatches JPush broadcasts by action. Extras, alert text and notification id are read once
     * up front, so the same values feed both the custom-message forward and the
     * notification-received forward.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "---onReceive---");
        Bundle bundle = intent.getExtras();
        Log.e(TAG, "onReceive - " + intent.getAction());

        // EXTRA_EXTRA holds the JSON string that the branches below parse; it and the alert may be
        // null, and Bundle.getInt gives 0 when no notification id is present.
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String content = bundle.getString(JPushInterface.EXTRA_ALERT);
        int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        Log.e(TAG, "content" + content);
        Log.e(TAG, "notificationId" + notificationId);
        // Custom message: the three values are copied into a new intent and sent with
        // context.sendBroadcast, so any receiver registered for this action can get it, whether in
        // this process or not; nothing is parsed here.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {


            Intent i = new Intent();
            i.setAction("com.garrotec.admin.kuibu.RECEIVE_PUSH");
            i.putExtra("extras", extras);
            i.putExtra("content", content);
            i.putExtra("notificationId", notificationId);


            context.sendBroadcast(i);


            // The message body sits under EXTRA_MESSAGE and is only logged; the forwarded intent
            // above carries just extras, alert and id.
            Log.e("自定义消息", "收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {//通知
            Log.e("通知", "收到了通知");
            // A notification without extras gets no refresh and no local forward, only the log
            // line below.
            if (extras != null) {
                Log.e(TAG, "extras" + extras);
                try {
                    // pushtype is read as a string and Integer.parseInt turns it into the switch
                    // key. Malformed JSON, a missing key or a non-numeric value lands in the
                    // catch-all below, which only logs, so the forward after it still runs.
                    // Example: extras {"pushtype":"9"} posts the refresh and then forwards.
                    JSONObject obj = new JSONObject(extras);
                    String pushtype = obj.getString("pushtype");
                    Log.e(TAG, "broadcast " + " pushtype:" + pushtype);
                    // Types 1, 9 and 10 take identical steps: a RefreshMessage on the default
                    // EventBus for in-process subscribers, then a global com.kuibu.refreshData
                    // broadcast. Every other type skips the refresh.
                    switch (Integer.parseInt(pushtype)) {
                        case 1:
                            EventBus.getDefault().post(new RefreshMessage());//发送刷新消息事件
                            Intent i = new Intent();
                            i.setAction("com.kuibu.refreshData");
                            context.sendBroadcast(i);
                            Log.e(TAG, "sendBroadcast " + " pushtype:" + pushtype);
                            break;
                        case 9:
                            EventBus.getDefault().post(new RefreshMessage());//发送刷新消息事件
                            Intent j = new Intent();
                            j.setAction("com.kuibu.refreshData");
                            context.sendBroadcast(j);
                            Log.e(TAG, "sendBroadcast " + " pushtype:" + pushtype);
                            break;
                        case 10:
                            EventBus.getDefault().post(new RefreshMessage());//发送刷新消息事件
                            Intent k = new Intent();
                            k.setAction("com.kuibu.refreshData");
                            context.sendBroadcast(k);
                            Log.e(TAG, "sendBroadcast " + " pushtype:" + pushtype);
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "sendBroadcast " + " error:" + e.getMessage());
                }


                // Runs after the switch whatever its outcome, but goes through
                // LocalBroadcastManager. Only receivers registered with it in this process see it,
                // unlike the custom-message forward above, which uses the same action globally.
                Intent i = new Intent();
                i.setAction("com.garrotec.admin.kuibu.RECEIVE_PUSH");
                i.putExtra("extras", extras);
                i.putExtra("content", content);
                i.putExtra("notificationId", notificationId);


                LocalBroadcastManager.getInstance(context).sendBroadcast(i);


            } else Log.e(TAG, "extras null");

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            // Rich-push callbacks are logged and nothing else.
            Log.e(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.e(TAG, "用户点击打开了通知");

            try {

                Log.e(TAG, "extras" + extras);
                // Null extras become an empty object, so getString("pushtype") throws
                // JSONException and the catch below ends the branch without starting anything.
                JSONObject obj = new JSONObject(extras == null ? "{}" : extras);
                String pushtype = obj.getString("pushtype");
                Log.e(TAG, "broadcast " + " pushtype:" + pushtype);
                // Every case reads all its keys before building the intent, so one missing key
                // throws before startActivity and nothing opens. FLAG_ACTIVITY_NEW_TASK is set in
                // every case because the context is a receiver's, not an Activity's.
                switch (Integer.parseInt(pushtype)) {
                    case 1:
                        String invitationid = obj.getString("invitationid");
                        String friendid = obj.getString("friendid");
                        String reason = obj.getString("reason");

                        Intent i = new Intent(context, ProcessActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Cases 1 to 6 pass pushtype as the very string read from the JSON, next
                        // to the keys that case reads.
                        i.putExtra("pushtype", pushtype);
                        i.putExtra("invitationid", invitationid);
                        i.putExtra("friendid", friendid);
                        i.putExtra("reason", reason);
                        context.startActivity(i);
                        break;

                    case 2:
                        // Switch cases share one scope, so the variables declared in earlier cases
                        // are assigned here rather than redeclared.
                        invitationid = obj.getString("invitationid");
                        i = new Intent(context, ProcessActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("pushtype", pushtype);
                        i.putExtra("invitationid", invitationid);
                        context.startActivity(i);
                        break;
                    case 3:
                        String roadid = obj.getString("roadid");
                        String groupid = obj.getString("groupid");
                        String instid = obj.getString("instid");

                        i = new Intent(context, ProcessActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("roadid", roadid);
                        i.putExtra("groupid", groupid);
                        i.putExtra("instid", instid);
                        i.putExtra("pushtype", pushtype);
                        context.startActivity(i);
                        break;
                    case 4:
                        roadid = obj.getString("roadid");
                        groupid = obj.getString("groupid");
                        instid = obj.getString("instid");
                        String poiid = obj.getString("poiid");

                        i = new Intent(context, ProcessActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("roadid", roadid);
                        i.putExtra("groupid", groupid);
                        i.putExtra("instid", instid);
                        i.putExtra("pushtype", pushtype);
                        i.putExtra("poiid", poiid);
                        context.startActivity(i);
                        break;
                    case 5:
                        Log.e(TAG, "case 5");
                        roadid = obj.getString("roadid");
                        groupid = obj.getString("groupid");
                        instid = obj.getString("instid");
                        String postid = obj.getString("postid");

                        i = new Intent(context, ProcessActivity.class);
                        // Cases 5 and 6 also add FLAG_ACTIVITY_MULTIPLE_TASK, which with NEW_TASK
                        // makes the system launch into a new task instead of bringing an existing
                        // one forward.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        i.putExtra("roadid", roadid);
                        i.putExtra("groupid", groupid);
                        i.putExtra("instid", instid);
                        i.putExtra("pushtype", pushtype);
                        i.putExtra("postid", postid);
                        context.startActivity(i);
                        break;
                    case 6:
                        roadid = obj.getString("roadid");
                        groupid = obj.getString("groupid");
                        instid = obj.getString("instid");
                        postid = obj.getString("postid");
                        String replyid = obj.getString("replyid");

                        i = new Intent(context, ProcessActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        i.putExtra("roadid", roadid);
                        i.putExtra("groupid", groupid);
                        i.putExtra("instid", instid);
                        i.putExtra("pushtype", pushtype);
                        i.putExtra("postid", postid);
                        i.putExtra("replyid", replyid);
                        context.startActivity(i);
                        break;

                    case 9:
                        // From case 9 on, pushtype is read again with getInt and turned back into
                        // a string for the extra, so a JSON value of "9" or 9 both yield the extra
                        // "9".
                        int mPushtype = obj.getInt("pushtype");
                        Log.e("case 9:", mPushtype + "");
                        String contentid = obj.getString("contentid");
                        replyid = obj.getString("replyid");

                        i = new Intent(context, ProcessActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("pushtype", mPushtype + "");
                        i.putExtra("contentid", contentid);
                        i.putExtra("replyid", replyid);
                        context.startActivity(i);
                        break;

                    case 10:

                        mPushtype = obj.getInt("pushtype");
                        Log.e("case 10:", mPushtype + "");
                        contentid = obj.getString("contentid");

                        i = new Intent(context, ProcessActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("pushtype", mPushtype + "");
                        i.putExtra("contentid", contentid);
                        context.startActivity(i);
                        break;

                    case 11:

                        mPushtype = obj.getInt("pushtype");
                        Log.e("case 11:", mPushtype + "");
                        contentid = obj.getString("contentid");

                        i = new Intent(context, ProcessActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("pushtype", mPushtype + "");
                        i.putExtra("contentid", contentid);
                        context.startActivity(i);
                        break;

                    case 12:

                        mPushtype = obj.getInt("pushtype");
                        Log.e("case 12:", mPushtype + "");
                        roadid = obj.getString("roadid");
                        i = new Intent(context, ProcessActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("pushtype", mPushtype + "");
                        i.putExtra("roadid", roadid);
                        context.startActivity(i);
                        break;

                    case 13:

                        mPushtype = obj.getInt("pushtype");
                        Log.e("case 13:", mPushtype + "");
                        roadid = obj.getString("roadid");
                        String userid = obj.getString("userid");
                        String nickname = obj.getString("nickname");
                        String photo = obj.getString("photo");

                        i = new Intent(context, ProcessActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("pushtype", mPushtype + "");
                        i.putExtra("roadid", roadid);
                        i.putExtra("userid", userid);
                        i.putExtra("nickname", nickname);
                        i.putExtra("photo", photo);
                        context.startActivity(i);
                        break;

                    // Unknown pushtypes open nothing.
                    default:
                        break;


                }


            } catch (JSONException e) {

                // Malformed JSON or a missing key ends up here: the trace and message are logged
                // and no activity starts.
                e.printStackTrace();
                Log.e("JPush json exception", e.getMessage());
            }


        } else {
            // Any other action delivered to this receiver is logged and ignored.
            Log.e(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
