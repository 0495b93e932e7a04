/*
 * Parses a JSON price estimate into a PriceInfos and answers display questions about it. parse
 * builds a fresh object from the top-level city and expireAt, a price_list object that becomes
 * CommonPriceInfo with its list of timed PartPriceItem slots, and a daytime_price object that
 * becomes DaytimePriceInfo with Allowance entries and an optional ReturnFee. The static getters
 * accept a PriceInfos that may be null, walk into these nested objects, and return an empty string
 * wherever a level is missing. Two of them pick a slot price by testing each item's start and end
 * strings with TimeUtils.
 */
package cn.obbetor.android.client.model.beans;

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

/**
 * 一键叫代驾预估价格
 */
public class PriceInfos implements Serializable {

    public String city;

    /**
     * Kept as the raw expireAt string; nothing in this class parses it or checks it against the
     * clock.
     */
    public String expireAt;

    /**
     * Stays null when the JSON has no price_list object, which is why every common-price getter
     * checks it first.
     */
    public CommonPriceInfo commonPriceInfo;

    /**
     * Stays null when the JSON has no daytime_price object.
     */
    public DaytimePriceInfo daytimePriceInfo;

    /**
     * 获取常用价格的起步价（第一段时间的价格）
     */
    public static String getFirstPriceOfCommonOrder(PriceInfos priceInfos) {
        // An empty string is the result when priceInfos, commonPriceInfo or the slot list is
        // missing, or when the list is empty.
        String firstPrice = "";
        if (priceInfos != null && priceInfos.commonPriceInfo != null) {
            // The size check guards get(0); parse never stores an empty list, but an object filled
            // by other code might hold one.
            if (priceInfos.commonPriceInfo.partPrices != null && priceInfos.commonPriceInfo.partPrices.size() > 0) {
                firstPrice = priceInfos.commonPriceInfo.partPrices.get(0).price;
            }
        }
        return firstPrice;
    }

    /**
     * 获取前置等待时间
     */
    public static String getFreeWaitTime(PriceInfos priceInfos) {
        String time = "";
        if(priceInfos != null && priceInfos.commonPriceInfo != null) {
            // The field is returned as is, so it can be null when commonPriceInfo was built
            // outside parse, which otherwise defaults it to an empty string.
            time = priceInfos.commonPriceInfo.beforeWaitingTime;
        }
        return time;
    }

    /**
     * 获取前置等待期的价格
     */
    public static String getWaitPrice(PriceInfos priceInfos) {
        String beforeWaitingPrice = "";
        if(priceInfos != null && priceInfos.commonPriceInfo != null) {
            beforeWaitingPrice = priceInfos.commonPriceInfo.beforeWaitingPrice;
        }
        return beforeWaitingPrice;
    }

    /**
     * 获取服务开始时，服务开始时间那段时间的价格
     */
    public static String getPriceForStartDrive(Date now, PriceInfos priceInfos) {
        String price = "";
        // Both the time and the estimate must be present; a null now returns an empty string
        // without looking at the slots.
        if(now != null && priceInfos != null) {
            if(priceInfos.commonPriceInfo != null
                    && priceInfos.commonPriceInfo.partPrices != null
                    && priceInfos.commonPriceInfo.partPrices.size() > 0) {
                // The loop does not stop at the first hit, so the last matching slot wins: with
                // slots priced 39, 59 and 69 where the last two accept now, the result is 69; no
                // match leaves the empty string.
                for(PartPriceItem priceItem : priceInfos.commonPriceInfo.partPrices) {
                    if (TimeUtils.isInTimeWindow(now, priceItem.startTime, priceItem.endTime)) {
                        price = priceItem.price;
                    }
                }

            }
        }
        return price;
    }
    /**
     * 获取分时价格的价格说明
     */
    public static String getPriceStrOfDaytimeOrder(PriceInfos priceInfos) {
        String priceStr = "";
        // The extra null check on price_str keeps the result non-null even for objects not built
        // by parse.
        if(priceInfos != null && priceInfos.daytimePriceInfo != null && priceInfos.daytimePriceInfo.price_str != null) {
            priceStr = priceInfos.daytimePriceInfo.price_str;
        }
        return priceStr;
    }

    /**
     * 根据已有的约代驾价格，返回当前时段的价格
     */
    public static String getCurrentPriceOfCommonOrder(PriceInfos priceInfos) {
        String currentPrice = "";
        if (priceInfos != null && priceInfos.commonPriceInfo != null) {
            if (priceInfos.commonPriceInfo.partPrices != null) {
                // Matches against the current time as TimeUtils.isCurrentTimeInSlot decides it,
                // not a passed-in date; as in getPriceForStartDrive the last matching slot wins,
                // and an empty list just skips the loop.
                for (PriceInfos.PartPriceItem partPriceItem : priceInfos.commonPriceInfo.partPrices) {
                    if (TimeUtils.isCurrentTimeInSlot(partPriceItem.startTime,partPriceItem.endTime) ) {
                        currentPrice = partPriceItem.price;
                    }
                }
            }
        }
        return currentPrice;
    }


    /**
     * 获取常用价格的起步里程
     */
    public static String getStartDistanceOfCommonOrder(PriceInfos priceInfos){
        String str = "";
        if (priceInfos != null && priceInfos.commonPriceInfo != null) {
            // The value comes from the price_list key spelled distince and can be null only for
            // objects not built by parse.
            str = priceInfos.commonPriceInfo.distance;
        }
        return str;
    }

    /**
     * Builds and returns a new PriceInfos rather than filling the receiver, so callers must use
     * the return value; a null or empty string returns null. Nested objects are created as inner
     * instances of the receiver, not of the returned object.
     */
    public PriceInfos parse(String jsonStr) throws JSONException {
        PriceInfos  priceInfos = null;
        if(TextUtils.isEmpty(jsonStr)) {
           return priceInfos;
        }
        priceInfos  = new PriceInfos();
        JSONObject jObject = NBSJSONObjectInstrumentation.init(jsonStr);

        // Guards against a null result from the instrumentation wrapper, in which case only the
        // empty shell is returned.
        if(jObject != null) {
            priceInfos.city = jObject.optString("city","");
            priceInfos.expireAt = jObject.optString("expireAt","");
            //划分时间段的价格
            JSONObject commonPriceInfoObject = jObject.optJSONObject("price_list");
            if(commonPriceInfoObject != null) {
                CommonPriceInfo commonPriceInfo = new CommonPriceInfo();

                JSONArray arrayPartPrice = commonPriceInfoObject.optJSONArray("part_price");
                // An absent or empty part_price array leaves partPrices null rather than an empty
                // list, which is why the getters test for null.
                if(arrayPartPrice != null && arrayPartPrice.length() > 0) {
                    List<PartPriceItem> priceItems = new ArrayList<PartPriceItem>();
                    for(int i = 0 ; i < arrayPartPrice.length() ;i++) {
                        JSONObject object = arrayPartPrice.optJSONObject(i);
                        // Entries that are not JSON objects are skipped, so list positions can
                        // differ from array positions: with a number at index 0, the object at
                        // index 1 becomes item 0.
                        if(object != null) {
                            PartPriceItem  priceItem = new PartPriceItem();
                            priceItem.startTime = object.optString("start_time","");
                            priceItem.endTime = object.optString("end_time","");
                            priceItem.price = object.optString("price","");
                           priceItems.add(priceItem);
                        }

                    }
                    commonPriceInfo.partPrices = priceItems;
                }
                // The keys distince and next_distince must match the server's spelling exactly; a
                // mismatch silently yields empty strings.
                commonPriceInfo.distance = commonPriceInfoObject.optString("distince","");
                commonPriceInfo.nextDistance = commonPriceInfoObject.optString("next_distince","");
                commonPriceInfo.nextPrice = commonPriceInfoObject.optString("next_price","");
                commonPriceInfo.beforeWaitingTime = commonPriceInfoObject.optString("before_waiting_time","");
                commonPriceInfo.beforeWaitingPrice = commonPriceInfoObject.optString("before_waiting_price","");
                commonPriceInfo.desc = commonPriceInfoObject.optString("desc","");
                priceInfos.commonPriceInfo = commonPriceInfo;
            }

            //分时优惠价格
            JSONObject daytimePriceInfoObject = jObject.optJSONObject("daytime_price");
            if(daytimePriceInfoObject != null) {
                DaytimePriceInfo daytimePriceInfo  = new DaytimePriceInfo();
                daytimePriceInfo.price = daytimePriceInfoObject.optString("price","");
                daytimePriceInfo.startTime = daytimePriceInfoObject.optString("start_time","");
                daytimePriceInfo.endTime = daytimePriceInfoObject.optString("end_time","");
                daytimePriceInfo.desc = daytimePriceInfoObject.optString("desc","");
                daytimePriceInfo.price_str = daytimePriceInfoObject.optString("price_str","");

                JSONArray allowanceObjectList = daytimePriceInfoObject.optJSONArray("allowance");
                // Unlike partPrices, allowances is always set, possibly empty, whenever
                // daytime_price exists.
                List<Allowance> allowanceList = new ArrayList<Allowance>();
                // The null test sits in the loop condition so a missing allowance array just
                // yields the empty list.
                for(int j = 0;allowanceObjectList != null && j<allowanceObjectList.length();j++)
                {
                    JSONObject object = allowanceObjectList.optJSONObject(j);
                    if(object != null) {
                        Allowance allowance = new Allowance();
                        allowance.startTime = object.optString("start_time","");
                        allowance.endTime = object.optString("end_time","");
                        allowance.price = object.optString("price","");
                        allowance.unit = object.optString("unit","");
                        // Only array index 0 feeds latestTimeHasFee; if that element is not an
                        // object, the field stays null even when later allowances exist.
                        if(j == 0)
                         daytimePriceInfo.latestTimeHasFee = allowance.startTime;
                       allowanceList.add(allowance);
                    }



                }
                daytimePriceInfo.allowances = allowanceList;
                 //parse 免里程
                JSONObject returnFeeObject = daytimePriceInfoObject.optJSONObject("return_fee");
                // returnFee stays null when return_fee is absent.
                if(returnFeeObject != null) {
                    ReturnFee returnFee = new ReturnFee();
                    returnFee.minDistance = returnFeeObject.optString("min_distance","");
                    returnFee.fee= returnFeeObject.optString("fee","");
                    daytimePriceInfo.returnFee = returnFee;
                }

                priceInfos.daytimePriceInfo = daytimePriceInfo;
            }
        }

        return priceInfos;
    }



    /**
     * Non-static inner class: each instance needs an enclosing PriceInfos, and serializing it also
     * serializes that enclosing object.
     */
    public class CommonPriceInfo implements Serializable {
        public List<PartPriceItem> partPrices;

        public String distance;

        public String nextDistance;

        public String nextPrice;

        public String beforeWaitingTime;

        public String beforeWaitingPrice;

        public String desc;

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
     * One time slot; startTime and endTime are the raw strings handed to TimeUtils, and price is
     * returned to callers unchanged.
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

    public class DaytimePriceInfo implements Serializable {
        public String price;

        public String startTime;

        public String price_str;

        public String endTime;

        public List<Allowance> allowances;

        public ReturnFee returnFee;

        /**
         * Copied by parse from the first allowance's startTime rather than read from a JSON key of
         * its own.
         */
        public String latestTimeHasFee;

        public String desc;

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
     * One entry of the allowance array; parse stores all four values as strings with empty
     * defaults.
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
     * Nested objects print through their own toString, and absent parts print as null.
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
}
