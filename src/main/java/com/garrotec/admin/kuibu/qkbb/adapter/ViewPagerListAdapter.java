/*
 * Fills each row of a road list from a list of Game entries, one row per entry in the first list.
 * For every row it loads a saved JSON file of the user's roads and looks the row's roadid up in
 * its UserGameData array to choose which of two badges to show. Inflated views are reused through
 * a holder that also keeps the layout's original text colours, so a reused row can drop the green
 * used for joined roads. getView stores the OSShelp helper in a field that setImage then reads, so
 * setImage must run after getView has set it.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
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
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerListAdapter extends BaseAdapter {
    private List<Game> listbody;
    private List<Game> listhead;
    private Context context;
    private ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper;
    private Bitmap bitmap;
    private Handler handler;
    private int postions;
    private String diskCachePath;
    PagerViewHold viewhold;
    private OSShelp osShelp;
    private String json;
    private boolean isadd;

    public ViewPagerListAdapter(List<Game> listbody, List<Game> listhead, Context context) {
        super();
        this.listbody = listbody;
        this.listhead = listhead;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count comes only from listbody, so every position passed to getItem or getView
        // indexes that list.
        return listbody.size();
    }

    @Override
    public Object getItem(int i) {
        return listbody.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the ID, so IDs move when entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        json = SDCardHelper.loadFileFromSdCard(listbody.get(i).getRoadid(), context);
        osShelp = new OSShelp(context);
        // A null view means no recycled row: inflate one, look up each child once and keep the
        // lookups in the holder tag. Otherwise reuse the holder of the recycled row.
        if (view == null) {
            viewhold = new PagerViewHold();
            view = LayoutInflater.from(context).inflate(R.layout.viewpager_list_item, null);
            viewhold.imageView = (ImageView) view.findViewById(R.id.viewpager_item_imageview);
            viewhold.peopleview = (TextView) view.findViewById(R.id.viewpager_item_renshu);
            viewhold.tv_step = (TextView) view.findViewById(R.id.tv_step);
            viewhold.steplengthview = (TextView) view.findViewById(R.id.viewpager_item_jindu);
            viewhold.titleview = (TextView) view.findViewById(R.id.viewpager_item_title);
            viewhold.joinimage = (ImageView) view.findViewById(R.id.viewpager_item_joinimage);
            viewhold.joinedbadge = (ImageView) view.findViewById(R.id.viewpager_item_joinedbadge);
            viewhold.descriptionview = (TextView) view.findViewById(R.id.viewpager_item_text_description);
            viewhold.lockImage=(ImageView)view.findViewById(R.id.item_lockimage);
            // The text colours are captured before any row changes them, so the else branch below
            // can restore the layout's defaults.
            viewhold.titleColors = viewhold.titleview.getTextColors();
            viewhold.descriptionColors = viewhold.descriptionview.getTextColors();
            viewhold.peopleColors = viewhold.peopleview.getTextColors();
            view.setTag(viewhold);

        } else {
            viewhold = (PagerViewHold) view.getTag();
        }

        viewhold.titleview.setText(listbody.get(i).getRoadname());
        Log.e("getRoadname()", listbody.get(i).getRoadname());
        viewhold.descriptionview.setText(listbody.get(i).getDescription());
        viewhold.peopleview.setText("" + listbody.get(i).getNumber_of_participants());
        try{
            // Only a value of 20 shows the lock. Any other value hides it, which also clears a
            // lock left on a recycled row. If the check throws, the trace is printed and the lock
            // keeps its old state.
            if(listbody.get(i).getIspublic()==20){
                viewhold.lockImage.setVisibility(View.VISIBLE);
            }else{
                viewhold.lockImage.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (!listbody.get(i).getStarttime().equals("null")) {

        }

        // A joined value of 1 turns the texts green. Any other value restores the captured
        // colours, because a recycled row may still be green from the road it showed before.
        if (listbody.get(i).getJoinde() == 1) {
            viewhold.titleview.setTextColor(Color.GREEN);
            viewhold.descriptionview.setTextColor(Color.GREEN);
            viewhold.peopleview.setTextColor(Color.GREEN);
            viewhold.titleview.setTextColor(Color.GREEN);
        } else {
            viewhold.titleview.setTextColor(viewhold.titleColors);
            viewhold.descriptionview.setTextColor(viewhold.descriptionColors);
            viewhold.peopleview.setTextColor(viewhold.peopleColors);
        }
//设置角标，activestatus 为 30 表示已完成
        String jsonstr = SDCardHelper.loadFileFromSdCard("roadjson", context);
        // Without the saved file, both badges are hidden.
        if (jsonstr != null) {
            try {
                Log.e("roadjson", "getView: " + jsonstr);
                JSONObject jsonObject_ = new JSONObject(jsonstr);
                JSONObject jsondjsonObject = jsonObject_.getJSONObject("data");
                JSONArray jsonArray = jsondjsonObject.getJSONArray("UserGameData");
                // isadd is reset for each row before the search. After the loop it tells whether
                // any entry matched this row's roadid.
                isadd = false;
                // Each entry that does not match hides both badges, and the first match sets them
                // and breaks. For example, with roadids "a" then "b" and a row for "b", entry "a"
                // hides both and entry "b" then applies its status. An empty array or no match
                // leaves isadd false, so the block below hides both badges.
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jobj = jsonArray.getJSONObject(j);
                    if (jobj.getString("roadid").equals(listbody.get(i).getRoadid())) {
                        isadd = true;
                        if (jobj.getInt("activestatus") == 30) {
                            Log.e("已完成", "getView: " + "已完成");
                            viewhold.joinedbadge.setVisibility(View.GONE);
                            viewhold.joinimage.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            Log.e("未完成", "getView: " + "未完成");
                            viewhold.joinedbadge.setVisibility(View.VISIBLE);
                            viewhold.joinimage.setVisibility(View.GONE);
                            break;
                        }
                    } else {
                        viewhold.joinimage.setVisibility(View.GONE);
                        viewhold.joinedbadge.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!isadd) {
                viewhold.joinimage.setVisibility(View.GONE);
                viewhold.joinedbadge.setVisibility(View.GONE);
            }
        } else {
            viewhold.joinedbadge.setVisibility(View.GONE);
            viewhold.joinimage.setVisibility(View.GONE);
        }

        setImage(viewhold.imageView, listbody.get(i).getPictureurl());
        if(listbody.get(i).getRoadsteplength()!=0){
            // Lengths of 10000 and above are shown in units of ten thousand with two decimals,
            // e.g. 25000 gives "2.50" plus 万步. Smaller lengths are shown as-is, e.g. 9999 gives
            // "9999" plus 步. A length of 0 clears both texts.
            if(listbody.get(i).getRoadsteplength()>=10000){
                viewhold.steplengthview.setText(""+new DecimalFormat("#.00").format(listbody.get(i).getRoadsteplength()/10000f));
                viewhold.tv_step.setText("万步");
            }else{
                viewhold.steplengthview.setText("" + listbody.get(i).getRoadsteplength());
                viewhold.tv_step.setText("步");
            }
        } else {
            viewhold.steplengthview.setText("");
            viewhold.tv_step.setText("");
        }

        
        return view;

    }

    /**
     * Turns the image name into a URL through the OSShelp helper set in getView, then passes the
     * URL, the target view and the name to the SD-card cache helper. Any exception is only
     * printed, so a failed load leaves the row without an image instead of stopping it.
     */
    public void setImage(ImageView imageView, String imagename) {
        String url = osShelp.getBitmap(imagename);
        imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();

        try {
            imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(context, url, imageView, imagename);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Holds each row's child views along with the default text colours read at inflation, kept as
     * the inflated view's tag.
     */
    class PagerViewHold {
        ImageView imageView;
        TextView peopleview;
        TextView steplengthview;
        TextView titleview;
        TextView descriptionview;
        TextView scheduleview;
        ImageView joinimage;
        ImageView joinedbadge;
        ImageView lockImage;
        TextView tv_step;
        ColorStateList titleColors;
        ColorStateList descriptionColors;
        ColorStateList peopleColors;

    }
}
