// Stand-in for the AppLovin MAX SDK's MaxAdViewAdListener: the MaxAdListener callbacks plus the
// two of an ad view.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
