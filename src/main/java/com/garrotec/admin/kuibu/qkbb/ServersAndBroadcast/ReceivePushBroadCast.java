/*
 * Handles JPush custom messages: reads a JSON payload from the "extras" intent extra and plain
 * text from "content", then picks a dialog by the payload's numeric "pushtype". Types 1, 2, 3, 5
 * and 6 each build an AuthorizeCustomDialog that shows the content as a system alert window. Its
 * confirm button clears all JPush notifications and opens ProcessActivity with pushtype plus the
 * IDs that type carries. Any other type shows nothing. Errors raised while parsing or building a
 * dialog are caught and logged in one outer catch.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.garrotec.admin.kuibu.qkbb.activity.ProcessActivity;
import com.garrotec.admin.kuibu.qkbb.view.AuthorizeCustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

//这是推送接受广播类，负责接受极光SDK发出的自定义消息
public class ReceivePushBroadCast extends BroadcastReceiver {

    private final String TAG = "ReceivePushBroadCast";

    /**
     * Runs on the main thread once per broadcast. context, obj and pushtype are final because the
     * button listeners capture them, and those listeners run later, after onReceive has already
     * returned.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Holds the JSON text. If the extra is absent this is null, and the logging or parsing
        // below throws into the outer catch, so no dialog appears.
        final String extras = intent.getStringExtra("extras");
        // Shown unchanged as the dialog message in every branch.
        final String content=intent.getStringExtra("content");

        try {
            Log.e(TAG, extras);
            final JSONObject obj = new JSONObject(extras);
            // getString throws JSONException when the key is absent. A numeric JSON value comes
            // back in string form, so both "3" and 3 reach parseInt as "3".
            final String pushtype = obj.getString("pushtype");
            Log.e(TAG, "broadcast  pushtype:" +  pushtype);
            //推送消息分为6种情况，MSG_JPUSH_INVATATION_CONFIRM, //被邀请用户待确认 1
            //MSG_JPUSH_INVATATION_ACCEPT,  //接受入住邀请 2 MSG_JPUSH_PASS_CHECK,  //使用申诉通过 3
            //MSG_JPUSH_AT,  //有人@你 4
            //MSG_JPUSH_REPLY,  //有人回复你 5
            //MSG_JPUSH_COMMENT,  //有人评论了你 6
            switch (Integer.parseInt(pushtype)) {
                // parseInt turns the string into the case label. For example, "5" selects the
                // reply branch. Non-numeric text throws NumberFormatException, which the outer
                // catch handles.
                case 1:
                    // *******************  收到邀请 开始
                    AuthorizeCustomDialog.Builder builder1 = new AuthorizeCustomDialog.Builder(context.getApplicationContext());
                    // The builder gets the application context because a receiver's context is not
                    // an activity. That is why every branch changes the window type before
                    // showing.
                    builder1.setMessage(content);
                    // The confirm flow is shared by all branches. It clears notifications, reads
                    // this type's IDs, starts ProcessActivity and then dismisses, in that order.
                    builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing happens before parsing, so notifications are gone even if
                            // the IDs below turn out to be missing.
                            JPushInterface.clearAllNotifications(context.getApplicationContext());
                            try {
                                // If invitationid, friendid or reason is missing, the
                                // JSONException is caught locally. No activity starts, but the
                                // dialog is still dismissed.
                                String invitationid = obj.getString("invitationid");
                                String friendid = obj.getString("friendid");
                                String reason = obj.getString("reason");
                                Intent intent = new Intent(context, ProcessActivity.class);
                                // NEW_TASK is required because startActivity is called from a
                                // non-activity context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // pushtype is forwarded as the original string, not as the parsed
                                // int.
                                intent.putExtra("pushtype", pushtype);
                                intent.putExtra("invitationid", invitationid);
                                intent.putExtra("friendid", friendid);
                                intent.putExtra("reason", reason);
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This sits outside the try, so the dialog closes whether or not the
                            // launch succeeded.
                            dialog.dismiss();
                        }
                    });

                    // In this branch, cancel only dismisses. Unlike the other branches, it leaves
                    // the JPush notifications in place.
                    builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    // The type must be set on the created dialog's window after create() and
                    // before show(), because show() adds the window with whatever type it has at
                    // that moment.
                    AuthorizeCustomDialog alert1 = builder1.create();
                    //setType，SYSTEM_ALERT为系统警示框，必须有这个类型才能弹出
                    alert1.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    alert1.show();
                    // *******************  收到邀请 结束
                    break;

                    // Same dialog flow as type 1. Confirm forwards only invitationid, and cancel
                    // also clears all notifications.
                    case 2:
                    // *******************  接受邀请 开始
                    AuthorizeCustomDialog.Builder builder2 = new AuthorizeCustomDialog.Builder(context.getApplicationContext());
                    builder2.setMessage(content);
                    builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JPushInterface.clearAllNotifications(context.getApplicationContext());
                            try {
                                // A missing invitationid skips the launch but still dismisses the
                                // dialog.
                                String invitationid = obj.getString("invitationid");
                                Intent intent = new Intent(context, ProcessActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("pushtype", pushtype);
                                intent.putExtra("invitationid", invitationid);
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });

                    builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel clears notifications too, so declining also removes the
                            // pending notification.
                            JPushInterface.clearAllNotifications(context.getApplicationContext());
                            dialog.dismiss();
                        }
                    });
                    AuthorizeCustomDialog alert2 = builder2.create();
                    //setType，SYSTEM_ALERT为系统警示框，必须有这个类型才能弹出
                    alert2.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    alert2.show();
                    // *******************  接受邀请 结束
                    break;

                    // On confirm, forwards roadid, groupid and instid along with pushtype. If any
                    // field is missing, nothing opens.
                    case 3:
                    // *******************  申诉通过 开始
                    AuthorizeCustomDialog.Builder builder3 = new AuthorizeCustomDialog.Builder(context.getApplicationContext());
                    builder3.setMessage(content);
                    builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JPushInterface.clearAllNotifications(context.getApplicationContext());
                            try {
                                // All three IDs must be present. The first missing one throws, and
                                // the intent is never built.
                                String roadid = obj.getString("roadid");
                                String groupid = obj.getString("groupid");
                                String instid = obj.getString("instid");
                                Intent intent = new Intent(context, ProcessActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("roadid", roadid);
                                intent.putExtra("groupid", groupid);
                                intent.putExtra("instid", instid);
                                intent.putExtra("pushtype",pushtype);
                                context.startActivity(intent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
                    builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            JPushInterface.clearAllNotifications(context.getApplicationContext());
                            dialog.dismiss();
                        }
                    });

                    AuthorizeCustomDialog alert3 = builder3.create();
                    //setType，SYSTEM_ALERT为系统警示框，必须有这个类型才能弹出
                    alert3.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    alert3.show();
                    // *******************  申诉通过 结束
                    break;

                    // Like type 3, but also reads postid on confirm.
                    case 5:
                    // *******************  回复你 开始
                    AuthorizeCustomDialog.Builder builder5 = new AuthorizeCustomDialog.Builder(context.getApplicationContext());
                    builder5.setMessage(content);
                    builder5.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JPushInterface.clearAllNotifications(context.getApplicationContext());
                            try {
                                String roadid = obj.getString("roadid");
                                String groupid = obj.getString("groupid");
                                String instid = obj.getString("instid");
                                String postid = obj.getString("postid");
                                Intent intent = new Intent(context, ProcessActivity.class);
                                // Adding MULTIPLE_TASK to NEW_TASK makes every launch start a
                                // fresh task instead of bringing an existing one forward. Repeated
                                // replies can therefore stack several ProcessActivity tasks.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                intent.putExtra("roadid", roadid);
                                intent.putExtra("groupid", groupid);
                                intent.putExtra("instid", instid);
                                intent.putExtra("pushtype",pushtype);
                                intent.putExtra("postid",postid);

                                context.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
                    builder5.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            JPushInterface.clearAllNotifications(context.getApplicationContext());
                            dialog.dismiss();
                        }
                    });
                    AuthorizeCustomDialog alert5 = builder5.create();
                    //setType，SYSTEM_ALERT为系统警示框，必须有这个类型才能弹出
                    alert5.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    alert5.show();
                    // *******************  回复你 结束
                    break;

                // Reads the same fields as type 5 plus replyid, and launches with the same task
                // flags.
                case 6:
                    // *******************  评论了你 开始
                    AuthorizeCustomDialog.Builder builder6 = new AuthorizeCustomDialog.Builder(context.getApplicationContext());
                    builder6.setMessage(content);
                    builder6.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JPushInterface.clearAllNotifications(context.getApplicationContext());
                            try {
                                String roadid = obj.getString("roadid");
                                String groupid = obj.getString("groupid");
                                String instid = obj.getString("instid");
                                String postid = obj.getString("postid");
                                // A missing replyid alone is enough to skip the launch, even when
                                // the other four IDs are present.
                                String replyid = obj.getString("replyid");
                                Intent intent = new Intent(context, ProcessActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                intent.putExtra("roadid", roadid);
                                intent.putExtra("groupid", groupid);
                                intent.putExtra("instid", instid);
                                intent.putExtra("pushtype",pushtype);
                                intent.putExtra("postid",postid);
                                intent.putExtra("replyid", replyid);

                                context.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
                    builder6.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            JPushInterface.clearAllNotifications(context.getApplicationContext());
                            dialog.dismiss();
                        }
                    });

                    AuthorizeCustomDialog alert6 = builder6.create();
                    //setType，SYSTEM_ALERT为系统警示框，必须有这个类型才能弹出
                    alert6.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    alert6.show();
                    // *******************  评论了你 结束
                    break;
                // pushtype 4 (the mention type) and any other number land here and show no dialog.
                default:
                    break;
            }
        } catch (Exception e) {
            // This covers only work done inside onReceive. Exceptions inside the button listeners
            // occur later and are caught within those listeners.
            e.printStackTrace();
            Log.e("JPush json exception", e.getMessage());
        }
    }
}
