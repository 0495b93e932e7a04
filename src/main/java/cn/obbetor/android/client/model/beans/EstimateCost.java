/*
 * Models one fee estimate returned by the server. It is filled either by Gson through the
 * SerializedName keys or by hand through parserJson, which also builds start and end AddressInfo2
 * objects from the gps_from and gps_to text. An estimate counts as valid while seq is non-empty,
 * and clearFee empties seq along with the fee data to invalidate it. getRealFee, needNotPay and
 * getDeductMoneyStr derive display values from fee and deductMoney, and isSpecialCost checks the
 * channel against the special-price order type.
 */
package cn.obbetor.android.client.model.beans;

import android.text.TextUtils;

import cn.obbetor.android.client.daijia.LoopAdItem;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.booking.OrderType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstimateCost implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("fee")
    public double fee;
    @SerializedName("real_fee")
    public double realFee;
    @SerializedName("normal_price")
    public double normalPrice;
    @SerializedName("to")
    public String to;
    @SerializedName("from")
    public String from;
    @SerializedName("gps_to")
    public String gps_to;
    @SerializedName("gps_from")
    public String gps_from;
    @SerializedName("sub_business")
    public String subBussiness;
    @SerializedName("bonus_info")
    public BonusInfo bonus_info;
    @SerializedName("deduct_money")
    public double deductMoney;
    @SerializedName("view_state")
    public ViewState viewState;
    @SerializedName("select")
    public int isCurSelected;
    @SerializedName("distance")
    public String distance;
    @SerializedName("estimate_distance")
    public String estimate_distance;
    @SerializedName("seq")
    public String seq;
    @SerializedName("code")
    public int code;
    @SerializedName("bonus_sn")
    public String bonus_sn;
    @SerializedName("bonus_id")
    public String bouns_id;
    @SerializedName("fee_content")
    public String fee_content;
    @SerializedName("dynamic_content")
    public String dynamic_content;
    @SerializedName("fee_toast")
    public String fee_toast;
    @SerializedName("bonus_content")
    public String bonus_content;
    @SerializedName("discount_toast")
    public String discount_toast;
    @SerializedName("fee_detail_url")
    public String feeDetailUrl;
    @SerializedName("cost_state")
    public int cost_state;
    @SerializedName("source")
    public String source;
    @SerializedName("right_corner")
    public String right_corner;
    @SerializedName("forecast_fee")
    public String forecast_fee;
    @SerializedName("long_distance_adjust_content")
    public String long_distance_adjust_content;
    @SerializedName("forecast_recommend")
    public LoopAdItem forecastRecommend;
    @SerializedName("driver_ask")
    public DriverAskInfo driver_ask;
    @SerializedName("button_info")
    public SubmitBtnModel buttonInfo;
    @SerializedName("driver_ask_list")
    public HashMap<String,String> driverAskList;
    @SerializedName("fee_enable")
    public int fee_enable;
    @SerializedName("channel")
    public String channel;
    @SerializedName("equity_id")
    public String equity_id;
    @SerializedName("extra_detail")
    public List<String> extra_detail;

    //解析数据时保存的原始JSON
    public String originalJsonString;

    /**
     * Starts as an empty list, so clearFee and parserJson can use it without a null check; when
     * the JSON holds fee_detail, Gson replaces it with the parsed array.
     */
    @SerializedName("fee_detail")
    public ArrayList<FeeDetail> feeDetailList= new ArrayList<>();

    public double getDeductMoney(){
        return deductMoney;
    }

    public double getFee(){
        return fee;
    }

    /** Drops the estimate result (fee, serial, distance, details), leaving it invalid. */
    public void clearFee() {
        fee = 0;
        seq = "";
        estimate_distance = "";
        feeDetailList.clear();
    }

    /** The fee shown to the user: the estimate less the nearby subsidy (not below 0), plus extra fees. */
    public String getRealFee(double subsidy, double extraFee){
        // Example: fee 20, subsidy 25, extra 3 gives max(0, -5) + 3 = "3"; fee 30, subsidy 12.5,
        // extra 2 gives "19.5". The floor at 0 applies before the extra fee is added, and the
        // pattern keeps up to two decimals with no trailing zeros.
        return new DecimalFormat("0.##").format(Math.max(0, fee - subsidy) + extraFee);
    }

    public boolean needNotPay(){
        // True only when the fee is zero, a deduction applies and a bonus serial is set, e.g. fee
        // 0, deductMoney 15 and a non-empty bonus_sn.
        return fee == 0 && deductMoney > 0 && !TextUtils.isEmpty(bonus_sn);
    }

    public String getDeductMoneyStr(){
        // Formats with two decimals, e.g. 5 becomes 5.00; String.format uses the default locale.
        return String.format("%.2f",deductMoney);
    }

    /**
     * 起终点地址
     */
    public AddressInfo2 startAddress;
    public AddressInfo2 endAddress;

    public boolean isSpecialCost(){

        return OrderType.SpecialPrice.getCode().equals(channel);
    }

    public boolean isValid(){
        // parserJson reads seq with optString, so a response without seq gives an invalid
        // estimate.
        return !TextUtils.isEmpty(seq);
    }

    @Override
    public String toString(){
        return "seq = "+seq+", fee = "+fee;
    }

    public void parserJson(JSONObject jsonObject) {
        // A null object leaves every field unchanged.
        if(jsonObject == null) {
            return;
        }

        try {
            // optString and optDouble supply defaults for missing keys, so these fields get empty
            // text or 0 instead of null.
            bonus_sn = jsonObject.optString("bonus_sn", "");
            originalJsonString = jsonObject.toString();
            fee = jsonObject.optDouble("fee", 0);
            realFee = jsonObject.optDouble("real_fee", 0);
            deductMoney = jsonObject.optDouble("deduct_money", 0);
            normalPrice = jsonObject.optDouble("normal_price", 0);
            bouns_id = jsonObject.optString("bonus_id", "");
            seq = jsonObject.optString("seq");
            estimate_distance = jsonObject.optString("estimate_distance");
            distance = jsonObject.optString("distance");
            String endName = jsonObject.optString("to");
            String startName = jsonObject.optString("from");
            String startLatLng = jsonObject.optString("gps_from");
            String endLatLng = jsonObject.optString("gps_to");

            AddressInfo2 startInfo = new AddressInfo2();
            startInfo.name = startName;
            AddressInfo2 endInfo = new AddressInfo2();
            endInfo.name = endName;

            // 解析起终点的经纬度
            try {
                // Each pair is split as "latitude,longitude", e.g. "31.2,121.5" sets latitude 31.2
                // and longitude 121.5; any count of parts other than two leaves the coordinates at
                // their defaults.
                String[] startArr = startLatLng.split(",");
                if (startArr.length == 2) {
                    startInfo.latitude = Double.parseDouble(startArr[0]);
                    startInfo.longitude = Double.parseDouble(startArr[1]);
                }

                String[] endArr = endLatLng.split(",");
                if (endArr.length == 2) {
                    endInfo.latitude = Double.parseDouble(endArr[0]);
                    endInfo.longitude = Double.parseDouble(endArr[1]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            startAddress = startInfo;
            endAddress = endInfo;

            // 以下是解析费用详情
            JSONArray array = jsonObject.getJSONArray("fee_detail");
            for (int j = 0; j < array.length(); j++) {
                FeeDetail item = new FeeDetail();
                item.key = ((JSONObject) array.get(j)).optString("key");
                item.value = ((JSONObject) array.get(j)).optString("value");
                // Items are appended to the existing list, so a second call adds to the earlier
                // details unless clearFee ran in between.
                feeDetailList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One key/value line of the fee breakdown taken from fee_detail.
     */
    public static class FeeDetail implements Serializable{
        public String key;
        public String value;
    }

    public static class ViewState implements Serializable{
        @SerializedName("view_estimate")
        public int view_estimate;
    }
}
