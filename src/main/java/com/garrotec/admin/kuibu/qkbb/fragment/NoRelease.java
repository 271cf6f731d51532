/*
 * Lists the routes saved on the device but not yet published, read from the "location"
 * preferences, and lets the user open one or swipe-delete it. The "roadlist" entry holds a JSON
 * array of keys, and each key names another entry that holds that route's info string. getRoad
 * loads both into two parallel lists that the adapter shares. The swipe-delete handler edits the
 * stored array, the cached JSON text and both lists together, so positions stay aligned.
 * onCreateView loads data before it attaches listeners, because the listeners use the editor and
 * the lists that getRoad sets.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.activity.PerfectRoutInfo;
import com.garrotec.admin.kuibu.qkbb.adapter.NoReleaseAdapter;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenu;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenuCreator;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenuItem;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.util.LogUtil;

//未发布路线
public class NoRelease extends Fragment {
    /**
     * Swipe-menu list view; initData builds its divider and menu.
     */
    private SwipeMenuListView listView;

    private NoReleaseAdapter adapter;

    /**
     * roadInfoList and roadList are index-aligned: entry i of roadInfoList is the stored value
     * under key roadList.get(i).
     */
    private List<String> roadInfoList;
    private List<String> roadList;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Cached copy of the "roadlist" JSON text. Delete parses this copy instead of re-reading
     * preferences, so it must be updated on every write.
     */
    private String roadListJs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_release, container, false);
        initData(view);
        getRoad();
        onEvent();
        return view;
    }

    private void initData(View view) {
        listView = (SwipeMenuListView) view.findViewById(R.id.no_release_listview);

        listView.setDivider(new ColorDrawable(Color.argb(255,247,247,247)));
        listView.setDividerHeight(40);

        // Each row gets a single red 200-pixel-wide delete item, so the menu index is always 0 and
        // the click handler does not read it.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openitem = new SwipeMenuItem(getActivity());
                openitem.setBackground(R.color.real_red);
                openitem.setWidth(200);
                openitem.setTitle("删除");
                openitem.setTitleSize(15);
                openitem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openitem);
            }
        };

        listView.setMenuCreator(creator);
    }

    private void onEvent() {
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // roadInfoList is null only before getRoad has run.
                if (roadInfoList != null){

                    try {
                        JSONArray jsonArray = new JSONArray(roadListJs);
                        JSONArray temArray = new JSONArray();

                        // Rebuilds the key array without the swiped row. For example,
                        // ["a","b","c"] at position 1 becomes ["a","c"].
                        for (int i = 0; i < jsonArray.length(); i++){
                            if (i != position){
                                temArray.put(jsonArray.get(i));
                            }
                        }
                        editor.putString("roadlist",temArray.toString());
                        // Also drops the removed route's own info entry. commit writes
                        // synchronously before the in-memory lists change.
                        editor.remove(jsonArray.getString(position));
                        editor.commit();
                        roadListJs = temArray.toString();

                        // Removing the same position from both lists keeps them aligned with the
                        // new stored array.
                        roadInfoList.remove(position);
                        roadList.remove(position);

                        if (adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PerfectRoutInfo.class);
                // Passes the route's stored info string, not its key, to the detail screen.
                intent.putExtra("roadjson",roadInfoList.get(position));
                startActivity(intent);
            }
        });
    }

    private void getRoad() {
        sharedPreferences = getActivity().getSharedPreferences("location",Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // A missing key yields "", which fails to parse as a JSON array. The catch then shows the
        // "无线路" toast and both lists stay empty.
        roadListJs = sharedPreferences.getString("roadlist", "");
        LogUtil.e(roadListJs);
        roadList = new ArrayList<>();
        roadInfoList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(roadListJs);
            for (int i = 0; i < jsonArray.length(); i++){
                roadList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            Toast.makeText(getActivity(), "无线路", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        for (int i = 0; i < roadList.size(); i++){
            // A key with no stored info adds "", so the indexes still match roadList.
            String roadinfo = sharedPreferences.getString(roadList.get(i), "");
            roadInfoList.add(roadinfo);
        }

        // The adapter receives the same list objects that the delete handler edits, so
        // notifyDataSetChanged shows removals.
        adapter = new NoReleaseAdapter(getActivity());
        adapter.setRoadInfoList(roadInfoList);
        adapter.setRoadList(roadList);
        listView.setAdapter(adapter);
    }
}
