// Stand-in for the StartApp SDK's StartAppSDK: keeps the user's consent in static fields and gives
// the app real SharedPreferences for its extras.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.content.SharedPreferences;

public class StartAppSDK {

    private static final String EXTRAS_PREFS = "startapp_sdk_extras";

    private static String consentType;
    private static long consentTimestamp;
    private static boolean consentEnabled;

    private StartAppSDK() {
    }

    public static SharedPreferences getExtras(Context context) {
        return context.getSharedPreferences(EXTRAS_PREFS, Context.MODE_PRIVATE);
    }

    public static void setUserConsent(Context context, String type, long timestamp, boolean enabled) {
        consentType = type;
        consentTimestamp = timestamp;
        consentEnabled = enabled;
    }
}
