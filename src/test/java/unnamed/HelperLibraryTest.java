/*
 * Checks the helper library's ad loaders against the blank-ad stubs, and its preferences wrapper,
 * under Robolectric. The stub ads report a load by posting it to the main looper, so each ad test
 * counts listener calls both before and after the looper is idled. PrefsHelper is checked by
 * writing through one instance and reading back through a new one.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

/**
 * Jobs 21-23: the helper library's ad loaders and preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts listener calls; JUnit makes a new test instance for each test, so the count always
     * starts at 0.
     */
    private int loaded;

    @Test
    public void adMobLoadsABannerAndAnInterstitialAndTellsTheListener() {
        AdMobLoader.AdMobLoadListener listener = () -> loaded++;
        AdMobLoader.loadBanner(context, "app", "banner", new NativeExpressAdView(context), new AdSize(320, 100), listener);
        AdMobLoader.loadInterstitial(context, "app", "interstitial", listener);
        // A null listener must be accepted and add nothing, so three loads give a count of two.
        AdMobLoader.loadInterstitial(context, "app", "interstitial", null);
        // Nothing is counted yet, since the load callbacks are only posted to the main looper.
        assertEquals(0, loaded);
        ShadowLooper.idleMainLooper();
        assertEquals(2, loaded);
    }

    @Test
    public void facebookLoadsAnInterstitialAndANativeAdAndTellsTheListener() {
        FacebookAdLoader.FacebookLoadListener listener = () -> loaded++;
        FacebookAdLoader.loadInterstitial(context, "interstitial", listener);
        FacebookAdLoader.loadNative(context, "native", listener);
        FacebookAdLoader.loadNative(context, "native", null);
        assertEquals(0, loaded);
        // Idling runs the posted callbacks, and only the two loads that have a listener add to the
        // count.
        ShadowLooper.idleMainLooper();
        assertEquals(2, loaded);
    }

    @Test
    public void prefsHelperStoresStringsAndBooleansAndRefusesNulls() {
        PrefsHelper prefs = new PrefsHelper(context);
        // Keys that were never set read as an empty string and false.
        assertEquals("", prefs.getString("name"));
        assertFalse(prefs.getBoolean("rated"));
        prefs.putString2("name", "Bump");
        prefs.putBoolean2("rated", true);
        // A fresh instance reads the same values, which shows the puts were stored and not only
        // held in the first object.
        PrefsHelper again = new PrefsHelper(context);
        assertEquals("Bump", again.getString("name"));
        assertEquals(true, again.getBoolean("rated"));

        // A null key or value throws NullPointerException, and the stored name must be left
        // unchanged afterwards.
        assertThrows(NullPointerException.class, () -> prefs.putString2(null, "Bump"));
        assertThrows(NullPointerException.class, () -> prefs.putString2("name", null));
        assertThrows(NullPointerException.class, () -> prefs.putBoolean2(null, true));
        assertEquals("Bump", again.getString("name"));
    }
}
