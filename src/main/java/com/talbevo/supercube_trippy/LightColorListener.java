package com.talbevo.supercube_trippy;

import android.content.SharedPreferences;

final class LightColorListener implements yuku.ambilwarna.b {
    private FirstColorClickListener host;

    LightColorListener(FirstColorClickListener host) {
        this.host = host;
    }

    /**
     * Applies the picked ARGB color to light 1 at once and stores the int under "light1".
     */
    public final void a(int color) {
        CubeSettings.light1Color = CubeSettings.argbToFloats(color);
        SharedPreferences.Editor prefs = host.settings.findPreference("light1")
                .getEditor();
        prefs.putInt("light1", color);
        prefs.commit();
    }
}
