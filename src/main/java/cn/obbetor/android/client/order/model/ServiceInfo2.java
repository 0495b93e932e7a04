/*
 * Describes one service benefit offered with an order, as Gson maps it from JSON: its prices,
 * name, icon, description texts, on/off status and rules, the activity it belongs to, any coupon
 * it grants, and the driver account channel. Almost every value stays as the string sent, so
 * comparing or summing prices needs parsing first. Only serviceRules is a list, and openUse and
 * supportFirstOrder are booleans that stay false when their keys are missing. The openUse key is
 * camelCase, unlike the snake_case keys around it, so the JSON must use exactly that spelling.
 */
package cn.obbetor.android.client.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import cn.obbetor.android.client.common.ResultCode;

/**
 * 权益 信息
 */
public class ServiceInfo2 implements Serializable, ResultCode {

    /**
     * 权益价格
     */
    @SerializedName("service_price")
    public String servicePrice;

    /**
     * 权益关闭描述
     */
    @SerializedName("service_disable_desc")
    public String serviceDisableDesc;

    /**
     * 关闭时的下单描述
     */
    @SerializedName("order_disable_desc")
    public String orderDisableDesc;

    /**
     * 活动ID
     */
    @SerializedName("activity_id")
    public String activityId;

    /**
     * 投放渠道
     */
    @SerializedName("source")
    public String source;

    @SerializedName("channel")
    public String channel;

    /**
     * 活动价格
     */
    @SerializedName("activity_price")
    public String activityPrice;

    /**
     * 价格
     */
    @SerializedName("price")
    public String price;
    /**
     * 权益ID
     */
    @SerializedName("service_id")
    public String serviceId;

    /**
     * 权益名称
     */
    @SerializedName("service_name")
    public String serviceName;

    /**
     *  服务图标
     */
    @SerializedName("service_icon")
    public String serviceIcon;

    /**
     * 服务描述
     */
    @SerializedName("service_describe")
    public String serviceDescribe;

    /**
     * 服务描述
     */
    @SerializedName("service_describe_1")
    public String serviceDescribe1;

    /**
     * 权益开关状态
     */
    @SerializedName("service_status")
    public String serviceStatus;

    /**
     * 权益规则文案
     */
    @SerializedName("service_rules")
    public List<String> serviceRules;

    /**
     * 权益规则链接文案(查看详情)
     */
    @SerializedName("service_rules_text")
    public String serviceRulesText;

    /**
     * 权益规则链接(查看详情)
     */
    @SerializedName("service_rules_url")
    public String serviceRulesUrl;

    /**
     * 服务规则图标
     */
    @SerializedName("service_rules_icon")
    public String serviceRulesIcon;

    @SerializedName("service_text_1")
    public String serviceText1;

    /**
     * Kept as raw text, with no check against any set of driver types here.
     */
    @SerializedName("service_driver_type")
    public String serviceDriverType;

    /**
     * 赠送的优惠券
     */
    @SerializedName("send_coupon_sn")
    public String sendCouponSn;

    /**
     * 赠送的优惠券限制
     */
    @SerializedName("send_coupon_limit")
    public String sendCouponLimit;

    /**
     * 权益服务的司机账户渠道
     */
    @SerializedName("driver_account_channel")
    public String driverAccountChannel;

    @SerializedName("activity_name")
    public String activityName;
    @SerializedName("activity_rule")
    public String activityRule;

    /**
     * Like activityPrice and price, activityValue is text rather than a number.
     */
    @SerializedName("activity_value")
    public String activityValue;
    /**
     * 是否可使用
     */
    @SerializedName("openUse")
    public boolean openUse;

    //是否支持首次下单
    @SerializedName("support_first_order")
    public boolean supportFirstOrder;
}
