// Stand-in for Facebook Audience Network's AdSettings: keeps the data processing options in static
// fields.
package com.facebook.ads;

public class AdSettings {

    private static String[] dataProcessingOptions;
    private static int dataProcessingCountry;
    private static int dataProcessingState;

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options == null ? null : options.clone();
        dataProcessingCountry = country;
        dataProcessingState = state;
    }
}
