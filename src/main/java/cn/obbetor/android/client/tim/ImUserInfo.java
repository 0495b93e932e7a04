/*
 * Process-wide IM user profile, kept in memory as a lazily loaded singleton and mirrored as one
 * JSON string in a private SharedPreferences file. getInstance loads it once from that string.
 * Every setter changes one field and then rewrites the whole object through save, so the stored
 * copy follows each change.
 */
package cn.obbetor.android.client.tim;

import android.app.Activity;
import android.content.SharedPreferences;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.ParamKeys;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Im用户信息
 */
public class ImUserInfo implements Serializable, ParamKeys {

    /**
     * Single preferences key under which the whole profile is stored as Gson JSON.
     */
    private static final String PER_USER_MODEL_KEY = "per_user_model";

    private static ImUserInfo instance;
    private String imUserId, name, nickname, avatarUrl, imSign, token, phone;

    private ImUserInfo() {
    }

    /**
     * Synchronized so that concurrent first calls create just one instance. After the first call
     * the cached object is returned and the preferences are not read again.
     */
    public synchronized static ImUserInfo getInstance() {
        if (instance == null) {
            SharedPreferences sharedPreferences =
                    EDJApp.getInstance().getSharedPreferences("tim_userInfo", Activity.MODE_PRIVATE);
            String userString = sharedPreferences.getString(PER_USER_MODEL_KEY, "");
            // Gson fills the private fields by name from the stored JSON; if the result is null, a
            // blank profile with every field null is used instead.
            instance = new Gson().fromJson(userString, ImUserInfo.class);
            if (instance == null) {
                instance = new ImUserInfo();
            }
        }
        return instance;
    }

    /**
     * Serializes the given object, which need not be this one, and writes it with commit, which
     * blocks until the write is done; each setter passes this.
     */
    public void save(ImUserInfo imUserInfo) {
        SharedPreferences sharedPreferences =
                EDJApp.getInstance().getSharedPreferences("tim_userInfo", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PER_USER_MODEL_KEY, new Gson().toJson(imUserInfo));
        editor.commit();
    }

    public String getImUserId() {
        return imUserId;
    }

    public String getToken() {
        return token;
    }

    public String getImSign() {
        return imSign;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Each setter call costs one synchronous write of the full profile.
     */
    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
        save(this);
    }

    public void setImSign(String imSign) {
        this.imSign = imSign;
        save(this);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        save(this);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        save(this);
    }

    public void setToken(String token) {
        this.token = token;
        save(this);
    }

    public void setName(String name) {
        this.name = name;
        save(this);
    }

    public void setPhone(String phone) {
        this.phone = phone;
        save(this);
    }
}
