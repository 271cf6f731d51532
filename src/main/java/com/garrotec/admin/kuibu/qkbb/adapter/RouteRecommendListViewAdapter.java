/*
 * Binds Game records to route rows showing a picture, an author, a participant count, a step
 * length, a title, a marker whose visibility follows getIspublic(), and a join-status icon.
 * setContext and setList must be called before the list is shown, because the row methods use both
 * fields directly. Rows are recycled through a ViewHold kept in the row's tag, and each bind
 * rewrites every view it fills. Pictures are loaded by xUtils from the URL that
 * OSShelp.get600Image builds out of the image name, so setImage needs no context.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.x;

public class RouteRecommendListViewAdapter extends BaseAdapter{

    /**
     * The adapter shows the list passed to setList as it is. The caller must notify the list view
     * after changing it.
     */
    private List<Game> list;
    private Context context;
    private ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<Game> getList() {
        return list;
    }

    public void setList(List<Game> list) {
        this.list = list;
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
     * Holds the holder of the row most recently bound. It is reassigned at the start of every
     * getView call.
     */
    ViewHold viewHold;
    private boolean isadd;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates the route layout only when there is no row to recycle, and looks up its views
        // once. Recycled rows take the cached holder back from the tag.
        if (convertView == null){
            viewHold =new ViewHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.routerecommend_lisetview_adapter,null);
            viewHold.imageView = (ImageView)convertView.findViewById(R.id.recommend_listview_image);
            viewHold.peopleNum = (TextView)convertView.findViewById(R.id.recommend_listview_peoplenum);
            viewHold.stepNum = (TextView)convertView.findViewById(R.id.recommend_listview_stepnum);
            viewHold.author = (TextView)convertView.findViewById(R.id.recommend_listview_author);
            viewHold.finishImage = (ImageView)convertView.findViewById(R.id.recommend_listview_finish_ico);
            viewHold.titleText = (TextView)convertView.findViewById(R.id.recommend_listview_title);
            viewHold.isPublic = (ImageView)convertView.findViewById(R.id.recommend_listview_adapter_private);
            convertView.setTag(viewHold);
        }else {
            viewHold = (ViewHold)convertView.getTag();
        }
        String  author= list.get(position).getNickname();
        Log.e("author",author+":"+"跬步官方".equals(author));
        // The author is written when it is non-empty and cleared otherwise, and "跬步官方" is shown as "跬步".
        if(!TextUtils.isEmpty(author)){
            if("跬步官方".equals(author)){
                author = "跬步";

            }
            viewHold.author.setText(author);
        }else {
            viewHold.author.setText("");
        }
        viewHold.peopleNum.setText(list.get(position).getNumber_of_participants()+"人次");
        // Zero clears the step text. From 10000 up, the length is divided by ten thousand and
        // given two decimals, so 25000 becomes "2.50万步". Smaller lengths are shown whole, for
        // example "800步".
        if (list.get(position).getRoadsteplength()!=0){
            if(list.get(position).getRoadsteplength()>=10000){
                viewHold.stepNum.setText(new DecimalFormat("#.00").format(list.get(position).getRoadsteplength()/10000f)+"万步");
            }else {
                viewHold.stepNum.setText(list.get(position).getRoadsteplength()+"步");
            }
        }else {
            viewHold.stepNum.setText("");
        }
        viewHold.titleText.setText(list.get(position).getRoadname());
        // The marker is visible only for the value 20. Any other value removes it from the layout
        // with GONE.
        if (list.get(position).getIspublic() == 20 ){
            viewHold.isPublic.setVisibility(View.VISIBLE);
        }else{
            viewHold.isPublic.setVisibility(View.GONE);
        }

        // A null join state hides the icon. "30" shows lab_jolin_finish, and any other value shows
        // lab_jolin_in.
        if(list.get(position).getIsJoinde() != null){
            viewHold.finishImage.setVisibility(View.VISIBLE);
            if(list.get(position).getIsJoinde().equals("30")){
                Log.e("已完成", "getView: 已完成" );
                viewHold.finishImage.setImageResource(R.mipmap.lab_jolin_finish);
            }else {
                Log.e("未完成", "getView: 未完成" );
                viewHold.finishImage.setImageResource(R.mipmap.lab_jolin_in);
            }
        }else {
            viewHold.finishImage.setVisibility(View.GONE);
        }
        setImage(viewHold.imageView, list.get(position).getPictureurl());
        return convertView;
    }
    /**
     * xUtils loads the image asynchronously into the view. Binding the view again while a row is
     * recycled makes it load the new URL instead.
     */
    public void  setImage(ImageView view,String imagename){
        String uri = OSShelp.get600Image(imagename);
        x.image().bind(view, uri);
    }
    /**
     * Caches the looked-up views of one inflated row, so that each row runs findViewById only
     * once.
     */
    class ViewHold{
        ImageView imageView;
        ImageView isPublic;
        ImageView finishImage;
        ImageView imageView_private;
        TextView peopleNum;
        TextView stepNum;
        TextView titleText;
        TextView author;
    }

}
