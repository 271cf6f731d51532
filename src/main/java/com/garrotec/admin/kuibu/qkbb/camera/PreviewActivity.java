/*
 * Shows a full-screen preview of the image named by the "filePath" extra, with cancel and confirm
 * buttons. Cancel closes the preview. Confirm passes the same path, as "imagePath", to the photo
 * release screen and closes the preview.
 */
package com.garrotec.admin.kuibu.qkbb.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.activity.ReleasePhoto;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

        setContentView(R.layout.activity_preview);

        //预览照片
        ImageView id_iv_preview_photo = (ImageView)findViewById(R.id.id_iv_preview_photo);
        //取消
        ImageView id_iv_cancel = (ImageView)this.findViewById(R.id.id_iv_cancel);
        //完成
        ImageView id_iv_ok = (ImageView)this.findViewById(R.id.id_iv_ok);

        id_iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreviewActivity.this.finish();
            }
        });
        id_iv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PreviewActivity.this, ReleasePhoto.class);
                // The key changes here from "filePath" to "imagePath", the extra name that
                // ReleasePhoto is started with in the edit fragment as well.
                intent.putExtra("imagePath", getIntent().getStringExtra("filePath"));
                startActivity(intent);
                // The preview finishes after launching, so going back from the release screen
                // skips it.
                PreviewActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        if(intent != null){
            String filePath = intent.getStringExtra("filePath");
            // A file that cannot be found or decoded gives a null bitmap, which leaves the preview
            // empty.
            Bitmap bitmap =getBitmapByPath(filePath);
            id_iv_preview_photo.setImageBitmap(bitmap);
        }else{
            Toast.makeText(this, "图片加载错误", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Decodes the whole file into a bitmap. It returns null if the file is not found, and the
     * finally block closes the stream after decoding, whether or not decoding succeeded.
     */
    public Bitmap getBitmapByPath(String filePath){

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally {
            if(fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }



}
