/*
 * Holds the vendor push token in memory and registers it with the Tencent IM offline push service.
 * setToken stores the token, and uploadOfflinePushToken picks a channel ID from PushConfig by the
 * device's push type and hands both to V2TIMManager.
 */
package cn.obbetor.android.client.tim;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;

public class OfflinePushTokenManager {
  public final static boolean DEBUG = false;
  private String token;
  private static final String TAG = "r";

  /**
   * The holder class defers creating the singleton until getInstance first touches it, and class
   * initialization makes that creation happen once.
   */
  protected static class InstanceHolder {
    private final static OfflinePushTokenManager INSTANCE
        = new OfflinePushTokenManager();
  }

  public static OfflinePushTokenManager getInstance() {
    return OfflinePushTokenManager.InstanceHolder.INSTANCE;
  }

  public String getToken() {
    return token;
  }

  public void uploadOfflinePushToken() {
    // Read from the singleton; a null or empty token means there is nothing to upload yet.
    String token = getInstance().getToken();
    if (TextUtils.isEmpty(token)){
      return;
    }
    V2TIMOfflinePushConfig config;
    // The checks run in this order and the first match wins; a device matching none returns
    // without uploading.
    if(cn.obbetor.android.client.util.PushUtil.isHuaweiPush()) {
      config = new V2TIMOfflinePushConfig(PushConfig.pushChannelIdOne, token);
    } else if(cn.obbetor.android.client.util.PushUtil.isXiaomiPush()) {
      config = new V2TIMOfflinePushConfig(PushConfig.pushChannelIdTwo, token);
    } else if(cn.obbetor.android.client.util.PushUtil.isGenericPush()) {
      config = new V2TIMOfflinePushConfig(PushConfig.pushChannelIdZero, token);
    } else if(cn.obbetor.android.client.util.PushUtil.isOppoPush()) {
      config = new V2TIMOfflinePushConfig(PushConfig.pushChannelIdSix, token);
    } else if(cn.obbetor.android.client.util.PushUtil.isVivoPush()) {
      config = new V2TIMOfflinePushConfig(PushConfig.pushChannelIdFive, token);
    } else {
      return;
    }

    // The result arrives asynchronously and is only logged; nothing retries on error.
    V2TIMManager.getOfflinePushManager().setOfflinePushConfig(config, new V2TIMCallback() {
      @Override
      public void onError(int code, String desc) {
        // 失败
        Log.e("TUIKit", " >>> 三方token上报失败 <<<:" + desc);
      }

      @Override
      public void onSuccess() {
        Log.e("TUIKit", " >>> 三方token上报成功 <<<");
      }
    });
  }


  public void setToken(String token) {
    this.token = token;
  }
}
