/*
 * Traffic-violation lookup. A web view first shows the query site's city page. The user picks a
 * plate prefix on the province keyboard and types the plate and engine numbers, and the query
 * button loads the record page with these as URL parameters. The chosen prefix text and its city
 * id live in prefixView and cityId. onClick serves the prefix view, the query button and the
 * keyboard's keys, which the keyboard sends back to this activity.
 */
package cn.obbetor.android.client.module.weizhang;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** 违章查询: plate (province key from ChepaiCityView), engine number; cities and records are the query site's pages. */
public class WeizhangActivity extends BaseActivity {

    /**
     * Each character is one plate prefix, and its position plus one becomes the city id sent to
     * the record page, so reordering the string changes the ids.
     */
    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";

    private TextView prefixView;
    private EditText carNoEdit, engineEdit;
    private WebView webView;
    private ChepaiCityView keyboard;
    /**
     * Starts at 1, the id given to the first character of PROVINCES, until a keyboard key is
     * picked.
     */
    private int cityId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.weizhang_activity);
        setTitleText("违章查询");
        prefixView = (TextView) findViewById(R.id.weizhang_tv_prefix);
        carNoEdit = (EditText) findViewById(R.id.weizhang_et_carno);
        engineEdit = (EditText) findViewById(R.id.weizhang_et_engine);
        webView = (WebView) findViewById(R.id.weizhang_webview);
        keyboard = (ChepaiCityView) findViewById(R.id.weizhang_keyboard);

        // LinkedHashMap keeps the keys in string order, e.g. 京 maps to 1, 津 to 2 and 沪 to 3.
        Map<String, Integer> cities = new LinkedHashMap<>();
        for (int i = 0; i < PROVINCES.length(); i++) {
            cities.put(String.valueOf(PROVINCES.charAt(i)), i + 1);
        }
        keyboard.setClickListener(this);
        keyboard.setCities(cities);
        prefixView.setOnClickListener(this);
        findViewById(R.id.weizhang_btn_query).setOnClickListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(UrlConfig.getCityUrl());
    }

    @Override
    public void onClick(View v) {
        if (v == prefixView) {
            AppUtil.hideSoftInput(this);
            keyboard.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.weizhang_btn_query) {
            query();
        } else if (v.getTag(R.id.id_weizhang_chepai_cityid) != null) {
            prefixView.setText((String) v.getTag());
            cityId = (Integer) v.getTag(R.id.id_weizhang_chepai_cityid);
            keyboard.setVisibility(View.GONE);
        }
    }

    private void query() {
        // Both inputs are trimmed and upper-cased. Only the plate is required; an empty engine
        // number is sent as an empty parameter.
        String carNo = carNoEdit.getText().toString().trim().toUpperCase();
        String engineNo = engineEdit.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(carNo)) {
            ToastUtil.showMessage("请输入车牌号");
            return;
        }
        AppUtil.hideSoftInput(this);
        keyboard.setVisibility(View.GONE);
        try {
            // The plate sent is the prefix text joined to the typed number, UTF-8 URL-encoded. For
            // example, prefix 京 and input " a12345 " give 京A12345, with cityId 1.
            webView.loadUrl(UrlConfig.getRecordUrl() + "?cityId=" + cityId
                    + "&carNo=" + URLEncoder.encode(prefixView.getText() + carNo, "UTF-8")
                    + "&engineNo=" + URLEncoder.encode(engineNo, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            ToastUtil.showMessage(e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the keyboard, then steps back through the web view's history, and only
        // after that leaves the screen.
        if (keyboard.getVisibility() == View.VISIBLE) {
            keyboard.setVisibility(View.GONE);
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
