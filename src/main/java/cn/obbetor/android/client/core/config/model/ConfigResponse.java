/*
 * Gson model of the group list, bound to a config section by the ConfigKey annotation, which lets
 * EventBus get and request fall back to ConfigManager.
 */
package cn.obbetor.android.client.core.config.model;

import cn.obbetor.android.client.config2.ConfigManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The home tabs ("home.tabs" config section). */
@ConfigManager.ConfigKey("home.tabs")
public class ConfigResponse implements Serializable {
    @SerializedName("groups")
    public List<ConfigGroup> groups;

    /** The group of type "default", else the first. */
    public ConfigGroup getDefaultGroup() {
        // A null or empty list gives null.
        if (groups == null || groups.isEmpty()) {
            return null;
        }
        // Null entries are skipped; for types "a" then "default", the second group is returned.
        for (ConfigGroup group : groups) {
            if (group != null && "default".equals(group.type)) {
                return group;
            }
        }
        // With no match, the first entry is returned even if it is null.
        return groups.get(0);
    }
}
