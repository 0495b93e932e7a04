/*
 * Opens the cost-breakdown H5 page and bundles the estimate and its extra fees into one JSON
 * string under the "data" extra, next to the title and url extras.
 */
package cn.obbetor.android.client.module.share;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.model.beans.EstimateCost;

/** H5 page with the breakdown of an order's estimated cost; the page reads the estimate through "getParamsFromOrigin". */
public class EstimateCostWebViewActivity extends CommonWebViewActivity {

    public static void start(Activity activity, String title, String url, EstimateCost estimateCost,
                             int tipFee, int couponMoney, int extraFee, String source) {
        JsonObject json = new JsonObject();
        // The estimate goes in as a nested JSON object built with the shared Gson, not as a quoted
        // string, so the page reads its fields directly.
        json.add("estimate", AppGlobals.gson.toJsonTree(estimateCost));
        json.addProperty("tipFee", tipFee);
        json.addProperty("couponMoney", couponMoney);
        json.addProperty("extraFee", extraFee);
        // A null source is stored as an empty string, so "source" is present in the JSON with a
        // string value.
        json.addProperty("source", source == null ? "" : source);
        Intent intent = new Intent(activity, EstimateCostWebViewActivity.class);
        putExtras(intent, url, false, true);
        intent.putExtra("title", title);
        intent.putExtra("data", json.toString());
        activity.startActivity(intent);
    }
}
