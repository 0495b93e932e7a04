/*
 * Holds the commute-service settings parsed from a server JSON object: begin/end time ranges, fee
 * and remark strings, a timeout and an estimated accept time. All three lists are created in the
 * constructor, so the getters return empty lists rather than null before parserJson runs.
 * parserJson then swaps in new lists for the arrays present in the input.
 */
package cn.obbetor.android.client.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreCommuteConfigInfoBean {

    private ArrayList<TimeRangeItem> timeRangeItemList;        // 代驾服务可用时间范围
    private ArrayList<String> feeRangeItemList;                // 费用信息
    private ArrayList<String> remarksItemList;                 // 备注信息
    private String timeoutLimit;
    private String estimateAcceptTime;

    public PreCommuteConfigInfoBean() {
        timeRangeItemList = new ArrayList<TimeRangeItem>();
        feeRangeItemList = new ArrayList<String>();
        remarksItemList = new ArrayList<String>();
    }


    public ArrayList<TimeRangeItem> getTimeRangeItemList() {
        return timeRangeItemList;
    }

    public void setTimeRangeItemList(ArrayList<TimeRangeItem> timeRangeItemList) {
        this.timeRangeItemList = timeRangeItemList;
    }

    public ArrayList<String> getFeeRangeItemList() {
        return feeRangeItemList;
    }

    public void setFeeRangeItemList(ArrayList<String> feeRangeItemList) {
        this.feeRangeItemList = feeRangeItemList;
    }

    public ArrayList<String> getRemarksItemList() {
        return remarksItemList;
    }

    public void setRemarksItemList(ArrayList<String> feeRemarksItemList) {
        this.remarksItemList = feeRemarksItemList;
    }

    public String getTimeoutLimit() {
        return timeoutLimit;
    }

    public void setTimeoutLimit(String timeoutLimit) {
        this.timeoutLimit = timeoutLimit;
    }

    public String getEstimateAcceptTime() {
        return estimateAcceptTime;
    }

    public void setEstimateAcceptTime(String estimateAcceptTime) {
        this.estimateAcceptTime = estimateAcceptTime;
    }

    /**
     * Reads the same keys as the pre-booking bean's parser, booking_time_range and booking_timeout
     * included, but no code or customer level. A list whose array is absent keeps its current
     * contents. json_obj must not be null.
     */
    public void parserJson(JSONObject json_obj) {

        JSONArray time_range_jsonArr = json_obj.optJSONArray("booking_time_range");
        JSONObject time_range_item_jobj = null;
        if (time_range_jsonArr != null) {
            // Replacing the list instead of appending keeps repeated parses from stacking ranges.
            timeRangeItemList = new ArrayList<TimeRangeItem>();
            for (int j = 0; j < time_range_jsonArr.length(); j++) {
                time_range_item_jobj = time_range_jsonArr.optJSONObject(j);
                String begin = time_range_item_jobj.optString("begin", "");
                String end = time_range_item_jobj.optString("end", "");

                TimeRangeItem tr_item = new TimeRangeItem(begin, end);
                timeRangeItemList.add(tr_item);
            }
        }

        JSONArray fee_jsonArr = json_obj.optJSONArray("fee");
        String fee_item = "";

        if (fee_jsonArr != null) {
            feeRangeItemList = new ArrayList<String>();
            for (int k = 0; k < fee_jsonArr.length(); k++) {
                // Non-string entries are converted, so a number 20 is stored as "20".
                fee_item = fee_jsonArr.optString(k, "");
                feeRangeItemList.add(fee_item);
            }
        }


        JSONArray remarks_jsonArr = json_obj.optJSONArray("remarks");
        String remark_item = "";
        if (remarks_jsonArr != null) {
            remarksItemList = new ArrayList<String>();
            for (int j = 0; j < remarks_jsonArr.length(); j++) {
                remark_item = remarks_jsonArr.optString(j, "");
                remarksItemList.add(remark_item);
            }
        }

        // booking_timeout falls back to the empty string, so callers get no numeric default.
        timeoutLimit = json_obj.optString("booking_timeout", "");

        estimateAcceptTime = json_obj.optString("estimate_accept_time", "");

    }


    /**
     * Returns Object's default class-name-and-hash form, not the lists or strings.
     */
    @Override
    public String toString() {
        return super.toString();
    }

}
