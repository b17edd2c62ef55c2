package com.google.ads;

/** Stand-in for the ad service: a request for an ad. */
public class AdRequest {
}
