/*
 * Fills a ListView with Game rows using the view-holder pattern. getView inflates a row only when
 * no recycled view is given, caches its views in the row's tag, then fills picture, name, progress
 * and status from the Game at that position. The avatar slot goes to the bindAvatar hook, which
 * hides it here and which FriendGameAdapter overrides to show it. statusText is also called by
 * JoinListAdapter, so both lists word activestatus alike.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 参与的线路: one row per road game, with its picture, name, steps walked out of the road's
 * steps, and whether it is running (activestatus 20 or 22) or done (30).
 */
public class FriendJoinGameAdapter extends BaseAdapter {
    protected List<Game> list;
    protected Context context;

    public FriendJoinGameAdapter(List<Game> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Needs a non-null list from the constructor, since there is no null check and no setter
        // to replace it.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_game, parent, false);
            viewHold = new ViewHold();
            viewHold.picture = (ImageView) convertView.findViewById(R.id.friend_game_picture);
            viewHold.name = (TextView) convertView.findViewById(R.id.friend_game_name);
            viewHold.progress = (TextView) convertView.findViewById(R.id.friend_game_progress);
            viewHold.status = (TextView) convertView.findViewById(R.id.friend_game_status);
            viewHold.avatar = (ImageView) convertView.findViewById(R.id.friend_game_avatar);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        Game game = list.get(position);
        // The game picture is cropped to the view with corners of radius 10.
        ImageOptions options = new ImageOptions.Builder().setCrop(true).setRadius(10).build();
        x.image().bind(viewHold.picture, OSShelp.getHeadImage(game.getPictureurl()), options);
        viewHold.name.setText(game.getRoadname());
        // Progress reads walked steps over road length. For example, 3200 and 10000 give
        // 3200/10000步.
        viewHold.progress.setText(game.getSteps() + "/" + game.getRoadsteplength() + "步");
        viewHold.status.setText(statusText(game.getActivestatus()));
        bindAvatar(viewHold.avatar);
        return convertView;
    }

    /**
     * Hook called once per bound row. Because rows are recycled, an override must set the avatar's
     * state on every call, not only the first time.
     */
    protected void bindAvatar(ImageView avatar) {
        avatar.setVisibility(View.GONE);
    }

    /**
     * Any activestatus other than 20, 22 or 30 gives an empty string, which also clears the status
     * text on a recycled row.
     */
    static String statusText(int activestatus) {
        if (activestatus == 30) {
            return "已完成";
        } else if (activestatus == 20 || activestatus == 22) {
            return "进行中";
        }
        return "";
    }

    class ViewHold {
        ImageView picture;
        TextView name;
        TextView progress;
        TextView status;
        ImageView avatar;
    }
}
