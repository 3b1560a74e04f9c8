// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd: keeps its listener, never loads, never
// shows, and is never ready.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {

    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Does nothing: no ad loads and the listener is never called. */
    public void loadAd() {
    }

    /** Does nothing. */
    public void showAd() {
    }

    /**
     * Always false in this stub; the real isReady turns true once an ad loads.
     */
    public boolean isReady() {
        return false;
    }
}
