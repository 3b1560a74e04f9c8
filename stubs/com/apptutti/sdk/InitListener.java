// Stand-in for the Apptutti publisher SDK's InitListener: the callbacks of
// ApptuttiSDK.init(Activity, InitListener).
package com.apptutti.sdk;

public interface InitListener {
    void onInit(String code, String message);

    void onLogin(String code, String message, UserInfo userInfo);
}
