package com.talbevo.supercube_trippy;

import android.preference.Preference;

import net.rbgrn.android.glwallpaperservice.d;

/**
 * When d.a(settings) is true, only the string "0" is accepted; any other value shows the
 * full-version prompt and returns false, so the preference stays unchanged.
 */
final class ZeroValueChangeListener implements Preference.OnPreferenceChangeListener {
    private CubeSettings settings;

    ZeroValueChangeListener(CubeSettings settings) {
        this.settings = settings;
    }

    public final boolean onPreferenceChange(Preference preference, Object newVal) {
        if (!"0".equals((String) newVal) && d.a(settings)) {
            CubeSettings.promptFullVersion(settings);
            return false;
        }
        return true;
    }
}
