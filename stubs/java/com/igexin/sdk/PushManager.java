// Stand-in for the Getui push SDK: keeps a client id and broadcasts it, and payloads, to the app's Getui receiver.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class PushManager {
    public static final int GET_MSG_DATA = 10001;
    public static final int GET_CLIENTID = 10002;
    private static final PushManager INSTANCE = new PushManager();
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences sp = app.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        clientId = sp.getString("clientid", null);
        if (clientId == null) {
            // The client id is a random UUID kept in shared preferences, unlike Getui, whose
            // client id is issued by its servers after connecting.
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", clientId).apply();
        }
        Intent intent = actionIntent(app, GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        app.sendBroadcast(intent);
    }

    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** Delivers a pass-through message as the SDK does: action GET_MSG_DATA with the payload bytes. */
    public static void deliver(Context context, String payload) {
        Intent intent = actionIntent(context, GET_MSG_DATA);
        intent.putExtra("payload", payload.getBytes());
        context.sendBroadcast(intent);
    }

    /** The broadcast action: "com.igexin.sdk.action." + the PUSH_APPID meta-data (the package name without one). */
    public static String action(Context context) {
        String appId = context.getPackageName();
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("PUSH_APPID") != null) {
                appId = String.valueOf(ai.metaData.get("PUSH_APPID"));
            }
        } catch (Exception ignored) {
        }
        return "com.igexin.sdk.action." + appId;
    }

    private static Intent actionIntent(Context context, int action) {
        Intent intent = new Intent(action(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", action);
        return intent;
    }
}
