package cn.obbetor.android.client.ui.dialog;

/** A dialog waiting in a DialogQueue: its priority and the code that shows it. */
public class DialogItem {

    public final DialogPriority priority;
    private final Runnable action;

    public DialogItem(DialogPriority priority, Runnable action) {
        this.priority = priority;
        this.action = action;
    }

    public void show() {
        if (action != null) action.run();
    }
}
