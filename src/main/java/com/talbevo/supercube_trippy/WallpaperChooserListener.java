package com.talbevo.supercube_trippy;

import android.content.Intent;
import android.view.View;

/**
 * Shows a help dialog naming the app and hands it the live wallpaper chooser intent.
 */
final class WallpaperChooserListener implements View.OnClickListener {
    private CubeMain mainActivity;

    WallpaperChooserListener(CubeMain main) {
        mainActivity = main;
    }

    public final void onClick(View view) {
        // Any exception here is swallowed, so the click then does nothing.
        try {
            CubeSettings.showMessageDialog(mainActivity, new StringBuilder(
                    String.valueOf(mainActivity.getString(R.string.setlwphelp)))
                    .append(" ").append(
                            mainActivity.getString(R.string.app_name))
                    .toString(), new Intent(
                    "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"), true);
        } catch (Exception e) {
        }
    }
}
