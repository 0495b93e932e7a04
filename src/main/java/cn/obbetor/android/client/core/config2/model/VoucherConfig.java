package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import java.io.Serializable;

/** The "voucher" config section; ConfigManager only caches it. */
@ConfigManager.ConfigKey("voucher")
public class VoucherConfig implements Serializable {
}
