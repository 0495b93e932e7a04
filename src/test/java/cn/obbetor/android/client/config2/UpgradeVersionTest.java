/*
 * Calls UpgradeManager's private static isVersionLower by reflection for each pair in a table and
 * compares the result with the expected boolean.
 */
package cn.obbetor.android.client.config2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/** The version rule behind the upgrade offer and the forced upgrade: numbers compared part by part, missing parts count as 0. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeVersionTest {
    @Test
    public void comparesVersionsPartByPart() throws Exception {
        // The method is private, so it is reached by reflection; invoke gets a null target because
        // it is static.
        Method lower = UpgradeManager.class.getDeclaredMethod("isVersionLower", String.class, String.class);
        lower.setAccessible(true);
        // For example, 8.2.0 against 8.10.0 compares 2 with 10 as numbers and gives true, where
        // plain string order would not; an empty string counts as lower than 8.2.0.
        String[][] cases = {
                {"1.0", "1.0.0", "false"}, {"1.0", "1.0.1", "true"}, {"1.0.1", "1.0", "false"},
                {"8.2.0", "8.10.0", "true"}, {"8.10.0", "8.9.9", "false"}, {"8.2.0", "8.2.0", "false"},
                {"8.2.0", "8.2.0.1", "true"}, {"8.2.0.1", "8.2.0", "false"}, {"", "8.2.0", "true"}, {"9.0", "10", "true"}};
        for (String[] c : cases) {
            // The message names the pair, so a failing row is easy to find; the boxed Boolean from
            // invoke is compared with the parsed expectation.
            assertEquals(c[0] + " < " + c[1], Boolean.parseBoolean(c[2]), lower.invoke(null, c[0], c[1]));
        }
    }
}
