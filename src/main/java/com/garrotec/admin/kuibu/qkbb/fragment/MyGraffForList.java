/*
 * Shows the signed-in user's own graffiti posts in a pull-to-refresh list that can load more
 * pages, and opens a detail screen when a row is tapped. onCreateView reads the user token from
 * MyApplication, builds the list, loads page 1 and wires the refresh callbacks. getNearContent
 * builds a dated GET request with xUtils, parses the JSON reply, adds each item to
 * mNearContentList, then stamps every item with the user's photo, id and nickname. The field page
 * is shared between the pull callbacks and the error handler, which keep it in step with the last
 * page that loaded.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiInfoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.adapter.OtherGraffAdaPter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyGraffForList extends Fragment {
    private PullToRefreshListView pullToRefreshListView;
    private ListView mLv_graffiti;
    private RequestQueue mQueue;
    private ArrayList<NearContent> mNearContentList;
    private String user_token;
    private OtherGraffAdaPter mAdapter;
    private MyApplication myApplication;
    /**
     * Taken when the fragment is created, so every request's end date is that day, even if the
     * fragment stays open past midnight.
     */
    private Calendar calendar = Calendar.getInstance();
    //以当前年月日为最大的日期

    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_graff_for_list, container, false);
        // The token is read once here; onSuccess reads it from the application again if it is
        // still null.
        user_token = ((MyApplication) getActivity().getApplication()).getUser_token();//获取用户的token
        myApplication = (MyApplication) getActivity().getApplication();
        findView(view);//初始化控件
        getNearContent(1);//获取第一页数据

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GraffitiInfoActivity.class);
                // List positions run one ahead of mNearContentList, so row position 1 opens
                // element 0.
                NearContent nearContent = mNearContentList.get(position - 1);
                intent.putExtra("nearcontent", nearContent);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });


        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The list is emptied and redrawn before the request goes out, so page 1 replaces
                // the old rows instead of being added after them; if the request fails, the list
                // stays empty.
                mNearContentList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                page = 1;
                getNearContent(page);

            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                //加载更多的请求数据


                ++page;
                // The field has already been raised, so this asks for the next page; its items are
                // appended to the end of mNearContentList.
                getNearContent(page);
            }
        });
        return view;
    }


    private void findView(View view) {
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.my_graff_for_list);
        mNearContentList = new ArrayList<>();
        // BOTH turns on the pull-down and pull-up callbacks; with only one mode, either refreshing
        // or loading more would never fire.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mLv_graffiti = pullToRefreshListView.getRefreshableView();
    }

    /**
     * 为了日期的格式是 yyyy-mm-dd 格式的
     */
    private String setDate(int year, int month, int day) {
        String str = "";
        String strDay = "";
        String strMonth = "";
        // For month 3 and day 5 the result is year-03-05; values of 10 or more, such as 12 and 25,
        // are used as they are.
        str = year + "年" + month + "月" + day + "日";
        if (month < 10) {
            strMonth = "0" + month;
        } else {
            strMonth = month + "";
        }
        if (day < 10) {
            strDay = "0" + day;
        } else {
            strDay = day + "";
        }
        str = year + "-" + strMonth + "-" + strDay;
        return str;
    }

    /**
     * 执行请求
     */
    private void getNearContent(int page) {
        String fromtime = "2016-01-01";
        // Calendar.MONTH counts from zero, so one is added to give months 1 to 12.
        String totime = setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        if (user_token == null) {
            Toast.makeText(getActivity(), "user_token is null", Toast.LENGTH_SHORT).show();
            LogUtil.e("user_token==null");
        } else {
            // Only the time parts go through URLEncoder, so the space and colons in " 00:00:00"
            // are sent percent-encoded. The token and dates are joined into the URL as they are.
            // The range covers whole days from the fixed start date up to the creation date.
            String nearUrl = "https://app.graffiti-map.example/v1/map/content/me?user_token=" + user_token + "&fromtime=" + fromtime + URLEncoder.encode(" 00:00:00") + "&totime=" + totime + URLEncoder.encode(" 23:59:59") + "&page=" + page;
            // 日志中不输出用户 token
            LogUtil.e(nearUrl.replace(user_token, "***"));
            RequestParams params = new RequestParams(nearUrl);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    // The reply can arrive after the fragment has left its activity; returning
                    // early skips the list update, and onFinished still stops the refresh
                    // indicator.
                    if (getActivity() == null) {
                        return;
                    }
                    Gson gson = new Gson();
                    if (mNearContentList == null) {
                        mNearContentList = new ArrayList<>();
                    }
                    try {
                        JSONObject NearJson = new JSONObject(result);
                        JSONObject meta = NearJson.getJSONObject("meta");
                        // A reply with any code other than 200 only shows the server's message and
                        // adds no items.
                        if (meta.getInt("code") != 200) {
                            Toast.makeText(getActivity(), meta.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray jsonArray = NearJson.getJSONArray("data");
                            if (user_token == null) {
                                user_token = myApplication.getUser_token();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array element is turned back into a JSON string and mapped
                                // by Gson onto NearContent.
                                NearContent nearContent = gson.fromJson(jsonArray.get(i).toString(), NearContent.class);
                                try {
                                    nearContent.setUserid(user_token);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // If setUserid throws NumberFormatException, the trace is printed
                                // and the item is still added.
                                mNearContentList.add(nearContent);
                            }
                            // Goes over the whole list, not only the new page, so every row gets
                            // the current application photo, token and nickname again on each
                            // load.
                            for (int i = 0; i < mNearContentList.size(); i++) {
                                mNearContentList.get(i).setUserphoto(myApplication.getImagename());
                                String NickName = myApplication.getNickname();
                                if (user_token == null) {
                                    user_token = myApplication.getUser_token();
                                }
                                try {
                                    mNearContentList.get(i).setUserid(user_token);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                if (NickName == null) {
                                    // If the application has no nickname, the item shows the fixed
                                    // text 我 instead.
                                    mNearContentList.get(i).setNickname("我");
                                } else {
                                    mNearContentList.get(i).setNickname(NickName);
                                }
                            }
                            ArrayList<NearContent> mMyGraff = new ArrayList<>();
                            // The first successful load creates the adapter and hands it
                            // mNearContentList. Later pages append to that same list and only call
                            // notifyDataSetChanged.
                            if (mAdapter == null) {
                                mAdapter = new OtherGraffAdaPter(getActivity());
                                mAdapter.setList(mNearContentList);
                                mLv_graffiti.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            if (pullToRefreshListView != null) {
                                pullToRefreshListView.onRefreshComplete();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // This compares the request's own page with the field. For example, if page 3
                    // fails while the field is 3, the field drops to 2, so the next pull-up asks
                    // for page 3 again. A failed page 1, or an old request the field has moved
                    // past, leaves the field as it is.
                    if (page > 1 && page == MyGraffForList.this.page) {
                        MyGraffForList.this.page--;
                    }
                    ex.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after both success and error, so the pull indicator stops even when the
                    // reply was not used.
                    if (pullToRefreshListView != null) {
                        pullToRefreshListView.onRefreshComplete();
                    }
                }
            });
        }
    }

}
