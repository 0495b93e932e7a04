package cn.obbetor.android.client.module.park.data.response;

import java.util.HashMap;
import java.util.List;

/**
 * 渠道配置：
 * <p/>
 * 1：银联
 * <p/>
 * 27：支付宝
 * <p/>
 * 44：京东支付
 * <p/>
 * 66:微信
 */
public class ParkConfig extends MsgResponse {

    /** 渠道id **/
    public List<ParkPayChannel> supportPayChannel;

    /** 分享 title **/
    public String shareTitle;

    /** 分享 desc **/
    public String shareDesc;

    /** 分享 图 **/
    public String shareImg;

    /** 分享 内容 **/
    public String shareContent;

    /** 分享 地址 **/
    public String shareAddress;

    /** 得到给定时长内下一键泊车订单在寻找司机后是否起作用 **/
    public int    onekeyDriverLockTime;

    /** 得到下一键下单到派单的有效时间间隔 **/
    public int    onekeyOrderDispatchTime;

    /**取消原因**/
    public HashMap<String,String> cancelReason;

    /** 停车场送车验车图片类型 **/
    public List<String> serverPointTypes;

    /**
     * channel holds one of the CHANNEL_ constants below, such as 27 or 66.
     */
    public static class ParkPayChannel {

        public int  id;

        public int channel;

        public String name;

        public int type;
    }

    /**取消订单原因*/
    public static class ParkCancelReason {

        public HashMap<String,String> cancelReasonMap;

    }

    /**
     * These values match the channel ids listed in the class comment. Keep the two in step.
     */
    public static final int CHANNEL_UNION     = 1;

    public static final int CHANNEL_ZHIFUBAO  = 27;

    public static final int CHANNEL_JD        = 44;

    public static final int CHANNEL_WX        = 66;
}
