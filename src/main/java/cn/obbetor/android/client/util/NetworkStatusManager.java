/*
 * Keeps a static list of listeners and, after start() has run, tells each of them whether any
 * network is connected each time the system broadcasts a connectivity change. start() creates the
 * list and registers a receiver on the EDJApp context. The receiver works out availability again
 * through isNetworkAvailable instead of reading the intent.
 */
package cn.obbetor.android.client.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.obbetor.android.client.EDJApp;

import java.util.ArrayList;

public class NetworkStatusManager {

    public interface NetworkStatusListener {
        /**
         * 网络状态改变
         *
         * @param isAvailable true-可用
         */
        void onNetworkStatusChanged(boolean isAvailable);
    }


    /**
     * Null until start() runs; addLIstener and removeListener use it without a check, so start()
     * must be called before either of them.
     */
    private static ArrayList<NetworkStatusListener> listeners = null;

    /**
     * Duplicates, found with equals, are ignored, so a listener is called at most once for each
     * receiver.
     */
    public static void addLIstener(NetworkStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NetworkStatusListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * The list is created only once and kept, but each call registers another receiver, so after a
     * second call every listener hears each change twice.
     */
    public static void start() {
        if (listeners == null) {
            listeners = new ArrayList<NetworkStatusListener>();
        }

        BroadcastReceiver br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isAvailable = isNetworkAvailable(EDJApp.getInstance());
                // No handler is given to registerReceiver, so this loop runs on the main thread.
                for (NetworkStatusListener l : listeners) {
                    l.onNetworkStatusChanged(isAvailable);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        EDJApp.getInstance().registerReceiver(br, filter);
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager mManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mManager != null) {
            // Result is true as soon as any reported network is CONNECTED; a missing service or a
            // null array gives false.
            NetworkInfo[] info = mManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

}
