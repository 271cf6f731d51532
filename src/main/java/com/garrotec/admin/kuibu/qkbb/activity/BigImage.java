/*
 * Shows the image file whose path arrives in the "imagepath" extra in a zoomable TouchImageView,
 * and closes when the image is tapped.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TouchImageView;

public class BigImage extends AppCompatActivity {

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
        String str = getIntent().getStringExtra("imagepath");
        // decodeFile returns null for a file it cannot read or decode, and the view is then left
        // empty.
        Bitmap bitmap = BitmapFactory.decodeFile(str);
        if (bitmap != null) {
            touchImageView.setImageBitmap(bitmap);
        }

    }
}
