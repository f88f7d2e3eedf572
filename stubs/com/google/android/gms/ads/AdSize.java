/*
 * Stand-in for the Google Mobile Ads SDK (not served): an ad's size; nothing is drawn, so it keeps none.
 */
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
