/*
 * Stand-in for the Google Mobile Ads SDK (not served): a request for a blank ad.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    /**
     * Loads a blank ad: the load is reported on the main looper, since callers set their listener
     * after asking for the ad.
     */
    void load(final AdListenerHolder holder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (holder.adListener != null) {
                    holder.adListener.onAdLoaded();
                }
            }
        });
    }

    static class AdListenerHolder {
        AdListener adListener;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
