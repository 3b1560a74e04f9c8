// Stand-in for the StartApp SDK's Mrec: an empty View that keeps its listener and never loads an
// ad.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.view.View;

public class Mrec extends View {

    private final BannerListener bannerListener;

    public Mrec(Context context, BannerListener listener) {
        super(context);
        this.bannerListener = listener;
    }

    /** Does nothing: no ad loads and the listener is never called. */
    public void loadAd(int width, int height) {
    }
}
