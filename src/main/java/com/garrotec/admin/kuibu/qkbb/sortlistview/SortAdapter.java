/*
 * Binds a list of SortModel rows to a layout with a letter header, a round avatar and a name, and
 * gives a ListView section lookups by sort letter. A row shows its header only when it is the
 * first row whose sort letter matches its own, found by
 * getPositionForSection(getSectionForPosition(position)). Groups therefore look right only when
 * the list is already ordered by letter. updateListView replaces the whole list and refreshes.
 */
package com.garrotec.admin.kuibu.qkbb.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 按拼音首字母分组的好友列表：每组第一行上方显示该字母，行内是头像和昵称。
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    private List<SortModel> list;
    private Context mContext;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 当ListView数据发生变化时，调用此方法来更新ListView
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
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

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows keep their child views in a ViewHolder tag, so recycled rows skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.sort_adapter_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.sort_adapter_catalog);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.sort_adapter_image);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.sort_adapter_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Example for the header test below: rows A, B, B, C; position 2 has section 'B', whose
        // first row is 1, so its header is hidden.
        SortModel model = list.get(position);
        //每组第一行显示字母
        if (position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(model.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        String name = model.getNickname();
        // The literal text "null" counts as a missing nickname, as does an empty one;
        // origin_nickname is shown instead.
        if (name == null || name.equals("null") || name.equals("")) {
            name = model.getOrigin_nickname();
        }
        viewHolder.tvTitle.setText(name);
        // The avatar is requested at 100x100, cropped and made circular by the xUtils image
        // loader; a new options object is built on every bind.
        ImageOptions imageOptions = new ImageOptions.Builder().setSize(100, 100).setCircular(true).setCrop(true).build();
        x.image().bind(viewHolder.imageView, OSShelp.getHeadImage(model.getPhoto()), imageOptions);
        return view;
    }

    final static class ViewHolder {
        TextView tvLetter;
        ImageView imageView;
        TextView tvTitle;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的char值
     */
    @Override
    public int getSectionForPosition(int position) {
        // The section code is the first char's numeric value, e.g. 'B' gives 66; a null or empty
        // sortLetters throws here.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的char值获取其第一次出现该首字母的位置，没有时返回-1
     */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan from the top, so the first matching row wins, and each getView call pays for
        // one scan. Returns -1 when no row starts with that letter.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
