package com.talbevo.supercube_trippy;

import android.content.Intent;
import android.view.View;

/**
 * A click opens the CubeSettings activity from the main activity.
 */
final class SettingsOpenListener implements View.OnClickListener {
    private CubeMain mainActivity;

    SettingsOpenListener(CubeMain main) {
        mainActivity = main;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(mainActivity, CubeSettings.class);
        mainActivity.startActivity(intent);
    }
}
