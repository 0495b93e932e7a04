/*
 * Runs one retry. It first clears the pending marker, because requestCostWithRetry returns early
 * while the marker is set, then requests again with the next attempt number.
 */
package cn.obbetor.android.client.order.cache;

class RetryRunnable implements Runnable {
    final RetryErrorListener listener;

    RetryRunnable(RetryErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (EstimateCostCache.pendingCosts.containsKey(listener.key)) {
            EstimateCostCache.pendingCosts.remove(listener.key);
        }
        EstimateCostCache.requestCostWithRetry(listener.key, listener.costKey, listener.retryCount + 1);
    }
}
