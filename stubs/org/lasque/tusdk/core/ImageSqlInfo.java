// Stand-in for the TuSDK record of a saved picture.
package org.lasque.tusdk.core;

public class ImageSqlInfo {
    /** The picture file's path. */
    public String path;

    public ImageSqlInfo(String path) {
        this.path = path;
    }
}
