/*
 * Stand-in for the Google Mobile Ads SDK (not served): a view that loads a blank ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class NativeExpressAdView extends View {
    private final AdRequest.AdListenerHolder holder = new AdRequest.AdListenerHolder();

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        holder.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        adRequest.load(holder);
    }
}
