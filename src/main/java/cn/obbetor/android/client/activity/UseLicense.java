/*
 * First-run gate that shows the service agreement from app assets before the home screen. start
 * decides whether the agreement page is needed. Agreeing clears the first-launch flag and opens
 * HomeActivity. Any other click only closes the page and leaves the flag set, so start shows the
 * agreement again next time.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.ApplicationStatusManager;

/**
 * Use License.
 */
public class UseLicense extends Activity implements View.OnClickListener {


    /**
     * Shows the agreement only on first launch in ONLINE automation mode. In every other case it
     * goes straight to HomeActivity.
     */
    public static void start(Context activity) {

        if (ApplicationStatusManager.getAppIsFirstLaunch() && AppInfo.currentAutomationMode == AppInfo.AutomationMode
                .ONLINE) {

            Intent intent = new Intent();
            intent.setClass(activity, UseLicense.class);
            activity.startActivity(intent);
        } else {
            goHome(activity);
        }
    }

    private ViewGroup webViewContainer;

    private Button btnRefuse;

    private Button btnAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_use_license);

        this.webViewContainer = (ViewGroup) findViewById(R.id.web_view_container);
        this.btnRefuse = (Button) this.findViewById(R.id.btn_refuse);
        this.btnAgree = (Button) this.findViewById(R.id.btn_agree);

        this.btnRefuse.setOnClickListener(this);
        this.btnAgree.setOnClickListener(this);

        // html 页面加载
        WebView webView = new WebView(this);

        // The WebView is created in code and added to the container instead of being declared in
        // the layout. The page is a file bundled in the app's assets.
        webView.loadUrl("file:///android_asset/service_protocol.HTML");

        this.webViewContainer.addView(webView);


    }

    @Override
    public void onClick(View v) {
        // Only the agree button has a case here. The refuse button uses the same listener and
        // reaches finish without any other action.
        switch (v.getId()) {
            case R.id.btn_agree:
                ApplicationStatusManager.setAppIsFirstLaunch(false);
                goHome(this);
                break;
        }

        // Every click closes this page. When agree was pressed, goHome runs first.
        finish();

    }

    /**
     * Static so start can call it without an instance of this activity.
     */
    private static void goHome(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, HomeActivity.class);
        activity.startActivity(intent);
    }


}
