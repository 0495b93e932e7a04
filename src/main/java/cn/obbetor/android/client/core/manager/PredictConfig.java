package cn.obbetor.android.client.core.manager;

import java.io.Serializable;

public class PredictConfig implements Serializable {

    /** Estimate settings: route-search timeout in ms, route policy, and whether route prediction is on (non-zero). */
    public static class EstimateConfig implements Serializable {
        public long timeoutMillis;
        public int drivingPolicy;
        public int predictEnabled;
    }
}
