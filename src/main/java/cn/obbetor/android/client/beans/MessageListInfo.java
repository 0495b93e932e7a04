/*
 * Describes one row in the message list. The constants give the meaning of the int state and type
 * fields, and is_select_delete tracks the row's checkbox in delete mode, starting false in both
 * constructors.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;

/**
 * 消息列表的实体类
 */
public class MessageListInfo implements Serializable {

    /**
     * Values for messgae_state; the constructor stores any int it is given without checking it
     * against these.
     */
    public static final int MESSAGESTATUS_UNREAD = 0;
    public static final int MESSAGESTATUS_READ = 1;
    
    /**
     * Values for message_type, 1 to 5, matching the type list in the field comment below.
     */
    public static final int MESSAGETYPE_ORDERCOMMENT = 1;
    public static final int MESSAGETYPE_COUPON = 2;
    public static final int MESSAGETYPE_ACTIVITY = 3;
    public static final int MESSAGETYPE_INVOICE = 4;
    public static final int MESSAGETYPE_FEEDBACK = 5;
    
    // 消息id
    public String message_id;
    // 消息状态 0:未读，1:已读
    public int messgae_state;
    // 消息类型 1:订单点评，2:优惠券，3:活动，4:开发票，5:反馈
    public int message_type;
    // 消息标题
    public String message_title;
    // 消息内容
    public String message_content;
    // 消息时间
    public String message_time;
    // 点击按钮 相对应的action
    public String message_action_url;
    // 点击按钮 相对应的内容id
    public String message_content_id;

    // 此字段用来判断用户在删除模式下是否点击了复选框
    public boolean is_select_delete = false;

    /**
     * The parameter message_state is stored in the field spelled messgae_state; all other
     * arguments go to fields with the same names.
     */
    public MessageListInfo(String message_id, int message_state,
            int message_type, String message_title, String message_content,
            String message_time, String message_action_url,
            String message_content_id) {
        this.message_id = message_id;
        this.messgae_state = message_state;
        this.message_type = message_type;
        this.message_title = message_title;
        this.message_content = message_content;
        this.message_time = message_time;
        this.message_action_url = message_action_url;
        this.message_content_id = message_content_id;
        this.is_select_delete = false;
    }

    public MessageListInfo() {
        is_select_delete = false;
    }
}
