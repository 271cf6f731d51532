/*
 * Reads an image's width and height, each wrapped in its own object the way the store returns
 * them.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

/**
 * The file store's image info answer: {"ImageWidth":{"value":..},"ImageHeight":{"value":..}}.
 */
public class ImageInfo {
    /**
     * Named to match the answer keys. With no setters, a field stays null when its key is absent,
     * so callers must check for null before calling getValue.
     */
    private ImageWidthBean ImageWidth;
    private ImageHeightBean ImageHeight;

    public ImageWidthBean getImageWidth() {
        return ImageWidth;
    }

    public ImageHeightBean getImageHeight() {
        return ImageHeight;
    }

    public static class ImageWidthBean {
        private int value;

        public int getValue() {
            return value;
        }
    }

    public static class ImageHeightBean {
        private int value;

        public int getValue() {
            return value;
        }
    }
}
