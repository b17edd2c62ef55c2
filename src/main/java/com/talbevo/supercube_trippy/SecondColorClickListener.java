package com.talbevo.supercube_trippy;

import android.preference.Preference;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Opens the picker preset to the stored second color; returning true tells the preference the
 * click was handled.
 */
final class SecondColorClickListener implements Preference.OnPreferenceClickListener {
	
	final CubeSettings settings;
	
	SecondColorClickListener(CubeSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		new AmbilWarnaDialog(settings, CubeSettings.toColor(CubeSettings.secondColor[0], CubeSettings.secondColor[1], CubeSettings.secondColor[2], CubeSettings.secondColor[3]), new ColorPickListener(this)).show();
		return true;
	}

}
