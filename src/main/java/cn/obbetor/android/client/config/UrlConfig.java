/*
 * Builds the addresses the client loads: the REST API, order, open gateway, park and H5 pages,
 * plus a price page with query parameters. Most H5 getters go through getH5Host, so setting the
 * public apiHost field moves the API and those pages to that server over http. A few getters
 * return fixed constants instead, and those that branch on isReleaseEnvironment get its release
 * value. isAppHost decides whether a URL belongs to the apiHost server or to the app's domain.
 */
package cn.obbetor.android.client.config;

import android.net.Uri;
import android.text.TextUtils;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;

public class UrlConfig {
    // H5 地址
    private static final String H5_HOST = "https://h5.app.example"; // 线上
    private static final String H5_DEBUG_HOST = "http://h5.d.app.example"; // 日常

    /**
     * Built from H5_HOST directly rather than getH5Host, so this URL and SAFETY_AUTH_URL ignore
     * apiHost.
     */
    private static final String SAFETY_CENTER_URL = H5_HOST + "/safety-center/index.html#/ec-index"; // 线上
    private static final String SAFETY_CENTER_DEBUG_URL = "https://h5.d.app.example/safety-center/index.html#/ec-index"; // 日常

    private static final String SAFETY_AUTH_URL = H5_HOST + "/safety-center/index.html#/rn-auth?mFromHome=2"; // 线上
    private static final String SAFETY_AUTH_DEBUG_URL = "https://h5.d.app.example/safety-center/index.html#/rn-auth?mFromHome=2"; // 日常

    private static final String WEIZHANG_QUERY_URL = "http://open.weizhang.58.com/query"; // 线上地址

    public static final String API_DEBUG_URL = "http://api.d.app.example/rest/";

    public static final String API_BACKUP_IP_URL = "http://203.0.113.41/rest/";
    public static final String API_STAGE_URL = "http://apistage.app.example/rest"; // api_stage



    public static final String API_URL = "http://api.app.example/rest/";
    public static final String API_D2_URL = "http://api.d2.app.example/rest/";

    public static final String IP_URL_121 = "http://203.0.113.59/";
    public static final String IP_URL_120 = "http://203.0.113.78/";
    public static final String ORDER_STAGE_URL = "http://orderstage.app.example/"; // 订单
    public static final String ORDER_URL = "http://order.app.example/";
    public static final String BOOKING_D2_URL = "http://booking.d2.app.example/";
    public static final String OPEN_DEBUG_URL = "http://open.d.api.app.example/";
    public static final String OPEN_DEBUG_URL_ALT = "http://open.d.api.app.example/";
    public static final String EMPTY_URL = "";
    public static final String OPEN_API_URL = "http://open.api.app.example/";
    public static final String OPEN_DEBUG_URL_ALT2 = "http://open.d.api.app.example/";
    private static final String API_DEBUG_REST_URL = "http://api.d.app.example/rest/";
    private static final String API_LOG_URL = "http://apilog.app.example/";
    /**
     * Ends with the dn= parameter, so the domain name to look up is appended directly.
     */
    public static final String DNS_QUERY_URL = "http://119.29.29.29/d?ttl=1&dn=";
    public static final String PARK_DEBUG_URL = "https://park.d.app.example";
    public static final String PARK_DEBUG_URL_ALT = "https://park.d.app.example";
    public static final String EMPTY_PARK_URL = "";
    public static final String PARK_URL = "https://park.app.example";
    public static final String PARK_DEBUG_URL_ALT2 = "https://park.d.app.example";
    /**
     * OPEN_DEBUG_URL and OPEN_API_URL end with a slash, so appending api/gateway leaves a single
     * slash between them.
     */
    public static final String OPEN_GATEWAY_DEBUG_URL = OPEN_DEBUG_URL + "api/gateway";
    public static final String OPEN_GATEWAY_URL = OPEN_API_URL + "api/gateway";

    public static String apiHost;

    /** the domain of the app's own hosts above (H5, API, order, park) */
    private static final String APP_DOMAIN = "app.example";

    /**
     * is the url on one of the app's own hosts: the server that apiHost names, or the app's domain?
     * only these pages get the user's token, data and signatures
     * @param url
     * @return
     */
    public static boolean isAppHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // The authority keeps the port, so apiHost matches only when it carries the same port as
        // the URL, and a null apiHost never matches. The domain test accepts app.example itself or
        // any of its subdomains, and the leading dot keeps a host such as myapp.example from
        // matching.
        return uri.getEncodedAuthority().equalsIgnoreCase(apiHost) || host.equals(APP_DOMAIN) || host.endsWith("." + APP_DOMAIN);
    }

    /**
     * A fixed constant that apiHost and isReleaseEnvironment do not affect; the same holds for
     * getOpenApiUrl and getApiLogUrl.
     */
    public static String getOrderUrl() {
        return ORDER_URL;
    }

    public static String getOpenApiUrl() {
        return OPEN_API_URL;
    }

    public static String getOpenGatewayUrl() {
        if (isReleaseEnvironment()) {
            return OPEN_GATEWAY_URL;
        } else {
            return OPEN_GATEWAY_DEBUG_URL;
        }
    }

    public static String getWeizhangQueryUrl() {
        return WEIZHANG_QUERY_URL;
    }

    public static String getApiUrl() {
        return TextUtils.isEmpty(apiHost) ? API_URL : "http://" + apiHost + "/rest/";
    }

    public static String getApiLogUrl() {
        return API_LOG_URL;
    }

    /**
     * H5_HOST, whatever isReleaseEnvironment says, or the server that apiHost names when it is set,
     * so every H5 page built from it points to the same host.
     */
    private static String getH5Host() {
        return TextUtils.isEmpty(apiHost) ? H5_HOST : "http://" + apiHost;
    }

    /**
     * 价格页面
     *
     * @return
     */
    public static String getPriceUrl() {
        // price.html is the base that buildCityPriceUrl extends with query parameters.
        return getH5Host() + "/app/price.html";
    }

    /**
     * 获取代驾公园的域名
     *
     * @return
     */
    public static String getParkHost() {
        if (isReleaseEnvironment()) {
            return PARK_URL;
        } else {
            return PARK_DEBUG_URL;
        }
    }

    public static String getDriverbookProtocolUrl() {
        return getH5Host() + "/driverbook/protocol.html";
    }

    public static String getProtocolSecretUrl() {
        return getH5Host() + "/user-app-client/driverbook/protocol-secret.html";
    }

    public static String getProtocolServiceUrl() {
        return getH5Host() + "/user-app-client/driverbook/protocol-service.html";
    }

    public static String getRecruitUrl() {
        return getH5Host() + "/recruit/?from=client";
    }

    public static String getMemberUrl() {
        return getH5Host() + "/user-app-pack/member/index.html";
    }

    /**
     * orderId takes precedence when both are set; with both empty, the URL ends in a bare ?.
     */
    public static String getSingleComplainUrl(String orderId, String bookingId) {
        String paramKeyValue = "";
        if (!TextUtils.isEmpty(orderId)) {
            paramKeyValue = "orderId=" + orderId;
        } else if (!TextUtils.isEmpty(bookingId)) {
            paramKeyValue = "bookingId=" + bookingId;
        }
        return getH5Host() + "/user-app-pack/complain/single.html?" + paramKeyValue;
    }

    public static String extractHost(String url) {
        String host = null;
        if (url == null) {
            return "";
        }
        url = url.trim();
        host = url;
        final String lowerUrl = url.toLowerCase();
        if (lowerUrl.startsWith("http://")) {
            int start = "http://".length();
            int end = url.indexOf("/", start + 1);
            if (end > start) {
                host = url.substring(start, end);
            } else {
                host = url.substring(start);
            }
        } else if (lowerUrl.startsWith("https://")) {
            int start = "https://".length();
            int end = url.indexOf("/", start + 1);
            if (end > start) {
                host = url.substring(start, end);
            } else {
                host = url.substring(start);
            }
        } else {
            int end = url.indexOf("/", 1);
            if (end > 1) {
                host = url.substring(0, url.indexOf("/", 1));
            }
        }
        return host;
    }

    public static String buildCityPriceUrlDefault(String tag) {
        return buildCityPriceUrl(tag, null);
    }

    /**
     * Example: tag "home", no cityName, a preferred address with city C and id 7, and a known
     * location give price.html?city=C&cityId=7&priceSource=home&latitude=…&longitude=…. Each
     * parameter picks ? or & by whether a ? is already in the builder.
     */
    public static String buildCityPriceUrl(String tag, String cityName) {
        StringBuilder sb = new StringBuilder();
        sb.append(UrlConfig.getPriceUrl());

        // cityId stays null when cityName is given, so an explicit city name never adds a cityId
        // parameter.
        String city, cityId = null;
        if (TextUtils.isEmpty(cityName)) {
            AddressInfo2 addressInfo = LocationManager2.getInstance().getPreferredAddress();
            city = addressInfo != null ?addressInfo.getCityName() : null;
            // Without a preferred address, city and cityId are both empty, so neither parameter is
            // added.
            cityId = addressInfo != null ? addressInfo.getCityId() : "";
        } else {
            city = cityName;
        }

        if (!TextUtils.isEmpty(city)) {
            // city is the first possible parameter, so when it is added it always opens the query
            // with ?.
            sb.append("?city=").append(city);
        }

        if (!TextUtils.isEmpty(cityId)) {
            sb.append(sb.indexOf("?") >= 0 ? "&" : "?").append("cityId=").append(cityId);
        }

        if (!TextUtils.isEmpty(tag)) {
            if (sb.indexOf("?") >= 0) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append("priceSource=").append(tag);
        }

        // Coordinates come from the current location, a source separate from the preferred address
        // above; longitude can always use & because the latitude append has just added a
        // separator.
        final AddressInfo2 addressInfo = LocationManager2.getInstance().getLocationAddress();
        if (addressInfo != null) {
            sb.append(sb.indexOf("?") >= 0 ? "&" : "?").append("latitude=").append(addressInfo.latitude);
            sb.append("&longitude=").append(addressInfo.longitude);
        }

        return sb.toString();
    }

    public static String buildChannelPriceUrl(String priceChannel, String tag, String cityName) {
        // buildCityPriceUrl adds its own parameters first, so priceChannel comes last and follows
        // a ? only when no other parameter was added.
        String prueUrl = buildCityPriceUrl(tag, cityName);
        if (!TextUtils.isEmpty(priceChannel)) {
            if (prueUrl.contains("?")) {
                prueUrl += "&";
            } else {
                prueUrl += "?";
            }
            prueUrl += "priceChannel=" + priceChannel;
        }
        return prueUrl;
    }

    /**
     * 实名认证
     *
     * @return
     */
    public static String getCertificationUrl() {
        return getH5Host() + "/user-app-pack/certification/index.html";
    }

    /**
     * 安全中心
     *
     * @return
     */
    public static String getSafetyCenterUrl() {
        if (isReleaseEnvironment()) {
            return SAFETY_CENTER_URL;
        } else {
            return SAFETY_CENTER_DEBUG_URL;
        }
    }

    /**
     * 注销账号
     *
     * @return
     */
    public static String getDeleteAccountUrl() {
        return getH5Host() + "/user-app-client/deleteAccount/index.html";
    }

    /**
     * 注销账号的企业证书
     *
     * @return
     */
    public static String getCompanyCertificateUrl() {
        return getH5Host() + "/user-app-client/deleteAccount/companyCertificate.html";
    }

    /**
     * 安全中心实名认证
     *
     * @return
     */
    public static String getSafetyAuthUrl() {
        if (isReleaseEnvironment()) {
            return SAFETY_AUTH_URL;
        } else {
            return SAFETY_AUTH_DEBUG_URL;
        }
    }

    /**
     * 获取投诉列表地址
     *
     * @return
     */
    public static String getComplainListUrl() {
        return getH5Host() + "/user-app-pack/complain/list.html";
    }

    /**
     * 优惠券页面说明
     *
     * @return
     */
    public static String getCouponIntroUrl() {
        return getH5Host() + "/user-app-pack/coupon/intro.html";
    }

    /**
     * 商城说明
     *
     * @return
     */
    public static String getMallInfoUrl() {
        return getH5Host() + "/user-app-pack/mall/info.html";
    }

    /**
     * 预估价详情页
     *
     * @return
     */
    public static String getEstimatedPriceDetailUrl() {
        return getH5Host() + "/app/estimated-price-detail.html";
    }


    /**
     * 邀请页面
     *
     * @return
     */
    public static String getInvitationUrl() {
        return getH5Host() + "/user-app-client/special-order/invitation.html";
    }

    /**
     * 女司机订单取消规则
     *
     * @return
     */
    public static String getChauffeuseCancelRuleUrl() {
        return getH5Host() + "/user-app-pack/chauffeuse/cancel-rule.html";
    }

    /**
     * 保险升级说明
     *
     * @return
     */
    public static String getInsuranceUpgradeUrl() {
        return getH5Host() + "/user-app-pack/insurance/upgrade/info.html";
    }

    /**
     * 优惠券取消规则
     *
     * @return
     */
    public static String getCouponCancelRulesUrl() {
        AddressInfo2 addressInfo = LocationManager2.getInstance().getPreferredAddress();
        // The city name and id come from the preferred address at call time and are appended as
        // they are.
        return getH5Host() + "/user-app-pack/coupon/cancel-rules.html?city=" + addressInfo.getCityName() + "&cityId=" + addressInfo.getCityId();
    }

    /**
     * 公园预约订单详情
     *
     * @return
     */
    public static String getParkOrderDetailUrl() {
        return getH5Host() + "/park-app-pack/park-app-h5/order/src/orderDetail.html";
    }

    /***
     * 公园订单金额详情
     *
     * @return
     */
    public static String getParkFeeDetailUrl() {
        return getH5Host() + "/park-app-pack/park-app-h5/order/src/feeDetail.html";
    }

    /**
     * 获取违章查询url
     *
     * @return
     */
    public static String getCityUrl() {
        // Both query URLs extend the fixed WEIZHANG_QUERY_URL, which apiHost does not change.
        return getWeizhangQueryUrl() + "/city";
    }

    /**
     * 获取违章查询url
     *
     * @return
     */
    public static String getRecordUrl() {
        return getWeizhangQueryUrl() + "/record";
    }

    /**
     * Fixed to true, so getOpenGatewayUrl, getParkHost, getSafetyCenterUrl and getSafetyAuthUrl
     * return their release values.
     */
    public static boolean isReleaseEnvironment() {
        return true;
    }
}
