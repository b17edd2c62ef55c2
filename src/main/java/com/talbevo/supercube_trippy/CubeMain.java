package com.talbevo.supercube_trippy;

import android.app.Activity;
import android.os.Bundle;

/**
 * Main screen: one button opens the settings, the other explains how to set the wallpaper.
 */
public class CubeMain extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.opensettings).setOnClickListener(new SettingsOpenListener(this));
        findViewById(R.id.setwallpaper).setOnClickListener(new WallpaperChooserListener(this));
    }
}
