package com.talbevo.supercube_trippy;

import android.content.DialogInterface;

/**
 * Cancel on the rate prompt starts the open count again from 0.
 */
final class OpenCountResetListener implements DialogInterface.OnClickListener {
    private CubeSettings settings;

    OpenCountResetListener(CubeSettings settings) {
        this.settings = settings;
    }

    public final void onClick(DialogInterface dialog, int which) {
        settings.openCount = 0;
        settings.storeOpenCount();
    }
}
