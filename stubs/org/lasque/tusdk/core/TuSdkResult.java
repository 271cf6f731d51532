// Stand-in for the TuSDK result of a capture or an edit: the picture and the file it was saved to.
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

public class TuSdkResult {
    public Bitmap image;
    public ImageSqlInfo imageSqlInfo;

    @Override
    public String toString() {
        return "TuSdkResult{" + (imageSqlInfo == null ? "unsaved" : imageSqlInfo.path) + "}";
    }
}
