package cn.obbetor.android.client.data.model.config;

import cn.obbetor.android.client.config2.ConfigManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** Pay notices by pay type ("pay.notice" config section). */
@ConfigManager.ConfigKey("pay.notice")
public class NoticeConfig implements Serializable {
    @SerializedName("items")
    public List<NoticeItem> items;
}
