// Stand-in for the TuSDK camera settings; the filter settings are kept but there is no filter engine.
package org.lasque.tusdk.impl.components.camera;

public class TuCameraOption {
    boolean enableFilters;
    boolean showFilterDefault;
    boolean saveLastFilter;
    boolean displayAlbumPoster;
    boolean autoReleaseAfterCaptured;
    boolean enableOnlineFilter;
    boolean disableContinueFocus;
    String saveToAlbumName;

    public void setEnableFilters(boolean enableFilters) {
        this.enableFilters = enableFilters;
    }

    public void setShowFilterDefault(boolean showFilterDefault) {
        this.showFilterDefault = showFilterDefault;
    }

    public void setSaveLastFilter(boolean saveLastFilter) {
        this.saveLastFilter = saveLastFilter;
    }

    public void setDisplayAlbumPoster(boolean displayAlbumPoster) {
        this.displayAlbumPoster = displayAlbumPoster;
    }

    /** True: the camera stops after each capture until startCameraCapture. */
    public void setAutoReleaseAfterCaptured(boolean autoReleaseAfterCaptured) {
        this.autoReleaseAfterCaptured = autoReleaseAfterCaptured;
    }

    public void setEnableOnlineFilter(boolean enableOnlineFilter) {
        this.enableOnlineFilter = enableOnlineFilter;
    }

    public void setDisableContinueFoucs(boolean disableContinueFocus) {
        this.disableContinueFocus = disableContinueFocus;
    }

    /** The album the pictures are saved in. */
    public void setSaveToAlbumName(String saveToAlbumName) {
        this.saveToAlbumName = saveToAlbumName;
    }

    public TuCameraFragment fragment() {
        TuCameraFragment fragment = new TuCameraFragment();
        fragment.option = this;
        return fragment;
    }
}
