/*
 * Reads daytime-order settings from a JSON string into a plain object. parse looks for the nested
 * day_order_data object and copies price, open, start_time and end_time into public String fields,
 * and toString prints all four.
 */
package cn.obbetor.android.client.model.beans;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DefineDaytimeOrder {
    public String price;
    public String open;
    public String startTime;
    public String endTime;

    /**
     * Returns null for a null or empty string, or when day_order_data is absent or not an object;
     * malformed JSON throws JSONException. Missing keys default to "", except open, which defaults
     * to "0".
     */
    public static DefineDaytimeOrder parse(String value) throws JSONException {
        DefineDaytimeOrder orderData = null;
        if (!TextUtils.isEmpty(value)) {
            JSONObject jsonObject = new JSONObject(value);
            if (jsonObject != null) {
                JSONObject json = jsonObject.optJSONObject("day_order_data");
                if (json != null) {
                    orderData = new DefineDaytimeOrder();

                    orderData.price = json.optString("price", "");
                    orderData.open = json.optString("open", "0");

                    orderData.startTime = json.optString("start_time", "");
                    orderData.endTime = json.optString("end_time", "");
                }
            }
        }

        return orderData;
    }

    @Override
    public String toString() {
        return "DefineDaytimeOrder{" +
                "price='" + price + '\'' +
                ", open='" + open + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }
}
