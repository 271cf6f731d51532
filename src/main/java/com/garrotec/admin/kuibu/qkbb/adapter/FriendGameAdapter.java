/*
 * Reuses FriendJoinGameAdapter's rows and overrides only its bindAvatar hook. Every row therefore
 * shows the same avatar, the one named by photoName, as a round image next to the game.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * A friend's road games: the rows of FriendJoinGameAdapter with the friend's avatar beside each.
 */
public class FriendGameAdapter extends FriendJoinGameAdapter {
    private String photoName;

    public FriendGameAdapter(List<Game> list, Context context, String photoName) {
        super(list, context);
        this.photoName = photoName;
    }

    /**
     * Runs once for each bound row and reloads the same photo each time.
     */
    @Override
    protected void bindAvatar(ImageView avatar) {
        avatar.setVisibility(View.VISIBLE);
        ImageOptions options = new ImageOptions.Builder().setCircular(true).build();
        x.image().bind(avatar, OSShelp.getHeadImage(photoName), options);
    }
}
