/*
 * Loads Facebook Audience Network ads through static methods. loadInterstitial creates an
 * interstitial for a placement, shows it as soon as it loads and then tells an optional listener.
 * loadNative attaches its listener before loading a native ad and returns the NativeAd at once,
 * while it is still loading. The error, click, impression, display and dismiss callbacks are
 * empty, so callers only ever hear about a load that succeeds.
 */
package unnamed;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;

public class FacebookAdLoader {
    public static void loadInterstitial(final Context ct, String placement, final FacebookLoadListener fl_listener)
    {
        // Declared final so the listener can call show on this instance once it has loaded.
        final InterstitialAd interstitialAd = new InterstitialAd(ct, placement);
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            // Left empty, so fl_listener gets no call when loading fails.
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown first, then the caller is notified, which is the opposite order
                // from the AdMob loader.
                interstitialAd.show();
                if(fl_listener!=null){ fl_listener.onAdLoaded3(); }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Returns before loading finishes. The caller should wait for onAdLoaded3 before using the
     * ad's content.
     */
    public static NativeAd loadNative(Context ct, String unit_id_fb, final FacebookLoadListener fl_listener2)
    {
        NativeAd nativeAd = new NativeAd(ct, unit_id_fb);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A null listener is allowed, and loading still goes ahead without a callback.
                if(fl_listener2!=null){ fl_listener2.onAdLoaded3(); }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Loading starts only after the listener is attached.
        nativeAd.loadAd();

        return nativeAd;
    }

    public  interface FacebookLoadListener
    {
        void onAdLoaded3();
    }
}
