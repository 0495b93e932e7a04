/*
 * Runs the nearby-drivers map screen. It wires the floating buttons, ad bubble, banner and gift
 * button to a NearbyMapListener, draws drivers through a NearbyDriverOverlay, and places a single
 * order marker at a picked or current position. Button clicks arrive in onClick and go to the
 * listener; driver taps come back from the overlay through onDriverSelected and are passed on the
 * same way. Location, picker and marker calls do nothing while mapLoaded is false, so calls made
 * before the map loads are dropped, not queued. The order marker and its auto-hide task are shared
 * state: showMarker replaces the marker, and hideMarker cancels the pending hide task.
 */
package cn.obbetor.android.client.ui.view;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.NearbyInfo;

import cn.obbetor.android.client.module.nearby.NearbyDriverOverlay;
import cn.obbetor.android.client.module.nearby.NearbyListener;
import cn.obbetor.android.client.module.nearby.NearbyOrderMarker;
import cn.obbetor.android.client.module.nearby.PositionPicker;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.MapViewUtils;
import android.text.Html;

import com.androidquery.util.AQUtility;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 悬浮的附近视图，附加各种层和控件
 */
public class NearbyMapView extends EDJBaseMapView implements View.OnClickListener,
        NearbyListener, BaiduMap.OnMyLocationClickListener {

    /**
     * Callbacks to the host screen. onSearchClick fires both from the search button and when the
     * order marker reports it has finished; onMapReady fires after the base class has handled map
     * loading.
     */
    public interface NearbyMapListener {
        void onMapReady();

        void onAdClick();

        void onGiftClick();

        void onDiscoveryClick();

        void onSearchClick();

        void onDriverSelected(DriverInfo driverInfo);
    }

    /**
     * Created in initMapLayers; clearDrivers checks it for null, so it can run before the map
     * layers exist.
     */
    private NearbyDriverOverlay driverOverlay;
    /**
     * At most one order marker exists at a time; it is non-null only between showMarker and
     * hideMarker.
     */
    private NearbyOrderMarker orderMarker;
    private NearbyMapListener listener;

    /**
     * Non-null only while a picker is running; stopPositionPicker stops it and clears the
     * reference.
     */
    private PositionPicker positionPicker;

    /**
     * A single shared instance, so hideMarker can cancel a pending auto-hide with removeCallbacks.
     */
    private Runnable hideMarkerTask = new Runnable() {
        @Override
        public void run() {
            hideMarker();
        }
    };

    /**
     * Last offset handed to slidePanel, used to skip repeat calls with the same value; Integer
     * values are compared with equals, not ==.
     */
    private Integer panelOffset = 0;
    private Runnable pendingTask;

    public void setListener(NearbyMapListener listener) {
        this.listener = listener;
    }

    /**
     * The relocation, search, gift, ad and banner views inherited from the base class all route
     * their clicks to onClick below.
     */
    public NearbyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        relocationButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        adLayout.setOnClickListener(this);
        bannerLayout.setOnClickListener(this);
    }

    /**
     * Sets up the location layer in NORMAL mode, with no direction arrow and the default icon.
     * This view handles taps on the location dot. The code then creates the driver overlay and, if
     * a previous zoom was saved, animates back to the last center and scale.
     */
    @Override
    protected void initMapLayers() {
        super.initMapLayers();

        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false,
                null));
        baiduMap.setOnMyLocationClickListener(this);

        driverOverlay = new NearbyDriverOverlay(context, baiduMap);
        driverOverlay.setListener(this);

        if (MapViewUtils.hasLastMapScaleLevel()) {
            MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(
                    MapViewUtils.getLastMapCenter(), MapViewUtils.getLastMapScaleLevel());
            baiduMap.animateMapStatus(status);
        }
    }

    /**
     * Returns the controls to their idle state. The map and relocation button are enabled again,
     * and the progress spinner is swapped back for the relocation icon.
     */
    @Override
    public void showIdleState() {
        super.showIdleState();

        mapView.setEnabled(true);
        relocationButton.setEnabled(true);

        relocationButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
        relocationIcon.setVisibility(View.VISIBLE);
        relocationProgress.setVisibility(View.GONE);
    }

    /**
     * Disables relocation and shows its spinner. It also stops any active position picker, so
     * picker callbacks stop placing markers while loading runs.
     */
    @Override
    public void showLoadingState(Integer type) {
        super.showLoadingState(type);

        relocationButton.setEnabled(false);
        relocationIcon.setVisibility(View.GONE);
        relocationProgress.setVisibility(View.VISIBLE);
        stopPositionPicker();
    }

    /**
     * Always clears first, so a null or empty list leaves the map with no driver markers.
     */
    public void showDrivers(List<DriverInfo> pdriverInfos) {
        clearDrivers();
        if (pdriverInfos != null && pdriverInfos.size() > 0) {

            driverOverlay.showDrivers(pdriverInfos);
        }
    }

    public void clearDrivers() {
        if (driverOverlay != null) {
            driverOverlay.clear();
        }
    }

    /**
     * A null coordinate falls back to the price API's current address. If both are null, or the
     * map has not loaded yet, the location layer is left unchanged.
     */
    public void updateMyLocation(LatLng coordinate) {
        LatLng currentPos = null;
        if (AppGlobals.priceApi.getCurrentAddress() != null) {
            currentPos = AppGlobals.priceApi.getCurrentAddress().toLatLng();
        }
        if (coordinate == null) {
            coordinate = currentPos;
        }
        if (coordinate != null && mapLoaded) {
            MyLocationData locData = new MyLocationData.Builder().latitude(coordinate.latitude).longitude(coordinate.longitude)
                    .build();
            baiduMap.setMyLocationData(locData);
        }
    }

    /**
     * Passing null location data removes the location dot from the layer.
     */
    public void clearMyLocation() {
        baiduMap.setMyLocationData(null);
    }

    /**
     * 打开地图定位标记
     *
     * @param centerAddress 地图中心地址
     */
    public void startPositionPicker(AddressInfo2 centerAddress) {
        // A null argument falls back to the address already chosen on the map.
        if (centerAddress == null) {
            centerAddress = AppGlobals.priceApi.getMapAddress();
        }
        if (centerAddress != null && mapLoaded) {
            // The previous picker is stopped first, so only one picker listener at a time can
            // place markers.
            stopPositionPicker();

            positionPicker = new PositionPicker(baiduMap, new PositionPicker.PositionPickerListener() {
                @Override
                public void onPositionChanged(AddressInfo2 newAddress) {
                    if (newAddress != null) {
                        // Each reported move redraws the marker 100 px higher (yOffset -100), set
                        // to auto-hide after two seconds.
                        showMarker(newAddress, AppGlobals.locationApi.getNearbyInfo(), -100, true);
                    }
                }
            });

            positionPicker.start(centerAddress);

            // Shows the marker at the start address right away instead of waiting for the first
            // reported move.
            showMarker(centerAddress, AppGlobals.locationApi.getNearbyInfo(), -100, true);
        }
    }

    /**
     * Does nothing when no picker is running, so it can be called repeatedly.
     */
    public void stopPositionPicker() {
        if (positionPicker != null) {
            positionPicker.stop();
            positionPicker = null;
        }
    }

    /**
     * Runs only while the map is loaded and this view is visible. The old marker is removed first,
     * which also cancels its pending hide task, so every new marker gets a full two-second window.
     * When the marker finishes, the listener's onSearchClick is called, but only if the context is
     * an Activity.
     */
    private synchronized void showMarker(AddressInfo2 address, NearbyInfo info, int yOffset, Boolean autoHide) {
        if (mapLoaded && getVisibility() == View.VISIBLE) {
            hideMarker(); // pre-hide existing marker if any

            orderMarker = new NearbyOrderMarker(context, mapView);
            orderMarker.show(address, info, yOffset, new NearbyOrderMarker.OrderMarkerListener() {
                @Override
                public void onMarkerFinished() {
                    if (context != null && context instanceof Activity && listener != null) {
                        listener.onSearchClick();
                    }
                }
            });
            if (autoHide) {
                // 2 * 1000 ms: with autoHide the marker disappears two seconds after being shown.
                handler.postDelayed(hideMarkerTask, 2 * 1000l);
            }
        }
    }

    /**
     * Acts only while the map is loaded, this view is visible and a marker exists. If the view is
     * not visible, an existing marker is kept.
     */
    public void hideMarker() {
        if (mapLoaded && getVisibility() == View.VISIBLE && orderMarker != null) {
            handler.removeCallbacks(hideMarkerTask);
            orderMarker.remove();
            orderMarker = null;
        }
    }

    /**
     * The address must not be null, because equals is called on it. The marker sits at offset 0
     * for the device's current address and 100 px higher for any other address.
     */
    public void showNearbyOrder(AddressInfo2 address, NearbyInfo idleInfo, Boolean autoHide) {
        if (address.equals(AppGlobals.priceApi.getCurrentAddress())) {
            showMarker(address, idleInfo, 0, autoHide);
        } else {
            showMarker(address, idleInfo, -100, autoHide);
        }
    }

    /**
     * Moves the tool panel up by yDetal and adds yDetal to its current bottom margin; the margin
     * is increased, not replaced. Example: from offset 0, slidePanel(120, true) translates the
     * panel 120 px up over one second and then grows its bottom margin by 120; a second
     * slidePanel(120, …) returns at once.
     */
    public void slidePanel(final Integer yDetal, Boolean animate) {
        if (yDetal.equals(panelOffset)) {
            return;
        }
        panelOffset = yDetal;
        Logger.create("nearbyToolPannel").debug("yDetal=%d, animate=%b", yDetal, animate);

        if (animate) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -yDetal);
            animation.setDuration(1000);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The translation is cleared before the margin changes. Otherwise the
                    // translation kept by fillAfter would be drawn on top of the new margin and
                    // shift the panel twice.
                    toolPanel.clearAnimation();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolPanel
                            .getLayoutParams();
                    lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin,
                            lp.bottomMargin + yDetal);
                    toolPanel.setLayoutParams(lp);
                }

            });
            toolPanel.startAnimation(animation);
        } else {
            toolPanel.clearAnimation();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolPanel
                    .getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin + yDetal);
            toolPanel.setLayoutParams(lp);
        }
    }

    /**
     * Dispatches on view id. A search tap runs prepareSearch before notifying the listener. A gift
     * tap only starts the shrink animation, whose end triggers onGiftClick. A relocation tap
     * enters loading state type 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_map_ad:
                if (listener != null) {
                    listener.onAdClick();
                }
                break;
            case R.id.fl_map_gift:
                hideGiftAnimated();

                break;
            case R.id.fl_map_discovery:
                if (listener != null) {
                    listener.onDiscoveryClick();
                }
                break;
            case R.id.fl_map_search:
                prepareSearch();
                if (listener != null) {
                    listener.onSearchClick();
                }
                break;

            case R.id.btn_relocation:
                showLoadingState(1);
                break;
            default:
                break;
        }
    }

    /**
     * The base class handles map loading before the host is told the map is ready.
     */
    @Override
    public void onMapLoaded() {
        super.onMapLoaded();

        if (listener != null) {
            listener.onMapReady();
        }
    }

    /**
     * Shows the auto-hiding marker at the current address only when that address is known and no
     * map address has been picked. The call returns true, which consumes the tap.
     */
    @Override
    public boolean onMyLocationClick() {
        if (AppGlobals.priceApi.getCurrentAddress() != null && AppGlobals.priceApi.getMapAddress() == null) {
            showNearbyOrder(AppGlobals.priceApi.getCurrentAddress(), null, true);
        }
        return true;
    }

    /**
     * Passes the overlay's driver selection on to the host listener when one is set.
     */
    @Override
    public void onDriverSelected(DriverInfo driver) {
        if (listener != null) {
            listener.onDriverSelected(driver);
        }
    }

    /**
     * When the bubble is already showing, it scales out while the ad icon fades out, and the end
     * of the fade shows the new icon and text. Otherwise the layout is prepared and the content is
     * shown directly.
     */
    public void showBubble(String bubbleIconUrl, String bubbleText) {
        if (isBubbleVisible()) { // 有视图
            hideBubbleAnimated();
            hideBubbleContent(bubbleIconUrl, bubbleText);
        } else {
            // Left INVISIBLE until showBubbleTitle makes it visible with its scale animation; if
            // the text is empty, it stays INVISIBLE.
            bubbleLayout.setVisibility(View.INVISIBLE); // 为动画准备视图
            adLayout.setVisibility(View.VISIBLE);
            showBubbleContent(bubbleIconUrl, bubbleText);
        }
    }

    /**
     * Passing null icon and text makes hideBubbleContent hide the ad layout once its fade ends,
     * instead of showing new content.
     */
    public void hideBubble() {
        if (isBubbleVisible()) { // 有视图
            hideBubbleAnimated();
            hideBubbleContent(null, null);
        } else {
            bubbleLayout.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
        }
    }

    public void setBubbleClickListener(View.OnClickListener listener) {
        bubbleLayout.setOnClickListener(listener);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both report false.
     */
    private boolean isBubbleVisible() {
        return bubbleLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the text, then scales the bubble in over 250 ms and keeps the final frame.
     */
    private void showBubbleTitle(String bubbleText) {
        // 更新气泡标题
        setBubbleText(bubbleText);
        // 气泡动画
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_bottom_left_1);
        anim.setFillAfter(true);
        anim.setDuration(250);
        bubbleLayout.setVisibility(View.VISIBLE);
        bubbleLayout.startAnimation(anim);
    }

    /**
     * Waits 80 ms, then scales for 100 ms, so the bubble becomes GONE at about 180 ms. This
     * matches the 180 ms icon fade in hideBubbleContent.
     */
    private void hideBubbleAnimated() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_top_right_1);
        anim.setFillAfter(true);
        anim.setDuration(100);
        anim.setStartOffset(80);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bubbleLayout.setVisibility(View.GONE);
            }
        });
        bubbleLayout.startAnimation(anim);
    }

    /**
     * Loads the icon and shows the title only when text is non-empty. It then fades the ad icon in
     * over 400 ms after a 50 ms delay.
     */
    private void showBubbleContent(String iconUrl, String bubbleText) {

        loadBubbleIcon(iconUrl);
        if (!TextUtils.isEmpty(bubbleText)) {
            showBubbleTitle(bubbleText);
        }
        adLayout.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(0, 1);
        anim.setDuration(400);
        anim.setFillAfter(true);
        anim.setStartOffset(50);
        adIcon.startAnimation(anim);
    }

    /**
     * Fades the ad icon out over 180 ms. At the end, an empty icon URL and empty text hide the ad
     * layout; any other values are shown through showBubbleContent, which is how showBubble swaps
     * content.
     */
    private void hideBubbleContent(final String iconUrl, final String bubbleText) {
        Animation anim = new AlphaAnimation(1, 0);
        anim.setDuration(180);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (TextUtils.isEmpty(iconUrl) && TextUtils.isEmpty(bubbleText)) {
                    adLayout.setVisibility(View.GONE);
                } else {
                    showBubbleContent(iconUrl, bubbleText);
                }
            }
        });
        adIcon.startAnimation(anim);
    }

    /**
     * Null or empty text clears the label; any other text is parsed as HTML, so markup in the
     * bubble text is rendered.
     */
    private void setBubbleText(CharSequence text) {
        if (text == null || text.length() == 0) {
            bubbleTextView.setText("");
            return;
        }

        bubbleTextView.setText(Html.fromHtml(text.toString()));
    }

    /**
     * An empty URL uses the built-in ad drawable. Otherwise Picasso loads the image resized to a
     * 20 dp square, for example 40 × 40 px at a density of 2.0.
     */
    private void loadBubbleIcon(String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            adIcon.setImageResource(R.drawable.btn_map_ad);
        } else {
            int iconSize = AQUtility.dip2pixel(context, 20f);

            Picasso.with(context).load(iconUrl)
                    .resize(iconSize, iconSize)
                    .into(adIcon);
        }
    }

    /**
     * The banner is made visible if hidden, and its icon is reloaded on every call.
     */
    public void showBanner(final String bannerIconUrl) {
        if (!isBannerVisible()) {
            bannerLayout.setVisibility(View.VISIBLE);
        }
        loadBannerIcon(bannerIconUrl);
    }

    public void hideBanner() {
        bannerLayout.setVisibility(View.GONE);
    }

    private boolean isBannerVisible() {
        return bannerLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Same rule as loadBubbleIcon: the built-in drawable for an empty URL, otherwise a remote
     * image resized to 20 dp square.
     */
    private void loadBannerIcon(String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            bannerIcon.setImageResource(R.drawable.found_icon_home);
        } else {
            int iconSize = AQUtility.dip2pixel(context, 20f);

            Picasso.with(context).load(iconUrl)
                    .resize(iconSize, iconSize)
                    .into(bannerIcon);
        }

    }

    public void showGiftButton() {
        giftButton.setVisibility(View.VISIBLE);
    }

    public void hideGiftButton() {
        giftButton.setVisibility(View.GONE);
    }

    /**
     * Shrinks the gift button over 300 ms. When the shrink ends, the listener's onGiftClick is
     * called and the button grows back through showGiftAnimated. Any exception is logged and shown
     * to the user in a one-button dialog carrying its message.
     */
    private void hideGiftAnimated() {
        try {

            Logger.d("AD_Slideshow", "hideGiftBtnAnimation");

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale1to03);
            anim.setDuration(300);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.d("AD_Slideshow", "hideGiftBtnAnimation end");

                    if (listener != null) {
                        listener.onGiftClick();
                    }
                    showGiftAnimated();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            giftButton.startAnimation(anim);
        } catch (Exception e) {
            Logger.create("giftBtnAnimation").error("hideGiftBtnAnimation exception: " + e);

            e.printStackTrace();
            DialogUtils.showSingleButtonDialog(context, "hideGiftBtnAnimation", e.getLocalizedMessage(), "通知研发", new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Grows the button in two chained stages, 200 ms then 120 ms (320 ms in all), starting the
     * second from the first one's end. The button is then left VISIBLE. Exceptions are handled as
     * in hideGiftAnimated.
     */
    private void showGiftAnimated() {
        try {

            Logger.d("AD_Slideshow", "showGiftBtnAnimation");

            Animation scaleAnimation1 = AnimationUtils.loadAnimation(context, R.anim.scale20to108);
            scaleAnimation1.setDuration(200);
            // Declared final so the first stage's listener can start it.
            final Animation scaleAnimation2 = AnimationUtils.loadAnimation(context, R.anim.scale108to100);
            scaleAnimation2.setDuration(120);

            scaleAnimation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    Logger.d("AD_Slideshow", "scaleAnimation1 end");

                    giftButton.startAnimation(scaleAnimation2);

                    Logger.d("AD_Slideshow", "scaleAnimation2 start");

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            scaleAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    Logger.d("AD_Slideshow", "scaleAnimation2 end");

                    giftButton.setVisibility(View.VISIBLE);

                    Logger.d("AD_Slideshow", "mFlMapGift.setVisibility(View.VISIBLE)");

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            Logger.d("AD_Slideshow", "scaleAnimation1 start");

            giftButton.startAnimation(scaleAnimation1);

        } catch (Exception e) {
            Logger.create("giftBtnAnimation").error("showgiftBtnAnimation exception: " + e);

            e.printStackTrace();
            DialogUtils.showSingleButtonDialog(context, "showgiftBtnAnimation", e.getLocalizedMessage(), "通知研发", new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                    dialog.dismiss();
                }
            });
        }
    }
}
