/*
 * Opens a colour picker when the preference is clicked, seeded with light1Color packed into one
 * int, and passes the result to a LightColorListener.
 */
package com.talbevo.supercube_trippy;

import android.preference.Preference;

import yuku.ambilwarna.AmbilWarnaDialog;

final class FirstColorClickListener implements Preference.OnPreferenceClickListener {
	
	final CubeSettings settings;
	
	FirstColorClickListener(CubeSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		new AmbilWarnaDialog(settings, CubeSettings.packArgb(CubeSettings.light1Color[0], CubeSettings.light1Color[1], CubeSettings.light1Color[2], CubeSettings.light1Color[3]), new LightColorListener(this)).show();
		// Returning true marks the click as handled.
		return true;
	}

}
