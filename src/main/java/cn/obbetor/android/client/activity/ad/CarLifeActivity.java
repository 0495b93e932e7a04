/*
 * Shows a screen with a title icon, an auto-scrolling banner and a list of menu items, all driven
 * by a remote config. onCreate binds the annotated views and shows the title icon via loadIcon. It
 * then shows a waiting indicator while ConfigLoader fetches the config, and the callback hands the
 * fresh config, or the cached one when the fetch yields nothing, to showConfig. showConfig either
 * fills the banner and the menu container or, when the config reports an expired token, raises a
 * dialog and logs the user out; confirming that dialog opens the login screen and finishes this
 * activity.
 */
package cn.obbetor.android.client.activity.ad;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.data.AppCache;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.EDJWebViewActivity;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.beans.CarLifeConfigInfoBean;
import cn.obbetor.android.client.beans.CommonConfig;
import cn.obbetor.android.client.data.api.ConfigLoader;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.image.ImageLoadListener;
import cn.obbetor.android.client.image.ImageLoader;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.view.MenuItemView;
import cn.obbetor.android.client.widgets.BannerAutoScroller;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.widgets.ImageLoopIndicatorView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

@ViewMapping(R.layout.activity_carlife)
public class CarLifeActivity extends BaseActivity {

    /**
     * Bound by ViewMapUtil.map in onCreate; made visible only when the config carries at least one
     * banner.
     */
    @ViewMapping(R.id.image_loop_indicatorview)
    private ImageLoopIndicatorView bannerIndicator;

    /**
     * Receives one MenuItemView per configured menu item; hidden when that list is null or empty.
     */
    @ViewMapping(R.id.tagview_container)
    private LinearLayout tagContainer;

    /**
     * Preference key under which loadIcon stores the icon URL taken from the config, read back on
     * a later run whose cached config has none.
     */
    private final String iconUrlKey = "carLifeIconInnerUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before showConfig, which uses the fields this mapping fills.
        setView(ViewMapUtil.map(this));
        loadIcon();
        setLeftBtnBak(R.drawable.btn_title_back);
        // The waiting indicator stays up until the config callback runs, which hides it on every
        // outcome.
        showWaiting();

        ConfigLoader.loadConfig(new ConfigCallback<Integer, CommonConfig, String>() {
            @Override
            public void onResult(Integer code, CommonConfig result, String errorMsg) {
                hideWaiting();

                // Fallback order: a fetched config is shown as is; otherwise the cached config is
                // used only if it has the car-life section; only when both are missing does the
                // user see the loader's error message.
                if (result != null) {
                    showConfig(result);
                } else {

                    CommonConfig config = AppCache.getConfig();

                    if (config != null && config.carLifeConfigInfo != null) {
                        showConfig(config);
                    } else {
                        ToastUtil.showMessage(errorMsg);
                    }
                }

            }
        });
    }

    private void loadIcon() {

        // The bundled logo is shown first so the title is not empty while a remote icon downloads;
        // a failed download leaves it in place.
        showIcon(getResources().getDrawable(R.drawable.car_life_logo));

        if (AppCache.getConfig() != null && AppCache.getConfig().mCarLifeIconUrlBean != null
                && !TextUtils.isEmpty(AppCache.getConfig().mCarLifeIconUrlBean.getIcon_inner_url())) {

            // Saved synchronously with commit so the else branch of a later run can reuse this URL
            // even when that run's cached config lacks the icon bean.
            AppGlobals.appPrefs.edit().putString(iconUrlKey, AppCache.getConfig().mCarLifeIconUrlBean.getIcon_inner_url())
                    .commit();

            // Memory cache only, and ImageScaleType.NONE keeps the bitmap at its decoded size
            // instead of scaling it.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE).build();
            ImageLoader.getInstance().loadImage(AppCache.getConfig().mCarLifeIconUrlBean.getIcon_inner_url(), options,
                    new ImageLoadListener() {

                        @Override
                        public void onLoadComplete(String imageUri, View view, Bitmap bitmap) {
                            // Only a decoded bitmap replaces the bundled logo.
                            if (bitmap != null) {

                                BitmapDrawable d = new BitmapDrawable(bitmap);
                                showIcon(d);
                            }
                        }
                    });

        } else {

            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false)
                    .build();
            // Loads whatever URL an earlier run stored under iconUrlKey.
            ImageLoader.getInstance().loadImage(AppGlobals.appPrefs.getString(iconUrlKey, ""), options, new ImageLoadListener() {
                @Override
                public void onLoadComplete(String imageUri, View view, Bitmap bitmap) {
                    if (bitmap != null) {

                        BitmapDrawable d = new BitmapDrawable(bitmap);
                        showIcon(d);
                    }
                }
            });
        }

    }

    /**
     * A non-null drawable hides the title text and shows the image at a fixed 72 by 17 dp; a null
     * one hides the image view and leaves the title text as it was.
     */
    protected void showIcon(Drawable drawable) {
        if (drawable != null) {
            titleTextView.setVisibility(View.INVISIBLE);
            titleImageView.setImageDrawable(drawable);
            titleImageView.getLayoutParams().height = DensityUtil.dp2px(EDJApp.getInstance(), 17);
            titleImageView.getLayoutParams().width = DensityUtil.dp2px(EDJApp.getInstance(), 72);
            titleImageView.setVisibility(View.VISIBLE);
            titleImageView.invalidate();

        } else {
            titleImageView.setVisibility(View.INVISIBLE);
        }

    }

    private void showConfig(CommonConfig config) {
        // A null config, or one without the car-life section, changes nothing on screen.
        if (config == null || config.carLifeConfigInfo == null) {

        } else {
            if (1 == config.carLifeConfigInfo.getCode()) {

                // token已经过期
                handleInvalidToken();

            } else {

                // 轮播数据
                final ArrayList<CarLifeConfigInfoBean.CarLifeBannerInfo> bannerList = config.carLifeConfigInfo.getBannerInfoList();
                // The indicator gets its data, then its click handler, then a refresh; the click
                // position indexes this same list.
                if (bannerList != null && bannerList.size() > 0) {
                    bannerIndicator.setVisibility(View.VISIBLE);
                    bannerIndicator.setData(bannerList);
                    bannerIndicator.setOnItemClickListener(new ImageLoopIndicatorView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View imageView, int position) {
                            CarLifeConfigInfoBean.CarLifeBannerInfo cb = bannerList.get(position);
                            // Event type 1 expects a custom-scheme link whose tail is a page
                            // number: the prefix followed by "3" is trimmed, cut after the prefix
                            // length and 3 is passed to openPage. Type 2 opens a link starting
                            // with "http" in the in-app web view; any other type only records the
                            // click.
                            if (cb.getEventType() == 1) {
                                if (!TextUtils.isEmpty(cb.getHrefUrl())
                                        && cb.getHrefUrl().trim().startsWith("obbetor://")) {
                                    try {
                                        int type = Integer.parseInt(cb.getHrefUrl().trim()
                                                .substring("obbetor://".length()));
                                        AppGlobals.orderApi.openPage(CarLifeActivity.this, type);
                                    } catch (NumberFormatException e) {
                                        // A suffix that is not an integer opens no page.
                                    }
                                }
                            } else if (cb.getEventType() == 2) {

                                if (!TextUtils.isEmpty(cb.getHrefUrl()) && cb.getHrefUrl().startsWith("http")) {
                                    EDJWebViewActivity.start(CarLifeActivity.this, "", "", cb.getHrefUrl(), true,
                                            true, true);
                                }
                            }

                            // 埋点
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            // Every banner click is recorded with its image URL, whatever its
                            // event type and even when no page opened.
                            hashMap.put("img", cb.getImgUrl());
                            EventTracker.track("banner", hashMap);
                        }
                    });
                    bannerIndicator.refresh();
                    // A single banner stays still; two or more rotate in a loop, with both timing
                    // values set to 5 * 1000 = 5000 ms.
                    if (bannerList.size() > 1) {
                        BannerAutoScroller bas = new BannerAutoScroller(bannerIndicator);
                        bas.setLoop(true);
                        bas.setTiming(5 * 1000, 5 * 1000);
                        bas.start();
                    }
                } else {
                    bannerIndicator.setVisibility(View.GONE);
                }

                // 菜单项列表
                ArrayList<CarLifeConfigInfoBean.CarLifeMenuItemInfo> menuItemInfoList = config.carLifeConfigInfo
                        .getMenuItemInfoList();
                if (menuItemInfoList != null && menuItemInfoList.size() > 0) {
                    tagContainer.setVisibility(View.VISIBLE);
                    // Items are appended in list order; the container is not cleared first.
                    for (int i = 0, len = menuItemInfoList.size(); i < len; i++) {
                        CarLifeConfigInfoBean.CarLifeMenuItemInfo cmi = menuItemInfoList.get(i);
                        MenuItemView itemView = new MenuItemView(this, cmi);
                        tagContainer.addView(itemView);
                    }
                } else {
                    tagContainer.setVisibility(View.GONE);
                }

            }
        }
    }

    private void handleInvalidToken() {
        // The dialog is shown before logout so its token check still sees the session the server
        // rejected.
        showTokenDialog();
        UserSession.logout();
    }

    private void showTokenDialog() {
        // No dialog appears when there is no token.
        if (TextUtils.isEmpty(UserSession.getToken())) {
            return;
        }
        // The dialog is attached to whichever activity is on top, which may be a different screen
        // from this one.
        Activity aty = EDJApp.getInstance().getTopActivity();
        if (aty != null) {
            DialogUtils.showSingleButtonDialog(aty, "", aty.getResources().getString(R.string.badtoken_title), aty
                    .getResources().getString(R.string.dialog_ok), new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(Dialog d, ConfirmDialog.DialogButton button) {
                    // Pressing OK opens the login screen from this activity and finishes it, then
                    // dismisses the dialog.
                    goToLogin();
                    d.dismiss();
                }
            });
        }
    }

    private void goToLogin() {
        LoginActivity.start(this);
        finish();
    }
}
