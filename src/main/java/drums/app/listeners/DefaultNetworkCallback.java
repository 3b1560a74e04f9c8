/*
 * Mirrors connectivity into DrumsActivity.hasNetwork: onAvailable sets it true and onLost sets it
 * false, so the flag holds whatever the most recent callback reported.
 */
package drums.app.listeners;

import android.net.ConnectivityManager;
import android.net.Network;

import me.talnebex.drumsandpercussions.DrumsActivity;

public class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {

    public final DrumsActivity activity;


    public DefaultNetworkCallback(DrumsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAvailable(Network network) {
        activity.hasNetwork = true;
    }

    @Override
    public void onLost(Network network) {
        activity.hasNetwork = false;
    }
}
