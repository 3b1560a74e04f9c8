// Stand-in for the IronSource mediation SDK's ISBannerSize: only the RECTANGLE size is used.
package com.ironsource.mediationsdk;

public final class ISBannerSize {

    public static final ISBannerSize RECTANGLE = new ISBannerSize();

    private ISBannerSize() {
    }
}
