package cn.obbetor.android.client.order.response;

import cn.obbetor.android.client.model.beans.OrderDetailBean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/** A shop order to pay: amount (cast, yuan), the shop, its fee items, and where to report back. */
public class PollOrderParser implements Serializable {
    @SerializedName("cast")
    public String cast;
    @SerializedName("callback_url")
    public String callbackUrl;
    @SerializedName("customer")
    public Customer customer;
    @SerializedName("collection_fee")
    public List<OrderDetailBean.FeeItem> collectionFees;
    @SerializedName("settle_fee")
    public List<OrderDetailBean.FeeItem> settleFees;

    public static class Customer implements Serializable {
        @SerializedName("business_short_name")
        public String businessShortName;
        @SerializedName("logo")
        public String logo;
    }

    /** Fills this from an answer {"code":0,"data":{...}}; returns the code (-1 when the text is no answer). */
    public int parseOrder(String json) {
        try {
            JSONObject root = new JSONObject(json);
            int code = root.optInt("code", -1);
            JSONObject data = root.optJSONObject("data");
            if (code == 0 && data != null) {
                PollOrderParser parsed = new Gson().fromJson(data.toString(), PollOrderParser.class);
                cast = parsed.cast;
                callbackUrl = parsed.callbackUrl;
                customer = parsed.customer;
                collectionFees = parsed.collectionFees;
                settleFees = parsed.settleFees;
            }
            return code;
        } catch (Exception e) {
            return -1;
        }
    }
}
