/*
 * Binds Game entries to grid cells showing a title, participant count, step length, private icon,
 * join-status icon and picture. Nothing sets context or list at construction, so the caller must
 * set both through the setters before use, because getCount and getView read them directly.
 * Pictures go through setImage, which resolves a URI with OSShelp and hands the loading to
 * ImageDownloadSDCardCacheHelper.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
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

public class RecommendGridViewAdapter extends BaseAdapter {
    /**
     * Holds the holder of the cell most recently bound; getView reassigns it on every call, so it
     * only means something within one call.
     */
    ViewHold viewHold;
    private Context context;
    private List<Game> list;
    private ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper;
    private boolean isadd;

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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh cell is inflated; a recycled cell reuses the holder stored in its tag.
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView=LayoutInflater.from(context).inflate(R.layout.recommend_gridview_adapter,null);
            viewHold.imageView= (ImageView) convertView.findViewById(R.id.recommend_gridview_image);
            viewHold.peopleNum= (TextView) convertView.findViewById(R.id.recommend_gridview_peoplenum);
            viewHold.stepNum = (TextView) convertView.findViewById(R.id.recommend_gridview_stepnum);
            viewHold.finishImage= (ImageView) convertView.findViewById(R.id.recommend_gridview_finish_ico);
            viewHold.titleText= (TextView) convertView.findViewById(R.id.recommend_gridview_title);
            viewHold.isPublic=(ImageView) convertView.findViewById(R.id.recommend_gridview_adapter_private);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        viewHold.peopleNum.setText(list.get(position).getNumber_of_participants()+"人次");
        // A step length of 0 clears the step text.
        if (list.get(position).getRoadsteplength() != 0) {
            // Lengths of 10000 or more are shown in units of 10000 with two decimals: 25000
            // becomes "2.50万步" and 10000 becomes "1.00万步", while 9999 stays "9999步".
            if (list.get(position).getRoadsteplength() >= 10000) {
                viewHold.stepNum.setText(new DecimalFormat("#.00").format((float) list.get(position).getRoadsteplength() / 10000)+"万步");
            } else {
                viewHold.stepNum.setText(list.get(position).getRoadsteplength()+"步");
            }
        } else {
            viewHold.stepNum.setText("");
        }
        // An ispublic value of 20 shows the private icon; any other value hides it, which also
        // clears the icon left on a recycled cell.
        if(list.get(position).getIspublic()==20)
        {
            viewHold.isPublic.setVisibility(View.VISIBLE);
        }
        else {viewHold.isPublic.setVisibility(View.GONE);}
        viewHold.titleText.setText(list.get(position).getRoadname());
        // A null join status hides the status icon. "30" selects the finishing image, and any
        // other non-null value selects the joining image.
        if(list.get(position).getIsJoinde()!=null)
        {
            viewHold.finishImage.setVisibility(View.VISIBLE);
            if(list.get(position).getIsJoinde().equals("30"))
            {   Log.e("已完成", "getView: 已完成" );
                viewHold.finishImage.setImageResource(R.mipmap.finishing);
            }
            else {
                Log.e("未完成", "getView: 未完成" );
                viewHold.finishImage.setImageResource(R.mipmap.joining);

            }
        }
        else {
            viewHold.finishImage.setVisibility(View.GONE);
        }
        setImage(viewHold.imageView,list.get(position).getPictureurl());
        return convertView;
    }
    /**
     * Builds a fresh OSShelp and cache helper on every call, and the helper receives the context,
     * the resolved URI, the target view and the image name. Any exception from the load is printed
     * and dropped, so a failed picture does not stop the bind.
     */
    public  void setImage(ImageView view, String imagename)
    {
        OSShelp osShelp=new OSShelp(context);
        String uri=osShelp.getBitmap(imagename);
        imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();

        try {
            imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(context, uri, view,imagename);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Child views of one grid cell, looked up once when the cell is inflated.
     */
    class ViewHold{
        TextView titleText,stepNum,peopleNum;
        ImageView imageView,finishImage,isPublic;

    }
}
