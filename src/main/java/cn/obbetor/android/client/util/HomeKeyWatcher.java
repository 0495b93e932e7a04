/*
 * Listens for the broadcast sent when system dialogs close and reports its reason to one listener:
 * a home press or a recent-apps press, with any other reason ignored. register starts receiving
 * and unregister stops. The listener can be set or replaced at any time, because it is read as
 * each broadcast arrives.
 */
package cn.obbetor.android.client.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyWatcher {

	private Context context = null;
	private IntentFilter intentFilter = null;
	private HomeKeyListener listener = null;
	private InnerReceiver receiver = null;

	public HomeKeyWatcher(Context context) {
		this.context = context;

		receiver = new InnerReceiver();
		intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

	}

	/**
	 * Must follow register on the same context; Android rejects unregistering a receiver that is
	 * not registered.
	 */
	public void unregister() {
		this.context.unregisterReceiver(receiver);
	}

	public void setListener(HomeKeyListener listener) {
		this.listener = listener;
	}

	public void register() {
		this.context.registerReceiver(receiver, intentFilter);
	}

    private void dispatchSystemDialog(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // Broadcasts without a reason extra, or that arrive while no listener is set, are
            // dropped.
            String reason = intent.getStringExtra("reason");
            if (reason == null) {
                return;
            }
            if (this.listener == null) {
                return;
            }
            if (reason.equals("homekey")) {
                listener.onHomeKeyPressed();
            } else if (reason.equals("recentapps")) {
                listener.onRecentAppsPressed();
            }
        }
    }

	class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			dispatchSystemDialog(context, intent);
		}

	}

	public interface HomeKeyListener {

        void onRecentAppsPressed();

        void onHomeKeyPressed();
    }

}
