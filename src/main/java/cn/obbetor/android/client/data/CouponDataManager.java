/*
 * Keeps a local list of the user's unused coupons fetched through NetCoupon and passes each
 * refresh result to registered listeners. Consuming a coupon removes it locally, records its sn
 * with a timestamp, then refetches. For 15 seconds after that, the refetched list still hides that
 * sn. A failed fetch registers a network-status listener, so a reconnect retries until a first
 * fetch succeeds.
 */
package cn.obbetor.android.client.data;

import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.data.network.NetCoupon;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.NetworkStatusManager;
import cn.obbetor.android.client.util.actions.Action;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CouponDataManager {
	private List<CouponInfo> unusedcoupons = new ArrayList<CouponInfo>();
	/**
	 * Maps coupon sn to the time it was consumed, in milliseconds, kept as a string;
	 * filterUsedCoupon reads it and drops expired entries.
	 */
	private HashMap<String, String> usedcouponsMap = new HashMap<String, String>();
	private List<CouponDataListenerInterface> listeners = new ArrayList<CouponDataListenerInterface>();

	private final int outtimevalue = 15;
	/**
	 * Set true on the first successful fetch and never reset, so the network listener retries only
	 * before that first success.
	 */
	private boolean isLoaded = false;
	// True while networkStatusListener is registered with NetworkStatusManager.
	private boolean isListening = false;

	public CouponDataManager() {
		// networkStatusListener already exists here, since instance field initializers run before
		// the constructor body.
		refreshCoupons();
	}

	public List<CouponInfo> getUnusedcoupons() {
		return unusedcoupons;
	}

	// used to be remove one coupon in the local data
	// and call the refreshCoupon to fetch the data from service again
	public void consumeOneCoupon(CouponInfo couponInfo) {
		removeOneCoupon(couponInfo);
		refreshCoupons();
	}

	// used to be remove many coupon in the local data
	// and call the refreshCoupon to fetch the data from service again
	public void consumeCoupons(List<CouponInfo> couponInfos) {
		for (CouponInfo couponInfo : couponInfos) {
			removeOneCoupon(couponInfo);
		}

		refreshCoupons();
	}

	private void removeOneCoupon(CouponInfo couponInfo) {
		if (null == couponInfo)
			return;
		long timemills = System.currentTimeMillis();
		usedcouponsMap.put(couponInfo.getSn(), String.valueOf(timemills));
		Iterator<CouponInfo> iterator = unusedcoupons.iterator();

		// Removes every entry with this sn, not just the first.
		while (iterator.hasNext()) {
			if (iterator.next().getSn().equals(couponInfo.getSn())) {
				iterator.remove();
			}
		}
	}

	// add listener
	public void addListener(CouponDataListenerInterface couponDataListenerInterface) {
		listeners.add(couponDataListenerInterface);
	}

	// remove listener
	public void removeListenner(CouponDataListenerInterface couponDataListenerInterface) {
		if (listeners.contains(couponDataListenerInterface)) {
			listeners.remove(couponDataListenerInterface);
		}
	}

	// refresh coupon interface to be called
	public void refreshCoupons() {
		refreshCoupons(null);
	}

	public void refreshCoupons(final Action callback) {
		// Listeners receive the live unusedcoupons list; the optional callback runs after success
		// and failure alike.
		NetCoupon.getCouponList(UserStatusManager.getToken(), 0, 10, "1", "2", new Action3<Integer, String, List<CouponInfo>>() {
			@Override
			public void run(Integer state, String msg, List<CouponInfo> coupons) {
				if (0 == state.intValue()) {
					isLoaded = true;
					if (isListening) {
						NetworkStatusManager.removeListener(networkStatusListener);
						isListening = false;
					}

					filterUsedCoupon(coupons);

					for (CouponDataListenerInterface couponDataListenerInterface : listeners) {
						couponDataListenerInterface.couponRefreshFinished(unusedcoupons);
					}
				} else {
					NetworkStatusManager.removeListener(networkStatusListener);
					NetworkStatusManager.addLIstener(networkStatusListener);
					isListening = true;
					for (CouponDataListenerInterface couponDataListenerInterface : listeners) {
						couponDataListenerInterface.couponRefreshFailed(state, msg);
					}
				}

				if (callback != null) {
					callback.run();
				}
			}
		});
	}

	NetworkStatusManager.NetworkStatusListener networkStatusListener = new NetworkStatusManager.NetworkStatusListener() {

		@Override
		public void onNetworkStatusChanged(boolean isConnected) {
			if (!isLoaded && isConnected) {
				refreshCoupons();
			}
		}
	};

	private void filterUsedCoupon(List<CouponInfo> couponInfos) {
		unusedcoupons.clear();

		for (CouponInfo couponInfo : couponInfos) {
			if (usedcouponsMap.containsKey(couponInfo.getSn())) {
				String time = usedcouponsMap.get(couponInfo.getSn());
				long currentTime = System.currentTimeMillis();

				Logger.d("cooupon", "the used time is:" + time);
				Logger.d("cooupon", "the current time is:" + currentTime);

				long gaptime = currentTime - Long.valueOf(time);
				// Example: consumed at 1,000,000 ms and seen at 1,010,000 ms (gap 10,000) it stays
				// hidden; at 1,020,000 ms (gap 20,000) its entry is dropped and it is listed
				// again.
				if (gaptime < 15000L) {
					Logger.d("cooupon", "the filtered coupon is:" + couponInfo.getSn());
					continue;
				} else {
					usedcouponsMap.remove(couponInfo.getSn());
				}
			}
			unusedcoupons.add(couponInfo);
		}

	}
}
