/*
 * Stand-in for the ad network's listener (not served here): the callbacks InterstitialAd gives.
 */
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; the library's AdListener also has load, open and failure callbacks.
 */
public class AdListener {

    public void onAdClosed() {
    }
}
