/*
 * Keeps a short, most-recent-first list of picked addresses, loaded lazily from ObjectCache and
 * written back after each add. Both methods synchronize on the class and share one in-memory list.
 */
package cn.obbetor.android.client.data.local;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.util.ObjectCache;

/** The five addresses picked last, most recent first, kept in ObjectCache. */
public class AddressHistory {
    private static final String KEY = "obbetor_address_history";
    private static final int MAX = 5;
    private static List<AddressInfo2> histories;

    @SuppressWarnings("unchecked")
    public static synchronized List<AddressInfo2> getHistories() {
        if (histories == null) {
            Object saved = ObjectCache.get(KEY);
            // Anything other than a List under the key, including nothing saved at all, starts an
            // empty history.
            histories = saved instanceof List ? (List<AddressInfo2>) saved : new ArrayList<AddressInfo2>();
        }
        return histories;
    }

    /** The same city and name count as one entry, which moves to the front. */
    public static synchronized void addHistory(AddressInfo2 address) {
        List<AddressInfo2> list = getHistories();
        // Walks backwards so that removing an item does not skip the next one, which removes every
        // matching duplicate.
        for (int i = list.size() - 1; i >= 0; i--) {
            AddressInfo2 a = list.get(i);
            if (TextUtils.equals(a.getCityName(), address.getCityName()) && TextUtils.equals(a.getName(), address.getName())) {
                list.remove(i);
            }
        }
        // The newest entry goes first. With five already kept, the sixth, now at the end, is
        // trimmed.
        list.add(0, address);
        while (list.size() > MAX) list.remove(list.size() - 1);
        // Stores a new list copy rather than the live list that getHistories hands out.
        ObjectCache.put(KEY, new ArrayList<AddressInfo2>(list));
    }
}
