/*
 * Takes a color chosen in the picker, stores it as the second light's float components, and
 * commits the raw int under the "light2" preference key.
 */
package com.talbevo.supercube_trippy;

import android.content.SharedPreferences;

final class ColorPickListener implements yuku.ambilwarna.b {
    private SecondColorClickListener host;

    ColorPickListener(SecondColorClickListener host) {
        this.host = host;
    }

    public final void a(int color) {
        // Later frames read light2Color, so the picked color shows at once.
        CubeSettings.light2Color = CubeSettings.argbToFloats(color);
        SharedPreferences.Editor prefs = host.settings.findPreference("light2")
                .getEditor();
        prefs.putInt("light2", color);
        prefs.commit();
    }
}
