/*
 * Polls a driver's location for one order and passes each result to a listener. startRefresh
 * stores the ids, sends one request at once and starts a thread that posts a tick through EDJApp
 * for each second the screen is on and the app is in front. The tick that finds the countdown at
 * zero sends the next request. Every reply or error resets the countdown, so requests follow one
 * another instead of overlapping.
 */
package cn.obbetor.android.client.shouqi.refresh;

import android.content.Context;
import android.os.PowerManager;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import cn.obbetor.android.client.module.shouqi.api.response.CarLocationResponse;
import cn.obbetor.android.client.util.AppStateMonitor;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class OrderUpdater {

    private static Logger logger = Logger.create("SQOrderUpdater2");

    public static interface Listener {

        public void onResult(CarLocationResponse response);

    }

    private RefreshTimer refreshTimer;

    /**
     * Counted seconds before the next request; reset to 5 by each reply or error, and pushed below
     * zero by the tick that sends a request.
     */
    private int countdown = 5;

    private String driverId;
    private String orderNo;

    private Listener listener;

    private boolean running = false;

    private void refresh() {

        logger.debug("doRefresh" + getListener(), new Object[0]);

        ShouqiApi.getDriverLocation(driverId, orderNo, new Response.Listener<CarLocationResponse>() {

            @Override
            public void onResponse(CarLocationResponse response) {
                // Restarting the count only when a reply lands means a slow reply delays the next
                // poll rather than stacking another on top.
                countdown = 5;
                // Called without a null check, so setListener must come before startRefresh.
                getListener().onResult(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                countdown = 5;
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
     * Trace: after a reply sets 5, ticks take it 5→4→3→2→1→0, the sixth tick sees 0, sends a
     * request and leaves -1; later ticks only go lower until the reply resets it.
     */
    private void tick() {

        if (countdown == 0) {
            refresh();
        }

        countdown--;

    }

    private void startTimer() {

        logger.debug("startTimeOutTimer", new Object[0]);

        // Ending any earlier thread first keeps one timer per updater.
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

        countdown = 5;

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
                    // A tick posted just before stopTimer is dropped here, because
                    // setActive(false) runs before the interrupt.
                    if (isActive()) {
                        tick();
                    }
                }

            };

            // The catch below clears the interrupt flag, so after stopTimer it is the false active
            // flag that ends this loop.
            while (!Thread.currentThread().isInterrupted() && isActive()) {
                try {
                    Thread.sleep(1000);

                    // 仅在亮屏且应用位于前台时计时
                    PowerManager pm = (PowerManager) EDJApp.getInstance().getApplicationContext()
                            .getSystemService(Context.POWER_SERVICE);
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
