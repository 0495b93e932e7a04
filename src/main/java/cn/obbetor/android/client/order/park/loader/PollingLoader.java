package cn.obbetor.android.client.order.park.loader;

import cn.obbetor.android.client.EDJApp;

/** Asks the server about one park order again and again, every few seconds, until stopped. */
abstract class PollingLoader {

    private static final long INTERVAL_MS = 5000L;

    private String orderId;
    private boolean running;

    private final Runnable tick = new Runnable() {
        public void run() {
            if (running) {
                load(orderId);
                EDJApp.handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    /** Starts polling the order, or switches to another order. */
    public void start(String orderId) {
        this.orderId = orderId;
        EDJApp.handler.removeCallbacks(tick);
        running = true;
        EDJApp.handler.post(tick);
    }

    public void stop() {
        running = false;
        EDJApp.handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    protected abstract void load(String orderId);
}
