/*
 * Polls the list of orders in progress and passes it to one listener. It fetches once on
 * startRefresh, then runs a thread that posts a tick each second while the screen is on and the
 * app is on top, and fetches whenever the countdown hits zero. A response sets the countdown from
 * its next field and a failure sets it to 10. Polling stops by itself once a response carries no
 * orders.
 */
package cn.obbetor.android.client.order.booking;

import android.content.Context;
import android.os.PowerManager;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.order.response.OrdersResponse;
import cn.obbetor.android.client.util.AppStateMonitor;

import com.android.volley.VolleyError;

import java.util.List;

public class NearbyDriversUpdater {

    /**
     * Unless a response resets it first, 10 means the first timed fetch comes on the eleventh
     * foreground tick after startRefresh.
     */
    private int countdown = 10;
    private NearbyDriversTimerThread timeoutTimer;

    private boolean refreshing = false;

    private NearbyDriversListener listener;

    private class NearbyDriversTimerThread extends Thread {
        private boolean running = true;

        public boolean isRunning() {
            return running;
        }

        public NearbyDriversTimerThread() {
        }

        @Override
        public void run() {
            // Checked again when the tick runs, since endTimer may come after the tick was posted.
            Runnable timeoutRunnable = () -> {
                if (isRunning()) {
                    tickTimeout();
                }
            };
            while (this.isInterrupted() == false && isRunning()) {
                try {
                    Thread.sleep(1000);

                    PowerManager powerManager = (PowerManager) EDJApp.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    if (powerManager != null && powerManager.isScreenOn() && AppStateMonitor.getInstance().isAppOnTop())
                        EDJApp.getInstance().post(timeoutRunnable);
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
        OrderApi.getProgressOrderList(new ResponseListener<OrdersResponse>() {
            @Override
            public void onSuccess(RequestHandle handle, OrdersResponse orders) {
                onRefreshResult(orders);
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                // A failed request is passed on as null, which keeps polling with a 10-tick wait
                // and does not notify the listener.
                onRefreshResult((OrdersResponse) null);
            }
        });
    }

    private void endTimer() {

        if (this.timeoutTimer != null) {
            this.timeoutTimer.setRunning(false);
            this.timeoutTimer.interrupt();
            this.timeoutTimer = null;
        }
    }

    private void tickTimeout()
    {
        // Fetch on zero, then decrement, so the value sits below zero while a request is pending
        // and no second fetch starts.
        if(countdown == 0)
            doRefresh();
        countdown--;
    }

    private void startTimer() {
        endTimer();
        this.timeoutTimer = new NearbyDriversTimerThread();
        this.timeoutTimer.start();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void startRefresh()
    {
        refreshing = true;
        countdown = 10;
        doRefresh();
        startTimer();
    }

    public void stopRefresh()
    {
        this.refreshing = false;
        endTimer();
    }


    public NearbyDriversListener getListener() {
        return listener;
    }

    public void setListener(NearbyDriversListener listener) {
        this.listener = listener;
    }

    private void onRefreshResult(OrdersResponse response) {
        if (response != null) {
            countdown = response.next;

            // The listener is called before the empty check, so it also receives the null or empty
            // list that ends polling.
            if (getListener() != null)
                getListener().onDriversUpdated(response.orders);
            List<OrderListItem> orders = response.orders;
            if(null == orders || 0 == orders.size()){
                // This clears refreshing and ends the timer; polling resumes only on a later
                // startRefresh.
                stopRefresh();
            }
        }
        else {

            countdown = 10;
        }
    }


    interface NearbyDriversListener {
        void onDriversUpdated(List<OrderListItem> orders);
    }
}
