/*
 * Receives the SDK's init and login callbacks for DrumsActivity. The init result is only logged
 * under the "ATSDKADS" tag, and a login hands its UserInfo to the activity's userInfo field.
 */
package drums.app.listeners;

import android.util.Log;

import com.apptutti.sdk.InitListener;
import com.apptutti.sdk.UserInfo;

import me.talnebex.drumsandpercussions.DrumsActivity;

public class AtsdkInitListener implements InitListener {

    public final DrumsActivity activity;


    public AtsdkInitListener(DrumsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit(String code, String msg) {
        Log.d("ATSDKADS", "Init result: " + code + " " + msg);
    }

    @Override
    public void onLogin(String code, String msg, UserInfo userInfo) {
        activity.userInfo = userInfo;
    }
}
