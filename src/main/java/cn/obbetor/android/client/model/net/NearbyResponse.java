/*
 * Maps the nearby-drivers reply through Gson names onto a driver list, prompts, arrival minutes
 * and order configs, and adds helpers that turn comma-separated strings into display text.
 * getSubsidy reduces subsidy to one amount or an ordered low-high range, and getNearestDistance
 * takes its first entry.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.beans.DefineLongInstance;
import cn.obbetor.android.client.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.DefineDaytimeOrder;

import com.google.common.base.Splitter;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * 获取附近司机返回Response
 */

public class NearbyResponse extends BaseResponse {

    @SerializedName("is_long_distance")
    public int isLongDistance; // 0：正常数据  1：异地

    @SerializedName("common_warm_prompt")
    public String commonWarmPrompt;

    @SerializedName("warm_prompt")
    public String warmPrompt;

    @SerializedName("day_order_data")
    public DefineDaytimeOrder configDaytimeOrderInfo;

    @SerializedName("driverList")
    public List<DriverInfo> driverList;

    @SerializedName("minutes_to_arrive")
    public int minutesToArrive;

    @SerializedName("subsidy")
    public String subsidy; // 补贴

    @SerializedName("data")
    public DefineLongInstance configRemoteOrderInfo; // 异地特殊代驾下单配置

    @SerializedName("nearest_distance")
    public String nearest_distance;//距您最近的距离

    /**
     * 是否异地 0：正常数据 1：异地
     * 
     * @return boolean
     */
    public boolean isLongDistance() {

	// Only exactly 1 counts as remote; 0, 2 or any other value gives false.
	return isLongDistance == 1 ? true : false;
    }

    /**
     * 补贴，优惠金额
     * 
     * @return String
     */
    public String getSubsidy() {
        // Guava's Splitter throws NullPointerException on a null subsidy, so the field must be
        // present; blank and whitespace-only pieces are dropped before counting.
        Iterable<String> subsidyStrList = Splitter.on(',').trimResults().omitEmptyStrings().split((CharSequence) subsidy);
        String from = null;
        for (String subsidy : subsidyStrList) {
            // Returns on the second token, so anything after it is ignored: "30, 20, 10" yields
            // "20-30".
            if(from != null){
                String to = subsidy;
                // Amounts are compared by numeric value, so "9","10" gives "9-10".
                if(compareAmounts(to, from) > 0){
                    return from + '-' + to;
                } else {
                    return to + '-' + from;
                }
            }
            from = subsidy;
        }
        // A single token is returned unchanged, and no tokens give an empty string.
        return from == null ? "" : from;
    }

    /**
     * BigDecimal makes "5" and "5.0" compare equal, so "5,5.0" yields "5.0-5"; if either is not a
     * number, plain string order decides.
     */
    private static int compareAmounts(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /**
     * 距您最近的距离
     * @return String
     */
    public String getNearestDistance(){
        // Splits twice, once to test and once to read; "1.2km, 3km" gives "1.2km", and a value of
        // only commas or spaces gives an empty string.
        return Splitter.on(',').trimResults().omitEmptyStrings().split((CharSequence) nearest_distance).iterator().hasNext()
                ? Splitter.on(',').trimResults().omitEmptyStrings().split((CharSequence) nearest_distance).iterator().next()
                : "";
    }
}
