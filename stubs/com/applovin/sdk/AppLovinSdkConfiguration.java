// Stand-in for the AppLovin MAX SDK's AppLovinSdkConfiguration: the object handed to
// SdkInitializationListener.onSdkInitialized. It carries nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
