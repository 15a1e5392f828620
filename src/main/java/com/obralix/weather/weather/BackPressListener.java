package com.obralix.weather.weather;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Back handling of a fragment: pops its own child back stack when that has entries.
 */
public class BackPressListener implements OnBackPressListener {
    private Fragment fragment;

    public BackPressListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager childManager = fragment.getChildFragmentManager();
        if (childManager.getBackStackEntryCount() > 0) {
            childManager.popBackStack();
            return true;
        }
        return false;
    }
}
