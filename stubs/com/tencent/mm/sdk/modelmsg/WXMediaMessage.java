// Stand-in for the WeChat SDK's share message: title, description, thumbnail and content.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** WeChat refuses thumbnails larger than this. */
    public static final int THUMB_LENGTH_LIMIT = 32768;

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs()
                && (thumbData == null || thumbData.length <= THUMB_LENGTH_LIMIT);
    }
}
