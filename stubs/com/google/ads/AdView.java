package com.google.ads;

import android.app.Activity;
import android.view.View;

/** Stand-in for the ad service: an empty view that asks no server for anything. */
public class AdView extends View {

    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }
}
