package cn.obbetor.android.client.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import cn.obbetor.android.client.AppInfo;

/**
 * 应用简单数据存储
 * 
 * 
 */
public class Preferences {

    /**
     * Every value lives in the private "obbetor" file, and the single editor created in the
     * constructor is reused for all writes.
     */
    private SharedPreferences spf;
    private Editor editor;

    /**
     * SharedPreferences keeps listeners only weakly, so the caller must hold its own reference or
     * callbacks may stop.
     */
    public void registerChangeListener(OnSharedPreferenceChangeListener listen) {
        if (spf != null) {
            spf.registerOnSharedPreferenceChangeListener(listen);
        }
    }

    public void unRegisterChangeListener(OnSharedPreferenceChangeListener listen) {
        if (spf != null) {
            spf.unregisterOnSharedPreferenceChangeListener(listen);
        }
    }

    public Preferences(Context context) {
        spf = context.getSharedPreferences("obbetor", Context.MODE_PRIVATE);
        editor = spf.edit();
    }

    /**
     * 存储用户电话号码
     * 
     * @param phone
     */
    public void setPhone(String phone) {
        editor.putString("phone", phone);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }

    /**
     * 获取保存在SharedPreferences的用户电话号码
     * 
     * @return 用户电话号码
     */
    public String getPhone() {
        // A missing phone reads as an empty string, not null.
        return spf.getString("phone", "");
    }

    /**
     * 存储用户验证码
     * 
     * @param verifyCode
     */
    public void setVerifyCode(String verifyCode) {
        editor.putString("verifyCode", verifyCode);
        editor.commit();
    }

    /**
     * 获取保存在SharedPreferences的用户验证码
     * 
     * @return 用户验证码
     */
    public String getVerifyCode() {
        return spf.getString("verifyCode", "");
    }

    /**
     * 清除所有存储的数据
     */
    public void clearPreferencs() {
        // Removes every key in the file, including the EULA flag, phone, verify code and last
        // city.
        editor.clear();
        editor.commit();
    }


    /**
     * 检查是否已同意做了EULA声明
     * 
     * @return false :还未同意EULA声明
     */
    public boolean isAgreeEula() {
        // An unset flag counts as not agreed.
        return spf.getBoolean(AppInfo.PRF_KEY_FIRST, false);
    }

    /**
     * 保存EULA同意声明
     * 
     * @param isAgree
     */
    public void setAgreeEula(boolean isAgree) {
        editor.putBoolean(AppInfo.PRF_KEY_FIRST, isAgree).commit();
    }

    /**
     * 设置上次使用的城市
     * 
     * @param city
     */
    public void setLastCity(String city) {
        editor.putString("城市", city).commit();
    }

    /**
     * 获取上次使用的城市
     * 
     * @return
     */
    public String getLastCity() {
        return spf.getString("城市", "");
    }

    /**
     * 存储
     * 
     * @param key
     * @param value
     */
    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as an empty string.
     */
    public String getString(String key) {
        return spf.getString(key, "");
    }

    /**
     * 存储Boolean
     * 
     * @param key
     * @param value
     */
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 获取Boolean
     * 
     * @param key
     * @param defaultBoolean
     */
    public Boolean getBoolean(String key,boolean defaultBoolean) {
        return spf.getBoolean(key, defaultBoolean);
    }

}
