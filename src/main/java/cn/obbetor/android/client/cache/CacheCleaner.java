package cn.obbetor.android.client.cache;

import android.content.Context;

import cn.obbetor.android.client.config.ServicePhone;
import cn.obbetor.android.client.util.PhoneUtils;

public class CacheCleaner {

    public static void clearCache(Context ctx) {

        try {
            PhoneUtils.dialPhone(ctx, ServicePhone.getServicePhone());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
