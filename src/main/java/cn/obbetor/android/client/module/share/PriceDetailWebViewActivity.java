/*
 * Shows a price-detail web page and hands it a JSON payload through the JavaScript bridge. The
 * static starters build an intent carrying a title, a URL with the fee type appended, the JSON
 * string and a numeric price type, then start it, retrying with a new-task flag if the first start
 * throws. handleIntent reads those extras back and registers the activity as an order listener for
 * as long as it lives. It also wires the right button to the location-based price page and, on
 * each refresh, registers the "getParamsFromOrigin" handler that answers with buildResponse. A
 * non-null trace update replaces the stored JSON and pushes a fresh "trace" response into the
 * page, and onDestroy removes the listener.
 */
package cn.obbetor.android.client.module.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.booking.OrderEventListener;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.order.response.ChangeInfoResponse;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class PriceDetailWebViewActivity extends EDJBaseWebViewActivity implements OrderEventListener {
    /**
     * Chooses which bridge key buildResponse answers with and whether the right button does
     * anything; read from the "priceType" extra and 0 when that extra is absent.
     */
    private int priceType;
    /**
     * JSON text sent to the page as "param"; it starts as the "jsonStr" extra and is replaced by
     * each non-null trace update.
     */
    private String jsonParam;
    /**
     * Only startPriceDetailWithOrder puts this extra, so it is null when startPriceDetail was
     * used; it feeds the channel price URL built for the right button.
     */
    private String orderSource;
    private String orderChannel;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // The listener is added only when a location service exists; onDestroy checks the same
        // condition before removing it, so adds and removes stay paired.
        if (EDJApp.getInstance().getLocationService() != null) {
            EDJApp.getInstance().getLocationService().addOrderListener(this);
        }

        jsonParam = intent.getStringExtra("jsonStr");
        String rightText = intent.getStringExtra("rightText");
        priceType = intent.getIntExtra("priceType", 0);
        orderSource = intent.getStringExtra("orderSource");
        orderChannel = intent.getStringExtra("orderChannel");

        // The right button starts disabled here, and its label is the "rightText" extra, which may
        // be null.
        webView.setRightEnabled(false).setRightButton(rightText, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPriceByLocation(priceType);
            }
        }).setRefreshListener(new EDJBaseWebView.RefreshListener() {

            @Override
            public void onRefresh() {
                // The handler is registered again on every refresh, and each call builds a new
                // response, so the page sees the current priceType and jsonParam rather than a
                // snapshot.
                webView.registerBridgeHandler("getParamsFromOrigin", new WebViewJavascriptBridge.WVJBHandler() {
                    @Override
                    public void handle(String action, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                        // With no callback the page asked without expecting an answer, so nothing
                        // is built or sent.
                        if (callback != null) {
                            callback.callback(buildResponse(action).toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Only type 1 reacts: it opens the city price page for the preferred address using the channel
     * and source from the intent. Any other type ignores the click.
     */
    public void openPriceByLocation(int priceType) {
        switch (priceType) {
            case 1: {
                AddressInfo2 addressInfo = LocationManager2.getInstance().getPreferredAddress();
                // Without a preferred address or with a blank address text, a toast is shown
                // instead of opening the page.
                if (addressInfo != null && !TextUtils.isEmpty(addressInfo.getAddress())) {
                    PriceWebViewActivity.startPriceWebView(this, "", UrlConfig
                            .buildChannelPriceUrl(orderChannel, orderSource, null), addressInfo.getAddress());
                } else {
                    ToastUtil.showMessage("还未获取到当前位置");
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Returns an object with "code", "key" and optional "param". The code is "200" only when the
     * page's action equals the key tied to the current priceType, otherwise "404". For example,
     * priceType 2 with action "trace" gives code 200 and key "trace", while the same type with
     * action "history" gives code 404 and key "trace". Types 4 and 5 share the key
     * "parkPaydetail", and type 0 or an unknown type adds neither code nor key.
     */
    protected JsonObject buildResponse(String action) {

        final String SUCCESS_CODE = "200";
        final String FAIL_CODE = "404";
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = new JsonObject();
        switch (priceType) {
            case 1:
                jsonObject.addProperty("code", action.equals("costestimate") ? SUCCESS_CODE : FAIL_CODE);
                jsonObject.addProperty("key", "costestimate");
                break;
            case 2:
                jsonObject.addProperty("code", action.equals("trace") ? SUCCESS_CODE : FAIL_CODE);
                jsonObject.addProperty("key", "trace");
                break;
            case 3:
                jsonObject.addProperty("code", action.equals("history") ? SUCCESS_CODE : FAIL_CODE);
                jsonObject.addProperty("key", "history");
                break;
            case 4:
                jsonObject.addProperty("code", action.equals("parkPaydetail") ? SUCCESS_CODE : FAIL_CODE);
                jsonObject.addProperty("key", "parkPaydetail");
                break;
            case 5:
                jsonObject.addProperty("code", action.equals("parkPaydetail") ? SUCCESS_CODE : FAIL_CODE);
                jsonObject.addProperty("key", "parkPaydetail");
                break;
            case 6:
                jsonObject.addProperty("code", action.equals("parkHistory") ? SUCCESS_CODE : FAIL_CODE);
                jsonObject.addProperty("key", "parkHistory");
                break;
            case 7:
                jsonObject.addProperty("code", action.equals("parkHistoryFee") ? SUCCESS_CODE : FAIL_CODE);
                jsonObject.addProperty("key", "parkHistoryFee");
                break;
            default:
                break;
        }
        // The param is attached only for non-empty JSON; it must be a JSON object, because
        // getAsJsonObject throws for arrays or primitives.
        if (!TextUtils.isEmpty(jsonParam) && jsonParser.parse(jsonParam) != null) {
            JsonObject paramObject = jsonParser.parse(jsonParam).getAsJsonObject();
            jsonObject.add("param", paramObject);
        }
        return jsonObject;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EDJApp.getInstance().getLocationService() != null) {
            EDJApp.getInstance().getLocationService().removeOrderListener(this);
        }
    }

    /**
     * Returns without starting anything when jsonStr is empty, so the page only opens with data to
     * show.
     */
    public static void startPriceDetail(Context context, String title, String rightText, String otherUrl, String jsonStr, int priceType) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        Intent intent = createPriceDetailIntent(context, title, otherUrl, jsonStr, priceType);
        intent.putExtra("rightText", rightText);
        startActivitySafely(context, intent);
    }

    /**
     * Same as startPriceDetail, plus the order source and channel that the right button uses to
     * build its price URL.
     */
    public static void startPriceDetailWithOrder(Context context, String title, String rightText, String otherUrl, String orderSource, String orderChannel, String jsonStr, int priceType) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        Intent intent = createPriceDetailIntent(context, title, otherUrl, jsonStr, priceType);
        intent.putExtra("rightText", rightText);
        intent.putExtra("orderSource", orderSource);
        intent.putExtra("orderChannel", orderChannel);
        startActivitySafely(context, intent);
    }

    /**
     * Carries every extra that handleIntent reads except the right-button text and the order
     * fields. "is_show_share_btn" is set to false so the page opens without a share button.
     */
    public static Intent createPriceDetailIntent(Context context, String title, String otherUrl, String jsonStr, int priceType) {
        Intent intent = new Intent(context.getApplicationContext(), PriceDetailWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", appendFeeType(otherUrl, priceType));
        intent.putExtra("jsonStr", jsonStr);
        intent.putExtra("priceType", priceType);
        intent.putExtra("is_show_share_btn", false);
        return intent;
    }

    // Drops the "/#" fragment and appends the fee type as a query parameter
    public static String appendFeeType(String otherUrl, int feeType) {
        // Example with fee type 3: "page/#/x" becomes "page?h5_fee_type=3", "page?a=1" becomes
        // "page?a=1&h5_fee_type=3", and "page?" becomes "page?h5_fee_type=3".
        StringBuilder buffer = new StringBuilder();
        // The "?" and end checks below test the part kept before "/#", not the whole otherUrl.
        int index = otherUrl.indexOf("/#");
        if (index >= 0) {
            buffer.append(otherUrl, 0, index);
        } else {
            buffer.append(otherUrl);
        }
        // A "?" is added when none exists; then "&" is added unless the text now ends in "?". This
        // joins the parameter correctly whether the query is missing, empty or already has values.
        if (buffer.indexOf("?") < 0) {
            buffer.append("?");
        }
        if (!buffer.toString().endsWith("?")) {
            buffer.append("&");
        }

        buffer.append("h5_fee_type=").append(feeType);
        return buffer.toString();
    }

    /**
     * Tries the caller's context first. If that throws, as Android does when a non-activity
     * context starts an activity without a task, it retries once with FLAG_ACTIVITY_NEW_TASK. A
     * second failure is not caught and reaches the caller.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Only trace updates change this page; the other OrderEventListener callbacks do nothing here.
     */
    @Override
    public void onOrderStatusChanged(String contextId, String orderNo, OrderDetailResponse detail, boolean statusChanged) {

    }

    @Override
    public void onOrderError(String contextId, String errorMessage) {

    }

    @Override
    public void onOrderCancelled(String contextId, String errorMessage) {

    }

    @Override
    public void onOrderLoaded(String contextId, String oldOrderNumber, ChangeInfoResponse newOrderInfo) {

    }

    @Override
    public void onOrderFinished(String contextId, String orderNumber) {

    }

    @Override
    public void onOrderTraceUpdated(String contextId, String orderNumber, String reason, EDJOrderTraceInfo traceInfo) {
        // A null trace is ignored. Otherwise the trace is serialized with the shared Gson into
        // jsonParam and pushed to "refreshTrace" as a response for action "trace", which carries
        // code 200 only when priceType is 2.
        if (traceInfo != null) {
            jsonParam = AppGlobals.gson.toJson(traceInfo);
            webView.callBridgeHandler("refreshTrace", buildResponse("trace").toString());
        }

    }

    @Override
    public void onOrderSelected(OrderListItem orderListItem) {

    }

}
