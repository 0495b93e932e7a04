/*
 * Parses a city's price response into a PriceInfos holding a common (staged) price block and a
 * daytime price block, and offers static helpers that pick a price or text out of such an object.
 * parse is an instance method, but it ignores the receiver's fields and returns a new object. The
 * helpers take that object as an argument and answer the empty string when any level of it is
 * missing. The nested price classes are inner (non-static) classes, so each instance carries a
 * link to an enclosing PriceInfos, and serializing one also serializes that enclosing object.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import cn.obbetor.android.client.util.TimeUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfos implements Serializable {

    public String city;

    public String expireAt;

    /**
     * Null unless the parsed response carried a price_list object.
     */
    public CommonPriceInfo commonPriceInfo;

    /**
     * Null unless the parsed response carried a daytime_price object.
     */
    public DaytimePriceInfo daytimePriceInfo;

    /**
     * 解析：服务器返回时间对应的日常价格 PriceInfos
     */
    public PriceInfos parse(String result) throws JSONException {
        // Empty or null text yields null. Any other text yields a PriceInfos even when neither
        // price block is present, so callers must check each block. The inner objects created
        // below take this receiver as their enclosing instance, not the returned priceInfos.
        if (!TextUtils.isEmpty(result)) {
            PriceInfos priceInfos = new PriceInfos();
            JSONObject result_obj = NBSJSONObjectInstrumentation.init(result);
            if (result_obj != null) {
                priceInfos.city = result_obj.optString("city", "");
                priceInfos.expireAt = result_obj.optString("expireAt", "");
                // 解析 常规订单 价格信息
                JSONObject price_list_jobj = result_obj.optJSONObject("price_list");
                if (price_list_jobj != null) {
                    CommonPriceInfo commonPriceInfo = new CommonPriceInfo();
                    // 阶段价格
                    JSONArray partPrice_jarr = price_list_jobj.optJSONArray("part_price");
                    JSONObject partPrice_jobj = null;

                    // partPrices is assigned only for a non-empty array, so a missing or empty
                    // part_price leaves it null; entries that are not objects are skipped and the
                    // rest keep their order.
                    if (partPrice_jarr != null && partPrice_jarr.length() > 0) {
                        List<PartPriceItem> partPrices = new ArrayList<PartPriceItem>();
                        for (int i = 0; i < partPrice_jarr.length(); i++) {
                            partPrice_jobj = partPrice_jarr.optJSONObject(i);
                            if (partPrice_jobj != null) {
                                PartPriceItem price_item = new PartPriceItem();
                                price_item.startTime = partPrice_jobj.optString("start_time", "");
                                price_item.endTime = partPrice_jobj.optString("end_time", "");
                                price_item.price = partPrice_jobj.optString("price", "");

                                partPrices.add(price_item);
                            }
                        }
                        commonPriceInfo.partPrices = partPrices;
                    }

                    // 起始距离 distince
                    // 其他价格具体信息

                    String distance = price_list_jobj.optString("distince", "");
                    // distance and nextDistance are read from the keys spelled "distince" and
                    // "next_distince". Every value here stays a string and defaults to "" when
                    // absent.
                    String next_distance = price_list_jobj.optString("next_distince", "");
                    String next_price = price_list_jobj.optString("next_price", "");
                    String before_waiting_time = price_list_jobj.optString("before_waiting_time", "");
                    String before_waiting_price = price_list_jobj.optString("before_waiting_price", "");
                    String desc = price_list_jobj.optString("desc", "");

                    commonPriceInfo.distance = distance;
                    commonPriceInfo.nextDistance = next_distance;
                    commonPriceInfo.nextPrice = next_price;
                    commonPriceInfo.beforeWaitingTime = before_waiting_time;
                    commonPriceInfo.beforeWaitingPrice = before_waiting_price;
                    commonPriceInfo.desc = desc;


                    priceInfos.commonPriceInfo = commonPriceInfo;
                }

                // 解析 日间 价格信息
                JSONObject daytime_price_jobj = result_obj.optJSONObject("daytime_price");
                // Daytime block: price, times, price_str and desc are strings defaulting to "".
                if (daytime_price_jobj != null) {
                    DaytimePriceInfo daytimePriceInfo = new DaytimePriceInfo();
                    String price = daytime_price_jobj.optString("price", "");
                    String startTime = daytime_price_jobj.optString("start_time", "");
                    String endTime = daytime_price_jobj.optString("end_time", "");
                    String price_str = daytime_price_jobj.optString("price_str", "");
                    String desc = daytime_price_jobj.optString("desc", "");

                    daytimePriceInfo.price = price;
                    daytimePriceInfo.startTime = startTime;
                    daytimePriceInfo.endTime = endTime;
                    daytimePriceInfo.desc = desc;
                    daytimePriceInfo.price_str = price_str;

                    JSONArray allowance_jarr = daytime_price_jobj.optJSONArray("allowance");
                    JSONObject allowance_jobj = null;
                    Allowance allowance = null;
                    List<Allowance> allowances = new ArrayList<Allowance>();
                    // The null test sits in the loop condition, so a missing allowance array gives
                    // an empty, non-null allowances list.
                    for (int i = 0; allowance_jarr != null && i < allowance_jarr.length(); ++i) {
                        allowance_jobj = allowance_jarr.optJSONObject(i);
                        if (allowance_jobj != null) {
                            allowance = new Allowance();
                            allowance.startTime = allowance_jobj.optString("start_time", "");
                            allowance.endTime = allowance_jobj.optString("end_time", "");
                            allowance.price = allowance_jobj.optString("price", "");
                            allowance.unit = allowance_jobj.optString("unit", "");
                            // latestTimeHasFee takes the start time of array element 0 only. Start
                            // times "21:00" then "23:00" give "21:00", and if element 0 is not an
                            // object it stays null even though later allowances are kept.
                            if (i == 0) {
                                daytimePriceInfo.latestTimeHasFee = allowance.startTime;
                            }

                            allowances.add(allowance);
                        }
                    }

                    daytimePriceInfo.allowances = allowances;

                    JSONObject return_fee_jobj = daytime_price_jobj.optJSONObject("return_fee");

                    // returnFee stays null when return_fee is absent; min_distance and fee default
                    // to "".
                    if (return_fee_jobj != null) {
                        ReturnFee returnFee = new ReturnFee();
                        returnFee.minDistance = return_fee_jobj.optString("min_distance", "");
                        returnFee.fee = return_fee_jobj.optString("fee", "");

                        daytimePriceInfo.returnFee = returnFee;
                    }

                    priceInfos.daytimePriceInfo = daytimePriceInfo;
                }

            }
            // Returned whenever the input text was non-empty, with blocks null where their keys
            // were missing.
            return priceInfos;
        }
        return null;
    }


    /**
     * 返回费用
     */
    public class ReturnFee implements Serializable {
        public String minDistance;
        public String fee;

        @Override
        public String toString() {
            return "ReturnFee{" +
                    "minDistance='" + minDistance + '\'' +
                    ", fee='" + fee + '\'' +
                    '}';
        }
    }

    /**
     * 增加折扣的时间，和折扣
     */
    public class Allowance implements Serializable {
        public String startTime;
        public String endTime;
        public String price;
        public String unit;

        @Override
        public String toString() {
            return "Allowance{" +
                    "startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", price='" + price + '\'' +
                    ", unit='" + unit + '\'' +
                    '}';
        }
    }

    /**
     * 日间价格 PriceInfo
     */
    public class DaytimePriceInfo implements Serializable {
        public String price;        // 价格
        public String startTime;    // 开始时间
        public String price_str;
        public String endTime;      // 结束时间
        public List<Allowance> allowances;  // 增加的价格
        public ReturnFee returnFee;         // 返回费用
        public String latestTimeHasFee;     // 第一个增加费的开始时间
        public String desc;                 // 日间服务描述

        @Override
        public String toString() {
            return "DaytimePriceInfo{" +
                    "price='" + price + '\'' +
                    ", startTime='" + startTime + '\'' +
                    ", price_str='" + price_str + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", allowances=" + allowances +
                    ", returnFee=" + returnFee +
                    ", latestTimeHasFee='" + latestTimeHasFee + '\'' +
                    ", desc='" + desc + '\'' +
                    '}';
        }
    }


    /**
     * 常规价格 PriceInfo
     */
    public class CommonPriceInfo implements Serializable {
        public List<PartPriceItem> partPrices;     // 阶段价格
        public String distance;                    // 起始距离
        public String nextDistance;
        public String nextPrice;
        public String beforeWaitingTime;           // 免费等待的时间
        public String beforeWaitingPrice;          // 超过免费等待时间等的价格
        public String desc;                        // 常规服务 描述

        @Override
        public String toString() {
            return "CommonPriceInfo{" +
                    "partPrices=" + partPrices +
                    ", distance='" + distance + '\'' +
                    ", nextDistance='" + nextDistance + '\'' +
                    ", nextPrice='" + nextPrice + '\'' +
                    ", beforeWaitingTime='" + beforeWaitingTime + '\'' +
                    ", beforeWaitingPrice='" + beforeWaitingPrice + '\'' +
                    ", desc='" + desc + '\'' +
                    '}';
        }
    }


    /**
     * 阶段价格项
     */
    public class PartPriceItem implements Serializable {
        public String endTime;
        public String startTime;
        public String price;

        @Override
        public String toString() {
            return "PartPriceItem{" +
                    "endTime='" + endTime + '\'' +
                    ", startTime='" + startTime + '\'' +
                    ", price='" + price + '\'' +
                    '}';
        }
    }

    /**
     * Nests each block's toString, which lists partPrices and allowances element by element.
     */
    @Override
    public String toString() {
        return "PriceInfos{" +
                "city='" + city + '\'' +
                ", expireAt='" + expireAt + '\'' +
                ", commonPriceInfo=" + commonPriceInfo +
                ", daytimePriceInfo=" + daytimePriceInfo +
                '}';
    }

    // 获取当前服务的第一个 常规阶段价格
    public static String getFirstPriceOfCommonOrder(PriceInfos priceInfos) {
        // Takes the price of the first stage in list order, regardless of the current time;
        // returns "" when the object, the common block or the stage list is missing or empty.
        String first_price = "";
        List<PartPriceItem> partPrices;
        if (priceInfos != null) {
            if (priceInfos.commonPriceInfo != null) {
                partPrices = priceInfos.commonPriceInfo.partPrices;
                if (partPrices != null && partPrices.size() > 0) {
                    first_price = partPrices.get(0).price;
                }
            }
        }
        return first_price;
    }



    // 获取阶段价格
    public static String getPriceForStartDrive(Date date, PriceInfos priceInfos) {
        String price = "";

        // A null date returns "" before any price lookup.
        if (date == null)
            return price;

        List<PartPriceItem> partPrices;
        if (priceInfos != null) {
            if (priceInfos.commonPriceInfo != null) {
                partPrices = priceInfos.commonPriceInfo.partPrices;
                if (partPrices != null) {
                    // Every stage is tested, and the last one whose window
                    // TimeUtils.isInTimeWindow accepts for date wins. With overlapping windows the
                    // later list entry decides, and no match leaves "".
                    for (PartPriceItem partPrice : partPrices) {
                        if (TimeUtils.isInTimeWindow(date, partPrice.startTime, partPrice.endTime))
                            price = partPrice.price;
                    }
                }
            }
        }
        return price;
    }

    // 获取 日间服务 收费方式 说明
    public static String getPriceStrOfDaytimeOrder(PriceInfos priceInfos){
        // Falls back to "" at each missing level, including a null price_str.
        return  priceInfos != null && priceInfos.daytimePriceInfo != null && priceInfos.daytimePriceInfo.price_str != null ? priceInfos.daytimePriceInfo.price_str:"";
    }

    // 获取 常规服务 当前阶段 价格
    public static String getCurrentPriceOfCommonOrder(PriceInfos priceInfos) {
        String price = "";
        List<PartPriceItem> partPrices;
        if (priceInfos != null) {
            if (priceInfos.commonPriceInfo != null) {
                partPrices = priceInfos.commonPriceInfo.partPrices;
                if (partPrices != null) {
                    // Uses the same last-match rule as getPriceForStartDrive, but the window test
                    // is TimeUtils.isCurrentTimeInSlot, with no date passed in.
                    for (PartPriceItem partPrice : partPrices) {
                        // 现在的时间
                        if (TimeUtils.isCurrentTimeInSlot(partPrice.startTime, partPrice.endTime))
                            price = partPrice.price;
                    }
                }
            }
        }
        return price;
    }

    // 客户端常规服务 起始距离
    public static String getStartDistanceOfCommonOrder(PriceInfos priceInfos){
        // Returns the parsed "distince" value; "" only when the object or its common block is
        // missing.
        if(priceInfos != null && priceInfos.commonPriceInfo != null ){
            return priceInfos.commonPriceInfo.distance;
        }
        return "";
    }

    // 客户端 预估分钟费用
    public static String getWaitPrice(PriceInfos priceInfos) {
        // beforeWaitingPrice comes from before_waiting_price; "" when the object or its common
        // block is absent.
        return priceInfos != null && priceInfos.commonPriceInfo != null ? priceInfos.commonPriceInfo.beforeWaitingPrice : "";
    }

    // 预估免费等待时长
    public static String getFreeWaitTime(PriceInfos priceInfos) {
        // beforeWaitingTime comes from before_waiting_time, with the same "" fallback.
        return priceInfos != null && priceInfos.commonPriceInfo != null ? priceInfos.commonPriceInfo.beforeWaitingTime : "";
    }


}
