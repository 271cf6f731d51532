// Stand-in for the TuSDK camera screen: a capture saves the picture and hands a TuSdkResult to the delegate.
package org.lasque.tusdk.impl.components.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lasque.tusdk.core.ImageSqlInfo;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

import java.io.File;

public class TuCameraFragment extends TuFragment {

    public interface TuCameraFragmentDelegate {
        void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result);

        /** True when the delegate takes the result over; otherwise onTuCameraFragmentCaptured follows. */
        boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result);

        void onTuAlbumDemand(TuCameraFragment fragment);

        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
    }

    TuCameraOption option = new TuCameraOption();
    private final TuCamera camera = new TuCamera(this);
    private TuCameraFragmentDelegate delegate;
    private ImageView albumPosterView;
    private TextView hubView;

    public void setDelegate(TuCameraFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    public TuCamera getCamera() {
        return camera;
    }

    /** The small picture that opens the album (onTuAlbumDemand). */
    public ImageView getAlbumPosterView() {
        return albumPosterView;
    }

    /** Hides the "processing" sign a capture shows. */
    public void hubDismissRightNow() {
        if (hubView != null) hubView.setVisibility(View.GONE);
    }

    /**
     * The screen is a plain dark panel with an album poster and a capture button, with no live
     * camera preview, unlike the TuSDK camera screen, which shows what the camera sees; the filter
     * settings in the option are not read here.
     */
    @Override
    protected void loadView(ViewGroup root) {
        Context context = root.getContext();
        FrameLayout screen = new FrameLayout(context);
        screen.setBackgroundColor(0xFF263238);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(24, 24, 24, 24);
        albumPosterView = new ImageView(context);
        albumPosterView.setBackgroundColor(0xFF90A4AE);
        albumPosterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        albumPosterView.setVisibility(option.displayAlbumPoster ? View.VISIBLE : View.GONE);
        albumPosterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) delegate.onTuAlbumDemand(TuCameraFragment.this);
            }
        });
        Button capture = new Button(context);
        capture.setText("拍照");
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                camera.capturePhoto();
            }
        });
        bar.addView(albumPosterView, new LinearLayout.LayoutParams(120, 120));
        bar.addView(capture, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        screen.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        hubView = new TextView(context);
        hubView.setText("处理中…");
        hubView.setTextColor(0xFFFFFFFF);
        hubView.setVisibility(View.GONE);
        screen.addView(hubView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(screen, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        camera.startCameraCapture();
    }

    @Override
    public void onPause() {
        camera.stopCameraCapture();
        super.onPause();
    }

    void onCaptured(Bitmap picture) {
        if (hubView != null) hubView.setVisibility(View.VISIBLE);
        if (option.autoReleaseAfterCaptured) camera.stopCameraCapture();
        File file = TuSdk.saveToAlbum(getActivity(), picture, option.saveToAlbumName);
        TuSdkResult result = new TuSdkResult();
        result.image = picture;
        result.imageSqlInfo = new ImageSqlInfo(file == null ? null : file.getPath());
        if (delegate == null) {
            hubDismissRightNow();
        } else if (file == null) {
            hubDismissRightNow();
            delegate.onComponentError(this, result, new Error("the picture could not be saved"));
        } else if (!delegate.onTuCameraFragmentCapturedAsync(this, result)) {
            delegate.onTuCameraFragmentCaptured(this, result);
        }
    }
}
