/*
 * Holds the pre-booking settings that a server JSON object supplies: a code and customer level
 * (exposed as getEnableCode and getEnableLevelLimit), begin/end time ranges, fee and remark
 * strings, a timeout and an estimated accept time. parserJson fills the fields, and the setters
 * and getters expose them. Only timeRangeItemList is created in the constructor, so the fee and
 * remark getters return null until parserJson sees those arrays.
 */
package cn.obbetor.android.client.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreBookingConfigInfoBean {

    private int code;
    private String customerLevel;       // 客户等级限制

    private ArrayList<TimeRangeItem> timeRangeItemList;        // 预约服务可用时间范围
    private ArrayList<String> feeRangeItemList;                // 费用预估范围
    private ArrayList<String> remarksItemList;                 // 备注信息
    private String timeoutLimit;
    private String estimateAcceptTime;

    public PreBookingConfigInfoBean() {
        timeRangeItemList = new ArrayList<TimeRangeItem>();
    }

    /**
     * Returns the "code" value read by parserJson, which is 0 when the key was absent.
     */
    public int getEnableCode() {
        return code;
    }

    public void setEnableCode(int code) {
        this.code = code;
    }

    /**
     * Returns customer_level as a string, "0" when the key was absent from the parsed object.
     */
    public String getEnableLevelLimit() {
        return customerLevel;
    }

    public void setEnableLevelLimit(String customerLevel) {
        this.customerLevel = customerLevel;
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
     * Overwrites code, customerLevel, timeoutLimit and estimateAcceptTime on every call, but
     * replaces each list only when its array key is present; an absent array leaves the earlier
     * list, or null, in place. json_obj must not be null.
     */
    public void parserJson(JSONObject json_obj) {

        code = json_obj.optInt("code", 0);
        customerLevel = json_obj.optString("customer_level", "0");


        JSONArray time_range_jsonArr = json_obj.optJSONArray("booking_time_range");
        JSONObject time_range_item_jobj = null;
        if (time_range_jsonArr != null) {
            // A fresh list is built rather than appended to, so a second parse does not duplicate
            // ranges; begin and end default to the empty string.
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
                // optString converts non-string elements, so ["30", 50] becomes "30" and "50"; the
                // list keeps the array order.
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

        // booking_timeout defaults to "0" here, unlike the commute bean's empty string.
        timeoutLimit = json_obj.optString("booking_timeout", "0");

        estimateAcceptTime = json_obj.optString("estimate_accept_time", "");

    }


    /**
     * Returns Object's default class-name-and-hash form, not the field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }

}
