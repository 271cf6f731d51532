// Stand-in for the RongCloud IM SDK's user profile (id, name, portrait).
package io.rong.imlib.model;

import android.net.Uri;

/**
 * Unlike RongCloud's class, this stub has no setUserId or setPortraitUri.
 */
public class UserInfo {
    private final String userId;
    private String name;
    private final Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
