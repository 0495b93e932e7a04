package cn.obbetor.android.client.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.util.ObjectCache;

/** Recent destinations: newest first, one entry per place, at most 15, however long ago the old ones were used. */
@RunWith(RobolectricTestRunner.class)
public class RecentAddressesTest {
    private static AddressInfo2 place(int i) throws InterruptedException {
        Thread.sleep(2);
        AddressInfo2 a = AddressInfo2.of(39.9 + i * 0.01, 116.4);
        a.uid = "poi" + i;
        a.name = "地点" + i;
        return a;
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (AddressInfo2 a : AddressCache.getEndAddresses()) {
            names.add(a.name);
        }
        return names;
    }

    @Test
    public void keepsFifteenNewestWithoutDuplicates() throws Exception {
        ObjectCache.initCache(RuntimeEnvironment.getApplication());   // as LoadingActivity does at the start
        AddressCache.getEndAddresses().clear();
        for (int i = 0; i < 15; i++) {
            AddressCache.addEndAddress(place(i));
        }
        AddressCache.addEndAddress(place(3));
        assertEquals(15, names().size());
        assertEquals("地点3", names().get(0));

        // the least recent place was last used a month ago; a new place pushes it out
        AddressCache.getEndAddresses().get(14).updateTime -= 30L * 24 * 3600 * 1000;
        String oldest = names().get(14);
        AddressCache.addEndAddress(place(20));
        assertEquals(15, names().size());
        assertEquals("地点20", names().get(0));
        assertEquals("地点3", names().get(1));
        assertFalse(names().contains(oldest));
    }
}
