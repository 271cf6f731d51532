// Stand-in for the TuSDK photo editor screen: "完成" saves the picture and hands it to the delegate; no editing engine.
package org.lasque.tusdk.impl.components.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.lasque.tusdk.core.ImageSqlInfo;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

import java.io.File;
import java.io.IOException;

/**
 * The stand-in has no editing engine of its own: the app overrides the actions it needs.
 */
public class TuEditMultipleFragment extends TuFragment {
    TuEditMultipleOption option = new TuEditMultipleOption();
    private TuSdkComponent.TuSdkComponentDelegate delegate;
    private Bitmap image;
    private File tempFile;
    private boolean autoDismissWhenCompleted;

    public void setDelegate(TuSdkComponent.TuSdkComponentDelegate delegate) {
        this.delegate = delegate;
    }

    public TuSdkComponent.TuSdkComponentDelegate getDelegate() {
        return delegate;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setTempFilePath(File tempFile) {
        this.tempFile = tempFile;
    }

    public void setAutoDismissWhenCompleted(boolean autoDismissWhenCompleted) {
        this.autoDismissWhenCompleted = autoDismissWhenCompleted;
    }

    /**
     * The bar offers only crop and done, unlike the TuSDK multi-editor, which also lists other
     * actions such as filters.
     */
    @Override
    protected void loadView(ViewGroup root) {
        Context context = root.getContext();
        ImageView picture = new ImageView(context);
        picture.setBackgroundColor(0xFF263238);
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        picture.setImageBitmap(image);
        root.addView(picture, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(context);
        Button cut = new Button(context);
        cut.setText("裁剪");
        cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAction(TuEditActionType.TypeCuter);
            }
        });
        Button done = new Button(context);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                complete();
            }
        });
        bar.addView(cut, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** An action's own editor; the stand-in has none, so an action the subclass leaves to it does nothing. */
    protected void handleAction(TuEditActionType actionType) {
    }

    /**
     * Saves the picture (to the album when asked, else over the temp file when asked, else it is the
     * temp file) and hands the result to the delegate.
     */
    protected void complete() {
        TuSdkResult result = new TuSdkResult();
        result.image = image;
        File file = tempFile;
        Error error = null;
        if (option.saveToAlbum) {
            file = TuSdk.saveToAlbum(getActivity(), image, option.saveToAlbumName);
        } else if (option.saveToTemp && tempFile != null) {
            try {
                TuSdk.writeJpeg(image, tempFile);
            } catch (IOException e) {
                file = null;
            }
        }
        if (file == null) {
            error = new Error("the picture could not be saved");
        } else if (option.autoRemoveTemp && tempFile != null && !tempFile.equals(file)) {
            tempFile.delete();
        }
        result.imageSqlInfo = new ImageSqlInfo(file == null ? null : file.getPath());
        Activity activity = getActivity();
        if (delegate != null) delegate.onComponentFinished(result, error, this);
        if (autoDismissWhenCompleted && activity != null) activity.finish();
    }
}
