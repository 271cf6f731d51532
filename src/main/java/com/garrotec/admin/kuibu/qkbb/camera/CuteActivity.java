/*
 * Crops an image file passed in under the "imagepath" extra to an 800 by 800 output in the app's
 * own crop screen. It writes the crop to a temporary file on the SD-card base path, then returns a
 * path to the caller under "imagePath" with RESULT_OK.
 */
package com.garrotec.admin.kuibu.qkbb.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TException;
import com.jph.takephoto.model.TResult;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import java.io.File;

public class CuteActivity extends TakePhotoActivity{
    private RelativeLayout relativeLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cute);
        String imagePath = getIntent().getStringExtra("imagepath");
        // With no path there is nothing to crop, so the activity closes without setting a result.
        if(imagePath==null){
         finish();
        }else{
            CropOptions cropOption = new CropOptions.Builder()   .setWithOwnCrop(true).setOutputX(800).setOutputY(800).create();
            File file=new File(imagePath);
            Uri uri = Uri.fromFile(file);
            // The crop output always goes to the same temphoto.jpg, so each crop overwrites the
            // one before.
            Uri fromFile = Uri.fromFile(new File(SDCardHelper.getSDCardBasePath()+ File.separator+"temphoto.jpg"));
            try {
                getTakePhoto().onCrop(uri,fromFile,cropOption);
            } catch (TException e) {
                // If the crop cannot start, the user sees a toast and the activity closes without
                // a result.
                Toast.makeText(this,"图片裁剪异常",Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                finish();
            }

        }


    }
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        result.getImage().getCompressPath();
        Intent intent = new Intent();
        // The path returned is the original path of the taken result, and the activity finishes at
        // once so the caller's onActivityResult receives it.
        intent.putExtra("imagePath",result.getImage().getOriginalPath());
        setResult(RESULT_OK,intent);
        finish();

    }

}
