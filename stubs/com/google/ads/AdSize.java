package com.google.ads;

/** Stand-in for the ad service: an ad size in dp. */
public class AdSize {
    /** The banner, 320x50. */
    public static final AdSize a = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
