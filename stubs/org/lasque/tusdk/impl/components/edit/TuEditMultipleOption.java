// Stand-in for the TuSDK editor's settings: which fragment class edits, and where the result is saved.
package org.lasque.tusdk.impl.components.edit;

public class TuEditMultipleOption {
    private Class<?> componentClazz = TuEditMultipleFragment.class;
    boolean saveToAlbum;
    String saveToAlbumName;
    boolean autoRemoveTemp;
    boolean saveToTemp;

    /** A TuEditMultipleFragment subclass with a public no-argument constructor. */
    public void setComponentClazz(Class<?> componentClazz) {
        this.componentClazz = componentClazz;
    }

    public void setSaveToAlbum(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }

    public void setSaveToAlbumName(String saveToAlbumName) {
        this.saveToAlbumName = saveToAlbumName;
    }

    /** True: the temp file is deleted once the result is saved elsewhere. */
    public void setAutoRemoveTemp(boolean autoRemoveTemp) {
        this.autoRemoveTemp = autoRemoveTemp;
    }

    /** True: the result is written over the temp file (when it is not saved to an album). */
    public void setSaveToTemp(boolean saveToTemp) {
        this.saveToTemp = saveToTemp;
    }

    public TuEditMultipleFragment fragment() {
        try {
            TuEditMultipleFragment fragment = (TuEditMultipleFragment) componentClazz.newInstance();
            fragment.option = this;
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + componentClazz, e);
        }
    }
}
