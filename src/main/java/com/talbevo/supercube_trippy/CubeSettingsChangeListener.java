/*
 * Handles a change to a boolean preference: when the check on settings returns true, it shows the
 * full-version prompt and vetoes the change; otherwise switching it on starts image picking.
 */
package com.talbevo.supercube_trippy;

import android.preference.Preference;

final class CubeSettingsChangeListener implements Preference.OnPreferenceChangeListener {
	
	private CubeSettings settings;

	CubeSettingsChangeListener(CubeSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean rc = true;
		
		if (net.rbgrn.android.glwallpaperservice.d.a(settings)) {
			CubeSettings.promptFullVersion(settings);
			// Returning false makes Android keep the old preference value.
			rc = false;
		} else{
			// The cast requires a Boolean value.
			Boolean value = (Boolean)newValue;
			
			if(value.booleanValue()) {
				CubeSettings.pickOwnImage(settings);
			}
		}
		
		return rc;
	}

}
