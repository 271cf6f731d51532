// Stand-in for the WeChat SDK's web-page share content.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements IMediaObject {
    public String webpageUrl;

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0 && webpageUrl.length() <= 10240;
    }
}
