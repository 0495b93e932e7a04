/*
 * Reads the active network from the system connectivity service, reached through the application
 * instance, and reduces it to one string that callers compare.
 */
package cn.obbetor.android.client.net.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.obbetor.android.client.EDJApp;

/** The current network: "wifi", "mobile", or "" when offline or unknown. */
public class NetworkStatus {
    public static String getNetType() {
        ConnectivityManager cm = (ConnectivityManager) EDJApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Any connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as
        // "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
