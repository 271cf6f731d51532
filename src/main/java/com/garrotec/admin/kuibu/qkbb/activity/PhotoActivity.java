package com.garrotec.admin.kuibu.qkbb.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.view.TouchImageView;

import org.xutils.x;

/**
 * 查看大图: one picture full screen, to zoom and pan; a tap closes it. "imagename" is an OSS
 * object name when "flage" is true, else already an address (a WeChat avatar). BigImage does the
 * same for a local file.
 */
public class PhotoActivity extends AppCompatActivity {

    private TouchImageView touchImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        touchImageView = (TouchImageView) findViewById(R.id.bigimage_image);
        touchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String imagename = getIntent().getStringExtra("imagename");
        boolean flage = getIntent().getBooleanExtra("flage", true);
        if (imagename != null) {
            String url = flage ? OSShelp.getImageUrlByImageName(imagename) : imagename;
            x.image().bind(touchImageView, url);
        }
    }
}
