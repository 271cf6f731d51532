/*
 * Extends the SDK camera fragment with a custom layout and, once the view loads, gives access to
 * five image views and a linear layout from that layout. The getters return null until loadView
 * has run.
 */
package com.garrotec.admin.kuibu.qkbb.camera;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrotec.admin.kuibu.R;

import org.lasque.tusdk.impl.components.camera.TuCameraFragment;

public class CustomCameraFragment extends TuCameraFragment{
    private ImageView imageView1,imageView2,imageView3,imageView4,imageView5;
    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    private LinearLayout linearLayout;

    public ImageView getImageView1() {
        return imageView1;
    }

    public ImageView getImageView3() {
        return imageView3;
    }

    public ImageView getImageView4() {
        return imageView4;
    }

    public ImageView getImageView5() {
        return imageView5;
    }

    public ImageView getImageView2() {
        return imageView2;
    }

    /**
     * Gives the resource ID of the custom layout that holds the extra image views and the linear
     * layout.
     */
    public static int getLayoutId()
    {
        return R.layout.custom_camera_fragment_layout;
    }


    @Override
    protected void loadView(ViewGroup viewGroup) {
        // The base class loads its own views first, and only then are the custom children looked
        // up by ID.
        super.loadView(viewGroup);
        imageView1 = getViewById(R.id.camera_imageview_1);
        imageView2 = getViewById(R.id.camera_imageview_2);
        imageView3 = getViewById(R.id.camera_imageview_3);
        imageView4= getViewById(R.id.camera_imageview_4);
        imageView5= getViewById(R.id.camera_imageview_5);
        linearLayout=getViewById(R.id.camera_linearlayout);

    }
}
