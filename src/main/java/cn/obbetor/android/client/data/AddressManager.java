/*
 * Loads the history once at class initialization. Each addToHistories either refreshes a matching
 * entry or appends the new one, then sorts, trims and writes the whole list back.
 */
package cn.obbetor.android.client.data;

import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.util.ObjectCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps at most five recent addresses, most recently used first, stored in ObjectCache under
 * "obbetor_addresses".
 */
public class AddressManager {
	/**
	 * Not null after load; getHistories returns this same list, not a copy.
	 */
	private static List<Address> histories;

	static {
		load();
	}

	public static List<Address> getHistories() {
		return histories;
	}

	public static void addToHistories(Address addr) {

		boolean contains = false;

		for (Address history : histories) {
			// A match needs equal city and name; only its point and time are refreshed, other
			// fields of addr are dropped.
			if (history.getCity().equals(addr.getCity()) && history.getName().equals(addr.getName())) {
				contains = true;
				updateAddr(history, addr);
				break;
			}
		}

		if (!contains) {
			addr.setLastUseTime(System.currentTimeMillis());
			histories.add(addr);
		}

		sort();

		// Sorting first makes the trim drop the oldest entries, so a sixth address pushes out the
		// least recently used.
		while (histories.size() > 5) {
			histories.remove(histories.size() - 1);
		}

		save();
	}

	private static void updateAddr(Address destAddr, Address srcAddr) {
		destAddr.setPoint(srcAddr.getPoint());
		destAddr.setLastUseTime(System.currentTimeMillis());
	}

	private static void load() {

		histories = (List<Address>) ObjectCache.get("obbetor_addresses");
		if (histories == null) {
			histories = new ArrayList<Address>();
		} else {
			sort();
		}
	}

	private static void save() {
		ObjectCache.put("obbetor_addresses", histories);
	}

	private static void sort() {
		Collections.sort(histories, new Comparator<Address>() {

			@Override
			public int compare(Address lhs, Address rhs) {

				// most recently used first
				long lhsTime = lhs.getLastUseTime();
				long rhsTime = rhs.getLastUseTime();
				// Compares instead of subtracting, so long values cannot overflow; times 100 and
				// 200 put the 200 entry first.
				return rhsTime > lhsTime ? 1 : (rhsTime < lhsTime ? -1 : 0);
			}
		});
	}

}
