/*
 * Stand-in for the ad network's interstitial ad (not served here). It loads without a network and
 * "shows" by opening and, on the next turn of the main looper, closing: no ad is fetched or drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** An ad is ready once the request is answered; here that needs only an ad unit id. */
    public void loadAd(AdRequest request) {
        loaded = adUnitId != null && !adUnitId.isEmpty();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Only onAdClosed is called, one main-looper turn later; the library first calls onAdOpened
     * and closes only when the user dismisses the ad.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
