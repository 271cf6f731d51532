// Stand-in for the WeChat SDK's shared-content object (web page, image, ...).
package com.tencent.mm.sdk.modelmsg;

public interface IMediaObject {
    boolean checkArgs();
}
