/*
 * Settings click handler that hands the click to CubeSettings.promptFullVersion for the activity
 * it was built with, then returns true so the click counts as handled.
 */
package com.talbevo.supercube_trippy;

import android.preference.Preference;

/**
 * Offers the full version when 'fullver' is clicked.
 */
final class FullVersionClickListener implements Preference.OnPreferenceClickListener {
    private CubeSettings settings;

    FullVersionClickListener(CubeSettings settings) {
        this.settings = settings;
    }

    public final boolean onPreferenceClick(Preference preference) {
        CubeSettings.promptFullVersion(settings);
        return true;
    }
}
