/*
 * A two-button confirm card bound to one order-flow entry: setNavInfo takes the title and message
 * from the entry's extra JSON, and the right button dismisses and opens the entry's URL.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.daijia.DaijiaNavInfo;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

/** Card for an order-flow entry about the driver: the entry's title and text, and a button that opens its page. */
public class DriverInfoDialog extends ConfirmDialog {

    private DaijiaNavInfo navInfo;

    public DriverInfoDialog(Context context) {
        super(context, 2);
        setLeftButtonText(context.getString(android.R.string.cancel));
        setRightButtonText(context.getString(android.R.string.ok));
        setListener(new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, DialogButton button) {
                dialog.dismiss();
                // Every button dismisses; only the right one opens a page, and only when an entry
                // with a non-empty URL was set.
                if (button == DialogButton.RIGHT && navInfo != null && !TextUtils.isEmpty(navInfo.getUrl())) {
                    AppGlobals.orderApi.openUrl(getContext(), navInfo.getUrl());
                }
            }
        });
    }

    public DriverInfoDialog setNavInfo(DaijiaNavInfo navInfo) {
        this.navInfo = navInfo;
        // The entry must not be null; a missing extra object leaves title and message null.
        JsonObject extra = navInfo.extra;
        setTitleText(text(extra, "title"));
        setMessage(text(extra, "content"));
        return this;
    }

    private static String text(JsonObject json, String key) {
        if (json == null) return null;
        JsonElement e = json.get(key);
        // Absent keys, JSON null, objects and arrays give null; numbers and booleans come back in
        // string form.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }
}
