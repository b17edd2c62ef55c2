/*
 * Preference click handler that parses the URL given at construction into an ACTION_VIEW intent
 * and starts it from the settings activity, returning true so the click counts as handled.
 */
package com.talbevo.supercube_trippy;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the url of a recommended app.
 */
final class UrlClickListener implements Preference.OnPreferenceClickListener {
    private CubeSettings settings;
    private String url;

    UrlClickListener(CubeSettings settings, String url) {
        this.settings = settings;
        this.url = url;
    }

    public final boolean onPreferenceClick(Preference preference) {
        settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
