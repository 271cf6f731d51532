// Stand-in for the TakePhoto library's picker and cropper: the crop is the largest centred region of the asked aspect.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TException;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TakePhoto {
    /** The request code of the gallery pick; the activity hands its result back through onActivityResult. */
    public static final int REQUEST_PICK_WITH_CROP = 31001;

    public interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String message);

        void takeCancel();
    }

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;

    public TakePhoto(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Opens an image picker; the picked image is then cropped into outPutUri. */
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_WITH_CROP);
    }

    /** Crops imageUri into outPutUri and reports the output to the listener. */
    public void onCrop(Uri imageUri, Uri outPutUri, CropOptions options) throws TException {
        // This stub crops at once, with no screen for the user, and reports success right away.
        // The TakePhoto library instead opens a cropping activity and reports its result later
        // through onActivityResult.
        crop(imageUri, outPutUri, options);
        listener.takeSuccess(new TResult(new TImage(outPutUri.getPath(), null)));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_WITH_CROP) return;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            listener.takeCancel();
            return;
        }
        try {
            onCrop(data.getData(), outPutUri, cropOptions);
        } catch (TException e) {
            listener.takeFail(new TResult(new TImage(outPutUri.getPath(), null)), e.getMessage());
        }
    }

    private void crop(Uri imageUri, Uri outPutUri, CropOptions options) throws TException {
        Bitmap source;
        try (InputStream in = open(imageUri)) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            throw new TException("cannot read " + imageUri + ": " + e.getMessage());
        }
        if (source == null) throw new TException("not an image: " + imageUri);
        int aspectX = options.getAspectX();
        int aspectY = options.getAspectY();
        if (aspectX <= 0 || aspectY <= 0) {
            aspectX = options.getOutputX();
            aspectY = options.getOutputY();
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = (int) Math.max(1, (long) height * aspectX / aspectY);
            } else {
                height = (int) Math.max(1, (long) width * aspectY / aspectX);
            }
        }
        Bitmap region = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        if (options.getOutputX() > 0 && options.getOutputY() > 0) {
            region = Bitmap.createScaledBitmap(region, options.getOutputX(), options.getOutputY(), true);
        }
        File file = new File(outPutUri.getPath());
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            region.compress(format, 90, out);
        } catch (IOException e) {
            throw new TException("cannot write " + file + ": " + e.getMessage());
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("no stream");
        return in;
    }
}
