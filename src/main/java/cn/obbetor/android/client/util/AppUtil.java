/*
 * Static helpers called from across the app: click throttling, soft keyboard, connectivity and
 * settings screens, activity and process state, screen metrics, lenient parsing and money
 * formatting, request signing, files, bitmaps, and two blocking order calls. Helpers without a
 * Context parameter reach the system through EDJApp.getInstance(). The parse methods never throw;
 * null or bad text gives a default. The shared state is the click timestamp, which isFastClick
 * reads and writes, and AppInfo.token, which login sets on success and submitOrder sends.
 */
package cn.obbetor.android.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.BuildConfig;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.data.OrderRequest;
import cn.obbetor.android.client.data.OrderResult;
import cn.obbetor.android.client.inquiry.InquiryRequest;
import cn.obbetor.android.client.module.account.model.UserInfo;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/** Small helpers used all over the app: clicks, keyboard, network, screen, parsing, activity state. */
public class AppUtil {

    /**
     * Release builds have it false, which turns on crash-log upload in isCrashLogUploadEnabled.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;
    /**
     * Dialed by dial when no number is given.
     */
    public static final String SERVICE_PHONE = "4000000000";
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Eleven digits with a leading 1, matched against the trimmed text.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * Shared by every caller of isFastClick and guarded by that method's class lock; its starting
     * 0 makes the first call return false.
     */
    private static long lastClickTime;

    /** True when called again within 500 ms of the last accepted click. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // The gap is measured from the last accepted click, not the last attempt: clicks at T,
        // T+300 and T+600 give false, true, false, because T+600 is 600 ms after T.
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the focused view's window token, so without focus nothing happens.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) return;
        // Focus comes first so the input method attaches to this view; SHOW_IMPLICIT marks the
        // request as not user-initiated.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing service or no connected active network all give false.
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile" (or its subtype name, e.g. "LTE"), or "" without a connection. */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) EDJApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        // Any connected non-wifi network lands here, reporting its subtype name when it has one.
        return TextUtils.isEmpty(info.getSubtypeName()) ? "mobile" : info.getSubtypeName();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network-based location alone gives false.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void openGpsSettings(Context context) {
        startSettings(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public static void openNetworkSettings(Context context) {
        startSettings(context, Settings.ACTION_WIRELESS_SETTINGS);
    }

    private static void startSettings(Context context, String action) {
        Intent intent = new Intent(action);
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Devices without the specific screen get the general settings screen; if that is
            // missing too, the exception propagates.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void enableLocationService(Context context) {
        // This is the app's own LocationManager, not android.location.LocationManager used by
        // isGpsEnabled.
        cn.obbetor.android.client.location.LocationManager.startLocService();
    }

    public static void disableLocationService(Context context) {
        cn.obbetor.android.client.location.LocationManager.stopLocService();
    }

    /** An activity that exists and is neither finishing nor destroyed. */
    public static boolean isActivityValid(Activity activity) {
        if (activity == null || activity.isFinishing()) return false;
        // Activity.isDestroyed exists only from API 17, so older devices rely on isFinishing
        // alone.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    /** A valid activity whose window has the focus, i.e. nothing covers it. */
    public static boolean isActivityTop(Activity activity) {
        return isActivityValid(activity) && activity.hasWindowFocus();
    }

    public static boolean isAppForeground(Context context) {
        if (context == null) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        // Only the process named exactly as the package is checked, so another process of the app
        // doesn't count; no match or no list gives false.
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(context.getPackageName())) {
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** True while the app has no foreground screen to act on (it runs in the background). */
    public static boolean isBusy() {
        return !isAppForeground(EDJApp.getInstance());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isTablet() {
        int layout = EDJApp.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size classes are ascending constants, so LARGE and XLARGE both count as tablets.
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Before Android 2.0 the contact picker returns the phone row itself. */
    public static boolean isLegacyPicker() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    public static boolean isCrashLogUploadEnabled() {
        return !DEBUG;
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(EDJApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // A null context falls back to the application; without a WindowManager, the resources'
        // metrics stand in for the display's.
        Context c = context != null ? context : EDJApp.getInstance();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            dm = c.getResources().getDisplayMetrics();
        }
        return dm;
    }

    public static int getStatusBarHeight(Context context) {
        // The platform's own dimen, looked up by name; getIdentifier returns 0 when it is absent,
        // which gives a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarTransparent(Activity activity) {
        // Below Lollipop the status bar is left as it is; from Lollipop on, the layout flags let
        // content draw under the now transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static int getColor(int colorRes) {
        return EDJApp.getInstance().getResources().getColor(colorRes);
    }

    public static void logException(Throwable e) {
        if (e != null) Logger.e("AppUtil", android.util.Log.getStackTraceString(e));
    }

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static int parseInt(String value, int defaultValue) {
        // Surrounding spaces are ignored, so " 42 " gives 42; null (the trim throws), "", "4.2"
        // and values past int range give the default.
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same lenient rules as parseInt, with 0 as the fallback for the long, float, double and hex
     * variants below.
     */
    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    public static long parseHex(String value) {
        try {
            // Base 16 without a prefix: "ff" gives 255, while "0xff" is rejected and gives 0.
            return Long.parseLong(value.trim(), 16);
        } catch (Exception e) {
            return 0;
        }
    }

    /** A money text such as "12.80" as whole yuan (12). */
    public static int toMoneyInt(String money) {
        // Floor, not truncation: "-1.5" gives -2; unparsable text gives 0.
        return (int) Math.floor(parseDouble(money));
    }

    /** a - b in exact decimal arithmetic, never below zero. */
    public static double calculate(double a, double b) {
        // Going through Double.toString keeps the short decimal form, so 0.3 - 0.1 gives 0.2
        // instead of the binary 0.19999999999999998; a negative difference such as 1 - 2 clamps to
        // 0.
        double result = new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
        return Math.max(0, result);
    }

    /** A money text with two decimals, e.g. "12.5" gives "12.50". */
    public static String formatCents(String money) {
        // Unparsable text formats as "0.00"; DecimalFormat rounds half-even and uses the default
        // locale's symbols.
        return new DecimalFormat("0.00").format(parseDouble(money));
    }

    /** A money text for display, grouped by thousands: "12345.6" gives "12,345.60". */
    public static String formatAmount(String money) {
        return new DecimalFormat("#,##0.00").format(parseDouble(money));
    }

    /** Numeric ids padded to equal length, so that a sorted map orders them by value. */
    public static String toSortKey(String id) {
        // Left-pads with zeros to 10 characters: "42" gives "0000000042" and null gives
        // "0000000000". Ids of 10 or more characters come back trimmed but unpadded, so only ids
        // up to that length sort by value.
        String s = id == null ? "" : id.trim();
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < 10; i++) sb.append('0');
        return sb.append(s).toString();
    }

    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    public static String getJsonString(JSONObject obj, String key) {
        // A null object, an absent key or a JSON null all give ""; other values come back as their
        // string form.
        return obj == null || obj.isNull(key) ? "" : obj.optString(key, "");
    }

    /** The same signature as the API calls: MD5 of the sorted key=value pairs joined by "&". */
    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts keys in natural String order, so {b=2, a=1} becomes "a=1&b=2" before
        // hashing; a null value is written as "null", and a null key throws.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return BaseRequest.md5(sb.toString());
    }

    public static UserInfo copyUserInfo(UserInfo info) {
        if (info == null) return null;
        Gson gson = new Gson();
        // A deep copy by Gson round trip; only fields Gson serialises reach the copy, so transient
        // ones don't.
        return gson.fromJson(gson.toJson(info), UserInfo.class);
    }

    /** Opens the dialer with the number; an empty number dials the service hotline. */
    public static void dial(String phone) {
        String number = TextUtils.isEmpty(phone) ? SERVICE_PHONE : phone;
        // ACTION_DIAL only fills in the dialer and doesn't place the call; the new-task flag is
        // needed because the application context starts it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EDJApp.getInstance().startActivity(intent);
    }

    public static void shareFile(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The stream is a file: URI, and the type is always text/plain whatever the file holds.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(Intent.createChooser(intent, file.getName()));
    }

    public static void clearCache(Context context) {
        // Empties both cache directories but keeps them; getExternalCacheDir may return null,
        // which deleteChildren skips.
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Children go first so the directory is empty when delete is called on it; failed
            // deletes are ignored.
            if (f.isDirectory()) deleteChildren(f);
            f.delete();
        }
    }

    /** Shows the toast for the given milliseconds, then cancels it. */
    public static void showToast(final Toast toast, int durationMs) {
        toast.show();
        // Posted to the main looper so cancel runs on the UI thread whichever thread called; a
        // durationMs longer than the toast's own length doesn't extend it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMs);
    }

    /** Sets a ListView's height to the sum of its rows, for a list inside a scroll view. */
    public static void fitListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view, and measured with no size limit.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so three 40 px rows with a 2 px divider give 124 px; the
        // list must already have layout params.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
    /** The bitmap cut to a centred circle. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix m = new android.graphics.Matrix();
        // Shifts the shader so the centred square is drawn: a 200x100 bitmap gives size 100 and
        // moves x by -50 and y by 0.
        m.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        // The circle fills the square output; the corners stay transparent in the fresh ARGB_8888
        // bitmap.
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    /** The coupons' sn values joined by commas, as the booking call's bonus_sn. */
    public static String generateCouponIds(List<cn.obbetor.android.client.beans.CouponInfo> coupons) {
        StringBuilder sb = new StringBuilder();
        // An empty list gives ""; no comma follows the last sn.
        for (cn.obbetor.android.client.beans.CouponInfo c : coupons) {
            if (sb.length() > 0) sb.append(',');
            sb.append(c.getSn());
        }
        return sb.toString();
    }

    /** Draws the view at its measured (wrap_content) size into a new bitmap. */
    public static Bitmap convertViewToBitmap(View view) {
        // Measured with no limit, so the view takes the size it wants; layout must run before
        // draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // At least 1 px each way, because Bitmap.createBitmap rejects a zero width or height.
        int w = Math.max(1, view.getMeasuredWidth()), h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The reservation screens' login (c.login, blocking): on code 0 AppInfo.token and data hold the new token. */
    public static OrderResult login(String phone, String verifyCode) {
        java.util.Hashtable<String, String> params = new java.util.Hashtable<String, String>();
        params.put("method", "c.login");
        params.put("phone", phone);
        params.put("passwd", verifyCode);
        // Same request path as submitOrder; the answer's data.token becomes result.data.
        OrderResult result = inquire(params, "token");
        if (result.code == 0) {
            // Kept in the static AppInfo.token, which submitOrder sends next.
            AppInfo.token = result.data;
        }
        return result;
    }

    /** Books the reservation's drivers (c.order.multi, blocking); on code 0 data holds the booking id. */
    public static OrderResult submitOrder(OrderRequest request) {
        // request.toParams supplies the order fields; method and token are added on top and
        // overwrite any keys of the same name.
        java.util.Hashtable<String, String> params = request.toParams();
        params.put("method", "c.order.multi");
        // Hashtable refuses null values, so a missing token is sent as "".
        params.put("token", AppInfo.token == null ? "" : AppInfo.token);
        return inquire(params, "booking_id");
    }

    /** Code -1 when no answer came; message is the server's; data the answer's dataKey, or the message on failure. */
    private static OrderResult inquire(java.util.Hashtable<String, String> params, String dataKey) {
        OrderResult result = new OrderResult();
        try {
            JSONObject json = new JSONObject(new InquiryRequest(params, 1).execute());
            // A reply without a code counts as -1, the same as a failed request.
            result.code = json.optInt("code", -1);
            result.message = json.optString("message");
            JSONObject data = json.optJSONObject("data");
            // For example, {"code":0,"data":{"token":"abc"}} with dataKey token gives data "abc";
            // code 0 without a data object, or any other code, gives the message.
            result.data = result.code == 0 && data != null ? data.optString(dataKey) : result.message;
        } catch (Exception e) {
            // Request or parse failures give -1, with message and data as the new OrderResult left
            // them.
            result.code = -1;
        }
        return result;
    }
}
