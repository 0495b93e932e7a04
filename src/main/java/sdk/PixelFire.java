package sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

public class PixelFire {
    private Context context = null;
    private String filesPath;
    private String customMac;
    private String params;
    private static final String invalidMacs[] = { "00:00:00:00:00:00",
            "01:00:00:00:00:00", "02:00:00:00:00:00", "04:00:00:00:00:00",
            "FF:FF:FF:FF:FF:FF", "12:34:56:78:90:12",
            "12:34:56:78:90:AB", "88:88:88:88:88:88",
            "52:54:00:12:34:56" };

    static {
        // The native methods below resolve against this library; it is loaded once, when the class
        // is initialised.
        System.loadLibrary("pixel");
    }

    // 内部方法
    private static String toHex(byte ib) {
        // Maps a signed byte to 0..255 so the format prints exactly two hex digits, e.g. -1
        // becomes 255 and prints "ff".
        int it = (ib < 0) ? (256 + ib) : ib;
        return String.format("%02x", it);
    }

    private String readNetworkMac() {
        String res = null;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface
                    .getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    InetAddress ia = ias.nextElement();
                    if (ia instanceof Inet4Address) {
                        if (!ia.isLoopbackAddress()) {
                            byte[] macb = ni.getHardwareAddress();
                            StringBuilder sb = new StringBuilder();
                            if (macb != null && macb.length > 1) {
                                sb.append(toHex((macb[0])));
                                sb.append(":");
                                sb.append(toHex(macb[1]));
                                sb.append(":");
                                sb.append(toHex(macb[2]));
                                sb.append(":");
                                sb.append(toHex(macb[3]));
                                sb.append(":");
                                sb.append(toHex(macb[4]));
                                sb.append(":");
                                sb.append(toHex(macb[5]));
                            }
                            res = sb.toString();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns the stored value, or creates and persists one. A stored value must start with "u",
     * otherwise it is replaced. A new value is "u" plus the first 11 hex digits of a random UUID
     * grouped 1-2-2-2-2-2, e.g. u3:f2:9a:0c:7d:41.
     */
    private String loadOrCreateMac() {
        SharedPreferences sp = this.context.getSharedPreferences("jikeConfig",
                Context.MODE_PRIVATE);
        String res = sp.getString("MAC", "");
        if (!res.startsWith("u")) {
            res = "";
        }
        if (res == "") {
            StringBuilder sb = new StringBuilder();
            String sourceGuid = UUID.randomUUID().toString()
                    .replaceAll("\\-", "");
            // A UUID string without dashes is 32 hex characters, so this check always passes.
            if (sourceGuid.length() >= 11) {
                sb.append("u");
                sb.append(sourceGuid.substring(0, 1));
                sb.append(":");
                sb.append(sourceGuid.substring(1, 3));
                sb.append(":");
                sb.append(sourceGuid.substring(3, 5));
                sb.append(":");
                sb.append(sourceGuid.substring(5, 7));
                sb.append(":");
                sb.append(sourceGuid.substring(7, 9));
                sb.append(":");
                sb.append(sourceGuid.substring(9, 11));
            }
            SharedPreferences.Editor ed = sp.edit();
            res = sb.toString();
            ed.putString("MAC", res);
            // commit writes synchronously, so the value is stored before it is returned.
            ed.commit();
        }

        return res;
    }

    public String getMac() {
        // A non-empty value set through setCustomMac takes precedence over the stored one.
        if (!TextUtils.isEmpty(customMac)) {
            return customMac;
        }
        String mac = null;
        if (TextUtils.isEmpty(mac)) {
            mac = loadOrCreateMac();
        }
        for (int i = 0; i < invalidMacs.length; i++) {
            if (invalidMacs[i].equalsIgnoreCase(mac)) {
                mac = loadOrCreateMac();
            }
        }
        return mac;
    }

    public void setCustomMac(String mac) {
        this.customMac = mac;
    }

    /**
     * Each field falls back to "null" when it cannot be read. The result is kept in params, and
     * fire and fireNow append it to the caller's params.
     */
    public String buildQueryParams() {
        String Model = "null";
        try {
            Model = Build.MODEL;
        } catch (Exception e) {
        }
        String Brand = "null";
        try {
            Brand = Build.BRAND;
        } catch (Exception e) {
        }
        Integer Width = 0;
        Integer Height = 0;
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            Width = point.x;
            Height = point.y;
        } catch (Exception e) {
        }
        String MAC = "null";
        try {
            MAC = getMac();
        } catch (Exception e) {
        }
        if (Model == null)
            Model = "null";
        if (Brand == null)
            Brand = "null";
        if (MAC == null)
            MAC = "null";
        // A zero size is reported as "null"
        params = "&Model=" + Model + "&Brand=" + Brand + "&Width=" + (Width == 0 ? "null" : Width)
                + "&Height=" + (Height == 0 ? "null" : Height) + "&MAC=" + MAC;
        // Spaces and the listed symbols are stripped from the whole string, e.g. a model "AB 12"
        // becomes "AB12".
        params = params.replace(" ", "");
        params = params.replace("<", "");
        params = params.replace(">", "");
        params = params.replace("[", "");
        params = params.replace("]", "");
        params = params.replace("{", "");
        params = params.replace("}", "");
        params = params.replace("{", "");
        params = params.replace("}", "");
        params = params.replace("|", "");
        params = params.replace("\\", "");
        params = params.replace("/", "");
        params = params.replace("^", "");
        params = params.replace("%", "");
        params = params.replace("`", "");
        params = params.replace("*", "");
        return params;
    }

    private static PixelFire instance = null;

    private PixelFire(Context context) {
        // The application context is kept so the singleton does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
    }

    public native int pixelInit(String path);

    public native int pixelClean();

    public native int pixelFire(String url, String params);

    public native int pixelSetChannel(String channel);

    public native int pixelDownloadNow(String url, String params);

    public native String pixelGetNow(String params);

    public native int pixelFireNow(String url, String params);
    
    public native int pixelDownload(String url, String params);

    public native int pixelUnlinkNow(String params);

    public int unlinkNow(String params) {
        return pixelUnlinkNow(params);
    }

    public int download(String url, String params) {
        return pixelDownload(url, params);
    }

    public int fireNow(String url, String params) {
        // Before buildQueryParams has run, this.params is null and string concatenation appends
        // the text "null".
        return pixelFireNow(url, params + this.params);
    }

    public int downloadNow(String url, String params) {
        return pixelDownloadNow(url, params);
    }

    public String getNow(String params) {
        return pixelGetNow(params);
    }

    /**
     * Builds params before the native library is initialised. Always returns 0; the result of
     * pixelInit is ignored.
     */
    public int initialize() {
        filesPath = context.getFilesDir().getPath();
        buildQueryParams();
        pixelInit(filesPath);
        return 0;
    }

    public int fire(String url, String params) {
        return pixelFire(url, params + this.params);
    }

    public void setChannel(String channel) {
        pixelSetChannel(channel);
    }

    public int clean() {
        pixelClean();
        return 0;
    }

    /**
     * Only the first context passed is used; later calls return the same instance.
     */
    public static PixelFire getInstance(Context context) {
        if (null == instance) {
            synchronized (PixelFire.class) {
                if (null == instance) {
                    instance = new PixelFire(context);
                }
            }
        }
        return instance;
    }
}
