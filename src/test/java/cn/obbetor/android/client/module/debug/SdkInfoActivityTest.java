/*
 * Opens the SDK info screen from the developer options. Its RecyclerView is read position by
 * position while scrolling, and the collected texts must include the fixed ad SDK entry and the
 * names and versions that the map and location SDKs report at run time. The cache is filled first
 * because the developer screen is built directly here, without the launcher.
 */
package cn.obbetor.android.client.module.debug;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.setting.develop.DeveloperActivity;
import cn.obbetor.android.client.util.ObjectCache;

/** SDK info, opened from the developer options: lists the bundled SDKs with the versions the map and location SDKs report. */
@RunWith(RobolectricTestRunner.class)
public class SdkInfoActivityTest {
    @Test
    public void listsTheBundledSdks() {
        ObjectCache.initCache(RuntimeEnvironment.getApplication());   // as LoadingActivity does at the start
        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        AppFlow.tap(developer.findViewById(R.id.rl_sdk_info));
        SdkInfoActivity screen = (SdkInfoActivity) AppFlow.next(developer);

        RecyclerView list = screen.findViewById(R.id.id_rl_sdk_info);
        // A count above one shows that the adapter has bound its data, not just an empty or single
        // view.
        AppFlow.await(() -> list.getChildCount() > 1);
        List<String> shown = new ArrayList<>();
        // RecyclerView lays out only the rows in view, so each position is scrolled to and the
        // visible texts are collected. Duplicates from overlapping passes do no harm, because only
        // containment is checked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {   // scrolled through as a user reads it
            list.scrollToPosition(i);
            AppFlow.settle(100);
            shown.addAll(AppFlow.texts(list));
        }
        // The map and location versions are read from the SDKs at test time, so an SDK upgrade
        // keeps this check valid. The 20200525 entry is a literal and must match the screen
        // exactly.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("记刻广告", "20200525", "百度地图",
                VersionInfo.getApiVersion(), "百度定位", new LocationClient(screen).getVersion())));
    }
}
