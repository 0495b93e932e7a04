/*
 * Holds one settings object for the whole process, starting with defaults, including a default
 * GeneralConfig.
 */
package com.tencent.qcloud.tim.uikit.config;

// The kit's settings; TUIKit.init installs the instance that getConfigs returns.
public class TUIKitConfigs {
    private static TUIKitConfigs configs = new TUIKitConfigs();
    private GeneralConfig generalConfig = new GeneralConfig();

    public static TUIKitConfigs getConfigs() {
        return configs;
    }

    public static void setConfigs(TUIKitConfigs value) {
        // Null is ignored, so getConfigs never returns null.
        if (value != null) {
            configs = value;
        }
    }

    public GeneralConfig getGeneralConfig() {
        return generalConfig;
    }

    public TUIKitConfigs setGeneralConfig(GeneralConfig generalConfig) {
        this.generalConfig = generalConfig;
        return this;
    }
}
