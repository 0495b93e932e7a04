package cn.obbetor.android.client.data;

import cn.obbetor.android.client.beans.MessageListInfo;
import cn.obbetor.android.client.module.account.model.UserInfo;

/**
 * 用户状态消息监听器, 如果需要监听用户状态的变化请实现这个接口
 */
public interface UserStatusListener {

    /**
     * 最新可用消息更新
     */
    public void onLastUnReadMessageChanged(MessageListInfo messageInfo);

    /**
     * 登录Token更新的时候会有回调
     */
    public void onTokenChanged(String token);
    
    /**
     * 用户信息发生改变时，会有回调
     */
    public void onUserInfoUpdated(UserInfo user);
}
