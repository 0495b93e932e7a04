/*
 * Event carrying a String payload plus optional extras: an UpdateAction with its value and two
 * coupon identifiers are written through setters, while type, reason, extra and comment are read
 * through getters. The constructor sets only the payload, so every extra field starts as null
 * until assigned.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.constants.UpdateAction;

public class ProcessPaymentEvent extends BaseEvent<String> {
    public ProcessPaymentEvent(String data) {
        super(data);
    }

    private UpdateAction action;
    private String value;
    private String couponSn;
    private String couponId;
    private String type;
    private String reason;
    private String extra;
    private String comment;

    public void setAction(UpdateAction action) {
        this.action = action;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCouponSn(String couponSn) {
        this.couponSn = couponSn;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getType() {
        return type;
    }

    public String getReason() {
        return reason;
    }

    public String getExtra() {
        return extra;
    }

    public String getComment() {
        return comment;
    }
}
