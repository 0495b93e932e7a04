/*
 * A debug overlay, inflated through view mapping, that starts hidden and listens on the app event
 * bus for hide events. When its environment label is wired, a click toggles the view's bottom
 * margin between two heights and a long click opens the server settings screen. getEnvDescription
 * builds a two-line text naming the API and order environments by comparing the configured base
 * URLs with fixed values. setBottomOffset lifts the view above an offset the caller gives. The
 * constructor registers with the bus, and only unregisterBus removes that registration.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.core.event.HideEvent;
import cn.obbetor.android.client.util.DensityUtil;

@ViewMapping(R.layout.view_debug_info)
public class DebugInfoView extends FrameLayout implements View.OnLongClickListener, View.OnClickListener {
    /**
     * Tracks which of the two bottom margins onClick applies next; it starts true, so the first
     * click uses 600dp.
     */
    boolean expanded = true;

    @ViewMapping(R.id.tv_debug_env)
    private TextView debugEnvText;


    /**
     * xml文件必须有此构造函数
     */
    public DebugInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
        // Must come after the mapping call, because hide touches the mapped label.
        hide();
        AppGlobals.adEventBus.register(this);
    }

    public void hide() {
        debugEnvText.setVisibility(GONE);
        debugEnvText.setOnClickListener(null);
        debugEnvText.setOnLongClickListener(null);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onHideEvent(HideEvent event) {
        hide();
    }

    public void unregisterBus() {
        AppGlobals.adEventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Assumes the parent is a RelativeLayout, since the cast fails otherwise. Example: with
        // expanded true the margin becomes dp2px of 600 and expanded flips to false, so the next
        // click uses 350.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

        if (expanded) {
            params.bottomMargin = cn.obbetor.android.client.util.DensityUtil.dp2px(EDJApp.getInstance(), 600);
        } else {
            params.bottomMargin = cn.obbetor.android.client.util.DensityUtil.dp2px(EDJApp.getInstance(), 350);
        }
        expanded = !expanded;
        setLayoutParams(params);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the environment label reacts; any other view returns false, so its long click is
        // not consumed.
        if (v.getId() == debugEnvText.getId()) {
            AppGlobals.jumper.jumpToSettingsServer().startActivity(EDJApp.getInstance().getTopActivity());
            ToastUtil.showMessage("打开设置页面");
            return true;
        }
        return false;
    }

    public String getEnvDescription() {
        // PHP
        StringBuilder sb = new StringBuilder();
        // Each branch compares the whole string, and any API URL that matches none of them falls
        // to the custom label, which still prints the URL.
        if (UrlConfig.getApiUrl().equals("http://api.qa.example/rest/")) {
            sb.append("PHP_QA测试环境：").append(UrlConfig.getApiUrl());
        } else if (UrlConfig.getApiUrl().equals("http://203.0.113.10/rest/")) {
            sb.append("PHP_DEV测试环境").append(UrlConfig.getApiUrl());
        } else if (UrlConfig.getApiUrl().equals("http://apistage.example/rest")) {
            sb.append("PHP预发布环境");
        } else if (UrlConfig.getApiUrl().equals("http://api.example/rest/")) {
            sb.append("PHP正式环境");
        } else {
            sb.append("PHP自定义环境：").append(UrlConfig.getApiUrl());
        }

        sb.append("\n");

        // JAVA
        if (UrlConfig.getOrderUrl().equals("http://203.0.113.11/")) {
            sb.append("JAVA_QA测试环境：").append(UrlConfig.getOrderUrl());
        } else if (UrlConfig.getOrderUrl().equals("http://203.0.113.12/")) {
            sb.append("JAVA_DEV测试环境：").append(UrlConfig.getOrderUrl());
        } else if (UrlConfig.getOrderUrl().equals("http://orderstage.example/")) {
            sb.append("JAVA_预发布环境：").append(UrlConfig.getOrderUrl());
        } else if (UrlConfig.getOrderUrl().equals("http://order.example/")) {
            sb.append("JAVA_正式环境：").append(UrlConfig.getOrderUrl());
        } else {
            sb.append("自定义环境：")
                    .append(UrlConfig.getOrderUrl());
        }

        if (AppGlobals.debugPrefs.getBoolean("key_debug_location", false)) {
            AddressInfo2 addressInfo = AppGlobals.debugAddressStorage.get();

        }

        return sb.toString();
    }

    public void setBottomOffset(int offset) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Keeps the left, top and right margins and sets the bottom to offset plus dp2px of 50;
        // for example, if dp2px returns 150, an offset of 100 gives 250.
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, offset + cn.obbetor.android.client.util.DensityUtil.dp2px(getContext(), 50));
        setLayoutParams(params);
    }
}
