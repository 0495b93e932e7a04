/*
 * Handles a failed confirmation from requestCostWithRetry. It keeps the attempt number and keys,
 * and either schedules a RetryRunnable five seconds later or gives up.
 */
package cn.obbetor.android.client.order.cache;

import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.util.ThreadUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class RetryErrorListener implements Response.ErrorListener {
    final int retryCount;
    final String key;
    final EstimateCost cost;
    final String costKey;

    RetryErrorListener(int retryCount, String key, EstimateCost cost, String costKey) {
        this.retryCount = retryCount;
        this.key = key;
        this.cost = cost;
        this.costKey = costKey;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Attempts are numbered from 0, so four requests go out before this branch. The final
        // failure puts the local estimate back under key, and cachedCosts gets no entry.
        if (retryCount == 3) {
            // 重试了3次
            EstimateCostCache.estimateCosts.put(key, cost);
        } else {
            // 延迟5秒后重试
            ThreadUtils.postDelayed(new RetryRunnable(this), 5000);
        }
    }

}
