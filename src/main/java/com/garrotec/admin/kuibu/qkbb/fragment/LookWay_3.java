/*
 * Shows the user's own head image and step count, the number of friends, and a percentage based on
 * the user's place in the friend list sorted by steps, and opens FriendRanking when the panel is
 * tapped. The host fills the fields through the setters before the view is created, because
 * onCreateView reads the list and then calls Flush, which re-sorts it and computes the rank. The
 * friend list is static, so every instance reads and writes the same list. sortSteps is a separate
 * in-place reorder that also cuts the shared list down to five entries.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.FriendRanking;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LookWay_3 extends Fragment {


    private TextView peoplenum;
    private int flage;
    private ImageView firstimage, secondimage, thirdimage, fourthimage, fifthimage;
    private TextView fristtext, secondtext, thirdtext, fourthtext, fifthtext;
    private ImageView imageView;
    private LinearLayout linearLayout;
    private ImageView newheadimage;
    private TextView newstep, proportion;
    private int num;
    /**
     * Static, so a setList on one instance, and the re-sort in Flush or the trim in sortSteps, is
     * seen by every instance.
     */
    private static List<friendFormap> list;
    private int MyMySteps;
    private String roadid;
    private int rank;//自己的名次
    private List<BBS> bbslist;
    private SharedPreferences sharedPreferences;
    private String user_token;
    private String TAG = "lookthisway3";
    private String groupid;
    private int roadsteplenth;

    public int getMyMySteps() {
        return MyMySteps;
    }

    public void setMyMySteps(int myMySteps) {
        MyMySteps = myMySteps;
    }

    public List<BBS> getBbslist() {
        return bbslist;
    }

    public void setBbslist(List<BBS> bbslist) {
        this.bbslist = bbslist;
    }

    public int getRoadsteplenth() {
        return roadsteplenth;
    }

    public void setRoadsteplenth(int roadsteplenth) {
        this.roadsteplenth = roadsteplenth;
    }

    public friendFormap getMyformap() {
        return myformap;
    }

    public void setMyformap(friendFormap myformap) {
        this.myformap = myformap;
    }

    public String getRoadid() {
        return roadid;
    }

    public void setRoadid(String roadid) {
        this.roadid = roadid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    /**
     * The user's own entry, used for the head image and step text; if it is null, onCreateView
     * shows a toast instead.
     */
    private friendFormap myformap;

    public List<friendFormap> getList() {
        return list;
    }

    /**
     * Writes the static field, so this must be called before onCreateView, which calls list.size()
     * and would fail on a null list.
     */
    public void setList(List<friendFormap> list) {
        LookWay_3.list = list;
    }

    private void adapterupdate() {

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every view used later is bound here, before Flush runs at the end of this method,
        // because Flush writes to peoplenum and proportion.
        View view = inflater.inflate(R.layout.fragment_look_way_3, null);
        firstimage = (ImageView) view.findViewById(R.id.look_way_3_firstimage);
        secondimage = (ImageView) view.findViewById(R.id.look_way_3_secondimage);
        thirdimage = (ImageView) view.findViewById(R.id.look_way_3_thirdimage);
        fourthimage = (ImageView) view.findViewById(R.id.look_way_3_fourthimage);
        fristtext = (TextView) view.findViewById(R.id.look_way_3_firsttext);
        secondtext = (TextView) view.findViewById(R.id.look_way_3_secondtext);
        thirdtext = (TextView) view.findViewById(R.id.look_way_3_thirdtext);
        fourthtext = (TextView) view.findViewById(R.id.look_way_3_fourthtext);
        imageView = (ImageView) view.findViewById(R.id.look_way_3_ranking);
        linearLayout = (LinearLayout) view.findViewById(R.id.look_3_click);
        peoplenum = (TextView) view.findViewById(R.id.look_3_friendnum);
        newheadimage = (ImageView) view.findViewById(R.id.look_way_3_newimage);
        newstep = (TextView) view.findViewById(R.id.look_3_new_step);
        proportion = (TextView) view.findViewById(R.id.look_3_new_85);
        list.size();
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
        // The extras are read at tap time, so the activity receives the list in the order Flush
        // left it, not the order passed to setList.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FriendRanking.class);
                intent.putExtra("roadid", roadid);
                intent.putExtra("groupid", groupid);
                // The casts need the lists to be Serializable implementations, for example
                // ArrayList; otherwise the cast throws when the panel is tapped.
                intent.putExtra("friendinfo", (Serializable) list);
                intent.putExtra("MyMySteps", MyMySteps);
                intent.putExtra("roadsteplenth", roadsteplenth);
                intent.putExtra("bbslist", (Serializable) bbslist);
                startActivity(intent);
            }
        });
        sharedPreferences = getActivity().getSharedPreferences("step", Context.MODE_PRIVATE);
        if (flage > 0) {
        }

        try {
            if (myformap == null) {
                Toast.makeText(getActivity(), "未返回自己的信息", Toast.LENGTH_SHORT).show();
            } else {

                // The stored photo name is turned into a URL by OSShelp, and the download helper
                // fills newheadimage, keeping its cache under the same name.
                OSShelp osShelp = new OSShelp(getActivity());
                String imagename = myformap.getUseridphoto();
                String url = osShelp.getBitmap(imagename);
                ImageDownloadSDCardCacheHelper sdCardCacheHelper = new ImageDownloadSDCardCacheHelper();
                sdCardCacheHelper.myDownloadImageSDCardCache(getActivity(), url, newheadimage, imagename, 1);

                newstep.setText(myformap.getSteps() + "步");

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        // Called last so the friend count and percentage are filled after the views are bound.
        Flush();
        return view;

    }

    /**
     * Re-sorts the shared list and works out the percentage from the user's rank. For example, 10
     * friends and rank 3 gives (10-3)/10 = 0.7, shown as "70%". Rank 1 always shows "100%". If no
     * id matches, rank stays 0 and no percentage is shown. An empty list has no match either, so
     * it shows no percentage.
     */
    public void Flush() {
        Log.e("list.size", list.size() + "");
        Log.e("num", num + "");
        // The count is set before sorting; sortData copies every entry, so the size does not
        // change.
        peoplenum.setText("好友" + list.size() + "人");
        // The cast needs the shared list to be an ArrayList, or it throws a ClassCastException.
        list = sortData((ArrayList<friendFormap>) list);
        String user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
        rank = 0;
        try {
            for (int i = 0; i < list.size(); i++) {
                // Rank is the 1-based index of the first entry whose id equals the stored user
                // token; a null id on the way throws and resets rank to 0.
                if (list.get(i).getUsetid().equals(user_token)) {
                    rank = i + 1;
                    break;
                }
            }
        } catch (Exception e) {
            rank = 0;
            e.printStackTrace();
        }
        if (rank == 0) {
            proportion.setText("");
        } else if (rank == 1) {
            proportion.setText("100%");
        } else {
            float num = (float) (list.size() - rank) / list.size();
            // The int cast truncates. For example, rank 4 of 6 gives 2/6 = 0.333, shown as 33%,
            // and last place gives 0%.
            int temnum = (int) (num * 100);
            proportion.setText(temnum + "%");

        }
    }

    /**
     * Bubble-sorts a copy in ascending order of steps and then reverses it, so the result runs
     * from the most steps to the fewest. If any steps or time value fails to parse, the input list
     * is returned unsorted.
     */
    private ArrayList<friendFormap> sortData(ArrayList<friendFormap> frindinfo) {
        ArrayList<friendFormap> arrayList = new ArrayList<>();
        friendFormap[] arr = new friendFormap[frindinfo.size()];
        for (int i = 0; i < frindinfo.size(); i++) {
            arr[i] = frindinfo.get(i);
        }
        try {
            for (int i = arr.length; i > 0; i--) {
                for (int j = 0; j < i - 1; j++) {
                    if (Integer.parseInt(arr[j].getSteps()) > Integer.parseInt(arr[j + 1].getSteps())) {
                        friendFormap tem = arr[j];
                        arr[j] = arr[j + 1];
                        arr[j + 1] = tem;
                    } else if (Integer.parseInt(arr[j].getSteps()) == Integer.parseInt(arr[j + 1].getSteps())) {
                        Log.e(arr[j].getUseridnickname(), "sortData: "+arr[j].getStarttime() );
                        if((Long.parseLong(arr[j].getFinishtime())-Long.parseLong(arr[j].getStarttime())) < (Long.parseLong(arr[j+1].getFinishtime())-Long.parseLong(arr[j+1].getStarttime())) ){
                            friendFormap tem = arr[j];
                            arr[j] = arr[j + 1];
                            arr[j + 1] = tem;
                        };
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return frindinfo;
        }
        for (int i = arr.length - 1; i >= 0; i--) {
            arrayList.add(arr[i]);
        }
        return arrayList;
    }


    /**
     * sortSteps' working copy, kept after the call; it holds every entry, even the ones cut from
     * the list.
     */
    friendFormap arr[];

    /**
     * Sorts descending by steps using a strict less-than, so entries with equal steps keep their
     * order. A steps value that is not a number throws NumberFormatException out of this method,
     * leaving the list unchanged.
     */
    public void sortSteps() {
        temp = new friendFormap();
        arr = new friendFormap[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i);
        }
        for (int i = 0; i < arr.length - 1; i++) {
            for (int j = 0; j < arr.length - 1 - i; j++) {
                int s1 = Integer.parseInt(arr[j].getSteps());
                int s2 = Integer.parseInt(arr[j + 1].getSteps());
                if (s1 < s2) {
                    temp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = temp;
                }
            }
        }
        // Clearing is safe because arr still holds every reference. Only the first five are added
        // back, and since the list is static, all instances lose the rest.
        list.clear();
        if (arr.length > 5) {
            for (int i = 0; i < 5; i++) {
                list.add(arr[i]);
            }
        } else {
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
        }
    }

    friendFormap temp;

}
