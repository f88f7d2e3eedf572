/*
 * Stand-in for the Facebook Audience Network SDK (not served): an ad that loads blank, with no
 * network.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class BlankAd implements Ad {
    AdListener adListener;

    /**
     * The load is reported on the main looper, since callers may set their listener after it.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded(BlankAd.this);
                }
            }
        });
    }
}
