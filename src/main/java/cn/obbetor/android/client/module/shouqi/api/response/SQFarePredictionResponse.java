/*
 * Wraps a fare prediction reply whose data list is read only at its first entry. The getters turn
 * that entry into display text: arrival clock time, distance and duration strings, the discount
 * line from its items, and a copy of the items. When data is missing, getItemList returns an empty
 * list and the others return an empty string, "0", "0公里" or null. A present list must hold at
 * least one entry.
 */
package cn.obbetor.android.client.module.shouqi.api.response;

import androidx.annotation.Keep;

import cn.obbetor.android.client.module.shouqi.data.SQKVItem;
import cn.obbetor.android.client.util.TimeUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SQFarePredictionResponse extends BaseResponse {

    /**
     * 费用数据
     */
    @SerializedName("data")
    public List<Data> data;

    public String getArrivalTime(int minutes) {
        if (data != null) {
            // Example: duration 25 and minutes 5 give 30 minutes, so now plus 1,800,000 ms, which
            // TimeUtils.formatHourMinuteOf turns into hour-minute text.
            long arrivalMinutes = data.get(0).duration + minutes;
            long arrivalTime = System.currentTimeMillis() + arrivalMinutes * 60 * 1000;
            return TimeUtils.formatHourMinuteOf(arrivalTime);
        }
        return "";
    }

    /**
     * Returns the key, not the value, of the first item whose key contains 优惠金额, so the label is
     * the server's own wording. It returns null when nothing matches.
     */
    public String getDiscountLabel() {
        if (data != null && data.get(0).itemList != null) {
            for (SQKVItem item : data.get(0).itemList) {
                if (item.key.contains("优惠金额")) {
                    return item.key;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same match as getDiscountLabel but returns that item's value. Both stop at the
     * first match, so the label and value always come from one item.
     */
    public String getDiscountValue() {
        if (data != null && data.get(0).itemList != null) {
            for (SQKVItem item : data.get(0).itemList) {
                if (item.key.contains("优惠金额")) {
                    return item.value;
                }
            }
        }
        return null;
    }

    public String getAmount() {
        return data != null ? data.get(0).amount : "0";
    }

    public String getDistanceText() {
        // Distance stays text and only gets a suffix; "12.3" becomes "12.3公里".
        return String.format("%s公里", data != null ? data.get(0).distance : "0");
    }

    public String getDurationText() {
        if (data != null) {
            long duration = data.get(0).duration;
            // Example: 135 gives hour 2 and minute 15, so "2小时15分钟", and 60 gives "1小时0分钟". 45
            // takes the else branch as "45分钟".
            if (duration >= 60) {
                long hour = duration / 60;
                long minute = duration % 60;
                return String.format("%d小时%d分钟", hour, minute);
            } else {
                return String.format("%d分钟", duration);
            }
        }
        return "";
    }

    public String getGroupName() {
        return data != null ? data.get(0).groupName : "";
    }

    public String getPriceMark() {
        return data != null ? data.get(0).priceMark : "";
    }

    public ArrayList<SQKVItem> getItemList() {
        // Always returns a new list, empty rather than null. Adding or removing entries in it does
        // not change the parsed list, though the items themselves are shared.
        ArrayList<SQKVItem> list = new ArrayList<>();
        if (data != null && data.get(0).itemList != null) {
            if (data.get(0).itemList.size() > 0) {
                list.addAll(data.get(0).itemList);
            }
        }
        return list;
    }

    @Keep
    class Data {

        /**
         * 总费用
         */
        @SerializedName("amount")
        public String amount;

        /**
         * 里程数
         */
        @SerializedName("distance")
        public String distance;

        /**
         * 行驶时间，分钟
         */
        @SerializedName("duration")
        public long duration;

        /**
         * 明细
         */
        @SerializedName("list")
        public List<SQKVItem> itemList;

        @SerializedName("groupName")
        public String groupName;

        /**
         * 价格补偿
         */
        @SerializedName("offsetAmount")
        public String offsetAmount;

        /**
         * 计价规则
         */
        @SerializedName("priceMark")
        public String priceMark;

    }
}
