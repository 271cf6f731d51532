// Stand-in for the TuSDK photo editor flow: it opens the editor fragment on the picture.
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.graphics.Bitmap;

import org.lasque.tusdk.impl.components.edit.TuEditMultipleFragment;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

import java.io.File;

public class TuEditMultipleComponent extends TuSdkComponent {

    public static class ComponentOption {
        private final TuEditMultipleOption editMultipleOption = new TuEditMultipleOption();

        public TuEditMultipleOption editMultipleOption() {
            return editMultipleOption;
        }
    }

    private final ComponentOption componentOption = new ComponentOption();
    private Bitmap image;
    private File tempFile;
    private boolean autoDismissWhenCompleted;

    public TuEditMultipleComponent(Activity activity, TuSdkComponentDelegate delegate) {
        super(activity, delegate);
    }

    public ComponentOption componentOption() {
        return componentOption;
    }

    public TuEditMultipleComponent setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public TuEditMultipleComponent setTempFilePath(File tempFile) {
        this.tempFile = tempFile;
        return this;
    }

    /** True: the editor's activity closes once the result is handed on. */
    public TuEditMultipleComponent setAutoDismissWhenCompleted(boolean autoDismissWhenCompleted) {
        this.autoDismissWhenCompleted = autoDismissWhenCompleted;
        return this;
    }

    @Override
    public void showComponent() {
        TuEditMultipleFragment fragment = componentOption.editMultipleOption().fragment();
        fragment.setDelegate(delegate);
        fragment.setImage(image);
        fragment.setTempFilePath(tempFile);
        fragment.setAutoDismissWhenCompleted(autoDismissWhenCompleted);
        new TuSdkHelperComponent(activity).presentModalNavigationActivity(fragment, true);
    }
}
