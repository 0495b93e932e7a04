package cn.obbetor.android.client.config;

import android.text.TextUtils;

/** H5 pages about prices, cancel rules and complaints, on the host that UrlConfig builds. */
public class AppConfig {
    private static String h5(String path) {
        return UrlConfig.getPriceUrl().replace("/app/price.html", "") + path;
    }

    /** priceParam: the query the order detail gives for its city and time. */
    public static String getPriceUrl(String priceParam) {
        return TextUtils.isEmpty(priceParam) ? UrlConfig.getPriceUrl() : UrlConfig.getPriceUrl() + "?" + priceParam;
    }

    public static String getPriceDetailUrl() { return h5("/app/price-detail.html"); }
    public static String getEstimateDetailUrl() { return UrlConfig.getEstimatedPriceDetailUrl(); }
    public static String getCancelRuleUrl() { return h5("/user-app-pack/cancel/rule.html"); }
    public static String getAppointmentCancelRuleUrl() { return h5("/user-app-pack/cancel/appointment-rule.html"); }
    public static String getBookingCancelRuleUrl() { return h5("/user-app-pack/cancel/booking-rule.html"); }

    public static String getComplainUrl(String orderId, String bookingId) {
        return UrlConfig.getSingleComplainUrl(orderId, bookingId);
    }
}
