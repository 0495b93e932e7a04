/*
 * Holds one booking-dispatch configuration section read from a JSON object: an on/off code, slogan
 * and icon texts, allowed booking time ranges, fee and remark strings, timeout and accept-time
 * values with their units, and error fields. A caller creates the bean and then calls parserJson,
 * which overwrites every scalar field and rebuilds each list whose key is present. showEnable()
 * turns the raw "enable" string into a boolean for the caller.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.beans.TimeRangeItem;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingConfigBean {
    public int openEnable; // 开启标示 0-关闭
    public String slogan; // 纯文字slogan
    public String sloganHtml; //html类型
    public String iconUrl; // icon地址
    public String iconNote;
    public String iconTitle;
    public String showEnable; // 是否有弹层显示 0-关闭 1-开启
    public ArrayList<TimeRangeItem> timeRangeItemList; // 预约时间范围数据
    public ArrayList<String> feeRangeItemList; // 预估费用范围数据
    public String timeoutLimit; // 时间限制
    public String estimateAcceptTime; // 预计预约接单时长
    public String timeoutLimitUnit;
    public String estimateAcceptTimeUnit;
    public ArrayList<String> remarksItemList; // 备注信息
    public String longDistanceEnable;//长途预约功能开关
    public int errorCode; // 错误码
    public int enableLevelLimit;  //客户等级限制
    public String timeErrorWarn;  //时间错误提示

    /**
     * Only the time-range list exists before parsing. The fee and remark lists stay null until
     * parserJson finds their arrays.
     */
    public BookingConfigBean(){
        timeRangeItemList = new ArrayList<TimeRangeItem>();
    }

    // 解析通用配置json
    public void parserJson(JSONObject obj) {
        // openEnable comes from the "code" key, not from "enable". A missing or non-numeric value
        // gives 0.
        openEnable = obj.optInt("code", 0);
        slogan = obj.optString("slogan");
        sloganHtml = obj.optString("new_slogan");
        showEnable = obj.optString("enable");
        iconUrl = obj.optString("img_url");
        iconNote = obj.optString("note");
        iconTitle = obj.optString("title");
        longDistanceEnable = obj.optString("long_distance_enable");
        enableLevelLimit = obj.optInt("customer_level");
        errorCode = obj.optInt("error_code");
        timeErrorWarn = obj.optString("time_error_warn");//时间错误提示

        JSONArray times = obj.optJSONArray("booking_time_range");
        // When "booking_time_range" is absent, the list built earlier is kept, so a bean parsed
        // twice keeps its old ranges. Missing "begin" or "end" values become "".
        if (times != null) {
            timeRangeItemList = new ArrayList<TimeRangeItem>();
            for (int i = 0; i < times.length(); i++) {
                JSONObject jsonObj = times.optJSONObject(i);
                String beginTime = jsonObj.optString("begin", "");
                String endTime = jsonObj.optString("end", "");
                TimeRangeItem timeRangeItem = new TimeRangeItem(beginTime, endTime);
                timeRangeItemList.add(timeRangeItem);
            }
        }

        JSONArray fees = obj.optJSONArray("fee");
        // If "fee" or "remarks" is absent, the matching list stays as it was, which is null on a
        // first parse.
        if (fees != null) {
            feeRangeItemList = new ArrayList<String>();
            for (int i = 0; i < fees.length(); i++) {
                String fee = fees.optString(i, "");
                feeRangeItemList.add(fee);
            }
        }
        JSONArray remarks = obj.optJSONArray("remarks");
        if (remarks != null) {
            remarksItemList = new ArrayList<String>();
            for (int i = 0; i < remarks.length(); i++) {
                String remark = remarks.optString(i, "");
                remarksItemList.add(remark);
            }
        }
        // Missing timeout or accept-time keys fall back to "0" and "" respectively. Both units
        // default to "minute".
        timeoutLimit = obj.optString("booking_timeout", "0");
        estimateAcceptTime = obj.optString("estimate_accept_time", "");
        timeoutLimitUnit = obj.optString("booking_timeout_unit", "minute");
        estimateAcceptTimeUnit = obj.optString("estimate_accept_time_unit", "minute");
    }

    // 预约入口是否开关
    public boolean showEnable() {
        // Only the exact string "1" counts as on. A missing key gives "" and therefore false.
        return "1".equals(showEnable);
    }
}
