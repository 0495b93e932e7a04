package cn.obbetor.android.base.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class RequestUtil {

    /**
     * Adds the name=value pairs of a query string (or of the query part of a URL) to map, URL-decoded;
     * a name given several times keeps all its values in order.
     */
    public static void parseParameters(Map<String, String[]> map, String data, String encoding)
            throws UnsupportedEncodingException {
        if (data == null || data.isEmpty()) return;
        int q = data.indexOf('?');
        if (q >= 0) data = data.substring(q + 1);
        int hash = data.indexOf('#');
        if (hash >= 0) data = data.substring(0, hash);
        for (String pair : data.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), encoding);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), encoding);
            String[] old = map.get(name);
            String[] values;
            if (old == null) {
                values = new String[]{value};
            } else {
                values = java.util.Arrays.copyOf(old, old.length + 1);
                values[old.length] = value;
            }
            map.put(name, values);
        }
    }
}
