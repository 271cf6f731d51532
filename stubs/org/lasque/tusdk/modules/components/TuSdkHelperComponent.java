// Stand-in for the TuSDK helper that opens its screens.
package org.lasque.tusdk.modules.components;

import android.app.Activity;

import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.activity.TuFragmentActivity;

public class TuSdkHelperComponent {
    private final Activity activity;

    public TuSdkHelperComponent(Activity activity) {
        this.activity = activity;
    }

    /** Shows the fragment in its own activity (TuFragmentActivity) over the current one. */
    public void presentModalNavigationActivity(TuFragment fragment, boolean animated) {
        TuFragmentActivity.present(activity, fragment);
    }
}
