/*
 * Binds a list of Game objects, set through setList, to list rows, and starts an HTTP GET for a
 * game's group board the first time it is bound. The length of the reply's bbs array is stored on
 * that same Game with setMessageCount, and notifyDataSetChanged redraws so the next getView shows
 * the badge. The identity set requested stops a second request for the same object. Status text
 * comes from FriendJoinGameAdapter.statusText, and startText formats the start date from a
 * millisecond string.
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
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.url.Url;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 正在进行的游戏: one row per game with its picture, name, players, progress and start time.
 * The first time a game is shown, the number of messages on its group board is fetched and kept
 * with setMessageCount, so the screen can hand it on; a badge shows it.
 */
public class JoinListAdapter extends BaseAdapter {
    private Context context;
    private List<Game> list;
    // games whose board has been asked for; new Game objects after a reload are asked again
    private Set<Game> requested = Collections.newSetFromMap(new IdentityHashMap<Game, Boolean>());

    public JoinListAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<Game> list) {
        this.list = list;
    }

    public List<Game> getList() {
        return list;
    }

    @Override
    public int getCount() {
        // Before setList is called, or after setList(null), the list shows as empty.
        return list == null ? 0 : list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_join_game, parent, false);
            viewHold = new ViewHold();
            viewHold.picture = (ImageView) convertView.findViewById(R.id.join_game_picture);
            viewHold.name = (TextView) convertView.findViewById(R.id.join_game_name);
            viewHold.people = (TextView) convertView.findViewById(R.id.join_game_people);
            viewHold.progress = (TextView) convertView.findViewById(R.id.join_game_progress);
            viewHold.starttime = (TextView) convertView.findViewById(R.id.join_game_starttime);
            viewHold.status = (TextView) convertView.findViewById(R.id.join_game_status);
            viewHold.messageCount = (TextView) convertView.findViewById(R.id.join_game_message_count);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        Game game = list.get(position);
        ImageOptions options = new ImageOptions.Builder().setCrop(true).setRadius(10).build();
        x.image().bind(viewHold.picture, OSShelp.getHeadImage(game.getPictureurl()), options);
        viewHold.name.setText(game.getRoadname());
        viewHold.people.setText(game.getNumber_of_participants() + "人参与");
        viewHold.progress.setText(game.getSteps() + "/" + game.getRoadsteplength() + "步");
        viewHold.starttime.setText(startText(game.getStarttime()));
        viewHold.status.setText(FriendJoinGameAdapter.statusText(game.getActivestatus()));
        // The badge is hidden on a count of zero, so a recycled row does not keep another game's
        // badge.
        if (game.getMessageCount() > 0) {
            viewHold.messageCount.setVisibility(View.VISIBLE);
            // Prefixing an empty string turns the int into text, because setText(int) would be
            // read as a string resource id.
            viewHold.messageCount.setText("" + game.getMessageCount());
        } else {
            viewHold.messageCount.setVisibility(View.GONE);
        }
        // add returns false for an object already in the set, so scrolling back to a row starts no
        // new request.
        if (requested.add(game)) {
            getMessageCount(game);
        }
        return convertView;
    }

    //starttime is a millisecond time written as text
    private static String startText(String starttime) {
        // A null or non-numeric starttime makes parseLong throw NumberFormatException, which
        // yields an empty text. For example, "86400000" is one day after the epoch and shows as
        // 1970-01-02 in a UTC zone.
        try {
            // A new SimpleDateFormat is made per call, and its pattern keeps only the day, in the
            // device's default time zone.
            return "开始于" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(starttime)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    //留言板上的留言数
    private void getMessageCount(final Game game) {
        // The token is read from a stored file and put into the query string together with the
        // game's roadid and groupid.
        String user_token = SDCardHelper.loadFileFromSdCard("user_token", context);
        RequestParams params = new RequestParams(Url.POSTBBS + user_token
                + "&roadid=" + game.getRoadid() + "&groupid=" + game.getGroupid());
        // The error, cancel and finish callbacks do nothing. A failed fetch therefore leaves the
        // count as it was, and the game stays in requested, so it is not asked for again while
        // this object stays in the list.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only meta.code 200 updates the count; any other code leaves it unchanged.
                    if (jsonObject.getJSONObject("meta").getInt("code") == 200) {
                        // The count is the number of entries in data.bbs. It is stored on the Game
                        // rather than in the adapter, so it follows the object wherever the list
                        // puts it.
                        game.setMessageCount(jsonObject.getJSONObject("data").getJSONArray("bbs").length());
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or missing keys are only logged, and the count is left
                    // unchanged.
                    e.printStackTrace();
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

    class ViewHold {
        ImageView picture;
        TextView name;
        TextView people;
        TextView progress;
        TextView starttime;
        TextView status;
        TextView messageCount;
    }
}
