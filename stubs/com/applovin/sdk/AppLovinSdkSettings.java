// Stand-in for the AppLovin MAX SDK's AppLovinSdkSettings: keeps the verbose flag and the test
// device ids it is given.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkSettings {

    private boolean verboseLogging;
    private List<String> testDeviceAdvertisingIds = new ArrayList<String>();

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        this.testDeviceAdvertisingIds = new ArrayList<String>(ids);
    }
}
