// Stand-in for the TuSDK component base: a flow that ends by handing its result to the delegate.
package org.lasque.tusdk.modules.components;

import android.app.Activity;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent {

    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
    }

    protected final Activity activity;
    protected final TuSdkComponentDelegate delegate;

    protected TuSdkComponent(Activity activity, TuSdkComponentDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public abstract void showComponent();
}
