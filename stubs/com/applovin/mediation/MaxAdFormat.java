// Stand-in for the AppLovin MAX SDK's MaxAdFormat: only the MREC format is used.
package com.applovin.mediation;

public final class MaxAdFormat {

    public static final MaxAdFormat MREC = new MaxAdFormat();

    private MaxAdFormat() {
    }
}
