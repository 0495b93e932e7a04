/*
 * Holds one app-wide, lazily created list of BounsInfo that requestParkBouns refills from the
 * getBounsList response. getBounsList returns that same list object, so anyone holding it sees
 * each refill in place.
 */
package cn.obbetor.android.client.module.park.data;

import cn.obbetor.android.client.module.park.data.response.BounsInfo;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class ParkBouns {
    private static ParkBouns mInstance;
    private List<BounsInfo> mBounsList = new ArrayList<>();

    private ParkBouns() {

    }

    public static ParkBouns getInstance() {
        if (mInstance == null) {
            mInstance = new ParkBouns();

        }
        return mInstance;
    }

    public List<BounsInfo> getBounsList() {
        return mBounsList;
    }

    public void requestParkBouns() {
        ParkRequestFactory.getBounsList(new Response.Listener<ParkBounsList>() {
            @Override
            public void onResponse(ParkBounsList parkBounsList) {
                // Cleared first, so a response whose data is null or empty leaves the cache empty
                // instead of keeping the previous entries.
                mBounsList.clear();
                List<BounsInfo> bounsInfos = parkBounsList.bounsList;
                if (bounsInfos != null && bounsInfos.size() > 0) {
                    mBounsList.addAll(parkBounsList.bounsList);
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, which leaves the last list as it was.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }
}
