/*
 * General kit settings with chainable setters; logging is on and the nickname is null until set.
 */
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {
    private String userNickname;
    private boolean enableLog = true;

    public String getUserNickname() {
        return userNickname;
    }

    /**
     * Returns this so settings can be chained.
     */
    public GeneralConfig setUserNickname(String userNickname) {
        this.userNickname = userNickname;
        return this;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public GeneralConfig enableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }
}
