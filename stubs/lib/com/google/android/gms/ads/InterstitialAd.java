/*
 * Stand-in for a Google Mobile Ads interstitial. There is no ad server here, so an ad never loads:
 * isLoaded() stays false and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
        Log.d("InterstitialAd", "no ad server, no ad loaded");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d("InterstitialAd", "no ad loaded, nothing shown");
    }
}
