/*
 * Opens a colour picker when the preference is clicked, seeded with light2Color packed into one
 * int, and passes the result to a ColorPickListener.
 */
package com.talbevo.supercube_trippy;

import android.preference.Preference;

import yuku.ambilwarna.AmbilWarnaDialog;

final class SecondColorClickListener implements Preference.OnPreferenceClickListener {
	
	final CubeSettings settings;
	
	SecondColorClickListener(CubeSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		new AmbilWarnaDialog(settings, CubeSettings.packArgb(CubeSettings.light2Color[0], CubeSettings.light2Color[1], CubeSettings.light2Color[2], CubeSettings.light2Color[3]), new ColorPickListener(this)).show();
		// Returning true marks the click as handled.
		return true;
	}

}
