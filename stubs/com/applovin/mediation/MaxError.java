// Stand-in for the AppLovin MAX SDK's MaxError: the error passed to MAX listeners (type only).
package com.applovin.mediation;

public interface MaxError {
}
