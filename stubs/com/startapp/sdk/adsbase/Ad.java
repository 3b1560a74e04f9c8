// Stand-in for the StartApp SDK's Ad: the ad passed to StartApp listeners (type only).
package com.startapp.sdk.adsbase;

public class Ad {
}
