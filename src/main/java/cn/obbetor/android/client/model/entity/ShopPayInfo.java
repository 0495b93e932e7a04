package cn.obbetor.android.client.model.entity;

import cn.obbetor.android.client.beans.OrderDetailBean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.List;

/** A shop payment handed to the pay screen as JSON: amount, fee rows, the pay token and the driver's pay accounts. */
public class ShopPayInfo {
    public String token;
    public String amount;
    @SerializedName("collection_fee")
    public List<OrderDetailBean.FeeItem> collectionFees;
    @SerializedName("settle_fee")
    public List<OrderDetailBean.FeeItem> settleFees;
    public Driver driver;

    public static class Driver {
        public String name;
        public String avatar;
        @SerializedName("alipay")
        public String aliPay;
        @SerializedName("wxpay")
        public String wxPay;
        @SerializedName("uppay")
        public String upPay;
    }

    /** Reads {"code":0,"data":{...}} into this; returns the code, -1 when the text can't be read. */
    public int parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.optInt("code", -1);
            JSONObject data = obj.optJSONObject("data");
            if (code == 0 && data != null) {
                ShopPayInfo info = new Gson().fromJson(data.toString(), ShopPayInfo.class);
                token = info.token;
                amount = info.amount;
                collectionFees = info.collectionFees;
                settleFees = info.settleFees;
                driver = info.driver;
            }
            return code;
        } catch (Exception e) {
            return -1;
        }
    }
}
