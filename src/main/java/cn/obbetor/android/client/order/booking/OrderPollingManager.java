/*
 * Polls the server for each order-and-booking pair and tells one listener when an order is still
 * waiting, accepted, cancelled or timed out. A task begins with a single status request. The
 * reply, or default values on failure, sets its retry and time-left counters and starts a thread
 * that posts a tick through the app object every second. A tick sends another query when either
 * counter reaches zero, and every successful reply goes through dispatch, which stops the task on
 * any final state. Tasks live both in the public list and in the map keyed "orderId-bookingId". A
 * task stopped by dispatch stays in both until removePollingKey or clearAll removes it.
 */
package cn.obbetor.android.client.order.booking;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.order.response.OrderPollingResponse;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderPollingManager {

    /**
     * May be null; every notification checks for null first, so a missing listener only drops
     * events.
     */
    private Listener listener;

    /**
     * Holds the same tasks as pollingMap's values; the loop-based operations walk this list.
     */
    public ArrayList<PollingTask> orders = new ArrayList<>();

    private HashMap<String, PollingTask> pollingMap = new HashMap<>();

    public Listener getListener() {
        return listener;
    }

    /**
     * Stops the task before dropping it from both collections, so its timer and any later start
     * reply are ignored; an unknown key does nothing.
     */
    void removePollingKey(String orderId, String bookingId) {
        String key = orderId + "-" + bookingId;
        PollingTask pollingTask = pollingMap.get(key);
        if (pollingTask != null) {
            pollingTask.stop();
            orders.remove(pollingTask);
            pollingMap.remove(key);
            Logger.d("jdoe"," >>> remove polling key:"+key);
        }
    }

    /**
     * start() resets the stopped flag and sends a fresh status request, so tasks already ended by
     * dispatch also resume; the timer comes back only once that reply arrives.
     */
    public void restartAll() {
        for (PollingTask task : orders) {
            task.stop();
            task.start();
        }
    }

    /**
     * Each task is stopped before the collections are emptied, so start replies still in flight
     * are discarded by onResponse.
     */
    void clearAll() {
        for (PollingTask task : orders) {
            task.stop();
        }
        orders.clear();
        pollingMap.clear();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Matches on both ids; since addPolling keeps keys unique, at most one task restarts.
     */
    public void restartMatching(String orderId, String bookingId) {
        for (PollingTask task : orders) {
            if (task.orderId.equals(orderId) && task.bookingId.equals(bookingId)) {
                task.stop();
                task.start();
            }
        }
    }

    /**
     * A key already present is ignored even if its task has finished, because dispatch stops tasks
     * without removing them; such a pair has to be removed or restarted instead.
     */
    public void addPolling(String orderId, String bookingId, String channel) {
        String key = orderId + "-" + bookingId;
        if (pollingMap.containsKey(key)) {
            return;
        }
        Logger.d("jdoe"," >>> key:"+key);
        PollingTask task = new PollingTask();
        task.orderId = orderId;
        task.bookingId = bookingId;
        task.channel = channel;
        task.start();
        orders.add(task);
        pollingMap.put(key, task);
    }

    public int getPollingCount() {
        return orders.size();
    }

    public interface Listener {
        /**
         * 轮询仍需等待时回调
         */
        void onOrderUpdated(String orderId, OrderPollingResponse info);

        /**
         * 订单取消
         */
        void onOrderCancelled(String orderId, String bookingId, String channel);

        /**
         * 司机接单
         */
        void onOrderAccepted(String orderId, String bookingId, String channel);

        /**
         * 没有司机接单
         */
        void onOrderTimeout(String orderId, String bookingId, String channel);
    }

    /**
     * Server polling states that dispatch handles together with 0, 1 and 2: 101 is treated like 0
     * (still waiting), 102 like 2 (cancelled), 103 as a timeout, and 104 like 1 (accepted).
     */
    public static final int CODE_101 = 101;

    public static final int CODE_102 = 102;

    public static final int CODE_103 = 103;

    public static final int CODE_104 = 104;

    private class PollingTask {

        String orderId;

        String bookingId;

        String channel;

        int interval;

        /**
         * Ticks left before the next query; it is decremented every tick and may go negative while
         * a query reply is pending.
         */
        int retryCount;

        /**
         * Ticks left before the final query; dispatch treats a negative value on a waiting reply
         * as a timeout.
         */
        int timeLeft;

        TimerThread timer;

        /**
         * Set by stop() so onResponse discards a start reply that arrives after the task was
         * stopped.
         */
        boolean stopped;

        private class TimerThread extends Thread {

            /**
             * Cleared by stopTimer so a tick already posted to the app becomes a no-op, which the
             * interrupt alone would not prevent.
             */
            private boolean running = true;

            public boolean isRunning() {
                return running;
            }

            public void setRunning(boolean running) {
                this.running = running;
            }

            @Override
            public void run() {
                Runnable onTimeTick = () -> {
                    if (isRunning()) {
                        onTick();
                    }
                };
                // A caught InterruptedException clears the interrupt flag, so the loop actually
                // ends because running was set false before the interrupt.
                while (!isInterrupted() && isRunning()) {
                    try {
                        Thread.sleep(1000);
                        EDJApp.getInstance().post(onTimeTick);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * running is cleared before the interrupt so the loop exits after the exception is
         * swallowed; nulling the reference lets startTimer create a fresh thread.
         */
        private void stopTimer() {
            if (timer != null) {
                timer.setRunning(false);
                timer.interrupt();
                timer = null;
            }
        }

        /**
         * Example with next 3 and timeout 10: ticks 1 to 3 count retry down to 0, tick 4 queries,
         * and when the time-left counter reaches 0 at tick 11 a final query runs, leaving timeLeft
         * at -1 for dispatch to read as a timeout.
         */
        private void onTick() {
            if (timeLeft == 0) {
                queryOnce();
            } else if (retryCount == 0) {
                queryOnce();
            }
            retryCount--;
            timeLeft--;
        }

        /**
         * Uses the same endpoint as queryOnce but routes through onResponse, so the reply resets
         * all counters and restarts the timer.
         */
        private void requestStatus() {
            OrderApi.getOrderPollingByBooking(orderId, bookingId, channel, 1, new ResponseListener<OrderPollingResponse>() {
                @Override
                public void onSuccess(RequestHandle handle, OrderPollingResponse obj) {
                    onResponse(obj);
                }

                @Override
                public void onError(RequestHandle request, VolleyError error) {
                    onResponse(null);
                }
            });
        }

        /**
         * Stops any previous thread first so each task has at most one ticking thread.
         */
        private void startTimer() {
            stopTimer();
            timer = new TimerThread();
            timer.start();
        }

        public void stop() {
            stopped = true;
            stopTimer();
        }

        /**
         * Does not start the timer itself; ticking begins only when onResponse handles the reply.
         */
        public void start() {
            stopped = false;
            requestStatus();
        }

        private void onResponse(OrderPollingResponse data) {
            if (stopped) {
                return;
            }
            // On success the server supplies the counters, the response is cached in the location
            // service and then dispatched; on failure, fixed defaults (retry in 10 ticks, 90 ticks
            // left) keep polling going without any dispatch.
            if (data != null) {
                interval = data.pollingCount;
                retryCount = data.next;
                timeLeft = data.timeout;
                startTimer();
                EDJApp.getInstance().getLocationService().cacheOrderPolling(data);
                dispatch(data);
            } else {
                interval = 1;
                retryCount = 10;
                timeLeft = 90;
                startTimer();
            }
        }

        /**
         * 计时过程中再次请求轮询状态
         */
        void queryOnce() {
            // A successful reply resets only retryCount and interval; timeLeft changes only if
            // dispatch refreshes it. A failure schedules the next query after 5 more ticks.
            OrderApi.getOrderPollingByBooking(orderId, bookingId, channel, 1, new ResponseListener<OrderPollingResponse>() {
                @Override
                public void onSuccess(RequestHandle handle, OrderPollingResponse obj) {
                    retryCount = obj.next;
                    interval = obj.pollingCount;
                    dispatch(obj);
                }

                @Override
                public void onError(RequestHandle request, VolleyError error) {
                    retryCount = 5;
                }
            });
        }

        private void dispatch(OrderPollingResponse data) {
            switch (data.pollingState) {
                case 0: // 需要继续等待
                case CODE_101:
                    // A non-zero refreshTimeout resets the local countdown to the server's
                    // timeout; otherwise the counter keeps running, and once it is below zero the
                    // order is ended as a timeout.
                    if (data.refreshTimeout != 0) {
                        timeLeft = data.timeout;
                    }
                    if (timeLeft < 0) {
                        stop();
                        if (getListener() != null) {
                            getListener().onOrderTimeout(orderId, bookingId, channel);
                        }
                        EDJApp.getInstance().getLocationService().removeOrderDetail(data.orderNumber);
                    } else if (getListener() != null) {
                        getListener().onOrderUpdated(orderId, data);
                    }
                    break;
                // Accepted: polling stops, the listener is told and the cached order detail is
                // removed; the same three steps follow for each final state below.
                case 1: // 派单成功
                    stop();
                    if (getListener() != null) {
                        getListener().onOrderAccepted(orderId, bookingId, channel);
                    }
                    EDJApp.getInstance().getLocationService().removeOrderDetail(data.orderNumber);
                    break;
                case CODE_103:
                    stop();
                    if (getListener() != null) {
                        getListener().onOrderTimeout(orderId, bookingId, channel);
                    }
                    EDJApp.getInstance().getLocationService().removeOrderDetail(data.orderNumber);
                    break;
                // A state not listed here falls through the switch with no action, so the timer
                // keeps polling.
                case 2:
                case CODE_102:
                    stop();
                    if (getListener() != null) {
                        getListener().onOrderCancelled(orderId, bookingId, channel);
                    }
                    EDJApp.getInstance().getLocationService().removeOrderDetail(data.orderNumber);
                    break;
                // 104 is reported to the listener as an acceptance, the same as state 1.
                case CODE_104:
                    stop();
                    if (getListener() != null) {
                        getListener().onOrderAccepted(orderId, bookingId, channel);
                    }
                    EDJApp.getInstance().getLocationService().removeOrderDetail(data.orderNumber);
                    break;
            }
        }

    }

}
