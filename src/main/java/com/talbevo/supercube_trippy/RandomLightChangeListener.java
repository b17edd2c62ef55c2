package com.talbevo.supercube_trippy;

import android.preference.Preference;

import net.rbgrn.android.glwallpaperservice.d;

final class RandomLightChangeListener implements Preference.OnPreferenceChangeListener {
    private CubeSettings settings;

    RandomLightChangeListener(CubeSettings settings) {
        this.settings = settings;
    }

    public final boolean onPreferenceChange(Preference preference, Object newVal) {
        // Random light is locked when d.a is true: the change is rejected with the prompt.
        if (d.a(settings)) {
            CubeSettings.promptFullVersion(settings);
            return false;
        }
        return true;
    }
}
