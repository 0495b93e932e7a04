/*
 * A lazily created singleton holding the loaded coupon list, the chosen coupons and keys, and the
 * chooser's settings. notifyCouponChanged refills the list from the server and posts
 * CouponChangedEvent on AppGlobals.adEventBus. The query methods filter that list by usability
 * (useStatus 1 and disableStatus 0) and by channel limits. List access goes through the instance
 * lock; the switch, mode and order fields are plain unsynchronized fields. getCoupons,
 * getAllCoupons and getSelectedCoupons hand out the live lists.
 */
package cn.obbetor.android.client.config2;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.api.CouponRequests;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.CouponKey;
import cn.obbetor.android.client.core.event.CouponChangedEvent;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.model.net.CouponListResponse;
import cn.obbetor.android.client.model.net.CouponResponse;

/**
 * The user's usable coupons and the ones chosen for the order being placed or paid. Channels are
 * the business numbers coupons are limited to (4: daijia).
 */
public class CouponManager {

    private static CouponManager instance;

    /**
     * Replaced in full on each successful reload; markCouponUsed removes entries from it.
     */
    private final ArrayList<CouponResponse> coupons = new ArrayList<CouponResponse>();
    private final ArrayList<CouponResponse> allCoupons = new ArrayList<CouponResponse>();
    private final ArrayList<CouponResponse> selectedCoupons = new ArrayList<CouponResponse>();
    /**
     * When non-empty, these keys win over the keys derived from usable coupons in getCouponKeys.
     */
    private final List<CouponKey> selectedCouponKeys = new ArrayList<CouponKey>();
    /**
     * Starts true, so coupons apply until the user turns the switch off.
     */
    private boolean checked = true;
    private boolean refreshed;
    private int selectType;
    private int mode;
    private String selectState = "0";
    private Order order;
    private boolean forOrder;

    /**
     * Synchronized on the class, so two threads cannot each create an instance.
     */
    public static synchronized CouponManager getInstance() {
        if (instance == null) {
            instance = new CouponManager();
        }
        return instance;
    }

    /** Loads the usable coupons again and tells the screens when done. */
    public void notifyCouponChanged(final boolean reload) {
        // Without reload, only an event carrying false is posted; no request is made and the list
        // is kept.
        if (!reload) {
            AppGlobals.adEventBus.post(new CouponChangedEvent(false));
            return;
        }
        CouponRequests.queryCouponListDefault(1, 100, 0, "", "all", new Response.Listener<CouponListResponse>() {
            @Override
            public void onResponse(CouponListResponse response) {
                // Locks the manager so the swap cannot overlap the synchronized readers.
                synchronized (CouponManager.this) {
                    coupons.clear();
                    // A null response or a null couponList leaves the list empty.
                    if (response != null && response.couponList != null) {
                        coupons.addAll(response.couponList);
                    }
                }
                // Posted after the lock is released, so listeners can call back into the manager.
                AppGlobals.adEventBus.post(new CouponChangedEvent(true));
            }
        }, new Response.ErrorListener() {
            // On failure the list stays as it was and no event is posted.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Returns the live list; callers see later reloads and removals.
     */
    public synchronized ArrayList<CouponResponse> getCoupons() {
        return coupons;
    }

    /** Coupons listed by the coupon chooser while it is open. */
    public synchronized ArrayList<CouponResponse> getAllCoupons() {
        return allCoupons;
    }

    public synchronized int getCouponCount() {
        return coupons.size();
    }

    /**
     * Builds a new list on each call, holding only usable coupons.
     */
    public synchronized ArrayList<CouponResponse> getAvailableCoupons() {
        ArrayList<CouponResponse> list = new ArrayList<CouponResponse>();
        for (CouponResponse c : coupons) {
            if (isUsable(c)) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * Not synchronized itself, but it counts a snapshot taken under the lock.
     */
    public int getAvailableCount() {
        return getAvailableCoupons().size();
    }

    /** The coupon the home banner advertises: the first usable daijia coupon. */
    public synchronized CouponResponse getCouponResponse() {
        // With coupons A (disableStatus 1), B (limitChannelId "2") and C (limitChannelId ""), this
        // returns C: A is unusable and B excludes channel 4.
        for (CouponResponse c : coupons) {
            if (isUsable(c) && allowsChannel(c, 4)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Removes every entry with this id from both the loaded and the selected lists;
     * selectedCouponKeys is left unchanged.
     */
    public synchronized void markCouponUsed(String couponId) {
        removeById(coupons, couponId);
        removeById(selectedCoupons, couponId);
    }

    public synchronized ArrayList<CouponResponse> getSelectedCoupons() {
        return selectedCoupons;
    }

    public synchronized CouponResponse getSelectedCoupon() {
        return selectedCoupons.isEmpty() ? null : selectedCoupons.get(0);
    }

    /**
     * Copies the entries into its own list, so later changes to the caller's list do not leak in.
     */
    public synchronized void setSelectedCoupons(List<CouponResponse> selected) {
        selectedCoupons.clear();
        if (selected != null) {
            selectedCoupons.addAll(selected);
        }
    }

    /** Keeps at most count chosen coupons, topping up with usable daijia coupons. */
    public synchronized void selectCoupons(int count) {
        // Top-up pass, in loaded order: only usable channel-4 coupons not already selected are
        // added, until count is reached.
        for (CouponResponse c : coupons) {
            if (selectedCoupons.size() < count && !selectedCoupons.contains(c) && isUsable(c) && allowsChannel(c, 4)) {
                selectedCoupons.add(c);
            }
        }
        // Trims from the end. With three selected and count 2, the last one goes; a negative count
        // clears them all.
        while (selectedCoupons.size() > Math.max(count, 0)) {
            selectedCoupons.remove(selectedCoupons.size() - 1);
        }
    }

    public synchronized String getSelectedCouponIds() {
        return joinIds(selectedCoupons, ",");
    }

    public synchronized void setSelectedCouponKeys(List<CouponKey> keys) {
        selectedCouponKeys.clear();
        if (keys != null) {
            selectedCouponKeys.addAll(keys);
        }
    }

    /** The keys the user chose, or else the keys of all usable coupons. */
    public synchronized List<CouponKey> getCouponKeys() {
        // Returns a copy, so callers cannot change the stored keys.
        if (!selectedCouponKeys.isEmpty()) {
            return new ArrayList<CouponKey>(selectedCouponKeys);
        }
        List<CouponKey> keys = new ArrayList<CouponKey>();
        for (CouponResponse c : coupons) {
            if (isUsable(c)) {
                // Keys are built from couponSN; a null SN still yields a key.
                keys.add(new CouponKey(c.couponSN));
            }
        }
        return keys;
    }

    /** The user's switch for using coupons on orders. */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCouponClosed(int channel) {
        // The result depends only on the switch; channel is not read.
        return !checked;
    }

    public boolean isHomeCouponClosed(int channel) {
        // Closed when the switch is off or no loaded coupon allows the channel, usable or not.
        return !checked || !hasChannelCoupon(channel);
    }

    public boolean isEnabled(int channel) {
        return checked;
    }

    public synchronized boolean hasChannelCoupon(int channel) {
        // Ignores usability, unlike isAvailable below.
        for (CouponResponse c : coupons) {
            if (allowsChannel(c, channel)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isAvailable(int channel) {
        for (CouponResponse c : coupons) {
            if (isUsable(c) && allowsChannel(c, channel)) {
                return true;
            }
        }
        return false;
    }

    public boolean canShowChannelCoupon(int channel) {
        // True only when the switch is on and a usable coupon allows the channel.
        return isEnabled(channel) && isAvailable(channel);
    }

    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setSelectState(String selectState) {
        this.selectState = selectState;
    }

    public String getSelectState() {
        return selectState;
    }

    /** The order whose fee the chosen coupons are for, when paying an order. */
    public void setOrder(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }

    public void setForOrder(boolean forOrder) {
        this.forOrder = forOrder;
    }

    public boolean isForOrder() {
        return forOrder;
    }

    private static boolean isUsable(CouponResponse c) {
        return c != null && c.useStatus == 1 && c.disableStatus == 0;
    }

    private static boolean allowsChannel(CouponResponse c, int channel) {
        if (c == null) {
            return false;
        }
        // An empty or null limit means the coupon allows every channel.
        if (TextUtils.isEmpty(c.limitChannelId)) {
            return true;
        }
        // Entries are trimmed, so for limitChannelId "2, 4" channel 4 matches " 4".
        for (String id : c.limitChannelId.split(",")) {
            if (id.trim().equals(String.valueOf(channel))) {
                return true;
            }
        }
        return false;
    }

    private static void removeById(List<CouponResponse> list, String couponId) {
        // Walks backwards so that removing an entry does not shift entries not yet checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) != null && TextUtils.equals(list.get(i).couponId, couponId)) {
                list.remove(i);
            }
        }
    }

    public static CouponResponse findCoupon(List<CouponResponse> list, String couponId) {
        // A null list or an empty id returns null without searching.
        if (list == null || TextUtils.isEmpty(couponId)) {
            return null;
        }
        for (CouponResponse c : list) {
            if (c != null && couponId.equals(c.couponId)) {
                return c;
            }
        }
        return null;
    }

    public static String joinIds(List<CouponResponse> list, String separator) {
        List<String> ids = new ArrayList<String>();
        if (list != null) {
            for (CouponResponse c : list) {
                // Null coupons and null ids are skipped, so no "null" text gets joined.
                if (c != null && c.couponId != null) {
                    ids.add(c.couponId);
                }
            }
        }
        // Two coupons "a" and "b" joined with "," give "a,b"; an empty or null list gives "".
        return TextUtils.join(separator, ids);
    }

    public static String joinNames(List<CouponResponse> list, String separator) {
        List<String> names = new ArrayList<String>();
        if (list != null) {
            for (CouponResponse c : list) {
                // Null coupons and null names are skipped, as in joinIds.
                if (c != null && c.couponName != null) {
                    names.add(c.couponName);
                }
            }
        }
        return TextUtils.join(separator, names);
    }
}
