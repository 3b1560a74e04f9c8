// Stand-in for the AppLovin MAX SDK's MaxAd: a loaded ad. No ad ever loads here, so nothing
// implements it.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();
}
