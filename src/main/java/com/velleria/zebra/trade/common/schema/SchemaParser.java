/*
 * Turns command text into a ZebraSchema: the Uri scheme, the host as action, and the query
 * parameters as params.
 */
package com.velleria.zebra.trade.common.schema;

import android.net.Uri;

public class SchemaParser {
    // Null when the text is empty or has no scheme.
    public static ZebraSchema parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(text.trim());
        if (uri.getScheme() == null) {
            return null;
        }
        ZebraSchema schema = new ZebraSchema();
        schema.scheme = uri.getScheme();
        schema.action = uri.getHost();
        // Opaque Uris such as mailto:x can't be asked for query parameters, so they keep an empty
        // params map.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                // For a repeated name, getQueryParameter returns the first value, so only that one
                // is kept.
                schema.params.put(name, uri.getQueryParameter(name));
            }
        }
        return schema;
    }
}
