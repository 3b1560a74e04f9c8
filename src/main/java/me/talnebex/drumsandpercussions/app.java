/*
 * Keeps process-wide state: an integer layout variant that callers set and read, and a flag that
 * turns true once the AppLovin SDK reports it has initialized. At process start, attachBaseContext
 * installs multidex. onCreate then runs the DexBridge hook, turns on verbose AppLovin logging,
 * registers test advertising IDs and starts SDK initialization.
 */
package me.talnebex.drumsandpercussions;

import android.content.Context;
import androidx.multidex.MultiDex;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Arrays;

/**
 * Application subclass that holds the chosen layout variant and the AppLovin initialization flag
 * for the whole process.
 */
public class app extends MultiDexApplication {
    private int layoutVariant;
    private boolean sdkInitialized;
    public boolean getSdkInitialized() {
        return sdkInitialized;
    }
    public int getLayoutVariant(){
        return layoutVariant;
    }
    public void initAppLovin(){
        // init the SDK
        AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
        AppLovinSdk.getInstance( this ).initializeSdk( new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                Log.d("APPLOVININIT", "Applovin SDK initialization suceeded");

                // Set inside the SDK callback, so getSdkInitialized keeps returning false after
                // initAppLovin returns until the SDK finishes.
                sdkInitialized = true;
            }
        } );

        setSdkInitialized(sdkInitialized);


    }
    public void setSdkInitialized(boolean sdkInitialized){
        this.sdkInitialized = sdkInitialized;
    }
    public void setLayoutVariant(int layoutVariant){
        this.layoutVariant = layoutVariant;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context attaches and before onCreate, so classes in secondary
        // dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lme/talnebex/drumsandpercussions/app;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // These settings are applied before initAppLovin, so they are in place when initialization
        // starts.
        AppLovinSdk.getInstance(this).getSettings().setVerboseLogging(true);

        AppLovinSdk.getInstance(this).getSettings().setTestDeviceAdvertisingIds(Arrays.asList("00000000-0000-4000-8000-000000000001",
                "00000000-0000-4000-8000-000000000002"));
        initAppLovin();
    }
}
