package cn.obbetor.android.client.order.booking.pending;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/** Dialogs that came while the screen was in the background, shown once it is back in front. */
public class PendingDialogManager {

    private final List<Dialog> pending = new ArrayList<Dialog>();

    public synchronized void add(Dialog dialog) {
        if (dialog != null) {
            pending.add(dialog);
        }
    }

    public synchronized boolean hasPending() {
        return !pending.isEmpty();
    }

    public synchronized void showPending() {
        for (Dialog dialog : pending) {
            dialog.show();
        }
        pending.clear();
    }
}
