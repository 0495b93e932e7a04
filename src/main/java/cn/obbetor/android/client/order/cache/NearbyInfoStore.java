package cn.obbetor.android.client.order.cache;

import cn.obbetor.android.client.core.AppRouter;
import cn.obbetor.android.client.model.beans.NearbyInfo;

/**
 * Holds the latest nearby info, and isLongDistance answers from it.
 */
public interface NearbyInfoStore extends AppRouter {
    boolean isLongDistance();

    void setNearbyInfo(NearbyInfo nearbyInfo);

    NearbyInfo getNearbyInfo();

    /** Whether the nearby info offers a subsidy for the current place. */
    boolean isSubsidyAvailable();
}
