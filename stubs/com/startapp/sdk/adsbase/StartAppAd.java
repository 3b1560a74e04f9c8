// Stand-in for the StartApp SDK's StartAppAd: keeps the listener of a load without calling it;
// no interstitial ever loads or shows.
package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd {

    public enum AdMode {
        AUTOMATIC
    }

    private AdEventListener adEventListener;

    public StartAppAd(Context context) {
    }

    /** Keeps the listener without calling it: no ad loads. */
    public void loadAd(AdMode adMode, AdEventListener listener) {
        this.adEventListener = listener;
    }

    /** Does nothing: no ad shows and the listener is never called. */
    public void showAd(AdDisplayListener listener) {
    }

    /** Does nothing. */
    public void onBackPressed() {
    }

    /** Does nothing. */
    public static void disableAutoInterstitial() {
    }
}
