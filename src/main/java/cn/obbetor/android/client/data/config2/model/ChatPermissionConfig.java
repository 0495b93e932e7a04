package cn.obbetor.android.client.data.config2.model;

import cn.obbetor.android.client.common.ActionType;
import cn.obbetor.android.client.config2.ConfigManager;

import com.google.gson.annotations.SerializedName;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What a chat with the driver may do ("chat.permission" config section): the allowed actions by value. */
@ConfigManager.ConfigKey("chat.permission")
public class ChatPermissionConfig implements Serializable {
    @SerializedName("enabled")
    public boolean enabled = true;
    @SerializedName("actions")
    public List<String> allowed;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAllDisabled() {
        return allowed != null && allowed.isEmpty();
    }

    /** Every action is allowed unless the config lists the allowed ones. */
    public boolean isAllowed(ActionType type) {
        return allowed == null || allowed.contains(type.getValue());
    }

    /** Extra input actions to add; none. */
    public List<InputMoreActionUnit> getActions() {
        return new ArrayList<>();
    }
}
