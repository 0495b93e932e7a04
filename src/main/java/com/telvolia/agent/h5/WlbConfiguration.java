/*
 * Holds the upload settings (pid, API keys, debug flag and upload address), which a Builder
 * validates and publishes as one process-wide instance. build() is the only place that sets that
 * instance, so getInstance() returns null until some build() call succeeds, and each later
 * successful build() replaces it. Readers such as the uploader call getInstance() at upload time
 * and take the key and URL from it, both chosen by the debug flag.
 */
package com.telvolia.agent.h5;

import android.text.TextUtils;

public final class WlbConfiguration {
    /**
     * Written only by Builder.build(); null before the first successful build.
     */
    private static WlbConfiguration instance;
    private String uploadUrl_mock = "https://test.upload.example/common/uploadImgOpen.json";
    private String uploadUrl = "https://upload.example/common/uploadImgOpen.json";
    private String pid;
    private String apikey;
    private String debugApiKey;
    private boolean debugModle;

    private WlbConfiguration(Builder builder) {
        this.pid = builder.pid;
        this.apikey = builder.apikey;
        this.debugApiKey = builder.debugApiKey;
        this.debugModle = builder.debugModle;
        // An empty or null builder URL keeps the built-in production address.
        if (!TextUtils.isEmpty(builder.uploadUrl)) {
            this.uploadUrl = builder.uploadUrl;
        }
    }

    public static WlbConfiguration getInstance() {
        return instance;
    }

    public String getPid() {
        return pid;
    }

    public String getApiKey() {
        // build() never checks debugApiKey, so with debug on this returns whatever was set,
        // including null.
        return debugModle ? this.debugApiKey : this.apikey;
    }

    public boolean isDebugModle() {
        return debugModle;
    }

    public String getUploadUrl() {
        return debugModle ? uploadUrl_mock : uploadUrl;
    }

    public static class Builder {
        private String pid;
        private String apikey;
        private String debugApiKey;
        private boolean debugModle;
        private String uploadUrl;

        public Builder setPid(String pid) {
            this.pid = pid;
            return this;
        }

        public Builder setApikey(String apikey) {
            this.apikey = apikey;
            return this;
        }

        public Builder setDebugApiKey(String debugApiKey) {
            this.debugApiKey = debugApiKey;
            return this;
        }

        public Builder setDebugModle(boolean modle) {
            this.debugModle = modle;
            return this;
        }

        // The upload address on the host's server; the built-in one when not set. Debug mode still uploads to the test endpoint.
        public Builder setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
            return this;
        }

        public WlbConfiguration build() {
            // Both checks run before construction, so a failed build throws and leaves any earlier
            // instance in place.
            if (TextUtils.isEmpty(pid)) {
                throw new RuntimeException("pid can not be empty");
            }

            if (TextUtils.isEmpty(apikey)) {
                throw new RuntimeException("apikey can not be empty");
            }

            WlbConfiguration type = new WlbConfiguration(this);
            WlbConfiguration.instance = type;
            return type;
        }
    }
}
