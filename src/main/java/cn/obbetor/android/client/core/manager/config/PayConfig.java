package cn.obbetor.android.client.core.manager.config;

import java.io.Serializable;

public class PayConfig implements Serializable {
    /** Seconds between prepay status polls; 0 means the caller's default. */
    public int pollInterval;

    public int getPollInterval() {
        return pollInterval;
    }
}
