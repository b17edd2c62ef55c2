package com.talbevo.supercube_trippy;

import android.preference.Preference;

import net.rbgrn.android.glwallpaperservice.d;

/**
 * When d.a(settings) is true, any non-empty new value shows the full-version prompt and is
 * refused. The empty string is always accepted.
 */
final class NonEmptyChangeListener implements Preference.OnPreferenceChangeListener {
    private CubeSettings settings;

    NonEmptyChangeListener(CubeSettings settings) {
        this.settings = settings;
    }

    public final boolean onPreferenceChange(Preference preference, Object newVal) {
        if (!"".equals((String) newVal) && d.a(settings)) {
            CubeSettings.promptFullVersion(settings);
            return false;
        }
        return true;
    }
}
