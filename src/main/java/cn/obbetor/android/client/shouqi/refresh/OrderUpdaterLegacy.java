/*
 * Polls the details of one order and passes each result to a listener. startRefresh sends a
 * request at once and starts a thread that, for each second the screen is on and the app is in
 * front, posts a tick through EDJApp. The tick that finds the countdown at zero sends the next
 * poll. A reply or an error puts the countdown back to 10, and an error also shows its text in a
 * long toast. stopRefresh clears the running flag and ends the thread.
 */
package cn.obbetor.android.client.shouqi.refresh;

import android.content.Context;
import android.os.PowerManager;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import cn.obbetor.android.client.module.shouqi.api.response.OrderDetailResponse2;
import cn.obbetor.android.client.util.AppStateMonitor;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class OrderUpdaterLegacy {

    private static Logger logger = Logger.create("SQOrderUpdater2");

    public static interface Listener {

        public void onResult(OrderDetailResponse2 response);

    }

    private RefreshTimer refreshTimer;

    /**
     * Counted seconds until the next poll; starting from 10, the poll goes out on the eleventh
     * counted tick after a reply.
     */
    private int countdown = 10;

    private String driverId;
    private String orderNo;

    private Listener listener;

    private boolean running = false;

    private void refresh() {

        logger.debug("doRefresh" + getListener(), new Object[0]);

        ShouqiApi.pollOrder(orderNo, new Response.Listener<OrderDetailResponse2>() {
            @Override
            public void onResponse(OrderDetailResponse2 response) {

                // Restarting the count only once a reply lands keeps the timer from sending a
                // second poll while one is pending.
                countdown = 10;

                // Called without a null check, so the listener has to be set before startRefresh.
                getListener().onResult(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                // Without this reset the countdown would stay below zero and polling would stop
                // after the first failure.
                countdown = 10;

                ToastUtil.showLongMessage(e.toString());
            }
        });

    }

    private void stopTimer() {

        logger.debug("endTimer", new Object[0]);

        if (refreshTimer != null) {
            refreshTimer.setActive(false);
            refreshTimer.interrupt();
            refreshTimer = null;
        }

    }

    /**
     * Trace: 10 is decremented down to 0, the next tick polls and leaves -1, and lower values
     * never match 0 until a reply or error resets it.
     */
    private void tick() {

        if (countdown == 0) {
            refresh();
        }

        countdown--;

    }

    private void startTimer() {

        logger.debug("startTimeOutTimer", new Object[0]);

        stopTimer();

        refreshTimer = new RefreshTimer();

        refreshTimer.start();

    }

    public boolean isRunning() {
        return running;
    }

    public void stopRefresh() {

        logger.debug("stopRefresh", new Object[0]);

        this.running = false;
        stopTimer();
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startRefresh(String driverId, String orderNo) {

        logger.debug("startRefresh", new Object[0]);

        this.driverId = driverId;
        this.orderNo = orderNo;

        running = true;

        countdown = 10;

        refresh();

        startTimer();

    }

    private class RefreshTimer extends Thread {

        private boolean active = true;

        boolean isActive() {
            return active;
        }

        @Override
        public void run() {

            Runnable checkTimeTask = new Runnable() {

                @Override
                public void run() {
                    // Ticks already posted when stopTimer runs are ignored, because active is
                    // cleared before the interrupt.
                    if (isActive()) {
                        tick();
                    }
                }

            };

            while (!Thread.currentThread().isInterrupted() && isActive()) {
                try {
                    // An interrupt wakes this sleep early, and the catch then clears the flag, so
                    // exiting relies on active being false.
                    Thread.sleep(1000);

                    // 仅在亮屏且应用位于前台时计时
                    PowerManager pm = (PowerManager) EDJApp.getInstance().getApplicationContext()
                            .getSystemService(Context.POWER_SERVICE);
                    // A skipped second is never counted later, so the countdown pauses while the
                    // screen is off or the app is in the background.
                    if (pm != null && pm.isScreenOn() && AppStateMonitor.getInstance().isAppOnTop()) {
                        EDJApp.getInstance().post(checkTimeTask);
                    }

                } catch (InterruptedException e) {

                }

            }

        }

        void setActive(boolean active) {
            this.active = active;
        }

    }

}
