/*
 * Turns the JSON text of one past order's detail response into an OrderDetailBean and an
 * OrderDriverInfo, which the two getters hand out. parse reads the top-level code and data object.
 * Only when code is 0, data exists and data holds share_activity does it build the share, bonus,
 * coupon and fee-list parts and pass them with the order fields into one OrderDetailBean
 * constructor. The driver object is read last. Both fields keep whatever an earlier parse stored
 * when a later call does not reach their assignment, so reusing one instance can mix responses.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryDetailInfo implements Serializable {

    /**
     * Both fields are null on a fresh instance and are written only inside parse's share_activity
     * branch.
     */
    private OrderDriverInfo order_driver_info;
    private OrderDetailBean order_detail_bean;

    /**
     * Returns the server's code when the text yields an object, or -1 when the string is null or
     * empty. A code other than 0, or a missing data object, returns that code with no field
     * touched. A fee-array element that is not a JSON object makes getJSONObject throw
     * JSONException out of parse before order_detail_bean is assigned.
     */
    public int parse(String result_string) throws JSONException {
        if (!TextUtils.isEmpty(result_string)) {
            JSONObject result_obj = NBSJSONObjectInstrumentation.init(result_string);
            if (result_obj != null) {
                // code
                int code = result_obj.optInt("code");
                // optInt yields 0 when "code" is missing, so a response with data but no code is
                // handled as a success.
                JSONObject data_obj = result_obj.optJSONObject("data");
                if (code == 0 && data_obj != null) {

                    JSONObject share_activityJobj = data_obj.optJSONObject("share_activity");
                    ShareActivityInfo shareActivityInfo = null;
                    ShareInfo shareInfo = null;
                    BonusInfo bonuInfo = null;

                    // order and driver details are only parsed when share_activity is present
                    if (share_activityJobj != null) {
                        String title = share_activityJobj.optString("title", "");
                        String url = share_activityJobj.optString("url", "");
                        String imgUrl = share_activityJobj.optString("imgUrl", "");
                        // type falls back to "-1000" rather than the empty string when the key is
                        // absent, and that value goes into ShareActivityInfo unchanged.
                        String type = share_activityJobj.optString("type", "-1000");
                        String desc = share_activityJobj.optString("desc", "");
                        // A share activity without a url is dropped: {"title":"A","url":""} leaves
                        // shareActivityInfo null, and null is what reaches OrderDetailBean.
                        if (!TextUtils.isEmpty(url)) {
                            shareActivityInfo = new ShareActivityInfo(title, url, imgUrl, type, desc);
                        }

                        // share_json and client_json are each optional; when one is absent, the
                        // matching shareInfo or bonuInfo stays null in the bean.
                        JSONObject share_JSONobj = share_activityJobj.optJSONObject("share_json");
                        if (share_JSONobj != null) {
                            shareInfo = new ShareInfo(share_JSONobj);
                        }

                        JSONObject bonus_obj = share_activityJobj.optJSONObject("client_json");
                        if (bonus_obj != null) {
                            bonuInfo = new BonusInfo(bonus_obj);
                        }


                        // Keys read without an explicit fallback (order_id, distance, driver_id,
                        // is_comment, level) come back as the empty string when absent, as
                        // org.json's optString does.
                        String order_id = data_obj.optString("order_id");
                        String start_time = data_obj.optString("start_time", "");
                        String serve_time = data_obj.optString("serve_time", "");
                        int income = data_obj.optInt("income", 0);
                        // Numeric fields default to 0 when missing; org.json's optInt and
                        // optDouble also accept numeric strings, so "12" is read as 12.
                        double userMoney = data_obj.optDouble("user_money", 0);
                        String distance = data_obj.optString("distance");
                        String driver_id = data_obj.optString("driver_id");
                        // The start and end addresses fall back to the app's default-address
                        // string resource, read through the EDJApp singleton, so parse needs that
                        // application instance to exist.
                        String location_start = data_obj.optString("location_start", EDJApp.getInstance().getString(R.string.display_default_address)); // 出发地
                        String location_end = data_obj.optString("location_end", EDJApp.getInstance().getString(R.string.display_default_address));   // 目的地
                        double vip = data_obj.optDouble("vip", 0);
                        int price = data_obj.optInt("price", 0);
                        double cashCardBalance = data_obj.optDouble("cash_card_balance", 0);
                        String endTime = data_obj.optString("end_time", "");
                        String waitingTime = data_obj.optString("waiting_time", "");
                        String timeCost = data_obj.optString("time_cost", "");
                        String subsidyBack = data_obj.optString("subsidy_back", "");
                        String kiloFee = data_obj.optString("kilo_fee", "");
                        String waitingFee = data_obj.optString("waiting_fee", "");
                        String subsidy = data_obj.optString("subsidy", "");
                        String tip = data_obj.optString("tip", "");
                        String source = data_obj.optString("source", "");
                        String cast_type = data_obj.optString("cast_type", "");
                        String channel = data_obj.optString("channel", "");
                        String is_comment = data_obj.optString("is_comment");
                        String level = data_obj.optString("level");

                        JSONObject coupon_detail_obj = data_obj.optJSONObject("coupon_detail");
                        // coupon_detail is always created, so the bean never gets a null coupon;
                        // without a coupon_detail object in the data it keeps the field values
                        // CouponDetail is constructed with.
                        OrderDetailBean.CouponDetail coupon_detail = new OrderDetailBean.CouponDetail();
                        if (coupon_detail_obj != null) {
                            String couponName = coupon_detail_obj.optString("name", "");
                            int couponMoney = coupon_detail_obj.optInt("money", 0);
                            coupon_detail.money = couponMoney;
                            coupon_detail.name = couponName;
                        }

                        JSONArray settle_fee_jarr = data_obj.optJSONArray("settle_fee");
                        JSONArray collect_fee_jarr = data_obj.optJSONArray("collection_fee");
                        List<OrderDetailBean.FeeItem> settle_fee_list = new ArrayList<OrderDetailBean.FeeItem>();
                        List<OrderDetailBean.FeeItem> collect_fee_list = new ArrayList<OrderDetailBean.FeeItem>();

                        // Only entries whose key and value are both non-empty are kept:
                        // [{"key":"tip","value":"5"},{"key":"wait","value":""}] yields one
                        // FeeItem, for "tip".
                        if (settle_fee_jarr != null && settle_fee_jarr.length() > 0) {
                            for (int i = 0; i < settle_fee_jarr.length(); i++) {
                                JSONObject item_obj = settle_fee_jarr.getJSONObject(i);
                                if (item_obj != null) {
                                    String key = item_obj.optString("key", "");
                                    String value = item_obj.optString("value", "");
                                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                        OrderDetailBean.FeeItem feeItem = new OrderDetailBean.FeeItem(key, value);
                                        settle_fee_list.add(feeItem);
                                    }

                                }
                            }
                        }

                        // collection_fee goes through the same filter into its own list; both
                        // lists are non-null on this path, possibly empty.
                        if (collect_fee_jarr != null && collect_fee_jarr.length() > 0) {
                            for (int i = 0; i < collect_fee_jarr.length(); i++) {
                                JSONObject item_obj = collect_fee_jarr.getJSONObject(i);
                                if (item_obj != null) {
                                    String key = item_obj.optString("key", "");
                                    String value = item_obj.optString("value", "");
                                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                        OrderDetailBean.FeeItem feeItem = new OrderDetailBean.FeeItem(key, value);
                                        collect_fee_list.add(feeItem);
                                    }

                                }
                            }
                        }

                        // The bean is stored before the driver lookup, so a response without a
                        // driver object still exposes the order details while order_driver_info
                        // keeps its previous value.
                        order_detail_bean = new OrderDetailBean(order_id, start_time, serve_time, income, distance, driver_id, location_start, location_end, vip,
                                coupon_detail, is_comment, level, userMoney, price, cashCardBalance, endTime, waitingTime, timeCost, subsidy, subsidyBack, kiloFee, waitingFee,
                                tip, source, channel, cast_type, shareActivityInfo, collect_fee_list, settle_fee_list, bonuInfo, shareInfo);

                        // driver info
                        JSONObject driver_obj = data_obj.optJSONObject("driver");
                        if (driver_obj == null) {
                            return code;
                        }
                        String did = driver_obj.optString("driver_id");
                        String name = driver_obj.optString("name");
                        String year = driver_obj.optString("year");
                        String state = driver_obj.optString("state");
                        String domicile = driver_obj.optString("domicile");
                        String new_level = driver_obj.optString("new_level");
                        String recommand = driver_obj.optString("recommand");
                        String recommand_beg_time = driver_obj.optString("recommand_begin_time");
                        String recommand_end_time = driver_obj.optString("recommand_end_time");
                        String goback = driver_obj.optString("goback");
                        String service_times = driver_obj.optString("service_times");
                        String distance_driver = driver_obj.optString("distance");
                        // optDouble without a fallback gives NaN, not 0, when longitude or
                        // latitude is missing.
                        double longitude = driver_obj.optDouble("longitude");
                        double latitude = driver_obj.optDouble("latitude");
                        String picture_small = driver_obj.optString("picture_small");
                        String phone = driver_obj.optString("phone");
                        String idCard = driver_obj.optString("idCard");

                        // Each driver string defaults to the empty string when its key is missing.
                        order_driver_info = new OrderDriverInfo(did, name, year, state, domicile, new_level, recommand, recommand_beg_time,
                                recommand_end_time, goback, service_times, distance_driver, longitude, latitude, picture_small, phone, idCard);
                    }

                }
                // Reached for any parsed object, whether or not the fields were filled: a code of
                // 0 with no share_activity returns 0 yet leaves both fields as they were.
                return code;
            }
        }
        return -1;
    }


    /**
     * Null until a parse reaches the driver object with share_activity present.
     */
    public OrderDriverInfo getOrder_driver_info() {
        return order_driver_info;
    }


    /**
     * Null until a parse with code 0, a data object and share_activity builds the bean.
     */
    public OrderDetailBean getOrder_detail_bean() {
        return order_detail_bean;
    }
}
