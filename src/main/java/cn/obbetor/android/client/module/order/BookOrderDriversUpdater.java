/*
 * Polls the server for the user's booked orders and hands each successful result's booking list to
 * a listener. startRefresh fetches once at once, then starts a background thread that posts a tick
 * to the main thread each second while the screen is on and the app is in the foreground. onTimer
 * counts pollingNext down and fetches again when it reaches zero. Each response sets how many
 * ticks to wait next, while a failed fetch resets the wait to 10. stopRefresh ends the thread, and
 * both calls set the isRunning flag that callers read.
 */
package cn.obbetor.android.client.module.order;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.order.MyDriversResponse;
import cn.obbetor.android.client.api.order.OrderBookingInfo;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetOrder;
import cn.obbetor.android.client.util.BackgroundUtils;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;

public class BookOrderDriversUpdater {


    private static Logger logger = Logger.create(BookOrderDriversUpdater.class.getSimpleName());

    /**
     * Current tick thread, or null when stopped; startTimer replaces it each time.
     */
    private RunLoopThread runLoopThread;
    // timer ticks left until the next refresh
    private int pollingNext = 10;
    private AsyncTask task;
    private boolean isRunning = false;
    private BookOrderDriversUpdaterListener listener;

    public BookOrderDriversUpdaterListener getListener() {
        return listener;
    }

    public void setListener(BookOrderDriversUpdaterListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void startRefresh() {
        logger.info("startRefresh");

        isRunning = true;
        // Restarts the countdown at 10 ticks; the fetch just below overwrites this value when its
        // response arrives.
        pollingNext = 10;
        doRefresh();
        startTimer();
    }

    public void stopRefresh() {

        logger.info("stopRefresh");
        isRunning = false;
        endTimer();
    }

    private void startTimer() {
        logger.info("startTimer");
        // Stops any earlier thread first, so at most one tick loop posts to onTimer.
        endTimer();
        runLoopThread = new RunLoopThread();
        runLoopThread.start();
    }

    // ticks once per second on the main thread while the screen is on and the app is in the foreground
    private class RunLoopThread extends Thread {
        private boolean running = true;

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public void run() {

            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // Checks the thread's own flag on the main thread, so a tick posted just
                    // before endTimer is dropped.
                    if (isRunning()) {
                        onTimer();
                    }
                }
            };
            // The flag is what ends the loop in practice: an interrupt during sleep is caught
            // below, which clears the interrupted status, so isInterrupted() alone would not stop
            // it.
            while (!this.isInterrupted() && isRunning()) {
                try {
                    Thread.sleep(1000);
                    Context context = EDJApp.getInstance().getApplicationContext();
                    assert context != null;
                    PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // Seconds skipped here do not count down, so polling pauses while the screen
                    // is off or the app is in the background.
                    if (mPowerManager.isScreenOn()) {
                        boolean run = BackgroundUtils.getInstance().isAppOnForeground();
                        if (run) {
                            EDJApp.getInstance().post(runnable);
                        }

                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private void endTimer() {
        logger.info("endTimer");

        if (runLoopThread != null) {
            // Both steps are needed: the flag stops the loop, and the interrupt wakes it from its
            // one-second sleep.
            runLoopThread.setRunning(false);
            runLoopThread.interrupt();

            runLoopThread = null;
        }
    }

    private void onTimer() {
        // Checked before decrementing, so a value of n refreshes on the (n+1)th counted tick; for
        // example, 10 gives a refresh 11 ticks later unless a response resets it first.
        if (pollingNext == 0) {
            doRefresh();
        }

        pollingNext--;
    }

    private void doRefresh() {
        logger.info("doRefresh");



        // Cancels the earlier request, if it is still active, before starting a new one.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }

        task = NetOrder.getAllOrders(UserStatusManager.getToken(), new Action3<Integer, MyDriversResponse, String>() {

                @Override
                public void run(Integer errCode, MyDriversResponse response, String errorMsg) {
                    // Only a null response counts as failure; errCode and errorMsg are not
                    // consulted.
                    update(response);
            }
        });
    }

    private void update(MyDriversResponse myDriversResponse) {
        if (myDriversResponse != null) {
            if (Logger.isLoggerEnable()) {
                logger.info("refresh done, booking " + myDriversResponse.getBookingInfoList().toString());
            }
            // The server decides the next wait, counted in ticks.
            pollingNext = myDriversResponse.getNext();
            if (getListener() != null) {
                getListener().OrderBookingRefreshed(myDriversResponse.getBookingInfoList());
            }
        } else {
            logger.info("refresh failed");
            pollingNext = 10;
        }
    }

    interface BookOrderDriversUpdaterListener {
        void OrderBookingRefreshed(ArrayList<OrderBookingInfo> bookingInfoArrayList);
    }
}
