/*
 * Receives broadcasts whose action starts with the push SDK prefix and dispatches on the integer
 * "action" extra. Code 10001 carries a payload: it is decoded to a string, parsed as JSON into a
 * PushData, and passed with the stored context to PushDataHandler. Code 10002 carries the client
 * id, which the push manager stores as the device token. Other broadcasts and codes are ignored,
 * and failures are only printed.
 */
package cn.obbetor.android.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.model.beans.PushData;
import cn.obbetor.android.client.push.notify.PushDataHandler;
import cn.obbetor.android.client.common.log.Logger;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 该类用于接收各种消息通知，主要包括 <1> 个推推送SDK消息 *
 */
public class EDJReceiver extends BroadcastReceiver {

    /**
     * Matched as a prefix, so any action beginning with this string counts as a push message.
     */
    private final String PUSH_MESSAGE = "com.igexin.sdk.action";
    /**
     * Overwritten on each onReceive so the string overload of handlePushMsg can pass it on; it
     * holds the last received context.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent != null && intent.getAction() != null
                && intent.getAction().startsWith(PUSH_MESSAGE)) {
            // 个推推送消息接收
            handlePushMsg(context, intent);
            return;
        }
    }

    private void handlePushMsg(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // A null extras bundle throws here and is caught below, so that broadcast is dropped.
            int i = bundle.getInt("action");
            // 消息到达
            switch (i) {
                case 10001:
                    // 获取透传（payload）数据
                    Logger.d("PUSH", "onGetClientData");
                    byte[] payload = bundle.getByteArray("payload");
                    if (payload != null) {
                        // Decoded with the platform default charset.
                        String data = new String(payload, 0, payload.length);
                        handlePushMsg(data);
                    }

                    break;

                case 10002:
                    Logger.d("PUSH", "onGetClientId");
                    // 获取ClientID(CID)
                    // 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
                    String cid = bundle.getString("clientid");
                    // Runs whenever the SDK reports a client id, replacing the stored device
                    // token.
                    onGetGetuiClientId(cid);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGetGetuiClientId(String cid) {
        EDJApp.getInstance().getPushManager().setDeviceToken(cid);
    }

    private void handlePushMsg(String message) {
        try {
            Logger.d("PUSH", message);
            JSONObject obj = new JSONObject(message);
            // A missing "type" throws JSONException and drops the whole message. "type" must also
            // be an integer string, since Integer.valueOf below throws otherwise.
            String type = obj.getString("type");

            // Keys named as PushData's fields (activityType, shareOrderId, level, mBonusInfo, ...) fill them.
            PushData notify = new Gson().fromJson(message, PushData.class);
            // JSON keys differ from field names: lowercase "messageid" fills messageId and
            // "suggestionid" fills feedbackId.
            // 时间戳
            notify.timestamp = obj.optInt("timestamp");
            // 内容
            notify.content = obj.optString("content");
            // 订单号
            notify.driveOrderId = obj.optString("orderId");
            // 三期数字格式的订单号
            notify.orderNum = obj.optString("orderNum");
            // 预约单号
            notify.bookingId = obj.optString("bookingId");
            // 司机ID
            notify.driverId = obj.optString("driverId");
            // 消息类型
            notify.status = Integer.valueOf(type);
            // 司机姓名
            notify.driverName = obj.optString("driverName");
            // 取消订单类型,需暂时Notification，并处理
            notify.cancelType = obj.optString("cancelType");
            // 消息
            notify.messageId = obj.optString("messageid");
            // 活动消息
            notify.url = obj.optString("url");
            // 回复消息
            notify.feedbackId = obj.optString("suggestionid");

            // The opt calls above overwrite Gson's values even for absent keys, using optString's
            // and optInt's defaults.
            PushDataHandler.handlePush(context, notify);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
