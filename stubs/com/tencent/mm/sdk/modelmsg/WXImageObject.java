// Stand-in for the WeChat SDK's image share content: the picture is kept as JPEG bytes.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements IMediaObject {
    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            imageData = out.toByteArray();
        }
    }

    @Override
    public boolean checkArgs() {
        return imageData != null && imageData.length > 0 && imageData.length <= 10 * 1024 * 1024;
    }
}
