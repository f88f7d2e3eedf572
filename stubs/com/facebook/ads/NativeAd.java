/*
 * Stand-in for the Facebook Audience Network SDK (not served).
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends BlankAd {

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
