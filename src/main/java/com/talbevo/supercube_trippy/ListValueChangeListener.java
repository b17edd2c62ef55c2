/*
 * Limits the cube image choice when d.a(settings) is true: only names among the first quarter of
 * cubeImages are accepted, and any other name shows the full-version prompt and is refused.
 */
package com.talbevo.supercube_trippy;

import android.preference.Preference;

import net.rbgrn.android.glwallpaperservice.d;

final class ListValueChangeListener implements Preference.OnPreferenceChangeListener {
    private CubeSettings settings;

    ListValueChangeListener(CubeSettings settings) {
        this.settings = settings;
    }

    public final boolean onPreferenceChange(Preference preference, Object newVal) {
        if (d.a(settings)) {
            String selected = (String) newVal;

            boolean found = false;
            // Example: 10 images gives limit 2, so only entries 0 and 1 pass; 3 images gives 0,
            // which is raised to 1 so entry 0 still passes.
            int limit = CubeSettings.cubeImages.length / 4;
            if (limit == 0) {
                limit = 1;
            }
            for (int i = 0; i < limit; i++) {
                if (CubeSettings.cubeImages[i].equals(selected)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                CubeSettings.promptFullVersion(settings);
                return false;
            }
        }
        return true;
    }
}
