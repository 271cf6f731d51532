/*
 * Feeds a RecyclerView grid of NearContent items, each cell showing words, a voice icon, a photo
 * thumbnail, or a video thumbnail with a play overlay. Four checks run in order on each bind and
 * later ones override earlier ones, so a video wins over a photo, a photo over voice, and voice
 * over words. An item with none of these sets no visibility and keeps what the recycled cell
 * showed. Binding the last position asks the load-next listener for more data, and item taps
 * report the cell's current layout position.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyGraffRecycleViewHold extends RecyclerView.Adapter {
    //图片videoview,文字
    private ArrayList<NearContent> nearContentList;

    /**
     * Called whenever the last item is bound, including rebinds of that cell, so it can fire more
     * than once per page.
     */
    private OnLoadNextListener mOnLoadNextListener;
    private OnItemClickListener mOnItemClickListener;

    public void setmOnLoadNextListener(OnLoadNextListener mOnLoadNextListener) {
        this.mOnLoadNextListener = mOnLoadNextListener;
    }

    /**
     * Kept by reference, so the caller appends the next page to this list and then notifies the
     * adapter.
     */
    public MyGraffRecycleViewHold(ArrayList<NearContent> nearContentList) {
        this.nearContentList = nearContentList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the cell the grid's layout params.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gv_tuya_item, parent, false);
        return new GraffViewHold(mView);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        GraffViewHold graffViewHold = (GraffViewHold) holder;
        // Only the last position triggers the call. With 20 items, binding position 19 fires
        // onLoadNext.
        if (mOnLoadNextListener != null) {
            if (position == nearContentList.size() - 1) {
                //load next page
                mOnLoadNextListener.onLoadNext();
            }
        }
        // The listener is attached only if one was set before binding. The position is read at
        // click time, so a cell that has moved reports where it is now.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
        // Words-only case: no photo, video or voice, but non-empty words.
        if (TextUtils.isEmpty(nearContentList.get(position).getPhoto())
                && TextUtils.isEmpty(nearContentList.get(position).getVideo())
                && TextUtils.isEmpty(nearContentList.get(position).getVoice())
                && !TextUtils.isEmpty(nearContentList.get(position).getWords())) {
            graffViewHold.iv_video.setVisibility(View.INVISIBLE);
            graffViewHold.iv_voice.setVisibility(View.INVISIBLE);
            graffViewHold.tv_text.setVisibility(View.VISIBLE);
            graffViewHold.iv_photo.setVisibility(View.INVISIBLE);
            graffViewHold.tv_text.setText(nearContentList.get(position).getWords());
        }
        // Voice without a photo or video shows the voice icon and ignores any words.
        if (TextUtils.isEmpty(nearContentList.get(position).getPhoto())
                && TextUtils.isEmpty(nearContentList.get(position).getVideo())
                && !TextUtils.isEmpty(nearContentList.get(position).getVoice())) {
            graffViewHold.iv_video.setVisibility(View.INVISIBLE);
            graffViewHold.iv_voice.setVisibility(View.VISIBLE);
            graffViewHold.tv_text.setVisibility(View.INVISIBLE);
            graffViewHold.iv_photo.setVisibility(View.INVISIBLE);
        }


        if (!TextUtils.isEmpty(nearContentList.get(position).getPhoto())) {
            // Photos load through OSShelp.getThumImage, not the full-size image URL.
            String imageUrl = OSShelp.getThumImage(nearContentList.get(position).getPhoto());
            x.image().bind(graffViewHold.iv_photo, imageUrl);
            graffViewHold.iv_video.setVisibility(View.INVISIBLE);
            graffViewHold.iv_voice.setVisibility(View.INVISIBLE);
            graffViewHold.tv_text.setVisibility(View.INVISIBLE);
            graffViewHold.iv_photo.setVisibility(View.VISIBLE);
        }


        // For a video, the photo view shows the thumbnail at 500 by 500 with the video overlay on
        // top. This check comes last, so it overrides the photo branch when both are set.
        if (!TextUtils.isEmpty(nearContentList.get(position).getVideo())) {
            ImageOptions imageOptions = new ImageOptions.Builder().setSize(500, 500).build();
            String imageUrl = OSShelp.getImageUrlByImageName(nearContentList.get(position).getThumbnail());
            x.image().bind(graffViewHold.iv_photo, imageUrl, imageOptions);
            graffViewHold.iv_video.setVisibility(View.VISIBLE);
            graffViewHold.iv_voice.setVisibility(View.INVISIBLE);
            graffViewHold.tv_text.setVisibility(View.INVISIBLE);
            graffViewHold.iv_photo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return nearContentList.size();
    }

    private class GraffViewHold extends RecyclerView.ViewHolder {

        TextView tv_text;
        ImageView iv_photo, iv_video, iv_voice;

        public GraffViewHold(View itemView) {
            super(itemView);
            tv_text = (TextView) itemView.findViewById(R.id.tv_tuya_text);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_tuya_photo);
            iv_video = (ImageView) itemView.findViewById(R.id.iv_video);
            iv_voice = (ImageView) itemView.findViewById(R.id.iv_voice);
        }
    }


    /**
     * Receives the tapped cell's view and its layout position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLoadNextListener {
        void onLoadNext();
    }
}
