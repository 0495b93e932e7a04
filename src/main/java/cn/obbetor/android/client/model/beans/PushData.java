/*
 * Serializable holder for the fields of a push message: order and driver details, activity and web
 * links, share text, bonus info and a pop-up ad link. Besides the fields, it has only toString,
 * which prints every field on one line for logging. Its nested classes hold the string codes that
 * activityType and showType are compared against.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.ad.model.AdLink;
import cn.obbetor.android.client.ad.model.PromoTextInfo;
import cn.obbetor.android.client.ad.model.ShareInfo;

import java.io.Serializable;

public class PushData implements Serializable {
    public String bookingId;

    public String feedbackId;
    public String title;
    public int showPage;
    public String btnName;
    public String wxTitle;
    public String wxSummary;
    public String wxThumbUrl;
    public String level;


    public String driveOrderId;
    public String driverId;
    public String content;
    public String driverName;
    public String imgUrl;
    public String driverAvatarSmallUrl;
    public String cancelType;
    public String orderNum;

    public String messageId;
    /**
     * Holds one of the ActivityType string codes, so compare it with equals against those
     * constants rather than as a number.
     */
    public String activityType;  // 1-与订单相关   2-与订单无关

    public String actId;
    public String url;      // showType=2  跳转H5界面的url
    /**
     * Holds one of the ShowType string codes; the value 2 goes with the url field above.
     */
    public String showType; // showType=1  分享功能  showType=2  开H5界面
    public String seedId;
    public String activityChannel;
    /**
     * Share payload carried by the message; toString prints it through its own toString.
     */
    public ShareInfo mShareInfo;//消息中带过来的分享信息
    public PromoTextInfo mBonusInfo; //消息中带过来的红包信息
    public AdLink mPopWindow;


    public String shareOrderId;
    public int status;
    public String pushTitle;

    public long timestamp; // 发送时间

    public long serviceStartTimestamp;

    public String orderNumber;


    /*渠道信息*/
    public String channel;

    /**
     * Kept as strings because activityType is a String field.
     */
    public static class ActivityType {
        public final static String WITH_ORDER_ID = "1";
        public final static String WITHOUT_ORDER_ID = "2";
    }

    /**
     * Kept as strings because showType is a String field.
     */
    public static class ShowType {
        public final static String SHARE = "1";  // 分享功能
        public final static String OPEN_URL = "2"; // 开H5界面
    }

    /**
     * String fields are wrapped in single quotes, so a null value prints as 'null'; object fields
     * print through their own toString.
     */
    @Override
    public String toString() {
        return "PushData{" +
               "timestamp=" + timestamp +
               ", bookingId='" + bookingId + '\'' +
               ", driveOrderId='" + driveOrderId + '\'' +
               ", shareOrderId='" + shareOrderId + '\'' +
               ", driverId='" + driverId + '\'' +
               ", status=" + status +
               ", content='" + content + '\'' +
               ", driverName='" + driverName + '\'' +
               ", imgUrl='" + imgUrl + '\'' +
               ", driverAvatarSmallUrl='" + driverAvatarSmallUrl + '\'' +
               ", serviceStartTimestamp=" + serviceStartTimestamp +
               ", cancelType='" + cancelType + '\'' +
               ", orderNum='" + orderNum + '\'' +
               ", messageId='" + messageId + '\'' +
               ", actId='" + actId + '\'' +
               ", url='" + url + '\'' +
               ", showType='" + showType + '\'' +
               ", activityType='" + activityType + '\'' +
               ", feedbackId='" + feedbackId + '\'' +
               ", title='" + title + '\'' +
               ", showPage=" + showPage +
               ", btnName='" + btnName + '\'' +
               ", wxTitle='" + wxTitle + '\'' +
               ", wxSummary='" + wxSummary + '\'' +
               ", wxThumbUrl='" + wxThumbUrl + '\'' +
               ", seedId='" + seedId + '\'' +
               ", activityChannel='" + activityChannel + '\'' +
               ", pushTitle='" + pushTitle + '\'' +
               ", level='" + level + '\'' +
               ", mShareInfo=" + mShareInfo +
               ", mBonusInfo=" + mBonusInfo +
               ", mPopWindow=" + mPopWindow +
               ", orderNumber='" + orderNumber + '\'' +
               ", channel='" + channel + '\'' +
               '}';
    }
}
