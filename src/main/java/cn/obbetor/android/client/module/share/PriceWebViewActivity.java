/*
 * Shows a city price page in a web view and answers the page's "getParamsFromOrigin" bridge call
 * with the matching services from the cached ad config. startPriceWebView builds the intent with
 * the city and a URL marked with "h5_type=app". handleIntent reads the city back, shows it on the
 * right button, and watches page starts, so leaving the price URL clears the button and makes
 * hasCity answer false once. A city returned under request code 11 replaces the current city,
 * records whether it differs from the current address's city, and reloads the page for it. After
 * such a change getIncServiceJson returns an empty string.
 */
package cn.obbetor.android.client.module.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.AdConfig;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.model.DescriptionItem;
import cn.obbetor.android.client.order.model.DescriptionList;
import cn.obbetor.android.client.order.model.ServiceInfo2;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class PriceWebViewActivity extends EDJBaseWebViewActivity {
    /**
     * The value 11 matches the case handled in onActivityResult, which switches on its parameter
     * of the same name rather than on this field.
     */
    protected final int requestCode = 11;
    private String city;
    /**
     * Set when a page outside the price URL starts and cleared again by the first hasCity call
     * that reads it.
     */
    private boolean pageStartedOutsideApp = false;

    /**
     * Recomputed on each city result: true when the chosen city differs from the current address's
     * city, or when no current address exists. While true, no service list is sent to the page.
     */
    private boolean cityChanged = false;

    public PriceWebViewActivity() {
    }

    /**
     * Cuts the URL at "/#" and appends "&h5_type=app" directly, without checking for "?". For
     * example, "page?a=1/#/x" becomes "page?a=1&h5_type=app".
     */
    public static String appendAppType(String otherUrl) {
        StringBuilder buffer = new StringBuilder();
        int index = otherUrl.indexOf("/#");
        if (index >= 0) {
            buffer.append(otherUrl, 0, index);
        } else {
            buffer.append(otherUrl);
        }
        buffer.append("&h5_type=app");
        return buffer.toString();
    }

    /**
     * The right button only shows the city name, so its click listener does nothing.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Clears the right button's text and listener and redraws the navigation bar.
     */
    private void resetWebView(String right) {
        webView.setRightEnabled(false).setRightButton("", null).refreshNavi();
    }

    @Override
    protected boolean hasCity() {
        // After a page outside the price page was started, answer false once
        if (pageStartedOutsideApp) {
            pageStartedOutsideApp = false;
            return false;
        }

        // Outside that one-shot case, the answer is true only when a non-empty city came with the
        // intent or from a city result.
        return !TextUtils.isEmpty(city);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The tracking event fires each time an intent is handled, not only on the first page
        // load.
        EventTracker.track("price.cost");

        city = intent.getStringExtra("city");
        // Close and right-button actions are disabled, and the button is labelled with the city
        // from the intent.
        webView.setCloseEnabled(false).setRightEnabled(false).setRightButton(city, emptyClickListener).setPageListener(new EDJBaseWebView.PageListener() {

            @Override
            public void onPageStarted(WebView view, String url) {
                Logger.d("PriceWebViewActivity", "onPageStarted -> " + url);

                // Only URLs that begin with the price URL count as inside the price page; a null
                // URL is treated as outside and sets the one-shot flag.
                if (url != null && url.startsWith(UrlConfig.getPriceUrl())) {
                    resetWebView(city);
                } else {
                    pageStartedOutsideApp = true;
                    resetWebView("");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded(url);
            }

        }).setRefreshListener(new EDJBaseWebView.RefreshListener() {

            @Override
            public void onRefresh() {
                // The handler is registered again on each refresh, so every call rebuilds the
                // service list from the current config and city-change state.
                webView.registerBridgeHandler("getParamsFromOrigin", new WebViewJavascriptBridge.WVJBHandler() {
                    @Override
                    public void handle(String action, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                        if (callback != null)
                            callback.callback(buildResponse(action).toString());
                    }
                });

            }
        });
    }

    /**
     * Keeps the cached ad-config services whose source and channel equal the web view's price
     * source and channel. When both of those are empty, source "0" and the OneKey order type code
     * are used instead. The result is DescriptionList JSON, or "" when there is no config, nothing
     * matches, or the city has changed.
     */
    public String getIncServiceJson() {
        AdConfig adConfig = ConfigManager.getInstance().getCached(AdConfig.class);
        ArrayList<DescriptionItem> itemList = new ArrayList<DescriptionItem>();
        if (adConfig != null) {
            List<ServiceInfo2> serviceInfo2s = adConfig.services;

            if (serviceInfo2s != null && serviceInfo2s.size() > 0) {
                for (int i = 0; i < serviceInfo2s.size(); ++i) {
                    ServiceInfo2 serviceInfo2 = serviceInfo2s.get(i);

                    //如果当前渠道不属于任何渠道则显示一键渠道价格
                    String oriSource = webView.getPriceSource();
                    String oriChannel = webView.getPriceChannel();
                    String source;
                    String channel;

                    if (TextUtils.isEmpty(oriSource) && TextUtils.isEmpty(oriChannel)) {
                        source = "0";
                        channel = OrderType.OneKey.getCode();
                    } else {
                        source = oriSource;
                        channel = oriChannel;
                    }
                    // Each service's source and channel must be non-null, because equals is called
                    // on them.
                    if (serviceInfo2.source.equals(source) && serviceInfo2.channel.equals(channel)) {
                        itemList.add(new DescriptionItem(serviceInfo2.serviceName, serviceInfo2.price));
                    }

                }
            }
        }
        if (itemList.size() > 0 && !cityChanged) {
            return AppGlobals.gson.toJson(new DescriptionList(itemList));
        }
        return "";
    }

    /**
     * The key is "pricelist" and the code is "200" only for action "pricelist". Any exception from
     * building or parsing the list is swallowed, so the page still gets the code and key without
     * "param".
     */
    protected JsonObject buildResponse(String action) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", action.equals("pricelist") ? "200" : "404");
        jsonObject.addProperty("key", "pricelist");
        try {
            String result = getIncServiceJson();
            Logger.create("getIncServiceJsonStr").debug(result);
            if (!TextUtils.isEmpty(result)) {
                JsonObject paramObject = jsonParser.parse(result).getAsJsonObject();
                jsonObject.add("param", paramObject);
            }
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Returns without starting when the city or URL is empty, because the city labels the button
     * and hasCity depends on it. The start is retried with FLAG_ACTIVITY_NEW_TASK if the first
     * attempt throws.
     */
    public static void startPriceWebView(Context context, String title, String otherUrl, String city) {
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(otherUrl)) {
            return;
        }
        Intent intent = new Intent(context.getApplicationContext(), PriceWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", appendAppType(otherUrl));
        intent.putExtra("city", city);

        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results return early, so super.onActivityResult is reached only for OK results.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 11:
                String newCity = data.getStringExtra("city");
                if (!TextUtils.isEmpty(newCity)) {
                    city = newCity;
                    // With no current address, current is null, equals returns false, and the new
                    // city counts as changed.
                    String current = AppGlobals.priceApi.getCurrentAddress() != null ? AppGlobals.priceApi.getCurrentAddress().cityName : null;
                    cityChanged = !newCity.equals(current);
                    resetWebView(city);

                    // 按新城市重新加载价格页
                    String finalUrl = UrlConfig.buildCityPriceUrl(webView.getPriceSource(), newCity);
                    webView.setUrl(finalUrl).loadCurrentUrl();
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
