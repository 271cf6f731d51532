// Stand-in for the TuSDK activity that shows a TuSDK fragment over the screen (declare it in the manifest).
package org.lasque.tusdk.impl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class TuFragmentActivity extends FragmentActivity {
    private static final String EXTRA_FRAGMENT_KEY = "tusdk_fragment_key";
    private static final Map<Integer, TuFragment> pending = new HashMap<>();
    private static int nextKey;

    /** Starts this activity showing the fragment. */
    public static void present(Activity from, TuFragment fragment) {
        int key;
        synchronized (pending) {
            key = ++nextKey;
            pending.put(key, fragment);
        }
        from.startActivity(new Intent(from, TuFragmentActivity.class).putExtra(EXTRA_FRAGMENT_KEY, key));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        TuFragment fragment;
        synchronized (pending) {
            fragment = pending.remove(getIntent().getIntExtra(EXTRA_FRAGMENT_KEY, 0));
        }
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
