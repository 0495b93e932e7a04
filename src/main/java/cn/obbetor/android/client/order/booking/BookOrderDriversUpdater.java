/*
 * Polls the driver list for the user's bookings and hands the drivers, cancel-fee details, booking
 * cancel-fee details and discount orders to one listener. startRefresh fetches at once and starts
 * a thread that posts a tick each second while the screen is on and the app is on top. A tick
 * fetches again when the countdown reaches zero. Each successful response sets the countdown from
 * its next field, a failure resets it to 10, and stopRefresh ends the thread.
 */
package cn.obbetor.android.client.order.booking;

import android.content.Context;
import android.os.PowerManager;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.order.response.BookingCancelFeeDetail;
import cn.obbetor.android.client.order.response.BookingInfo;
import cn.obbetor.android.client.order.response.CancelFeeDetail;
import cn.obbetor.android.client.order.response.DriverBookingList;
import cn.obbetor.android.client.order.response.MatchOrderInfo;
import cn.obbetor.android.client.util.AppStateMonitor;

import com.android.volley.VolleyError;

import java.util.List;

public class BookOrderDriversUpdater {
    private static Logger log = Logger.create("BookOrderDriversUpdater");

    /**
     * Ticks left until the next fetch. It drops below zero while a request is pending, so only a
     * result sets it back to a value that can reach zero again.
     */
    private int countdown = 10;
    private DriversTimerThread timeoutTimer;
    /**
     * Read by isRefreshing only; it does not gate the ticks or the listener calls.
     */
    private boolean refreshing = false;

    private DriversUpdateListener listener;

    private class DriversTimerThread extends Thread {
        private boolean running = true;

        public boolean isRunning() {
            return running;
        }

        public DriversTimerThread() {
        }

        @Override
        public void run() {
            // Rechecks running when the tick runs, so a tick queued just before endTimer does
            // nothing.
            Runnable timeoutRunnable = () -> {
                if (isRunning()) {
                    tickTimeout();
                }
            };
            while (this.isInterrupted() == false && isRunning()) {
                try {
                    Thread.sleep(1000);

                    PowerManager powerManager = (PowerManager) EDJApp.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    // getSystemService can return null, so the manager is checked before use.
                    if (powerManager != null && powerManager.isScreenOn() && AppStateMonitor.getInstance().isAppOnTop()) {
                        EDJApp.getInstance().post(timeoutRunnable);
                    }
                } catch (InterruptedException e) {
                    // 由running标志控制退出
                }
            }
        }

        public void setRunning(boolean value) {
            running = value;
        }

    }

    private void doRefresh() {
        log.debug("doRefresh", new Object[0]);
        OrderApi.getMyDrivers(new ResponseListener<DriverBookingList>() {
            @Override
            public void onSuccess(RequestHandle handle, DriverBookingList driverBookingList) {
                onRefreshResult(driverBookingList);
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                onRefreshResult(null);
            }
        });
    }

    private void endTimer() {
        log.debug("endTimer", new Object[0]);
        if (this.timeoutTimer != null) {
            this.timeoutTimer.setRunning(false);
            // running is cleared first; interrupt only wakes the sleep, and the loop then exits on
            // the flag.
            this.timeoutTimer.interrupt();
            this.timeoutTimer = null;
        }
    }

    private void tickTimeout() {
        // For example, after a response with next 5, ticks see 5, 4, 3, 2 and 1, and the sixth
        // sees 0 and fetches.
        if (countdown == 0)
            doRefresh();
        countdown--;
    }

    private void startTimer() {
        log.debug("startTimeOutTimer", new Object[0]);
        endTimer();
        this.timeoutTimer = new DriversTimerThread();
        this.timeoutTimer.start();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void startRefresh() {
        log.debug("startRefresh", new Object[0]);
        refreshing = true;
        countdown = 10;
        doRefresh();
        // startTimer ends any earlier thread first, so repeated startRefresh calls leave one timer
        // running.
        startTimer();
    }

    public void stopRefresh() {
        log.debug("stopRefresh", new Object[0]);
        this.refreshing = false;
        endTimer();
    }


    public DriversUpdateListener getListener() {
        return listener;
    }

    public void setListener(DriversUpdateListener listener) {
        this.listener = listener;
    }

    private void onRefreshResult(DriverBookingList result) {
        if (result != null) {
            log.debug("refresh done, booking " + result.getDriverList().toString(), new Object[0]);
            // The server's next value is the number of one-second foreground ticks before the
            // following fetch.
            countdown = result.next;

            if (getListener() != null) {
                getListener().onDriversUpdated(result.getDriverList(), result.cancelFeeDetail, result.bookingCancelFeeDetail, result.discountOrder);
            }
        } else {
            log.debug("refresh failed", new Object[0]);
            countdown = 10;
        }
    }


    interface DriversUpdateListener {

        void onDriversUpdated(List<BookingInfo> bookingInfoList, List<CancelFeeDetail> cancelFeeDetails, List<BookingCancelFeeDetail> bookingCancelFeeDetails,
                              List<MatchOrderInfo> discountOrder);
    }
}
