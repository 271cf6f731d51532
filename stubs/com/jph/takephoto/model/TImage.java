// Stand-in for the TakePhoto library's picked or cropped image.
package com.jph.takephoto.model;

public class TImage {
    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    /** Null: this stand-in does not compress. */
    public String getCompressPath() {
        return compressPath;
    }
}
