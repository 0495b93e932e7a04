/*
 * Holds one marketing activity decoded by Gson: its ids and texts, a trigger way, a
 * trigger-content block of push texts and links, and an award block that can hold coupons and a
 * black-gold discount. Callers use the getter methods instead of the nested objects. Most getters
 * check the nested object for null and return "" or an empty list when it is missing. They still
 * pass through whatever value the nested object holds, which can be null.
 */
package cn.obbetor.android.client.ad.model;

import android.text.TextUtils;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ActivityInfo2 extends BaseActivityInfo {

    /**
     * Fixed string codes. Several of them match the trigger-content field names below: insidePush,
     * popupManual and popupDirect.
     */
    public static final String OPEN_INDEX = "openIndex";
    public static final String PREDICT = "predict";
    public static final String EVALUATE_SUCCESS = "evaluateSuccess";
    public static final String ONLINE_PAY_SUCCESS = "onlinePaySuccess";
    public static final String INSIDE_PUSH = "insidePush";
    public static final String LANDING_AWARD = "landingAward";
    public static final String POPUP_MANUAL = "popupManual";
    public static final String POPUP_DIRECT = "popupDirect";


    /**
     * 活动id
     */
    @SerializedName("activityId")
    public String activityId;


    /**
     * 活动名称
     */
    @SerializedName("activityName")
    public String activityName;


    /**
     * 活动描述
     */
    @SerializedName("activityDesc")
    public String activityDesc;

    @SerializedName("triggerWay")
    public String triggerWay;

    @SerializedName("triggerContent")
    public TriggerContent triggerContent;

    @SerializedName("awardInfo")
    public AwardInfo awardInfo;

    /**
     * 是否显示在活动页，值为1时显示
     */
    @SerializedName("isShow")
    public int showFlag;

    @SerializedName("receiptType")
    public String receiptType;




    /**
     * These are inner classes, not static ones, so each instance is tied to an ActivityInfo2
     * instance. Every field here may be missing from the JSON and so stay null.
     */
    public class TriggerContent {
        @SerializedName("insidePushContent")
        public String insidePushContent;

        @SerializedName("insidePushUrl")
        public String insidePushUrl;

        @SerializedName("insidePushTitle")
        public String insidePushTitle;

        /**
         * 点击领取处跳转的链接
         */
        @SerializedName("popupManualUrl")
        public String popupManualUrl;

        /**
         * 立即领取处跳转的链接
         */
        @SerializedName("drawAwardUrl")
        public String drawAwardUrl;

        /**
         * 弹窗直接领取时，跳转的链接
         */
        @SerializedName("popupDirectUrl")
        public String popupDirectUrl;

        /**
         * 活动背景色
         */
        @SerializedName("backgroundColor")
        public String backgroundColor;
    }


    /**
     * The award block. couponList and blackGold are optional, and the helper methods of the outer
     * class check both for null.
     */
    public class AwardInfo {
        @SerializedName("awardId")
        public String awardId;


        @SerializedName("awardName")
        public String awardName;


        @SerializedName("awardDesc")
        public String awardDesc;


        @SerializedName("awardType")
        public String awardType;


        @SerializedName("deliverAwardNum")
        public String deliverAwardNum;


        @SerializedName("couponList")
        public List<CouponInfo> couponList;


        @SerializedName("blackGold")
        public BlackGoldInfo blackGold;
    }


    public class CouponInfo implements Serializable {
        @SerializedName("bonusSn")
        public String bonusSn;


        @SerializedName("name")
        public String name;


        @SerializedName("maxAmount")
        public String maxAmount;


        @SerializedName("numberForShow")
        public String numberForShow;


        @SerializedName("unitForShow")
        public String unitForShow;


        @SerializedName("endDate")
        public String endDate;


        @SerializedName("money")
        public String money;
    }


    /**
     * The discount is package-private and has no getter in this class. Only hasBlackGold looks at
     * whether this block exists.
     */
    public class BlackGoldInfo {
        @SerializedName("discount")
        double discount;
    }


    /**
     * True only when both the award block and its black-gold entry were present in the decoded
     * data.
     */
    public boolean hasBlackGold() {
        return awardInfo != null && awardInfo.blackGold != null;
    }


    public boolean hasReceiptType() {
        // TextUtils.isEmpty treats null and "" the same, so a missing receiptType and an empty one
        // both give false.
        return !TextUtils.isEmpty(receiptType);
    }


    public String getAwardId() {
        // Returns "" only when the award block is missing. If the block exists but has no awardId,
        // the result is null.
        return this.awardInfo != null ? this.awardInfo.awardId : "";
    }


    public String getBackgroundColor() {
        // Null, missing or empty colours all fall back to the fixed string below. A colour made
        // only of spaces passes this check, and trim then turns it into "".
        if (this.triggerContent == null || this.triggerContent.backgroundColor == null || this.triggerContent.backgroundColor.isEmpty()) {
            return "123123";
        }
        return this.triggerContent.backgroundColor.trim();
    }


    public List<CouponInfo> getCouponList() {
        if (this.awardInfo != null && this.awardInfo.couponList != null) {
            // Returns the live decoded list, so changes made by a caller show up in this object.
            return this.awardInfo.couponList;
        }
        // The fallback list cannot be changed, so a caller that adds to it gets
        // UnsupportedOperationException.
        return Collections.emptyList();
    }


    public String getDrawAwardUrl() {
        // Like the other trigger-content getters: "" when the block is missing, and null when the
        // block exists without this field.
        return this.triggerContent != null ? this.triggerContent.drawAwardUrl : "";
    }


    public String getPopupManualUrl() {
        return this.triggerContent != null ? this.triggerContent.popupManualUrl : "";
    }


    public String getPopupDirectUrl() {
        return this.triggerContent != null ? this.triggerContent.popupDirectUrl : "";
    }


    public String getInsidePushContent() {
        return this.triggerContent != null ? this.triggerContent.insidePushContent : "";
    }


    public String getInsidePushTitle() {
        return this.triggerContent != null ? this.triggerContent.insidePushTitle : "";
    }


    public String getInsidePushUrl() {
        return this.triggerContent != null ? this.triggerContent.insidePushUrl : "";
    }


    public boolean isShown() {
        // Only the exact value 1 counts as shown. A missing "isShow" leaves the int at 0, so the
        // result is false.
        return this.showFlag == 1;
    }
}
