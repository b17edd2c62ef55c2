package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad service: an empty view of the banner's size that asks no server for
 * anything.
 */
public class AdView extends View {
    private final AdSize size;

    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
        this.size = size;
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(size.width * density), widthMeasureSpec),
                resolveSize(Math.round(size.height * density), heightMeasureSpec));
    }
}
