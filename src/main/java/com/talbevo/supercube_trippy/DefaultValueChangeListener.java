/*
 * Checks a background-effect choice before it is stored: when d.a(settings) is true, any value
 * other than the first bgEffects entry shows the full-version prompt and returns false, which
 * keeps the old value.
 */
package com.talbevo.supercube_trippy;

import android.preference.Preference;

import net.rbgrn.android.glwallpaperservice.d;

final class DefaultValueChangeListener implements Preference.OnPreferenceChangeListener {
    private CubeSettings settings;

    DefaultValueChangeListener(CubeSettings settings) {
        this.settings = settings;
    }

    public final boolean onPreferenceChange(Preference preference, Object newVal) {
        String selected = (String) newVal;
        if (!CubeSettings.bgEffects[0].equals(selected)) {
            if (d.a(settings)) {
                CubeSettings.promptFullVersion(settings);
                return false;
            }
        }
        return true;
    }
}
