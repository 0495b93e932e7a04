/*
 * A set of optional event fields that serializes to JSON under short keys through the shared Gson
 * instance. For example, eventId becomes "id" and selectValue becomes "select". Instances come
 * from the Builder, whose setters ignore null or empty strings, so unset fields stay null. A
 * public no-argument constructor gives an instance with every field null. EventReporter rebuilds
 * each instance through the Builder and uses its JSON text as the record's detail.
 */
package cn.obbetor.android.client.tracking;

import android.text.TextUtils;

import cn.obbetor.android.client.config.AppGlobals;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable; its fields are plain public strings, so callers may also set them directly.
 */
public class ReportParams implements Serializable {
    @Override
    public String toString() {
        // Uses the Gson instance from AppGlobals, so which fields appear, such as whether null
        // fields are written, follows that instance's setup.
        return AppGlobals.gson.toJson(this);
    }

    @SerializedName("name")
    public String name;

    @SerializedName("count")
    public String count;

    @SerializedName("msgid")
    public String msgId;

    /**
     * Serialized as "id", not "eventId".
     */
    @SerializedName("id")
    public String eventId;

    @SerializedName("confirm")
    public String confirm;

    @SerializedName("bookingid")
    public String bookingId;

    @SerializedName("ordertime")
    public String orderTime;

    @SerializedName("content")
    public String content;

    @SerializedName("verify")
    public String verify;

    @SerializedName("code")
    public String code;

    @SerializedName("sec")
    public String sec;

    @SerializedName("type")
    public String type;

    @SerializedName("state")
    public String state;

    @SerializedName("index")
    public String index;

    /**
     * Serialized as "select"; selected, below, uses "sel".
     */
    @SerializedName("select")
    public String selectValue;

    @SerializedName("fee")
    public String fee;

    @SerializedName("def")
    public String defaultValue;

    @SerializedName("cfee")
    public String customFee;

    @SerializedName("sel")
    public String selected;

    @SerializedName("cur")
    public String currentValue;

    /**
     * Nothing in EventReporter copies this or the five fields after it, so they never reach its
     * records.
     */
    @SerializedName("actId")
    public String actId;

    @SerializedName("deviceToken")
    public String deviceToken;

    @SerializedName("action")
    public String action;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("appkey")
    public String appKey;

    @SerializedName("appVer")
    public String appVersion;



    public ReportParams() {

    }

    /**
     * Copies every Builder field, so a field the Builder never set stays null.
     */
    private ReportParams(Builder builder) {
        name = builder.name;
        count = builder.count;
        msgId = builder.msgId;
        eventId = builder.eventId;
        confirm = builder.confirm;
        bookingId = builder.bookingId;
        orderTime = builder.orderTime;
        content = builder.content;
        verify = builder.verify;
        code = builder.code;
        sec = builder.sec;
        type = builder.type;
        state = builder.state;
        index = builder.index;
        selectValue = builder.selectValue;
        fee = builder.fee;
        defaultValue = builder.defaultValue;
        customFee = builder.customFee;
        selected = builder.selected;
        currentValue = builder.currentValue;
        actId = builder.actId;
        deviceToken = builder.deviceToken;
        action = builder.action;
        timestamp = builder.timestamp;
        appKey = builder.appKey;
        appVersion = builder.appVersion;
    }

    /**
     * Mirrors the outer class field for field. The setters return this so calls can be chained,
     * and each one writes only a non-empty value.
     */
    public static class Builder implements Serializable {
        private String name;

        private String count;

        private String msgId;

        private String eventId;

        private String confirm;

        private String bookingId;

        private String orderTime;

        private String content;

        private String verify;

        private String code;

        private String sec;

        private String type;

        private String state;

        private String index;

        private String selectValue;

        private String fee;

        private String defaultValue;
        private String customFee;

        private String selected;

        private String currentValue;

        private String actId;

        private String deviceToken;

        private String action;

        private String timestamp;

        private String appKey;

        private String appVersion;

        /**
         * Each call returns a fresh builder with every field null.
         */
        public static Builder create() {
            return new Builder();
        }

        public Builder setActId(String actId) {

            // TextUtils.isEmpty is true for both null and "", so neither can clear a value set
            // earlier.
            if (!TextUtils.isEmpty(actId)) {
                this.actId = actId;
            }
            return this;
        }

        public Builder setAppVersion(String appVersion) {

            if (!TextUtils.isEmpty(appVersion)) {
                this.appVersion = appVersion;
            }
            return this;
        }

        public Builder setAppKey(String appKey) {

            if (!TextUtils.isEmpty(appKey)) {
                this.appKey = appKey;
            }
            return this;
        }

        public Builder setBookingId(String bookingId) {

            if (!TextUtils.isEmpty(bookingId)) {
                this.bookingId = bookingId;
            }
            return this;
        }

        /**
         * Package-private like several setters here, so only code in this package can set this
         * field.
         */
        Builder setCustomFee(String customFee) {

            if (!TextUtils.isEmpty(customFee)) {
                this.customFee = customFee;
            }
            return this;
        }

        Builder setCode(String code) {

            if (!TextUtils.isEmpty(code)) {
                this.code = code;
            }
            return this;
        }

        public Builder setConfirm(String confirm) {
            if (!TextUtils.isEmpty(confirm)) {
                this.confirm = confirm;
            }
            return this;
        }

        Builder setContent(String content) {

            if (!TextUtils.isEmpty(content)) {
                this.content = content;
            }
            return this;
        }

        /**
         * Calling it again with a non-empty value replaces the earlier one, so the last non-empty
         * call wins.
         */
        public Builder setCount(String count1) {
            if (!TextUtils.isEmpty(count1)) {
                this.count = count1;
            }
            return this;
        }

        Builder setCurrentValue(String currentValue) {
            if (!TextUtils.isEmpty(currentValue)) {
                this.currentValue = currentValue;
            }
            return this;
        }

        Builder setDefaultValue(String defaultValue) {
            if (!TextUtils.isEmpty(defaultValue)) {
                this.defaultValue = defaultValue;
            }
            return this;
        }

        public Builder setDeviceToken(String deviceToken) {
            if (!TextUtils.isEmpty(deviceToken)) {
                this.deviceToken = deviceToken;
            }
            return this;
        }

        Builder setFee(String fee) {
            if (!TextUtils.isEmpty(fee)) {
                this.fee = fee;
            }
            return this;
        }

        public Builder setEventId(String eventId) {
            if (!TextUtils.isEmpty(eventId)) {
                this.eventId = eventId;
            }
            return this;
        }


        Builder setIndex(String index) {
            if (!TextUtils.isEmpty(index)) {
                this.index = index;
            }
            return this;
        }

        Builder setMsgId(String msgId) {
            if (!TextUtils.isEmpty(msgId)) {
                this.msgId = msgId;
            }
            return this;
        }

        public Builder setName(String name) {
            if (!TextUtils.isEmpty(name)) {
                this.name = name;
            }
            return this;
        }

        /**
         * Callers pass numbers as text, so an order time of 0 arrives as "0" and is stored.
         */
        Builder setOrderTime(String orderTime) {
            if (!TextUtils.isEmpty(orderTime)) {
                this.orderTime = orderTime;
            }
            return this;
        }

        Builder setSec(String sec) {
            if (!TextUtils.isEmpty(sec)) {
                this.sec = sec;
            }
            return this;
        }

        Builder setSelected(String selected) {
            if (!TextUtils.isEmpty(selected)) {
                this.selected = selected;
            }
            return this;
        }

        Builder setSelectValue(String selectValue) {
            if (!TextUtils.isEmpty(selectValue)) {
                this.selectValue = selectValue;
            }
            return this;
        }

        Builder setState(String state) {
            if (!TextUtils.isEmpty(state)) {
                this.state = state;
            }
            return this;
        }

        /**
         * Public, yet EventReporter never calls it, so records built there carry no timestamp.
         */
        public Builder setTimestamp(String timestamp) {
            if (!TextUtils.isEmpty(timestamp)) {
                this.timestamp = timestamp;
            }
            return this;
        }

        Builder setType(String type) {
            if (!TextUtils.isEmpty(type)) {
                this.type = type;
            }
            return this;
        }

        Builder setVerify(String verify) {

            if (!TextUtils.isEmpty(verify)) {
                this.verify = verify;
            }
            return this;
        }

        /**
         * An empty action leaves any value set earlier in place.
         */
        public Builder setAction(String action) {

            if (!TextUtils.isEmpty(action)) {
                this.action = action;
            }
            return this;
        }

        /**
         * Each call makes a new instance from the current fields, so one builder can produce
         * several instances, and later setter calls carry into the next build.
         */
        public ReportParams build() {
            return new ReportParams(this);
        }

    }
}
