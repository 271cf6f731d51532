/*
 * Lets the user pick one of their own albums and returns it to the calling activity. onCreate
 * binds the views, sets up the title bar, attaches an adapter over albumList and starts the
 * request. The response fills that same list in place and notifies the adapter, so neither may be
 * swapped for a new object. A tap puts the chosen Album into the result Intent under "album" with
 * RESULT_OK and finishes; the back arrow finishes with no result set, which the caller receives as
 * RESULT_CANCELED.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.adapter.AlbumGridViewAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.url.Url;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选择专辑: the user's own albums in a grid; the one tapped goes back as "album" (RESULT_OK).
 */
public class ChoseAlbum extends AppCompatActivity {

    @BindView(R.id.chose_album_titlebar)
    TitleBarView choseAlbumTitlebar;
    @BindView(R.id.chose_album_gridview)
    GridView choseAlbumGridview;

    private ArrayList<Album> albumList;
    private AlbumGridViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_album);
        ButterKnife.bind(this);
        choseAlbumTitlebar.setCenterTexiView("选择专辑");
        choseAlbumTitlebar.settextColor(Color.GRAY);
        choseAlbumTitlebar.setLeftButton(R.mipmap.fanhui_04);
        choseAlbumTitlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        albumList = new ArrayList<>();
        adapter = new AlbumGridViewAdapter(albumList, this);
        choseAlbumGridview.setAdapter(adapter);
        choseAlbumGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("album", albumList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        getAlbums();
    }

    /**
     * 我的专辑 (albumtype 2), as AlbumFragment asks for them.
     */
    private void getAlbums() {
        // The same stored token is sent in the slot Url.ALBUM leaves open and again as userid,
        // together with albumtype=2 and isfriend=1.
        String user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        RequestParams params = new RequestParams(Url.ALBUM + user_token + "&userid=" + user_token + "&albumtype=2&isfriend=1");
        // xUtils calls these methods on the main thread, so the list, the adapter and Toasts can
        // be touched directly.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any meta code other than 200 shows the server's message and leaves the grid
                    // as it was.
                    if (jsonObject.getJSONObject("meta").getInt("code") != 200) {
                        Toast.makeText(ChoseAlbum.this, jsonObject.getJSONObject("meta").getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray albums = jsonObject.getJSONObject("data").getJSONArray("albums");
                    Gson gson = new Gson();
                    // Clearing only after the albums array is found means a response without it
                    // keeps the albums already shown.
                    albumList.clear();
                    for (int i = 0; i < albums.length(); i++) {
                        // Each album object is turned back into text and parsed by Gson, so
                        // Album's field names must match the JSON keys.
                        albumList.add(gson.fromJson(albums.getJSONObject(i).toString(), Album.class));
                    }
                    if (albumList.isEmpty()) {
                        Toast.makeText(ChoseAlbum.this, "还没有专辑", Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a failed request comes here; a reply with a non-200 meta code goes through
                // onSuccess.
                Toast.makeText(ChoseAlbum.this, "网络不可用", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
