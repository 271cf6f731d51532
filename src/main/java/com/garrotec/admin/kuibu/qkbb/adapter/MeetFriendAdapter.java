/*
 * Lists friend invitations, one row per InVite, showing the inviter's nickname, reason and avatar,
 * plus either an accept button or a status label chosen by the add status. Tapping accept marks
 * the row "40" and redraws it at once, then POSTs the stored user token, friend id and invitation
 * id to the invitation endpoint. A successful reply tells other screens to reload through an
 * EventBus RefreshMessage and a "com.kuibu.refreshData" broadcast, then shows a toast. A failed
 * reply puts the old status back and redraws the row.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.InVite;
import com.garrotec.admin.kuibu.qkbb.JavaBean.RefreshMessage;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 邀请我的adapter
 */

public class MeetFriendAdapter extends BaseAdapter {
    /**
     * Held by reference, so status changes made in the click handler land in the caller's list
     * too.
     */
    List<InVite> list;
     Context context;
    private String user_token;

    public MeetFriendAdapter(List<InVite> list, Context context) {
        this.list = list;
        this.context = context;
    }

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
        return position;
    }

    /**
     * Shared across calls: each getView overwrites it with the holder of the row it is binding.
     */
    ViewHold viewHold;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means a new row is inflated and its child views are looked up once;
        // recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.meet_friend_item, null);
            viewHold = new ViewHold();
            viewHold.imageView = (ImageView) convertView.findViewById(R.id.meet_friend_item_image);
            viewHold.nameview = (TextView) convertView.findViewById(R.id.meet_friend_item_name);
            viewHold.newsview = (TextView) convertView.findViewById(R.id.meet_friend_item_news);
            viewHold.acceptview = (TextView) convertView.findViewById(R.id.meet_friend_item_accept);
            viewHold.yitianjia= (TextView) convertView.findViewById(R.id.meet_friend_item_yijieshou);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        viewHold.newsview.setText(list.get(position).getReason());
        viewHold.nameview.setText(list.get(position).getNickname());
        // "20" shows the accept button, "30" shows the label "待添加" and "40" shows "已添加". Any other
        // value changes no visibility, so the row keeps whatever a recycled view last showed. A
        // null status throws here.
        if(list.get(position).getAddstatus().equals("20")){
            viewHold.yitianjia.setVisibility(View.GONE);
            viewHold.acceptview.setVisibility(View.VISIBLE);
        }else if(list.get(position).getAddstatus().equals("30")){
            viewHold.acceptview.setVisibility(View.GONE);
            viewHold.yitianjia.setVisibility(View.VISIBLE);
            viewHold.yitianjia.setText("待添加");
        }else if(list.get(position).getAddstatus().equals("40")){
            viewHold.acceptview.setVisibility(View.GONE);
            viewHold.yitianjia.setVisibility(View.VISIBLE);
            viewHold.yitianjia.setText("已添加");
        }

        viewHold.acceptview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item and its status are captured before the change so onError can restore
                // exactly this item's previous value.
                final InVite item = list.get(position);
                final String oldStatus = item.getAddstatus();
                // Optimistic update: the row switches to the "已添加" label before the server
                // answers, which also hides the accept button and prevents a second tap.
                list.get(position).setAddstatus("40");
                notifyDataSetChanged();
                // The token is re-read from storage on each tap rather than cached in the adapter.
                user_token = SDCardHelper.loadFileFromSdCard("user_token", context);
                String uri = " https://api.example/v1/users/invitation?user_token=" + user_token + "&friendid=" + list.get(position).getFriendid() + "&invitationid=" + list.get(position).getInvitationid();
                try {
                    url = new URL(uri);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // The request is built from the string form of the shared url field parsed just
                // above.
                RequestParams params = new RequestParams(url.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("fshsaj", result);
                        Message ms=new Message();
                        // Two channels are notified, EventBus subscribers and broadcast receivers
                        // for the action below, so listeners of either kind reload.
                        EventBus.getDefault().post(new RefreshMessage());
                        Intent intent=new Intent();
                        intent.setAction("com.kuibu.refreshData");
                        context.sendBroadcast(intent);
                        Toast.makeText(context,"添加成功",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Rolls back to the status captured before the tap, so a 20 row shows its
                        // accept button again.
                        item.setAddstatus(oldStatus);
                        notifyDataSetChanged();
                        Toast.makeText(context,"添加失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });


            }
        });

        ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper=new ImageDownloadSDCardCacheHelper();
        InVite data= list.get(position);
        // The stored photo name is turned into a loadable URL by OSShelp.getBitmap; the image is
        // then cropped to a 150 by 150 circle.
        String photoUrl=new OSShelp(context).getBitmap(data.getPhoto());
        ImageOptions options=new ImageOptions.Builder()
                .setSize(150,150)
                .setRadius(90)
                .setCircular(true)
                .setCrop(true)
                .build();
        x.image().bind(viewHold.imageView,photoUrl,options);
        return convertView;
    }
    private URL url;
    /**
     * Keeps a row's child views so findViewById runs only when the row is inflated.
     */
    class ViewHold {
        ImageView imageView;
        TextView nameview;
        TextView newsview;
        TextView acceptview;
        TextView yitianjia;
    }
    private Handler handler;
}
