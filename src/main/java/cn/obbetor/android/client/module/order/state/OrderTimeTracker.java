package cn.obbetor.android.client.module.order.state;

/** Remembers when the order payment page was last entered or left, for its stay-time reports. */
public class OrderTimeTracker {

    private static final OrderTimeTracker INSTANCE = new OrderTimeTracker();
    private long markedTime;

    public static OrderTimeTracker getInstance() {
        return INSTANCE;
    }

    public void markTime(long time) {
        markedTime = time;
    }
}
