package com.talbevo.supercube_trippy;

import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;

/**
 * A click shows a message dialog with the wallpaper help text and the app name, carrying an intent
 * that opens the live wallpaper chooser. Any exception is swallowed, so a failure leaves the click
 * with no effect.
 */
final class WallpaperChooserListener implements View.OnClickListener {
    private CubeMain mainActivity;

    WallpaperChooserListener(CubeMain main) {
        mainActivity = main;
    }

    public final void onClick(View view) {
        try {
            CubeSettings.showMessageDialog(mainActivity,
                    mainActivity.getString(R.string.setlwphelp) + " "
                    + mainActivity.getString(R.string.app_name),
                    new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), true);
        } catch (Exception e) {
        }
    }
}
