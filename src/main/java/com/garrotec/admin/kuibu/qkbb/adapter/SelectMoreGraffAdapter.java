/*
 * Shows a reorderable grid of picked images or videos, each with a delete button, backed by the
 * caller's ArrayList of ImageItem, which this adapter changes in place. Drag support comes through
 * the ItemTouchHelperAdapter callbacks: onItemMove swaps entries and onItemDismiss removes one.
 * The holder's onItemSelected and onItemClear tint the dragged row and reset it. Deleting from a
 * list of two also opens ReleasePhoto with the item that remains.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.ImageItem;
import com.garrotec.admin.kuibu.qkbb.activity.ReleasePhoto;
import com.garrotec.admin.kuibu.qkbb.helper.ItemTouchHelperAdapter;
import com.garrotec.admin.kuibu.qkbb.helper.ItemTouchHelperViewHolder;
import com.garrotec.admin.kuibu.qkbb.helper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;

import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;

public class SelectMoreGraffAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {
    /**
     * The caller's own list object; every removal and swap here changes it directly.
     */
    private ArrayList<ImageItem> itemList;

    public ArrayList<ImageItem> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<ImageItem> itemList) {
        this.itemList = itemList;
    }


    private OnStartDragListener mDragStartListener;
    public SelectMoreGraffAdapter(ArrayList<ImageItem> itemList, OnStartDragListener dragListener) {
        this.itemList = itemList;
        mDragStartListener = dragListener;

    }
    //创建新View，被LayoutManager所调用
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.select_more_graff_item,null);
        return new ViewHold(view);
    }
    //将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHold viewHold = (ViewHold) holder;
        ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true).setSize(200, 200).build();
        // Video and image items are loaded the same way: Glide reads the item's path into the
        // holder's image view.
        if(itemList.get(position).getType().equals("video")){
            Glide.with(holder.itemView.getContext()).load(itemList.get(position).getPath()).into(viewHold.imageView);
        }
        else{
            Glide.with(holder.itemView.getContext()).load(itemList.get(position).getPath()).into(viewHold.imageView);
        }
        viewHold.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With exactly two items, deleting one also starts ReleasePhoto with the path of
                // the item that stays. The removal below still runs afterwards.
                if(itemList.size()==2){
                    Intent intent=new Intent(viewHold.itemView.getContext(),ReleasePhoto.class);
                    // 1 minus the adapter position picks the other index, so deleting index 0
                    // passes item 1's path and deleting index 1 passes item 0's.
                    intent.putExtra("imagePath",itemList.get(1-viewHold.getAdapterPosition()).getPath());
                    viewHold.itemView.getContext().startActivity(intent);
                }
                // The position is read at click time rather than taken from the bind, so the right
                // item is removed after earlier moves or removals have shifted it.
                itemList.remove(viewHold.getAdapterPosition());
                notifyItemRemoved(viewHold.getAdapterPosition());
            }
        });
    }
    //获取数据的数量
    @Override
    public int getItemCount() {
        return itemList.size();
    }
    //滑动事件
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Only the two entries are exchanged, so this matches a move only for neighbouring
        // positions; moving 0 straight to 2 would put item 2 at 0 and leave item 1 where it was.
        Collections.swap(itemList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        // Logs every path in its new order after each move.
        for(int i=0;i<itemList.size();i++){
            LogUtil.e(itemList.get(i).path);

        }

        // Returning true reports the move as accepted.
        return true;
    }
    @Override
    public void onItemDismiss(int position) {
        // The list is changed before the removal is notified, so the adapter count already matches
        // when the animation runs.
        itemList.remove(position);
        notifyItemRemoved(position);
    }

    //自定义的ViewHolder，持有每个Item的的所有界面元素
    class ViewHold extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        ImageButton imageButton;
        ImageView imageView;

        public ViewHold(View itemView) {
            super(itemView);
            imageButton = (ImageButton) itemView.findViewById(R.id.select_more_graff_item_imagebutton);
            imageView = (ImageView) itemView.findViewById(R.id.select_more_graff_item_imageview);
        }

        @Override
        public void onItemSelected() {
            // Light grey marks the row while it is being dragged.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // A fully transparent colour clears the drag highlight.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
