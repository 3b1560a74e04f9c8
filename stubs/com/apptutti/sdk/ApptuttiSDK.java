// Stand-in for the Apptutti publisher SDK's ApptuttiSDK: one instance; init reports success to the
// listener it is given; ads are off and the SDK offers no exit flow; every other call only logs
// its method name under the tag "ApptuttiSDK".
package com.apptutti.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

public class ApptuttiSDK {

    /** Callbacks of init: an error message (empty on success) and a new intent. */
    public interface Callback {
        void onInit(String errorMessage);

        void onNewIntent(Intent intent);
    }

    /** Callback of init: whether it succeeded, and a message. */
    public interface Listener {
        void onInitializeFinished(boolean isSuccess, String message);
    }

    private static final String TAG = "ApptuttiSDK";
    private static final String INIT_SUCCESS_CODE = "0";
    private static final String INIT_SUCCESS_MESSAGE = "init success";

    private static ApptuttiSDK instance;

    private ApptuttiSDK() {
    }

    public static synchronized ApptuttiSDK getInstance() {
        if (instance == null) {
            instance = new ApptuttiSDK();
        }
        return instance;
    }

    public void init(Activity activity, InitListener listener) {
        if (listener != null) {
            listener.onInit(INIT_SUCCESS_CODE, INIT_SUCCESS_MESSAGE);
        }
    }

    /** Reports success as an empty error message. */
    public void init(Activity activity, Callback callback) {
        if (callback != null) {
            callback.onInit("");
        }
    }

    public void init(Activity activity, Listener listener) {
        if (listener != null) {
            listener.onInitializeFinished(true, INIT_SUCCESS_MESSAGE);
        }
    }

    public boolean isAdsEnabled() {
        return false;
    }

    public boolean isSupport(String feature) {
        return false;
    }

    public void moreGame() {
        Log.d(TAG, "moreGame");
    }

    public void interstitialAd() {
        Log.d(TAG, "interstitialAd");
    }

    public void exit() {
        Log.d(TAG, "exit");
    }

    public void onCreate() {
        Log.d(TAG, "onCreate");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionResult");
    }
}
