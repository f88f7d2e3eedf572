/*
 * Stand-in for the Facebook Audience Network SDK (not served): show() shows nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends BlankAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void show() {
    }
}
