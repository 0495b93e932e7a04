package cn.obbetor.android.client.ui.dialog;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.ui.event.DismissEvent;
import cn.obbetor.android.client.ui.event.NextDialogEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Shows queued dialogs one at a time, highest priority first, while the queue is started. */
public class DialogQueue {

    private static DialogQueue instance;

    private final List<DialogItem> items = new ArrayList<>();
    private DialogItem showing;
    private boolean running = true;

    public static synchronized DialogQueue getInstance() {
        if (instance == null) {
            instance = new DialogQueue();
            AppGlobals.adEventBus.register(instance);
            AppGlobals.eventBus.register(instance);
        }
        return instance;
    }

    /** Queues the item by priority; shows it at once when nothing is showing. */
    public void add(DialogItem item) {
        int i = 0;
        while (i < items.size() && items.get(i).priority.ordinal() <= item.priority.ordinal()) i++;
        items.add(i, item);
        if (showing == null) showNext();
    }

    public boolean contains(DialogPriority priority) {
        if (showing != null && showing.priority == priority) return true;
        for (DialogItem item : items) {
            if (item.priority == priority) return true;
        }
        return false;
    }

    public void removeDialog(DialogPriority priority) {
        for (Iterator<DialogItem> it = items.iterator(); it.hasNext(); ) {
            if (it.next().priority == priority) it.remove();
        }
    }

    /** Shows the first queued dialog, if the queue is started. */
    public void showNext() {
        if (!running || items.isEmpty()) return;
        showing = items.remove(0);
        showing.show();
    }

    /** The showing dialog has closed. */
    public void setShowingNull() {
        showing = null;
    }

    /** A queued overlay or dialog has closed, or showed nothing: the next one may show. */
    @Event(runOn = ThreadType.MAIN)
    public void onDismiss(DismissEvent event) {
        setShowingNull();
        showNext();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onDialogResume(DialogResumeEvent event) {
        onDismiss(null);
    }

    /** The upgrade check ended without a dialog (UpgradeManager posts NextDialogEvent). */
    @Event(runOn = ThreadType.MAIN)
    public void onNextDialog(NextDialogEvent event) {
        onDismiss(null);
    }

    public void reset() {
        showing = null;
    }

    public void start() {
        running = true;
        if (showing == null) showNext();
    }

    public void stop() {
        running = false;
    }

    public void resume() {
        start();
    }
}
