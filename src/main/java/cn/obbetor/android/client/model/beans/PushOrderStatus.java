/*
 * Plain serializable holder for an order-status push message: order and driver identifiers, an
 * integer status, push text and link, bonus and share details, and share-card texts. Nothing here
 * parses or validates; callers fill the public fields and compare showType and activityType
 * against the string constants in the nested ShowType and ActivityType classes.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.beans.BonusInfo;
import cn.obbetor.android.client.ad.model.ShareInfo;

import java.io.Serializable;

/**
 * 推送的订单状态
 */

public class PushOrderStatus implements Serializable {
    public long timestamp;
    public String bookingId;
    public String driveOrderId;
    public String shareOrderId;
    public String driverId;
    public int status; //订单状态
    public String driverName;
    public String cancelType; // 取消订单原因
    public String orderNum; //订单编号
    public String driverAvatarSmallUrl; //驾司头像地址
    public String messageId;
    public String url; // 推送中的链接

    /**
     *   ShowType.SHARE #分享
     *   ShowType.OPEN_URL #直接打开URL
     */
    public String showType;
    /**
     * Compared against ActivityType.WITH_ORDER_ID "1" or WITHOUT_ORDER_ID "2"; any other value,
     * including null, matches neither.
     */
    public String activityType; //是否带订单id
    public String feedbackId; // 需求id
    public String title; // 推送标题
    public int show_page; //  页面类型

    /**
     * Stays null unless the code building this message sets it; toString leaves it out.
     */
    public BonusInfo mBonusInfo; //  红包信息

    public ShareInfo mShareInfo; // 分享信息

    public long serviceStartTimestamp; // 服务开始时间
    public String content;
    public String push_title;  //推送消息标题
    public String level;

    public String wx_title;//分享的标题
    public String wx_summary;//分享的内容描述
    public String wx_thumb_url;//分享的内容缩略图
    public String seed_id;
    public String activity_channel; //活动渠道
    public String btn_name;//按钮名称

    /**
     * The values are strings, not ints, so checks must use equals on activityType rather than
     * numeric comparison.
     */
    public static class ActivityType{
        /**
         *   ActivityType.WITH_ORDER_ID 有订单号
         */
        public static final String WITH_ORDER_ID = "1";
        /**
         *   ActivityType.WITHOUT_ORDER_ID 无订单号
         */
        public static final String WITHOUT_ORDER_ID = "2";
    }

    /**
     * SHARE and OPEN_URL are the two values defined for showType, again strings to compare with
     * equals.
     */
    public static class ShowType{
        /**
         *   ShowType.SHARE #分享
         */
        public static final String SHARE = "1";
        /**
         *   ShowType.OPEN_URL 直接打开URL
         */
        public static final String OPEN_URL = "2";

    }

    /**
     * Omits driverAvatarSmallUrl, mBonusInfo, mShareInfo, serviceStartTimestamp and level, so
     * logged output will not show them.
     */
    @Override
    public String toString() {
        return "PushOrderStatus{" +
                "timestamp=" + timestamp +
                ", bookingId='" + bookingId + '\'' +
                ", driveOrderId='" + driveOrderId + '\'' +
                ", shareOrderId='" + shareOrderId + '\'' +
                ", driverId='" + driverId + '\'' +
                ", status=" + status +
                ", content='" + content + '\'' +
                ", driverName='" + driverName + '\'' +
                ", cancelType='" + cancelType + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", messageId='" + messageId + '\'' +
                ", url='" + url + '\'' +
                ", showType='" + showType + '\'' +
                ", activityType='" + activityType + '\'' +
                ", feedbackId='" + feedbackId + '\'' +
                ", title='" + title + '\'' +
                ", show_page=" + show_page +
                ", btn_name='" + btn_name + '\'' +
                ", wx_title='" + wx_title + '\'' +
                ", wx_summary='" + wx_summary + '\'' +
                ", wx_thumb_url='" + wx_thumb_url + '\'' +
                ", seed_id='" + seed_id + '\'' +
                ", activity_channel='" + activity_channel + '\'' +
                ", push_title='" + push_title + '\'' +
                '}';
    }
}
