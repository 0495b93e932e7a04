/*
 * Keeps three recent-address lists (long-distance, start, end) in static memory, loads them from
 * ObjectCache when the class is first used, and writes them back after each change. It also holds
 * a separate current-address list that is never written to ObjectCache here. Loaded lists are
 * sorted newest first by updateTime. addEndAddress passes the address to addAddress, which either
 * merges it into a matching entry or appends it, then re-sorts, trims the list to fifteen and
 * saves all three lists. clearAll empties memory and the stored keys, including the end-address
 * tip key.
 */
package cn.obbetor.android.client.config2;

import android.text.TextUtils;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.util.ObjectCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressCache {

	private static final String END_ADDRESS_TIP_KEY = "end_address_tip";

	private static List<AddressInfo2> longDistanceAddresses;
	private static List<AddressInfo2> startAddresses;
	private static List<AddressInfo2> endAddresses;

	private static List<AddressInfo2> currentAddresses;

	static {
		loadAddresses();
	}

	public static void addEndAddress(AddressInfo2 address) {
		// After clearAll, endAddresses is an empty list, so new entries are stored again.
		addAddress(address, endAddresses);
	}

	public static List<AddressInfo2> getCurrentAddresses() {
		return currentAddresses;
	}

	public static List<AddressInfo2> getEndAddresses() {
		return endAddresses;
	}

	@SuppressWarnings("unchecked")
	private static void loadAddresses() {
		// When nothing is stored the result is null, and it becomes an empty list so that later
		// adds need no null checks.
		longDistanceAddresses = (List<AddressInfo2>) ObjectCache.get("obbetor_addresses_longdistance");
		if (longDistanceAddresses == null) {
			longDistanceAddresses = new ArrayList<AddressInfo2>();
		} else {
			sortByTime(longDistanceAddresses);
		}

		startAddresses = (List<AddressInfo2>) ObjectCache.get("obbetor_addresses_start");
		if (startAddresses == null) {
			startAddresses = new ArrayList<AddressInfo2>();
		} else {
			sortByTime(startAddresses);
		}

		endAddresses = (List<AddressInfo2>) ObjectCache.get("obbetor_addresses_end");
		if (endAddresses == null) {
			endAddresses = new ArrayList<AddressInfo2>();
		} else {
			sortByTime(endAddresses);
		}
	}

	private static void saveAddresses() {
		ObjectCache.put("obbetor_addresses_longdistance", longDistanceAddresses);
		ObjectCache.put("obbetor_addresses_start", startAddresses);
		ObjectCache.put("obbetor_addresses_end", endAddresses);
	}

	public static void setCurrentAddresses(List<AddressInfo2> currentAddresses) {
		// The previous list object is emptied before it is replaced, so any caller still holding
		// it sees it empty. Passing the same list back in empties that list as well.
		if (AddressCache.currentAddresses != null && AddressCache.currentAddresses.size() > 0) {
			AddressCache.currentAddresses.clear();
		}

		AddressCache.currentAddresses = currentAddresses;
	}

	private static void sortByTime(List<AddressInfo2> addresses) {
		Collections.sort(addresses, new Comparator<AddressInfo2>() {

			@Override
			public int compare(AddressInfo2 lhs, AddressInfo2 rhs) {
				// The arguments are swapped to give descending order: updateTime 200 sorts before
				// 100, so index 0 is the newest entry.
				return Long.compare(rhs.updateTime, lhs.updateTime);
			}
		});
	}

	private static void addAddress(AddressInfo2 address, List<AddressInfo2> wrapper) {
		if (wrapper == null) {
			return;
		}

		boolean hasFound = false;

		for (AddressInfo2 info : wrapper) {
			// An entry matches on an equal, non-empty uid or on isSameAddress. A stored entry with
			// an empty uid can match only through isSameAddress.
			if ((!TextUtils.isEmpty(info.getUid()) && info.getUid().equals(address.getUid())) || info.isSameAddress(address)) {
				info.copyFrom(address);
				// copyLocation also stamps updateTime with the current time, so the merged entry
				// moves to the front in the sort below.
				copyLocation(info, address);
				hasFound = true;
				break;
			}
		}

		if (!hasFound) {
			address.updateTime = System.currentTimeMillis();
			wrapper.add(address);
		}

		sortByTime(wrapper);

		// 最多缓存15条地址
		while (wrapper.size() > 15) {
			wrapper.remove(wrapper.size() - 1);
		}

		// All three lists are written, not only the one that changed.
		saveAddresses();
	}

	public static void clearAll() {
		if (longDistanceAddresses != null) {
			longDistanceAddresses.clear();
			longDistanceAddresses = null;
		}
		if (startAddresses != null) {
			startAddresses.clear();
			startAddresses = null;
		}
		if (endAddresses != null) {
			endAddresses.clear();
			endAddresses = new ArrayList<AddressInfo2>();
		}
		if (currentAddresses != null) {
			currentAddresses.clear();
			currentAddresses = null;
		}

		// getEndAddresses returns an empty list after this.
		ObjectCache.put("obbetor_addresses_longdistance", null);
		ObjectCache.put("obbetor_addresses_start", null);
		ObjectCache.put("obbetor_addresses_end", null);

		ObjectCache.put(END_ADDRESS_TIP_KEY, null);
	}

	private static void copyLocation(AddressInfo2 dest, AddressInfo2 src) {
		if (dest != null && src != null) {
			dest.latitude = src.latitude;
			dest.longitude = src.longitude;
		}
		if (dest != null) {
			// updateTime is refreshed even when src is null.
			dest.updateTime = System.currentTimeMillis();
		}
	}
}
