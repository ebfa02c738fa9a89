/*
 * Keeps one interstitial ad in a static field shared by every screen. loadAd creates and requests
 * it. showAd shows it on back when it is loaded and otherwise closes the screen at once.
 * closeScreen runs in both cases: it closes the screen, restarts SplashActivity's ad timer and
 * requests the next ad. loadAd has to run before showAd can show anything.
 */
package com.fenviren.vestigedemo.other;

import android.app.Activity;

import com.fenviren.vestigedemo.activity.CustomActivity;
import com.fenviren.vestigedemo.activity.SplashActivity;
import com.fenviren.vestigedemo.activity.VideoActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One interstitial ad for the whole app. It is shown on back from the video and artist screens,
 * and that screen closes once the ad does.
 */
public class AdManager {

    static InterstitialAd interstitialAd;

    public static void loadAd(Activity activity, String adUnitId) {
        // Built on the application context, so the static field does not hold the calling
        // activity.
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * page is "video" or "artist", the screen the back press came from. Without a loaded ad that
     * screen closes at once.
     */
    public static void showAd(final String page, final Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Replaces any listener set by an earlier show, so the close reaches this page and
            // activity.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    closeScreen(page, activity);
                }
            });
            interstitialAd.show();
        } else {
            closeScreen(page, activity);
        }
    }

    /**
     * A page other than "video" or "artist" closes nothing but still restarts the timer and
     * reloads the ad. The activity must be of the class its page names, or the cast throws
     * ClassCastException.
     */
    static void closeScreen(String page, Activity activity) {
        if (page.equals("video")) {
            ((VideoActivity) activity).closeWithAnimation();
        } else if (page.equals("artist")) {
            ((CustomActivity) activity).finishWithTransition();
        }
        SplashActivity.startAdTimer();
        // Reloads the same ad object so the next back press finds one ready.
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
