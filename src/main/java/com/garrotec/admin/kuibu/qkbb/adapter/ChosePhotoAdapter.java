/*
 * Binds a list of photo paths to a grid of square cells and keeps one list of picked ImageItem
 * objects. The long-press handler, the dimming in onBindViewHolder and getChosen all share that
 * list. A tap starts ReleasePhoto with the tapped path, then finishes the activity set by
 * setActivity, if one was set. A long press adds or removes the path's ImageItem, rebinds that
 * cell and, when that activity is a ChosePhoto, reports the new count through onChosen. The
 * activity field starts null, so setActivity must be called first for the screen to close or get
 * counts.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.ImageItem;
import com.garrotec.admin.kuibu.qkbb.activity.ChosePhoto;
import com.garrotec.admin.kuibu.qkbb.activity.ReleasePhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片: the saved photos as square cells, three to a row. Tapping one opens ReleasePhoto with
 * its path and closes the activity given to setActivity. A long press picks a photo for a post of
 * several (dimmed while picked); ChosePhoto hands the picks on.
 */
public class ChosePhotoAdapter extends RecyclerView.Adapter<ChosePhotoAdapter.PhotoHold> {
    private Context context;
    private List<String> list;
    private Activity activity;
    /**
     * The long-press handler adds a path only when findChosen finds none, so the handler never
     * puts the same path in twice.
     */
    private ArrayList<ImageItem> chosen = new ArrayList<ImageItem>();

    public ChosePhotoAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<ImageItem> getChosen() {
        return chosen;
    }

    /**
     * Linear search by path string equality. It returns null when the path is not picked, and both
     * the dimming and the toggle read null as not chosen.
     */
    private ImageItem findChosen(String path) {
        for (ImageItem item : chosen) {
            if (item.getPath().equals(path)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public PhotoHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chose_photo, parent, false);
        // Before the RecyclerView is laid out its width is 0, so the layout's own height is kept.
        // Otherwise each cell is a third of the width tall: for example, 1080 px wide gives 360 px
        // cells.
        if (parent.getWidth() > 0) {
            view.getLayoutParams().height = parent.getWidth() / 3;
        }
        return new PhotoHold(view);
    }

    @Override
    public void onBindViewHolder(final PhotoHold holder, int position) {
        Glide.with(context).load(list.get(position)).centerCrop().into(holder.imageView);
        // Picked photos are drawn at half opacity. The alpha is set on every bind, both ways,
        // because a recycled holder keeps its previous value.
        holder.imageView.setAlpha(findChosen(list.get(position)) == null ? 1f : 0.5f);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReleasePhoto.class);
                // The position is read at click time rather than captured at bind, so the path
                // still matches the cell after items move.
                intent.putExtra("imagePath", list.get(holder.getAdapterPosition()));
                context.startActivity(intent);
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String path = list.get(holder.getAdapterPosition());
                ImageItem item = findChosen(path);
                if (item == null) {
                    item = new ImageItem();
                    item.setType("image");
                    item.setPath(path);
                    chosen.add(item);
                } else {
                    chosen.remove(item);
                }
                // Rebinds only this cell, so its alpha follows the new pick state.
                notifyItemChanged(holder.getAdapterPosition());
                if (activity instanceof ChosePhoto) {
                    ((ChosePhoto) activity).onChosen(chosen.size());
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // and open ReleasePhoto.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, as after setList(null), counts as empty.
        return list == null ? 0 : list.size();
    }

    public class PhotoHold extends RecyclerView.ViewHolder {
        ImageView imageView;

        PhotoHold(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.chose_photo_item_image);
        }
    }
}
