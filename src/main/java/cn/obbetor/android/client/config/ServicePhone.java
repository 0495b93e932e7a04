/*
 * Returns the service phone number from the cached ServiceConfig, falling back to the built-in
 * default.
 */
package cn.obbetor.android.client.config;

import android.text.TextUtils;

import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.ServiceConfig;

public class ServicePhone {

    public static final String SERVICE_PHONE = "400-000-0000";

    public static String getServicePhone() {
        ServiceConfig mServicePhone = (ServiceConfig) ConfigManager.getInstance().getCached(ServiceConfig.class);
        // The default is used both when no ServiceConfig is cached and when its phone is null or
        // empty.
        return mServicePhone!=null&&!TextUtils.isEmpty(mServicePhone.phone) ? mServicePhone.phone : SERVICE_PHONE;
    }
}
