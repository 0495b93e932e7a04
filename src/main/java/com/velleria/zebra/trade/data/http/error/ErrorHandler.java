package com.velleria.zebra.trade.data.http.error;

import android.content.Context;
import android.text.TextUtils;

import com.velleria.zebra.trade.common.util.ToastUtil2;

public class ErrorHandler {
    // Shows the server's message, or a generic one with the code.
    public static void handle(Context context, ApiError error) {
        String msg = error.getMessage();
        ToastUtil2.show(context, TextUtils.isEmpty(msg) ? "请求失败(" + error.code + ")" : msg);
    }
}
