// Stand-in for the TuSDK base fragment: it builds its root, then loadView and viewDidLoad fill it.
package org.lasque.tusdk.impl.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class TuFragment extends Fragment {
    private ViewGroup rootView;

    /**
     * The root is a FrameLayout; a subclass that declares a static getLayoutId() gets that layout
     * inflated into it first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        int layoutId = staticLayoutId();
        if (layoutId != 0) inflater.inflate(layoutId, rootView, true);
        loadView(rootView);
        viewDidLoad(rootView);
        return rootView;
    }

    private int staticLayoutId() {
        try {
            Method method = getClass().getMethod("getLayoutId");
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == int.class) {
                return (Integer) method.invoke(null);
            }
        } catch (ReflectiveOperationException e) {
            // no layout of its own
        }
        return 0;
    }

    protected void loadView(ViewGroup view) {
    }

    protected void viewDidLoad(ViewGroup view) {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }
}
