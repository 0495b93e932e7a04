/*
 * Holds the user, device and app fields sent with each event upload. populate fills them when the
 * object is constructed, and toString serializes them to JSON under the short keys from the
 * annotations, such as "uid" and "appVer".
 */
package cn.obbetor.android.client.tracking;

import android.text.TextUtils;

import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.util.UdidManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public DeviceInfo() {
        populate();
    }

    @SerializedName("uid")
    public String userId;
    @SerializedName("deviceId")
    public String deviceId;
    @SerializedName("appVer")
    public String appVersion;
    @SerializedName("os")
    public String osVersion;
    @SerializedName("model")
    public String deviceModel;
    @SerializedName("appkey")
    public String appKey;
    @SerializedName("debug")
    public int debugMode;

    public void populate() {
        UserInfo info = UserSession.getUserInfo();
        // Empty string rather than null when nobody is signed in or the stored id is empty.
        userId = (info != null && !TextUtils.isEmpty(info.userId)) ? info.userId : "";
        deviceId = UdidManager.getInstance().getUdid();
        appVersion = UpgradeManager.getVersionName();
        // For example, a release string of "10" gives "android 10".
        osVersion = "android" + " " + android.os.Build.VERSION.RELEASE;
        deviceModel = android.os.Build.MODEL;
        appKey = String.valueOf(10000002);
        // Every call to populate resets this to 0.
        debugMode = 0;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
