/*
 * Binds a list of NearContent objects to thumbnail cells in a RecyclerView and tracks one
 * highlighted position, postion. setPostion rebinds every cell to move the frame. Each cell's
 * click is passed on, with the cell's current adapter position, to the listener set by
 * setOnItemClickListener. Each cell shows a photo, a video thumbnail or a text label, chosen per
 * item in onBindViewHolder.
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

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 小相册的缩略图条: one thumbnail per content (its photo, else its video thumbnail, else a
 * "语音" or "文字" tile), with a frame around the one at the position given to setPostion.
 */
public class LittleAlbumRecAdapter extends RecyclerView.Adapter<LittleAlbumRecAdapter.ThumbHold> {
    private List<NearContent> nearContentList;
    /**
     * -1 never equals a bound position, so no cell is framed until setPostion is called.
     */
    private int postion = -1;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    public LittleAlbumRecAdapter(List<NearContent> nearContentList) {
        this.nearContentList = nearContentList;
    }

    public void setPostion(int postion) {
        this.postion = postion;
        // All cells are rebound because both the old and the new framed cell must change, and the
        // old position is not kept.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ThumbHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_little_album_thumb, parent, false);
        return new ThumbHold(view);
    }

    @Override
    public void onBindViewHolder(final ThumbHold holder, int position) {
        NearContent nearContent = nearContentList.get(position);
        // The background is set on every bind, both ways, so a recycled cell does not keep another
        // cell's frame.
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(
                position == postion ? R.color.litle_blue : R.color.transparent));
        String imageName = null;
        // A photo wins over a video thumbnail. For example, content with an empty photo and a
        // thumbnail shows the thumbnail, and content with neither falls to the label tile.
        if (!TextUtils.isEmpty(nearContent.getPhoto())) {
            imageName = nearContent.getPhoto();
        } else if (!TextUtils.isEmpty(nearContent.getThumbnail())) {
            imageName = nearContent.getThumbnail();
        }
        if (imageName != null) {
            holder.labelView.setVisibility(View.GONE);
            // Loaded at 200 by 200 and cropped to fill the cell.
            ImageOptions imageOptions = new ImageOptions.Builder().setSize(200, 200).setCrop(true).build();
            x.image().bind(holder.imageView, OSShelp.getHeadImage(imageName), imageOptions);
        } else {
            // Clears the image so a recycled cell does not keep another item's picture behind the
            // label.
            holder.imageView.setImageDrawable(null);
            holder.labelView.setVisibility(View.VISIBLE);
            // Content with a voice is labelled 语音; anything else without an image is labelled 文字.
            holder.labelView.setText(!TextUtils.isEmpty(nearContent.getVoice()) ? "语音" : "文字");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when tapped, not captured at bind, so it stays right
                    // after items move. Nothing happens while no listener is set.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return nearContentList == null ? 0 : nearContentList.size();
    }

    public class ThumbHold extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView labelView;

        public ThumbHold(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.little_album_thumb_image);
            labelView = (TextView) itemView.findViewById(R.id.little_album_thumb_label);
        }
    }
}
