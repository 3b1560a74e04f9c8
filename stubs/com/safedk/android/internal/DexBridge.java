// Stand-in for SafeDK's DexBridge: the hook the Application calls at the start of onCreate. It
// does nothing.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {

    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Context application) {
    }
}
