// Stand-in for the IronSource mediation SDK's IronSource: init and the privacy setters keep their
// values; no banner or interstitial ever loads or shows, and no listener is called.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IronSource {

    public enum AD_UNIT {
        INTERSTITIAL,
        BANNER
    }

    private static String appKey;
    private static final Set<AD_UNIT> adUnits = EnumSet.noneOf(AD_UNIT.class);
    private static final Map<String, String> metaData = new HashMap<String, String>();
    private static boolean consent;
    private static InterstitialListener interstitialListener;

    private IronSource() {
    }

    public static void init(Activity activity, String key, AD_UNIT adUnit) {
        appKey = key;
        adUnits.add(adUnit);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    /** Does nothing: no banner loads. */
    public static void loadBanner(IronSourceBannerLayout banner) {
    }

    /** Does nothing. */
    public static void destroyBanner(IronSourceBannerLayout banner) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /** Does nothing: no interstitial loads. */
    public static void loadInterstitial() {
    }

    /** Does nothing. */
    public static void showInterstitial(String placementName) {
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setConsent(boolean value) {
        consent = value;
    }
}
