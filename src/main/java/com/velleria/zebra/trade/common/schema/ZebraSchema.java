package com.velleria.zebra.trade.common.schema;

import java.util.HashMap;
import java.util.Map;

// A page command such as zebra://uploadFile?orderId=1&fileKey=a: scheme, action and parameters.
public class ZebraSchema {
    public String scheme;
    public String action;
    public final Map<String, String> params = new HashMap<>();

    public String getParam(String key) {
        return params.get(key);
    }
}
