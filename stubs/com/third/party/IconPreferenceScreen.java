package com.third.party;

import android.content.Context;
import android.preference.Preference;

/** Stand-in for the icon preference library: a preference with a title and an icon. */
public class IconPreferenceScreen extends Preference {

    public IconPreferenceScreen(Context context) {
        super(context);
    }
}
