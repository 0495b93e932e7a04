/*
 * parse copies eight optional string keys from a JSON object into fields that have getters but no
 * setters, so an instance holds whatever the server sent when it was parsed. Keys are mapped one
 * to one, e.g. "gps_off_msg" to getGpsOffMessage.
 */
package cn.obbetor.android.client.data;

import org.json.JSONObject;

/** Texts the server gives for the older screens: error notices, the offer description and the share texts. */
public class ErrorMessages {

    private String description;
    private String serviceNotOpenMessage;
    private String gpsOffMessage;
    private String gpsFailedMessage;
    private String noDriversMessage;
    private String networkErrorMessage;
    private String smsText;
    private String weiboText;

    public static ErrorMessages parse(JSONObject json) {
        ErrorMessages m = new ErrorMessages();
        // A null json gives an instance whose getters all return null, instead of an exception.
        if (json != null) {
            // The null fallback keeps absent keys null, where the one-argument optString would
            // give ""; a number value is turned into its text, e.g. 5 becomes "5".
            m.description = json.optString("favorable_description", null);
            m.serviceNotOpenMessage = json.optString("service_not_open_msg", null);
            m.gpsOffMessage = json.optString("gps_off_msg", null);
            m.gpsFailedMessage = json.optString("gps_failed_msg", null);
            m.noDriversMessage = json.optString("no_drivers_msg", null);
            m.networkErrorMessage = json.optString("network_error_msg", null);
            m.smsText = json.optString("sms_invite_text", null);
            m.weiboText = json.optString("weibo_invite_text", null);
        }
        return m;
    }

    public String getDescription() { return description; }
    public String getServiceNotOpenMessage() { return serviceNotOpenMessage; }
    public String getGpsOffMessage() { return gpsOffMessage; }
    public String getGpsFailedMessage() { return gpsFailedMessage; }
    public String getNoDriversMessage() { return noDriversMessage; }
    public String getNetworkErrorMessage() { return networkErrorMessage; }
    public String getSmsText() { return smsText; }
    public String getWeiboText() { return weiboText; }
}
