/*
 * Binds a list of Game records to the rows of a list view. Each row shows a participant count, a
 * step length, a title, a marker whose visibility follows getIspublic(), a join-status icon and a
 * picture. setContext and setList must both be called before the list is shown, because getCount,
 * getView and setImage use these fields directly. Rows are recycled through a ViewHold stored as
 * the row's tag. Each bind rewrites every view it touches, so a recycled row keeps nothing from
 * its previous item. To load the picture, OSShelp first turns the image name into a URI, and then
 * ImageDownloadSDCardCacheHelper receives both the URI and the name.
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

public class RecommendListvIEWAdapter extends BaseAdapter{

    /**
     * The adapter shows this list as it is, without copying it. After changing it, the caller must
     * notify the list view.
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
     * Holds the holder of whichever row was bound last. It is reassigned at the start of every
     * getView call, so it is only meaningful inside that call.
     */
    ViewHold viewHold;
    private boolean isadd;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means the list has no row to recycle. In that case a layout is
        // inflated, its views are looked up once, and they are cached in the tag. Later calls only
        // read the tag back.
        if (convertView == null){
            viewHold =new ViewHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_lisetview_adapter,null);
            viewHold.imageView = (ImageView)convertView.findViewById(R.id.recommend_listview_image);
            viewHold.peopleNum = (TextView)convertView.findViewById(R.id.recommend_listview_peoplenum);
            viewHold.stepNum = (TextView)convertView.findViewById(R.id.recommend_listview_stepnum);
            viewHold.finishImage = (ImageView)convertView.findViewById(R.id.recommend_listview_finish_ico);
            viewHold.titleText = (TextView)convertView.findViewById(R.id.recommend_listview_title);
            viewHold.isPublic = (ImageView)convertView.findViewById(R.id.recommend_listview_adapter_private);
            convertView.setTag(viewHold);
        }else {
            viewHold = (ViewHold)convertView.getTag();
        }
        String  author= list.get(position).getNickname();
        Log.e("author",author+":"+"跬步官方".equals(author));
        if(!TextUtils.isEmpty(author)){
            if("跬步官方".equals(author)){
                author = "跬步";

            }
        }
        // The participant count is written with the suffix "人次". For example, 12 becomes "12人次".
        viewHold.peopleNum.setText(list.get(position).getNumber_of_participants()+"人次");
        // A step length of zero clears the text. From 10000 up, the length is shown in units of
        // ten thousand with two decimals. For example, 12345 becomes 1.2345, which formats as
        // "1.23万步", and 10000 gives "1.00万步". Smaller values are shown as they are, so 5000
        // becomes "5000步".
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
        // Only the value 20 shows this marker. Every other value hides it with GONE, so it takes
        // no space in the row.
        if (list.get(position).getIspublic() == 20 ){
            viewHold.isPublic.setVisibility(View.VISIBLE);
        }else{
            viewHold.isPublic.setVisibility(View.GONE);
        }

        // A null join state hides the icon. The value "30" selects the lab_jolin_finish icon, and
        // any other non-null value selects lab_jolin_in.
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
        setImage(viewHold.imageView,list.get(position).getPictureurl());
        return convertView;
    }
    /**
     * Each call builds a new OSShelp with the stored context and replaces the helper field with a
     * fresh instance. Any exception from the download call is only printed, and the ImageView is
     * left as it was.
     */
    public void  setImage(ImageView view,String imagename){
        OSShelp osShelp = new OSShelp(context);
        String uri = osShelp.getBitmap(imagename);
        imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();

        try {
            imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(context, uri, view,imagename );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Caches the views of one inflated row, so that findViewById runs once per row rather than
     * once per bind.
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
