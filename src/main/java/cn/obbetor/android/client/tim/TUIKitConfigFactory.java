package cn.obbetor.android.client.tim;

import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

/** The chat kit's settings for this app; the nickname is set after login. */
public class TUIKitConfigFactory {
    public TUIKitConfigs build() {
        return new TUIKitConfigs().setGeneralConfig(new GeneralConfig());
    }
}
