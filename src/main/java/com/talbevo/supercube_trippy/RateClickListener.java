package com.talbevo.supercube_trippy;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this package's market page and keeps the rate prompt from showing again.
 */
final class RateClickListener implements DialogInterface.OnClickListener {
    private CubeSettings settings;

    RateClickListener(CubeSettings settings) {
        this.settings = settings;
    }

    public final void onClick(DialogInterface dialog, int which) {
        settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + settings.getPackageName())));
        CubeSettings.disableRatePrompt(settings);
    }
}
