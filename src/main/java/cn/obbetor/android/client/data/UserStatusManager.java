/*
 * Keeps the signed-in user's state in static fields, persists the profile to a private preferences
 * file and broadcasts changes to registered UserStatusListener objects. The static block loads the
 * stored profile when the class is first used. Every path assigns userInfo a fresh or given
 * non-null object, so getUserInfo never returns null. Setters store a value, persist it where
 * needed and then notify. Logout wipes everything and then fires all three callbacks, so listeners
 * read the emptied state. The token itself lives in UserSession, while login phone and invoice
 * data stay only in memory.
 */
package cn.obbetor.android.client.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.invoice.InvoiceInfo;
import cn.obbetor.android.client.beans.MessageListInfo;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.data.network.NetUser;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;
import java.util.List;

public class UserStatusManager {
    private static List<UserStatusListener> listeners = new ArrayList<UserStatusListener>();
    private static UserInfo                 userInfo;
    private static String                   loginPhone;
    private static MessageListInfo          lastUnReadMessageInfo = null;
    private static SharedPreferences        spf;
    private static SharedPreferences.Editor editor;
    private static InvoiceInfo              invoiceInfo;

    static {
        init();
    }

    /**
     * One editor is opened here and reused by saveUserInfo and clear, each of which commits it;
     * the lint suppression covers this deferred commit.
     */
    @SuppressLint("CommitPrefEdits")
    private static void init() {
        spf = EDJApp.getInstance().getSharedPreferences("obbetor",
                Context.MODE_PRIVATE);
        editor = spf.edit();
        initUserInfo();
    }

    /**
     * 添加用户状态改变监听器
     * 
     * @param listener
     */
    public synchronized static void addListener(UserStatusListener listener) {
        // Duplicate registrations are ignored, so each listener gets one callback per change. The
        // notify methods hold the same class lock.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除用户状态改变监听器
     * 
     * @param listener
     */
    public synchronized static void removeListener(UserStatusListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // 清空缓存
        try {
            // A failure clearing bookings is only logged, so logout still goes on to clear the
            // session.
            EDJApp.getInstance().getBookOrderManager().clearAllBookingItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing comes before the callbacks so listeners see an empty token, a null message and
        // the default profile.
        clear();
        // 逐个更新
        onLastUnReadMessageChanged();
        onTokenChanged();
        onUserInfoUpdated();
    }

    /**
     * 判断是否已经登录
     * 
     * @return 返回已经是否登录了
     */
    public static boolean isLogin() {
        // Both null and the empty string that clear writes count as logged out.
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * 设置登录token
     * 
     * @param token
     */
    public static void setToken(String token) {
        // Listeners receive the token read back from UserSession, not the argument itself.
        UserSession.saveToken(token);
        onTokenChanged();
    }

	/**
	 * 返回token
	 * 
	 * @return 返回client的token
	 */
    public static String getToken() {
        return UserSession.getToken();
    }

    public static String getLoginPhone() {
        return loginPhone;
    }

    public static void setLoginPhone(String phone) {
        UserStatusManager.loginPhone = phone;
    }

    /**
     * 获取用户信息
     */
    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static InvoiceInfo getInvoiceInfo() {
        return invoiceInfo;
    }

    public static void setInvoiceInfo(InvoiceInfo invoiceInfo) {
        UserStatusManager.invoiceInfo = invoiceInfo;
    }

    public static void setUserInfo(UserInfo user) {
        // A null user is ignored, keeping the previous profile and sending no callback.
        if(user != null)
        {
            userInfo = user;
            saveUserInfo(user);
            onUserInfoUpdated();
        }
    }
    
    public static void reloadUserInfo() {
        NetUser.getUserInfo(UserStatusManager.getToken(),
                new Action3<Integer, UserInfo, String>() {

                    @Override
                    public void run(Integer netState, UserInfo user,
                            String errorMsg) {
                        // Only a netState of 0 updates the profile; any other state is dropped
                        // along with the error message, leaving the cached profile as it was.
                        if (netState.intValue() == 0) {
                            setUserInfo(user);
                        }
                    }
                });
    }

    /**
     * 获取上次获取的最新可用消息
     */
    public static MessageListInfo getLastUnReadMessageInfo() {
        return lastUnReadMessageInfo;
    }

    /**
     * 设置上次获取的最新可用消息
     * 
     * @param messageInfo
     */
    public static void setLastUnReadMessageInfo(MessageListInfo messageInfo) {
        lastUnReadMessageInfo = messageInfo;
        onLastUnReadMessageChanged();
    }

    private synchronized static void onLastUnReadMessageChanged() {
        // Listeners are copied first, so a listener that adds or removes itself during the
        // callback does not change the list being iterated.
        ArrayList<UserStatusListener> allListeners = new ArrayList<UserStatusListener>();
        allListeners.addAll(listeners);
        for (UserStatusListener listener : allListeners) {
            listener.onLastUnReadMessageChanged(lastUnReadMessageInfo);
        }
    }

    private synchronized static void onTokenChanged() {
        ArrayList<UserStatusListener> allListeners = new ArrayList<UserStatusListener>();
        allListeners.addAll(listeners);
        for (UserStatusListener listener : allListeners) {
            listener.onTokenChanged(UserStatusManager.getToken());
        }
    }

    private synchronized static void onUserInfoUpdated() {
        ArrayList<UserStatusListener> allListeners = new ArrayList<UserStatusListener>();
        allListeners.addAll(listeners);
        for (UserStatusListener listener : allListeners) {
            listener.onUserInfoUpdated(userInfo);
        }
    }
    
    private static void initUserInfo() {
        // Missing keys fall back to defaults: empty strings, sex 1 and false flags. This is also
        // the profile left after clear.
        userInfo = new UserInfo();
        userInfo.setName(spf.getString("user_name", ""));
        userInfo.setPhone(spf.getString("user_phone", ""));
        userInfo.setSex(spf.getInt("user_sex", 1));
        userInfo.setBalance(spf.getString("user_balance", ""));
        userInfo.setEcoins(spf.getString("user_ecoins", ""));
        userInfo.setIsVip(spf.getBoolean("user_is_vip", false));
        userInfo.setIsMasterCard(spf.getBoolean("user_is_master_card", false));
        userInfo.setCommonAddress(spf.getString("user_commonAddress", ""));
        userInfo.setBackupPhone(spf.getString("user_backup_phone", ""));
        lastUnReadMessageInfo = null;
    }

    private static void saveUserInfo(UserInfo user) {
        editor.putString("user_name", user.getName());
        editor.putString("user_phone", user.getPhone());
        editor.putInt("user_sex", user.getSex());
        editor.putString("user_balance", user.getBalance());
        editor.putString("user_ecoins", user.getEcoins());
        editor.putBoolean("user_is_vip", user.getIsVip());
        editor.putBoolean("user_is_master_card", user.getIsMasterCard());
        editor.putString("user_commonAddress", user.getCommonAddress());
        editor.putString("user_backup_phone", user.getBackupPhone());
        // commit writes synchronously, so the profile is stored before listeners are told.
        editor.commit();
    }
    
    private static void clear() {
        // editor.clear removes every key in this preferences file, not only the profile keys,
        // before the token and in-memory fields are reset.
        editor.clear();
        editor.commit();
        UserSession.saveToken("");
        invoiceInfo = null;
        loginPhone = "";
        lastUnReadMessageInfo = null;
        // Rebuilds userInfo from the now empty file, which gives the default profile rather than
        // null.
        initUserInfo();
    }
}
