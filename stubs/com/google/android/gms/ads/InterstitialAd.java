/*
 * Stand-in for the Google Mobile Ads SDK (not served): loads a blank ad, and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final AdRequest.AdListenerHolder holder = new AdRequest.AdListenerHolder();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        holder.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        adRequest.load(holder);
    }

    public void show() {
    }
}
