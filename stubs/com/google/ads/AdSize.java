package com.google.ads;

/** Stand-in for the ad service: an ad size. */
public class AdSize {
    /** The banner. */
    public static final AdSize a = new AdSize();
}
