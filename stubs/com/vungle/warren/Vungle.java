// Stand-in for the Vungle SDK's Vungle: never initializes, loads or plays; keeps the callbacks it
// is given without calling them; keeps the GDPR and CCPA consent it is given (null until set).
package com.vungle.warren;

import android.content.Context;

public class Vungle {

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static String appId;
    private static InitCallback initCallback;
    private static LoadAdCallback loadAdCallback;
    private static Consent consentStatus;
    private static String consentMessageVersion;
    private static Consent ccpaStatus;

    private Vungle() {
    }

    /** Keeps the callback without calling it: the SDK never becomes initialized. */
    public static void init(String id, Context context, InitCallback callback) {
        appId = id;
        initCallback = callback;
    }

    /**
     * Fixed false in this stub; the real SDK reports true after a successful init.
     */
    public static boolean isInitialized() {
        return false;
    }

    /** Keeps the callback without calling it: no ad loads. */
    public static void loadAd(String placementId, LoadAdCallback callback) {
        loadAdCallback = callback;
    }

    /**
     * Does nothing. The code passes null for the play settings (the real SDK's AdConfig), so the
     * parameter is a plain Object.
     */
    public static void playAd(String placementId, Object adConfig, PlayAdCallback callback) {
    }

    public static void updateConsentStatus(Consent status, String messageVersion) {
        consentStatus = status;
        consentMessageVersion = messageVersion;
    }

    public static Consent getConsentStatus() {
        return consentStatus;
    }

    public static void updateCCPAStatus(Consent status) {
        ccpaStatus = status;
    }

    public static Consent getCCPAStatus() {
        return ccpaStatus;
    }
}
