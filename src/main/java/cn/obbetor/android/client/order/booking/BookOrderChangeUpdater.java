/*
 * Keeps one polling item per tracked order and reports each fetched change-info response to a
 * single listener, together with the order's bookingId and orderNumber. Items live both in a list
 * and in a map keyed "bookingId-orderNumber", and add and remove keep the two in step. When the
 * key lookup misses, an order is also matched by a non-empty orderId. Each item fetches once on
 * start, then runs a thread that posts a tick every second, but only while the screen is on and
 * the app is on top. A tick fetches when the item's countdown reaches zero, and each response
 * resets the countdown.
 */
package cn.obbetor.android.client.order.booking;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.order.response.ChangeInfoResponse;
import cn.obbetor.android.client.util.AppStateMonitor;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 管理订单流的轮询机制
 *
 */
public class BookOrderChangeUpdater {
    /**
     * Tracked items in insertion order; clearAll and refreshAll iterate this list.
     */
    private ArrayList<BookOrderChangeItem> items = new ArrayList<BookOrderChangeItem>();
    /**
     * The same items as the list, keyed by bookingId, a dash and orderNumber, e.g. "B1-2"; it must
     * stay in step with items.
     */
    private HashMap<String,BookOrderChangeItem> itemsByKey = new HashMap<String,BookOrderChangeItem>();

    private BookOrderChangeCallback listener;

    public BookOrderChangeUpdater()
    {

    }

    public void removeOrder(String bookingId,String orderNumber,String orderId) {
        Logger.d("订单流", " >>> BookOrderChangeInfoUpdater.removeOrder <<< bookingId:" + bookingId+",orderNumber:" + orderNumber, new Object[0]);

        String key = bookingId+"-"+orderNumber;
        // When the key is unknown, fall back to matching a non-empty orderId, so an order can be
        // removed even if it was added under another bookingId or orderNumber.
        if (itemsByKey.containsKey(key) == false)
        {
            for (BookOrderChangeItem item : this.items) {
                if (TextUtils.isEmpty(item.orderId) == false && item.orderId.equals(orderId)) {
                    item.stop();
                    // The break right after removal stops the for-each before its iterator
                    // advances, which would otherwise throw ConcurrentModificationException.
                    this.items.remove(item);
                    this.itemsByKey.remove(item.bookingId + "-" + item.orderNumber);
                    break;
                }
            }
        }
        else
        {
            BookOrderChangeItem item = itemsByKey.get(key);
            item.stop();
            this.items.remove(item);
            this.itemsByKey.remove(key);
        }
    }

    public void clearAll()
    {
        for (BookOrderChangeItem item :this.items) {
            item.stop();
        }

        this.itemsByKey.clear();

        this.items.clear();
    }

    public BookOrderChangeCallback getListener() {
        return listener;
    }

    public void setListener(BookOrderChangeCallback listener) {
        this.listener = listener;
    }

    public void addOrder(String bookingId,String orderNumber,String orderId){
        String key = bookingId+"-"+orderNumber;
        // Duplicates by key or by orderId are ignored, so adding the same order twice never starts
        // a second poll thread.
        if (itemsByKey.containsKey(key)==true)
            return;

        for (BookOrderChangeItem item :this.items) {
            if (item == null) break;
            if (TextUtils.isEmpty(item.orderId) == false && item.orderId.equals(orderId))
                return;
        }

        BookOrderChangeItem newItem = new BookOrderChangeItem();
        newItem.bookingId = bookingId;
        newItem.orderNumber = orderNumber;
        newItem.orderId = orderId;
        newItem.start();

        this.items.add(newItem);
        this.itemsByKey.put(key,newItem);
    }

    public void refreshAll()
    {
        // Each item is stopped before start so its old thread ends; start then resets the
        // countdown to 10 and fetches at once.
        for (BookOrderChangeItem item :this.items) {
            item.stop();
            item.start();
        }
    }

    private class BookOrderChangeItem
    {
        String bookingId;
        String orderNumber;
        String orderId;
        /**
         * Ticks left before the next fetch: 10 on start, the server's next value after a response,
         * and 5 after a failure.
         */
        int pollingCountdown;
        ChangeItemPollThread pollThread;

        private class ChangeItemPollThread extends Thread
        {
            private boolean running = true;

            public boolean isRunning() {
                return running;
            }

            public ChangeItemPollThread() {
            }

            @Override
            public void run() {
                Runnable timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The flag is checked again when the posted tick runs, since the item may
                        // have been stopped between posting and running.
                        if (ChangeItemPollThread.this.isRunning()) {
                            BookOrderChangeItem.this.tickCountdown();
                        }
                    }
                };
                while (this.isInterrupted() == false && isRunning()) {
                    try {
                        Thread.sleep(1000);
                        PowerManager powerManager = (PowerManager) EDJApp.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
                        // Ticks are skipped while the screen is off or the app is in the
                        // background, so the countdown only moves during foreground seconds.
                        if (powerManager.isScreenOn() && AppStateMonitor.getInstance().isAppOnTop()) {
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

        private void doUpdate()
        {
            Logger.d("订单流", " >>> BookOrderChangeInfoUpdateItem.doUpdate() 请求订单流新轮询接口 <<< bookingId:" + bookingId+",orderId:" + orderId, new Object[0]);
            OrderApi.getOrderChangeInfo(orderId,new ResponseListener<ChangeInfoResponse>(){

                @Override
                public void onSuccess(RequestHandle handler, ChangeInfoResponse response) {
                    Logger.d("订单流", " >>> BookOrderChangeInfoUpdateItem.doUpdate() 请求订单流新轮询接口 onSuccess <<< ", new Object[0]);
                    onUpdateFinished(response);
                }

                @Override
                public void onError(RequestHandle handler, VolleyError error) {
                    Logger.d("订单流", " >>> BookOrderChangeInfoUpdateItem.doUpdate() 请求订单流新轮询接口 onError <<< ", new Object[0]);
                    // On error the message is shown as a toast and the item takes the
                    // null-response path, waiting 5 ticks.
                    ToastUtil.showMessage(error.getMessage());
                    onUpdateFinished(null);
                }
            });
        }

        private void stopPollThread()
        {
            if (this.pollThread != null) {
                // Clearing running first matters: interrupt only cuts the current sleep short, and
                // the loop then sees the flag.
                this.pollThread.setRunning(false);
                this.pollThread.interrupt();
                this.pollThread = null;
            }
        }

        private void tickCountdown()
        {
            // The fetch happens on the tick that sees 0 and the decrement follows, so a countdown
            // of 3 fetches on the fourth tick. While a request is in flight the value goes
            // negative, and no further fetch fires until onUpdateFinished resets it.
            if(pollingCountdown == 0)
                doUpdate();
            pollingCountdown--;
        }

        private void startPollThread()
        {
            stopPollThread();
            this.pollThread = new ChangeItemPollThread();
            this.pollThread.start();
        }

        public void stop()
        {
            stopPollThread();
        }

        public void start()
        {
            pollingCountdown = 10;
            doUpdate();
            startPollThread();
        }

        private void onUpdateFinished(ChangeInfoResponse response)
        {
            if (response != null) {
                pollingCountdown = response.getNext();
                Logger.d("订单流", " >>> BookOrderChangeInfoUpdateItem.onUpdateFinished() 请求订单流新轮询接口完成，通知BookOrderManager <<< pollingNext:" + pollingCountdown, new Object[0]);
                if (BookOrderChangeUpdater.this.listener != null)
                    BookOrderChangeUpdater.this.listener.onItemUpdated(bookingId, orderNumber, response);
            }
            else{
                Logger.d("订单流", " >>> BookOrderChangeInfoUpdateItem.doUpdate() 请求订单流新轮询接口 onSuccess,但是返回response是null <<< ", new Object[0]);
                pollingCountdown = 5;
            }
        }
    }

    public interface BookOrderChangeCallback
    {
        public void onItemUpdated(String bookingId,String orderNumber,ChangeInfoResponse response);
    }


}
