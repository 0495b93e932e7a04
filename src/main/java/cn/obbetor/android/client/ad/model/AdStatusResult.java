package cn.obbetor.android.client.ad.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Reads a status and a reason from a JSONObject. The object must not be null, and a missing key is
 * stored as "".
 */
public class AdStatusResult implements Serializable {

    public String status;
    public String reason;

    public AdStatusResult(JSONObject statusObject) {
        this.status = statusObject.optString("status", "");
        this.reason = statusObject.optString("reason", "");
    }
}
