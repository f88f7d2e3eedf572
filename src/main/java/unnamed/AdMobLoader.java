/*
 * Loads Google Mobile Ads, either into a banner view the caller supplies or into a new
 * interstitial. Each call initializes MobileAds with the given app id, builds a default AdRequest
 * and starts loading. An AdListener forwards the loaded event to an optional AdMobLoadListener.
 * Only the interstitial path shows the ad by itself once it has loaded.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdMobLoader {

    /**
     * Size and unit id are set on the view before loadAd, because the Mobile Ads SDK needs both
     * before a load can start.
     */
    public static void loadBanner(Context context, String app_id_ads, String unit_id, NativeExpressAdView nav_ads, AdSize size, final AdMobLoadListener aml_listener) {
        MobileAds.initialize(context, app_id_ads);
        AdRequest adRequest = new AdRequest.Builder().build();

        nav_ads.setAdSize(size);
        nav_ads.setAdUnitId(unit_id);
        nav_ads.loadAd(adRequest);

        nav_ads.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The null check lets callers pass no listener and just load the banner.
                if(aml_listener!=null) {aml_listener.onAdLoaded2();}
            }
        });

    }

    public static void loadInterstitial(Context context, String app_id_ads, String unit_id, final AdMobLoadListener aml_listener) {
        MobileAds.initialize(context, app_id_ads);
        // Declared final so the anonymous listener below can call show on this instance.
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(unit_id);

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(aml_listener!=null) {aml_listener.onAdLoaded2();}
                // The callback runs first, then the interstitial is shown.
                interstitial.show();
            }
        });

    }
    /**
     * A callback with no arguments, fired only when the ad has loaded.
     */
    public interface AdMobLoadListener
    {
        void onAdLoaded2();
    }
}
