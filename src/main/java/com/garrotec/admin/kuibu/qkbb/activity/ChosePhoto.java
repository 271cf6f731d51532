/*
 * Shows the files in the "keeboo_photo" folder under the SD card base path as a three-column grid,
 * newest first. onCreate fills the list before building the grid adapter from it. The title bar's
 * right button closes the screen. If the adapter reports more than one chosen photo, the button
 * first opens SelectMoreGraff with those photos. onChosen relabels that button using the same
 * more-than-one threshold.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.adapter.ChosePhotoAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChosePhoto extends AppCompatActivity {
    private TitleBarView titleBarView;
    private RecyclerView recyclerView;
    /**
     * list is the copy handed to the adapter; temList holds the raw result of getImageUrlList.
     */
    private List<String> list;
    private List<String> temList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_photo);
        // initData must come first. If findView ran first, list would still be null, and the whole
        // adapter and title bar setup would be skipped.
        initData();
        findView();
    }

    /**
     * Returns an empty list, not null, when the folder is missing or listFiles yields null, for
     * example when the path is not a directory.
     */
    private List<String> getImageUrlList()throws ArrayIndexOutOfBoundsException {
        List<String> urlList=new ArrayList<String>();
        File file=new File(SDCardHelper.getSDCardBasePath()+File.separator+"keeboo_photo");
        if (file.exists()){
        File url[]=file.listFiles();
        if (url==null) return urlList;
        int i,j;
        // bubble sort, newest first
        for(i=0;i<url.length;i++) {
            for (j = 0; j <url.length-i-1; j++)
                if(url[j].lastModified() <url[j+1].lastModified()) {
                    File tempFile;
                    tempFile = url[j];
                    url[j] = url[j+1];
                    url[j+1] = tempFile;
                }
        }
        for (i=0;i<url.length;i++) {
            // The File's toString is the path as built: base path, separator, folder name, then
            // file name.
            urlList.add(url[i].toString());
        }
        }
        return urlList;
    }

    private void initData() {
        temList=getImageUrlList();
        list=new ArrayList<String>();
        if(temList!=null){
            for(int i=0;i<temList.size();i++){
                list.add(temList.get(i));
            }
        }
    }

    private void findView() {
        titleBarView=(TitleBarView)findViewById(R.id.chose_photo_titlebar);
        recyclerView=(RecyclerView)findViewById(R.id.chose_photo_recyclerview);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(gridLayoutManager);
        if(list!=null){
            final ChosePhotoAdapter adapter=new ChosePhotoAdapter(this,list);
            adapter.setList(list);
            // Gives the adapter a reference to this activity, so it can reach public methods such
            // as onChosen.
            adapter.setActivity(ChosePhoto.this);
            recyclerView.setAdapter(adapter);
            titleBarView.setCenterTexiView("选择图片");
            titleBarView.settextColor(Color.GRAY);
            titleBarView.setLeftButton(R.mipmap.fanhui_04);
            titleBarView.setRightButton("取消");
            titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            titleBarView.setRightButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With one photo or none chosen, the button only closes the screen and passes
                    // nothing on.
                    if (adapter.getChosen().size() > 1) {
                        Intent intent = new Intent(ChosePhoto.this, SelectMoreGraff.class);
                        intent.putExtra("itemlist", adapter.getChosen());
                        startActivity(intent);
                    }
                    finish();
                }
            });
        }
    }

    /**
     * 长按选中的照片数：选了两张以上，右上角就去一起发布。
     */
    public void onChosen(int count) {
        // This mirrors the threshold on the right button's click: more than one chosen photo shows
        // the next-step label, otherwise the cancel label.
        titleBarView.setRightButton(count > 1 ? "下一步" : "取消");
    }
}
