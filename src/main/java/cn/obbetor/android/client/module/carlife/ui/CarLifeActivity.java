/*
 * Shows a title logo, a banner carousel and a list of entry views, all taken from the shared
 * CommonConfig. Both the page config and the logo URL are read from ConfigManager memory first;
 * only when missing are they requested over the network. After a reply, ConfigManager is read
 * again rather than the response body. The logo URL is also saved in app preferences, which serve
 * as the fallback when its request fails. An ImageLoopController exists only when there is more
 * than one banner; its looping follows the lifecycle: on in onResume, off in onPause, stopped in
 * onDestroy.
 */
package cn.obbetor.android.client.module.carlife.ui;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.analytics.tracker.EventTracker;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.CarLifeApi;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.model.beans.CommonConfig;
import cn.obbetor.android.client.module.carlife.model.CarLifeConfig;
import cn.obbetor.android.client.module.share.EDJWebViewActivity;
import cn.obbetor.android.client.tracking.AdTrackAction;
import cn.obbetor.android.client.tracking.AdTrackType;
import cn.obbetor.android.client.tracking.AdTracker;
import cn.obbetor.android.client.tracking.BannerEventBuilder;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CarLifeEntryView;
import cn.obbetor.android.client.ui.widgets.ImageLoopController;
import cn.obbetor.android.client.ui.widgets.ImageLoopIndicatorView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@ViewMapping(R.layout.activity_carlife)
public class CarLifeActivity extends BaseActivity {

    /**
     * Filled by ViewMapUtil.map in onCreate, so these are null until then.
     */
    @ViewMapping(R.id.image_loop_indicatorview)
    private ImageLoopIndicatorView indicatorView;
    @ViewMapping(R.id.tagview_container)
    private LinearLayout tagContainer;

    //logo
    private final String iconUrlCacheKey = "carLifeIconInnerUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view mapping must run before loadConfig, since renderConfig uses the mapped views.
        addContentView(ViewMapUtil.map(this));

        setLeftButtonBackground(R.drawable.btn_title_back);
        fetchLogoUrl();
        loadConfig();
    }

    /**
     * Null unless more than one banner was rendered, hence the null checks in the lifecycle
     * methods.
     */
    ImageLoopController loopScheduler;

    @Override
    protected void onResume() {
        super.onResume();
        //恢复轮询Banner
        if (loopScheduler != null) {
            loopScheduler.setLoopEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止轮询Banner
        if (loopScheduler != null) {
            loopScheduler.setLoopEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loopScheduler != null) {
            loopScheduler.stop();
        }
    }

    /**
     * 加载配置
     */
    private void loadConfig() {
        // The config in memory is used when it already holds the car-life section. Otherwise a
        // waiting view is shown and is released in both the success and the error callback.
        final CommonConfig config = ConfigManager.getConfig();
        if (config != null && config.carLifeConfigInfo != null) {
            //从内存里取
            renderConfig(config);
        } else {
            //读取网络
            this.showWaiting2();
            CarLifeApi.requestCarLifeConfig(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    CarLifeActivity.this.releaseBaseViews();
                    // The response body is not used. The config is read again from ConfigManager,
                    // and renderConfig's null checks cover the case where it is still missing.
                    renderConfig(ConfigManager.getConfig());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	CarLifeActivity.this.releaseBaseViews();
                    ToastUtil.showMessage(error.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * 将配置渲染到页面上
     */
    private void renderConfig(CommonConfig config) {
        // Without the car-life section nothing on the page is changed.
        if (config == null || config.carLifeConfigInfo == null) {
            return ;
        }

        final ArrayList<CarLifeConfig.BannerItem> banners = config.carLifeConfigInfo.getBanners();

        if (banners != null && banners.size() > 0) {
            indicatorView.setVisibility(View.VISIBLE);

            indicatorView.setItems(banners);
            indicatorView.setOnImageClickListener(new ImageLoopIndicatorView.OnImageClickListener() {
                @Override
                public void onImageClick(View view, int index) {
                    CarLifeConfig.BannerItem newItem = banners.get(index);
                    //类型1为应用内跳转（obbetor://），类型2为网页
                    int eType = newItem.getType();
                    if (eType == 1) {
                        // The URL is trimmed before the prefix check and before the suffix is cut
                        // out, so surrounding spaces do not break parsing.
                        if (!TextUtils.isEmpty(newItem.getUrl()) && newItem.getUrl().trim().startsWith("obbetor://")) {
                            String idStr = newItem.getUrl().trim().substring("obbetor://".length());
                            try {
                                int orderId = Integer.parseInt(idStr);
                                AppGlobals.orderApi.openPage(CarLifeActivity.this, orderId);
                            } catch (NumberFormatException e) {
                                // Not an order id; nothing to open.
                            }
                        }
                    } else if (eType == 2) {
                        // A type 2 banner opens in a web view only when its URL starts with
                        // "http", which also covers "https". A share tracking event is passed
                        // along with it.
                        if (!TextUtils.isEmpty(newItem.getUrl()) && newItem.getUrl().startsWith("http")) {
                            BannerEventBuilder analyticEvent = BannerEventBuilder.create(AdTrackType.EBanner,AdTrackAction.Share, newItem.getId()).setImage(newItem.getImageUrl()).setUrl(newItem.getUrl());
                            EDJWebViewActivity.launchWithAction(CarLifeActivity.this, "", "", newItem.getUrl(), true, Boolean.valueOf(true), true, analyticEvent);
                        }
                    }
                    //统计
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("img", newItem.getImageUrl());
                    EventTracker.track("banner", param);

                    AdTracker.track(AdTrackType.EBanner, AdTrackAction.Webpage, newItem.getId(), newItem.getImageUrl(), newItem.getUrl());
                }
            });
            indicatorView.start();

            // A single banner stays still; automatic rotation starts only at two or more, with
            // both timing arguments set to 5000 ms.
            if (banners.size() > 1){
//轮询
                loopScheduler = new ImageLoopController(indicatorView);
                loopScheduler.setLoopEnabled(true);
                loopScheduler.setPeriod(5000l, 5000l);
                loopScheduler.start();
            }
        } else {
            indicatorView.setVisibility(View.GONE);
        }

        ArrayList<CarLifeConfig.EntryItem> items = config.carLifeConfigInfo.getEntries();
        if (items != null && items.size() > 0) {
            tagContainer.setVisibility(View.VISIBLE);
            int i = 0;
            // One CarLifeEntryView is built per config entry and appended to the container in list
            // order.
            for (int size = items.size(); i < size; i++) {
                CarLifeConfig.EntryItem entryItem = items.get(i);
                CarLifeEntryView itemView = new CarLifeEntryView(this, entryItem);
                tagContainer.addView((View) itemView);

            }
        } else {
            tagContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 从网上获取图标URL
     */
    private void fetchLogoUrl() {
        final CommonConfig config = ConfigManager.getConfig();
        // The cached URL is used only when it is non-empty; otherwise the network is asked.
        if (config != null && config.mCarLifeIconUrlBean != null && (!TextUtils.isEmpty(config.mCarLifeIconUrlBean.getUrl()))) {//读内存

            loadLogo(config.mCarLifeIconUrlBean.getUrl());
        } else {//读网络

            CarLifeApi.requestCarLifeIconUrl(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    SharedPreferences.Editor codeEdit = AppGlobals.appPrefs.edit();
                    // On success the URL is saved before use, so a later failed request can fall
                    // back to it.
                    codeEdit.putString(iconUrlCacheKey, ConfigManager.getConfig().mCarLifeIconUrlBean.getUrl()).commit();
                    loadLogo(ConfigManager.getConfig().mCarLifeIconUrlBean.getUrl());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The empty default means loadLogo does nothing when no URL was ever saved.
                    String lastIconUrl = AppGlobals.appPrefs.getString(iconUrlCacheKey,"");
                    loadLogo(lastIconUrl);
                }
            });
        }
    }

    private void loadLogo(final String url){
        // An empty URL leaves the title image hidden as it was.
        if ((!TextUtils.isEmpty(url))) {
            titleImage.setVisibility(View.VISIBLE);
            // The image is measured first to get a height. Picasso is then asked for that height
            // with width 0, which keeps the aspect ratio; the bundled car-life logo is shown if
            // loading fails.
            titleImage.measure(Integer.MAX_VALUE, Integer.MAX_VALUE);
            Picasso.with(this).load(url).noPlaceholder().resize(0, titleImage.getMeasuredHeight()).error(R.drawable.car_life_logo).into(titleImage);
        }
    }
}
