/*
 * Shows a list of NearContent items as image tiles in a RecyclerView and reports taps together
 * with the tapped item. Every created row uses the adapter itself as its click listener. Binding
 * stores the item as the row's tag, so onClick can pass it to the listener from
 * setOnItemClickListener. Binding also appends a TemViewHold holding the position to
 * viewHolderList and stores the holder back into the item. setNearContentList swaps the data and
 * redraws every row.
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
import com.garrotec.admin.kuibu.qkbb.eventbus.TemViewHold;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AlbumRecyclerViewAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    //设置接口变量 自定义点击事件处理逻辑
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private List<NearContent> nearContentList;
    /**
     * Created on the first bind if still null; callers can read it or replace it through the
     * getter and setter.
     */
    public List<TemViewHold> viewHolderList;

    /**
     * Runs for every row tap; the tag is the NearContent set in onBindViewHolder. A listener must
     * be set before the first tap, because it is called without a null check.
     */
    @Override
    public void onClick(View v) {
        //重写OnClick方法 回调Adapter的实现函数
        mOnItemClickListener.onItemClick(v, (NearContent) v.getTag());
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, NearContent nearContent);
    }

    public List<TemViewHold> getViewHolderList() {
        return viewHolderList;
    }

    public void setViewHolderList(List<TemViewHold> viewHolderList) {
        this.viewHolderList = viewHolderList;
    }

    public AlbumRecyclerViewAdapter(List<NearContent> nearContentList) {
        this.nearContentList = nearContentList;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public List<NearContent> getNearContentList() {
        return nearContentList;
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, so every visible row binds again from the
     * new data.
     */
    public void setNearContentList(List<NearContent> nearContentList) {
        this.nearContentList = nearContentList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row view gets the adapter as its click listener once, at creation, and keeps it
        // when it is reused.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_recycler_adaoter, null);
        RecyclerHold recyclerHold = new RecyclerHold(view);
        view.setOnClickListener(this);
        return recyclerHold;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tag is refreshed on every bind, so a reused row always reports the item it currently
        // shows.
        holder.itemView.setTag(nearContentList.get(position));

        if(viewHolderList == null)
            viewHolderList = new ArrayList<>();
        // Every bind appends one new entry, so a position that binds again after scrolling is
        // recorded again.
        TemViewHold viewHold = new TemViewHold();
        viewHold.setPostion(position);
        viewHolderList.add(viewHold);
        // textView is hidden when the item's stored position equals the bound position and shown
        // otherwise. Both branches run, so a reused row is reset.
        if (nearContentList.get(position).getPostion() == position) {
            RecyclerHold recyclerHold = (RecyclerHold) holder;
            recyclerHold.textView.setVisibility(View.GONE);
        } else {
            ((RecyclerHold) holder).textView.setVisibility(View.VISIBLE);
        }

        // Chooses the tile in this order: photo, then thumbnail, both loaded through
        // OSShelp.getHeadImage at 200x200, cropped, with radius 15; then the voice icon; then the
        // text icon. If all four fields are empty, the image view is left unchanged.
        if (!TextUtils.isEmpty(nearContentList.get(position).getPhoto())) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setSize(200, 200)
                    .setCrop(true)
                    .setRadius(15)
                    .build();
            RecyclerHold recyclerHold = (RecyclerHold) holder;
            String url = OSShelp.getHeadImage(nearContentList.get(position).getPhoto());
            x.image().bind(recyclerHold.imageView, url, imageOptions);
        } else if (!TextUtils.isEmpty(nearContentList.get(position).getThumbnail())) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setSize(200, 200)
                    .setCrop(true)
                    .setRadius(15)
                    .build();
            RecyclerHold recyclerHold = (RecyclerHold) holder;
            String url = OSShelp.getHeadImage(nearContentList.get(position).getThumbnail());
            x.image().bind(recyclerHold.imageView, url, imageOptions);
        } else if (!TextUtils.isEmpty(nearContentList.get(position).getVoice())) {
            RecyclerHold recyclerHold = (RecyclerHold) holder;
            recyclerHold.imageView.setImageResource(R.mipmap.foot_bot_voice);
        } else if (!TextUtils.isEmpty(nearContentList.get(position).getWords())) {
            RecyclerHold recyclerHold = (RecyclerHold) holder;
            recyclerHold.imageView.setImageResource(R.mipmap.foot_bot_text);
        }
        // Links the item to the holder that now displays it.
        nearContentList.get(position).setTag(holder);
    }

    @Override
    public int getItemCount() {
        return nearContentList.size();
    }


    public class RecyclerHold extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        public RecyclerHold(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.album_recycler_adapter_image);
            textView = (TextView) itemView.findViewById(R.id.album_recycler_adapter_bg);

        }
    }
}
